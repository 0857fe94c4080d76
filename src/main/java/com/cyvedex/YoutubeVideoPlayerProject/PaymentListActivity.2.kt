package com.cyvedex.YoutubeVideoPlayerProject

import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import khalti.checkOut.api.Config
import khalti.checkOut.api.OnCheckOutListener
import khalti.checkOut.helper.KhaltiCheckOut

class PaymentListActivity : AppCompatActivity() {
    lateinit var apiService: ApiService
    private val disposable: CompositeDisposable = CompositeDisposable()
    lateinit var prefs: SharedPreferences
    private var coupon = ""
    private fun handleIMEPay() {
        HelperClass.showProgressDialog(this@PaymentListActivity, "Processing...")
        // The subscription is held in the CompositeDisposable so it can be disposed along with the
        // others.
        disposable.add(
            apiService.generateOrderId(
                prefs.getString(
                    Const.ACCESS_TOKEN,
                    null
                ),
                prefs.getString(
                    Const.CURRENT_PLAYING_VIDEO_TYPE,
                    ""
                )!!,
                "app",
                coupon,
                "imePay",
                null,
                null,
                0,
                prefs.getString(Const.CURRENT_PLAYING_VIDEO_SLUG, "")
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject?>() {
                    // This runs on the main thread because of observeOn, so the dialog and Toast
                    // are touched safely from here.
                    override fun onSuccess(t: JsonObject) {
                        HelperClass.hideProgressDialog()
                        // The has() check keeps a response without a status field on the error
                        // branch.
                        if (t.has("status") && t["status"].asBoolean) {
                            // The order id is read only after the status check passes, so a failed
                            // order never reaches the payment step.
                            performImePayment(t["orderId"].asString)
                        } else {
                            Toast.makeText(
                                this@PaymentListActivity,
                                "Error!! Please Contact Support.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                    override fun onError(e: Throwable) {
                        HelperClass.hideProgressDialog()
                        Toast.makeText(
                            this@PaymentListActivity,
                            "Error!! Please Contact Support.",
                            Toast.LENGTH_LONG
                        ).show()
                        Log.e("cinemagharapp", "generateOrderId error", e)
                    }
                })
        )
    }

    private fun handleNabilBankCard() {
        val intent = Intent(this@PaymentListActivity, NabilPaymentActivity::class.java)
        // The coupon is forwarded under the "coupon" extra key.
        intent.putExtra("coupon", coupon)
        startActivity(intent)
        finish()
        setResult(RESULT_OK)
    }
    private fun initializeKhaltiConfig() {
        // When no video id is stored, the product id becomes "0".
        val id = prefs.getInt(Const.CURRENT_PLAYING_VIDEO_ID, 0).toString()
        // The price is stored as an Int and widened to Long for Config; when unset it defaults to
        // 0.
        val amount = prefs.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0).toLong()
        val productName = prefs.getString(Const.CURRENT_PLAYING_VIDEO_NAME, "").toString()
        val productURL = prefs.getString(Const.CURRENT_PLAYING_VIDEO_DETAIL_PAGE_URL, "")

        val config = Config(
            Const.khaltiPublicKey,
            id,
            productName,
            productURL,
            amount,
            object : OnCheckOutListener {
                override fun onError(action: String?, message: String?) {
                    Toast.makeText(applicationContext, "Try Again", Toast.LENGTH_LONG).show()
                }

                override fun onSuccess(data: HashMap<String, Any>?) {
                    // The token is passed on for verification with the "khalti" tag, and null data
                    // throws here.
                    verifyPayment("khalti", data!!["token"] as String)
                }
            }
        )

        val checkout = KhaltiCheckOut(this, config)
        checkout.show()
    }

}
