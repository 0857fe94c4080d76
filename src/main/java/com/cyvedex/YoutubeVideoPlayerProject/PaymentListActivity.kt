/*
 * Shows a payment screen for the item whose name, price, type and ids are stored in shared
 * preferences, and sends each chosen method into its own flow. The eSewa, PayPal, Khalti, IME Pay
 * and PIN-wallet flows end by posting a provider token or reference to the backend's
 * processPayment call, through verifyPayment or verifyImePayment. On success the result marks a
 * subscription or simply closes the screen. The Indian methods and the Nabil card methods instead
 * open another activity with the current coupon and finish this one. A verified promo code
 * rewrites the stored price and sets the coupon field, so any payment started afterwards from this
 * screen charges the discounted amount and sends that coupon. Every network call is an RxJava
 * single that runs on the io scheduler, is observed on the main thread and is added to one
 * CompositeDisposable.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.android.volley.RequestQueue
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.pinentry.PinView
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.ACCESS_TOKEN
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.CURRENT_PLAYING_EPISODE_ID
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.CURRENT_PLAYING_SEASON_ID
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.CURRENT_PLAYING_VIDEO_ID
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.CURRENT_PLAYING_VIDEO_TYPE
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.IS_SUBSCRIBED
import com.cyvedex.YoutubeVideoPlayerProject.utility.DialogsUtils
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.esewa.android.sdk.payment.ESewaPayment
import com.esewa.android.sdk.payment.ESewaPaymentActivity
import com.google.gson.JsonObject
import com.paypal.android.sdk.payments.PayPalPayment
import com.paypal.android.sdk.payments.PaymentActivity
import com.paypal.android.sdk.payments.PaymentConfirmation
import com.paytm.pgsdk.PaytmPGService
import com.velvivan.imepaysdk.ENVIRONMENT
import com.velvivan.imepaysdk.IMEPayment
import com.velvivan.imepaysdk.IMEPaymentCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import khalti.checkOut.api.Config
import khalti.checkOut.api.OnCheckOutListener
import khalti.checkOut.helper.KhaltiCheckOut
import org.json.JSONObject

/**
 * Holds the coupon state and the country code that decides whether prices are shown in rupee or
 * dollar format. The item data itself is read from prefs each time it is needed, so a price
 * rewritten by verifyCoupon is seen by every flow started later.
 */
class PaymentListActivity : AppCompatActivity() {

    /**
     * Created once in onCreate and used by cancelTransaction, handleIMEPay, verifyCoupon,
     * verifyImePayment and verifySubscriptionCoupon; verifyPin and verifyPayment build their own
     * service from ApiClient instead.
     */
    lateinit var apiService: ApiService
    private var paytmPgService: PaytmPGService? = null
    /**
     * The preference file named by Const.preferenceName; it must be assigned in onCreate before
     * any handler runs, because every flow reads the item's price, ids, type and access token from
     * it.
     */
    lateinit var prefs: SharedPreferences
    /**
     * Replaced with a new dialog each time openPromoCode runs; verifyCoupon's callbacks dismiss
     * it, so verifyCoupon may only be called after openPromoCode has assigned it.
     */
    lateinit var promoCodeDialog: AlertDialog
    /**
     * Assigned by openSubscribeViaCoupon and dismissed by verifySubscriptionCoupon's callbacks,
     * with the same ordering requirement as promoCodeDialog.
     */
    lateinit var subscribeViaCouponDialog: AlertDialog
    /**
     * Collects every request subscription made by this screen.
     */
    private val disposable = CompositeDisposable()
    /**
     * The lowercase network country code; "np" or "in" selects the rupee price strings, and any
     * other value, including an empty one, selects the dollar strings.
     */
    private var countryCodeValue: String = ""
    /**
     * Becomes true only when verifyCoupon gets a true status; the private setter keeps other
     * classes from changing it.
     */
    var couponUse = false
        private set
    /**
     * Stays empty until verifyCoupon succeeds, then holds the accepted code; it is sent with
     * generateOrderId and processPayment and passed as the "coupon" extra to IndiaPaymentActivity
     * and NabilPaymentActivity.
     */
    var coupon = ""
        private set
    private var requestQueue: RequestQueue? = null
    private val url = "https://payments.example/paymentlist.php"

    /**
     * Sets the window to draw behind the system bars, loads the layout, fills in the price and
     * title from prefs and wires one click handler per payment card.
     */
    @SuppressLint("MissingSuperCall", "SetTextI18n", "HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        // API 30 and newer use setDecorFitsSystemWindows(false); older versions get the same
        // edge-to-edge layout from the stable and fullscreen layout flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.window.setDecorFitsSystemWindows(false)
        } else {
            this.window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        setContentView(R.layout.activity_payment_list)

        prefs = PrefUtils.customPrefs(this, Const.preferenceName)
        apiService = ApiClient.getClient(applicationContext)!!.create(ApiService::class.java)

        val telephonyManager = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Read once here; onRestoreInstanceState later overwrites it with the saved value.
        countryCodeValue = telephonyManager.networkCountryIso

        val currentPlayingVideoType =
            prefs.getString(Const.CURRENT_PLAYING_VIDEO_TYPE, "")
        // Both formats start from the same stored integer. For example, 50000 becomes "500" in the
        // rupee strings through integer division by 100 (so 50050 also shows "500"), and becomes
        // "5.0" in the dollar strings through float division by 10000.
        if (countryCodeValue == "np" || countryCodeValue == "in") {
            // The "subscription" type picks the per-year variants of each string; every other
            // type, including a missing one, picks the single-item strings.
            if (currentPlayingVideoType == "subscription") {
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
            if (currentPlayingVideoType == "subscription") {
                findViewById<TextView>(R.id.price).text =
                    (resources.getString(
                        R.string.dollarPriceForAYear,
                        "" + prefs.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0)
                            .toFloat() / 10000
                    ))
            } else {
                findViewById<TextView>(R.id.price).text =
                    (resources.getString(
                        R.string.dollarPrice,
                        "" + prefs.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0)
                            .toFloat() / 10000
                    ))
            }
        }
        findViewById<TextView>(R.id.purchase_video_title).text =
            (prefs.getString(Const.CURRENT_PLAYING_VIDEO_NAME, ""))

        // Uses the same reverse animation as onBackPressed so that both ways of leaving look
        // alike.
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
        }

        // Several cards share one handler: all of the Indian methods go to handleCCAvenue, and all
        // four MasterCard and Visa cards go to handleNabilBankCard.
        findViewById<CardView>(R.id.paypal_card).setOnClickListener { paypalPayment() }
        findViewById<CardView>(R.id.khalti_card).setOnClickListener { initializeKhaltiConfig() }
        findViewById<CardView>(R.id.esewa_card).setOnClickListener { esewaPayment() }
        findViewById<CardView>(R.id.g_pay_card).setOnClickListener { handleCCAvenue() } // GPay
        findViewById<CardView>(R.id.bhim_card).setOnClickListener { handleCCAvenue() } // BHIM UPI
        findViewById<CardView>(R.id.phone_pe_card).setOnClickListener { handleCCAvenue() } // PhonePe
        findViewById<CardView>(R.id.indian_card).setOnClickListener { handleCCAvenue() } // Debit and Credit Card India
        findViewById<CardView>(R.id.paytm_card).setOnClickListener { handleCCAvenue() } // Paytm
        findViewById<CardView>(R.id.india_net_banking_card).setOnClickListener { handleCCAvenue() } // Net Banking India
        findViewById<CardView>(R.id.jio_money_card).setOnClickListener { handleCCAvenue() } // Jio Money
        findViewById<CardView>(R.id.freecharge_card).setOnClickListener { handleCCAvenue() } // FreeCharge
        findViewById<CardView>(R.id.mobi_kwik_card).setOnClickListener { handleCCAvenue() } // MobiKwik
        // Opens the PIN dialog; a correct PIN leads to verifyPayment with the "wallet" source.
        findViewById<CardView>(R.id.cineCoin).setOnClickListener { cinecoinPayment() } // Pay with CineCoin
        findViewById<CardView>(R.id.mastercard_card).setOnClickListener { handleNabilBankCard() } // MasterCard
        findViewById<CardView>(R.id.master_card_nepal).setOnClickListener { handleNabilBankCard() } // MasterCard (Nepal)
        findViewById<CardView>(R.id.visa_card).setOnClickListener { handleNabilBankCard() } // Visa
        findViewById<CardView>(R.id.visa_card_nepal).setOnClickListener { handleNabilBankCard() } // Visa (Nepal)
        findViewById<CardView>(R.id.promocode).setOnClickListener { openPromoCode() } // Promo Code
        findViewById<CardView>(R.id.subscribeViaCoupon).setOnClickListener {
            openSubscribeViaCoupon()
        } // Subscribe Via Coupon
        // This card only shows a toast and starts no payment.
        findViewById<CardView>(R.id.cellpay_card).setOnClickListener {
            Toast.makeText(this, "Coming Soon", Toast.LENGTH_LONG).show()
        } // Cell Pay (Nepal)
        findViewById<CardView>(R.id.ime_pay_card).setOnClickListener { handleIMEPay() } // IME PAY (Nepal)

        // The coupon-subscription card is only offered when the current item is a subscription.
        if (currentPlayingVideoType != "subscription") {
            findViewById<FrameLayout>(R.id.subscribeViaCoupon).visibility = View.GONE
        }
    }

    // Reports the given transaction as cancelled to the backend
    private fun cancelTransaction(refId: String?) {
        // A missing token is sent as an empty string instead of null.
        val authToken = prefs.getString(Const.ACCESS_TOKEN, "")
        // The backend is told that the given IME Pay reference ended with status "CANCELLED"; the
        // reply only decides whether a toast is shown.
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
                                // A reply without a "message" field, or with an empty one, shows
                                // nothing.
                                if (responseMessage.isNotEmpty()) {
                                    Toast.makeText(this@PaymentListActivity, responseMessage, Toast.LENGTH_LONG).show()
                                }
                            }

                            override fun onError(e: Throwable) {
                                // A failed report is only logged, so the user sees no error for
                                // it.
                                Log.e("cinemagharapp", "error in storePaymentStatus call ", e)
                            }
                        })
        )
    }

    /**
     * Builds a non-cancelable dialog that asks for a PIN. Proceed with exactly four characters
     * starts verifyPin, and any other length shows a toast. Both buttons close the dialog, so a
     * wrong-length PIN means reopening it from the card.
     */
    private fun cinecoinPayment() {
        var view = View(this)
        view.background = ContextCompat.getDrawable(this, R.color.goldActivityBackground)
        val builder = AlertDialog.Builder(this, R.style.ProceedWithPayment)
        builder.setView(view)

        val dialogLayout = layoutInflater.inflate(R.layout.pin_input_layout, null)
        val pin = dialogLayout.findViewById<PinView>(R.id.pinInput)
        // This second setView replaces the plain view set above, so the PIN layout is what the
        // dialog shows.
        builder.setView(dialogLayout)
        builder.setMessage("Please enter you pin")
                .setCancelable(false)
                .setPositiveButton("Proceed") { _, _ ->
                    val pinEntered = pin.text.toString()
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

        // The amount is the stored price divided by 100 as a string (50000 gives "500"). The
        // product id joins the video id and the user id with a space, and either id is 0 when it
        // is missing from prefs.
        val payment = ESewaPayment(
                (prefs.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0) / 100).toString(), //amount in NPR
                prefs.getString(Const.CURRENT_PLAYING_VIDEO_NAME, "").toString(), //product name
                "${prefs.getInt(Const.CURRENT_PLAYING_VIDEO_ID, 0)} ${prefs.getInt(Const.USER_ID, 0)}", //product-ID(Video-ID) UID(UserID)
                "https://staging.videoapp.example/ipn/esewa"  //Success URL for esewa
        )
        val intent = Intent(this@PaymentListActivity, ESewaPaymentActivity::class.java)
        intent.putExtra("com.esewa.android.sdk.config", Const.eSewaConfiguration)
        intent.putExtra("com.esewa.android.sdk.payment", payment)
        // Request code 301 is the only code that onActivityResult sends down the eSewa branch.
        startActivityForResult(intent, 301)
    }

    // passes the coupon on to IndiaPaymentActivity
    private fun handleCCAvenue() {
        // The coupon is an empty string unless a promo code was verified earlier on this screen.
        val intent = Intent(this, IndiaPaymentActivity::class.java)
        intent.putExtra("coupon", coupon)
        startActivity(intent)
        // The result is set first: finish() delivers it.
        setResult(Activity.RESULT_OK)
        finish()

    }

    private fun handleIMEPay() {
        // The progress dialog is hidden in both callbacks below, so it does not stay on screen
        // after the order request ends.
        HelperClass.showProgressDialog(this@PaymentListActivity, "Processing...")
        // Asks the backend for an order id for "imePay", with the item type, the source "app", the
        // current coupon and the item slug; the two nulls and the 0 are fixed for this method.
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
                    override fun onSuccess(t: JsonObject) {
                        HelperClass.hideProgressDialog()
                        // An order id is used only when "status" is present and true; any other
                        // reply shows the support toast and starts no payment.
                        if (t.has("status") && t["status"].asBoolean) {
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
        // Works like handleCCAvenue: the coupon is forwarded, RESULT_OK is set, and this screen
        // finishes so the card payment continues in NabilPaymentActivity.
        val intent = Intent(this@PaymentListActivity, NabilPaymentActivity::class.java)
        intent.putExtra("coupon", coupon)
        startActivity(intent)
        setResult(RESULT_OK)
        finish()
    }
    /**
     * Starts Khalti checkout for the current item and routes a successful checkout to
     * verifyPayment.
     */
    private fun initializeKhaltiConfig() {
        val id = prefs.getInt(Const.CURRENT_PLAYING_VIDEO_ID, 0).toString()
        // Unlike eSewa and IME Pay, the stored integer is passed without scaling, so 50000 stays
        // 50000.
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
                // Any checkout error only shows "Try Again"; nothing is reported to the backend.
                override fun onError(action: String?, message: String?) {
                    Toast.makeText(applicationContext, "Try Again", Toast.LENGTH_LONG).show()
                }

                override fun onSuccess(data: HashMap<String, Any>?) {
                    // The Khalti token from the result map is what the backend verifies under the
                    // "khalti" source.
                    verifyPayment("khalti", data!!["token"] as String)
                }
            }
        )

        val checkout = KhaltiCheckOut(this, config)
        checkout.show()
    }

    private fun paypalPayment() {
        // The stored price is converted to the amount charged in USD
        val dollar: Double = (prefs.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0).toDouble())/(10000)
        // With a stored price of 50000 the division gives 5.0, so PayPal is asked for 5 USD.
        val pricetobeShownOnPaypal = BigDecimal(dollar)

        val thingToBuy =
            PayPalPayment(
                pricetobeShownOnPaypal,
                "USD",
                prefs.getString(Const.CURRENT_PLAYING_VIDEO_NAME, "").toString(),
                PayPalPayment.PAYMENT_INTENT_SALE
            )
        val intent = Intent(this, PaymentActivity::class.java)
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", Const.payPalConfig)

        intent.putExtra("com.paypal.android.sdk.payment", thingToBuy)
        // Request code 0; onActivityResult treats every RESULT_OK that is not request 301 as a
        // PayPal confirmation.
        startActivityForResult(intent, 0)
    }

    private fun performImePayment(orderId: String) {
        // Runs in the live IME Pay environment; the amount is the stored price divided by 100
        // (50000 gives "500"), and the orderId comes from handleIMEPay.
        val payment = IMEPayment(this, ENVIRONMENT.LIVE)
        payment.performPaymentV1(
            Const.IME_MERCHANT_CODE,
            "ExampleMerchant",
            Const.IME_INITIATE_PAYMENT_URL,
            Const.IME_DELIVARY_URL,
            ((prefs.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0)) / 100).toString(),
            orderId,
            Const.IME_MODULE,
            "example_user",
            "IME_PASSWORD_PLACEHOLDER",
            object : IMEPaymentCallback {
                override fun onSuccess(
                    responseCode: Int,
                    responseDescription: String?,
                    transactionId: String?,
                    msisdn: String?,
                    amount: String?,
                    refId: String?
                ) {
                    Log.d("exampleapp", "responseCode :" + responseCode)
                    Log.d("exampleapp", "responseDescription :" + responseDescription)
                    Log.d("exampleapp", "transactionId :" + transactionId)
                    Log.d("exampleapp", "msisdn :" + msisdn)
                    Log.d("exampleapp", "amount :" + amount)
                    Log.d("exampleapp", "refId :" + refId)
                    // All four values go to verifyImePayment, which sends them to the backend as
                    // one JSON string.
                    verifyImePayment(transactionId, msisdn, amount, refId)
                }

                override fun onTransactionCancelled(refId: String?) {
                    Log.d("exampleapp", "cancelled")
                    // The cancelled reference is reported to the backend so that the order created
                    // by generateOrderId is marked as cancelled.
                    cancelTransaction(refId)
                }
            })
    }

    /**
     * Shows a new non-cancelable promo code dialog each time the card is tapped, and replaces the
     * previous promoCodeDialog reference.
     */
    private fun openPromoCode() {

        promoCodeDialog = AlertDialog.Builder(this, R.style.CustomAlertDialog).create()
        val view = layoutInflater.inflate(R.layout.promocode_layout, null)

        // Gives the input field a transparent fill with a red border of width 2; the two buttons
        // below get filled shapes with a corner value of 5.
        HelperClass.changeShapeBgColor(
            Color.TRANSPARENT,
            view.findViewById(R.id.promocode),
            2,
            ContextCompat.getColor(this@PaymentListActivity, R.color.colorRed),
            0f
        )

        HelperClass.changeShapeBgColor(
            Color.GRAY,
            view.findViewById(R.id.cancel),
            0,
            0,
            5f
        )

        HelperClass.changeShapeBgColor(
            Color.RED,
            view.findViewById(R.id.submit),
            0,
            ContextCompat.getColor(this@PaymentListActivity, R.color.colorRed),
            5f
        )

        val progressBar: ProgressBar = view.findViewById(R.id.progressBar)

        view.findViewById<Button>(R.id.cancel).setOnClickListener {
            promoCodeDialog.dismiss()
        }
        // Submit stops being clickable after the first tap so a code cannot be sent twice; the
        // dialog is dismissed in every callback of verifyCoupon, so it never needs to be enabled
        // again.
        view.findViewById<Button>(R.id.submit).setOnClickListener {
            verifyCoupon(view.findViewById<TextView>(R.id.promocode).text.toString(), progressBar);
            it.isClickable = false
        }
        promoCodeDialog.setView(view)
        promoCodeDialog.getWindow()!!.getAttributes().windowAnimations = R.style.DialogAnimation;
        promoCodeDialog.setCancelable(false)
        promoCodeDialog.show()
        // The dialog is resized with a factor of 0.7 after show.
        DialogsUtils.manageLoadingDisplaySize(this@PaymentListActivity, promoCodeDialog, 0.7f)
    }

    /**
     * Same dialog pattern as openPromoCode, but the code is sent to verifySubscriptionCoupon,
     * which subscribes the user directly and does not change the price.
     */
    private fun openSubscribeViaCoupon() {

        subscribeViaCouponDialog = AlertDialog.Builder(this, R.style.CustomAlertDialog).create()
        val view = layoutInflater.inflate(R.layout.subscribe_via_coupon_layout, null)

        HelperClass.changeShapeBgColor(
            Color.TRANSPARENT,
            view.findViewById(R.id.couponCode),
            2,
            ContextCompat.getColor(this@PaymentListActivity, R.color.colorRed),
            0f
        )

        HelperClass.changeShapeBgColor(
            Color.GRAY,
            view.findViewById(R.id.cancel),
            0,
            0,
            5f
        )

        HelperClass.changeShapeBgColor(
            Color.RED,
            view.findViewById(R.id.submit),
            0,
            ContextCompat.getColor(this@PaymentListActivity, R.color.colorRed),
            5f
        )

        val progressBar: ProgressBar = view.findViewById(R.id.progressBar)

        view.findViewById<Button>(R.id.cancel).setOnClickListener {
            subscribeViaCouponDialog.dismiss()
        }
        // Submit is disabled after one tap, in the same way as the promo dialog.
        view.findViewById<Button>(R.id.submit).setOnClickListener {
            verifySubscriptionCoupon(
                view.findViewById<TextView>(R.id.couponCode).text.toString(),
                progressBar
            );
            it.isClickable = false
        }
        subscribeViaCouponDialog.setView(view)
        subscribeViaCouponDialog.getWindow()!!.getAttributes().windowAnimations =
            R.style.DialogAnimation;
        subscribeViaCouponDialog.setCancelable(false)
        subscribeViaCouponDialog.show()
        DialogsUtils.manageLoadingDisplaySize(
            this@PaymentListActivity,
            subscribeViaCouponDialog,
            0.7f
        )
    }

    /**
     * Shows the progress bar, checks couponCode with the server and, on success, applies the
     * discount to the stored price and updates the price text. The progress bar and
     * promoCodeDialog are closed on every outcome.
     */
    private fun verifyCoupon(couponCode: String, progressBar: ProgressBar) {
        progressBar.visibility = View.VISIBLE
        val accessToken = prefs.getString(Const.ACCESS_TOKEN, null)
        disposable.add(apiService.verifyCoupon(accessToken, couponCode).subscribeOn(
            Schedulers.io()
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribeWith(object : DisposableSingleObserver<JsonObject>() {
            override fun onSuccess(response: JsonObject) {
                progressBar.visibility = View.GONE
                promoCodeDialog.dismiss()
                // A missing "status" field makes this access throw inside onSuccess, because the
                // value is read without a has check.
                if (response["status"].asBoolean) {
                    // Worked example: a stored 50000 with a discountPercentage of 20 gives 500,
                    // then 0.2, then 400.0, and 40000 is stored back. With 505 and 15, the result
                    // is 429.25 truncated to 429, so 42900 is stored and the fraction is lost.
                    val priceInNepali = prefs.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0) / 100
                    val discountPercentage = response["discountPercentage"].asFloat / 100
                    val newPrice = priceInNepali.toFloat() - discountPercentage * priceInNepali.toFloat()
                    couponUse = true
                    coupon = couponCode
                    showSuccessAlert("Success", "Your coupon code has been successfully applied")
                    val pricetype = prefs.getString(Const.CURRENT_PLAYING_VIDEO_TYPE, "")
                    // The discounted price overwrites the stored one, so each later flow started
                    // from this screen (eSewa, Khalti, PayPal, IME Pay) charges the new amount.
                    PrefUtils.set(
                        prefs,
                        Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE,
                        newPrice.toInt() * 100
                    )

                    // Repeats the formatting from onCreate so the visible price matches the value
                    // just stored.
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
                    // Hiding the promo card stops a second code from being applied on top of the
                    // discounted price from this screen.
                    val promocodeContainer = findViewById<CardView>(R.id.promocode)
                    promocodeContainer.visibility = View.GONE
                } else {
                    showSuccessAlert("Error", "Invalid Coupon Code.")

                }

            }

            override fun onError(e: Throwable) {
                progressBar.visibility = View.GONE
                promoCodeDialog.dismiss()
                showSuccessAlert("Error", HelperClass.showError(e, this@PaymentListActivity))
            }

        })
        )
    }

    /* call verify-api here */
    private fun verifyImePayment(
        transactionId: String?,
        msisdn: String?,
        amount: String?,
        refId: String?
    ) {
        HelperClass.showProgressDialog(this@PaymentListActivity, "Verifying Payment")
        // The four IME Pay callback values are put into a map and sent as one JSON string in place
        // of a single provider token.
        val data: MutableMap<String, String?> = HashMap()
        data.put("transactionId", transactionId)
        data.put("msisdn", msisdn)
        data.put("amount", amount)
        data.put("refId", refId)
        val purpose = PrefUtils.get(prefs, Const.CURRENT_PLAYING_VIDEO_TYPE, "")
        // subscriptions are not tied to a single video
        val videoId = if (purpose == "subscription") 1 else PrefUtils.get(prefs, Const.CURRENT_PLAYING_VIDEO_ID, 1)

        // The episode and season ids are sent as 0 for IME Pay, while verifyPayment sends the
        // stored ones.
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

                            // The type is read again from prefs at the time of the reply to choose
                            // between the subscription path and the single-item path.
                            if (PrefUtils.get(
                                    prefs,
                                    Const.CURRENT_PLAYING_VIDEO_TYPE,
                                    ""
                                ) == "subscription"
                            ) {
                                // Marks the user as subscribed in prefs before this screen
                                // finishes and GoldActivity is opened.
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
                            // When the reply has no readable "message", the access throws, the
                            // error is logged, and the support text is shown.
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

                    override fun onError(e: Throwable) {
                        HelperClass.hideProgressDialog()
                        showSuccessAlert("Info", HelperClass.showError(e, this@PaymentListActivity))
                    }
                })
        )
    }

    private fun verifyPin(pin: String) {
        HelperClass.showProgressDialog(
            this,
            "Verifying pin code..."
        )
        // Defaults of -1 are sent when no video id or season id is stored.
        val id = prefs.getInt(
            Const.CURRENT_PLAYING_VIDEO_ID,
            -1
        )
        val type = prefs.getString(
            Const.CURRENT_PLAYING_VIDEO_TYPE,
            null
        )
        // The season id is sent only for the "season" type; every other type sends null.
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
                        // Success is judged only by a "token" field in the reply; that token is
                        // then verified as a "wallet" payment through verifyPayment.
                        if (response.get("token") != null) {
                            val token = response["token"].asString
                            Log.d("tag1", token)
                            verifyPayment("wallet", token)
                        } else {
                            // This default text is shown when the reply has neither a token nor a
                            // readable message.
                            var message = "Something went wrong during payment verification process. Try again."
                            try {
                                if (response.has("message")) {
                                    message = response["message"].asString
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

    /**
     * c is the dialog's progress bar; it is hidden, and the dialog dismissed, on every outcome.
     */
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
                        subscribeViaCouponDialog.dismiss()
                        // A true status counts as an active subscription right away: GoldActivity
                        // is opened and this screen finishes, with no processPayment step.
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
                            finish()
                        } else {
                            // Falls back to a generic text when the reply carries no message.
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

    /**
     * Turns SDK results into backend verification. Request 301 with RESULT_OK is read as an eSewa
     * confirmation. Any other RESULT_OK is read as a PayPal confirmation. The cancelled and
     * invalid toasts do not depend on the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 301 && resultCode == RESULT_OK) {
            // The eSewa SDK returns a JSON string, and its transactionDetails.referenceId is what
            // the backend verifies under "esewa".
            val transactionResponse = data!!.getStringExtra("com.esewa.android.sdk.paymentConfirmation")
            Log.i("esewaresponse", transactionResponse.orEmpty())
            val jsonObject = JSONObject(transactionResponse)
            val reference_id = jsonObject.getJSONObject("transactionDetails").getString("referenceId")
            verifyPayment("esewa", reference_id)
        }
        // The 301 check here keeps an eSewa success from also being parsed as a PayPal
        // confirmation.
        if (resultCode == RESULT_OK && requestCode != 301) {
            val confirmation = data!!.getParcelableExtra<PaymentConfirmation>("com.paypal.android.sdk.paymentConfirmation")
            val res1 = confirmation?.toJSONObject()
            val res2 = res1?.getJSONObject("response")
            // The path is confirmation, then response, then id; that id is the token sent to the
            // backend under "paypal".
            val payment_id = res2?.getString("id")
            verifyPayment("paypal", payment_id!!)
        } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(applicationContext, "Payment cancelled", Toast.LENGTH_LONG).show()
        } else if (resultCode == 2) {
            Toast.makeText(applicationContext, "Payment invalid", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Plays the same reverse animation as the back button in the toolbar.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The restored value replaces the one read in onCreate, and a missing key becomes an empty
        // string, which selects dollar formatting.
        countryCodeValue = savedInstanceState.getString("countryCodeValue") ?: ""
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the literal key "countryCodeValue", the same text as COUNTRY_CODE_VALUE in
        // the companion object.
        outState.putString("countryCodeValue", countryCodeValue)
    }

    /**
     * Used for success, error and info messages alike. The message is rendered as HTML. Because
     * the dialog is non-cancelable, the OK button is the only way to close it.
     */
    fun showSuccessAlert(title: String, message: String) {

        // Create a dialog builder
        val builder = AlertDialog.Builder(this, R.style.CustomAlertDialog)
        // Create a dialog instance
        val alertDialog: AlertDialog = builder.create()

        // Inflate a custom layout for the error dialog
        val dialogLayout = layoutInflater.inflate(R.layout.error_layout, null)

        // Set the title and message in the dialog layout
        dialogLayout.findViewById<TextView>(khalti.R.id.title).text = title
        // Set the message, rendered from HTML
        dialogLayout.findViewById<TextView>(R.id.msg).text = HelperClass.fromHtml(message)
        // Set up the OK button click listener
        dialogLayout.findViewById<Button>(R.id.ok).setOnClickListener {
            alertDialog.dismiss()
        }

        // Set the custom layout to the dialog
        alertDialog.setView(dialogLayout)

        // Apply custom animation to the dialog window
        alertDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        // Back presses and taps outside cannot close the alert.
        alertDialog.setCancelable(false)
        // Show the dialog and manage its display size
        alertDialog.show()
        DialogsUtils.manageLoadingDisplaySize(this, alertDialog, 0.7f)
    }

    /**
     * Sends a provider token to processPayment. from names the source ("khalti", "wallet", "esewa"
     * or "paypal") and token is what that provider returned. The call includes the stored type,
     * the current coupon and the video, episode and season ids, using 0 for any id that is
     * missing.
     */
    @SuppressLint("CheckResult")
    fun verifyPayment(from: String, token: String) {
        Log.d("tag1", "from: $from")
        // These values are only logged; the request below reads prefs again for the values it
        // sends.
        val video_type = PrefUtils.getFromPrefs<Int>(this.prefs, CURRENT_PLAYING_VIDEO_ID)
        val video_epId = PrefUtils.getFromPrefs<Int>(this.prefs, CURRENT_PLAYING_EPISODE_ID)
        val video_seasonId = PrefUtils.getFromPrefs<Int>(this.prefs, CURRENT_PLAYING_SEASON_ID)
        var type : String? = PrefUtils.getFromPrefs<String>(this.prefs, CURRENT_PLAYING_VIDEO_TYPE)
        Log.d("tag1", type?:"")
        Log.d("tag1", video_type.toString())
        Log.d("tag1", video_epId.toString())
        Log.d("tag1", video_seasonId.toString())
        HelperClass.showProgressDialog(this, "Verifying payment...")
        val client = ApiClient.getClient(this)
        val service = client!!.create(ApiService::class.java)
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
                        // A true status ends the flow: a subscription sets IS_SUBSCRIBED and opens
                        // GoldActivity, and any other type shows a thank-you toast and finishes.
                        val isActive = jsonObject["status"].asBoolean
                        if (isActive) {
                            val type = PrefUtils.getFromPrefs(prefs, CURRENT_PLAYING_VIDEO_TYPE, "")
                            if( type == "subscription"){
                                    PrefUtils.set(prefs, IS_SUBSCRIBED, true)
                                    val intent = intent
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    Toast.makeText(
                                        this@PaymentListActivity,
                                        "Thank you! You're now successfully subscribed.", Toast.LENGTH_LONG
                                    ).show()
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
                            // A rejected payment shows the server's message, or the support text
                            // when "message" cannot be read.
                            var msg: String = ""
                            try {
                                msg = jsonObject.get("message").asString
                            } catch (e: Throwable) {
                                Log.e("cinemagharapp", "processPayment error", e)
                                msg = "Please Contact Support."
                            }
                            showSuccessAlert("Error", msg)
                        }
                    }

                    // Transport or HTTP failures are turned into text by HelperClass.showError and
                    // shown in the alert dialog.
                    override fun onError(e: Throwable) {
                        HelperClass.hideProgressDialog()
                        showSuccessAlert("Info", HelperClass.showError(e, this@PaymentListActivity))
                    }
                })
        )
    }

    companion object {
        /**
         * Holds the same text as the key used in onSaveInstanceState and onRestoreInstanceState.
         */
        private const val COUNTRY_CODE_VALUE = "countryCodeValue"
        private var texttxmsg: TextView? = null
        private var textnumber: TextView? = null
        var txAmount: String? = null
    }
}
