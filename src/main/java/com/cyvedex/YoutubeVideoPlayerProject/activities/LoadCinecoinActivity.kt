/*
 * Tops up the user's wallet. The user picks an amount in a spinner, checkIfValidCinecoinAmount
 * checks it against a 5000 ceiling that includes the stored balance, and the amount is then passed
 * to whichever payment card was tapped. eSewa and PayPal report back through onActivityResult, and
 * Khalti and IME report through callbacks; each of these ends in a walletLoad request
 * (verifyPayment or verifyImePayment) that opens MyAccountActivity on success. The CCAvenue and
 * Nabil paths instead ask the server for a page URL, open a separate payment activity and close
 * this screen. amountSelected is the state every path reads, and every request joins one
 * CompositeDisposable that is cleared in onDestroy.
 */
package com.cyvedex.YoutubeVideoPlayerProject.activities

import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.cyvedex.YoutubeVideoPlayerProject.IndiaPaymentActivity
import com.cyvedex.YoutubeVideoPlayerProject.NabilPaymentActivity
import com.cyvedex.YoutubeVideoPlayerProject.NotificationListActivity
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.DialogsUtils
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.esewa.android.sdk.payment.ESewaPaymentActivity
import com.google.gson.JsonObject
import com.paypal.android.sdk.payments.PayPalPayment
import com.paypal.android.sdk.payments.PaymentActivity
import com.paypal.android.sdk.payments.PaymentConfirmation
import com.velvivan.imepaysdk.ENVIRONMENT
import com.velvivan.imepaysdk.IMEPayment
import com.velvivan.imepaysdk.IMEPaymentCallback

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.util.HashMap

import khalti.checkOut.api.Config
import khalti.checkOut.api.OnCheckOutListener
import khalti.checkOut.helper.KhaltiCheckOut

import org.json.JSONException
import org.json.JSONObject

/**
 * The fields are filled in onCreate before any click listener can fire, so every handler can rely
 * on prefs and apiService being set.
 */
class LoadCinecoinActivity : AppCompatActivity() {
    /**
     * Built in onCreate from ApiClient; every request except verifyPayment uses this instance.
     */
    private lateinit var apiService: ApiService
    /**
     * Collects every pending request so onDestroy can cancel them together.
     */
    private val disposable = CompositeDisposable()
    /**
     * Holds the text of the chosen spinner entry, or null until an entry after the first is
     * picked. The gateways parse it with toInt or toFloat, so each entry in the amount arrays must
     * be a plain whole number.
     */
    var amountSelected: String? = null
    var accountNumber: String? = null
    lateinit var prefs: SharedPreferences
    var previousActivity: String? = null
    /**
     * Taken from the "loadWalletSelf" intent extra, defaulting to true; in the shown code it only
     * decides whether the account number card is hidden.
     */
    var loadWalletSelf = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 30 and above, the window is told not to fit system windows, so the layout draws
        // behind the system bars; older versions get the same effect from the stable and
        // fullscreen layout flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//SDK_INT >= 30
            window.setDecorFitsSystemWindows(false)
        } else {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        // Restores the amount after the activity is recreated, so a gateway result that arrives
        // later still finds it; the eSewa and PayPal branches of onActivityResult read it with !!.
        if (savedInstanceState != null) {
            amountSelected = savedInstanceState.getString(AMOUNT_SELECTED)
        }
        // Must run before setupAmountSpinner and before any amount check, because both read these
        // preferences.
        prefs = PrefUtils.customPrefs(this, Const.preferenceName)
        setContentView(R.layout.activity_load_cinecoins)
        this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out)

        findViewById<View>(R.id.curvedView).apply {
            val p = layoutParams
            // Shrinks the header to 70 percent of its declared height, so 200 px becomes 140 px;
            // toInt truncates any fraction.
            p.height = (layoutParams.height * 0.7f).toInt()
            layoutParams = p
        }
        val retrofit = ApiClient.getClient(this)
        // The !! throws at once if ApiClient.getClient returns null, before any listener is set
        // up.
        apiService = retrofit!!.create(ApiService::class.java)
        // Read before setupAccountNumberTextField, which decides visibility from this flag.
        loadWalletSelf = intent.getBooleanExtra("loadWalletSelf", true)
        setupAccountNumberTextField()


        // The close button finishes the screen with the same reverse animation that onBackPressed
        // uses.
        findViewById<ImageView>(R.id.fab).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
            }
        })
        // Handle the click event for eSewa
        findViewById<CardView>(R.id.esewa_card).setOnClickListener {
            // Each gateway starts only after the amount passes checkIfValidCinecoinAmount; when it
            // fails, that method has already shown the reason.
            if (checkIfValidCinecoinAmount()) {
                esewaPayment()
            }
        }
        // Handle the click event for khalti
        findViewById<CardView>(R.id.khalti_card).setOnClickListener {
            if (checkIfValidCinecoinAmount()) {
                initializeKhaltiConfig()
            }
        }
        // Handle the click event for paypal
        findViewById<CardView>(R.id.paypal_card).setOnClickListener {
            if (checkIfValidCinecoinAmount()) {
                paypalPayment()
            }
        }
        //handle nabil bank
        findViewById<CardView>(R.id.mastercard_card).setOnClickListener {
            // The three card types share one flow, and the card that was tapped is not sent to the
            // server.
            handleNabilCardClick()
        }
        findViewById<CardView>(R.id.visa_card).setOnClickListener {
            handleNabilCardClick()
        }
        findViewById<CardView>(R.id.master_card_nepal).setOnClickListener {
            handleNabilCardClick()
        }
        //india payment
        findViewById<CardView>(R.id.g_pay_card).setOnClickListener {
            // All nine of these cards make the same ccAvenuePayment request; nothing tells the
            // server which one was chosen.
            handleCCAvenueCardClick()
        }
        findViewById<CardView>(R.id.bhim_card).setOnClickListener {
            handleCCAvenueCardClick()
        }
        findViewById<CardView>(R.id.phone_pe_card).setOnClickListener {
            handleCCAvenueCardClick()
        }
        findViewById<CardView>(R.id.indian_card).setOnClickListener {
            handleCCAvenueCardClick()
        }
        findViewById<CardView>(R.id.paytm_card).setOnClickListener {
            handleCCAvenueCardClick()
        }
        findViewById<CardView>(R.id.india_net_banking_card).setOnClickListener {
            handleCCAvenueCardClick()
        }
        findViewById<CardView>(R.id.jio_money_card).setOnClickListener {
            handleCCAvenueCardClick()
        }
        findViewById<CardView>(R.id.freecharge_card).setOnClickListener {
            handleCCAvenueCardClick()
        }
        findViewById<CardView>(R.id.mobi_kwik_card).setOnClickListener {
            handleCCAvenueCardClick()
        }

       // Opens the notification list on top of this screen and leaves this screen in place.
       findViewById<ImageView>(R.id.notification).setOnClickListener{
            startActivity(Intent(this,NotificationListActivity::class.java))
       }

        // Runs after prefs is set, because the choice of amount list depends on the stored phone
        // number.
        setupAmountSpinner()
        //listener for other card options
        findViewById<CardView>(R.id.cellpay_card).setOnClickListener {
            // This card only shows a message and starts no payment.
            Toast.makeText(this@LoadCinecoinActivity, "Coming Soon", Toast.LENGTH_LONG).show()
        }
        findViewById<CardView>(R.id.ime_pay_card).setOnClickListener {
            // IME Pay goes through the server first to get an order id; see handleIMEPay.
            if (checkIfValidCinecoinAmount()) {
                handleIMEPay()
            }
        }
    }

    /**
     * Tells the server that the IME payment with this refId was CANCELLED. A message in the reply
     * is shown as a toast, and a failed request is only logged, so the user sees nothing in that
     * case.
     */
    private fun cancelTransaction(refId: String?) {
        disposable.add(
            apiService.storePaymentStatus(
                prefs.getString(Const.ACCESS_TOKEN, ""), "imePay", refId, "CANCELLED"
            ).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                override fun onSuccess(t: JsonObject) {
                    val status = t.run {
                        if (has("message")) {
                            t.get("message").asString
                        } else {
                            ""
                        }
                    }
                    // An empty message, or a reply with no "message" key, produces no toast.
                    if (status.isNotEmpty()) {
                        Toast.makeText(
                            this@LoadCinecoinActivity, status, Toast.LENGTH_LONG
                        ).show()
                    }

                }

                override fun onError(e: Throwable) {
                    Log.e(
                        "cinemagharapp",
                        "error in storePaymentStatus call ", e
                    )
                }
            })
        )
    }

    /**
     * Allows a payment only when amount plus current balance stays strictly below 5000. For
     * example, amount "1000" and balance "4,500" give 5500, which is rejected with a toast; "400"
     * with the same balance gives 4900 and is allowed. A total of exactly 5000 is also rejected.
     */
    private fun checkIfValidCinecoinAmount(): Boolean {
        // The return inside let leaves the whole function, so the "select the amount" toast below
        // is reached only when amountSelected is null.
        amountSelected?.let {
            val selectedAmount = amountSelected!!.toFloat()
            val currentBalance =
                prefs.getString(Const.WALLET_BALLANCE, "0")!!.replace(",", "").toFloat()
            return if (selectedAmount + currentBalance < 5000f) {
                true
            } else {
                Toast.makeText(
                    applicationContext,
                    "You cannot have balance more than 5000.",
                    Toast.LENGTH_LONG
                ).show()
                false
            }
        }
        Toast.makeText(applicationContext, "Please select the amount first.", Toast.LENGTH_LONG)
            .show()
        return false
    }

    /**
     * Builds the eSewa request from the amount string, with "cinecoin" plus the amount used for
     * the two text fields.
     */
    private fun esewaPayment() {
        val payment = com.esewa.android.sdk.payment.ESewaPayment(
            amountSelected,
            "cinecoin" + amountSelected, "cinecoin" + amountSelected,
            "afsdaf"
        )
        val intent: Intent = Intent(this, ESewaPaymentActivity::class.java)
        intent.putExtra("com.esewa.android.sdk.config", Const.eSewaConfiguration)
        intent.putExtra("com.esewa.android.sdk.payment", payment)
        // Request code 301 is how onActivityResult recognises an eSewa result and separates it
        // from PayPal.
        startActivityForResult(intent, 301)
    }

    /**
     * Asks the server for a CCAvenue payment page for the wallet. Unlike the Khalti and eSewa
     * verifications, the amount is sent unscaled (500 stays 500). Nothing is shown to the user
     * when status is false or missing, or when the request fails; errors are only logged.
     */
    private fun handleCCAvenue() {
        disposable.add(
            apiService.ccAvenuePayment(
                prefs.getString(Const.ACCESS_TOKEN, ""), "wallet",
                "app", null, null, null,
                amountSelected!!.toInt(), null, ""
            ).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                override fun onSuccess(t: JsonObject) {
                    val status = t.run {
                        if (has("status")) {
                            t.get("status").asBoolean
                        } else {
                            false
                        }
                    }
                    if (status) {
                        val secureUrl = t.run {
                            if (has("url")) {
                                // A reply with status true but no "url" still opens the payment
                                // activity, with an empty string as the address.
                                t.get("url").asString
                            } else {
                                ""
                            }
                        }
                        handleCCAvenueSecureUrl(secureUrl)
                    }
                }

                override fun onError(e: Throwable) {
                    Log.e(
                        "cinemagharapp",
                        e.message, e
                    )
                }
            })
        )

    }

    /**
     * Shared by every CCAvenue card so the amount check runs once in one place.
     */
    private fun handleCCAvenueCardClick() {
        if (checkIfValidCinecoinAmount()) {
            handleCCAvenue()
        }
    }

    /**
     * Hands the page address to IndiaPaymentActivity. This screen then reports RESULT_OK to its
     * caller and closes, so it never sees the outcome of the payment.
     */
    private fun handleCCAvenueSecureUrl(secureUrl: String) {
        val intent: Intent = Intent(this, IndiaPaymentActivity::class.java)
        intent.putExtra("secureUrl", secureUrl)
        startActivity(intent)
        setResult(RESULT_OK)
        finish()
    }

    /**
     * The progress dialog shown here is hidden in both callbacks. The server must create an order
     * id before the IME SDK can start, and that id becomes the order reference in
     * performImePayment.
     */
    private fun handleIMEPay() {
        HelperClass.showProgressDialog(this, "Processing...")
        disposable.add(
            apiService.generateOrderId(
                prefs.getString(Const.ACCESS_TOKEN, null),
                "wallet",
                "app",
                "",
                "imePay",
                amountSelected?.toInt(),
                "", 0, ""
            ).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                override fun onSuccess(t: JsonObject) {
                    HelperClass.hideProgressDialog()
                    val status = t.run {
                        if (has("status")) {
                            t.get("status").asBoolean
                        } else {
                            false
                        }

                    }
                    if (status) {
                        val orderId = t.run {
                            // orderId is read only when status is true.
                            t.get("orderId").asString
                        }
                        performImePayment(orderId)
                    } else {
                        // Both a false status and a network failure show the same support message,
                        // so the user cannot tell them apart.
                        Toast.makeText(
                            this@LoadCinecoinActivity,
                            "Error!! " + "Please Contact Support.",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onError(e: Throwable) {
                    HelperClass.hideProgressDialog()
                    Toast.makeText(
                        this@LoadCinecoinActivity,
                        "Error!! " + "Please Contact Support.",
                        Toast.LENGTH_LONG
                    ).show()
                    Log.e("cinemagharapp", "generateOrderId error", e)
                }
            })
        )
    }
    //nabil bank payment

    private fun handleNabilBankCard() {
        // A reply with "url" gives the address of the bank's payment page. A refused request comes
        // without it, and its message is shown instead.
        disposable.add(
            apiService.nabilBankPayment(
                prefs.getString(Const.ACCESS_TOKEN, ""), "wallet", null, null, null,
                amountSelected!!.toInt(), null, ""
            ).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                // The whole reply is logged before it is checked.
                override fun onSuccess(t: JsonObject) {
                    Log.d("cinemagharapp", t.toString())
                    if (!t.has("url")) {
                        // Uses the server's message when one is present, and the support text
                        // otherwise.
                        Toast.makeText(applicationContext, t["message"]?.asString ?: "Please Contact Support.", Toast.LENGTH_LONG).show()
                        return
                    }
                    Log.d("cinemagharapp", t["url"].asString)
                    // The same "url" value is logged and then passed on to open the payment page.
                    handleNabilBankSecureUrl(t["url"].asString)
                }

                override fun onError(e: Throwable) {
                    Log.e("cinemagharapp", e.message, e)
                }
            })
        )
    }

    /**
     * Works like handleCCAvenueSecureUrl, but opens NabilPaymentActivity; this screen finishes
     * with RESULT_OK before the payment is done.
     */
    private fun handleNabilBankSecureUrl(secureUrl: String) {
        val intent: Intent = Intent(this, NabilPaymentActivity::class.java)
        intent.putExtra("secureUrl", secureUrl)
        startActivity(intent)
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Runs the shared amount check first, so the three card listeners stay one line each.
     */
    private fun handleNabilCardClick() {
        if (checkIfValidCinecoinAmount()) {
            handleNabilBankCard()
        }
    }

    /**
     * Opens Khalti checkout for the amount multiplied by 100, so "500" is charged as 50000. The
     * same scaled value goes to verifyPayment along with the token from the success data, so
     * server and gateway see the same figure.
     */
    private fun initializeKhaltiConfig() {
        val amount =
            amountSelected!!.toInt() * 100
        val config = Config(
            Const.khaltiPublicKey,
            "cinecoin$amountSelected",
            "cinecoin$amountSelected",
            null,
            amount.toLong(),
            object : OnCheckOutListener {
                // The token is read from the "token" key of the success data; the data is assumed
                // to be non-null and to hold a String there.
                override fun onSuccess(data: HashMap<String, Any>?) {
                    verifyPayment(
                        "khalti", data!!["token"] as String, amount
                    )

                }

                // Every Khalti error, whatever the action or message, shows the same "Try Again"
                // toast.
                override fun onError(action: String?, message: String?) {
                    Toast.makeText(
                        applicationContext,
                        "Try Again",
                        Toast.LENGTH_LONG
                    ).show()
                }

            })

        // Khalti shows its own checkout UI and reports back through the listener above, not
        // through onActivityResult.
        val khaltiCheckOut = KhaltiCheckOut(this, config)
        khaltiCheckOut.show()
    }

    /**
     * Sends a USD sale to PayPal for the amount divided by 100 using Int division, so "500"
     * becomes 5 and "250" becomes 2. Request code 0 sends the result to the PayPal branch of
     * onActivityResult.
     */
    private fun paypalPayment() {
        Log.d("tag1", "Heading to paypal gateway")
        val payPalPayment = PayPalPayment(
            BigDecimal(amountSelected!!.toInt() / 100),
            "USD", "cinecoin$amountSelected", "sale"
        )
        val intent: Intent = Intent(this, PaymentActivity::class.java)
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", Const.payPalConfig)
        intent.putExtra("com.paypal.android.sdk.payment", payPalPayment)
        Log.d("tag1", "Calling activity for result")
        startActivityForResult(intent, 0)
    }

    private fun performImePayment(orderId: String) {
        // Uses the LIVE environment, so every payment started here goes to the production IME
        // service.
        val imePayment = IMEPayment(this, ENVIRONMENT.LIVE)
        imePayment.performPaymentV1(Const.IME_MERCHANT_CODE,
            "Cinemaghar",
            Const.IME_INITIATE_PAYMENT_URL,
            Const.IME_DELIVARY_URL,
            amountSelected, orderId,
            Const.IME_MODULE,
            "cinemaghar",
            "IME_PASSWORD_PLACEHOLDER",
            object : IMEPaymentCallback {
                // Every value the SDK returns is logged, and the four that identify the payment
                // are forwarded to verifyImePayment.
                override fun onSuccess(
                    responseCode: Int,
                    responseDescription: String?,
                    transactionId: String?,
                    msisdn: String?,
                    amount: String?,
                    refId: String?
                ) {

                    Log.d("cinemagharapp", "responseCode :" + responseCode)
                    Log.d("cinemagharapp", "responseDescription :" + responseDescription)
                    Log.d("cinemagharapp", "transactionId :" + transactionId)
                    Log.d("cinemagharapp", "msisdn :" + msisdn)
                    Log.d("cinemagharapp", "amount :" + amount)
                    Log.d("cinemagharapp", "refId :" + refId)
                    verifyImePayment(transactionId, msisdn, amount, refId)
                }

                // A cancelled IME payment is reported to the server under its refId through
                // cancelTransaction.
                override fun onTransactionCancelled(refId: String?) {

                    Log.d("cinemagharapp", "cancelled")
                    cancelTransaction(refId)
                }
            })

    }

    /**
     * Puts the four IME values into a JSON object whose string form is sent as the walletLoad
     * token. The amount comes from the IME callback, not from amountSelected, and is multiplied by
     * 100, so "500" is sent as 50000. Success returns to MyAccountActivity; a rejection shows the
     * server message in an alert.
     */
    private fun verifyImePayment(
        transactionId: String?,
        msisdn: String?,
        amount: String?,
        refId: String?
    ) {
        HelperClass.showProgressDialog(this, "Verifying Payment")
        // A null value from the SDK is still put in the map under its key.
        val map: MutableMap<String, String?> = HashMap()
        map["transactionId"] = transactionId
        map["msisdn"] = msisdn
        map["amount"] = amount
        map["refId"] = refId
        disposable.add(
            apiService.walletLoad(
                prefs.getString(
                    Const.ACCESS_TOKEN,
                    null
                ),
                "imePay",
                JSONObject(map as Map<*, *>).toString(),
                amount!!.toInt() * 100, null
            ).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                override fun onSuccess(response: JsonObject) {
                    HelperClass.hideProgressDialog()
                    // The status is read without a has check.
                    val status = response["status"]
                    if (status.asBoolean) {
                        Toast.makeText(
                            this@LoadCinecoinActivity,
                            "Successfully loaded your wallet.",
                            Toast.LENGTH_LONG
                        ).show()
                        val intent: Intent = Intent(
                            applicationContext,
                            MyAccountActivity::class.java
                        )
                        // If MyAccountActivity is already in the back stack, the activities above
                        // it are removed and it comes back to the top instead of a second copy
                        // opening.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        finish()
                    } else {
                        // A missing message, or one that is not a string, makes asString throw;
                        // the catch logs it and shows the support text.
                        val message: String =
                            try {
                                response["message"].asString
                            } catch (e: Throwable) {
                                Log.e("cinemagharapp", "processPayment error", e)
                                "Please Contact Support."
                            }
                        showSuccessAlert(
                            "Error",
                            message
                        )
                    }
                }

                // Network and HTTP failures are turned into readable text by HelperClass.showError
                // and shown in the alert.
                override fun onError(e: Throwable) {
                    HelperClass.hideProgressDialog()
                    showSuccessAlert(
                        "Info",
                        HelperClass.showError(
                            e,
                            this@LoadCinecoinActivity
                        )
                    )

                }

            })
        )
    }

    /**
     * Saves the amount under the same key that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(AMOUNT_SELECTED, amountSelected)
    }

    /**
     * INVISIBLE hides the card but keeps its space in the layout. When loadWalletSelf is false the
     * card keeps its layout visibility.
     */
    fun setupAccountNumberTextField() {
        if (loadWalletSelf)
            findViewById<CardView>(R.id.accountNumberTextField).visibility = View.INVISIBLE
    }


    /**
     * Chooses between two string arrays depending on whether the stored phone number is in
     * listOfDevNumber. A missing number is looked up as an empty string and so gets the normal
     * list.
     */
    fun setupAmountSpinner() {
        val stringArray: Array<String>
        stringArray = if (listOfDevNumber.contains(prefs.getString(Const.USER_PHONE_NUMBER, ""))) {
            resources.getStringArray(R.array.amountCinecoinDeveloper)
        } else {
            resources.getStringArray(R.array.amountCinecoin)
        }
        val spinner = findViewById<Spinner>(R.id.choose_amount_spinner)
        // Create an ArrayAdapter using the string array and a default spinner layout
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            stringArray
        )
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        spinner.adapter = adapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>,
                selectedItemView: View?,
                position: Int,
                id: Long
            ) {
                // the first entry is not an amount
                if (position > 0) {
                    // Picking the first entry again does not clear amountSelected; the amount
                    // chosen before is kept.
                    amountSelected = stringArray[position]

                }
            }

            // Nothing to do here; amountSelected keeps its last value.
            override fun onNothingSelected(parentView: AdapterView<*>) {
            }

        }
    }

    /**
     * Checks with userExists that phoneNumber belongs to a user. On success it starts the gateway
     * named by from; otherwise it shows the server message. The progress dialog is hidden in both
     * callbacks.
     */
    fun isAccountNumberValid(phoneNumber: String, from: String) {
        HelperClass.showProgressDialog(this, "Checking if the account number is valid")
        disposable.add(apiService.userExists(
            prefs.getString(
                Const.ACCESS_TOKEN,
                null
            ), phoneNumber
        )
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                override fun onError(e: Throwable) {
                    HelperClass.hideProgressDialog()
                    showSuccessAlert(
                        "Info",
                        HelperClass.showError(
                            e,
                            this@LoadCinecoinActivity
                        )
                    )

                }

                override fun onSuccess(response: JsonObject) {
                    HelperClass.hideProgressDialog()
                    Log.d("tag1", response.toString())
                    val status = response["status"]
                    // A false status only shows a toast, and no payment starts.
                    if (status.asBoolean) {
                        // The screen stays for the gateway's result; only an unrecognised value ends it.
                        when(from){
                            "esewa"->esewaPayment()
                            "paypal"->paypalPayment()
                            "khalti"->initializeKhaltiConfig()
                            else->finish()
                        }
                    } else {
                        // A missing "message" key gives null, so the support text is shown
                        // instead.
                        val message = response["message"]
                        Toast.makeText(
                            applicationContext,
                            message?.asString ?: "Please Contact Support.",
                            Toast.LENGTH_LONG
                        ).show()
                    }

                }
            }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /*When a value is returned from launching an activity with startActivityForResult(Intent,
      int).
      requestCode - The integer request code originally supplied to startActivityForResult(),
                    allowing you to identify who this result came from.
      resultcode - The integer result code returned by the child activity through its
                   setResult().
      Intent Object:Intent, which can return result data to the caller.*/
        Log.d("tag1", requestCode.toString())

        //Here we get the result of the payment from Esewa and call 'verifyPayment'
        if (requestCode == 301 && resultCode == RESULT_OK) {
            //It received OK result
            Log.d("tag1", "Activity result OK: Code 301")
            // eSewa is verified with the amount multiplied by 100 ("500" becomes 50000), the same
            // scale Khalti uses.
            val topUpValue = amountSelected!!.toInt() * 100
            /*Inside the Intent, the confirmation extra
            returns a JSON with confirmation details
            As a JSON, single strings with the values, such as referenceId*/
            val result =
                data!!.getStringExtra("com.esewa.android.sdk.paymentConfirmation")
            Log.i(
                "esewaresponse",
                result ?: ""
            )
            // The confirmation extra is a JSON string; the referenceId inside transactionDetails
            // becomes the walletLoad token.
            val jsonObj = JSONObject(result!!) //create json obect from string rep
            val token =
                jsonObj.getJSONObject("transactionDetails").getString("referenceId")
            //Get referenceId from json respnse as token
            verifyPayment("esewa", token, topUpValue)
        } else if (resultCode == RESULT_OK) {//PAYPAL case
            //It received OK result
            val confirm = data!!.getParcelableExtra<PaymentConfirmation?>(
                "com.paypal.android.sdk.paymentConfirmation"
            )
            try {
                // The PayPal payment id sits at response.id in the confirmation JSON; if any step
                // is null, toString below sends the text "null".
                val paymentID = confirm?.toJSONObject()?.getJSONObject("response")?.getString("id")

                verifyPayment(
                    "paypal",
                    paymentID.toString(), amountSelected!!.toInt()
                )

            } catch (e: JSONException) {
                Log.e("tag1", "an extremely unlikely failure occurred: ", e)
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancellation from either gateway shows the same toast and leaves this screen open
            // for another try.
            Toast.makeText(this, "Cancelled By User", Toast.LENGTH_SHORT).show()
        } else if (resultCode == 2) {
            data!!.getStringExtra("com.esewa.android.sdk.paymentConfirmation")
        }
    }

    /**
     * The reverse animation is applied after super.onBackPressed so it matches the close button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }

    /**
     * Cleared after super.onDestroy; cancelled requests then call neither callback, so none of
     * them touches a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Pending requests end with the screen, so no callback runs against it.
        disposable.clear()
    }

    /**
     * Shows a non-cancelable dialog built from error_layout; it can be closed only with its OK
     * button. It is used for failures as well as for information, and the message is rendered as
     * HTML, so tags in server text are applied rather than shown.
     */
    fun showSuccessAlert(title: String, message: String) {
        val alertDialog: AlertDialog = AlertDialog.Builder(
            this, R.style.CustomAlertDialog
        ).create()
        val view = layoutInflater.inflate(R.layout.error_layout, null)
        view.findViewById<TextView>(khalti.R.id.title).text = title
        view.findViewById<TextView>(R.id.msg).text = Html.fromHtml(message)
        val okButton = view.findViewById<Button>(R.id.ok)
        okButton.setOnClickListener { alertDialog.dismiss() }
        alertDialog.setView(view)
        // The window can be null before the dialog is shown, so the animation is set only when one
        // exists.
        if (alertDialog.window != null) {
            alertDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        }
        alertDialog.setCancelable(false)
        alertDialog.show()
        // Called after show, passing 0.7 as the size factor for the dialog.
        DialogsUtils.manageLoadingDisplaySize(this, alertDialog, .7f)
    }

    /**
     * Sends the gateway name, its token and the amount to walletLoad. Callers choose the amount's
     * scale (×100 for eSewa and Khalti, unscaled for PayPal), and this method passes it through
     * unchanged. It builds its own ApiService from ApiClient instead of using the field.
     */
    fun verifyPayment(from: String, token: String, amount: Int) {
        Log.d("tag1", from)
        Log.d("tag1", amount.toString())
        HelperClass.showProgressDialog(this, "Verifying payment...")
        val retrofit = ApiClient.getClient(this)
        val apiService = retrofit!!.create(ApiService::class.java)

        disposable.add(
            apiService.walletLoad(
                prefs.getString(
                    Const.ACCESS_TOKEN,
                    null
                ),
                from,
                token,
                amount, null
            ).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                override fun onError(e: Throwable) {
                    HelperClass.hideProgressDialog()
                    showSuccessAlert(
                        "Info",
                        HelperClass.showError(e, this@LoadCinecoinActivity)
                    )
                }

                override fun onSuccess(response: JsonObject) {
                    HelperClass.hideProgressDialog()
                    Log.d("tag1", response.toString())
                    val status = response["status"]
                    // On success the flow ends the same way as verifyImePayment: a toast, then
                    // MyAccountActivity with CLEAR_TOP, then this screen finishes.
                    if (status.asBoolean) {
                        Toast.makeText(
                            this@LoadCinecoinActivity,
                            "Successfully loaded your wallet.",
                            Toast.LENGTH_LONG
                        ).show()
                        val intent: Intent = Intent(
                            applicationContext,
                            MyAccountActivity::class.java
                        )
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        finish() //called to finish the current activity
                    } else {
                        // Unlike verifyImePayment, a rejection here is shown as a toast, not as an
                        // alert.
                        val message = response["message"]
                        Toast.makeText(
                            applicationContext,
                            message?.asString ?: "Please Contact Support.",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }))

    }

    /**
     * Compared as exact strings with the stored phone number, so a number stored in any other
     * format does not match.
     */
    val listOfDevNumber =
        listOf("+9770000000001", "+9770000000002", "+9770000000003", "+9770000000004", "+9770000000005","+9770000000006")

    companion object {
        // The single key used to save and restore amountSelected across recreation.
        const val AMOUNT_SELECTED = "amountSelected"
    }

}
