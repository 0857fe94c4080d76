// Stand-in for the kotlin-android-extensions synthetic accessors of layout activity_hbl_payment,
// which no build here generates; only the views that HblPayment reads.
package kotlinx.android.synthetic.main.activity_hbl_payment

import android.app.Activity
import android.webkit.WebView
import com.cyvedex.YoutubeVideoPlayerProject.R

val Activity.webview: WebView get() = findViewById(R.id.webview)
