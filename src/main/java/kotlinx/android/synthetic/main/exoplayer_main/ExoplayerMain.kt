// Stand-in for the kotlin-android-extensions synthetic accessors of layout exoplayer_main,
// which no build here generates; only the views that VideoPlayerActivity reads.
package kotlinx.android.synthetic.main.exoplayer_main

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.mediarouter.app.MediaRouteButton
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.google.android.exoplayer2.ui.PlayerView

/**
 * Each getter calls findViewById again on every read and keeps nothing. The declared type is what
 * the result is cast to, so a view of another class under that id fails with ClassCastException
 * when it is read.
 */
val Activity.ad: ImageView get() = findViewById(R.id.ad)
/**
 * These names also exist as Activity extensions in the activity_video_player package, with the
 * same R.id values, so the import decides which one a call site uses.
 */
val Activity.backBtn: View get() = findViewById(R.id.backBtn)
val Activity.bottom_sheet: View get() = findViewById(R.id.bottom_sheet)
val Activity.cancel: View get() = findViewById(R.id.cancel)
val Activity.closeAd: View get() = findViewById(R.id.closeAd)
val Activity.exo_controller: View get() = findViewById(R.id.exo_controller)
val Activity.forwardCurve: View get() = findViewById(R.id.forwardCurve)
val Activity.forwardIcon: View get() = findViewById(R.id.forwardIcon)
/**
 * This is the androidx.mediarouter MediaRouteButton, so it must match that class in the layout and
 * not the framework one.
 */
val Activity.media_route_button: MediaRouteButton get() = findViewById(R.id.media_route_button)
val Activity.movietitle: TextView get() = findViewById(R.id.movietitle)
/**
 * The main video surface; videoAdPlayer below is a second, separate PlayerView.
 */
val Activity.player_view: PlayerView get() = findViewById(R.id.player_view)
val Activity.ratingBar: RatingBar get() = findViewById(R.id.ratingBar)
val Activity.ratingText: TextView get() = findViewById(R.id.ratingText)
val Activity.rewindCurve: View get() = findViewById(R.id.rewindCurve)
val Activity.rewindIcon: View get() = findViewById(R.id.rewindIcon)
val Activity.selectTracks: View get() = findViewById(R.id.selectTracks)
val Activity.submit: View get() = findViewById(R.id.submit)
val Activity.user_id: TextView get() = findViewById(R.id.user_id)
/**
 * A separate PlayerView from player_view, found by its own id.
 */
val Activity.videoAdPlayer: PlayerView get() = findViewById(R.id.videoAdPlayer)
val Activity.videoAdView: View get() = findViewById(R.id.videoAdView)
val Activity.videoProgress: View get() = findViewById(R.id.videoProgress)
