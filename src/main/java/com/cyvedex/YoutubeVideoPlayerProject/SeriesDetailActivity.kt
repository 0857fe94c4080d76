/*
 * Shows one series from the SeriesData handed over in the intent, then refreshes it and loads its
 * seasons through two calls started together in onCreate. When the season list arrives, one tab is
 * added per season. Selecting a tab shows that season's episodes by indexing seasons with the tab
 * position, so tabs and list must stay in the same order. Tapping an episode first requires a
 * login, then asks the server whether the season is bought. Both play and buy hand their data to
 * the next screen through shared preferences, not through intent extras.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cyvedex.YoutubeVideoPlayerProject.adapter.EpisodeRecyclerViewAdapter
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.models.SeriesContent
import com.cyvedex.YoutubeVideoPlayerProject.models.SeriesDetailResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.SeriesEpisode
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

/**
 * One series, opened from MainActivity's series rows and TheatreFragment's Series tab with the
 * SeriesData under "seriesData" in the "myBundle" extra: its details, a tab per season and that
 * season's episodes. An episode of a free or bought season plays in VideoPlayerActivity; any other
 * leads to sign in, or to buying the series in PaymentListActivity.
 */
class SeriesDetailActivity : AppCompatActivity() {

    /**
     * Holds the detail, season and bought-check calls so that onDestroy can drop them together.
     */
    private val disposable = CompositeDisposable()
    lateinit var prefs: SharedPreferences
    lateinit var apiService: ApiService
    /**
     * Starts as the parcel from the intent and is replaced by the server copy when getSeriesDetail
     * returns one.
     */
    lateinit var seriesData: SeriesData
    /**
     * Has the same order as the tabs, so tab position N shows seasons[N].
     */
    var seasons: List<SeriesEpisode> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series_detail)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = ""
        // The up arrow is the AppCompat back drawable tinted white.
        val upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material)
        upArrow?.setTint(ContextCompat.getColor(this, R.color.white))
        supportActionBar?.setHomeAsUpIndicator(upArrow)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        prefs = PrefUtils.customPrefs(this, Const.preferenceName)
        apiService = ApiClient.getClient(applicationContext)!!.create(ApiService::class.java)
        // Throws if the "myBundle" extra or its "seriesData" parcel is missing, so callers must
        // always pass both.
        seriesData = intent.getBundleExtra("myBundle")!!.getParcelable<SeriesData>("seriesData")!!

        findViewById<RecyclerView>(R.id.episodeRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<TabLayout>(R.id.seasonTabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showEpisodes(seasons[tab.position])
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The series that was handed over is shown at once, and the two requests then fill in
        // fresher details and the seasons. Both requests use the id from the intent.
        showSeries()
        callSeriesDetail()
        callSeasons()
    }

    private fun showSeries() {
        findViewById<TextView>(R.id.name).text = seriesData.name
        findViewById<TextView>(R.id.info).text = "${seriesData.releaseYear} | ${seriesData.cast}"
        findViewById<TextView>(R.id.ratingText).text = "${seriesData.rating}/5"
        findViewById<TextView>(R.id.description).text = seriesData.description
        // Prices are in paisa, shown in rupees as the series rows show them.
        findViewById<TextView>(R.id.price).text = if (seriesData.paid) "NRs. " + (seriesData.price ?: 0) / 100 else "Free"
        Glide.with(this)
            .load(seriesData.image)
            .apply(RequestOptions().placeholder(R.drawable.placeholder_cell))
            .into(findViewById<ImageView>(R.id.image))
    }

    /** The series as the server has it now; the one the caller handed over may be older. */
    private fun callSeriesDetail() {
        disposable.add(
            apiService.getSeriesDetail(prefs.getString(Const.ACCESS_TOKEN, null), seriesData.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<SeriesDetailResponse>() {
                    override fun onSuccess(response: SeriesDetailResponse) {
                        // A response without data leaves the series that was handed over on
                        // screen, and nothing is redrawn.
                        seriesData = response.data ?: return
                        showSeries()
                    }

                    override fun onError(e: Throwable) {
                    }
                })
        )
    }

    private fun callSeasons() {
        disposable.add(
            apiService.getSeriesContent(prefs.getString(Const.ACCESS_TOKEN, null), seriesData.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<SeriesContent>() {
                    override fun onSuccess(seriesContent: SeriesContent) {
                        // The progress bar is hidden on success and on error alike.
                        findViewById<View>(R.id.progressBar).visibility = View.GONE
                        // Null data is treated as an empty list, so no tabs are added and the
                        // episode list stays empty.
                        seasons = seriesContent.data ?: ArrayList()
                        val tabs = findViewById<TabLayout>(R.id.seasonTabs)
                        // The first tab added is selected, which shows its episodes.
                        seasons.forEach { tabs.addTab(tabs.newTab().setText("Season " + it.season)) }
                    }

                    override fun onError(e: Throwable) {
                        findViewById<View>(R.id.progressBar).visibility = View.GONE
                        Toast.makeText(applicationContext, HelperClass.showError(e, applicationContext), Toast.LENGTH_LONG).show()
                    }
                })
        )
    }

    private fun showEpisodes(season: SeriesEpisode) {
        // A new adapter is made for every selected season. Its click callback captures that
        // season, so the bought check asks about the right season.
        findViewById<RecyclerView>(R.id.episodeRecyclerView).adapter =
            EpisodeRecyclerViewAdapter(season.episodes, this) { episode -> episodeClicked(season, episode) }
    }

    private fun episodeClicked(season: SeriesEpisode, episode: Episode) {
        // Without a login, LoginActivity opens with "detail", and it only returns to this screen
        // after sign in. The user then has to tap the episode again.
        if (!prefs.getBoolean(Const.IS_LOGGED_IN, false)) {
            val loginIntent = Intent(this, LoginActivity::class.java)
            loginIntent.putExtra("activity", "detail")
            startActivity(loginIntent)
            return
        }
        HelperClass.showProgressDialog(this, "Please wait...")
        disposable.add(
            apiService.checkIsSeasonBought(prefs.getString(Const.ACCESS_TOKEN, null), seriesData.id, season.season ?: 1, episode.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(response: JsonObject) {
                        HelperClass.hideProgressDialog()
                        // If isBought is missing, the season counts as not bought, and the user
                        // goes on to buy it.
                        if (response.has("isBought") && response["isBought"].asBoolean) {
                            // The player reads what it plays from preferences, as VideoDetailActivity leaves them.
                            PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_URL, response["videoUrl"].asString)
                            PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_ID, episode.id)
                            PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_NAME, episode.title)
                            PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_POSTER, episode.poster)
                            // The rated flag is true only when "isRated" is present and true.
                            PrefUtils.set(prefs, Const.IS_RATED, response.has("isRated") && response["isRated"].asBoolean)
                            // Empty strings overwrite any advertisement values left in preferences
                            // by an earlier title.
                            PrefUtils.set(prefs, Const.ADVERTISEMENT_IMAGE, "")
                            PrefUtils.set(prefs, Const.ADVERTISEMENT_VIDEO, "")
                            startActivity(Intent(applicationContext, VideoPlayerActivity::class.java))
                        } else {
                            buySeries()
                        }
                    }

                    override fun onError(e: Throwable) {
                        HelperClass.hideProgressDialog()
                        Toast.makeText(applicationContext, HelperClass.showError(e, applicationContext), Toast.LENGTH_LONG).show()
                    }
                })
        )
    }

    /** PaymentListActivity reads what is bought from preferences. */
    private fun buySeries() {
        // The series as a whole is what gets bought, not just the season that was tapped. The type
        // "series" is stored with its id, name and poster.
        PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_TYPE, "series")
        PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_ID, seriesData.id)
        PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_NAME, seriesData.name)
        PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_POSTER, seriesData.image)
        // Stores both prices, the rupee price in paisa and the dollar price. A missing price is
        // stored as 0.
        PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, seriesData.price ?: 0)
        PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_PRICE, seriesData.priceDollar ?: 0)
        startActivity(Intent(this, PaymentListActivity::class.java))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up button closes the screen with the back animation. super still gets the item.
        if (item.itemId == android.R.id.home) {
            finish()
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Pending calls are dropped before super runs, so their callbacks never touch the views of
        // a destroyed screen.
        disposable.dispose()
        super.onDestroy()
    }
}
