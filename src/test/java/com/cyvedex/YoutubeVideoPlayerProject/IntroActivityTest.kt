/*
 * Tests the app's launcher screen under Robolectric: each test builds IntroActivity from the
 * package's launch intent, acts on it, then reads the next started intent from the activity's
 * shadow. The cases are paging through all three pages, skipping, and a saved first-time flag that
 * sends the user on to GoldActivity.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.content.Context
import android.content.Intent
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntroActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Resolving the launch intent first checks that the manifest names IntroActivity as the entry
     * point. setup() then runs the activity through create, start and resume before it is
     * returned.
     */
    private fun launch(): IntroActivity {
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(IntroActivity::class.java.name, launcher.component!!.className)
        return Robolectric.buildActivity(IntroActivity::class.java, launcher).setup().get()
    }

    /**
     * Robolectric removes the intent it returns, so each call gives the next start, or null when
     * none is queued.
     */
    private fun nextStarted(activity: IntroActivity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun introShowsThreePagesThenNextOnTheLastOpensGold() {
        val activity = launch()
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        val next = activity.findViewById<TextView>(R.id.next)
        assertEquals(3, pager.adapter!!.count)
        next.performClick()
        next.performClick()
        // Two taps from page 0 reach index 2, the last of the three pages, where the button's
        // label changes.
        assertEquals(2, pager.currentItem)
        assertEquals(activity.getString(R.string.lets_go), next.text.toString())
        next.performClick()
        assertEquals(GoldActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun skipOpensGold() {
        val activity = launch()
        activity.findViewById<TextView>(R.id.skip).performClick()
        assertEquals(GoldActivity::class.java.name, nextStarted(activity)!!.component!!.className)
    }

    @Test
    fun returningUserGoesStraightToGold() {
        // commit() writes synchronously, so the flag is stored before the activity built next
        // reads it.
        context.getSharedPreferences(Const.preferenceName, Context.MODE_PRIVATE).edit()
            .putBoolean(Const.FIRST_TIME_LOADED, true).commit()
        val activity = launch()
        assertEquals(GoldActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
