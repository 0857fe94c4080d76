/*
 * Gives a ViewPager its pages and tab titles from two lists passed in at construction, pairing the
 * fragment and the title at the same index. Only the page on screen is resumed; pages out of view
 * are paused.
 */
package com.cyvedex.YoutubeVideoPlayerProject.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ViewPagerTabAdapter(fm: FragmentManager, fragmentList: List<Fragment>, titleList: List<String>) :
    FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    internal var fragmentList: List<Fragment>
    var titleList: List<String>
    internal lateinit var list: List<String>

    init {
        this.titleList = titleList
        this.fragmentList = ArrayList()
        this.fragmentList = fragmentList

    }


    override fun getCount(): Int {
        return fragmentList.size
    }

    /**
     * Returns the stored instance itself and does not create a new fragment.
     */
    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    /**
     * The page count comes from fragmentList alone, so titleList needs at least as many entries,
     * or asking for a title throws IndexOutOfBoundsException.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return titleList[position]
    }


}
