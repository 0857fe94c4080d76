/*
 * Shows video items in a three-column grid backed by RecyclerViewAdapter in its "theatre" mode.
 * newInstance records a position in the arguments. onViewCreated hides the loading view and sets
 * up the grid and its spacing; for position 1 only, it attaches an adapter over the current list,
 * which starts empty. The hosting code later pushes data through changeMovieRecycler, which must
 * run after the view exists.
 */
package com.cyvedex.YoutubeVideoPlayerProject.fragment

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.SeriesData
import com.cyvedex.YoutubeVideoPlayerProject.adapter.RecyclerViewAdapter
import com.cyvedex.YoutubeVideoPlayerProject.classes.EqualSpacingItemDecoration
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoContent
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils

class SearchFragment : Fragment() {
    private var pos: Int? = 0
    private var videoList: List<VideoContent> = ArrayList()
    /**
     * Set only in onViewCreated for position 1 or in changeMovieRecycler; reading it before either
     * throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: RecyclerViewAdapter
    private var seriesList: List<SeriesData> = ArrayList()
    lateinit var prefs: SharedPreferences
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.theatre_fragment_layout, container, false)
    }

    companion object {
        fun newInstance(position: Int): SearchFragment {
            val bundle = Bundle()
            bundle.putInt("position", position)
            val fragment = SearchFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prefs = PrefUtils.customPrefs(
            requireActivity().applicationContext,
            Const.preferenceName
        )

        requireView().findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(activity, 3)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            EqualSpacingItemDecoration(
                requireActivity().applicationContext,
                R.dimen.grid_layout_spacing
            )
        );
        // Other positions leave the grid without an adapter until changeMovieRecycler is called.
        pos = arguments?.getInt("position")
        if (pos == 1) {
            adapter =
                RecyclerViewAdapter(videoList, requireActivity(), "theatre")
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
                adapter
        }


    }

    /**
     * Builds a fresh adapter over data instead of updating the old one, and keeps data in
     * videoList. requireView() throws IllegalStateException if this runs before onViewCreated or
     * after the view is destroyed.
     */
    fun changeMovieRecycler(data: List<VideoContent>) {
        videoList = data
        adapter =
            RecyclerViewAdapter(data, requireActivity(), "theatre")
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.notifyDataSetChanged()
    }


}
