/*
 * Posts a payment form for the currently selected video to the HBL payment URL inside a WebView,
 * then reads each loaded page back through a JavaScript bridge. When a page holds a JSON result
 * with a true status, the returned video URL is saved and the video player is started. onCreate
 * loads the preferences and an optional coupon before calling postRequest, which reads those
 * preferences to build and sign the form.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.text.Html
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.Hbl_hash
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils

import kotlinx.android.synthetic.main.activity_hbl_payment.*
import org.apache.http.util.EncodingUtils
import org.json.JSONException
import org.json.JSONObject

class HblPayment : AppCompatActivity() {
    lateinit var prefs: SharedPreferences
    /**
     * Stays empty unless the intent sets couponUse to true; it is sent as userDefined4.
     */
    var coupon = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hbl_payment)
        prefs = PrefUtils.customPrefs(this, Const.preferenceName)
        if (intent.getBooleanExtra("couponUse", false)) {
            coupon = intent.getStringExtra("coupon")
        }
        postRequest()
    }

    fun postRequest() {
        val merchantId = "YOUR_PAYMENT_GATEWAY_ID"
        val timestamp = System.currentTimeMillis()
        val invoice = System.currentTimeMillis().toString()
        val productDesc = "description"
        // Integer division of the stored price, e.g. 12345 gives "123"; this value goes into the
        // hash.
        val amount = (prefs!!.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0) / 100).toString()
        // Raw stored price zero-padded to 12 characters, e.g. 12345 gives "000000012345"; this is
        // the amount field that is posted.
        val amount1 = prefs!!.getInt(
            Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE,
            0
        ).toString().padStart(12,'0')
        val currencyCode = "524"
        val nonSecure = "N"
        val secretKey = "YOUR_HBL_SECRET_KEY"
        // Concatenation order is secret, timestamp, amount, currency code, nonSecure flag, and
        // Hbl_hash.hmac is keyed with the same secret.
        val value = secretKey + timestamp + amount + currencyCode + nonSecure
        val hashValue = Hbl_hash.hmac(value, secretKey)
        // The userDefined fields carry video id, video type, episode id, coupon and user id;
        // missing preferences default to 0 or an empty string.
        val userDefined1 = prefs!!.getInt(Const.CURRENT_PLAYING_VIDEO_ID, 0)
        val userDefined2 = prefs!!.getString(Const.CURRENT_PLAYING_VIDEO_TYPE, "")
        val userDefined3 = prefs!!.getInt(Const.CURRENT_PLAYING_EPISODE_ID, 0)
        val userDefined4 = coupon
        val userDefined5 = prefs!!.getInt(Const.USER_ID, 0)
        val postParams = "paymentGatewayId=$merchantId&invoiceNo=$invoice&productDesc=$productDesc&amount=$amount1&currencyCode=$currencyCode&nonSecure=$nonSecure&hashValue=$hashValue&userDefined1=$userDefined1&userDefined2=$userDefined2&userDefined3=$userDefined3&userDefined4=$userDefined4&userDefined5=$userDefined5"
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.settings.databaseEnabled = true
        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning false lets the WebView load every navigation itself, so onPageFinished
                // runs for each page in the flow.
                return false
            }

            // Each finished page hands its full html element to the HtmlViewer bridge.
            override fun onPageFinished(view: WebView, url: String) {
                // This call injects JavaScript into the page which just finished loading.
                webview.loadUrl("javascript:HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');")
            }
        }
        webview.postUrl(getString(R.string.hbl_payment_url), EncodingUtils.getBytes(postParams, "BASE64"))
        // Registers the bridge under the name HtmlViewer that the onPageFinished script calls.
        webview.addJavascriptInterface(MyJavaScriptInterface(this), "HtmlViewer")
    }

    inner class MyJavaScriptInterface(private val ctx: Context) {
        @JavascriptInterface
        fun showHTML(html: String) {
            val text = Html.fromHtml(html).toString()
            // Cuts from the first '{' to the last '}' of the markup-free text, e.g. 'ok
            // {"status":true} end' yields '{"status":true}'.
            val startIndex = text.indexOf("{", 0)
            val endIndex = text.lastIndexOf("}") + 1
            val stringTosend = text.substring(startIndex, endIndex)
            try {
                val jsonObject = JSONObject(stringTosend)
                // A true status saves videoUrl and opens the player; any parsed JSON, true or
                // false, closes this activity, while a JSONException leaves it open.
                if (jsonObject.getBoolean("status")) {
                    PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_URL, jsonObject.getString("videoUrl"))
                    val i = Intent(applicationContext, VideoPlayerActivity::class.java)
                    startActivity(i)
                }
                finish()
            } catch (e: JSONException) {
                // pages that carry no JSON result are ignored
            }
        }
    }
}
