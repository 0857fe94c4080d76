/*
 * Sets up a screen with a white-tinted back arrow on its toolbar, a shared-preferences store and
 * an API service built from the app's client. Leaving the screen by the system back button or the
 * toolbar home arrow plays the same reverse slide animation. RxJava subscriptions collected in the
 * composite container are cleared when the activity stops.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.cyvedex.YoutubeVideoPlayerProject.adapter.GoldRecyclerViewAdapter
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.models.Video
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import io.reactivex.disposables.CompositeDisposable

@Suppress("DEPRECATION")
class MyMoviesActivity : AppCompatActivity() {
    lateinit var prefs: SharedPreferences
    lateinit var video: Video
    private lateinit var apiService: ApiService
    /**
     * Collects RxJava subscriptions so they can be released together; clear() disposes them but
     * leaves the container reusable, unlike dispose().
     */
    private val disposable: CompositeDisposable = CompositeDisposable()
    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_movies)
        // Called right after the content view is set so this pair replaces the default animation
        // for opening the screen.
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)


        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)

        // An empty title leaves only the tinted up arrow visible on the toolbar.
        supportActionBar?.title = ""
        val upArrow =
            ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material)
        // Drawable.setTint needs API 21, which is why onCreate carries the NewApi suppression.
        upArrow?.setTint(ContextCompat.getColor(this, R.color.white))
        supportActionBar?.setHomeAsUpIndicator(upArrow)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)



        //Shared Prefs
        prefs = PrefUtils.customPrefs(this, Const.preferenceName)
        // The !! throws a NullPointerException here if getClient returns null, so onCreate fails
        // instead of leaving apiService uninitialized.
        apiService = ApiClient.getClient(applicationContext!!)!!.create(ApiService::class.java)
    }

    lateinit var goldAdapter: GoldRecyclerViewAdapter

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed has started finishing the activity, so the back
        // animations replace the default exit transition.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)

    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Finishes the activity, then applies the same back transition as the system back
            // button.
            this.finish()
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
        }
        // The home case still falls through to super, so the returned value comes from the base
        // class.
        return super.onOptionsItemSelected(item)
    }


    override fun onStop() {
        super.onStop()
        // Clearing on stop disposes pending subscriptions while keeping the container usable if
        // the activity is started again.
        disposable?.clear()
    }
}
