package com.cyvedex.YoutubeVideoPlayerProject

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.ACCESS_TOKEN
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.CURRENT_PLAYING_EPISODE_ID
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.CURRENT_PLAYING_SEASON_ID
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.CURRENT_PLAYING_VIDEO_ID
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.CURRENT_PLAYING_VIDEO_TYPE
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.IS_SUBSCRIBED
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class PaymentListActivity : AppCompatActivity() {
    /**
     * Sent with every payment request as it is; empty unless set before verifyPayment runs.
     */
    var coupon: String = ""

    private val disposable = CompositeDisposable()

    lateinit var prefs: SharedPreferences

    /**
     * Sends the payment result for the item saved in prefs and acts on the server's reply. prefs
     * must be set before this call, or reading the lateinit property throws.
     */
    @SuppressLint("CheckResult")
    fun verifyPayment(from: String, token: String) {
        Log.d("tag1", "from: $from")
        val video_type = PrefUtils.getFromPrefs<Int>(this.prefs, CURRENT_PLAYING_VIDEO_ID)
        val video_epId = PrefUtils.getFromPrefs<Int>(this.prefs, CURRENT_PLAYING_EPISODE_ID)
        val video_seasonId = PrefUtils.getFromPrefs<Int>(this.prefs, CURRENT_PLAYING_SEASON_ID)
        var type : String? = PrefUtils.getFromPrefs<String>(this.prefs, CURRENT_PLAYING_VIDEO_TYPE)
        Log.d("tag1", type?:"")
        Log.d("tag1", video_type.toString())
        Log.d("tag1", video_epId.toString())
        Log.d("tag1", video_seasonId.toString())
        // Both onSuccess and onError hide this dialog, so it is closed whatever the outcome.
        HelperClass.showProgressDialog(this, "Verifying payment...")
        val client = ApiClient.getClient(this)
        val service = client!!.create(ApiService::class.java)
        // The subscription is kept in the composite so it can be disposed along with the others it
        // holds.
        disposable.add(
            service.processPayment(
                PrefUtils.getFromPrefs<String>(prefs, ACCESS_TOKEN),
                from, token, PrefUtils.getFromPrefs<String>(prefs, CURRENT_PLAYING_VIDEO_TYPE), coupon,
                PrefUtils.getFromPrefs(prefs, CURRENT_PLAYING_VIDEO_ID, 0),
                PrefUtils.getFromPrefs(prefs, CURRENT_PLAYING_EPISODE_ID, 0),
                PrefUtils.getFromPrefs(prefs, CURRENT_PLAYING_SEASON_ID, 0)
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(jsonObject: JsonObject) {

                        HelperClass.hideProgressDialog()
                        // A reply without a boolean "status" fails here before any branch is
                        // taken.
                        val isActive = jsonObject["status"].asBoolean
                        if (isActive) {
                            val type = PrefUtils.getFromPrefs(prefs, CURRENT_PLAYING_VIDEO_TYPE, "")
                            // Only a "subscription" purchase marks the user subscribed and opens
                            // GoldActivity. Any other type just closes this screen.
                            if( type == "subscription"){
                                    PrefUtils.set(prefs, IS_SUBSCRIBED, true)
                                    val intent = intent
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    Toast.makeText(
                                        this@PaymentListActivity,
                                        "Thank you! You're now successfully subscribed.", Toast.LENGTH_LONG
                                    ).show()
                                    // finish() does not stop this method, so GoldActivity is still
                                    // started right after.
                                    finish()
                                    startActivity(Intent(applicationContext, GoldActivity::class.java))

                            }else {
                                Toast.makeText(
                                    this@PaymentListActivity,
                                    "Payment Successful!! Enjoy your movie.", Toast.LENGTH_LONG
                                ).show()
                                finish()
                            }
                        } else {
                            var msg: String = ""
                            // A missing or non-string "message" falls back to a generic text, so
                            // the alert always has something to show.
                            try {
                                msg = jsonObject.get("message").asString
                            } catch (e: Throwable) {
                                Log.e("cinemagharapp", "processPayment error", e)
                                msg = "Please Contact Support."
                            }
                            showSuccessAlert("Error", msg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        HelperClass.hideProgressDialog()
                        showSuccessAlert("Info", HelperClass.showError(e, this@PaymentListActivity))
                    }
                })
        )
    }

}
