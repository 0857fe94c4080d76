/*
 * Runs a debounced live search: text typed into the search view waits for 500 ms of quiet, then
 * any pending request is cancelled and a new one is sent through ApiService on the io scheduler.
 * While the call runs a progress view is shown, and the results (or an empty list on error) go to
 * the first fragment in the fragment manager. Two SearchFragment tabs are set up in a ViewPager
 * before the text listener starts, and both subscriptions are released in onDestroy.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.cyvedex.YoutubeVideoPlayerProject.adapter.ViewPagerTabAdapter
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.fragment.SearchFragment
import com.cyvedex.YoutubeVideoPlayerProject.models.Video
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.jakewharton.rxbinding2.widget.RxSearchView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_search.*
import java.util.concurrent.TimeUnit

class SearchActivity : AppCompatActivity() {

    /**
     * Holds only the in-flight search call; it is cleared rather than disposed, so it stays usable
     * for the next query.
     */
    private val disposable = CompositeDisposable()
    private lateinit var searchViewDisposable: Disposable
    lateinit var apiService: ApiService
    lateinit var prefs: SharedPreferences
    private var fragmentList = mutableListOf<SearchFragment>()
    private lateinit var pagerAdapter: ViewPagerTabAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        overridePendingTransition(R.anim.activity_in,R.anim.activity_out)

        setSupportActionBar(toolbar)

        prefs = PrefUtils.customPrefs(this, Const.preferenceName)
        // The !! makes onCreate throw if the client factory returns null.
        apiService = ApiClient.getClient(applicationContext)!!.create(ApiService::class.java)

        supportActionBar?.title = ""
        val upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material)
        upArrow?.setTint(ContextCompat.getColor(this, R.color.white))
        supportActionBar?.apply {
            setHomeAsUpIndicator(upArrow)
            setDisplayHomeAsUpEnabled(true)
        }
        // Opens the search field at once instead of waiting for a tap on its icon.
        searchView.onActionViewExpanded()
        manageTabLayout()
    }

    private fun makeRequest(text: String) {
        // Results always go to index 0 of supportFragmentManager.fragments, whichever tab is
        // showing.
        disposable.add(apiService.searchMovie("content", text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Video>() {
                    override fun onSuccess(video: Video) {
                        progress.visibility = View.GONE
                        (supportFragmentManager.fragments[0] as SearchFragment).changeMovieRecycler(video.data!!)
                    }

                    // On failure the spinner is hidden, earlier results are cleared and the error shown.
                    override fun onError(e: Throwable) {
                        progress.visibility = View.GONE
                        (supportFragmentManager.fragments[0] as SearchFragment).changeMovieRecycler(listOf())
                        Toast.makeText(applicationContext, HelperClass.showError(e, applicationContext), Toast.LENGTH_LONG).show()
                    }
                }))
    }

    private fun manageTabLayout() {
        // Fragment order must match the titles list passed below, because the adapter pairs them
        // by position.
        fragmentList.add(SearchFragment.newInstance(1))
        fragmentList.add(SearchFragment.newInstance(2))
        pagerAdapter = ViewPagerTabAdapter(supportFragmentManager, fragmentList, listOf("Movies", "Series"))
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)
        textSearch()
    }

    private fun textSearch() {
        // RxBinding emits the current query on subscribe and then each change. Debounce passes on
        // a value only after 500 ms with no newer one, so typing "dune" quickly sends one request,
        // not four. Debounce delivers on a computation thread, hence observeOn before touching
        // views.
        searchViewDisposable = RxSearchView.queryTextChanges(searchView)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it != null) {
                        // Cancels the previous request so a slow earlier response cannot overwrite
                        // newer results.
                        disposable.clear()
                        progress.visibility = View.VISIBLE
                        makeRequest(it.toString())
                    }
                }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
        }
        // Still defers to super and returns its result for every item.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Stops both streams so no callback touches the views of a destroyed activity.
        disposable.clear()
        searchViewDisposable.dispose()
        super.onDestroy()
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super has finished the activity, so the reverse animation replaces the
        // default one.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }
}
