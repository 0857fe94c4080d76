/*
 * Tests PaymentListActivity and the gateway screens it starts. The list is reached as a rental
 * from a title's detail screen or as a subscription from GoldActivity's subscribe card. Top-level
 * helpers create a signed-in user, load coins, set the network country, and walk the detail
 * screen, plan dialog and payment list step by step. They return intents, so each test builds the
 * next activity itself. Outcomes are read from toasts, from the alert Harness.alert names, from
 * the list finishing, and from the backend's own answers through Harness.call, such as is-bought
 * and is-subscribed.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cyvedex.YoutubeVideoPlayerProject.Harness.alert
import com.cyvedex.YoutubeVideoPlayerProject.Harness.call
import com.cyvedex.YoutubeVideoPlayerProject.Harness.prefs
import com.cyvedex.YoutubeVideoPlayerProject.Harness.shown
import com.cyvedex.YoutubeVideoPlayerProject.Harness.user
import com.cyvedex.YoutubeVideoPlayerProject.pinentry.PinView
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import kotlin.random.Random

/**
 * Reads a TextView on the activity as a plain string, for comparing labels.
 */
private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Registers a new user, signed in on the phone, and gives the PIN the backend sent. */
private fun signIn() = user().pin

/**
 * Asks the backend whether the current user owns content id.
 */
private fun bought(id: Int) = call("GET", "content/$id/is-bought")["isBought"].asBoolean

/** Loads coins into the user's wallet from an eSewa payment that the test marks paid (no stand-in confirms one). */
private fun coins(n: Int) {
    // Each load gets a fresh random reference, so loads do not share a payment record.
    val ref = "ESEWA-" + Random.nextInt(100_000, 999_999)
    Harness.paid("esewa", ref, n * 100L)
    // The wallet load uses the same reference as its token and must report status true.
    assertTrue(call("POST", "wallet/load?from=esewa&token=$ref&amount=$n")["status"].asBoolean)
}

/**
 * Sets the country that the network reports, which decides the price the list shows: np gives "Rs.
 * 120" for title 7, and us gives the plan's dollar price.
 */
private fun country(iso: String) =
    shadowOf(Harness.context.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso(iso)

/** Title id's detail screen, opened as a push message opens it. */
private fun detail(id: Int): ActivityController<VideoDetailActivity> {
    // The id is sent as a string inside "myBundle", the form the detail screen reads.
    val intent = Intent(Harness.context, VideoDetailActivity::class.java).putExtra("myBundle", Bundle().apply { putString("id", "$id") })
    val controller = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup()
    // The title text filling in marks that content/id has loaded. The controller is returned so
    // that a test can drive the screen's lifecycle.
    Harness.waitFor("content/$id") { controller.get().text(R.id.titleText).isNotEmpty() }
    return controller
}

/** Presses play on the detail screen and picks the one-time rental in its plan dialog: the intent it sends. */
private fun rent(d: VideoDetailActivity): Intent {
    d.findViewById<View>(R.id.playBtn).performClick()
    // After the tap, the wait ends once a shown dialog holds the rental button.
    Harness.waitFor("content/{id}/is-bought") { shown(R.id.oneTimeRentalPayNow) != null }
    shown(R.id.oneTimeRentalPayNow)!!.findViewById<View>(R.id.oneTimeRentalPayNow).performClick()
    // The rental starts the payment list directly, not for a result.
    return shadowOf(d).nextStartedActivity
}

/** Taps the home screen's subscribe card and confirms: the intent GoldActivity starts for its result. */
private fun subscribe(gold: GoldActivity): Intent {
    val card = gold.findViewById<View>(R.id.subscribeNowCardView)
    // The card gets its click listener only once the plan has loaded, so that listener is what the
    // wait checks for.
    Harness.waitFor("the plan") { card.hasOnClickListeners() }
    card.performClick()
    shown(R.id.continueSubscribe)!!.findViewById<View>(R.id.continueSubscribe).performClick()
    // GoldActivity starts the payment list for a result, so the intent comes from that queue.
    return shadowOf(gold).nextStartedActivityForResult.intent
}

private fun open(intent: Intent): PaymentListActivity {
    // Fails here if the step before started a different screen.
    assertEquals(PaymentListActivity::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(PaymentListActivity::class.java, intent).setup().get()
}

/** The payment list for renting title id, opened from its detail screen. */
private fun rental(id: Int) = open(rent(detail(id).get()))

/** Taps CineCoin and proceeds with pin in its PIN dialog. */
private fun payWithCoins(list: PaymentListActivity, pin: String) {
    list.findViewById<View>(R.id.cineCoin).performClick()
    // The PIN dialog is an AlertDialog, and its positive button submits what the PinView holds.
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    dialog.findViewById<PinView>(R.id.pinInput)!!.setText(pin)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Running the main looper lets the dialog's click handling finish before the test reads toasts
    // or alerts.
    ShadowLooper.idleMainLooper()
}

/** Enters code in the dialog that card opens (promo code or subscribe via coupon) and submits it. */
private fun enterCode(list: PaymentListActivity, card: Int, field: Int, code: String) {
    // card and field may share an id, as promocode does: the card is found on the list and the
    // field in the dialog it opens.
    list.findViewById<View>(card).performClick()
    val dialog = shown(field)!!
    dialog.findViewById<EditText>(field).setText(code)
    dialog.findViewById<View>(R.id.submit).performClick()
}

/**
 * Gives a different four-digit PIN: "1234" becomes "1235", and "9999" wraps to "0000".
 */
private fun wrong(pin: String) = "%04d".format((pin.toInt() + 1) % 10_000)

/** PaymentListActivity and its gateways, opened from title detail's plan dialog and the home screen's subscribe card. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    @Before
    fun online() {
        // Stores FIRST_TIME_LOADED, the flag that IntroActivityTest shows sends a launch straight
        // to GoldActivity.
        prefs.edit().putBoolean(Const.FIRST_TIME_LOADED, true).commit()
        Harness.online()
    }

    // The 20 payment cards that must all be visible for a rental.
    private val methods = listOf(R.id.promocode, R.id.cineCoin, R.id.esewa_card, R.id.khalti_card, R.id.ime_pay_card,
        R.id.cellpay_card, R.id.visa_card_nepal, R.id.master_card_nepal, R.id.g_pay_card, R.id.bhim_card, R.id.phone_pe_card,
        R.id.paytm_card, R.id.indian_card, R.id.india_net_banking_card, R.id.jio_money_card, R.id.freecharge_card,
        R.id.mobi_kwik_card, R.id.paypal_card, R.id.visa_card, R.id.mastercard_card)

    @Test
    fun listShowsTheMethodsAndThePriceForTheCountry() {
        signIn()
        country("np")
        val title = rental(7)
        assertEquals("Golden Hour", title.text(R.id.purchase_video_title))
        assertEquals("Rs. 120", title.text(R.id.price))
        assertTrue(methods.all { title.findViewById<View>(it).visibility == View.VISIBLE })
        // Subscribing by coupon is hidden for a rental and shown for the plan below.
        assertEquals(View.GONE, title.findViewById<View>(R.id.subscribeViaCoupon).visibility)

        country("us")
        val plan = open(subscribe(Robolectric.buildActivity(GoldActivity::class.java).setup().get()))
        assertEquals("Gold Annual", plan.text(R.id.purchase_video_title))
        assertEquals("$ 9.99 / year", plan.text(R.id.price))
        assertEquals(View.VISIBLE, plan.findViewById<View>(R.id.subscribeViaCoupon).visibility)
    }

    @Test
    fun eSewaKhaltiAndPayPalEndCancelledAndGrantNothing() {
        signIn()
        val list = rental(7)
        // Harness cancels each gateway in turn; after all of them the list is still open and the
        // title is still not bought.
        Harness.cancelESewa(list)
        assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast())

        list.findViewById<View>(R.id.khalti_card).performClick()
        // Khalti ends with the toast "Try Again" rather than the cancelled message.
        Harness.waitFor("Khalti's answer") { ShadowToast.getTextOfLatestToast() == "Try Again" }

        Harness.leavePayPal(list)
        assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast())
        assertFalse(list.isFinishing)
        assertFalse(bought(7))
    }

    @Test
    fun coinsAskForThePinAndTheServerAnswersForPinAndBalance() {
        val pin = signIn()
        val list = rental(7)
        // A wrong PIN is refused first; with the right PIN, the new user's empty wallet is refused
        // next.
        payWithCoins(list, wrong(pin))
        assertEquals("Error" to "Incorrect PIN.", alert("wallet/verify-pin"))
        shown(R.id.ok)!!.findViewById<View>(R.id.ok).performClick()
        payWithCoins(list, pin)
        assertEquals("Error" to "Insufficient balance in your wallet. Please load coins first.", alert("wallet/verify-pin"))
        assertFalse(bought(7))
    }

    @Test
    fun promoCodeTheServerKnowsLowersThePrice() {
        signIn()
        country("np")
        val list = rental(7)
        // An unknown code fails first. Then a 20% code made in the backend turns Rs. 120 into 120
        // × 0.8 = Rs. 96, and the promo card is hidden.
        enterCode(list, R.id.promocode, R.id.promocode, "NO-SUCH-CODE")
        assertEquals("Error" to "Invalid Coupon Code.", alert("verify-coupon"))
        shown(R.id.ok)!!.findViewById<View>(R.id.ok).performClick()

        val code = "SAVE20-" + Random.nextInt(100_000, 999_999)
        Harness.coupon(code, "discount", percent = 20)
        enterCode(list, R.id.promocode, R.id.promocode, code)
        assertEquals("Success" to "Your coupon code has been successfully applied", alert("verify-coupon"))
        assertEquals("Rs. 96", list.text(R.id.price))
        assertEquals(View.GONE, list.findViewById<View>(R.id.promocode).visibility)
    }

    @Test
    fun subscribeViaCouponRefusesAnUnknownCodeAndTakesAKnownOne() {
        signIn()
        val list = open(subscribe(Robolectric.buildActivity(GoldActivity::class.java).setup().get()))
        enterCode(list, R.id.subscribeViaCoupon, R.id.couponCode, "NO-SUCH-CODE")
        // The refused coupon leaves the list open for another try.
        assertEquals("Error" to "Invalid Coupon Code.", alert("subscribe-via-token"))
        assertFalse(list.isFinishing)

        val code = "GOLD-" + Random.nextInt(100_000, 999_999)
        Harness.coupon(code, "subscription")
        enterCode(list, R.id.subscribeViaCoupon, R.id.couponCode, code)
        // A subscription coupon subscribes at once: the list closes, GoldActivity starts, and the
        // server reports the user as subscribed.
        Harness.waitFor("subscribe-via-token") { list.isFinishing }
        assertEquals("Subscribed Successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(GoldActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        assertTrue(call("GET", "auth/is-subscribed")["isSubscribed"].asBoolean)
    }

    @Test
    fun cellPayIsComingSoon() {
        signIn()
        val list = rental(7)
        list.findViewById<View>(R.id.cellpay_card).performClick()
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast())
        // Coming Soon starts nothing.
        assertNull(shadowOf(list).nextStartedActivity)
    }

    @Test
    fun cardGatewaysLoadTheirPageAndADeclineShowsTheFailure() {
        signIn()
        val intent = rent(detail(7).get())
        // The same rental intent opens a new list for each gateway, because a card tap finishes
        // the list.
        for ((card, screen, page) in listOf(
            Triple(R.id.g_pay_card, IndiaPaymentActivity::class.java, "gateway/ccavenue/"),
            Triple(R.id.visa_card, NabilPaymentActivity::class.java, "gateway/nabil/"))) {
            val list = open(intent)
            list.findViewById<View>(card).performClick()
            val next = shadowOf(list).nextStartedActivity
            assertEquals(screen.name, next.component!!.className)
            assertTrue(list.isFinishing)
            val gateway = Robolectric.buildActivity(screen, next).setup().get()
            val web = gateway.findViewById<WebView>(R.id.webview)
            // Waits until the WebView has loaded the backend's gateway page for this card.
            Harness.waitFor("the payment-url") { shadowOf(web).lastLoadedUrl?.startsWith(Harness.backend.baseUrl() + page) == true }
            // No payment is recorded for this order, so loading the page ends in a decline.
            Harness.loadPage(web)
            assertEquals("Unsuccessful!!" to "The card payment was declined.", alert("the gateway's answer"))
            assertEquals("The card payment was declined.", ShadowToast.getTextOfLatestToast())
            shown(R.id.ok)!!.findViewById<View>(R.id.ok).performClick()
            assertTrue(gateway.isFinishing)
        }
        assertFalse(bought(7))
    }

    @Test
    fun cardPageBackStepsBackInThePageAndAnOrderTheServerRefusesIsShown() {
        signIn()
        val intent = rent(detail(7).get())
        for ((card, screen) in listOf(R.id.visa_card to NabilPaymentActivity::class.java, R.id.indian_card to IndiaPaymentActivity::class.java)) {
            val list = open(intent)
            list.findViewById<View>(card).performClick()
            val page = Robolectric.buildActivity(screen, shadowOf(list).nextStartedActivity).setup().get()
            val web = page.findViewById<WebView>(R.id.webview)
            Harness.waitFor("the payment-url") { shadowOf(web).lastLoadedUrl?.contains("/ORD") == true }
            // Two history entries give the WebView a page to go back to. The first back steps back
            // inside the page, and the second closes the screen.
            shadowOf(web).pushEntryToHistory(shadowOf(web).lastLoadedUrl)
            shadowOf(web).pushEntryToHistory(shadowOf(web).lastLoadedUrl + "/card") // the user went on inside the page
            page.onBackPressed()
            assertEquals(1, shadowOf(web).goBackInvocations)
            assertFalse(page.isFinishing)
            page.onBackPressed()
            assertTrue(page.isFinishing)
        }

        val ref = "ESEWA-" + Random.nextInt(100_000, 999_999)
        Harness.paid("esewa", ref, 12_000) // the title is bought on another phone meanwhile
        assertTrue(call("POST", "process-payment?from=esewa&token=$ref&type=content&id=7")["status"].asBoolean)
        // The intent made before the purchase now opens a list for a title the user owns, and the
        // gateway screen shows the server's refusal.
        val stale = open(intent)
        stale.findViewById<View>(R.id.visa_card).performClick()
        Robolectric.buildActivity(NabilPaymentActivity::class.java, shadowOf(stale).nextStartedActivity).setup()
        assertEquals("Unsuccessful!!" to "You have already bought this title.", alert("nabil-bank/payment-url"))
    }

    @Test
    fun paidSubscriptionSubscribesAndHomeNoLongerOffersTheCard() {
        val pin = signIn()
        coins(1000)
        val gold = Robolectric.buildActivity(GoldActivity::class.java).setup().get()
        val list = open(subscribe(gold))
        payWithCoins(list, pin)
        Harness.waitFor("process-payment") { list.isFinishing }
        assertEquals("Thank you! You're now successfully subscribed.", ShadowToast.getTextOfLatestToast())
        // The subscribed flag is set in preferences as well as on the server.
        assertTrue(prefs.getBoolean(Const.IS_SUBSCRIBED, false))
        // The GoldActivity that the list started hides the subscribe card once is-subscribed
        // answers true.
        val home = Robolectric.buildActivity(GoldActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        Harness.waitFor("auth/is-subscribed") { home.findViewById<View>(R.id.subscribeNowCardView).visibility == View.GONE }
        assertTrue(call("GET", "auth/is-subscribed")["isSubscribed"].asBoolean)
    }

    @Test
    fun paidTitleClosesTheListAndDetailShowsItBought() {
        val pin = signIn()
        coins(200)
        val controller = detail(7)
        val list = open(rent(controller.get()))
        // Pausing and stopping the detail screen before paying means restart and resume make it
        // load again and show the title as bought.
        controller.pause().stop()
        payWithCoins(list, pin)
        Harness.waitFor("process-payment") { list.isFinishing }
        assertEquals("Payment Successful!! Enjoy your movie.", ShadowToast.getTextOfLatestToast())
        controller.restart().resume()
        Harness.waitFor("the reload") { controller.get().text(R.id.videoType) == "Bought" }
        assertTrue(bought(7))
    }

    @Test
    fun pinMustHaveFourDigitsBeforeAnythingIsSent() {
        val pin = signIn()
        coins(200)
        val list = rental(7)
        // Three digits are refused on the phone itself: a toast appears, no alert is shown, and
        // nothing is bought.
        payWithCoins(list, pin.take(3))
        assertEquals("Pin must be of 4 digits", ShadowToast.getTextOfLatestToast())
        assertNull(shown(R.id.ok))
        assertFalse(bought(7))
    }

    @Test
    fun promoCouponGoesWithTheCoinPayment() {
        val pin = signIn()
        coins(200)
        val list = rental(7)
        val code = "SAVE25-" + Random.nextInt(100_000, 999_999)
        Harness.coupon(code, "discount", percent = 25)
        enterCode(list, R.id.promocode, R.id.promocode, code)
        // The coupon's alert is dismissed before paying, and the coin payment then carries the
        // discount.
        alert("verify-coupon")
        shown(R.id.ok)!!.findViewById<View>(R.id.ok).performClick()
        payWithCoins(list, pin)
        Harness.waitFor("process-payment") { list.isFinishing }
        val paid = call("GET", "statements")["data"].asJsonArray[0].asJsonObject
        // With 25% off, the first statement entry shows 90 with a coupon, and the wallet drops
        // from 200 to 110.
        assertEquals("90", paid["price"].asString)
        assertTrue(paid["withCoupon"].asBoolean)
        assertEquals(200 - 90, call("POST", "wallet/max-coins-reached")["walletBalance"].asInt)
    }

    @Test
    fun cardPagesThatTheGatewayConfirmedGrantAndGoHome() {
        signIn()
        // Waits for the card's order page, records that order as paid using the last path segment
        // of its URL, then loads the page. Loading it must show a success toast and start
        // GoldActivity.
        fun payByCard(list: PaymentListActivity, card: Int, screen: Class<out Activity>, gateway: String, amount: Long) {
            list.findViewById<View>(card).performClick()
            val page = Robolectric.buildActivity(screen, shadowOf(list).nextStartedActivity).setup().get()
            val web = page.findViewById<WebView>(R.id.webview)
            Harness.waitFor("the payment-url") { shadowOf(web).lastLoadedUrl?.contains("/gateway/$gateway/ORD") == true }
            Harness.paid(gateway, shadowOf(web).lastLoadedUrl.substringAfterLast('/'), amount)
            Harness.loadPage(web)
            assertEquals("Payment successful.", ShadowToast.getTextOfLatestToast())
            assertEquals(GoldActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        }
        payByCard(rental(7), R.id.indian_card, IndiaPaymentActivity::class.java, "ccavenue", 12000)
        assertTrue(bought(7))
        val gold = Robolectric.buildActivity(GoldActivity::class.java).setup().get()
        payByCard(open(subscribe(gold)), R.id.master_card_nepal, NabilPaymentActivity::class.java, "nabil", 99900)
        assertTrue(call("GET", "auth/is-subscribed")["isSubscribed"].asBoolean)
    }

    @Test
    fun deadSessionEndsThePaymentRequestsInSessionExpired() {
        val pin = signIn()
        val list = rental(7)
        // Logging out on the server leaves the phone's stored token stale.
        call("POST", "auth/logout") // the session dies on the server
        payWithCoins(list, pin)
        // The PIN check reports the dead session as Info and the coupon check as Error, and the
        // phone ends up signed out.
        assertEquals("Info" to "Session expired..please login to continue", alert("wallet/verify-pin"))
        shown(R.id.ok)!!.findViewById<View>(R.id.ok).performClick()
        enterCode(list, R.id.promocode, R.id.promocode, "ANY")
        assertEquals("Error" to "Session expired..please login to continue", alert("verify-coupon"))
        assertFalse(prefs.getBoolean(Const.IS_LOGGED_IN, false))
    }
}
