/*
 * Button click handler that closes the alert passed to it; the alert must be non-null when a click
 * arrives, or the click throws.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class SuccessAlertDismissListener(private val alert: AlertDialog?) : View.OnClickListener {
    override fun onClick(v: View?) {
        alert!!.dismiss()
    }
}
