package com.cyvedex.YoutubeVideoPlayerProject

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass

/**
 * Plays the YouTube video named by the "url" extra (tutorial links, trailers and YouTube-hosted
 * titles) in YouTube's embedded player inside a WebView. A link that is not a YouTube link is
 * opened as it is.
 */
class YoutubePlayerActivity : AppCompatActivity() {

    private lateinit var webView: WebView

    /**
     * The video id from a watch, embed or /videos/ link through HelperClass.extractYTId, or the
     * last path segment for short youtu.be links, which that pattern does not match.
     */
    private fun videoIdOf(url: String): String {
        return try {
            HelperClass.extractYTId(url)
        } catch (e: IllegalStateException) {
            Uri.parse(url).lastPathSegment ?: ""
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_player)

        webView = findViewById(R.id.youtubeWebView)

        // Callers pass nullable fields (a title may have no trailer).
        val url = intent.getStringExtra("url")
        if (url.isNullOrBlank()) {
            Toast.makeText(this, getString(R.string.youtube_player_no_video), Toast.LENGTH_LONG).show()
            finish()
            return
        }

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        // HTML5 video in a WebView needs a chrome client.
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()

        val pageUrl = if (HelperClass.isYoutubeUrl(url)) {
            val videoId = videoIdOf(url)
            if (videoId.isEmpty()) url else "https://www.youtube.com/embed/$videoId?autoplay=1"
        } else {
            url
        }
        Log.d("cinemagharapp", "youtube player url: $pageUrl")
        webView.loadUrl(pageUrl)
    }

    override fun onPause() {
        super.onPause()
        // Pauses the video while the screen is not visible.
        if (::webView.isInitialized) webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (::webView.isInitialized) webView.onResume()
    }

    override fun onDestroy() {
        if (::webView.isInitialized) webView.destroy()
        super.onDestroy()
    }
}
