// Stand-in for the kotlin-android-extensions synthetic accessors of layout activity_main,
// which no build here generates; only the views that MainActivity reads.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.carousalslider.DiscreteScrollView
import com.mindorks.placeholderview.SwipePlaceHolderView
import com.ogaclejapan.arclayout.ArcLayout

/**
 * Each accessor calls findViewById on every read, with no caching. The declared non-null type
 * means reading one before setContentView, or in a layout without that id, throws a null-check
 * exception rather than returning null; a view of another class throws ClassCastException.
 */
val Activity.arc_layout: ArcLayout get() = findViewById(R.id.arc_layout)
val Activity.blackOverlay: View get() = findViewById(R.id.blackOverlay)
val Activity.closeMenu: View get() = findViewById(R.id.closeMenu)
val Activity.comedyCard: View get() = findViewById(R.id.comedyCard)
val Activity.comedyRecyclerView: DiscreteScrollView get() = findViewById(R.id.comedyRecyclerView)
val Activity.exclusiveSeeAll: View get() = findViewById(R.id.exclusiveSeeAll)
val Activity.exclusiveView: View get() = findViewById(R.id.exclusiveView)
/**
 * Only fab is typed as ImageView; the other menu entries are plain View, enough for clicks and
 * visibility.
 */
val Activity.fab: ImageView get() = findViewById(R.id.fab)
val Activity.genre: View get() = findViewById(R.id.genre)
val Activity.latestCard: View get() = findViewById(R.id.latestCard)
val Activity.latestRecyclerView: DiscreteScrollView get() = findViewById(R.id.latestRecyclerView)
val Activity.latestSeeAll: View get() = findViewById(R.id.latestSeeAll)
val Activity.menu_layout: View get() = findViewById(R.id.menu_layout)
val Activity.newsFeed: View get() = findViewById(R.id.newsFeed)
val Activity.notification: View get() = findViewById(R.id.notification)
val Activity.progressBar1: View get() = findViewById(R.id.progressBar1)
/**
 * The same id backs recyclerView in other layouts' packages with other types, so a caller must
 * import the accessor of its own layout.
 */
val Activity.recyclerView: DiscreteScrollView get() = findViewById(R.id.recyclerView)
val Activity.search: View get() = findViewById(R.id.search)
val Activity.seriesCard: View get() = findViewById(R.id.seriesCard)
val Activity.seriesRecyclerView: DiscreteScrollView get() = findViewById(R.id.seriesRecyclerView)
val Activity.settings: View get() = findViewById(R.id.settings)
val Activity.swipeView: SwipePlaceHolderView get() = findViewById(R.id.swipeView)
val Activity.theatre: View get() = findViewById(R.id.theatre)
