// Stand-in for the kotlin-android-extensions synthetic accessors of layout activity_search,
// which no build here generates; only the views that SearchActivity reads.
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import android.view.View
import android.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.google.android.material.tabs.TabLayout

val Activity.progress: View get() = findViewById(R.id.progress)
val Activity.searchView: SearchView get() = findViewById(R.id.searchView)
val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
