/*
 * Builds the app's modal dialogs: a coupon dialog that shows either a code or an empty-coupon
 * notice, and a loading dialog that is returned unshown. Both coupon dialogs inflate the same
 * voting_coupon_layout and fill or hide its views. Their OK button dismisses the dialog and routes
 * to GoldActivity. Each coupon dialog is shown first and only then resized through
 * manageLoadingDisplaySize, so the width is set on a window that already exists.
 */
package com.cyvedex.YoutubeVideoPlayerProject.utility

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.cyvedex.YoutubeVideoPlayerProject.GoldActivity
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.WebViewActivity

object DialogsUtils {

    /**
     * Sets the dialog window's width to a fraction of the screen width, keeping its other
     * attributes by copying the current ones first. For example, a screen width of 1080 with 0.9
     * gives 972, and toInt drops any fraction. If the dialog has no window, the final assignment
     * does nothing.
     */
    fun manageLoadingDisplaySize(activity: Activity, dialog: AlertDialog, widthFraction: Float) {

        val displayWidth = HelperClass.getScreenWidth(activity)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = (displayWidth * widthFraction).toInt()
        dialog.window?.attributes = layoutParams
    }


    fun showCouponCode(
        couponCode: String,
        activity: Activity
    ) {
        // Built with create() rather than show(), so the view, animation and cancel flag can all
        // be set before the single show() call below.
        val alertDialog =
            AlertDialog.Builder(activity, R.style.SubscriptionDialog).create()
        val inflater =
            activity.layoutInflater
        // Inflated with a null parent because setView supplies the container; the layout's title
        // and body text are then replaced from string resources.
        val dialogView: View = inflater.inflate(
            R.layout.voting_coupon_layout,
            null
        )
        val titleText =
            dialogView.findViewById<TextView>(R.id.title)
        titleText.text = activity.resources.getString(R.string.coupon_title)
        val bodyText =
            dialogView.findViewById<TextView>(R.id.body)
        bodyText.text = activity.resources.getString(R.string.coupon_body_one)
        val couponCodeTextView =
            dialogView.findViewById<TextView>(R.id.couponCodeTextView)
        couponCodeTextView.text = couponCode
        val redeemCouponCode =
            dialogView.findViewById<TextView>(R.id.copyButton)
        // This listener does not dismiss the dialog, so it is still open when the user comes back
        // from WebViewActivity and can then press OK.
        redeemCouponCode.setOnClickListener(View.OnClickListener {
            // Copy the code and open the redeem page
            val clipboard =
                ContextCompat.getSystemService(
                    activity,
                    ClipboardManager::class.java
                )
            val clip = ClipData.newPlainText("coupon_code", couponCode)
            // If the clipboard service is null the copy is skipped, but the toast and the redeem
            // page still follow.
            clipboard?.setPrimaryClip(clip)
            Toast.makeText(
                activity,
                "Copied.",
                Toast.LENGTH_LONG
            ).show()
            val mainIntent =
                Intent(activity, WebViewActivity::class.java)
            mainIntent.putExtra("url", Const.voteCouponRedeemUrl)
            activity.startActivity(mainIntent)
        })
        val ok =
            dialogView.findViewById<Button>(R.id.ok)
        ok.setOnClickListener(View.OnClickListener {
            alertDialog.dismiss()
            // On GoldActivity itself, OK only closes the dialog. On any other screen, the current
            // activity is finished and GoldActivity is started with CLEAR_TOP, which removes any
            // activities above an existing GoldActivity in the task.
            if (activity !is GoldActivity) {
                val intent =
                    Intent(
                        activity,
                        GoldActivity::class.java
                    )
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                Toast.makeText(
                    activity,
                    activity.resources.getString(R.string.coupon_body_two),
                    Toast.LENGTH_LONG
                ).show()
                activity.finish()
                activity.startActivity(intent)
            }
        })
        alertDialog.setView(dialogView)
        alertDialog.window?.attributes?.windowAnimations =
            R.style.DialogAnimation
        // Not cancelable, so back presses and outside taps leave it open, and OK is the only way
        // to close it.
        alertDialog.setCancelable(false)
        alertDialog.show()
        manageLoadingDisplaySize(activity, alertDialog, 0.9f)
    }


    fun showEmptyCouponCode(
        activity: Activity
    ) {
        val alertDialog =
            AlertDialog.Builder(activity, R.style.SubscriptionDialog).create()
        val inflater =
            activity.layoutInflater
        val dialogView: View = inflater.inflate(
            R.layout.voting_coupon_layout,
            null
        )
        val titleText =
            dialogView.findViewById<TextView>(R.id.title)
        titleText.text = activity.resources.getString(R.string.empty_coupon_title)
        val bodyText =
            dialogView.findViewById<TextView>(R.id.body)
        bodyText.text = activity.resources.getString(R.string.empty_coupon_body)
        val couponCodeTextView =
            dialogView.findViewById<TextView>(R.id.couponCodeTextView)
        // GONE rather than INVISIBLE, so the hidden code and copy button take up no space in the
        // shared layout.
        couponCodeTextView.visibility = View.GONE
        val redeemCouponCode =
            dialogView.findViewById<TextView>(R.id.copyButton)
        redeemCouponCode.visibility = View.GONE
        val ok =
            dialogView.findViewById<Button>(R.id.ok)
        ok.setOnClickListener(View.OnClickListener {
            alertDialog.dismiss()
            if (activity !is GoldActivity) {
                val intent =
                    Intent(
                        activity,
                        GoldActivity::class.java
                    )
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                activity.finish()
                activity.startActivity(intent)
            }
        })
        alertDialog.setView(dialogView)
        alertDialog.window?.attributes?.windowAnimations =
            R.style.DialogAnimation
        alertDialog.setCancelable(false)
        alertDialog.show()
        manageLoadingDisplaySize(activity, alertDialog, 0.9f)
    }



    /**
     * Returns the dialog without showing it, so the caller must show and dismiss it. The context
     * must be an Activity, because the cast below throws otherwise. Unlike the coupon dialogs,
     * this one is not resized.
     */
    @SuppressLint("InflateParams")
    fun showLoadingAlertDialog(
        context: Context,
        message: String
    ): AlertDialog {
        val alertDialog =
            AlertDialog.Builder(context, R.style.CustomAlertDialog).create()
        val layoutInflater = (context as Activity).layoutInflater
        val dialogView: View = layoutInflater.inflate(R.layout.loading_alert_dialog, null)
        val messageText = dialogView.findViewById<TextView>(R.id.message)
        messageText.text = message
        alertDialog.setView(dialogView)
        alertDialog.window?.attributes?.windowAnimations =
            R.style.DialogAnimation
        return alertDialog
    }


}
