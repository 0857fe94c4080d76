package com.cyvedex.YoutubeVideoPlayerProject

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the page named by the "url" extra (the voting coupon redeem page) inside the app. Links
 * on the page open in the same view, and back steps through the page history first.
 */
class WebViewActivity : AppCompatActivity() {

    private lateinit var webview: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        webview = findViewById(R.id.webview)

        val url = intent.getStringExtra("url")
        // Without a page there is nothing to show.
        if (url.isNullOrBlank()) {
            Toast.makeText(this, "Try Again!!", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }
        webview.loadUrl(url)
    }

    override fun onBackPressed() {
        if (::webview.isInitialized && webview.canGoBack()) {
            webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        if (::webview.isInitialized) webview.destroy()
        super.onDestroy()
    }
}
