// Stand-in for the kotlin-android-extensions synthetic accessors of layout activity_genre,
// which no build here generates; only the views that GenreActivity reads.
package kotlinx.android.synthetic.main.activity_genre

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.carousalslider.DiscreteScrollView

val Activity.genreVideoRV: RecyclerView get() = findViewById(R.id.genreVideoRV)
val Activity.nested: NestedScrollView get() = findViewById(R.id.nested)
val Activity.progressBar: View get() = findViewById(R.id.progressBar)
val Activity.recyclerView: DiscreteScrollView get() = findViewById(R.id.recyclerView)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
