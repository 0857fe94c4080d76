package com.cyvedex.YoutubeVideoPlayerProject

import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.google.gson.JsonObject
import com.paypal.android.sdk.payments.PaymentConfirmation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

// Payment verification by PIN, coupon-based subscription, and handling of results from payment screens.
class PaymentListActivity : AppCompatActivity() {

    lateinit var prefs: SharedPreferences
    /**
     * Collects the request subscriptions made from this screen.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()
    lateinit var apiService: ApiService
    /**
     * Readable from outside, but only this class can change it.
     */
    var couponUse = false
        private set
    var coupon = ""
        private set
    lateinit var subscribeViaCouponDialog: AlertDialog
    lateinit var promocodebuilder: AlertDialog

    private fun verifyPin(pin: String) {
        HelperClass.showProgressDialog(
            this,
            "Verifying pin code..."
        )
        // Falls back to -1 when no playing video id has been stored.
        val id = prefs.getInt(
            Const.CURRENT_PLAYING_VIDEO_ID,
            -1
        )
        val type = prefs.getString(
            Const.CURRENT_PLAYING_VIDEO_TYPE,
            null
        )
        // A season id is sent only for the "season" type; other types send null.
        val seasonId =
            if (type == "season") prefs.getInt(
                Const.CURRENT_PLAYING_SEASON_ID,
                -1
            ) else null
        Log.d(
            "tag1",
            "id: $id, type: $type, seasonId: $seasonId"
        )
        val apiService: ApiService = ApiClient.getClient(this@PaymentListActivity)!!
            .create(
                ApiService::class.java
            )
        disposable.add(
            apiService.verifyPin(
                prefs.getString(
                    Const.ACCESS_TOKEN,
                    null
                ), pin, type, id, seasonId
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject?>() {
                    override fun onSuccess(response: JsonObject) {
                        HelperClass.hideProgressDialog()
                        // A token in the reply means the PIN was accepted, and the payment is then
                        // verified with the "wallet" method.
                        if (response.get("token") != null) {
                            val token = response["token"].asString
                            Log.d("tag1", token)
                            verifyPayment("wallet", token)
                        } else {
                            // Used when the reply holds neither a token nor a readable message.
                            var message = "Something went wrong during payment verification process. Try again."
                            try {
                                if (response.has("message")) {
                                    // toString() gives the JSON form of the field, so a string
                                    // message keeps its quotes.
                                    message = response["message"].toString()
                                }
                            } catch (e: Throwable) {
                                Log.e("cinemagharapp", "error while getting message field", e)
                            }
                            showSuccessAlert(
                                "Error", message
                            )
                        }
                    }

                    override fun onError(e: Throwable) {
                        HelperClass.hideProgressDialog()
                        showSuccessAlert(
                            "Info",
                            HelperClass.showError(e, this@PaymentListActivity)
                        )
                    }
                })
        )
    }

    private fun verifySubscriptionCoupon(coupon: String, c: ProgressBar) {
        c.visibility = View.VISIBLE
        disposable.add(
            apiService.subscribeViaToken(
                prefs.getString(Const.ACCESS_TOKEN, null),
                coupon
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject?>() {
                    override fun onSuccess(response: JsonObject) {
                        c.visibility = View.GONE
                        // The coupon dialog is closed whatever the reply, on both success and
                        // error.
                        subscribeViaCouponDialog.dismiss()
                        // The reply must carry a boolean "status" field; only true counts as a
                        // subscription.
                        if(response["status"].asBoolean) {
                            Toast.makeText(
                                this@PaymentListActivity,
                                "Subscribed Successfully",
                                Toast.LENGTH_SHORT
                            ).show()
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(
                                Intent(
                                    applicationContext,
                                    GoldActivity::class.java
                                )
                            )
                            // Finishing removes this screen, so going back from GoldActivity does
                            // not return here.
                            finish()
                        } else {
                            val message = if(response.has("message")) response["message"].asString else "Some Error Occurred"
                            showSuccessAlert("Error", message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        subscribeViaCouponDialog.dismiss()
                        c.visibility = View.GONE
                        showSuccessAlert(
                            "Error",
                            HelperClass.showError(e, this@PaymentListActivity)
                        )
                    }
                })
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 301 is the eSewa screen; its confirmation extra is JSON whose
        // transactionDetails.referenceId is sent for verification under the "esewa" method.
        if (requestCode == 301 && resultCode == RESULT_OK) {
            val transactionResponse = data!!.getStringExtra("com.esewa.android.sdk.paymentConfirmation")
            Log.i("esewaresponse", transactionResponse.orEmpty())
            val jsonObject = JSONObject(transactionResponse)
            val reference_id = jsonObject.getJSONObject("transactionDetails").getString("referenceId")
            verifyPayment("esewa", reference_id)
        }
        // Any other request code with RESULT_OK is read as a PayPal confirmation, and the id from
        // its response object is verified under "paypal".
        if (resultCode == RESULT_OK && requestCode != 301) {
            val confirmation = data!!.getParcelableExtra<PaymentConfirmation>("com.paypal.android.sdk.paymentConfirmation")
            val res1 = confirmation?.toJSONObject()
            val res2 = res1?.getJSONObject("response")
            val payment_id = res2?.getString("id")
            verifyPayment("paypal", payment_id!!)
        } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(applicationContext, "Payment cancelled", Toast.LENGTH_LONG).show()
        } else if (resultCode == 2) {
            Toast.makeText(applicationContext, "Payment invalid", Toast.LENGTH_LONG).show()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling so the back animation applies to this screen
        // closing.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }
}
