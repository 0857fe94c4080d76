/*
 * Declares an empty fragment class with no views or behavior.
 */
package com.cyvedex.YoutubeVideoPlayerProject.fragment

import androidx.fragment.app.Fragment

class FeaturedVideoFragment : Fragment(){
}
