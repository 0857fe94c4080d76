package com.cyvedex.YoutubeVideoPlayerProject

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.pinentry.PinView
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.esewa.android.sdk.payment.ESewaPayment
import com.esewa.android.sdk.payment.ESewaPaymentActivity
import com.google.gson.JsonObject
import com.paytm.pgsdk.PaytmPGService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class PaymentListActivity : AppCompatActivity() {

    lateinit var apiService: ApiService
    private var paytmPgService: PaytmPGService? = null
    lateinit var prefs: SharedPreferences
    lateinit var promocodebuilder: AlertDialog
    lateinit var subscribeViaCouponDialog: AlertDialog
    private val disposable = CompositeDisposable()
    private var countryCodeValue: String = ""

    // Reports the given transaction as cancelled to the backend
    private fun cancelTransaction(refId: String) {
        // A missing access token is sent as an empty string.
        val authToken = prefs.getString(Const.ACCESS_TOKEN, "")
        // The call is held in the composite so it can be disposed with the activity's other
        // requests.
        disposable.add(
                apiService.storePaymentStatus(authToken, "imePay", refId, "CANCELLED")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                            override fun onSuccess(jsonObject: JsonObject) {
                                var responseMessage = ""
                                if (jsonObject.has("message")) {
                                    responseMessage = jsonObject.get("message").asString
                                }
                                // A toast appears only when the response has a non-empty
                                // "message".
                                if (responseMessage.isNotEmpty()) {
                                    Toast.makeText(this@PaymentListActivity, responseMessage, Toast.LENGTH_LONG).show()
                                }
                            }

                            // Failures are only logged, so the user sees nothing.
                            override fun onError(e: Throwable) {
                                Log.e("cinemagharapp", "error in storePaymentStatus call ", e)
                            }
                        })
        )
    }

    private fun cinecoinPayment() {
        var view = View(this)
        view.background = ContextCompat.getDrawable(this, R.color.goldActivityBackground)
        val builder = AlertDialog.Builder(this, R.style.ProceedWithPayment)
        builder.setView(view)

        val layoutInflater = layoutInflater
        val dialogLayout = layoutInflater.inflate(R.layout.pin_input_layout, null)
        val pin = dialogLayout.findViewById<PinView>(R.id.pinInput)
        builder.setView(dialogLayout)
        builder.setMessage("Please enter you pin")
                .setCancelable(false)
                .setPositiveButton("Proceed") { _, _ ->
                    val pinEntered = pin.text.toString()
                    // Only the length is checked, so any 4-character entry reaches verifyPin.
                    if (pinEntered.length == 4) {
                        verifyPin(pinEntered)
                    } else {
                        Toast.makeText(this, "Pin must be of 4 digits", Toast.LENGTH_SHORT).show()
                    }
                }
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.cancel()
                }

        val alertDialog = builder.create()
        alertDialog.setTitle("Proceed with Payment")
        alertDialog.show()

    }


    // eSewa payment function
    private fun esewaPayment() {
        Log.d("cinemagharapp", "current playing video ID"+prefs.getInt(Const.CURRENT_PLAYING_VIDEO_ID, 0)/100)

        val payment = ESewaPayment(
                (prefs.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0) / 100).toString(), //amount in NPR
                prefs.getString(Const.CURRENT_PLAYING_VIDEO_NAME, "").toString(), //product name
                "${prefs.getInt(Const.CURRENT_PLAYING_VIDEO_ID, 0)} ${prefs.getInt(Const.USER_ID, 0)}", //product-ID(Video-ID) UID(UserID)
                "https://staging.videoapp.example/ipn/esewa"  //Success URL for esewa
        )
        val intent = Intent(this@PaymentListActivity, ESewaPaymentActivity::class.java)
        intent.putExtra("com.esewa.android.sdk.config", Const.eSewaConfiguration)
        intent.putExtra("com.esewa.android.sdk.payment", payment)
        // The eSewa result comes back to this activity with request code 301.
        startActivityForResult(intent, 301)
    }


    private var coupon: String = ""
    private var couponUse = false

    // passes the coupon on to IndiaPaymentActivity
    private fun handleCCAvenue() {
        val intent = Intent(this, IndiaPaymentActivity::class.java)
        intent.putExtra("coupon", coupon)
        startActivity(intent)
        finish()
        setResult(Activity.RESULT_OK)

    }

    companion object {
        private const val COUNTRY_CODE_VALUE = "countryCodeValue"
    }
}
