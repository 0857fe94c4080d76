/*
 * Runs a payment inside a WebView and turns the gateway's final page into an in-app outcome.
 * onCreate either takes a ready secure URL from the intent or asks the backend, through
 * apiService, for one built from the video, season and episode ids stored in prefs; either way
 * postRequest loads it. After each page load the WebViewClient pushes the page HTML into
 * MyJavaScriptInterface.showHTML. That method parses the page as JSON and, by its customCode,
 * opens GoldActivity, shows an alert through showAlert, or closes the screen. The voting flag and
 * coupon come from the intent and are read later, when the result arrives.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.DialogsUtils
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_web_view.*

import org.json.JSONException
import org.json.JSONObject

class IndiaPaymentActivity : AppCompatActivity() {
    /**
     * Set from the intent's "voting" extra; it only decides whether a success passes voucherCode
     * on to GoldActivity as "couponCode".
     */
    private var voting = false
    /**
     * Holds the backend payment request so onDestroy can clear it.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()
    lateinit var apiService: ApiService
    lateinit var prefs: SharedPreferences
    /**
     * Coupon from the intent, empty when absent; it is sent only with the backend request, never
     * with a secureUrl given in the intent.
     */
    private var coupon = ""

    /**
     * Enables JavaScript and DOM and database storage, keeps every link inside this WebView
     * (returning false lets the WebView load it itself), and registers the HtmlViewer bridge that
     * the onPageFinished script calls.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun postRequest(secureUrl: String) {
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.settings.databaseEnabled = true
        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                return false
            }

            // Runs for every finished page, not only the last, so showHTML also sees pages between
            // steps; any whose text is not JSON ends in its JSONException catch.
            override fun onPageFinished(view: WebView, url: String) {
                // Hands the loaded page's HTML to MyJavaScriptInterface.showHTML
                webview.loadUrl(
                    "javascript:HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');"
                )

            }
        }
        webview.loadUrl(secureUrl)
        // The name "HtmlViewer" must match the object the onPageFinished script calls.
        webview.addJavascriptInterface(MyJavaScriptInterface(this), "HtmlViewer")
    }

    override fun onBackPressed() {
        // Back steps back inside the payment page; the screen stays.
        if (webview.canGoBack()) { webview.goBack(); return }
        else super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        prefs = PrefUtils.customPrefs(this, Const.preferenceName)
        apiService = ApiClient.getClient(this.applicationContext)!!.create(ApiService::class.java)
        // A non-null secureUrl skips the backend call entirely.
        val secureUrl = intent.getStringExtra("secureUrl")
        voting = intent.getBooleanExtra("voting", false)
        coupon = intent.getStringExtra("coupon") ?: ""
        if (secureUrl != null) {

            postRequest(secureUrl)
        } else {
            val currentPlayingVideoType =
                prefs.getString(Const.CURRENT_PLAYING_VIDEO_TYPE, "")
            // For "content" videos the stored episode and season ids are set to null before the
            // request below reads them with a default of 0.
            if (currentPlayingVideoType == "content") {
                PrefUtils.set(prefs, Const.CURRENT_PLAYING_EPISODE_ID, null)
                PrefUtils.set(prefs, Const.CURRENT_PLAYING_SEASON_ID, null)
            }
            // Arguments are positional: token, video type, the fixed "app", the video, season and
            // episode ids (0 when unset), two nulls, then the coupon. Their order must match the
            // ApiService method.
            disposable.add(
                apiService.ccAvenuePayment(
                    prefs.getString(Const.ACCESS_TOKEN, ""),
                    prefs.getString(Const.CURRENT_PLAYING_VIDEO_TYPE, ""),
                    "app",
                    prefs.getInt(Const.CURRENT_PLAYING_VIDEO_ID, 0),
                    prefs.getInt(Const.CURRENT_PLAYING_SEASON_ID, 0),
                    prefs.getInt(Const.CURRENT_PLAYING_EPISODE_ID, 0),
                    null,
                    null,
                    coupon
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                        override fun onSuccess(result: JsonObject) {
                            // A missing "status" counts as false, and then nothing is loaded.
                            val status = if (result.has("status")) {
                                result["status"].asBoolean
                            } else {
                                false
                            }
                            if (status) {
                                // With status true but no "url", postRequest is called with an
                                // empty string.
                                val url = if (result.has("url")) {
                                    result["url"].asString
                                } else ""
                                postRequest(url)
                            }

                        }

                        // Errors are only logged; the user sees no message and the screen stays
                        // open.
                        override fun onError(e: Throwable) {
                            Log.e("cinemagharapp", e.message, e)
                        }
                    })
            )

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes a pending request, so its onSuccess no longer runs after the screen is
        // gone.
        disposable.clear()
    }

    inner class MyJavaScriptInterface(private val ctx: Context) {
        // Called on the WebView's JavaBridge thread; the Toast, alert and screen changes belong on the UI thread.
        @JavascriptInterface
        fun showHTML(html: String) = runOnUiThread {
            Log.d("cinemagharapp", "html: $html")
            // The page is turned into text before parsing, so only a page whose text is a JSON
            // object gets past JSONObject.
            val result =
                HelperClass.fromHtml(html).toString()
            try {
                val jsonObject = JSONObject(result)
                // getBoolean throws JSONException when "status" is missing; the outer catch logs
                // it.
                val status = jsonObject.getBoolean("status")

                if (status) {
                    val voucherCode = if (jsonObject.has("voucherCode")){
                        jsonObject.getString("voucherCode")
                    }else{
                        ""
                    }
                    // customCode and message fall back to empty when missing. An empty code
                    // matches no branch below, so only the toast shows.
                    val code = try {
                        jsonObject.getString("customCode")
                    } catch (e: Exception) {
                        Log.e("cinemagharapp", "error: ${e.message}", e)
                        ""
                    }
                    val message = try {
                        jsonObject.getString("message")
                    } catch (e: Exception) {
                        Log.e("cinemagharapp", "error: ${e.message}", e)
                        ""
                    }
                    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
                    // Example:
                    // {"status":true,"customCode":"CCAVENUE_EPAY_FAILURE","message":"Declined"}
                    // toasts Declined, then opens the "Unsuccessful!!" alert, whose OK closes this
                    // screen.
                    when (code) {
                        "CCAVENUE_EPAY_SUCCESS" -> {
                            val intent = Intent(ctx, GoldActivity::class.java)
                            if (voting){
                                intent.putExtra("couponCode", voucherCode)
                            }
                            // If GoldActivity is already in the task, CLEAR_TOP removes the
                            // activities above it, this one included.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(intent)
                        }
                        "CCAVENUE_EPAY_FAILURE" -> showAlert("Unsuccessful!!", message)
                        "CCAVENUE_EPAY_ABORTED" -> showAlert("Cancelled", message)
                        "CCAVENUE_EPAY_ILLEGAL" ->  showAlert("Illegal", message)
                    }
                } else {
                    // A false status always closes the screen after the toast, whatever the code.
                    Toast.makeText(ctx, "Try Again!!", Toast.LENGTH_LONG).show()
                    finish()
                }
            } catch (e: JSONException) {
                Log.e("cinemagharapp", "error: ${e.message}", e)
            }
        }
    }


    /**
     * Shows a non-cancelable custom dialog, so OK is the only way out. OK recreates the activity
     * when restart is true; otherwise it closes the dialog and the screen. Every call in this
     * class uses the default false.
     */
    fun showAlert(title: String, message: String, restart: Boolean = false) {

        val alert = AlertDialog.Builder(this, R.style.CustomAlertDialog).create()
        val dialogLayout: View = layoutInflater.inflate(R.layout.error_layout, null)

        val text = dialogLayout.findViewById<TextView>(R.id.title)
        text.text = title
        val msg = dialogLayout.findViewById<TextView>(R.id.msg)
        // The message goes through fromHtml, so markup in the gateway's message is rendered rather
        // than shown raw.
        msg.text = HelperClass.fromHtml(message)
        val ok = dialogLayout.findViewById<Button>(R.id.ok)
        ok.setOnClickListener {
            if (restart) {
                this.recreate()
            } else {
                alert.dismiss()
                this.finish()
            }
        }
        alert.setView(dialogLayout)

        alert.window?.attributes?.windowAnimations = R.style.DialogAnimation
        alert.setCancelable(false)
        alert.show()
        // Called after show() so it acts on the dialog as displayed, with 0.7f as the fraction
        // passed to DialogsUtils.
        DialogsUtils.manageLoadingDisplaySize(this, alert, 0.7f)
    }
}
