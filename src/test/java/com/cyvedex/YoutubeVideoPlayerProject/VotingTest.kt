/*
 * Robolectric tests of the voting flow, from the GoldActivity home screen into VotingActivity and
 * its payment options, run against Harness.backend. The top-level helpers build on each other.
 * voteCard captures the intent a home card starts. votingFromHome builds VotingActivity from that
 * intent and waits for the prices. rows makes and binds every package row through the adapter.
 * choose and payment click a row and return once VotingPaymentFragment holds the container. Before
 * each test, FIRST_TIME_LOADED is stored and Harness.online() is called; most tests then call
 * user() before opening the screen, and withoutASessionAPackageSendsToLogin leaves that call out.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvedex.YoutubeVideoPlayerProject.Harness.alert
import com.cyvedex.YoutubeVideoPlayerProject.Harness.prefs
import com.cyvedex.YoutubeVideoPlayerProject.Harness.shown
import com.cyvedex.YoutubeVideoPlayerProject.Harness.user
import com.cyvedex.YoutubeVideoPlayerProject.ui.voting.VotingActivity
import com.cyvedex.YoutubeVideoPlayerProject.ui.voting.VotingFragment
import com.cyvedex.YoutubeVideoPlayerProject.ui.voting.VotingPaymentFragment
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.mindorks.placeholderview.SwipePlaceHolderView
import com.velvivan.imepaysdk.presentation.view.activity.IMEPayActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import kotlin.random.Random

/**
 * Reads the text of the TextView with this id under the view; the row and dialog checks below
 * compare it with exact strings.
 */
private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Taps the home screen's vote card: the intent it starts VotingActivity with. */
private fun voteCard(): Intent {
    // setup() takes GoldActivity through create, start and resume, which is what gets its slider
    // filled.
    val gold = Robolectric.buildActivity(GoldActivity::class.java).setup().get()
    val slider = gold.findViewById<SwipePlaceHolderView>(R.id.swipeViewGold)
    // The slider is filled later than setup() returns, so clicking before it has a child would
    // find no card.
    Harness.waitFor("the slider") { slider.childCount > 0 }
    val started = shadowOf(gold.application)
    // Clicks each card's subscription image in turn and returns the first intent aimed at
    // VotingActivity; firstNotNullOf throws NoSuchElementException if no card leads there.
    return (0 until slider.childCount).firstNotNullOf { i ->
        slider.getChildAt(i).findViewById<View>(R.id.profileSubscriptionImageView).performClick()
        // generateSequence drains every intent this click started until nextStartedActivity gives
        // null, so intents for other screens are consumed and skipped rather than left for the
        // next card.
        generateSequence { started.nextStartedActivity }.firstOrNull { it.component?.className == VotingActivity::class.java.name }
    }
}

/**
 * The price progress bar turning GONE marks the voting/prices answer as arrived; a missing bar
 * gives null, which is not GONE, so it reads as not loaded.
 */
private fun loaded(voting: VotingActivity) =
    voting.findViewById<View>(R.id.progressBarVotingPrice)?.visibility == View.GONE

/** VotingActivity opened from the home screen's vote card, once its prices request has come back. */
private fun votingFromHome(): VotingActivity {
    // Building from the card's intent gives VotingActivity the same extras the home screen sends.
    val voting = Robolectric.buildActivity(VotingActivity::class.java, voteCard()).setup().get()
    Harness.waitFor("voting/prices") { loaded(voting) }
    return voting
}

/** The package rows of the prices list, made and bound by its adapter as the RecyclerView would. */
private fun rows(voting: VotingActivity): List<View> {
    // Rows come from the adapter itself rather than from the list's laid-out children, so every
    // item exists even if it would be off screen; the !! fails the test when no adapter is set
    // yet.
    val list = voting.findViewById<RecyclerView>(R.id.voting_events_recycler_view)
    val adapter = list.adapter!!
    return (0 until adapter.itemCount).map { adapter.createViewHolder(list, adapter.getItemViewType(it)).apply { adapter.bindViewHolder(this, it) }.itemView }
}

/**
 * VotingFragment while the packages are listed, VotingPaymentFragment after one is chosen.
 */
private fun current(voting: VotingActivity) = voting.supportFragmentManager.findFragmentById(R.id.container)

/** Chooses the package in row i and gives the payment fragment it opens. */
private fun choose(voting: VotingActivity, i: Int): VotingPaymentFragment {
    rows(voting)[i].performClick()
    // Runs the fragment transaction the click posted; without it the container still holds
    // VotingFragment and the cast below throws ClassCastException.
    ShadowLooper.idleMainLooper()
    return current(voting) as VotingPaymentFragment
}

/** The payment for the package in row i (seed: 10, 50, 100 votes for Rs. 100, 450, 800), reached from the home card. */
private fun payment(i: Int): VotingActivity = votingFromHome().also { choose(it, i) }

/** Vote packages and their payment, reached from the home screen's vote card, against the backend. */
@RunWith(RobolectricTestRunner::class)
class VotingTest {
    /**
     * commit() writes the flag at once, before any activity built in the test reads it.
     */
    @Before
    fun online() {
        prefs.edit().putBoolean(Const.FIRST_TIME_LOADED, true).commit()
        Harness.online()
    }

    @Test
    fun voteCardListsThePackagesUnderTheBannerAndAPackageOpensItsPayment() {
        // Choosing a package needs this session; without it the row sends to login instead.
        user()
        val voting = votingFromHome()
        assertTrue(current(voting) is VotingFragment)
        val banner = voting.findViewById<ImageView>(R.id.headerImage)
        // Comparing constant states tells the loaded image from the placeholder_cell drawable,
        // since a drawable fetched here is a new instance and would never match by reference.
        val placeholder = voting.getDrawable(R.drawable.placeholder_cell)!!.constantState
        Harness.waitFor("the banner") { banner.drawable != null && banner.drawable.constantState != placeholder }
        val rows = rows(voting)
        assertEquals(listOf("10 votes", "50 votes", "100 votes"), rows.map { it.text(R.id.voteCountTextView) })
        // Row 1 of the seed is 50 votes for Rs. 450, so its price and subtext name that pair.
        assertEquals("Rs. 450", rows[1].text(R.id.votePriceTextView))
        assertEquals("Submit 50 votes for Rs. 450", rows[1].text(R.id.votePriceSubTextView))

        // The payment screen must carry the chosen row's price, Rs. 450, not the first row's.
        choose(voting, 1)
        assertEquals("Buy Votes", voting.findViewById<TextView>(R.id.purchase_video_title).text.toString())
        assertEquals("Rs. 450", voting.findViewById<TextView>(R.id.price).text.toString())
    }

    @Test
    fun backReturnsFromThePaymentToThePricesAndThenClosesVoting() {
        user()
        val voting = payment(0)
        // The back button on the payment fragment pops back to the list, which loads its prices
        // again, hence the wait for three rows.
        voting.findViewById<View>(R.id.backBtn).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(current(voting) is VotingFragment)
        Harness.waitFor("voting/prices again") { rows(voting).size == 3 }
        assertFalse(voting.isFinishing)
        // On the list, back has no fragment left to pop and finishes the activity.
        voting.onBackPressed()
        assertTrue(voting.isFinishing)
    }

    @Test
    fun aPackageChosenBeforeThePricesReloadLeavesTheirAnswerUnrun() {
        user()
        val voting = payment(0)
        val io = TestScheduler() // holds the prices request that the return to the list starts
        val errors = mutableListOf<Throwable>()
        // Every Schedulers.io() task from here waits on the TestScheduler, and errors RxJava sends
        // to its global handler are collected instead of thrown, so the check below can show them.
        RxJavaPlugins.setIoSchedulerHandler { io }
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            voting.findViewById<View>(R.id.backBtn).performClick()
            ShadowLooper.idleMainLooper()
            assertTrue(current(voting) is VotingFragment)
            choose(voting, 1) // the rows of the first load are still there
            // The held prices answer runs only now, after row 1 was chosen, so it arrives while
            // the payment fragment is showing; it must raise no error and must not replace that
            // fragment.
            io.triggerActions()
            ShadowLooper.idleMainLooper()
            assertEquals(emptyList<Throwable>(), errors)
            assertTrue(current(voting) is VotingPaymentFragment)
        } finally {
            // In finally so the scheduler and error handlers do not reach later tests even when an
            // assertion fails.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun sdkGatewaysEndCancelledOrFailed() {
        user()
        val voting = payment(0)
        Harness.cancelESewa(voting)
        assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast())

        voting.findViewById<View>(R.id.khalti_card).performClick()
        // Khalti answers later than the click, so the toast is waited for instead of read at once.
        Harness.waitFor("Khalti's answer") { ShadowToast.getTextOfLatestToast() == "Try Again" }

        Harness.leavePayPal(voting)
        assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast())

        voting.findViewById<View>(R.id.cineCoin).performClick()
        // The two "Coming Soon" toasts differ by a trailing period, and each is checked exactly.
        assertEquals("Coming Soon.", ShadowToast.getTextOfLatestToast())
        voting.findViewById<View>(R.id.cellpay_card).performClick()
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast())
        assertFalse(voting.isFinishing)
    }

    @Test
    fun cardPagesOpenForTheVotesAndTheUnpaidAnswerShowsTheDecline() {
        user()
        // Each triple is the card, the screen it must start, and the path its page URL must start
        // with; each round opens a fresh payment because the previous one finished.
        for ((card, screen, page) in listOf(
            Triple(R.id.bhim_card, IndiaPaymentActivity::class.java, "gateway/ccavenue/"),
            Triple(R.id.visa_card_nepal, NabilPaymentActivity::class.java, "gateway/nabil/"))) {
            val voting = payment(0)
            voting.findViewById<View>(card).performClick()
            // The voting screen finishes once payment-url has answered and the card screen has
            // been started.
            Harness.waitFor("the payment-url") { voting.isFinishing }
            val next = shadowOf(voting).nextStartedActivity
            assertEquals(screen.name, next.component!!.className)
            assertTrue(next.getBooleanExtra("voting", false))
            val gateway = Robolectric.buildActivity(screen, next).setup().get()
            val web = gateway.findViewById<WebView>(R.id.webview)
            // The gateway page is served by the test backend, so its URL starts with the backend's
            // base URL plus the gateway path.
            assertTrue(shadowOf(web).lastLoadedUrl.startsWith(Harness.backend.baseUrl() + page))
            Harness.loadPage(web)
            assertEquals("Unsuccessful!!" to "The card payment was declined.", alert("the gateway's answer"))
            // Closes the decline alert so the next round's alert is the one read.
            shown(R.id.ok)!!.findViewById<View>(R.id.ok).performClick()
        }
    }

    @Test
    fun imePayOrdersTheVotesAndStartsItsCheckout() {
        user()
        // Row 2 is 100 votes for Rs. 800, so the checkout's amount extra reads "800".
        val voting = payment(2)
        voting.findViewById<View>(R.id.ime_pay_card).performClick()
        // Peek rather than take, so the IME Pay intent is still there for the next line to
        // consume.
        Harness.waitFor("order-id/generate") { shadowOf(voting).peekNextStartedActivity() != null }
        val ime = shadowOf(voting).nextStartedActivity
        assertEquals(IMEPayActivity::class.java.name, ime.component!!.className)
        assertEquals("800", ime.getStringExtra("amount"))
        assertTrue(ime.getStringExtra("refId")!!.isNotEmpty())
    }

    @Test
    fun paidPaymentGivesTheVoucherWhoseDialogCopiesItAndGoesHome() {
        user()
        val voting = payment(1)
        voting.findViewById<View>(R.id.esewa_card).performClick()
        val esewa = shadowOf(voting).nextStartedActivityForResult
        // A random six-digit suffix gives each run a reference of its own.
        val ref = "ESEWA-" + Random.nextInt(100_000, 999_999)
        // Amounts are in hundredths: Rs. 450 × 100 = 45000, the price of row 1.
        Harness.paid("esewa", ref, 45000) // as only a test may: eSewa confirmed Rs. 450
        val confirmation = """{"transactionDetails":{"referenceId":"$ref"}}"""
        // Delivers the SDK's OK result with the confirmation JSON to the screen's
        // onActivityResult, as eSewa would.
        shadowOf(voting).receiveResult(esewa.intent, Activity.RESULT_OK,
            Intent().putExtra("com.esewa.android.sdk.paymentConfirmation", confirmation))
        Harness.waitFor("process-payment") { shown(R.id.copyButton) != null }
        val dialog = shown(R.id.copyButton)!!
        val code = dialog.findViewById<TextView>(R.id.couponCodeTextView).text.toString()
        assertTrue(code.startsWith("VOTE"))
        // Copying puts the code on the clipboard and also starts WebViewActivity, which is taken
        // off the started list before the next check.
        dialog.findViewById<View>(R.id.copyButton).performClick()
        assertEquals(code, Harness.context.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals(WebViewActivity::class.java.name, shadowOf(voting).nextStartedActivity.component!!.className)
        // OK on the voucher dialog finishes voting and starts GoldActivity.
        dialog.findViewById<View>(R.id.ok).performClick()
        assertTrue(voting.isFinishing)
        assertEquals(GoldActivity::class.java.name, shadowOf(voting).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutASessionAPackageSendsToLogin() {
        val voting = votingFromHome()
        // No session: the tap toasts, starts LoginActivity and leaves the list in place.
        rows(voting)[0].performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("You have to login to vote.", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(voting).nextStartedActivity.component!!.className)
        assertTrue(current(voting) is VotingFragment)
    }

    @Test
    fun pricesThatFailToLoadShowTheErrorAndItsOkResetsTheStoredSettingsAndReloads() {
        user()
        // Only the next voting/prices request fails, with 503; the reload after OK succeeds.
        Harness.backend.failNext("voting/prices")
        // The controller is kept because OK recreates the activity, and controller.get() then
        // returns the new instance.
        val controller = Robolectric.buildActivity(VotingActivity::class.java, voteCard()).setup()
        val failed = controller.get()
        assertEquals("Error Loading" to "HTTP 503 Service Unavailable", alert("the error"))
        shown(R.id.ok)!!.findViewById<View>(R.id.ok).performClick()
        // OK clears the stored access token while FIRST_TIME_LOADED stays true.
        assertNull(prefs.getString(Const.ACCESS_TOKEN, null))
        assertTrue(prefs.getBoolean(Const.FIRST_TIME_LOADED, false))
        // !== failed makes sure the loaded screen is the recreated one, not the failed one.
        Harness.waitFor("the recreated screen's voting/prices") { controller.get() !== failed && loaded(controller.get()) }
        assertEquals(3, rows(controller.get()).size)
    }

    @Test
    fun failedOrRefusedPaymentRequestsShowTheirError() {
        user()
        val voting = payment(0)
        Harness.backend.failNext("order-id/generate")
        voting.findViewById<View>(R.id.ime_pay_card).performClick()
        // A failed order-id/generate ends in a toast, not an alert.
        Harness.waitFor("order-id/generate") { ShadowToast.getTextOfLatestToast() == "Error!! Please Contact Support." }

        Harness.backend.failNext("ccavenue/payment-url")
        // The paytm card goes through ccavenue/payment-url, whose 503 shows as an "Error" alert
        // and leaves the screen open.
        voting.findViewById<View>(R.id.paytm_card).performClick()
        assertEquals("Error" to "HTTP 503 Service Unavailable", alert("ccavenue/payment-url"))
        shown(R.id.ok)!!.findViewById<View>(R.id.ok).performClick()
        assertFalse(voting.isFinishing)

        voting.findViewById<View>(R.id.esewa_card).performClick() // an answer for a payment eSewa never confirmed
        val esewa = shadowOf(voting).nextStartedActivityForResult
        shadowOf(voting).receiveResult(esewa.intent, Activity.RESULT_OK,
            Intent().putExtra("com.esewa.android.sdk.paymentConfirmation", """{"transactionDetails":{"referenceId":"ESEWA-NONE"}}"""))
        // ESEWA-NONE was never marked paid, so process-payment refuses it and the refusal text
        // appears in the alert.
        assertEquals("Error" to "The payment could not be verified with esewa: it was not confirmed by the gateway.", alert("process-payment"))
    }

    @Test
    fun paidCardPageTakesTheVoucherToTheHomeScreen() {
        user()
        // The third value is the gateway name that Harness.paid expects for that card's page.
        for ((card, screen, gateway) in listOf(
            Triple(R.id.indian_card, IndiaPaymentActivity::class.java, "ccavenue"),
            Triple(R.id.mastercard_card, NabilPaymentActivity::class.java, "nabil"))) {
            val voting = payment(0)
            voting.findViewById<View>(card).performClick()
            Harness.waitFor("the payment-url") { voting.isFinishing }
            val page = Robolectric.buildActivity(screen, shadowOf(voting).nextStartedActivity).setup().get()
            val web = page.findViewById<WebView>(R.id.webview)
            // The page URL's last segment is the order reference; 10000 is Rs. 100 in hundredths,
            // the price of row 0.
            Harness.paid(gateway, shadowOf(web).lastLoadedUrl.substringAfterLast('/'), 10000) // as only a test may
            Harness.loadPage(web)
            // The card page, not the finished voting screen, starts GoldActivity with the voucher
            // as "couponCode".
            val home = shadowOf(page).nextStartedActivity
            assertEquals(GoldActivity::class.java.name, home.component!!.className)
            assertTrue(home.getStringExtra("couponCode")!!.startsWith("VOTE"))
        }
    }
}
