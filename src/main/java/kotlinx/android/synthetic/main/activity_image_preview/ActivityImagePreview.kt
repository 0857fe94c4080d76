// Stand-in for the kotlin-android-extensions synthetic accessors of layout activity_image_preview,
// which no build here generates; only the views that ImagePreviewActivity reads.
package kotlinx.android.synthetic.main.activity_image_preview

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.cyvedex.YoutubeVideoPlayerProject.R

val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
