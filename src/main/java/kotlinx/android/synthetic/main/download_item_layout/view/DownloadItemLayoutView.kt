// Stand-in for the kotlin-android-extensions synthetic accessors of layout download_item_layout (view receivers),
// which no build here generates; only the views that models/DownloadItem reads.
package kotlinx.android.synthetic.main.download_item_layout.view

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.cyvedex.YoutubeVideoPlayerProject.R

val View.downloadItemImage: ImageView get() = findViewById(R.id.downloadItemImage)
val View.downloadProgressBar: ProgressBar get() = findViewById(R.id.downloadProgressBar)
val View.downloadProgressImage: ImageView get() = findViewById(R.id.downloadProgressImage)
val View.downloadTitle: TextView get() = findViewById(R.id.downloadTitle)
val View.downloadVideoDuration: TextView get() = findViewById(R.id.downloadVideoDuration)
val View.remove_btn: TextView get() = findViewById(R.id.remove_btn)
