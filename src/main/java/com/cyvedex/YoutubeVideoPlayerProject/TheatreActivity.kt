/*
 * Hosts a two-tab screen where a pager shows two TheatreFragment pages titled "Movies" and
 * "Series", under a toolbar with a white back arrow. onCreate sets the layout and action bar, then
 * builds the tabs. Both the up button and the back key close the screen with the same reverse
 * transition.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import android.view.MenuItem

import com.cyvedex.YoutubeVideoPlayerProject.adapter.ViewPagerTabAdapter
import com.cyvedex.YoutubeVideoPlayerProject.fragment.TheatreFragment
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils

class TheatreActivity : AppCompatActivity() {

    lateinit var prefs : SharedPreferences
    /**
     * Filled by manageTabLayout, which appends two fragments on each call, so it must run once per
     * activity.
     */
    var fragmentList : MutableList<Fragment> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theatre)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)

        var toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        prefs = PrefUtils.customPrefs(this, Const.preferenceName)

        // The !! relies on setSupportActionBar having installed the toolbar just above; the title
        // is blanked so no text shows.
        val actionBar = supportActionBar!!
        actionBar.title = ""

        var upArrow = resources.getDrawable(R.drawable.abc_ic_ab_back_material);
        // SRC_ATOP paints only the arrow's opaque pixels white, keeping its shape.
        upArrow.setColorFilter(resources.getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        actionBar!!.setHomeAsUpIndicator (upArrow);
        actionBar!!.setDisplayHomeAsUpEnabled(true);
        manageDrawable()
        manageTabLayout()
    }


    fun manageTabLayout(){

        // Listed in the same order as the tab titles passed below.
        fragmentList.add( TheatreFragment.newInstance(1) )
        fragmentList.add( TheatreFragment.newInstance(2) )

        val tabAdapter = ViewPagerTabAdapter(supportFragmentManager, fragmentList, listOf("Movies","Series"))
        findViewById<ViewPager>(R.id.viewPager).adapter = tabAdapter
        // The tab layout follows the pager, so swiping and tab taps stay in step.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    fun manageDrawable() {

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item!!.itemId
        // The up arrow reports the id android.R.id.home.
        if (id == android.R.id.home) {
            finish()
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super so the reverse animation applies to the closing screen.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

}
