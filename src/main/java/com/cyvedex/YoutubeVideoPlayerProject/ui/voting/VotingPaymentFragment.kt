/*
 * Lets the user pay for a vote package through one of several gateways, then has the backend
 * confirm the payment. newInstance passes the price and display text as arguments. onAttach
 * prepares prefs, apiService and the country code, and onActivityCreated shows the price and
 * connects each payment card to its handler. eSewa and PayPal report back through
 * onActivityResult, Khalti and IME Pay through callbacks, and each success ends in verifyPayment
 * or verifyImePayment, which show a voucher or an error. The card and bank tiles instead ask the
 * server for a secure URL and open a separate activity.
 */
package com.cyvedex.YoutubeVideoPlayerProject.ui.voting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.cyvedex.YoutubeVideoPlayerProject.IndiaPaymentActivity
import com.cyvedex.YoutubeVideoPlayerProject.NabilPaymentActivity
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.pinentry.PinView
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.ACCESS_TOKEN
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.COUNTRY_CODE_VALUE
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.IME_DELIVARY_URL
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.IME_INITIATE_PAYMENT_URL
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.IME_MERCHANT_CODE
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.IME_MODULE
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.USER_UNIQUE_ID
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.eSewaConfiguration
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.khaltiPublicKey
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.payPalConfig
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const.preferenceName
import com.cyvedex.YoutubeVideoPlayerProject.utility.DialogsUtils
import com.cyvedex.YoutubeVideoPlayerProject.utility.DialogsUtils.manageLoadingDisplaySize
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass.fromHtml
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass.hideProgressDialog
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass.showProgressDialog
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.esewa.android.sdk.payment.ESewaPayment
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
import org.json.JSONObject

/**
 * These are the bundle keys that newInstance writes and onCreate reads back.
 */
private const val ARG_PRICE = "price"
private const val ARG_DISPLAY_PRICE = "display_price"

class VotingPaymentFragment : Fragment() {
    /**
     * The package price passed in by VotingFragment. It stays null until onCreate reads the
     * arguments, and every handler unwraps it with !!. Gateways scale it differently:
     * paypalPayment divides it by 100, Khalti and the default amount of verifyPayment multiply it
     * by 100, and eSewa, IME Pay, handleCCAvenue and handleNabilBankCard send it unchanged.
     */
    private var votePrice: Int? = null
    /**
     * Ready-made price text; when it is null or blank, onActivityCreated builds a label from
     * votePrice and countryCodeValue instead.
     */
    private var displayPrice: String? = null

    lateinit var apiService : ApiService
    lateinit var prefs : SharedPreferences

    /**
     * Collects every pending API call so that onDestroy can cancel them together.
     */
    private val disposable = CompositeDisposable()
    /**
     * Filled in onAttach, which runs before onActivityCreated reads it to pick the price format.
     */
    private var countryCodeValue: String = ""

    /**
     * Tells the server that the IME Pay transaction with this refId was CANCELLED. The reply's
     * message, or a default text, is shown in an alert titled Error, and a failed call shows the
     * error text from HelperClass.showError.
     */
    private fun cancelTransaction(refId: String?){
        disposable.add(apiService.storePaymentStatus(prefs.getString(ACCESS_TOKEN,""), "imePay", refId, "CANCELLED")
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(
                object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(response: JsonObject) {
                        // A missing message gives the default text. A message that is not a string
                        // makes asString throw, and that also falls back to the default.
                        val msg =  try{
                            if(response.has("message")){
                                response.get("message").asString;
                            }
                            else{
                                "Some Error Occurred. Please Contact Support."
                            }
                        }catch (e : Exception){
                            Log.e("cinemagharapp", "error extracting message", e)
                            "Some Error Occurred. Please Contact Support."
                        }
                        // An empty server message shows no alert at all.
                        if(msg.length>0) showSuccessAlert("Error",msg)
                    }

                    override fun onError(e: Throwable) {
                        Log.e("cinemagharapp", "error in storePaymentStatus call ", e)
                        showSuccessAlert("Error",HelperClass.showError(e, requireContext()))
                    }
                }
            ))
    }

    /**
     * getInt returns 0 when the key is missing; with no arguments bundle, both fields stay null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            votePrice = it.getInt(ARG_PRICE)
            displayPrice =  it.getString(ARG_DISPLAY_PRICE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_payment_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)
        val priceBtn = requireView().findViewById<TextView>(R.id.price)
        // Server-supplied display text wins; the when runs only when that text is null or blank.
        // For example, votePrice 160 with country "in" gives 160 / 1.6f = 100.0, so indiaPrice
        // receives "100.0". votePrice 250 in any country other than "in" or "np" uses integer
        // division, 250 / 100 = 2, so dollarPrice receives "2".
        if(displayPrice!=null && !displayPrice!!.isBlank()){
            priceBtn.text = displayPrice
        }
        else{
            priceBtn.text = when(countryCodeValue){
                "in" -> {
                    val price = votePrice?.div(1.6f).toString()
                    resources.getString(R.string.indiaPrice,price)
                }
                "np" ->{
                    resources.getString(R.string.nepaliPrice, votePrice.toString())
                }
                else -> {
                    val price = votePrice?.div(100).toString()
                    resources.getString(R.string.dollarPrice,price)
                }
            }
        }
        val title = requireView().findViewById<TextView>(R.id.purchase_video_title)
        title.text = "Buy Votes"
        // Hands Back to the activity, whose default handling pops the back stack entry that
        // VotingFragment added.
        requireView().findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            requireActivity().onBackPressed()
        }
        requireView().findViewById<CardView>(R.id.paypal_card).setOnClickListener {
            paypalPayment()
        }
        requireView().findViewById<CardView>(R.id.khalti_card).setOnClickListener {
            initializeKhaltiConfig()
        }
        requireView().findViewById<CardView>(R.id.esewa_card).setOnClickListener {
            esewaPayment()
        }
        // All of these Indian payment tiles run the same handleCCAvenue flow, so they differ only
        // in which card the user taps.
        requireView().findViewById<CardView>(R.id.g_pay_card).setOnClickListener {
            handleCCAvenue()
        }
        requireView().findViewById<CardView>(R.id.bhim_card).setOnClickListener {
            handleCCAvenue()
        }
        requireView().findViewById<CardView>(R.id.phone_pe_card).setOnClickListener {
            handleCCAvenue()
        }
        requireView().findViewById<CardView>(R.id.indian_card).setOnClickListener {
            handleCCAvenue()
        }
        requireView().findViewById<CardView>(R.id.paytm_card).setOnClickListener {
            handleCCAvenue()
        }
        requireView().findViewById<CardView>(R.id.india_net_banking_card).setOnClickListener {
            handleCCAvenue()
        }
        requireView().findViewById<CardView>(R.id.jio_money_card).setOnClickListener {
            handleCCAvenue()
        }
        requireView().findViewById<CardView>(R.id.freecharge_card).setOnClickListener {
            handleCCAvenue()
        }
        requireView().findViewById<CardView>(R.id.mobi_kwik_card).setOnClickListener {
            handleCCAvenue()
        }
        // The cineCoin and cellpay tiles only show a Coming Soon toast.
        requireView().findViewById<CardView>(R.id.cineCoin).setOnClickListener {
            Toast.makeText(requireContext(), "Coming Soon.", Toast.LENGTH_LONG).show()
        }
        // The four card tiles, international and Nepal, share the same handleNabilBankCard flow.
        requireView().findViewById<CardView>(R.id.mastercard_card).setOnClickListener {
            handleNabilBankCard()
        }
        requireView().findViewById<CardView>(R.id.master_card_nepal).setOnClickListener {
            handleNabilBankCard()
        }
        requireView().findViewById<CardView>(R.id.visa_card).setOnClickListener {
            handleNabilBankCard()
        }
        requireView().findViewById<CardView>(R.id.visa_card_nepal).setOnClickListener {
            handleNabilBankCard()
        }
        requireView().findViewById<CardView>(R.id.cellpay_card).setOnClickListener {
            Toast.makeText(getContext(), "Coming Soon", Toast.LENGTH_LONG).show()
        }

        requireView().findViewById<CardView>(R.id.ime_pay_card).setOnClickListener {
            handleIMEPay()
        }
        // The promo code box is made INVISIBLE, so it still takes layout space, while the coupon
        // box is removed with GONE.
        val frameLayout  = requireView().findViewById<FrameLayout>(R.id.promocode)
        frameLayout.visibility  =  View.INVISIBLE;

        val frameLayoutCoupon  = requireView().findViewById<FrameLayout>(R.id.subscribeViaCoupon)
        frameLayoutCoupon.visibility  =  View.GONE;
    }

    /**
     * Runs before onCreate and onActivityCreated, so prefs, apiService and countryCodeValue are
     * ready for them. A stored country code is reused; otherwise the network country ISO from
     * TelephonyManager is taken and cached. If the network reports none, the empty string is
     * stored, so the lookup repeats on the next attach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        prefs = PrefUtils.customPrefs(context, preferenceName)
        apiService = ApiClient.getClient(context.applicationContext)!!.create(ApiService::class.java)
        countryCodeValue = prefs.getString(COUNTRY_CODE_VALUE, "") ?: ""
        if(countryCodeValue == "")
        {
            val telephonyManager = requireActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            countryCodeValue = telephonyManager.networkCountryIso
            PrefUtils.set(prefs, COUNTRY_CODE_VALUE, countryCodeValue)
        }
    }

    /**
     * Both SDK activities report here. Request code 301 is the one esewaPayment uses; any other
     * request with RESULT_OK is read as a PayPal confirmation, and paypalPayment uses 0. The two
     * ifs are separate, so a cancelled eSewa result still reaches the RESULT_CANCELED toast below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 301 && resultCode == Activity.RESULT_OK) {

            // The eSewa confirmation is a JSON string; its transactionDetails.referenceId becomes
            // the token passed to verifyPayment with the default amount, votePrice * 100.
            val s = data!!.getStringExtra("com.esewa.android.sdk.paymentConfirmation")
            Log.i("esewaresponse", s?:"")

            val reponse = JSONObject(s)
            val transctionDetails = reponse.getJSONObject("transactionDetails")
            val uniqueId = transctionDetails.getString("referenceId")
            verifyPayment("esewa", uniqueId)
        }
        if (resultCode == Activity.RESULT_OK && requestCode != 301) {

            // The PayPal payment id is read from the confirmation's response object. It is
            // verified with the unscaled votePrice passed explicitly as amount, not with the
            // default votePrice * 100.
            val confirm = data!!.getParcelableExtra<PaymentConfirmation>("com.paypal.android.sdk.paymentConfirmation")
            val response = confirm?.toJSONObject()!!.getJSONObject("response")
            val paymentId = response.getString("id")
            verifyPayment("paypal", paymentId, votePrice!!)

        } else if (resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(requireActivity(), "Payment cancelled", Toast.LENGTH_LONG).show()
        } else if (resultCode == 2) {
            Toast.makeText(requireActivity(), "Payment invalid", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Opens the eSewa SDK activity with request code 301 so that onActivityResult can recognise
     * the result. The price is sent unchanged as a string, and the product id is the stored
     * USER_UNIQUE_ID followed by "-voting".
     */
    private fun esewaPayment(){
        val price = votePrice!!.toString()
        val uniqueId = prefs.getString(USER_UNIQUE_ID,"") + "-voting"
        val eSewaPayment = ESewaPayment(price, "Comedy champions voting", uniqueId, "https://staging.vendor.example/ipn/esewa")
        val intent = Intent(activity, ESewaPaymentActivity::class.java)
        intent.putExtra("com.esewa.android.sdk.config", eSewaConfiguration)
        intent.putExtra("com.esewa.android.sdk.payment", eSewaPayment)
        startActivityForResult(intent, 301)
    }

    /**
     * For example, votePrice 250 gives 250 / 100.0f = 2.5f. Building the BigDecimal from the
     * string "2.5" keeps that decimal text exactly, and the amount is charged in USD as a sale.
     * Request code 0 sends the result into the PayPal branch of onActivityResult.
     */
    private fun paypalPayment() {
        val amount = BigDecimal(votePrice!!.div(100.0f).toString())
        val payment = PayPalPayment(amount, "USD", "Comedy Champions Voting", "sale")
        val intent = Intent(requireContext(), PaymentActivity::class.java)
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", payPalConfig)
        intent.putExtra("com.paypal.android.sdk.payment", payment)
        startActivityForResult(intent, 0)
    }

    /**
     * Khalti receives votePrice * 100 as a Long, so 250 becomes 25000, and the same "-voting"
     * product id that eSewa uses. On success, the SDK's token goes to verifyPayment; any error
     * shows only a Try Again toast.
     */
    private fun initializeKhaltiConfig(){
        val publicKey = khaltiPublicKey
        val uniqueId =  (prefs.getString(USER_UNIQUE_ID, "") + "-voting")
        val productPrice = (votePrice!! * 100).toLong()
        val productName = "Comedy Champions Voting"
        val productUrl = "https://vendor.example/prabhu-pay-voting"

        val builder = Config(
            publicKey, uniqueId, productName,
            productUrl, productPrice,
            object : OnCheckOutListener {
                override fun onSuccess(data: HashMap<String, Any?>?) {
                    verifyPayment("khalti", data!!["token"] as String)
                }
                override fun onError(action: String?, message: String?) {
                    Toast.makeText(requireContext().applicationContext, "Try Again",Toast.LENGTH_LONG).show()
                }

            })

        val checkOut = KhaltiCheckOut(requireContext(), builder)
        checkOut.show()

    }

    /**
     * Final step for eSewa, PayPal, Khalti and the PIN wallet. The server processes the gateway
     * name and token as a voting purchase, with amount defaulting to votePrice * 100, so 250
     * becomes 25000. A true status shows the voucher code, or the empty-coupon dialog when the
     * reply has none. A false status or a failed call shows the server's message or an error text
     * in showSuccessAlert. The progress dialog is hidden on every path.
     */
    fun verifyPayment(from : String, token : String, amount : Int = votePrice!! * 100){
        showProgressDialog(requireContext(),"Verifying payment...")
        disposable.add(apiService.processPayment(prefs.getString(ACCESS_TOKEN, null), from, token, "voting",
            "", 1, 0,0,null, amount)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                override fun onSuccess(response: JsonObject) {
                    hideProgressDialog()
                    val status : Boolean = response.get("status").asBoolean
                    if(status){
                        val voucherCode = if(response.has("voucherCode")) response.get("voucherCode").asString else ""
                        if(voucherCode.length==0){
                            DialogsUtils.showEmptyCouponCode(requireActivity())
                        }
                        else{
                            DialogsUtils.showCouponCode(voucherCode, requireActivity())

                        }

                    } else{
                        val msg =  if(response.has("message")) response.get("message").asString else "Some Error Occurred. Please Contact Support."
                        showSuccessAlert("Error",msg)
                    }
                }
                override fun onError(e: Throwable) {
                    hideProgressDialog()
                    showSuccessAlert("Error",HelperClass.showError(e, requireContext()))
                }
            }))
    }

    // Start of cc avenue
    private fun handleCCAvenue(){
        // Asks the server for a secure payment URL for the unscaled votePrice. A true status opens
        // IndiaPaymentActivity with that URL and the voting flag, then finishes the host activity
        // and sets RESULT_OK on it. Otherwise the server message is shown, or a default text when
        // the message is missing or unreadable.
        showProgressDialog(requireContext(), "Generating Secure Url...")
        disposable.add(
            apiService.ccAvenuePayment(
                prefs.getString(ACCESS_TOKEN, null), "voting","app", 1, 0,
                0, null, null,"", votePrice!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>(){
                    override fun onSuccess(t: JsonObject) {
                        hideProgressDialog()
                        val status = if(t.has("status")) t.get("status").asBoolean else false
                        val msg = try{
                            if(t.has("message")) t.get("message").asString else "Some error occurred. Please contact support."
                        }catch (e: Exception){
                            Log.e("cinemagharapp", "error in cc avenue", e)
                            "Some error occurred. Please contact support."
                        }
                        if(status) {
                            val url = if(t.has("url")) t.get("url").asString else ""
                            val intent = Intent(requireActivity(), IndiaPaymentActivity::class.java)
                            intent.putExtra("coupon","")
                            intent.putExtra("voting",true)
                            intent.putExtra("secureUrl",url)
                            startActivity(intent)
                            requireActivity().finish()
                            requireActivity().setResult(Activity.RESULT_OK)
                        }
                        else showSuccessAlert("Error", msg)
                    }

                    override fun onError(e: Throwable) {
                        hideProgressDialog()
                        Log.e("cinemagharapp", e.message, e)
                        showSuccessAlert("Error",HelperClass.showError(e, requireContext()))
                    }

                })

        )
    }
    // End of cc avenue

    //Start of Nabil bank
    private fun handleNabilBankCard(){
        // Asks the server for a secure card payment URL for the unscaled votePrice. Success and
        // failure are handled as in handleCCAvenue, except for the status check noted below.
        showProgressDialog(requireContext(), "Generating Secure Url...")
        disposable.add(
            apiService.nabilBankPayment(
                prefs.getString(ACCESS_TOKEN, null), "voting", 1, 0,
                0, null, null,"", votePrice!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>(){
                    override fun onSuccess(t: JsonObject) {
                        hideProgressDialog()
                        // No status is read here: any successful reply opens NabilPaymentActivity,
                        // with an empty URL when the reply has none.
                        val url = if(t.has("url")) t.get("url").asString else ""
                        val intent = Intent(requireActivity(), NabilPaymentActivity::class.java)
                        intent.putExtra("coupon","")
                        intent.putExtra("voting",true)
                        intent.putExtra("secureUrl",url)
                        startActivity(intent)
                        requireActivity().finish()
                        requireActivity().setResult(Activity.RESULT_OK)
                    }

                    override fun onError(e: Throwable) {
                        hideProgressDialog()
                        Log.e("cinemagharapp", e.message, e)
                        showSuccessAlert("Error",HelperClass.showError(e, requireContext()))
                    }

                })

        )
    }
    //End of Nabil bank

    //Start of IME Pay
    private fun handleIMEPay(){
        // First step of IME Pay: the server creates an order id for the unscaled votePrice, and
        // performImePayment hands that id to the SDK. A false status shows the server message,
        // while a failed call shows only a toast.
        showProgressDialog(requireContext(), "Processing...")
        disposable.add(
            apiService.generateOrderId(
                prefs.getString(ACCESS_TOKEN, null),
                "voting",
                "app",
                "",
                "imePay",
                null,
                null,
                votePrice!!,
                ""
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>(){
                    override fun onSuccess(t: JsonObject) {
                        hideProgressDialog()
                        val status = if(t.has("status")) t.get("status").asBoolean else false
                        if(status) {
                            // orderId is read only after status came back true.
                            val orderId = t.get("orderId").asString
                            performImePayment(orderId)
                        }
                        else {
                            val msg = try{
                                if(t.has("message"))  t.get("message").asString else "Some Error Occurred. Please Contact Support."
                            }catch (e : java.lang.Exception){
                                Log.e("cinemagharapp", "error extracting message", e)
                                "Some Error Occurred. Please Contact Support."
                            }
                            showSuccessAlert("Error",msg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        hideProgressDialog()
                        Toast.makeText(getActivity()!!, "Error!! Please Contact Support.", Toast.LENGTH_LONG).show()
                        Log.e("cinemagharapp", "generateOrderId error", e)
                    }
                })
        )
    }

    /**
     * Runs the IME SDK payment in the LIVE environment with votePrice sent as a plain string. The
     * callback passes a finished payment's details to verifyImePayment and a cancelled payment's
     * refId to cancelTransaction.
     */
    private fun performImePayment(orderId: String) {
        val imePayment = IMEPayment(requireContext(), ENVIRONMENT.LIVE)
        imePayment.performPaymentV1(
            IME_MERCHANT_CODE,
            "Cinemaghar",
            IME_INITIATE_PAYMENT_URL,
            IME_DELIVARY_URL,
            votePrice.toString(),
            orderId,
            IME_MODULE,
            "YOUR_IME_USERNAME",
            "YOUR_IME_PASSWORD",
            object : IMEPaymentCallback {
                override fun onSuccess(
                    responseCode: Int,
                    responseDescription: String?,
                    transactionId: String?,
                    msisdn: String?,
                    amount: String?,
                    refId: String?
                ) {
                    Log.d("cinemagharapp","responseCode :" + responseCode)
                    Log.d("cinemagharapp","responseDescription :" + responseDescription)
                    Log.d("cinemagharapp","transactionId :" + transactionId)
                    Log.d("cinemagharapp","msisdn :" + msisdn)
                    Log.d("cinemagharapp","amount :" + amount)
                    Log.d("cinemagharapp","refId :" + refId)
                    verifyImePayment(transactionId, msisdn, amount, refId)
                }

                override fun onTransactionCancelled(refId: String?) {
                    Log.d("cinemagharapp","cancelled")
                    cancelTransaction(refId)
                }
            })
    }

    /**
     * The four values from the SDK are packed into one JSON object string, sent as the token of
     * processPayment under "imePay" with amount votePrice * 100. The reply is handled like the one
     * in verifyPayment, except that an unreadable message falls back to the default text.
     */
    private fun verifyImePayment(transactionId: String?, msisdn: String?, amount: String?, refId: String?){
        showProgressDialog(requireContext(),"Verifying Payment")
        val params = HashMap<String, String?>()
        params["transactionId"] = transactionId
        params["msisdn"] = msisdn
        params["amount"] = amount
        params["refId"] = refId

        disposable.add(apiService.processPayment(
            prefs.getString(ACCESS_TOKEN, null),
            "imePay",
            JSONObject(params.toMutableMap()).toString(),
            "voting",
            "",
            1,
            0,
            0,
            null,
            votePrice!! * 100
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                override fun onSuccess(response: JsonObject) {
                    hideProgressDialog()
                    val status: Boolean = response.get("status").asBoolean
                    if (status) {
                        val voucherCode =
                            if (response.has("voucherCode")) response.get("voucherCode").asString else ""
                        if (voucherCode.length == 0) {
                            DialogsUtils.showEmptyCouponCode(requireActivity())
                        } else {
                            DialogsUtils.showCouponCode(voucherCode, requireActivity())
                        }
                    } else {
                        val msg =try{
                            if(response.has("message")) response.get("message").asString else "Some Error Occurred. Please Contact Support."
                        }catch (e : java.lang.Exception){
                            Log.e("cinemagharapp", "error extracting message", e)
                            "Some Error Occurred. Please Contact Support."
                        }
                        showSuccessAlert("Error", msg)
                    }
                }

                override fun onError(e: Throwable) {
                    hideProgressDialog()
                    showSuccessAlert("Error",HelperClass.showError(e, requireContext()))
                }
            })
        )
    }
    //End of IME Pay

    //start of CineCoin
    private fun cinecoinPayment(){

        // Builds a non-cancelable dialog with a PinView. Proceed accepts exactly four characters
        // and passes them to verifyPin; any other length only shows a toast. Both buttons close
        // the dialog, so the user has to reopen it to try again.
        val view = View(requireActivity())
        view.setBackground(ContextCompat.getDrawable(requireActivity(), R.color.goldActivityBackground))
        val alertDialogBuilder =
            AlertDialog.Builder(requireActivity(), R.style.ProceedWithPayment)
        alertDialogBuilder.setView(view)
        //set the custom layout
        val pinLayout = layoutInflater.inflate(R.layout.pin_input_layout, null)
        val mPinView = pinLayout.findViewById<PinView>(R.id.pinInput)
        alertDialogBuilder.setView(pinLayout)
        alertDialogBuilder
            .setMessage("Please enter your pin")
            .setCancelable(false)
            .setPositiveButton(
                "Proceed"
            ) { dialog, id -> //get the pin entered by user
                val data: String = mPinView.getText().toString()
                if (data.length == 4) verifyPin(data) else Toast.makeText(
                    requireContext(),
                    "Pin must be of 4 digits",
                    Toast.LENGTH_SHORT
                ).show()
            }
            .setNegativeButton(
                "Cancel"
            ) { dialog, id -> dialog.dismiss() }
        val alert = alertDialogBuilder.create()
        alert.setTitle("Proceed with Payment")
        alert.show()
    }

    /**
     * The server checks the PIN for a voting purchase. A returned token is settled through
     * verifyPayment as "wallet" with the default amount; otherwise the message or a default text
     * is shown. Failed calls appear under the title Info.
     */
    private fun verifyPin(pin: String) {
        showProgressDialog(requireContext(),"Verifying pin code...")
        disposable.add(apiService.verifyPin(prefs.getString(ACCESS_TOKEN, null), pin, "voting", 1, 0)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(
                object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(response: JsonObject) {
                        hideProgressDialog()
                        // Gson's get returns null for a missing key, so a reply without a token
                        // takes the error branch.
                        if (response.get("token") != null) {

                            var token = response.get("token").asString;

                            verifyPayment("wallet", token)
                        } else {
                            val errorInMsg = try {
                                if (response.has("message")) response.get("message")
                                    .toString() else "Something went wrong during payment verification process. Try again."
                            } catch (e: Throwable) {
                                Log.e("cinemagharapp", "error while getting message field", e)
                                "Something went wrong during payment verification process. Try again."
                            }
                            showSuccessAlert("Error", errorInMsg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        hideProgressDialog()
                        val msg : String = HelperClass.showError(e, requireActivity())
                        showSuccessAlert("Info",msg)
                    }
                })
        )
    }

    /**
     * Pending calls are cancelled only when the fragment itself is destroyed. clear leaves
     * disposable usable if the fragment subscribes again.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable.clear()
    }

    /**
     * Shows every error and info message in this fragment, not only successes, in a non-cancelable
     * dialog that only OK closes. The title view is looked up through the Khalti library's R id
     * while the other views use this app's ids, and the message goes through fromHtml.
     */
    fun showSuccessAlert(title: String, message : String){
        val dialog = AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog).create()
        val view = layoutInflater.inflate(R.layout.error_layout, null);
        view.findViewById<TextView>(khalti.R.id.title).text = title
        view.findViewById<TextView>(R.id.msg).text = fromHtml(message)
        val okBtn = view.findViewById<Button>(R.id.ok)
        okBtn.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setView(view)
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.setCancelable(false)
        dialog.show()
        manageLoadingDisplaySize(requireActivity(), dialog, 0.7f)
    }

    companion object {
        @JvmStatic
        fun newInstance(price: Int, displayPrice: String) = VotingPaymentFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_PRICE, price)
                putString(ARG_DISPLAY_PRICE, displayPrice)
            }
        }
    }
}
