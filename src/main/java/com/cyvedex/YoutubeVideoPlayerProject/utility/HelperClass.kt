/*
 * Provides stateless helpers used across the app's screens. It joins and splits a cipher text and
 * its IV around a fixed separator, decodes a picked image at reduced size and turns it upright
 * using its EXIF orientation, sizes dialogs to 70% of the usable screen width, and maps network
 * errors to user messages. The image path runs from handleSamplingAndRotationBitmap through
 * calculateInSampleSize, then rotateImageIfRequired and rotateImage. The dialog helpers share
 * getScreenWidth, and showProgressDialog and hideProgressDialog share the one progressDialog
 * field. Both error helpers clear stored preferences on an HTTP 401.
 */
package com.cyvedex.YoutubeVideoPlayerProject.utility

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.media.ExifInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.cyvedex.YoutubeVideoPlayerProject.DownloadActivity
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils.customPrefs
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils.set
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

import java.io.IOException
import java.io.InputStream
import java.util.regex.Pattern

import kotlin.jvm.JvmStatic

import org.json.JSONException

object HelperClass {

    /**
     * Splits on the same "-(*)-" separator that encrypt writes, taking part 0 as the cipher text
     * and part 1 as the IV. Input must contain the separator, or spec[1] throws
     * IndexOutOfBoundsException.
     */
    @JvmStatic
    fun decrypt(encryptedText: String): String {
        val spec = encryptedText.split("-(*)-")
        return AndroidAesCipherHelper.decrypt(
            AndroidAesCipherHelper.EncryptionSpec(
                cipherText = spec[0],
                iv = spec[1]
            )
        )
    }

    /**
     * Builds the string that decrypt accepts: cipher text, separator, IV. The round trip holds
     * only while neither part itself contains the separator, since split would cut there too.
     */
    @JvmStatic
    fun encrypt(plainText: String): String {
        val spec = AndroidAesCipherHelper.encrypt(plainText)
        return spec.cipherText + "-(*)-" + spec.iv
    }

    /**
     * Reads the raw size that a bounds-only decode left in options and returns the decode divisor.
     * An image within both limits gives 1. For example, 4000x3000 with 1024x1024 requested gives
     * height ratio round(2.93)=3 and width ratio round(3.91)=4, and the smaller, 3, is picked.
     * Then 12,000,000/9 is about 1,333,333, under the 2,097,152 cap, so 3 is returned.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options, reqWidth: Int,
        reqHeight: Int
    ): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
            val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize =
                if (heightRatio < widthRatio
                ) heightRatio else widthRatio

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory allocated for single app through VM Heap.
            // To avoid
            // this problem, we calculate the total pixels requested and until
            // it is less than 2*(required WxH), keep increasing inSampleSize
            // by one.
            val totalPixels = width.toFloat() * height.toFloat()
            val totalReqPixelsCap = (reqWidth * reqHeight * 2).toFloat()
            // Panorama example: 8000x1000 first picks ratio 1. 8,000,000/1 exceeds the 2,097,152
            // cap, so the loop raises it to 2, where 8,000,000/4 = 2,000,000 passes.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++
            }
        }
        return inSampleSize
    }

    /**
     * Returns a filtered, rotated copy and recycles the input, so callers must not touch img
     * afterwards. Only the returned bitmap is valid.
     */
    private fun rotateImage(img: Bitmap, degree: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree)
        val rotatedImg = Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
        img.recycle()
        return rotatedImg
    }

    /**
     * Opens a separate stream on the uri just to read EXIF. If the stream is null, orientation
     * stays null, matches no branch, and the bitmap comes back unchanged. Only the three plain
     * rotation tags are handled; normal and mirrored orientations return img as is.
     */
    @Throws(IOException::class)
    private fun rotateImageIfRequired(context: Context, img: Bitmap, selectedImage: Uri): Bitmap {
        val input = context.contentResolver.openInputStream(selectedImage)
        val ei: ExifInterface? = input?.use { ExifInterface(it) }
        val orientation = ei?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        return if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotateImage(img, 90f)
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotateImage(img, 180f)
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotateImage(img, 270f)
        } else {
            img
        }
    }

    /**
     * The view's background must be a GradientDrawable, or the cast throws ClassCastException.
     * mutate() gives this view its own drawable state, so other views built from the same resource
     * keep their colours. colorId and strokeColorId go straight to setColor and setStroke, so they
     * are colour values, and stroke is a width in pixels.
     */
    fun changeShapeBgColor(colorId:Int, view: View, stroke:Int, strokeColorId:Int, cornerRadius:Float){
            val gradientDrawable: GradientDrawable = view.background.mutate() as GradientDrawable
            gradientDrawable.cornerRadius = cornerRadius
            gradientDrawable.setColor(colorId)
            gradientDrawable.setStroke(stroke, strokeColorId)
            view.background = gradientDrawable
    }

    /**
     * SRC_IN keeps the drawable's alpha and replaces every visible pixel's colour with colorId,
     * tinting the whole vector one colour.
     */
    fun changeVectorColor(imageView: ImageView, colorId: Int){
        imageView.setColorFilter(colorId, android.graphics.PorterDuff.Mode.SRC_IN)
    }

    /**
     * Decodes twice. The first pass, with inJustDecodeBounds, fills only outWidth and outHeight,
     * so the sample size is chosen before pixels are allocated. A second stream is opened because
     * the first was consumed and closed. A null uri gives null streams, a null decode and a null
     * result.
     */
    @Throws(IOException::class)
    fun handleSamplingAndRotationBitmap(context: Context, selectedImage: Uri?): Bitmap? {

        var img: Bitmap? = null
        /*
     * First decode with inJustDecodeBounds=true to check dimensions
     */
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        val input: InputStream? = if (selectedImage != null) context.contentResolver.openInputStream(selectedImage) else null
        BitmapFactory.decodeStream(input, null, options)
        input?.close()
        val MAX_HEIGHT = 1024
        val MAX_WIDTH = 1024

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        val input2: InputStream? = if (selectedImage != null) context.contentResolver.openInputStream(selectedImage) else null
        img = BitmapFactory.decodeStream(input2, null, options)
        input2?.close()
        if (img != null && selectedImage != null) {
            return rotateImageIfRequired(context, img, selectedImage)
        }
        return img
    }


    /**
     * Holds the one progress dialog these helpers track. The lint suppression covers keeping a
     * Context-bound dialog in a static field. hideProgressDialog clears it.
     */
    @SuppressLint("StaticFieldLeak")
    var progressDialog: ProgressDialog? = null

    /**
     * True only when an active network exists and carries Wi-Fi, cellular or VPN transport. No
     * active network gives null capabilities and false, and other transports such as Ethernet also
     * give false. It checks transport only, not whether the connection reaches the internet.
     */
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetwork
        val capabilities = cm.getNetworkCapabilities(activeNetwork)
        return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
    }

    fun showProgressDialog(context: Context, msg: String) {
        // A dialog that an earlier call left showing is closed first, as its reference is replaced
        // here. One whose screen has gone is already off the window manager (its view has no
        // parent), and dismissing it then would throw.
        if (progressDialog?.window?.peekDecorView()?.parent != null) hideProgressDialog()
        progressDialog = ProgressDialog(context)
        progressDialog!!.setMessage(msg)
        progressDialog!!.setCanceledOnTouchOutside(false) // disable progress dialog cancelable on touch outside
        // The back key cannot dismiss it either, so it stays until hideProgressDialog is called.
        progressDialog!!.setCancelable(false)

        progressDialog?.show()
    }

    /**
     * The field is nulled only after an actual dismiss. A dialog that exists but is not showing
     * stays referenced until showProgressDialog replaces it.
     */
    fun hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
    }

    /**
     * The width is changed after show(): the window attributes are copied, the width is set, and
     * they are written back. For example, a usable width of 1080 px gives 756 px. The dialog is
     * returned so the caller can dismiss it later.
     */
    fun showAlertDialog(activity: Activity, view: View): AlertDialog? {
        val builder =
            AlertDialog.Builder(activity, R.style.CustomAlertDialog)
        val dialog = builder.create()
        if (dialog != null) {
            dialog.setView(view)
            if (dialog.window != null && dialog.window?.attributes != null) {
                dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
            }
            dialog.show()
            val screenWidth = getScreenWidth(activity)
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(dialog.window?.attributes)
            lp.width = (screenWidth * 0.7f).toInt()
            dialog.window?.attributes = lp
        }

        return dialog
    }

    /**
     * Follows the same steps as showAlertDialog with the SubscriptionDialog style but returns
     * nothing, so any way to close it must come from controls in the passed view.
     */
    fun showGoldMessage(activity: Activity, view: View) {
        val builder =
            AlertDialog.Builder(activity, R.style.SubscriptionDialog)
        val dialog = builder.create()
        if (dialog != null) {
            dialog.setView(view)
            if (dialog.window != null && dialog.window?.attributes != null) {
                dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
            }
            dialog.show()
            val screenWidth = getScreenWidth(activity)
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(dialog.window?.attributes)
            lp.width = (screenWidth * 0.7f).toInt()
            dialog.window?.attributes = lp
        }
    }

    /**
     * On API 30 and up, subtracts the left and right system bar insets from the window bounds,
     * counting bars even while hidden; for example, 2400 px bounds with a 126 px side navigation
     * bar gives 2274. Older versions return the default display's widthPixels as is.
     */
    @Suppress("DEPRECATION")
    fun getScreenWidth(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowMetrics.bounds.width() - insets.left - insets.right
        } else {
            val displayMetrics = DisplayMetrics()
            val display = activity.windowManager
            display.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.widthPixels
        }
    }

    /**
     * Mirrors getScreenWidth on the vertical axis. For example, 2400 px bounds with a 63 px status
     * bar and a 126 px navigation bar gives 2211.
     */
    @Suppress("DEPRECATION")
    fun getScreenHeight(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowMetrics.bounds.height() - insets.top - insets.bottom
        } else {
            val displayMetrics = DisplayMetrics()
            val display = activity.windowManager
            display.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.heightPixels
        }

    }

    /**
     * Only NameNotFoundException is caught: it shows a short toast naming app_name and returns
     * false. Prefixing "" leaves the package name unchanged.
     */
    fun isAppInstalled(package_name: String, app_name: String, context: Context): Boolean {
        try {
            context.packageManager
                .getPackageInfo("" + package_name, PackageManager.GET_META_DATA)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            Toast.makeText(context, app_name + " is not installed on your device.", Toast.LENGTH_SHORT).show()
        }
        return false
    }

    /**
     * Uses the system resources' density rather than an activity's and truncates. For example, 10
     * dp at density 2.625 gives 26.25, which becomes 26 px.
     */
    fun dpToPx(dp: Int): Int {
        val metrics = Resources.getSystem().displayMetrics
        return (dp * metrics.density).toInt()
    }

    fun isYoutubeUrl(url: String): Boolean {
        if (url.isNotEmpty()) {
            val p = Pattern.compile("^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+")
            return p.matcher(url).matches()
        }
        return false
    }

    fun extractYTId(ytUrl: String): String {
        val vId: String
        val pattern =
            Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*")
        val matcher = pattern.matcher(ytUrl)
        // A link without a watch, embed or /videos/ part, such as a short youtu.be link, gives its
        // last path segment.
        vId = if (matcher.find()) {
            matcher.group()
        } else {
            Uri.parse(ytUrl).lastPathSegment ?: ""
        }
        return vId
    }

    /**
     * A null input never reaches Html.fromHtml, so in practice the result is never null despite
     * the nullable return type.
     */
    fun fromHtml(html: String?): Spanned? {
        return when {
            html == null -> {
                // return an empty spannable if the html is null
                SpannableString("")
            }
            else -> {
                // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
                // we are using this flag to give a consistent behaviour
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            }
        }
    }

    /**
     * Pairs the inset-adjusted width and height. On any exception it prints the trace and returns
     * (0, 0), so callers must cope with a zero size.
     */
    fun getDisplaySize(activity: Activity): Point {
        return try {
            var width = 0
            var height = 0
            val point = Point()
            width = getScreenWidth(activity)
            height = getScreenHeight(activity)
            point.set(width, height)
            point
        } catch (e: Exception) {
            e.printStackTrace()
            Point(0, 0)
        }
    }

    /**
     * Returns message text without showing anything. IOException maps to an offline message, 429
     * to fixed text, and other HTTP codes to localizedMessage. Any other Throwable type, or an
     * empty result, falls back to the generic text.
     */
    fun showError(e: Throwable, context: Context): String {
        var body = ""
        try {
            when (e) {
                is IOException -> body = "No internet connection!"
                is HttpException -> {
                    body = when {
                        e.code() == 401 -> {
                            val pref = context.customPrefs(Const.preferenceName)
                            // The whole preference file is cleared first and FIRST_TIME_LOADED is
                            // written afterwards, so the flag survives the clear.
                            pref.edit().clear().apply()
                            pref.set(Const.FIRST_TIME_LOADED, true)
                             "Session expired..please login to continue"
                        }
                        e.code() == 429 -> "Too many attempts."
                        else -> e.localizedMessage
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return if (TextUtils.isEmpty(body)) {
            "Error occurred! Try Again."
        } else {
            body
        }
    }

    /**
     * Builds and shows a non-cancelable dialog from error_layout and returns it. An IOException
     * switches the title to the offline string and reveals the downloads button. A 401 performs
     * the same preference reset as showError, and a 429 prefers the exception's own message.
     */
    fun showErrorMessage(
        e: Throwable, activity: Activity,
        title: String = "Error Loading",
        onRefreshClicked: (() -> Unit)
    ):AlertDialog{
        var heading = title
        var msg = ""
        var buttonGoto = false
        try {
            when (e) {
                is IOException -> {
                    msg = activity.getString(R.string.network_error_body)
                    try {
                        heading = activity.getString(R.string.offline_title)
                        buttonGoto = true
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                is HttpException -> {
                    msg = when {
                        e.code() == 401 -> {
                            val pref = activity.customPrefs(Const.preferenceName)
                            pref.edit().clear().apply()
                            pref.set(Const.FIRST_TIME_LOADED, true)
                            "Session expired..please login to continue"
                        }
                        e.code() == 429 -> e.message ?: "Too many attempts, try again later"
                        else -> e.localizedMessage
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // When no branch set a message, e.message.toString() is used; a null message becomes the
        // text "null".
        if (TextUtils.isEmpty(msg))
            msg = e.message.toString()

        val builder =
            AlertDialog.Builder(activity, R.style.CustomAlertDialog)
        val dialog = builder.create()
        val inflater = activity.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.error_layout, null)

        val titleTxt = dialogView.findViewById<TextView>(R.id.title)
        val msgTxt = dialogView.findViewById<TextView>(R.id.msg)
        val gotoDownloads = dialogView.findViewById<Button>(R.id.gotoDownloads)
        val okBtn = dialogView.findViewById<Button>(R.id.ok)
        // The OK button's label is always replaced with the refresh string, whatever the layout
        // declares.
        okBtn.text = activity.getString(R.string.refresh)
        titleTxt?.text = heading
        msgTxt?.text = msg
        okBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // The dialog is dismissed before onRefreshClicked runs, so a callback that opens a
                // fresh error dialog does not leave this one beneath it.
                dialog?.dismiss()
                onRefreshClicked.invoke()
            }
        })
        if(buttonGoto){
            gotoDownloads.visibility = View.VISIBLE
            gotoDownloads.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    dialog?.dismiss()
                    // The showDownloads extra is set to true on the intent that opens
                    // DownloadActivity.
                    val intent = Intent(activity, DownloadActivity::class.java)
                    intent.putExtra("showDownloads", true)
                    activity.startActivity(intent)
                }
            })
        }else{
            gotoDownloads.visibility = View.GONE
        }


        dialog.setView(dialogView)
        if (dialog.window != null && dialog.window?.attributes != null) {
            dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        }
        // With cancel disabled, only the refresh or downloads button can close this dialog.
        dialog.setCancelable(false)
        dialog.show()
        val screenWidth = getScreenWidth(activity)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        // The width is applied after show(), as in showAlertDialog, at 70% of the usable screen
        // width.
        lp.width = (screenWidth * 0.7f).toInt()
        dialog.window?.attributes = lp

        return dialog
    }
}
