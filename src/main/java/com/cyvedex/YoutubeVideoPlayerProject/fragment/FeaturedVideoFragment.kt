package com.cyvedex.YoutubeVideoPlayerProject.fragment

import android.support.v4.app.Fragment

/**
 * Declares no members, so all behaviour comes from the base Fragment.
 */
class FeaturedVideoFragment : Fragment(){
}
