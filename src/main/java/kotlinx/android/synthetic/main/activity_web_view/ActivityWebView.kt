// Stand-in for the kotlin-android-extensions synthetic accessors of layout activity_web_view,
// which no build here generates; only the views that IndiaPaymentActivity and NabilPaymentActivity reads.
package kotlinx.android.synthetic.main.activity_web_view

import android.app.Activity
import android.webkit.WebView
import com.cyvedex.YoutubeVideoPlayerProject.R

val Activity.webview: WebView get() = findViewById(R.id.webview)
