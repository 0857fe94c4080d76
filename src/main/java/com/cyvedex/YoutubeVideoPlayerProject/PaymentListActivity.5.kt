package com.cyvedex.YoutubeVideoPlayerProject

import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Screen that sends a completed IME Pay transaction to the backend for verification and acts on
 * the result.
 */
class PaymentListActivity : AppCompatActivity() {

    private val disposable = CompositeDisposable()
    lateinit var apiService: ApiService
    lateinit var prefs: SharedPreferences
    private var coupon: String = ""


    /* call verify-api here */
    private fun verifyImePayment(
        transactionId: String?,
        msisdn: String?,
        amount: String?,
        refId: String?
    ) {
        // Every path that ends the request, success or error, hides this dialog again.
        HelperClass.showProgressDialog(this@PaymentListActivity, "Verifying Payment")
        // These four gateway fields are turned into one JSON string and sent as the payment
        // payload.
        val data: MutableMap<String, String?> = HashMap()
        data.put("transactionId", transactionId)
        data.put("msisdn", msisdn)
        data.put("amount", amount)
        data.put("refId", refId)
        // An empty purpose means no video type was stored, and it is then handled as a per-video
        // payment.
        val purpose = PrefUtils.get(prefs, Const.CURRENT_PLAYING_VIDEO_TYPE, "")
        // subscriptions are not tied to a single video
        val videoId = if (purpose == "subscription") 1 else PrefUtils.get(prefs, Const.CURRENT_PLAYING_VIDEO_ID, 1)

        // The subscription lives in the composite so it can be disposed along with it.
        disposable.add(
            apiService.processPayment(
                PrefUtils.get<String>(prefs, Const.ACCESS_TOKEN, null),
                "imePay",
                JSONObject(data.toMutableMap()).toString(),
                purpose, coupon, videoId, 0, 0,
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(response: JsonObject) {
                        HelperClass.hideProgressDialog()
                        if (response.get("status").getAsBoolean()) {

                            // The purpose is read again here, when the response arrives, not taken
                            // from the value read before the request.
                            if (PrefUtils.get(
                                    prefs,
                                    Const.CURRENT_PLAYING_VIDEO_TYPE,
                                    ""
                                ) == "subscription"
                            ) {
                                // The flag is stored before GoldActivity starts, so that screen
                                // already sees the user as subscribed.
                                PrefUtils.set(prefs, Const.IS_SUBSCRIBED, true)
                                val intent = getIntent()
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                                Toast.makeText(
                                    this@PaymentListActivity,
                                    "Thank you! You're now successfully subscribed.",
                                    Toast.LENGTH_LONG
                                ).show()
                                finish()
                                startActivity(
                                    Intent(
                                        getApplicationContext(),
                                        GoldActivity::class.java
                                    )
                                )
                            } else {
                                Toast.makeText(
                                    this@PaymentListActivity,
                                    "Payment Successful!! Enjoy your movie.",
                                    Toast.LENGTH_LONG
                                ).show()
                                finish()
                            }
                        } else {
                            // If "message" is missing or not a string, a generic support text is
                            // shown and the cause is logged.
                            var error: String
                            try {
                                error = response.get("message").getAsString()
                            } catch (t: Throwable) {
                                Log.e("cinemagharapp", "processPayment error", t)
                                error = "Please Contact Support."
                            }
                            showSuccessAlert("Error", error)
                        }
                    }

                    // Network and HTTP failures land here rather than in the status check above.
                    override fun onError(e: Throwable) {
                        HelperClass.hideProgressDialog()
                        showSuccessAlert("Info", HelperClass.showError(e, this@PaymentListActivity))
                    }
                })
        )
    }

}
