package com.cyvedex.YoutubeVideoPlayerProject

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.RequestQueue

class PaymentListActivity : AppCompatActivity() {
    private var requestQueue: RequestQueue? = null
    private val url = "https://payments.example/paymentlist.php"
    /**
     * Members here are shared by every instance of this activity, not held per screen.
     */
    companion object{
        private var texttxmsg: TextView? = null
        private var textnumber: TextView? = null
        var txAmount: String? = null
    }
}
