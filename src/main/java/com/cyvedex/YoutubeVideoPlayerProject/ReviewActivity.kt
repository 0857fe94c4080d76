/*
 * Screen that lists the reviews for one piece of content, whose id arrives in the Intent as
 * contentId. It fetches the reviews from the API on the IO scheduler and handles the result on the
 * main thread, where it fills a RecyclerView or shows an error or empty-list message. onCreate
 * sets up the layout, entry animation and a toolbar with a white back arrow, then starts the
 * request. The subscription lives in a CompositeDisposable that onDestroy clears. Back and the
 * toolbar home arrow both finish with the same exit animation.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvedex.YoutubeVideoPlayerProject.adapter.ReviewRecyclerViewAdapter
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.models.Review
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class ReviewActivity : AppCompatActivity() {
    private val disposable = CompositeDisposable()
    private fun showRecyclerView() {
        // A missing contentId extra defaults to 0, which is still sent as the id in the request.
        val id = intent.getIntExtra("contentId", 0)
        val apiService = ApiClient.getClient(applicationContext)!!.create(ApiService::class.java)
        // Adding the subscription to disposable is what lets onDestroy cancel it.
        disposable.add(
            apiService.getReview(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Review>() {
                    override fun onSuccess(review: Review) {
                        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        // A response with null data throws here instead of showing the list.
                        val reviewArrayList = review.data!!
                        // Empty results show the no-reviews text, yet an adapter with the empty
                        // list is still attached below.
                        if (reviewArrayList.isEmpty()) {
                            findViewById<TextView>(R.id.errorText).text =
                                resources.getString(R.string.no_reviews_yet)
                        }
                        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                            LinearLayoutManager(applicationContext)
                        // The adapter gets the same review.data list that was checked for
                        // emptiness above.
                        findViewById<RecyclerView>(R.id.recyclerView).adapter = ReviewRecyclerViewAdapter(
                            review.data,
                            this@ReviewActivity
                        )
                    }

                    override fun onError(e: Throwable) {
                        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        // The message shown comes from HelperClass.showError for this throwable.
                        findViewById<TextView>(R.id.errorText).text =
                            HelperClass.showError(e, this@ReviewActivity)
                    }
                })
        )
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the exit animation goes with the finish caused by back.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before findViewById here and in the request callbacks.
        setContentView(R.layout.activity_review)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.run {
            title = ""
        }
        // The stock back arrow is tinted white before becoming the up indicator; a null drawable
        // leaves the indicator null.
        val arrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material)
        arrow?.setTint(ContextCompat.getColor(this, R.color.white))
        supportActionBar?.setHomeAsUpIndicator(arrow)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Started only after the toolbar and views are set up.
        showRecyclerView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A pending review request is dropped, so its callback never reaches this destroyed screen.
        disposable.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow acts like back: it finishes and plays the back animation.
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
            }
        }
        // The super result is returned for every item, including home.
        return super.onOptionsItemSelected(item)
    }
}
