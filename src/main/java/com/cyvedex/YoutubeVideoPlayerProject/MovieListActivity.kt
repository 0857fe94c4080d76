/*
 * Shows a three-column grid of videos. The first page comes from a Video in the launching intent's
 * bundle, and later pages are fetched from ApiService as the user scrolls. The "type" string from
 * the bundle chooses the path: "Gold" gets gold styling, GoldRecyclerViewAdapter and the
 * subscription endpoint, while other types use RecyclerViewAdapter with the latest, exclusive or
 * free endpoint. The scroll listener and the RxJava observers share currentPage, isLoad and
 * isLastPg. A load raises isLoad and advances the page, a success appends items and decides
 * whether a loading footer stays, and a failure undoes both through pageFailed. Pending requests
 * are held in a CompositeDisposable that is cleared in onDestroy.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvedex.YoutubeVideoPlayerProject.adapter.GoldRecyclerViewAdapter
import com.cyvedex.YoutubeVideoPlayerProject.adapter.RecyclerViewAdapter
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.classes.EqualSpacingItemDecoration
import com.cyvedex.YoutubeVideoPlayerProject.classes.PaginationScrollListener
import com.cyvedex.YoutubeVideoPlayerProject.models.SubscriptionResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.Video
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoContent
import com.cyvedex.YoutubeVideoPlayerProject.models.mapToVideoContent
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class MovieListActivity : AppCompatActivity() {

    lateinit var video: Video
    lateinit var adapter : RecyclerViewAdapter
    /**
     * Starts at 1 because the bundle's Video is treated as page one. Each load increments before
     * requesting, so the first fetch asks for page 2.
     */
    var currentPage: Int = 1 // Pagination Contents
    private val disposable = CompositeDisposable()
    /**
     * True while a page request is in flight. The scroll listener reads it through isLoading.
     */
    private var isLoad: Boolean = false
    /**
     * Set once the bundle data or a response has a null links.next. The listener reads it through
     * isLastPage.
     */
    private var isLastPg: Boolean = false
    lateinit var goldAdapter : GoldRecyclerViewAdapter
    lateinit var prefs: SharedPreferences
    /**
     * Holds the bundle's "type" value, or "" when the bundle or key is missing. Besides "Gold",
     * only "Exclusive", "Latest" and "Free" have a loader for further pages.
     */
    lateinit var type: String
    lateinit var apiService: ApiService

    /**
     * Plays the back animations, the reverse of the entry animations set in onCreate.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movie_list)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The !! throws if ApiClient.getClient returns null.
        apiService = ApiClient.getClient(applicationContext)!!.create(ApiService::class.java)
        prefs = PrefUtils.customPrefs(this, Const.preferenceName)
        supportActionBar?.title = ""
        val drawable = ContextCompat.getDrawable(this, androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        drawable?.setTint(ContextCompat.getColor(this, R.color.white))
        supportActionBar?.setHomeAsUpIndicator(drawable)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val bundle = intent.getBundleExtra("myBundle")
        type = bundle?.getString("type") ?: ""
        findViewById<TextView>(R.id.toolbarTitle).text = bundle?.getString("type")
        // This cast throws when the bundle or its "video" parcelable is absent, so callers must
        // pass a Video under "myBundle".
        video = bundle?.getParcelable<Video>("video") as Video

        // For "Gold", the window draws its own status bar in the gold background colour, and an
        // image replaces the text title.
        if (type == "Gold") {
            window.setBackgroundDrawableResource(R.color.goldActivityBackground)
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.translucent));
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.goldActivityBackground));
            supportActionBar!!.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.goldActivityBackground)))
            findViewById<ImageView>(R.id.imageViewCineGold).visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.toolbarTitle).visibility =
                View.GONE

            showGoldVideos()
        }
        else
            showVideo()


    }

    private fun showGoldVideos() {
        val gridLayoutManager = GridLayoutManager(this, 3)
        goldAdapter = GoldRecyclerViewAdapter(video.data, this)
        // View type 0 takes one of the three columns. Any other view type spans the whole row.
        gridLayoutManager.spanSizeLookup =  object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (goldAdapter.getItemViewType(position) == 0) 1 else 3
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(EqualSpacingItemDecoration(applicationContext, R.dimen.grid_layout_spacing))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = goldAdapter

        // links!! throws when the initial Video has no links. A null next marks the bundle's page
        // as the last one; otherwise a loading footer is added because another page exists.
        if (video.links!!.next == null)
            isLastPg = true
        else
            goldAdapter.addLoadingFooter()

        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : PaginationScrollListener(gridLayoutManager) {
            override fun loadMoreItems() {
                // isLoad is set before the request so further scrolling does not start a second
                // load. onSuccess clears it; onError clears it and steps the page back.
                isLoad = true
                //Increment page index to load the next one
                currentPage++
                loadMoreGold()
            }

            override fun isLastPage(): Boolean = isLastPg
            override fun isLoading(): Boolean = isLoad
            override fun getTotalPageCount(): Int {
                return 0
            }

        })
    }

    private fun showVideo(){
        val gridLayoutManager = GridLayoutManager(this, 3)
        adapter = RecyclerViewAdapter(video.data, this, "theatre")
        gridLayoutManager.spanSizeLookup =  object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.getItemViewType(position) == 0) 1 else 3
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(EqualSpacingItemDecoration(applicationContext, R.dimen.grid_layout_spacing))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        if (video.links!!.next == null)
            isLastPg = true
        else
            adapter.addLoadingFooter()


        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : PaginationScrollListener(gridLayoutManager) {
            override fun loadMoreItems() {
                // isLoad is set before the request so further scrolling does not start a second
                // load. onSuccess clears it; onError clears it and steps the page back.
                isLoad = true
                //Increment page index to load the next one
                currentPage++
                if (type == "Exclusive" || type == "Latest") {
                    // "Latest" and "Exclusive" share one loader, which picks the endpoint by type.
                    loadMoreExclusive()
                }
                else if(type == "Free" ){
                    loadMoreFree()
                }


            }

            override fun isLastPage(): Boolean = isLastPg
            override fun isLoading(): Boolean = isLoad
            override fun getTotalPageCount(): Int {
                return 0
            }

        })

    }

    /**
     * Requests currentPage on the io scheduler and delivers on the main thread, so the observer
     * can change the adapter directly.
     */
    fun loadMoreExclusive() {
        disposable.add(
            (if (type == "Latest") apiService.getLatestVideos(currentPage) else apiService.getExclusiveVideos(currentPage))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Video>() {
                    override fun onSuccess(videos: Video) {

                        // The footer is removed before appending so that new items follow the old
                        // ones, and it is re-added at the end only if another page exists. For
                        // example, 20 items plus a footer become 40 items, then the footer comes
                        // back when next is set.
                        adapter.removeLoadingFooter()
                        isLoad = false
                        // data!! throws inside onSuccess if the response has no data list.
                        adapter.addAll(videos.data!!)


                        if (videos.links?.next == null)
                            isLastPg = true
                        else
                            adapter.addLoadingFooter()

                    }

                    override fun onError(e: Throwable) {
                        // Shared failure handling resets isLoad and steps currentPage back.
                        pageFailed(e)
                    }

                })

        )
    }

    /**
     * Follows the same flow as loadMoreExclusive, using the free-videos endpoint and the plain
     * adapter.
     */
    fun loadMoreFree() {
        disposable.add(
            apiService.getFreeVideos(currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Video>() {
                    override fun onSuccess(videos: Video) {

                        adapter.removeLoadingFooter()
                        isLoad = false
                        adapter.addAll(videos.data!!)


                        if (videos.links?.next == null)
                            isLastPg = true
                        else
                            adapter.addLoadingFooter()

                    }

                    override fun onError(e: Throwable) {
                        pageFailed(e)
                    }

                })

        )
    }

    private fun loadMoreGold() {
        // The access token is read from prefs on every page load and sent along with the page
        // number.
        val accToken = prefs.getString(Const.ACCESS_TOKEN, "")
        disposable.add(
            apiService.getSubscriptionContentsPagination(accToken,currentPage )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<SubscriptionResponse>() {
                    override fun onSuccess(subscriptionResponse: SubscriptionResponse) {

                        goldAdapter.removeLoadingFooter()
                        isLoad = false
                        // Each subscription item is mapped to a VideoContent, so the gold adapter
                        // receives the same element type as the bundle's Video. Null data gives an
                        // empty list.
                        val list:ArrayList<VideoContent> = ArrayList()
                        subscriptionResponse.data?.forEach {
                            list.add(it.mapToVideoContent())
                        }

                        // The response is wrapped in a Video, so the next-link check below works
                        // the same way as on the other paths.
                        val video = Video(
                            list, subscriptionResponse.status,
                            subscriptionResponse.code, subscriptionResponse.links
                        )

                        goldAdapter.addAll(video.data!!)

                        if (video.links?.next == null)
                            isLastPg = true
                        else
                            goldAdapter.addLoadingFooter()


                    }

                    override fun onError(e: Throwable) {
                        // Logs the throwable before the shared failure handling.
                        Log.w("cinemagharapp","loadMoreGoldContent error",e)
                        pageFailed(e)
                    }

                })

        )
    }

    /** Shows why a page failed; the next scroll to the end asks for the same page again. */
    private fun pageFailed(e: Throwable) {
        // Clearing isLoad lets the listener try again. Stepping the page back means that if page 3
        // fails, currentPage returns to 2, and the next load increments it to 3 again.
        isLoad = false
        currentPage--
        Toast.makeText(applicationContext, HelperClass.showError(e, applicationContext), Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        // clear disposes every request added above, so no onSuccess or onError touches the
        // adapters after the activity is destroyed.
        disposable.clear()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // The toolbar's up arrow finishes the activity with the same back animations as
            // onBackPressed.
            android.R.id.home ->{
                finish()
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
