/*
 * Serves a fixed list of fragments to a ViewPager, letting only the page on screen reach the
 * resumed state.
 */
package com.cyvedex.YoutubeVideoPlayerProject.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ViewPagerAdapter(fm: FragmentManager, internal var fragmentList: List<Fragment>) :
    FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return fragmentList.size
    }
    /**
     * Returns the caller's own instances from the list instead of creating new ones.
     */
    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }
}
