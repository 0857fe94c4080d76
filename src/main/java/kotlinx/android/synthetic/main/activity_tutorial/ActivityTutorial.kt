// Stand-in for the kotlin-android-extensions synthetic accessors of layout activity_tutorial,
// which no build here generates; only the views that TutorialActivity reads.
package kotlinx.android.synthetic.main.activity_tutorial

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.cyvedex.YoutubeVideoPlayerProject.R

val Activity.materialProgressBar: View get() = findViewById(R.id.materialProgressBar)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.tutorialRecyclerView: RecyclerView get() = findViewById(R.id.tutorialRecyclerView)
