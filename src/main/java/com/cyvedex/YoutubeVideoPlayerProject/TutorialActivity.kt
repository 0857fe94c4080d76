/*
 * Shows a list of tutorials fetched from the server. onCreate sets up the toolbar, the
 * preferences, the Retrofit ApiService and the RecyclerView's layout manager, then calls
 * callTutorialApi, which needs apiService already set. The request runs on an IO thread and
 * delivers its result on the main thread. There a successful response builds a
 * TutorialRecyclerAdapter, while a failure shows a message. The subscription is held in a
 * CompositeDisposable that onDestroy clears.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyvedex.YoutubeVideoPlayerProject.adapter.TutorialRecyclerAdapter
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.models.TutorialResponse
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_tutorial.*

class TutorialActivity : AppCompatActivity() {

    lateinit var adapter: TutorialRecyclerAdapter
    lateinit var apiService: ApiService
    lateinit var prefs: SharedPreferences
    lateinit var layoutManager: LinearLayoutManager
    // Holds the request subscription so onDestroy can cancel it; clear() is used rather than
    // dispose(), so it could still accept new subscriptions.
    private val disposable = CompositeDisposable()

    private fun callTutorialApi(){
        materialProgressBar.visibility = View.VISIBLE

        disposable.add(apiService.getTutorials().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<TutorialResponse>() {
                    override fun onSuccess(tutorialResponse: TutorialResponse) {
                        materialProgressBar.visibility = View.INVISIBLE
                        val isSuccess = tutorialResponse.status
                        // Comparing with true sends a null status to the error branch as well as
                        // false.
                        if (isSuccess == true){
                            val tutorialList = tutorialResponse.data
                            // Throws if the server reports success but sends no data list; a new
                            // adapter is built on each successful call.
                            adapter = TutorialRecyclerAdapter(tutorialList!!,this@TutorialActivity)
                            tutorialRecyclerView.adapter = adapter
                        }
                        else{
                            Toast.makeText(applicationContext, "Some Error Occured", Toast.LENGTH_LONG).show()
                            // Closes the screen after the toast rather than leaving an empty list.
                            finish()
                        }
                    }

                    override fun onError(e: Throwable) {
                        materialProgressBar.visibility = View.INVISIBLE
                        HelperClass.hideProgressDialog()
                        // The callback recreates the activity, which runs onCreate again and so
                        // repeats the request.
                        HelperClass.showErrorMessage(e,this@TutorialActivity) { recreate() }

                    }
                }))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)

        setSupportActionBar(toolbar)
        // Blanks the title so only the back arrow shows; the !! relies on the toolbar set just
        // above.
        supportActionBar!!.title = ""
        val upArrow = ContextCompat.getDrawable(this,R.drawable.abc_ic_ab_back_material)
        // getDrawable may return null, hence the safe call before tinting.
        upArrow?.setTint(ContextCompat.getColor(this,R.color.white))
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        prefs = PrefUtils.customPrefs(this,Const.preferenceName)
        val retrofitClient = ApiClient.getClient(this)!!
        apiService = retrofitClient.create(ApiService::class.java)

        layoutManager = LinearLayoutManager(this)
        tutorialRecyclerView.layoutManager = layoutManager

        callTutorialApi()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing cancels a pending request so its callbacks do not touch the views of a
        // destroyed activity.
        disposable.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar up arrow closes the screen with the same exit animation as
            // onBackPressed.
            finish()
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
        }
        return super.onOptionsItemSelected(item)
    }

}
