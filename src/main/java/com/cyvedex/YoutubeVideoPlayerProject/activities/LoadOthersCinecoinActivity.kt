/*
 * Sells coins to another user's account: the user picks an amount from a spinner, enters a phone
 * number, then taps a payment card. Each card except the CellPay card first runs
 * checkIfMaxCoinReached, which checks the amount and number locally, asks the server about the
 * coin limit and only then starts the card's gateway. eSewa and PayPal return through
 * onActivityResult, Khalti through its checkout listener, and IME Pay through its SDK callback.
 * All of these end in a walletLoad request that credits accountNumber. CCAvenue and Nabil cards
 * instead get a URL from the server and hand it to a separate web payment activity. The flow
 * shares three fields: amountSelected, accountNumber and accountNumberIsValid, and every network
 * request is added to the one CompositeDisposable.
 */
package com.cyvedex.YoutubeVideoPlayerProject.activities

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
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
import com.esewa.android.sdk.payment.ESewaPayment
import com.esewa.android.sdk.payment.ESewaPaymentActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.hbb20.CountryCodePicker
import com.jakewharton.rxbinding2.widget.RxTextView
import com.paypal.android.sdk.payments.PayPalPayment
import com.paypal.android.sdk.payments.PaymentActivity
import com.paypal.android.sdk.payments.PaymentConfirmation
import com.velvivan.imepaysdk.ENVIRONMENT
import com.velvivan.imepaysdk.IMEPayment
import com.velvivan.imepaysdk.IMEPaymentCallback

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

import khalti.checkOut.api.Config
import khalti.checkOut.api.OnCheckOutListener
import khalti.checkOut.helper.KhaltiCheckOut

import org.json.JSONException
import org.json.JSONObject

class LoadOthersCinecoinActivity : AppCompatActivity() {

    companion object {
        /**
         * Bundle key under which onSaveInstanceState stores amountSelected and onCreate reads it
         * back.
         */
        const val AMOUNT_SELECTED = "amountSelected"
    }

    private lateinit var apiService: ApiService
    /**
     * Collects every Rx request subscription made by this activity, so they can be disposed
     * together.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    var amountSelected: String? = null
    lateinit var prefs: SharedPreferences
    /**
     * accountNumber holds the last full number with its plus sign, as accepted by the country code
     * picker. accountNumberIsValid becomes true only from a userExists response with status true.
     * Empty or invalid input sets it false at once.
     */
    var accountNumber: String = ""
    var accountNumberIsValid = false
    var previousActivity: String? = null

    /**
     * If the stored user phone number is one of these exact strings, setupAmountSpinner uses the
     * developer amount array instead of the normal one.
     */
    val listOfDevNumber: List<String> = listOf(
        "+9779800000001", "+9779800000002", "+9779800000003", "+9779800000004", "+9779800000005", "+9779800000006"
    )

    /**
     * Tells the server that the IME Pay transaction with this refId was CANCELLED. It is called
     * only from the IME SDK's cancel callback.
     */
    private fun cancelTransaction(refId: String?) {
        disposable.add(
            apiService.storePaymentStatus(
                prefs.getString(Const.ACCESS_TOKEN, ""),
                "imePay", refId, "CANCELLED"
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(response: JsonObject) {
                        // A reply without "message" gives an empty string, so no toast is shown.
                        // Failures are only logged.
                        var message = if (response.has("message")) response.get("message").asString else ""
                        if (message.isNotEmpty()) {
                            Toast.makeText(this@LoadOthersCinecoinActivity, message, Toast.LENGTH_LONG).show()

                        }
                    }

                    override fun onError(e: Throwable) {
                        Log.e("cinemagharapp", "error in storePaymentStatus call ", e)
                    }

                })
        )
    }

    /**
     * Gate used by most payment cards: action runs only if the local checks pass, the server
     * replies with status true and maxCoinsReached is false. Any other outcome shows a toast or
     * dialog and drops the action.
     */
    private fun checkIfMaxCoinReached(action: () -> Unit) {

        // The dialog is shown before the local checks, so each early return below must hide it
        // again.
        HelperClass.showProgressDialog(this, "Checking if coin is under limit.")

        // A true result here means amountSelected is non-null, which the !! on the amount below
        // relies on.
        if (!checkIfValidBeforePayment()) {
            HelperClass.hideProgressDialog()
            return
        }

        // The amount is sent as the plain spinner value, so "500" is sent as 500. This is not
        // scaled by 100 as in the verify calls.
        disposable.add(
            apiService.isMaxCoinReached(
                prefs.getString(Const.ACCESS_TOKEN, null),
                accountNumber, amountSelected!!.toInt()
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(response: JsonObject) {
                        HelperClass.hideProgressDialog()
                        // A missing "status" key is not guarded here, unlike in handleIMEPay,
                        // which defaults to false.
                        if (response["status"].asBoolean) {
                            val maxReached = response["maxCoinsReached"].asBoolean
                            if (maxReached) {
                                Toast.makeText(
                                    this@LoadOthersCinecoinActivity,
                                    "You cannot load more than 5000 coins.",
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                            } else {
                                // Runs on the main thread after the dialog has closed, so a
                                // gateway can show its own UI.
                                action()
                            }
                        } else {
                            // A status-false reply without a readable "message" falls back to the
                            // support text instead of failing.
                            val errorMessage = try {
                                response["message"].asString
                            } catch (e: Throwable) {
                                Log.e("cinemagharapp", "processPayment error", e)
                                "Please Contact Support."
                            }
                            showSuccessAlert("Error", errorMessage)
                        }
                    }

                    override fun onError(e: Throwable) {
                        HelperClass.hideProgressDialog()
                        // Network and HTTP failures are turned into text by HelperClass.showError
                        // and shown in the same dialog used for errors.
                        showSuccessAlert("Info", HelperClass.showError(e, this@LoadOthersCinecoinActivity))
                    }
                })
        )
    }

    /**
     * The amount is checked before the account flag, so with both missing the user sees only the
     * amount toast.
     */
    private fun checkIfValidBeforePayment(): Boolean {
        return when {
            amountSelected == null -> {
                Toast.makeText(applicationContext, "Please select the amount first.", Toast.LENGTH_LONG).show()
                false
            }
            // This reads the flag as the last userExists reply left it. After an edit to another
            // valid number, it keeps its old value until the new reply arrives.
            accountNumberIsValid -> true
            else -> {
                Toast.makeText(applicationContext, "Please enter a valid account number", Toast.LENGTH_LONG).show()
                false
            }
        }
    }

    /**
     * Builds the eSewa payment from amountSelected and starts the SDK screen with request code
     * 301. onActivityResult matches that code to recognise the eSewa result.
     */
    private fun esewaPayment() {
        val eSewaPayment = ESewaPayment(
            amountSelected,
            "cinecoin" + amountSelected,
            "cinecoin" + amountSelected,
            "afsdaf"
        )
        val intent = Intent(this, ESewaPaymentActivity::class.java)
        intent.putExtra("com.esewa.android.sdk.config", Const.eSewaConfiguration)
        intent.putExtra("com.esewa.android.sdk.payment", eSewaPayment)
        // 301 must stay in step with the check in onActivityResult. Any other code with RESULT_OK
        // is read as a PayPal result there.
        startActivityForResult(intent, 301)
    }

    /**
     * Asks the server for a CCAvenue payment URL for the wallet load of accountNumber. It is
     * reached only through checkIfMaxCoinReached, which has already checked amountSelected.
     */
    private fun handleCCAvenue() {
        disposable.add(
            apiService.ccAvenuePayment(
                prefs.getString(Const.ACCESS_TOKEN, ""),
                "wallet", "app", null, null, null, amountSelected!!.toInt(), accountNumber, ""
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(t: JsonObject) {
                        // Only status true moves on. A missing or false status, and any request
                        // error, leaves the user on this screen with nothing shown.
                        if (t.has("status")) {
                            val status = t["status"].asBoolean
                            if (status) {
                                val secureUrl = if (t.has("url")) t["url"].asString else ""
                                // A reply with status true but no "url" still opens the payment
                                // screen, with an empty string.
                                handleCCAvenueSecureUrl(secureUrl)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        Log.e("cinemagharapp", e.message, e)
                    }

                })
        )
    }

    /**
     * Shared by all nine Indian payment cards in onCreate. They differ only in which card was
     * tapped, not in the request sent.
     */
    private fun handleCCAvenueCardClick() {
        checkIfMaxCoinReached {
            handleCCAvenue()
        }
    }

    /**
     * Hands the URL to IndiaPaymentActivity and closes this screen. No walletLoad verification
     * happens in this class for CCAvenue.
     */
    private fun handleCCAvenueSecureUrl(secureUrl: String) {
        val intent = Intent(this, IndiaPaymentActivity::class.java)
        intent.putExtra("secureUrl", secureUrl)
        startActivity(intent)
        // The caller gets RESULT_OK as soon as the web payment screen opens, before that payment
        // has finished.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Two-step IME Pay flow: get an order id from the server, then pass it to performImePayment.
     * The amount is sent unscaled, as in the limit check.
     */
    private fun handleIMEPay() {
        HelperClass.showProgressDialog(this, "Processing...")

        disposable.add(
            apiService.generateOrderId(
                prefs.getString(Const.ACCESS_TOKEN, null),
                "wallet", "app", "", "imePay", amountSelected?.toInt(), accountNumber, 0, ""
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(t: JsonObject) {
                        HelperClass.hideProgressDialog()
                        // A reply without "status" counts as a failure, so "orderId" is read only
                        // when status is true.
                        val status = if (t.has("status")) t["status"].asBoolean else false
                        if (status) {
                            val orderId = t["orderId"].asString
                            performImePayment(orderId)
                        } else {
                            Toast.makeText(this@LoadOthersCinecoinActivity, "Error!! Please Contact Support.", Toast.LENGTH_LONG)
                                .show()
                        }
                    }

                    override fun onError(e: Throwable) {
                        HelperClass.hideProgressDialog()
                        Toast.makeText(this@LoadOthersCinecoinActivity, "Error!! Please Contact Support.", Toast.LENGTH_LONG)
                            .show()
                        Log.e("cinemagharapp", "generateOrderId error", e)
                    }

                })
        )
    }

    /**
     * Asks the server for a Nabil Bank card payment URL. The three Nabil cards share this path
     * through handleNabilCardClick.
     */
    private fun handleNabilBankCard() {
        disposable.add(
            apiService.nabilBankPayment(
                prefs.getString(Const.ACCESS_TOKEN, ""),
                "wallet",
                null,
                null,
                null,
                amountSelected!!.toInt(), accountNumber, ""
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(t: JsonObject) {
                        Log.d("cinemagharapp", t.toString())
                        // A refused request comes without "url", and its message is shown instead.
                        if (!t.has("url")) {
                            Toast.makeText(applicationContext, t["message"]?.asString ?: "Please Contact Support.", Toast.LENGTH_LONG).show()
                            return
                        }
                        Log.d("cinemagharapp", t["url"].asString)
                        handleNabilBankSecureUrl(t["url"].asString)
                    }

                    override fun onError(e: Throwable) {
                        Log.e("cinemagharapp", e.message, e)
                    }

                })
        )
    }

    /**
     * Unlike the CCAvenue path, this finishes without calling setResult, so the caller sees the
     * default result.
     */
    private fun handleNabilBankSecureUrl(secureUrl: String) {
        val intent = Intent(this, NabilPaymentActivity::class.java)
        intent.putExtra("secureUrl", secureUrl)
        startActivity(intent)
        finish()
    }

    /**
     * Used by the Mastercard, Visa and Nepal Mastercard cards, so all three reach the same
     * request.
     */
    private fun handleNabilCardClick() {
        checkIfMaxCoinReached {
            handleNabilBankCard()
        }
    }

    /**
     * Opens Khalti checkout for amountSelected. On success it sends the Khalti token to
     * verifyPayment with the same scaled amount.
     */
    private fun initializeKhaltiConfig() {

        // The amount is scaled by 100, so a choice of "500" becomes 50000. It is given to Khalti
        // as a Long and to verifyPayment as an Int.
        val amount: Int = amountSelected!!.toInt() * 100

        val config: Config = Config(
            Const.khaltiPublicKey,
            "cinecoin" + amountSelected, "cinecoin" + amountSelected, null,
            amount.toLong(), object : OnCheckOutListener {
                override fun onError(action: String?, message: String?) {
                    Toast.makeText(applicationContext, "Try Again", Toast.LENGTH_LONG).show()
                }

                override fun onSuccess(data: HashMap<String, Any>?) {
                    // This expects the success map to hold a String under "token". A null map or a
                    // missing token throws here.
                    verifyPayment("khalti", data!!["token"] as String, amount)
                }

            })
        // Checkout is shown at once. The listener above is the only way its result comes back to
        // this activity.
        KhaltiCheckOut(this, config).show()
    }

    /**
     * Asks the server whether phoneNumber belongs to a user, and stores the answer in
     * accountNumberIsValid. Replies can arrive in any order, so the last reply sets the flag.
     */
    private fun isAccountNumberValid(phoneNumber: String) {
        disposable.add(
            apiService.userExists(
                prefs.getString(Const.ACCESS_TOKEN, null),
                phoneNumber
            )
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(response: JsonObject) {
                        Log.d("tag1", response.toString())
                        // The "status" boolean is copied as it is: true lets
                        // checkIfValidBeforePayment pass, and false blocks payment with the
                        // account toast.
                        accountNumberIsValid = response["status"].asBoolean
                    }

                    // On error the flag keeps whatever value it had before. Only the dialog tells
                    // the user.
                    override fun onError(e: Throwable) {
                        showSuccessAlert("Info", HelperClass.showError(e, this@LoadOthersCinecoinActivity))
                    }

                })
        )
    }

    private fun paypalPayment() {
        // Integer division runs before BigDecimal is built, so "500" gives a 5 USD payment.
        // Request code 0 then routes the result to the non-301 branch of onActivityResult.
        val payment = PayPalPayment(
            BigDecimal(amountSelected!!.toInt() / 100),
            "USD",
            "cinecoin" + amountSelected,
            "sale"
        )
        val intent = Intent(this, PaymentActivity::class.java)
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", Const.payPalConfig)
        intent.putExtra("com.paypal.android.sdk.payment", payment)
        // Request code 0 is the only one besides 301 that this activity starts for a result.
        startActivityForResult(intent, 0)
    }

    /**
     * Starts a live IME Pay payment for orderId. The SDK then calls back either onSuccess, which
     * goes on to server verification, or onTransactionCancelled, which reports the cancel to the
     * server.
     */
    private fun performImePayment(orderId: String) {
        val imePayment = IMEPayment(this, ENVIRONMENT.LIVE)
        imePayment.performPaymentV1(
            Const.IME_MERCHANT_CODE, "Cinemaghar"/* MERCHANT_NAME */,
            Const.IME_INITIATE_PAYMENT_URL, Const.IME_DELIVARY_URL, amountSelected,
            orderId, Const.IME_MODULE, "<ime-username>"/* USERNAME */, "<ime-password>"/* PASSWORD */,
            object : IMEPaymentCallback {
                override fun onSuccess(
                    responseCode: Int,
                    responseDescription: String?,
                    transactionId: String?,
                    msisdn: String?,
                    amount: String?,
                    refId: String?
                ) {
                    Log.d("cinemagharapp", "responseCode :$responseCode")
                    Log.d("cinemagharapp", "responseDescription :$responseDescription")
                    Log.d("cinemagharapp", "transactionId :$transactionId")
                    Log.d("cinemagharapp", "msisdn :$msisdn")
                    Log.d("cinemagharapp", "amount :$amount")
                    Log.d("cinemagharapp", "refId :$refId")
                    // The amount passed on is the one IME reports, not amountSelected.
                    // verifyImePayment scales it by 100.
                    verifyImePayment(transactionId, msisdn, amount, refId)
                }

                override fun onTransactionCancelled(refId: String?) {
                    Log.d("cinemagharapp", "cancelled")
                    // A cancelled IME payment is not retried. The server only gets a CANCELLED
                    // status for refId.
                    cancelTransaction(refId)
                }
            }
        )
    }

    /**
     * Links the number field to the country code picker, then re-validates on every text change.
     * accountNumber and accountNumberIsValid follow what the user types.
     */
    private fun setupAccountNumberTextField() {
        val ccp = findViewById<CountryCodePicker>(R.id.ccp)
        // After this the picker reads the field's digits, so isValidFullNumber and
        // fullNumberWithPlus below reflect the selected country plus the typed number.
        ccp.registerCarrierNumberEditText(findViewById<TextInputEditText>(R.id.editTextAccountNumber))
        // RxTextView emits the current text as soon as it is subscribed. So an empty field starts
        // with the flag false, and each edit with a valid number sends a new userExists request.
        RxTextView.textChanges(findViewById<TextInputEditText>(R.id.editTextAccountNumber)).subscribe(
            object : Consumer<CharSequence> {
                override fun accept(t: CharSequence?) {
                    // The length is read from the view, not from the emitted t, so both empty and
                    // non-empty text are handled by the same view lookup.
                    if (findViewById<TextInputEditText>(R.id.editTextAccountNumber).length() > 0) {
                        // Only a number the picker accepts is sent to the server. Partial input
                        // never triggers a userExists request.
                        if (ccp.isValidFullNumber) {
                            accountNumber = ccp.fullNumberWithPlus
                            isAccountNumberValid(accountNumber)
                            findViewById<TextInputLayout>(R.id.phone_number_text_input).error = null

                        } else {
                            // An invalid number clears the flag at once and shows the field error.
                            // accountNumber still holds the last valid number.
                            accountNumberIsValid = false
                            findViewById<TextInputLayout>(R.id.phone_number_text_input).error =
                                "Enter Valid mobile number"
                            findViewById<TextView>(R.id.textinput_error).setPadding(0, 4, 0, 0)
                        }
                    } else {
                        accountNumberIsValid = false
                    }
                }

            }
        )

    }

    /**
     * Fills the amount spinner from a string array chosen by the logged-in phone number.
     * Selections update amountSelected.
     */
    private fun setupAmountSpinner() {
        // Developer accounts get their own list of amounts
        val amount: Array<out String> =
            if (listOfDevNumber.contains(
                    prefs.getString(
                        Const.USER_PHONE_NUMBER,
                        ""
                    )
                )
            ) {
                // The developer array is used only on an exact match with a listOfDevNumber entry.
                // A missing stored number reads as "" and gets the normal array.
                resources.getStringArray(R.array.amountCinecoinDeveloper)
            } else {
                resources.getStringArray(R.array.amountCinecoin)
            }
        findViewById<Spinner>(R.id.choose_amount_spinner).run {
            adapter = ArrayAdapter<String>(
                this@LoadOthersCinecoinActivity,
                android.R.layout.simple_spinner_item,
                amount
            ).apply {

                setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item
                )

            }

            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Entry 0 is never taken as an amount. A call for position 0 leaves
                    // amountSelected unchanged, so a value restored from saved state is kept until
                    // the user picks another entry.
                    if (position > 0) {
                        amountSelected = amount[position]
                    }

                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }
        }

    }

    /**
     * Sends the four IME callback values to walletLoad as one JSON string. The amount is scaled by
     * 100, so an IME amount of "500" is sent as 50000.
     */
    private fun verifyImePayment(
        transactionId: String?,
        msisdn: String?,
        amount: String?,
        refId: String?
    ) {
        HelperClass.showProgressDialog(this@LoadOthersCinecoinActivity, "Verifying Payment")

        // The map keeps insertion order, and JSONObject turns it into the single token string the
        // walletLoad call takes.
        val imePayDetails = mutableMapOf<String, String?>().apply {
            put("transactionId", transactionId)
            put("msisdn", msisdn)
            put("amount", amount)
            put("refId", refId)
        }

        // amount comes from the IME callback and must be a whole-number string. The !! and toInt
        // throw on null or on a value such as "500.00".
        disposable.add(
            apiService.walletLoad(
                prefs.getString(Const.ACCESS_TOKEN, null),
                "imePay",
                JSONObject(imePayDetails.toMap()).toString(), amount!!.toInt() * 100, accountNumber
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(response: JsonObject) {
                        HelperClass.hideProgressDialog()
                        // On success, CLEAR_TOP brings an existing MyAccountActivity to the front
                        // and removes the activities above it. finish then closes this one.
                        if (response["status"].asBoolean) {
                            Toast.makeText(
                                this@LoadOthersCinecoinActivity,
                                "Successfully loaded other's wallet.",
                                Toast.LENGTH_LONG
                            )
                                .show()
                            val intent =
                                Intent(applicationContext, MyAccountActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(intent)
                            finish()
                        } else {
                            // Same message fallback as in checkIfMaxCoinReached. Failures go to
                            // the dialog, not a toast as in verifyPayment.
                            val errorMessage = try {
                                response["message"].asString
                            } catch (e: Throwable) {
                                Log.e("cinemagharapp", "processPayment error", e)
                                "Please Contact Support."
                            }
                            showSuccessAlert("Error", errorMessage)
                        }
                    }

                    override fun onError(e: Throwable) {
                        HelperClass.hideProgressDialog()
                        showSuccessAlert("Info", HelperClass.showError(e, this@LoadOthersCinecoinActivity))
                    }

                })
        )
    }

    /**
     * Routes results from the SDK screens started here. Code 301 with OK is an eSewa confirmation,
     * any other code with OK is a PayPal confirmation, and a cancel only shows a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("tag1", "$requestCode")
        if (requestCode == 301 && resultCode == Activity.RESULT_OK) {
            Log.d("tag1", "Activity result OK: Code 301")
            // eSewa is verified with the amount scaled by 100, the same as Khalti: "500" becomes
            // 50000.
            val amount: Int = amountSelected!!.toInt() * 100

            val paymentResponse: String? = data!!.getStringExtra("com.esewa.android.sdk.paymentConfirmation")

            // The eSewa reference id comes from transactionDetails.referenceId in the confirmation
            // JSON. It is sent to verifyPayment as the token.
            val jsonObject = JSONObject(paymentResponse!!).getJSONObject("transactionDetails")
            val refId: String = jsonObject.getString("referenceId")
            verifyPayment("esewa", refId, amount)

        } else if (resultCode == Activity.RESULT_OK && requestCode != 301) {
            // A missing confirmation turns paymentId into null. toString then sends the text
            // "null" to verifyPayment instead of failing.
            val confirmation = data!!.getParcelableExtra<PaymentConfirmation>("com.paypal.android.sdk.paymentConfirmation")

            try {
                val paymentId = confirmation?.toJSONObject()?.getJSONObject("response")?.getString("id")
                // Unlike the eSewa and Khalti branches, the PayPal branch sends amountSelected
                // unscaled.
                verifyPayment("paypal", paymentId.toString(), amountSelected!!.toInt())
            } catch (e: JSONException) {
                Log.e("tag1", "an extremely unlikely failure occurred: ", e)
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Any request started here that the user cancels ends with only this toast. No server
            // call is made.
            Toast.makeText(this, "Cancelled By User", Toast.LENGTH_SHORT).show()
        } else if (resultCode == 2) {
            data!!.getStringExtra("com.esewa.android.sdk.paymentConfirmation")
        }
    }

    /**
     * Plays the reverse slide animation when leaving with the back button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }

    /**
     * Sets up the window, restores the amount, creates the API service and wires every payment
     * card. apiService and prefs must be set before any click handler or helper uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On Android 11 and later the window draws edge to edge with setDecorFitsSystemWindows.
        // Older versions get the same layout through the legacy system UI flags.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        // Only the amount survives a recreation. The account number is rebuilt from the text
        // field.
        if (savedInstanceState != null) {
            amountSelected = savedInstanceState.getString(AMOUNT_SELECTED)
        }

        // prefs must be ready before setupAmountSpinner and every request, since they read the
        // phone number and access token from it.
        prefs = PrefUtils.customPrefs(this, Const.preferenceName)
        setContentView(R.layout.activity_load_cinecoins)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)


        // The !! throws here if ApiClient returns no client. No card handler can run without
        // apiService.
        val retrofit = ApiClient.getClient(this)
        apiService = retrofit!!.create(ApiService::class.java)

        // The close button finishes with the same back animation as onBackPressed.
        findViewById<ImageView>(R.id.fab).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
        }

        // eSewa, Khalti, PayPal and IME Pay each pass their starter as the action to
        // checkIfMaxCoinReached, so they start only after the server limit check.
        findViewById<CardView>(R.id.esewa_card).setOnClickListener {
            checkIfMaxCoinReached {
                esewaPayment()
            }
        }

        findViewById<CardView>(R.id.khalti_card).setOnClickListener {
            checkIfMaxCoinReached {
                initializeKhaltiConfig()
            }
        }

        findViewById<CardView>(R.id.paypal_card).setOnClickListener {
            checkIfMaxCoinReached {
                paypalPayment()
            }
        }

        // These nine cards all start the same CCAvenue request through handleCCAvenueCardClick.
        findViewById<CardView>(R.id.g_pay_card).setOnClickListener {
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

        findViewById<ImageView>(R.id.notification).setOnClickListener {
            startActivity(Intent(this, NotificationListActivity::class.java))
        }

        // These three cards all start the same Nabil Bank request through handleNabilCardClick.
        findViewById<CardView>(R.id.mastercard_card).setOnClickListener {
            handleNabilCardClick()
        }

        findViewById<CardView>(R.id.visa_card).setOnClickListener {
            handleNabilCardClick()
        }

        findViewById<CardView>(R.id.master_card_nepal).setOnClickListener {
            handleNabilCardClick()
        }

        // Both setups call findViewById, so they must run after setContentView.
        setupAmountSpinner()
        setupAccountNumberTextField()

        // This card starts no payment. It only shows a toast.
        findViewById<CardView>(R.id.cellpay_card).setOnClickListener {
            Toast.makeText(this, "Coming Soon", Toast.LENGTH_LONG).show()
        }

        // IME Pay passes the limit check first, then handleIMEPay gets the order id.
        findViewById<CardView>(R.id.ime_pay_card).setOnClickListener {
            checkIfMaxCoinReached {
                handleIMEPay()
            }
        }

    }

    /**
     * Stores only amountSelected. A null amount is stored as null and restored as null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(AMOUNT_SELECTED, amountSelected)
    }

    /**
     * Credits accountNumber with the payment proved by token from the named gateway ("khalti",
     * "esewa" or "paypal"). amount is sent as given, so callers do any scaling first.
     */
    fun verifyPayment(from: String, token: String, amount: Int) {
        Log.d("tag1", from)
        Log.d("tag1", "$amount")
        Log.d("tag1", accountNumber)
        HelperClass.showProgressDialog(this, "Verifying payment...")
        val retrofit = ApiClient.getClient(this)
        // Builds its own ApiService from ApiClient instead of using the field set in onCreate.
        val service = retrofit!!.create(ApiService::class.java)
        disposable.add(
            service.walletLoad(
                prefs.getString(Const.ACCESS_TOKEN, null),
                from, token, amount, accountNumber
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(response: JsonObject) {
                        HelperClass.hideProgressDialog()
                        Log.d("tag1", response.toString())
                        // Success goes to MyAccountActivity exactly as in verifyImePayment.
                        if (response["status"].asBoolean) {
                            Toast.makeText(
                                this@LoadOthersCinecoinActivity,
                                "Successfully loaded other's wallet.",
                                Toast.LENGTH_LONG
                            ).show()
                            val intent =
                                Intent(applicationContext, MyAccountActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(intent)
                            finish()

                        } else {

                            // On failure this toast reads "message" directly. A reply without it
                            // throws, unlike the guarded fallback in verifyImePayment.
                            Toast.makeText(
                                applicationContext,
                                response["message"].asString, Toast.LENGTH_LONG
                            )
                                .show()
                        }

                    }

                    // Network failures still use the dialog, matching the other requests.
                    override fun onError(e: Throwable) {
                        HelperClass.hideProgressDialog()
                        showSuccessAlert("Info", HelperClass.showError(e, this@LoadOthersCinecoinActivity))
                    }

                })
        )
    }

    /**
     * Shows a custom dialog with a title and an HTML message, used for both "Error" and "Info"
     * titles. Only its OK button closes it.
     */
    fun showSuccessAlert(title: String, message: String) {
        val alertDialog = AlertDialog.Builder(this, R.style.CustomAlertDialog).create()
        val dialogLayout: View = layoutInflater.inflate(R.layout.error_layout, null)
        val tvtitle: TextView = dialogLayout.findViewById(R.id.title)
        tvtitle.text = title
        val tvmsg: TextView = dialogLayout.findViewById(R.id.msg)
        // The message goes through HelperClass.fromHtml, so server text with markup is shown
        // formatted rather than as raw tags.
        tvmsg.text = HelperClass.fromHtml(message)
        val ok: Button = dialogLayout.findViewById(R.id.ok)
        ok.setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.setView(dialogLayout)
        val window: Window? = alertDialog.window
        if (window != null) {
            val layoutParams: WindowManager.LayoutParams? = window.attributes
            layoutParams?.windowAnimations = R.style.DialogAnimation
        }
        // Back presses and outside taps do not close the dialog, so the user must tap OK.
        alertDialog.setCancelable(false)
        alertDialog.show()
        // Called after show, since the dialog window must exist before DialogsUtils can resize it
        // with the 0.7f factor.
        DialogsUtils.manageLoadingDisplaySize(this, alertDialog, 0.7f)

    }
}
