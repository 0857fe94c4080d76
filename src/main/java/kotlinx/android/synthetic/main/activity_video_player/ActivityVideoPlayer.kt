// Stand-in for the kotlin-android-extensions synthetic accessors of layout activity_video_player,
// which no build here generates; only the views that VideoPlayerActivityCast reads.
package kotlinx.android.synthetic.main.activity_video_player

import android.app.Activity
import android.view.View
import android.widget.RatingBar
import androidx.mediarouter.app.MediaRouteButton
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.google.android.exoplayer2.ui.PlayerView

val Activity.backBtn: View get() = findViewById(R.id.backBtn)
val Activity.bottom_sheet: View get() = findViewById(R.id.bottom_sheet)
val Activity.cancel: View get() = findViewById(R.id.cancel)
val Activity.media_route_button: MediaRouteButton get() = findViewById(R.id.media_route_button)
val Activity.player_view: PlayerView get() = findViewById(R.id.player_view)
val Activity.ratingBar: RatingBar get() = findViewById(R.id.ratingBar)
val Activity.submit: View get() = findViewById(R.id.submit)
