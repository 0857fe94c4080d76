package com.cyvedex.YoutubeVideoPlayerProject

import android.content.SharedPreferences
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

// Verifies a promo code with the server and then updates the displayed price
// and the promo code state.
class PaymentListActivity : AppCompatActivity() {

    private val disposable = CompositeDisposable()
    private var countryCodeValue = ""

    lateinit var prefs: SharedPreferences
    lateinit var apiService: ApiService

    /**
     * Shows the progress bar, checks couponCode with the server and, on success, applies the
     * discount to the stored price and updates the price text. The progress bar and
     * promocodebuilder are closed on every outcome.
     */
    private fun verifyCoupon(couponCode: String, progressBar: ProgressBar) {
        progressBar.visibility = View.VISIBLE
        val accessToken = prefs.getString(Const.ACCESS_TOKEN, null)
        // Added to disposable so the request can be cleared together with the others it holds.
        disposable.add(apiService.verifyCoupon(accessToken, couponCode).subscribeOn(
            Schedulers.io()
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribeWith(object : DisposableSingleObserver<JsonObject>() {
            override fun onSuccess(response: JsonObject) {
                progressBar.visibility = View.GONE
                promocodebuilder.dismiss()
                if (response["status"].asBoolean) {
                    // The stored price is in hundredths, so integer division drops the fraction
                    // first: 25050 gives 250.
                    val priceInNepali = prefs.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0) / 100
                    // A discountPercentage of 20 becomes 0.2, so newPrice is 250 - 0.2 * 250 =
                    // 200.0.
                    val discountPercentage = response["discountPercentage"].asFloat / 100
                    val newPrice = priceInNepali.toFloat() - discountPercentage * priceInNepali.toFloat()
                    setCouponUse(true)
                    setCoupon(couponCode)
                    showSuccessAlert("Success", "Your coupon code has been successfully applied")
                    val pricetype = prefs.getString(Const.CURRENT_PLAYING_VIDEO_TYPE, "")
                    // Stored back in hundredths after truncating to a whole unit: 212.5 becomes
                    // 212, stored as 21200.
                    PrefUtils.set(
                        getPrefs(),
                        Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE,
                        newPrice.toInt() * 100
                    )

                    // Only "np" and "in" get the Nepali strings. Every other code, including an
                    // empty one, gets the dollar strings.
                    if (countryCodeValue == "np" || countryCodeValue == "in") {
                        if (pricetype == "subscription") {
                            findViewById<TextView>(R.id.price).text =
                                resources.getString(
                                    R.string.nepaliPriceForAYear,
                                    "" + prefs.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0) / 100
                                )

                        } else {
                            findViewById<TextView>(R.id.price).text =
                                resources.getString(
                                    R.string.nepaliPrice,
                                    "" + prefs.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0) / 100
                                )
                        }
                    } else {
                        if (pricetype == "subscription") {
                            findViewById<TextView>(R.id.price).text =
                                resources.getString(
                                    R.string.dollarPriceForAYear,
                                    "" + prefs.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0) / 10000f
                                )
                        } else {
                            findViewById<TextView>(R.id.price).text =
                                resources.getString(
                                    R.string.dollarPrice,
                                    "" + prefs.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0) / 10000f
                                )
                        }

                    }
                    // Hidden only after a valid coupon. An invalid code leaves the card visible.
                    val promocodeContainer = findViewById<CardView>(R.id.promocode)
                    promocodeContainer.visibility = View.GONE
                } else {
                    showSuccessAlert("Error", "Invalid Coupon Code.")

                }

            }

            override fun onError(e: Throwable) {
                progressBar.visibility = View.GONE
                promocodebuilder.dismiss()
                showSuccessAlert("Error", HelperClass.showError(e, this@PaymentListActivity))
            }

        })
        )
    }

}
