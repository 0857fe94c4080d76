/*
 * Shows, in a three-column grid, the movies or series the signed-in user has bought, picked by the
 * position stored in the fragment's arguments. newInstance stores the position, and onCreateView
 * loads the preferences that hold the access token. onViewCreated then reads the position and
 * calls theatreRecycler. That method fetches the user's orders on an IO thread and handles them on
 * the main thread. It fills the RecyclerView from either the movie contents or the series list of
 * the response. Tapping a series opens SeriesDetailActivity, and onDestroy clears the pending
 * request.
 */
package com.cyvedex.YoutubeVideoPlayerProject.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.SeriesData
import com.cyvedex.YoutubeVideoPlayerProject.SeriesDetailActivity
import com.cyvedex.YoutubeVideoPlayerProject.adapter.RecyclerViewAdapter
import com.cyvedex.YoutubeVideoPlayerProject.adapter.SeriesRecyclerViewAdapter
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.classes.EqualSpacingItemDecoration
import com.cyvedex.YoutubeVideoPlayerProject.models.Theatre
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class TheatreFragment : Fragment() {

    /**
     * Holds the orders request so onDestroy can dispose it; clear() disposes what it holds but
     * leaves the composite able to take new requests.
     */
    private val disposable = CompositeDisposable()
    /**
     * Tab position, 0 until onViewCreated reads it. It becomes null when the fragment has no
     * arguments and 0 when the key is absent, and both of those select the series list.
     */
    private var pos: Int? = 0
    /**
     * Assigned in onCreateView, so theatreRecycler runs only after that; reading the token before
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {
        /**
         * Stores the position under the "position" key that onViewCreated reads back; for example
         * newInstance(1) shows bought movies and newInstance(0) shows bought series.
         */
        fun newInstance(position: Int) : TheatreFragment {
            val bundle = Bundle()
            bundle.putInt("position", position)

            val fragment = TheatreFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // activity!! throws if the fragment is not attached to an activity when its view is
        // created.
        prefs = PrefUtils.customPrefs(activity!!.applicationContext, Const.preferenceName)
        return inflater.inflate(R.layout.theatre_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pos = arguments?.getInt("position")

        // Position 1 lists bought movies, every other position bought series
        if(pos != null && pos == 1){
            theatreRecycler("theatre")
        }else{
            theatreRecycler("series")
        }
    }

    /**
     * Both lists come from the same myOrders response. type only reaches RecyclerViewAdapter,
     * while the branch inside onSuccess is picked again from pos.
     */
    fun theatreRecycler(type: String) {
        val apiService = ApiClient.getClient(activity!!.applicationContext)!!.create(ApiService::class.java)
        // Adding to the composite lets onDestroy dispose the request. The token comes from prefs
        // and is null if none was saved under Const.ACCESS_TOKEN.
        disposable.add(
            apiService.myOrders(prefs.getString(Const.ACCESS_TOKEN, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Theatre>() {
                    override fun onSuccess(theatre: Theatre) {
                        if(pos != null && pos == 1){
                            // The loading container is hidden first and shown again only to carry
                            // the empty-list message, with its progress spinner hidden.
                            requireView().findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
                            if(theatre.data!!.contents!!.size == 0){
                                requireView().findViewById<LinearLayout>(R.id.loading).visibility = View.VISIBLE
                                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.errorText).text = "Movies has not been bought yet !!"
                            }
                            // An empty list still gets a grid and an adapter below; only the
                            // message tells the user that nothing was bought.
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                                GridLayoutManager(activity as Context, 3)
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(EqualSpacingItemDecoration(
                                    activity!!.applicationContext,
                                    R.dimen.grid_layout_spacing
                            ))
                            // Movies use RecyclerViewAdapter with the type passed in, which is
                            // "theatre" on this path.
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
                                RecyclerViewAdapter(
                                    theatre.data!!.contents,
                                    activity as Context,
                                    type
                                )
                        }else{
                            requireView().findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
                            if(theatre.data!!.series!!.size == 0){
                                requireView().findViewById<LinearLayout>(R.id.loading).visibility = View.VISIBLE
                                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.errorText).text = "Series has not been bought yet !!"
                            }
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                                GridLayoutManager(activity as Context, 3)
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(EqualSpacingItemDecoration(
                                    activity!!.applicationContext,
                                    R.dimen.grid_layout_spacing
                            ))
                            // Series always get the fixed type "series" plus a click callback that
                            // opens the detail screen for the tapped item.
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
                                SeriesRecyclerViewAdapter(
                                    theatre.data!!.series,
                                    activity as Context,
                                    "series"
                                ){seriesItem -> seriesItemClicked(seriesItem)}
                        }

                    }

                    override fun onError(e: Throwable) {
                        // On failure the loading container is hidden and the message built by
                        // HelperClass.showError is shown as a long toast.
                        requireView().findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
                        Toast.makeText(activity!!.applicationContext, HelperClass.showError(e, activity!!.applicationContext), Toast.LENGTH_LONG).show()
                    }
                })
        )
    }

    /**
     * Puts the series into a bundle under "seriesData" and puts that bundle into the intent as the
     * "myBundle" extra. Reading it back therefore takes getBundleExtra("myBundle") and then the
     * "seriesData" parcelable.
     */
    private fun seriesItemClicked(seriesData: SeriesData) {
        val bundle = Bundle()
        val intent = Intent(activity as Context, SeriesDetailActivity::class.java)
        bundle.putParcelable("seriesData", seriesData)
        intent.putExtra("myBundle", bundle)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun onDestroy() {
        // A request still running must not call back into the gone view or activity.
        disposable.clear()
        super.onDestroy()
    }
}
