package com.cyvedex.YoutubeVideoPlayerProject

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.webkit.WebView
import backend.BackendServer
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.esewa.android.sdk.payment.ESewaPaymentActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.paypal.android.sdk.payments.PayPalService
import com.paypal.android.sdk.payments.PaymentActivity
import imepay.ImePayServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Paths
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/** What the tests and the start command share: the backend replacement, the network, waiting. */
object Harness {
    /** The replacement backend on the port that the app's api_base_url names; IME Pay's stand-in starts with it. */
    val backend: BackendServer by lazy { imePay; BackendServer.start(8080, Paths.get("stubs/server/seed.json")) }

    /** IME Pay's stand-in, on this machine where UrlConfig's setting points by default. */
    val imePay: ImePayServer by lazy { ImePayServer.start(8089) }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Gives the emulated phone a Wi-Fi network, as HelperClass.isOnline looks for, and starts
     * Firebase's init provider as a phone's system would (Robolectric creates no providers itself).
     */
    fun online() {
        backend
        if (FirebaseApp.getApps(context).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${context.packageName}.firebaseinitprovider")
        }
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) // ExoPlayer's downloads wait for it
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    /** A JSON answer of the backend, as the tests' own look at what it serves. */
    fun get(path: String): JsonObject =
        JsonParser.parseString(URL(backend.baseUrl() + path).readText()).asJsonObject

    /** The app's preferences, where it keeps the session. */
    val prefs: SharedPreferences get() = context.getSharedPreferences(Const.preferenceName, Context.MODE_PRIVATE)

    /** A backend answer for token (by default the session the phone holds), as the tests' own look at the server. */
    fun call(method: String, path: String, token: String? = prefs.getString(Const.ACCESS_TOKEN, null)?.removePrefix("Bearer ")): JsonObject {
        val c = URL(backend.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        return c.inputStream.reader().use { JsonParser.parseReader(it).asJsonObject }
    }

    class User(val phone: String, val pin: String, val token: String)

    /** A new user registered on the backend; signed in on the phone, as CodeVerificationActivity leaves it, when signedIn. */
    fun user(signedIn: Boolean = true): User {
        val phone = "984" + Random.nextInt(1_000_000, 9_999_999) // a number Nepal gives to mobiles, as the country code picker checks
        fun sms() = Regex("\\d{4}").find(backend.lastSms(phone)!!)!!.value
        check(call("POST", "auth/register?fullName=Asha%20Rai&email=asha@example.com&phoneNumber=$phone", null)["status"].asBoolean)
        val data = call("POST", "auth/verify-registration-code?phoneNumber=$phone&verificationCode=${sms()}", null)["data"].asJsonObject
        val token = data["accessToken"].asString
        if (signedIn) prefs.edit().putString(Const.ACCESS_TOKEN, "Bearer $token").putBoolean(Const.IS_LOGGED_IN, true)
            .putString(Const.USER_UNIQUE_ID, data[Const.USER_UNIQUE_ID].asString).commit()
        return User(phone, sms(), token)
    }

    /** The last dialog still showing whose layout holds viewId, or null. */
    fun shown(viewId: Int): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(viewId) != null }

    /** Waits for the app's alert (error_layout) and gives its title and message. */
    fun alert(what: String): Pair<String, String> {
        waitFor(what) { shown(R.id.ok) != null }
        val d = shown(R.id.ok)!!
        return d.findViewById<TextView>(R.id.title).text.toString() to d.findViewById<TextView>(R.id.msg).text.toString()
    }

    /** The backend's package-private store, which only tests reach. */
    val store: Any get() = BackendServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(backend)

    /** Records, as only a test may, that gateway confirmed a payment of amount hundredths under reference (an order id for the card pages). */
    @Suppress("UNCHECKED_CAST")
    fun paid(gateway: String, reference: String, amount: Long) = store.let {
        synchronized(it) { (it.javaClass.getDeclaredField("gatewayPaid").apply { isAccessible = true }.get(it) as MutableMap<String, Long>)["$gateway:$reference"] = amount }
    }

    /** Adds a coupon (kind discount, content, subscription or vote) to the backend, as no seed entry or endpoint does. */
    fun coupon(code: String, kind: String, contentId: Int? = null, percent: Int = 0, votes: Int = 0) = store.let {
        synchronized(it) {
            it.javaClass.getDeclaredMethod("addCoupon", String::class.java, String::class.java, Int::class.javaObjectType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType).apply { isAccessible = true }
                .invoke(it, code, kind, contentId, percent, votes)
        }
    }

    /**
     * Plays the browser engine that Robolectric's WebView lacks: fetches the page the WebView was told to load, calls
     * its client's onPageFinished, and runs the `javascript:Bridge.method(...)` that this loads by handing the page's
     * HTML to that JavaScript interface on a thread of its own, as a WebView's JavaBridge thread does. What the
     * interface throws there is thrown here; what it posts to the main thread then runs.
     */
    fun loadPage(web: WebView) {
        val url = shadowOf(web).lastLoadedUrl
        val html = URL(url).readText()
        shadowOf(web).webViewClient.onPageFinished(web, url)
        val call = Regex("^javascript:(\\w+)\\.(\\w+)\\(").find(shadowOf(web).lastLoadedUrl)!!.groupValues
        val bridge = shadowOf(web).getJavascriptInterface(call[1])
        var failure: Throwable? = null
        val thread = Thread({
            try { bridge.javaClass.getMethod(call[2], String::class.java).invoke(bridge, html) } catch (e: Throwable) { failure = e.cause ?: e }
        }, "JavaBridge")
        thread.start()
        thread.join()
        failure?.let { throw it }
        ShadowLooper.idleMainLooper()
    }

    /** Taps caller's eSewa card; the SDK's stand-in answers cancelled, and its result goes back to caller. */
    fun cancelESewa(caller: Activity) {
        caller.findViewById<View>(R.id.esewa_card).performClick()
        val esewa = shadowOf(caller).nextStartedActivityForResult
        assertEquals(ESewaPaymentActivity::class.java.name, esewa.intent.component!!.className)
        val sdk = Robolectric.buildActivity(ESewaPaymentActivity::class.java, esewa.intent).setup().get()
        assertTrue(sdk.isFinishing)
        shadowOf(caller).receiveResult(esewa.intent, shadowOf(sdk).resultCode, shadowOf(sdk).resultIntent)
    }

    /** Taps caller's PayPal card and leaves the checkout without paying; its result goes back to caller. */
    fun leavePayPal(caller: Activity) {
        caller.findViewById<View>(R.id.paypal_card).performClick()
        val paypal = shadowOf(caller).nextStartedActivityForResult
        assertEquals(PaymentActivity::class.java.name, paypal.intent.component!!.className)
        val checkout = payPal(paypal.intent)
        checkout.onBackPressed() // the user leaves without paying
        assertTrue(checkout.isFinishing)
        ShadowToast.reset()
        shadowOf(caller).receiveResult(paypal.intent, shadowOf(checkout).resultCode, shadowOf(checkout).resultIntent)
    }

    /**
     * PayPal's checkout (its served SDK, in the sandbox) started from the intent the app sent. Robolectric binds no
     * service by itself, so PayPalService is created and handed to the checkout's bind as the system would.
     */
    fun payPal(intent: Intent): PaymentActivity {
        val app = context as Application
        val bind = Intent(app, PayPalService::class.java).putExtras(intent)
        val service = Robolectric.buildService(PayPalService::class.java, bind).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PayPalService::class.java), service.onBind(bind))
        return Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
    }

    /**
     * Opens activity's arc menu from its fab twice, closing it in between: each time every item starts on the fab
     * and ends shown on its arc position.
     */
    fun arcMenuOpensFromTheFabTwice(activity: Activity) {
        val fab = activity.findViewById<View>(R.id.fab)
        val arc = activity.findViewById<ViewGroup>(R.id.arc_layout)
        val items = (0 until arc.childCount).map { arc.getChildAt(it) }
        repeat(2) { time ->
            fab.performClick()
            items.forEach {
                assertEquals("open $time starts on the fab", fab.x, it.x, 0.5f)
                assertEquals("open $time starts on the fab", fab.y, it.y, 0.5f)
            }
            ShadowLooper.idleMainLooper(1L, TimeUnit.SECONDS)
            items.forEach {
                assertEquals("open $time shows the item", View.VISIBLE, it.visibility)
                assertEquals("open $time ends on the arc", 0f, it.translationX, 0.5f)
                assertEquals("open $time ends on the arc", 0f, it.translationY, 0.5f)
            }
            activity.findViewById<View>(R.id.closeMenu).performClick()
            ShadowLooper.idleMainLooper(1L, TimeUnit.SECONDS)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.menu_layout).visibility)
        }
    }

    /** Runs the main looper until condition holds, as the app's background requests come back. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
