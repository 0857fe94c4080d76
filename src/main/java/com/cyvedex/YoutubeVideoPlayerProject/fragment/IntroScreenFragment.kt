/*
 * Shows one page of an intro sequence: an image, a title and a description chosen by a page
 * position. newInstance stores the position in the fragment's arguments, and onCreateView inflates
 * the shared layout. onViewCreated then reads the position back and fills the three views, so one
 * layout serves every page.
 */
package com.cyvedex.YoutubeVideoPlayerProject.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.cyvedex.YoutubeVideoPlayerProject.R

class IntroScreenFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.introscreen_layout, container, false)
    }

    companion object {
        /**
         * The fragment system keeps the arguments and restores them when it recreates the
         * fragment, which a constructor parameter would not survive.
         */
        fun newInstance(position: Int): IntroScreenFragment {
            val bundle = Bundle()
            bundle.putInt("position", position)
            val fragment = IntroScreenFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The views are filled here rather than in onCreateView because requireView() only returns a
     * view after onCreateView has returned it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Position 1 shows the movies page and 2 the series page. Every other value shows the
        // infotainment page, including 0, a missing key (read as 0) and absent arguments (null).
        when (arguments?.getInt("position")) {
            1 -> {
                requireView().findViewById<ImageView>(R.id.image).setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.movies
                    )
                )
                requireView().findViewById<TextView>(R.id.title).text = getString(R.string.movies)
                requireView().findViewById<TextView>(R.id.description).text =
                    getString(R.string.intro_description)

            }
            2 -> {
                requireView().findViewById<ImageView>(R.id.image).setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.magic
                    )
                )
                requireView().findViewById<TextView>(R.id.title).text = getString(R.string.series)
                requireView().findViewById<TextView>(R.id.description).text =
                    getString(R.string.series_description)

            }
            else -> {
                requireView().findViewById<ImageView>(R.id.image).setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.masti
                    )
                )
                requireView().findViewById<TextView>(R.id.title).text =
                    getString(R.string.infotainment)
                requireView().findViewById<TextView>(R.id.description).text =
                    getString(R.string.infotainment_description)

            }
        }


    }
}
