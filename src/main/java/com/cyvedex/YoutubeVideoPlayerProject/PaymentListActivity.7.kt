package com.cyvedex.YoutubeVideoPlayerProject

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.google.gson.Gson
import com.paypal.android.sdk.payments.PayPalConfiguration
import com.paypal.android.sdk.payments.PayPalPayment
import com.paypal.android.sdk.payments.PayPalService
import com.paypal.android.sdk.payments.PaymentActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.math.BigDecimal

class PaymentListActivity : AppCompatActivity() {
    private val CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID"
    private val ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_PRODUCTION
    private val CONFIG = PayPalConfiguration()
        .environment(ENVIRONMENT)
        .clientId(CLIENT_ID)
        .merchantName("Example Cinema")
        .merchantPrivacyPolicyUri(Uri.parse("https://merchant.example/privacy"))
        .acceptCreditCards(true)
        .merchantUserAgreementUri(Uri.parse("https://merchant.example/legal"))

    private lateinit var payPalPayment: PayPalPayment
    lateinit var apiService: ApiService
    lateinit var prefs: SharedPreferences

    private var countryCodeValue = ""

    @SuppressLint("MissingSuperCall", "SetTextI18n", "HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        // For edge-to-edge layout, API 30 and up uses setDecorFitsSystemWindows and older versions
        // use the layout flags. Both run before super.onCreate.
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

        val tm = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        countryCodeValue = tm.networkCountryIso

        val currentPlayingVideoType =
            prefs.getString(Const.CURRENT_PLAYING_VIDEO_TYPE, "")
        // networkCountryIso is a lowercase ISO country code from the mobile network. With no
        // network it is empty, so the dollar prices are shown.
        if (countryCodeValue == "np" || countryCodeValue == "in") {
            if (currentPlayingVideoType == "subscription") {
                // Int division by 100 drops the remainder, so a stored 12345 shows as "123".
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
                // The dollar figure reads the same rupee-price key and divides it by 10000 as a
                // float, so a stored 150000 shows as "15.0".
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

        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            finish()
            // Calling this after finish() replaces the default exit transition with the back
            // animation.
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
        }

        findViewById<CardView>(R.id.paypal_card).setOnClickListener { paypalPayment() }
        findViewById<CardView>(R.id.khalti_card).setOnClickListener { initializeKhaltiConfig() }
        findViewById<CardView>(R.id.esewa_card).setOnClickListener { esewaPayment() }
        // Every Indian option from here to MobiKwik starts the same CCAvenue flow with the same
        // data; only the card differs.
        findViewById<CardView>(R.id.g_pay_card).setOnClickListener { handleCCAvenue() } // GPay
        findViewById<CardView>(R.id.bhim_card).setOnClickListener { handleCCAvenue() } // BHIM UPI
        findViewById<CardView>(R.id.phone_pe_card).setOnClickListener { handleCCAvenue() } // PhonePe
        findViewById<CardView>(R.id.indian_card).setOnClickListener { handleCCAvenue() } // Debit and Credit Card India
        findViewById<CardView>(R.id.paytm_card).setOnClickListener { handleCCAvenue() } // Paytm
        findViewById<CardView>(R.id.india_net_banking_card).setOnClickListener { handleCCAvenue() } // Net Banking India
        findViewById<CardView>(R.id.jio_money_card).setOnClickListener { handleCCAvenue() } // Jio Money
        findViewById<CardView>(R.id.freecharge_card).setOnClickListener { handleCCAvenue() } // FreeCharge
        findViewById<CardView>(R.id.mobi_kwik_card).setOnClickListener { handleCCAvenue() } // MobiKwik
        findViewById<CardView>(R.id.cineCoin).setOnClickListener { cinecoinPayment() } // Pay with CineCoin
        // All four card options open the same hosted payment page with the same query.
        findViewById<CardView>(R.id.mastercard_card).setOnClickListener { handleNabilBankCard() } // MasterCard
        findViewById<CardView>(R.id.master_card_nepal).setOnClickListener { handleNabilBankCard() } // MasterCard (Nepal)
        findViewById<CardView>(R.id.visa_card).setOnClickListener { handleNabilBankCard() } // Visa
        findViewById<CardView>(R.id.visa_card_nepal).setOnClickListener { handleNabilBankCard() } // Visa (Nepal)
        findViewById<CardView>(R.id.promocode).setOnClickListener { openPromoCode() } // Promo Code
        findViewById<CardView>(R.id.subscribeViaCoupon).setOnClickListener {
            openSubscribeViaCoupon()
        } // Subscribe Via Coupon
        findViewById<CardView>(R.id.cellpay_card).setOnClickListener {
            Toast.makeText(this, "Coming Soon", Toast.LENGTH_LONG).show()
        } // Cell Pay (Nepal)
        findViewById<CardView>(R.id.ime_pay_card).setOnClickListener { handleIMEPay() } // IME PAY (Nepal)

        // Coupon subscription is offered only when the current item is a subscription. An unset
        // type also hides it.
        if (currentPlayingVideoType != "subscription") {
            findViewById<FrameLayout>(R.id.subscribeViaCoupon).visibility = View.GONE
        }
    }

    private fun paypalPayment() {
        val service = Intent(this, PayPalService::class.java)
        // The same configuration goes to the service here and to the payment screen below.
        service.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, CONFIG)
        startService(service)
        // Needs an Int under the dollar-price key. The "" default or any other type makes the cast
        // throw. A stored 499 becomes 4.99.
        val price =
            (PrefUtils.with(this)!!
                .getVal<Any?>(Const.CURRENT_PLAYING_VIDEO_DOLLAR_PRICE, "") as Int?)!!.toDouble() / 100
        // A zero price never reaches PayPal; the user sees a toast instead.
        if (price != 0.0) {
            payPalPayment = PayPalPayment(
                BigDecimal(price),
                "USD",
                "Example Cinema",
                PayPalPayment.PAYMENT_INTENT_SALE
            )
            val intent = PaymentActivity.getIntent(this, payPalPayment)
            intent.putExtra(
                PayPalService.EXTRA_PAYPAL_CONFIGURATION,
                CONFIG
            )
            // Request code 30 marks the PayPal result in onActivityResult.
            startActivityForResult(intent, 30)
        } else {
            Toast.makeText(this, "Amount can't be $price", Toast.LENGTH_LONG).show()
        }
    }

    private fun esewaPayment() {
        val url = Const.esewaUrl
        val urlRequest = "$url?client_id=$productId&user_id=$userId&type=$paymentType"
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(urlRequest)
        startActivity(intent)
    }

    private fun handleCCAvenue() {
        // The amount sent is the raw stored rupee-price integer, without the /100 used on screen.
        val cardAmt: String = (PrefUtils.with(this)!!
            .getVal<Any?>(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, "") as Int?)!!
            .toString()
        // Gson serializes this single USD pricing entry into the JSON passed to startPayment.
        val cardInfoList = arrayOf(
            CCCardPricing().apply {
                cur = "USD"
                curConvRate = Const.nepRupeesToDollar.toString()
                curConvPrice =
                    ((PrefUtils.with(this@PaymentListActivity)!!.getVal<Any?>(
                        Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE,
                        ""
                    ) as Int?)!!.div(Const.nepRupeesToDollar))
                curDpPrice = "1"
                curPricingFlag = "Y"
            }
        )

        val cardInfoJsObj = Gson().toJson(cardInfoList)
        val service = "$userName ${userEmail}"
        // The callback only logs the result; nothing on this screen changes after payment.
        val obj = OnlinePayment { payment, data ->
            Log.e(
                "payment",
                data.toString()
            )
        }
        startPayment(
            obj,
            this,
            service,
            "YOUR_MERCHANT_ID",
            cardAmt,
            "",
            "ExampleStreamVideo",
            cardInfoJsObj,
            "exampleStream"
        )
    }

    private fun handleIMEPay() {
        val paymentUrl = Const.appUrl
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("$paymentUrl?vdoId=$productId&type=$paymentType&name=$userName")
        startActivity(intent)
    }

    private fun handleNabilBankCard() {
        val paymentUrl = "https://payments.example/paysrv/paydev.jsp"
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("$paymentUrl?vdoId=$productId&type=$paymentType&name=$userName")
        startActivity(intent)
    }

    private fun cinecoinPayment() {
        // The Cinecoin, promo-code and coupon paths all require a logged-in user.
        if (isLoggedIn(this)) {
            val intent = Intent(this, CinecoinApplyActivity::class.java)
            // Price is sent as an Int? here, but the promo-code and coupon screens get it as a
            // String. Each receiver has to read the matching type.
            intent.putExtra(
                "price",
                PrefUtils.with(this)!!.getVal<Any?>(
                    Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE,
                    ""
                ) as Int?
            )
            intent.putExtra(
                "productId",
                PrefUtils.with(this)!!.getVal<Any?>(Const.CURRENT_PLAYING_VIDEO_ID, "")
            )
            intent.putExtra(
                "videoType",
                PrefUtils.with(this)!!.getVal<Any?>(
                    Const.CURRENT_PLAYING_VIDEO_TYPE,
                    ""
                )
            )
            startActivity(intent)
        } else {
            Toast.makeText(
                this,
                "Please login to make this type of payment",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun openPromoCode() {
        if (isLoggedIn(this)) {
            val intent = Intent(this, PromoCodeActivity::class.java)
            intent.putExtra(
                "price",
                (PrefUtils.with(this)!!
                    .getVal<Any?>(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, "")).toString()
            )
            intent.putExtra(
                "productId",
                (PrefUtils.with(this)!!
                    .getVal<Any?>(Const.CURRENT_PLAYING_VIDEO_ID, "")).toString()
            )
            intent.putExtra(
                "videoType",
                (PrefUtils.with(this)!!
                    .getVal<Any?>(Const.CURRENT_PLAYING_VIDEO_TYPE, "")).toString()
            )
            intent.putExtra(
                "videoName",
                (PrefUtils.with(this)!!
                    .getVal<Any?>(Const.CURRENT_PLAYING_VIDEO_NAME, "")).toString()
            )
            startActivity(intent)
        } else {
            Toast.makeText(
                this,
                "Please login to make this type of payment",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun openSubscribeViaCoupon() {
// Log user out from registered device
        if (isLoggedIn(this)) {
            val userLoginToken = PrefUtils.with(this)!!
                .getVal<Any?>(Const.userLoginToken, "")
            val deviceId =
                PrefUtils.with(this)!!.getVal<Any?>(Const.deviceId, "")
            // The registered-device check runs before the coupon screen opens, so a revoked
            // session is caught first.
            val call = apiService.GetAllRegisteredDeviceId(
                "Bearer $userLoginToken", deviceId.toString(),
                PrefUtils.with(this)!!
                    .getVal<Any?>(Const.id, "")
            )
            Log.i("apiCall", "GetAllRegisteredDeviceId")
            call!!.enqueue(object : Callback<GetAllRegisteredDeviceIdModel?> {
                override fun onResponse(
                    call: Call<GetAllRegisteredDeviceIdModel?>,
                    response: Response<GetAllRegisteredDeviceIdModel?>
                ) {
                    // This needs a non-null body. An "unauthorized" reply clears the token, device
                    // id and id, and the coupon screen does not open.
                    if (response.body()!!.error == "unauthorized") {
                        PrefUtils.with(this@PaymentListActivity)!!
                            .save(Const.userLoginToken, "")
                        PrefUtils.with(this@PaymentListActivity)!!
                            .save(Const.deviceId, "")
                        PrefUtils.with(this@PaymentListActivity)!!
                            .save(Const.id, "")
                        Toast.makeText(
                            this@PaymentListActivity,
                            "You have been logged out from your device!",
                            Toast.LENGTH_LONG
                        )
                            .show()
                    } else {
                        val intent = Intent(
                            this@PaymentListActivity,
                            SubscribeCouponActivity::class.java
                        )
                        intent.putExtra(
                            "price",
                            (PrefUtils.with(this@PaymentListActivity)!!
                                .getVal<Any?>(
                                    Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE,
                                    ""
                                )).toString()
                        )
                        intent.putExtra(
                            "productId",
                            (PrefUtils.with(this@PaymentListActivity)!!
                                .getVal<Any?>(Const.CURRENT_PLAYING_VIDEO_ID, ""))
                                .toString()
                        )
                        intent.putExtra(
                            "videoType",
                            (PrefUtils.with(this@PaymentListActivity)!!
                                .getVal<Any?>(
                                    Const.CURRENT_PLAYING_VIDEO_TYPE,
                                    ""
                                )).toString()
                        )
                        intent.putExtra(
                            "videoName",
                            (PrefUtils.with(this@PaymentListActivity)!!
                                .getVal<Any?>(
                                    Const.CURRENT_PLAYING_VIDEO_NAME,
                                    ""
                                )).toString()
                        )
                        startActivity(intent)
                    }
                }

                // A failed request leaves the screen as it is and shows no message.
                override fun onFailure(
                    call: Call<GetAllRegisteredDeviceIdModel?>,
                    t: Throwable
                ) {
                }
            })
        } else {
            Toast.makeText(
                this,
                "Please login to subscribe via coupon",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    fun isLoggedIn(context: Context?): Boolean {
        // Logged in means a non-empty userId in preferences. The "" default counts as logged out.
        return PrefUtils.with(this@PaymentListActivity)!!
            .getVal<Any?>(Const.userId, "") != ""
    }

    companion object {
        val productId = Const.CURRENT_PLAYING_VIDEO_ID
        val userId = Const.userId
        /**
         * userName and userEmail are read once, when the companion object is first used, and keep
         * that value for the rest of the process.
         */
        val userName = (PrefUtils.with(instance)!!
            .getVal<Any?>(Const.userName, "")).toString()
        val userEmail = (PrefUtils.with(instance)!!
            .getVal<Any?>(Const.userEmail, "")).toString()
        val paymentType = Const.CURRENT_PLAYING_VIDEO_TYPE
    }
}
