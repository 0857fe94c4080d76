/*
 * Checks the home screen GoldActivity for a returning user who is online: the exclusive tiles, the
 * slider, the shorts, the arc menu and the Gold list's paging. home() builds the screen and waits
 * until its three progress bars are gone. Tests then compare what it shows with the titles that
 * titles() fetches from the same backend paths. The list tests open MovieListActivity from the
 * intent the home screen sent, then scroll it to the end to trigger the next page, including after
 * a failed request.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvedex.YoutubeVideoPlayerProject.activities.MyAccountActivity
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoContent
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.mindorks.placeholderview.SwipePlaceHolderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GoldActivityTest {
    /**
     * A getter, so each use reads the preferences afresh from the current test's context.
     */
    private val prefs get() = Harness.context.getSharedPreferences(Const.preferenceName, Context.MODE_PRIVATE)

    @Before
    fun returningUserOnline() {
        prefs.edit().putBoolean(Const.FIRST_TIME_LOADED, true).commit()
        Harness.online()
    }

    private fun home(): GoldActivity {
        val activity = Robolectric.buildActivity(GoldActivity::class.java).setup().get()
        Harness.waitFor("the exclusive tiles, the slider and the shorts") {
            activity.findViewById<View>(R.id.progressBarExclusive).visibility == View.GONE &&
                activity.findViewById<View>(R.id.progressBarGold).visibility == View.GONE &&
                activity.findViewById<View>(R.id.progressBarTrending).visibility == View.GONE
        }
        return activity
    }

    /**
     * The titles in the order of the response's data array; the tests compare screen content
     * against this order.
     */
    private fun titles(path: String) = Harness.get(path)["data"].asJsonArray.map { it.asJsonObject["title"].asString }

    /** The title that a started VideoDetailActivity is asked to show. */
    private fun openedTitle(activity: GoldActivity): String? {
        // Falls back to the application's queue when the activity's own queue is empty, as a start
        // made with the application context lands there.
        val intent = shadowOf(activity).nextStartedActivity ?: shadowOf(activity.application).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, intent.component!!.className)
        // The title comes from the VideoContent parcel stored as sliderData inside myBundle.
        return intent.getBundleExtra("myBundle")!!.getParcelable<VideoContent>("sliderData")!!.title
    }

    @Test
    fun homeShowsTheSeedsTilesSliderAndShortsAndATileOrShortOpensItsTitle() {
        val activity = home()
        // The first four titles fill the tiles row by row (00, 01, 10, 11), so tile 10 is the
        // third title, exclusive[2].
        val exclusive = titles("subscription-contents").take(4)
        val tiles = listOf(R.id.exclusiveTextView00, R.id.exclusiveTextView01, R.id.exclusiveTextView10, R.id.exclusiveTextView11)
        assertEquals(exclusive, tiles.map { activity.findViewById<TextView>(it).text.toString() })
        // The slider holds three cards.
        assertEquals(3, activity.findViewById<SwipePlaceHolderView>(R.id.swipeViewGold).childCount)
        val shorts = activity.findViewById<RecyclerView>(R.id.shortsRecyclerView)
        assertEquals(titles("short-movies").size, shorts.adapter!!.itemCount)

        activity.findViewById<View>(R.id.exclusiveCardView10).performClick()
        assertEquals(exclusive[2], openedTitle(activity))
        // A layout pass is needed before findViewHolderForAdapterPosition returns a holder.
        shorts.measure(0, 0); shorts.layout(0, 0, 1080, 600)
        shorts.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(titles("short-movies")[0], openedTitle(activity))
    }

    @Test
    fun sliderSwipesOnItsOwnEveryFiveSeconds() {
        val slider = home().findViewById<SwipePlaceHolderView>(R.id.swipeViewGold)
        // The top card is the last child.
        val top = slider.getChildAt(slider.childCount - 1)
        // After 4 s the top card is unchanged, and by 6 s it has changed, which puts the swipe
        // between the two.
        ShadowLooper.idleMainLooper(4L, TimeUnit.SECONDS)
        assertEquals(top, slider.getChildAt(slider.childCount - 1))
        ShadowLooper.idleMainLooper(2L, TimeUnit.SECONDS)
        assertNotSame(top, slider.getChildAt(slider.childCount - 1))
        // The swipe leaves the slider holding three cards.
        assertEquals(3, slider.childCount)
    }

    @Test
    fun arcMenuAndTopIconsOpenTheirScreens() {
        val activity = home()
        // Clicks the view and returns the class name of the activity it started.
        fun opens(id: Int) = activity.findViewById<View>(id).performClick()
            .let { shadowOf(activity).nextStartedActivity.component!!.className }
        // The fab opens the arc menu first, so its items can take clicks.
        activity.findViewById<View>(R.id.fab).performClick()
        // Signed out, My Account and Downloads both lead to LoginActivity; once IS_LOGGED_IN is
        // set, the same items open their own screens.
        assertEquals(LoginActivity::class.java.name, opens(R.id.myAccount))
        assertEquals(LoginActivity::class.java.name, opens(R.id.downloads))
        assertEquals(SettingsActivity::class.java.name, opens(R.id.settings))
        assertEquals(TutorialActivity::class.java.name, opens(R.id.tutorial))
        assertEquals(SearchActivity::class.java.name, opens(R.id.search))
        assertEquals(NotificationListActivity::class.java.name, opens(R.id.notification))
        assertEquals(NewsFeedActivity::class.java.name, opens(R.id.news))
        prefs.edit().putBoolean(Const.IS_LOGGED_IN, true).commit()
        assertEquals(MyAccountActivity::class.java.name, opens(R.id.myAccount))
        assertEquals(DownloadActivity::class.java.name, opens(R.id.downloads))
    }

    @Test
    fun viewAllOpensTheGoldListWithPageOneAndScrollingLoadsPageTwo() {
        val activity = home()
        activity.findViewById<View>(R.id.viewAllMoviesButton).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MovieListActivity::class.java.name, intent.component!!.className)
        assertEquals("Gold", intent.getBundleExtra("myBundle")!!.getString("type"))

        val list = Robolectric.buildActivity(MovieListActivity::class.java, intent).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        val pageOne = titles("subscription-contents")
        assertEquals(pageOne.size + 1, recycler.adapter!!.itemCount) // page 1 and the loading footer
        // Scrolling to the footer and then by 100 px makes a scroll event that asks for the next
        // page.
        recycler.scrollToPosition(recycler.adapter!!.itemCount - 1)
        recycler.scrollBy(0, 100)
        val all = pageOne + titles("subscription-contents?page=2")
        Harness.waitFor("page 2") { recycler.adapter!!.itemCount == all.size }
        // The adapter's items, in order, must match page 1 followed by page 2.
        assertEquals(all, list.goldAdapter.let { a -> (0 until a.itemCount).map { a.getItem(it).title } })
    }

    @Test
    fun arcMenuItemsFlyOutOfTheFabOntoTheArcEachTimeItOpens() {
        val activity = home()
        Harness.arcMenuOpensFromTheFabTwice(activity)
    }

    @Test
    fun goldListShowsAFailedPageAndTheNextScrollToTheEndLoadsItAgain() {
        val activity = home()
        activity.findViewById<View>(R.id.viewAllMoviesButton).performClick()
        val list = Robolectric.buildActivity(MovieListActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        fun toEnd() {
            recycler.scrollToPosition(recycler.adapter!!.itemCount - 1)
            recycler.scrollBy(0, 100)
        }
        val pageOne = titles("subscription-contents")
        // Makes the next request to that path fail, so the page-2 load gets a 503, shown as a
        // toast.
        Harness.backend.failNext("subscription-contents")
        toEnd()
        Harness.waitFor("the error") { ShadowToast.getTextOfLatestToast() == "HTTP 503 Service Unavailable" }
        assertEquals(pageOne.size + 1, recycler.adapter!!.itemCount) // page 1 and the loading footer

        // Scrolling back to the top first means the next toEnd is a fresh scroll to the end, which
        // retries page 2.
        recycler.scrollBy(0, -100_000)
        toEnd()
        val all = pageOne + titles("subscription-contents?page=2")
        Harness.waitFor("page 2") { recycler.adapter!!.itemCount == all.size }
        assertEquals(all, list.goldAdapter.let { a -> (0 until a.itemCount).map { a.getItem(it).title } })
    }
}
