// Stand-in for the kotlin-android-extensions synthetic accessors of layout activity_my_account,
// which no build here generates; only the views that activities/MyAccountActivity reads.
package kotlinx.android.synthetic.main.activity_my_account

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyvedex.YoutubeVideoPlayerProject.R

val Activity.edit_username: View get() = findViewById(R.id.edit_username)
val Activity.subscriptionBadgeLayout: View get() = findViewById(R.id.subscriptionBadgeLayout)
val Activity.textViewCinemagharID: TextView get() = findViewById(R.id.textViewCinemagharID)
val Activity.textViewTotalCinecoin: TextView get() = findViewById(R.id.textViewTotalCinecoin)
val Activity.textViewUser: TextView get() = findViewById(R.id.textViewUser)
val Activity.userProfileImageView: ImageView get() = findViewById(R.id.userProfileImageView)
