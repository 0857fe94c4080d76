package com.cyvedex.YoutubeVideoPlayerProject

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.util.Log
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.DialogsUtils
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.paypal.android.sdk.payments.PayPalPayment
import com.paypal.android.sdk.payments.PaymentActivity
import com.velvivan.imepaysdk.ENVIRONMENT
import com.velvivan.imepaysdk.IMEPayment
import com.velvivan.imepaysdk.IMEPaymentCallback
import java.math.BigDecimal

/**
 * Starts PayPal and IME payments for the current video and opens the coupon dialogs. Price and
 * name come from prefs, which must be assigned before any of these methods run, or access throws
 * UninitializedPropertyAccessException.
 */
class PaymentListActivity : AppCompatActivity() {

    lateinit var prefs: SharedPreferences
    lateinit var promocodebuilder: AlertDialog
    lateinit var subscribeViaCouponDialog: AlertDialog

    private fun paypalPayment() {
        // The stored price is converted to the amount charged in USD
        val dollar: Double = (prefs.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0).toDouble())/(10000)
        val pricetobeShownOnPaypal = BigDecimal(dollar)

        val thingToBuy =
            PayPalPayment(
                pricetobeShownOnPaypal,
                "USD",
                prefs.getString(Const.CURRENT_PLAYING_VIDEO_NAME, "").toString(),
                PayPalPayment.PAYMENT_INTENT_SALE
            )
        val intent = Intent(this, PaymentActivity::class.java)
        // These extra keys are the ones PaymentActivity reads its configuration and payment from.
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", Const.payPalConfig)

        intent.putExtra("com.paypal.android.sdk.payment", thingToBuy)
        // The result comes back through onActivityResult with request code 0.
        startActivityForResult(intent, 0)
    }

    private fun performImePayment(orderId: String) {
        // LIVE sends real transactions, not test ones.
        val payment = IMEPayment(this, ENVIRONMENT.LIVE)
        // The amount is the stored price divided by 100 in integer arithmetic. For example, 25000
        // gives "250" and 25050 also gives "250".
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
                    // Every value from the SDK is nullable and is passed on unchecked.
                    verifyImePayment(transactionId, msisdn, amount, refId)
                }

                override fun onTransactionCancelled(refId: String?) {
                    Log.d("exampleapp", "cancelled")
                    // refId may be null here.
                    cancelTransaction(refId)
                }
            })
    }

    private fun openPromoCode() {

        // A new dialog replaces the property on each call, so Cancel dismisses only the dialog
        // shown last.
        promocodebuilder = AlertDialog.Builder(this, R.style.CustomAlertDialog).create()
        val view = layoutInflater.inflate(R.layout.promocode_layout, null)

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
            promocodebuilder.dismiss()
        }
        view.findViewById<Button>(R.id.submit).setOnClickListener {
            verifyCoupon(view.findViewById<TextView>(R.id.promocode).text.toString(), progressBar);
            // Blocks further taps so one code is not sent twice while it is being verified.
            it.isClickable = false
        }
        promocodebuilder.setView(view)
        // The dialog has been created, so a window exists. The !! throws if it does not.
        promocodebuilder.getWindow()!!.getAttributes().windowAnimations = R.style.DialogAnimation;
        // Back and outside touches are ignored, so only Cancel or the verify flow can close it.
        promocodebuilder.setCancelable(false)
        promocodebuilder.show()
        // This runs after show() so the size is applied to a window that is already displayed.
        DialogsUtils.manageLoadingDisplaySize(this@PaymentListActivity, promocodebuilder, 0.7f)
    }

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
        view.findViewById<Button>(R.id.submit).setOnClickListener {
            verifySubscriptionCoupon(
                view.findViewById<TextView>(R.id.couponCode).text.toString(),
                progressBar
            );
            // Same single-submit guard as the promo code dialog.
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
}
