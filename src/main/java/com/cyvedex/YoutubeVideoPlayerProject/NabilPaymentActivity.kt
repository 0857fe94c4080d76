/*
 * Runs a bank card payment inside a WebView. It either loads a secure URL passed in the intent or
 * first asks the backend for one, using the playing video saved in preferences. After each page
 * loads, injected JavaScript hands the page's HTML to an inner bridge object. The bridge reads
 * that HTML as JSON and, by its status and customCode, opens GoldActivity, shows a dialog or
 * closes the screen. The voting flag and coupon are read in onCreate before any page loads, and
 * onDestroy disposes any pending request.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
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

class NabilPaymentActivity : AppCompatActivity() {

    lateinit var apiService: ApiService
    lateinit var prefs: SharedPreferences
    /**
     * Taken from the intent; only when true is the voucher code passed on to GoldActivity.
     */
    private var voting: Boolean = false
    private val disposable: CompositeDisposable = CompositeDisposable()
    /**
     * Sent with the payment request; it stays empty when the intent has no "coupon" extra.
     */
    private var coupon: String = ""

    /**
     * Declared inner so it can reach the activity's runOnUiThread, finish, startActivity,
     * showAlert and voting.
     */
    inner class MyJavaScriptInterface {

        private var ctx: Context? = null

        constructor(ctx: Context) {
            this.ctx = ctx
        }

        // Called on the WebView's JavaBridge thread; the Toast, alert and screen changes belong on the UI thread.
        @JavascriptInterface
        fun showHTML(html: String) = runOnUiThread {

            Log.d("cinemagharapp", "html: $html")

            // Strips the markup so that only the page text is parsed. A page that is not JSON
            // throws JSONException, which is caught at the end, so ordinary payment pages pass
            // without effect.
            val jsonText = HelperClass.fromHtml(html).toString()
            try {
                val jsonObject = JSONObject(jsonText)
                // A missing "status" also throws JSONException and is silently logged. A status of
                // false shows a toast and closes the screen.
                if (jsonObject.getBoolean("status").not()) {
                    Toast.makeText(ctx, "Try Again!!", Toast.LENGTH_LONG).show()
                    finish()
                    return@runOnUiThread
                }

                val voucherCode =
                    if (jsonObject.has("voucherCode")) jsonObject.getString("voucherCode") else ""
                var customCode = ""
                var message = ""
                // The message is read only if customCode exists. Without customCode, both stay
                // empty, the toast is blank and no branch below matches.
                try {
                    customCode = jsonObject.getString("customCode")
                    try {
                        message = jsonObject.getString("message")
                    } catch (e: Exception) {
                        Log.e("cinemagharapp", "error: ${e.message}", e)
                    }
                } catch (e: Exception) {
                    Log.e("cinemagharapp", "error: ${e.message}", e)
                }
                Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
                // Any other code gets only the toast, and the page stays open.
                when (customCode) {
                    "NABIL_EPAY_VERIFIED" -> {
                        val intent = Intent(this@NabilPaymentActivity, GoldActivity::class.java)
                        if (voting) {
                            intent.putExtra("couponCode", voucherCode)
                        }
                        // If GoldActivity is already in the back stack, the activities above it,
                        // this one included, are removed.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                    }
                    "NABIL_EPAY_CANCELLED" -> showAlert("Cancelled", message)
                    "NABIL_EPAY_DECLINED" -> showAlert("Unsuccessful!!", message)
                }
            } catch (e: JSONException) {
                Log.e("cinemagharapp", "error: ${e.message}", e)
            }

        }
    }

    /**
     * JavaScript must be on, or the script injected in onPageFinished cannot run.
     */
    private fun postRequest(secureUrl: String) {
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.settings.databaseEnabled = true

        // onPageFinished fires for every page the flow visits, redirects included, so each page is
        // checked for a JSON result.
        webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Hand the loaded page's HTML to the JavaScript interface
                webview.loadUrl("javascript:HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');")
            }

            // Returning false lets this WebView load each navigation itself instead of handing it
            // to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }
        webview.loadUrl(secureUrl)
        // The name "HtmlViewer" must match the object called by the script in onPageFinished.
        webview.addJavascriptInterface(MyJavaScriptInterface(this), "HtmlViewer")
    }

    override fun onBackPressed() {
        if (webview.canGoBack()) {
            // Back steps back inside the payment page; the screen stays.
            webview.goBack()
            return
        } else {
            super.onBackPressed()
        }
        // Reached only after super.onBackPressed, since the goBack branch returns first.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        prefs = PrefUtils.customPrefs(this, Const.preferenceName)
        val retrofit = ApiClient.getClient(applicationContext)
        apiService = retrofit!!.create(ApiService::class.java)

        val secureUrl = intent.getStringExtra("secureUrl")
        // Defaults to false when the extra is absent.
        voting = intent.getBooleanExtra("voting", false)
        coupon = intent.getStringExtra("coupon") ?: ""

        // With a ready URL, the backend call is skipped entirely.
        if (secureUrl != null) {
            postRequest(secureUrl)
        } else {
            val currentPlayingVideoType =
                prefs.getString(Const.CURRENT_PLAYING_VIDEO_TYPE, "")

            // Done before the reads below, so for "content" the episode and season ids come from
            // what PrefUtils.set leaves stored; missing ints read as 0.
            if (currentPlayingVideoType == "content") {
                PrefUtils.set(prefs, Const.CURRENT_PLAYING_EPISODE_ID, null)
                PrefUtils.set(prefs, Const.CURRENT_PLAYING_SEASON_ID, null)
            }
            val accessToken: String? = prefs.getString(Const.ACCESS_TOKEN, "")
            val videoType: String? =
                prefs.getString(Const.CURRENT_PLAYING_VIDEO_TYPE, "")
            val videoId: Int = prefs.getInt(Const.CURRENT_PLAYING_VIDEO_ID, 0)
            val seasonId: Int = prefs.getInt(Const.CURRENT_PLAYING_SEASON_ID, 0)
            val episodeId: Int = prefs.getInt(Const.CURRENT_PLAYING_EPISODE_ID, 0)
            val nabilBankPayment =
                apiService.nabilBankPayment(accessToken, videoType, videoId, seasonId, episodeId, null, null, coupon)
            // Kept in the disposable so that onDestroy can cancel it.
            disposable.add(
                nabilBankPayment
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                        override fun onSuccess(t: JsonObject) {
                            // A refused order comes without "url"; its message is shown instead.
                            val url = t.get("url")?.asString
                            if (url != null) postRequest(url)
                            else showAlert("Unsuccessful!!", t.get("message")?.asString ?: "Try Again!!")
                        }

                        // The retry callback calls recreate(), which runs onCreate again and
                        // repeats this request.
                        override fun onError(e: Throwable) {
                            Log.e("cinemagharapp", e.message, e)
                            HelperClass.showErrorMessage(e, this@NabilPaymentActivity) { recreate() }
                        }

                    })
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes a pending request so its callbacks do not touch a destroyed screen.
        disposable.clear()
    }

    /**
     * With tryAgain true, OK recreates the activity; otherwise it dismisses the dialog and
     * finishes. Every call in this file uses the default false. The dialog cannot be cancelled, so
     * OK is the only way out.
     */
    fun showAlert(title: String, message: String, tryAgain: Boolean = false) {
        val alert = AlertDialog.Builder(this, R.style.CustomAlertDialog).create()
        val view = layoutInflater.inflate(R.layout.error_layout, null)

        val titleTv = view.findViewById<TextView>(R.id.title)
        titleTv.text = title

        val msgTv = view.findViewById<TextView>(R.id.msg)
        // Passed through fromHtml so that HTML in a server message renders as styled text.
        msgTv.text = HelperClass.fromHtml(message)

        val ok = view.findViewById<Button>(R.id.ok)
        ok.setOnClickListener {
            if (tryAgain) {
                recreate()
            } else {
                alert.dismiss()
                finish()
            }
        }

        alert.setView(view)
        alert.window?.attributes?.windowAnimations = R.style.DialogAnimation
        alert.setCancelable(false)
        alert.show()

        DialogsUtils.manageLoadingDisplaySize(this@NabilPaymentActivity, alert, 0.7f)
    }
}
