/*
 * Runs a three-page intro in a ViewPager with tab indicators, then opens GoldActivity. If the
 * FIRST_TIME_LOADED preference is already true, onCreate starts GoldActivity at once. Otherwise
 * the next button steps through pages 0, 1 and 2, and on the last page it launches GoldActivity;
 * skip launches it from any page. The page change listener and the next button share
 * viewpagerposition. The listener records the selected page, and the button reads it to choose its
 * step.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.cyvedex.YoutubeVideoPlayerProject.adapter.ViewPagerAdapter
import com.cyvedex.YoutubeVideoPlayerProject.fragment.IntroScreenFragment
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils

import kotlinx.android.synthetic.main.activity_intro.*

class IntroActivity : AppCompatActivity() {
    // Filled only by initializeViewPager; each call appends three more pages, so it is called once
    // per onCreate.
    private val fragmentList = mutableListOf<Fragment>()
    lateinit var prefs: SharedPreferences
    // Written by onPageSelected and read by the next button. It starts at 0, which matches the
    // first page shown.
    var viewpagerposition = 0

    private fun initializeLayout() {
        skip.text = HelperClass.fromHtml("<u>Skip</u>")
        val colorDarkPink = ContextCompat.getColor(applicationContext, R.color.colorDarkPink)
        HelperClass.changeShapeBgColor(
            colorDarkPink,
            next,
            0,
            ContextCompat.getColor(this, R.color.colorRed),
            50f
        )
    }

    private fun initializeViewPager() {
        fragmentList.add(IntroScreenFragment.newInstance(1))
        fragmentList.add(IntroScreenFragment.newInstance(2))
        fragmentList.add(IntroScreenFragment.newInstance(3))
        val introScreenFragmentAdapter =
            ViewPagerAdapter(supportFragmentManager, fragmentList)
        viewpager.adapter = introScreenFragmentAdapter
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                viewpagerposition = position
                next.text = getString(R.string.next)
                // Index 2 is the third and last page, so the button changes to "let's go" and skip
                // is hidden there.
                if (position == 2) {
                    next.text = getString(R.string.lets_go)
                    skip.visibility = View.INVISIBLE
                } else
                    skip.visibility = View.VISIBLE
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Builds one tab per adapter page and keeps the tab selection in sync with swipes.
        tabLayout.setupWithViewPager(viewpager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 30 and above the window draws behind the system bars via
        // setDecorFitsSystemWindows. Older versions get the same full-screen layout from the
        // deprecated visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        setContentView(R.layout.activity_intro)
        prefs = PrefUtils.customPrefs(this, Const.preferenceName)
        // finish does not return from onCreate, so the layout, pager and listeners below are still
        // set up before the activity closes.
        if (prefs.getBoolean(Const.FIRST_TIME_LOADED, false) == true) {
            startActivity(Intent(this, GoldActivity::class.java))
            finish()
        }

        initializeLayout()
        initializeViewPager()

        next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                next.text = getString(R.string.next)
                // Example: on page 0 a tap moves to page 1, and onPageSelected then sets
                // viewpagerposition to 1 for the next tap.
                when (viewpagerposition) {
                    0 -> viewpager.setCurrentItem(1)
                    1 -> {
                        viewpager.setCurrentItem(2)
                        // Set here as well as in onPageSelected, so the label and skip state are
                        // right at once.
                        next.text = getString(R.string.lets_go)
                        skip.visibility = View.INVISIBLE
                    }
                    else -> {
                        next.text = getString(R.string.lets_go)
                        startActivity(Intent(this@IntroActivity, GoldActivity::class.java))
                        finish()
                    }
                }

            }
        })

        skip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Finishing here removes the intro from the back stack, so back from GoldActivity
                // does not return to it.
                startActivity(Intent(this@IntroActivity, GoldActivity::class.java))
                finish()
            }
        })
    }
}
