package com.cyvedex.YoutubeVideoPlayerProject

import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.utility.DialogsUtils
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass

class PaymentListActivity : AppCompatActivity() {
    // Shared preferences for app settings and data storage
    lateinit var prefs: SharedPreferences

    lateinit var apiService: ApiService

    // Flag to track if a coupon has been used
    var couponUse = false

    // Country code value, kept across instance state changes
    private var countryCodeValue: String = ""

    var coupon: String = ""

    // Dialog for displaying subscribe via coupon
    lateinit var subscribeViaCouponDialog: AlertDialog

    lateinit var promocodebuilder: AlertDialog

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing key yields null; falling back to "" keeps the field non-null.
        countryCodeValue = savedInstanceState.getString("countryCodeValue") ?: ""
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onRestoreInstanceState.
        outState.putString("countryCodeValue", countryCodeValue)
    }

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
            // Dismisses the same instance created above, so the listener can be attached before
            // the view is set.
            alertDialog.dismiss()
        }

        // Set the custom layout to the dialog
        alertDialog.setView(dialogLayout)

        // Apply custom animation to the dialog window
        alertDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        // Not cancelable, so back press and outside taps are ignored and the OK button is the only
        // way to close the dialog.
        alertDialog.setCancelable(false)
        // Show the dialog and manage its display size
        alertDialog.show()
        // Sizing is applied after show(), once the dialog window has been laid out; 0.7f is passed
        // through to DialogsUtils.
        DialogsUtils.manageLoadingDisplaySize(this, alertDialog, 0.7f)
    }
}
