/*
 * Shows a paged news feed in a RecyclerView. onCreate sets up the toolbar, API service and layout
 * manager, attaches a scroll listener for pagination, and loads the first page unless the device
 * is offline, in which case a snackbar offers a retry. loadData fetches currentPage on an IO
 * thread and handles the result on the main thread: page 1 creates the adapter, and later pages
 * swap the loading footer for new items. The flags isLoad and isLastPg are shared by the loadData
 * callbacks and the scroll listener, which gates further requests. Pending requests are held in a
 * composite that is cleared on destroy.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvedex.YoutubeVideoPlayerProject.adapter.NewsFeedRecyclerAdapter
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.classes.PaginationScrollListener
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

@Suppress("DEPRECATION")
class NewsFeedActivity : AppCompatActivity() {
    lateinit var adapter: NewsFeedRecyclerAdapter
    private lateinit var snackbar:Snackbar
    fun initRecyclerView() {

    }


    /**
     * Set to true once a response has no next link; the scroll listener reads it to stop asking
     * for more pages.
     */
    private var isLastPg = false
    /**
     * Set to true when the next page is requested and reset when a later page arrives; the
     * listener reads it so that scrolling does not start a second request for the same page.
     */
    private var isLoad = false
    lateinit var layoutManager: LinearLayoutManager



    /**
     * Needs layoutManager to be assigned first, because the listener is built from it and a
     * lateinit read would throw.
     */
    private fun handlePagination() {
        // This is done for pagination
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return isLastPg
            }
            override fun isLoading(): Boolean {
                return isLoad
            }
            // Example: page 1 arrived with a next link, and the user scrolls near the end, so
            // isLoad becomes true, currentPage becomes 2 and loadData requests page 2.
            override fun loadMoreItems() {
                isLoad = true
                currentPage++
                loadData()
            }
            override fun getTotalPageCount(): Int {
                return 0
            }
        })
    }

    lateinit var apiService:ApiService
    private val disposable: CompositeDisposable = CompositeDisposable()
    var currentPage = 1
    /**
     * The request always uses the current value of currentPage, so each caller must set the page
     * before calling.
     */
    private fun loadData(){
        disposable.add(
            apiService.newsFeed(currentPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<NewsFeed>(){
                override fun onSuccess(news: NewsFeed) {
                    findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
                    HelperClass.hideProgressDialog()
                    // The first page builds a fresh adapter and attaches it; every later page
                    // reuses that adapter, so page 1 must succeed before any append.
                    if(currentPage ==1){
                        adapter = NewsFeedRecyclerAdapter(news.data, this@NewsFeedActivity)
                        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                    }else{
                       // The footer added under the previous page is removed before the new items
                       // are appended, then added again below them if another page exists.
                       adapter.removeLoadingFooter()
                        isLoad = false
                       adapter.addAll(news.data)
                    }
                    // The !! throws if the response has no links object. Example: next == null
                    // sets isLastPg, and no footer is added.
                    if(news.links!!.next==null)
                        isLastPg = true
                    else
                        adapter.addLoadingFooter()

                }
                override fun onError(e: Throwable) {
                    // The return value of HelperClass.showError is also used as the snackbar's
                    // message text.
                    HelperClass.showError(e, applicationContext!!)
                    findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
                    // The indefinite snackbar stays until retry is tapped. currentPage was already
                    // advanced before the failed request, so retry asks for that same page again;
                    // for example, if page 3 fails, retry requests page 3.
                    snackbar = Snackbar.make(findViewById<ConstraintLayout>(R.id.rootlayout),HelperClass.showError(e, applicationContext!!),Snackbar.LENGTH_INDEFINITE).setAction("retry", View.OnClickListener {
                        snackbar.dismiss()
                        findViewById<LinearLayout>(R.id.loading).visibility = View.VISIBLE
                        initRecyclerView()
                        loadData()
                    })
                    snackbar.show()
                }
            })
        )
    }

    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        setContentView(R.layout.activity_news_feed)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)


        //Toolbar
        supportActionBar?.title = ""
        val upArrow =
            ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material)
        upArrow?.setTint(ContextCompat.getColor(this, R.color.white))
        supportActionBar?.setHomeAsUpIndicator(upArrow)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // Throws a NullPointerException if getClient returns null.
        apiService = ApiClient.getClient(applicationContext!!)!!.create(ApiService::class.java)
        layoutManager = LinearLayoutManager(this)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager

        // The layout animation plays when the list first lays out its items.
        val resId = R.anim.layout_animation_from_bottom
        val animation = AnimationUtils.loadLayoutAnimation(applicationContext, resId)
        recyclerView.layoutAnimation = animation
        // Must run after layoutManager is assigned above.
        handlePagination()

        // The retry action calls loadData without checking the connection again; if the device is
        // still offline, the failure goes to onError and shows that path's own snackbar.
        if (!HelperClass.isOnline(this)) {
           snackbar =  Snackbar.make(findViewById<ConstraintLayout>(R.id.rootlayout),
               "No internet Connection!!Try Again", Snackbar.LENGTH_INDEFINITE).setAction("retry", View.OnClickListener {
                snackbar.dismiss()
                loadData()
            })
           snackbar.show()
        } else {
            loadData()
        }
    }
    override fun onDestroy() {
        // Cleared before super.onDestroy so that callbacks from an in-flight request no longer run
        // against this activity's views.
        disposable.clear()
        super.onDestroy()
    }
    override fun onBackPressed() {
        super.onBackPressed()
        // Same reverse transition as the toolbar home arrow below, applied after the activity
        // starts finishing.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)

    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Finishing here and then overriding the transition keeps toolbar navigation
            // consistent with the system back button.
            this.finish()
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
        }
        return super.onOptionsItemSelected(item)
    }

}
