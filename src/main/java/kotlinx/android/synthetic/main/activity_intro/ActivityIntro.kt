// Stand-in for the kotlin-android-extensions synthetic accessors of layout activity_intro,
// which no build here generates; only the views that IntroActivity reads.
package kotlinx.android.synthetic.main.activity_intro

import android.app.Activity
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.google.android.material.tabs.TabLayout

val Activity.next: TextView get() = findViewById(R.id.next)
val Activity.skip: TextView get() = findViewById(R.id.skip)
val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
val Activity.viewpager: ViewPager get() = findViewById(R.id.viewpager)
