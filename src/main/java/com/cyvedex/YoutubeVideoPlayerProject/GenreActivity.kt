/*
 * Shows a horizontal carousel of genres and, below it, a three-column grid of videos for the genre
 * the carousel settles on, loading more pages as the outer scroll view reaches its bottom.
 * callGenre fetches the genre list once and stores it in genreModel. onNewPosition reads
 * genreModel each time a carousel scroll ends and rebuilds the grid adapter from that genre's
 * embedded first page. loadMoreNested watches the NestedScrollView and triggers
 * loadMorePagination, which requests the next page by currentCatId and currentPage. The isLoad and
 * isLastPg flags are shared by both paths, reset on every genre switch, and all requests live in
 * one CompositeDisposable.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.graphics.PorterDuff
import android.os.Bundle
import androidx.core.widget.NestedScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.cyvedex.YoutubeVideoPlayerProject.adapter.GenreRecyclerViewAdapter
import com.cyvedex.YoutubeVideoPlayerProject.adapter.RecyclerViewAdapter
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.carousalslider.DiscreteScrollView
import com.cyvedex.YoutubeVideoPlayerProject.carousalslider.Orientation
import com.cyvedex.YoutubeVideoPlayerProject.carousalslider.ScaleTransformer
import com.cyvedex.YoutubeVideoPlayerProject.classes.EqualSpacingItemDecoration
import com.cyvedex.YoutubeVideoPlayerProject.models.Video
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoContent
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_genre.*

class GenreActivity : AppCompatActivity(),
                      DiscreteScrollView.ScrollStateChangeListener<GenreRecyclerViewAdapter.ViewHolder> {

   

    // Assigned only in callGenre's onSuccess, so onNewPosition, which indexes into it, must not
    // run before that callback.
    lateinit var genreModel: Genre
    lateinit var apiService: ApiService

   
    // isLoad is true while a page request is in flight, and isLastPg becomes true once the server
    // reports no next link; together they stop loadMorePagination from being called again.
    private var isLoad: Boolean = false
    private var isLastPg: Boolean = false
    private var firstTimeSelection = false
    // Guards the one-time spacing decoration, because each addItemDecoration call stacks another
    // decoration on the grid.
    private var decoration = false

    // Holds every network subscription so that a genre switch or onDestroy can cancel them all at
    // once.
    private val disposable: CompositeDisposable = CompositeDisposable()

    lateinit var layoutManager: GridLayoutManager
    lateinit var genreModel1: Genre
    lateinit var adapter: RecyclerViewAdapter
    var serverLoaded: Boolean = false

    // Starts at 1 because page 1 of each genre arrives inside genreModel, so the first paginated
    // request asks for page 2.
    var currentPage: Int = 1
    var previousPage = 1

    // Category id sent with each pagination request, taken from the selected genre in
    // onNewPosition.
    var currentCatId: Int = 1

    var videoList: MutableList<VideoContent> = ArrayList()

   

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_genre)
        //transition when call this activity
        overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
        setSupportActionBar(toolbar)

        supportActionBar!!.setTitle("")

        // The back arrow is tinted white with SRC_ATOP before being set as the up indicator.
        val upArrow = resources.getDrawable(R.drawable.abc_ic_ab_back_material)
        upArrow.setColorFilter(resources.getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        //Api Service
        val client = ApiClient.getClient(applicationContext)
        // The !! throws at startup if ApiClient returns no client.
        apiService = client!!.create(ApiService::class.java)

        layoutManager = GridLayoutManager(this, 3)
        // view type 0 takes one column, everything else spans the full row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                // The lookup is only consulted when genreVideoRV lays out items, which needs the
                // adapter assigned in onNewPosition. Example: view types 0,0,0,0 then another type
                // give one full row of three, one item alone in the next row, and a separate
                // full-width row.
                return when (adapter.getItemViewType(position)) {
                    0 -> 1
                    else -> 3
                }
            }

        }
        genreVideoRV.layoutManager = layoutManager
        callGenre()

        // The scroll listener is registered immediately, while the genre list is still loading.
        loadMoreNested()




    }

    fun callGenre(){
        disposable.add(
                apiService.getGenre()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<Genre>(){
                            override fun onSuccess(genre: Genre) {
                                genreModel= genre
                                progressBar.visibility = View.GONE

                                recyclerView.setOrientation(Orientation.HORIZONTAL)
                                recyclerView.setItemTransformer(
                                        ScaleTransformer.Builder()
                                                .setMinScale(0.85f)
                                                .build()
                                )
                                val genreAdapter= GenreRecyclerViewAdapter(genre.data!!,this@GenreActivity)
                                recyclerView.adapter = genreAdapter
                                // The grid first loads genre 0; with more than one genre the
                                // carousel jumps to index 1 and that genre's videos replace it.
                                // With five genres the grid shows index 1, and with one genre it
                                // stays on index 0.
                                onNewPosition(0)
                                if (genre.data!!.size >1){
                                    recyclerView.scrollToPosition(1)
                                    onNewPosition(1)
                                }


                                // From here on, every settled carousel scroll reloads the grid
                                // through onScrollEnd.
                                recyclerView.addScrollStateChangeListener(this@GenreActivity)



                            }

                            override fun onError(e: Throwable) {
                                progressBar.visibility = View.GONE
                                HelperClass.showError(e,applicationContext)
                            }

                        })
        )
    }

    private fun loadMoreNested() {

        nested.setOnScrollChangeListener (object : NestedScrollView.OnScrollChangeListener{
            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                 // The last child of the NestedScrollView is its content, and its height defines
                 // where the bottom is.
                 if (v!!.getChildAt(v.childCount - 1) != null) {
                     var childAt = v.getChildAt(v.childCount - 1)
                      // Example: content 3000 px tall in a 1200 px viewport triggers at scrollY
                      // 1800 or more, and only while scrolling down.
                      if (scrollY >= childAt.measuredHeight - v.measuredHeight && scrollY > oldScrollY) {
                        if (!isLastPg && !isLoad) {
                            loadMorePagination()
                        }
                    }
                }
            }

        })
    }

    private fun loadMorePagination(){


        // The page number advances before the request is sent and is rolled back in onError.
        currentPage++
        serverLoaded = true
        // Set before the request so that further scroll events at the bottom are ignored until it
        // finishes.
        isLoad = true

        disposable.add(
                apiService.genrePagination(currentCatId, currentPage)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<Video>() {
                            override fun onSuccess(videos: Video) {
                                // The footer is removed before appending so that it stays the last
                                // item when it is added back.
                                adapter.removeLoadingFooter()
                                isLoad = false

                                adapter.addAll(videos.data!!)

                                // A null next link marks the final page, so no footer is re-added
                                // and scrolling stops requesting pages.
                                if (videos.links!!.next == null) {
                                    isLastPg = true
                                } else {
                                    adapter.addLoadingFooter()
                                }
                            }

                            override fun onError(e: Throwable) {
                                // Clearing the flag lets the next scroll to the bottom try the same
                                // page again.
                                isLoad = false
                                currentPage--
                                Toast.makeText(applicationContext, HelperClass.showError(e, applicationContext), Toast.LENGTH_LONG).show()
                            }
                        })
        )
    }

    // onScroll and onScrollStart are required by the listener interface but do nothing here.
    override fun onScroll(scrollPosition: Float, currentPosition: Int, newPosition: Int, currentHolder: GenreRecyclerViewAdapter.ViewHolder?, newCurrent: GenreRecyclerViewAdapter.ViewHolder?) {
    }

    override fun onScrollStart(currentItemHolder: GenreRecyclerViewAdapter.ViewHolder, adapterPosition: Int) {
    }

    // The grid is rebuilt only when the carousel comes to rest, not while it is moving.
    override fun onScrollEnd(currentItemHolder: GenreRecyclerViewAdapter.ViewHolder, adapterPosition: Int) {

        onNewPosition(adapterPosition)
    }

    private fun onNewPosition(adapterPosition: Int){
        if (!decoration) {
            // The spacing is added on the first selection only, since the same RecyclerView is
            // reused for every genre.
            genreVideoRV.addItemDecoration(EqualSpacingItemDecoration(applicationContext, R.dimen.grid_layout_spacing))
            decoration = true

        }

        // Switching genre restarts paging state, because the new genre's first page comes embedded
        // in genreModel. A page still loading for the previous genre is cancelled.
        disposable.clear()
        currentPage = 1
        isLoad = false
        isLastPg = false

        // Each !! assumes the server filled in the genre's id, contents and data; a missing value
        // throws.
        currentCatId = genreModel.data!![adapterPosition].id!!
        videoList = genreModel.data!![adapterPosition].contents!!.data!!.toMutableList()

        // A new adapter is built for each genre instead of clearing the old one, which also
        // discards any footer or pages appended for the previous genre.
        adapter = RecyclerViewAdapter(videoList, this@GenreActivity, "genre")
        genreVideoRV.adapter = adapter

        // If the embedded first page has no next link, the genre is already complete and no footer
        // is shown.
        if (genreModel.data!![adapterPosition].contents!!.links!!.next == null){
            isLastPg= true
        }else{
            adapter.addLoadingFooter()
            previousPage = currentPage
        }





    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Home finishes the activity with the reverse animation, yet the method still returns
        // super's result.
        if (item!!.itemId == android.R.id.home ){
            finish()
            //transition when press back button on action bar
            overridePendingTransition(R.anim.activity_back_in,R.anim.activity_back_out);

        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Cancels pending requests so that their callbacks do not touch views after the activity
        // is gone.
        disposable.clear()
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super.onBackPressed so that the closing transition uses the back
        // animations.
        overridePendingTransition(R.anim.activity_back_in,R.anim.activity_back_out);

    }

    private fun genreListItem(centerItem: Int) {
    }
}
