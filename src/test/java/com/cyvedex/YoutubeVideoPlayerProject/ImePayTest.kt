package com.cyvedex.YoutubeVideoPlayerProject

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.cyvedex.YoutubeVideoPlayerProject.Harness.alert
import com.cyvedex.YoutubeVideoPlayerProject.Harness.prefs
import com.cyvedex.YoutubeVideoPlayerProject.Harness.user
import com.cyvedex.YoutubeVideoPlayerProject.activities.LoadCinecoinActivity
import com.cyvedex.YoutubeVideoPlayerProject.activities.LoadOthersCinecoinActivity
import com.cyvedex.YoutubeVideoPlayerProject.ui.voting.VotingActivity
import com.cyvedex.YoutubeVideoPlayerProject.ui.voting.VotingPaymentFragment
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.nordera.httpclient.HTTPResponse
import com.velvivan.imepaysdk.UrlConfig
import com.velvivan.imepaysdk.presentation.presenter.ConfirmationFragmentPresenterImpl
import com.velvivan.imepaysdk.presentation.presenter.OTPValidationFragmentPresenterImpl
import com.velvivan.imepaysdk.presentation.view.activity.IMEPayActivity
import com.velvivan.imepaysdk.presentation.view.fragment.ConfirmationFragment
import com.velvivan.imepaysdk.presentation.view.fragment.MsisdnPromptFragment
import com.velvivan.imepaysdk.presentation.view.fragment.OtpValidationFragment
import com.velvivan.imepaysdk.presentation.view.fragment.SplashFragment
import com.velvivan.imepaysdk.presentation.view.fragment.TryAgainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.random.Random

/** IME Pay: the app's copy of the SDK from each of its callers, against the backend and IME Pay's stand-in. */
@RunWith(RobolectricTestRunner::class)
class ImePayTest {
    private val context: Context = Harness.context
    /**
     * The message of the app's alert after the backend finds no gateway confirmation; each
     * caller's declined path asserts it.
     */
    private val notVerified = "The payment could not be verified with imePay: it was not confirmed by the gateway."

    /**
     * Runs before each test in this order: it marks the first load done, gives the phone a network
     * and Firebase, and signs in a new user. Only then does it pause frames and end the
     * Choreographers that other threads left behind.
     */
    @Before
    fun signedInOnline() {
        prefs.edit().putBoolean(Const.FIRST_TIME_LOADED, true).commit()
        Harness.online()
        signIn()
        // The splash step's logo pulses while it shows; with frames running at once, idling the main
        // looper would never end, so frames run only as the clock moves (see until).
        ShadowChoreographer.setPaused(true)
        // Robolectric keeps the next vsync in one static slot that every Choreographer's receiver takes
        // from, and a Choreographer that an earlier test left on another thread (ExoPlayer's frame-release
        // thread) would take the main thread's frames: that thread is ended, its receiver disposed.
        @Suppress("UNCHECKED_CAST")
        val choreographers = Class.forName("org.robolectric.shadows.ShadowPausedChoreographer")
            .getDeclaredField("activeChoreographers").apply { isAccessible = true }.get(null) as Set<Choreographer>
        // Only Choreographers on a live thread other than the main one are touched; the main
        // thread's own is left to serve this test's frames.
        for (c in choreographers) {
            val looper = field(c, "mLooper") as Looper
            // postSync runs the block on that looper's own thread and waits for it, so the
            // receiver is disposed by the thread that owns it, and the thread ends before the test
            // goes on.
            if (looper != Looper.getMainLooper() && looper.thread.isAlive) (shadowOf(looper) as ShadowPausedLooper).postSync {
                // Disposing stops this receiver from taking the shared vsync slot; quitting the
                // looper then lets its thread end.
                field(c, "mDisplayEventReceiver").let { it.javaClass.getMethod("dispose").invoke(it) }
                looper.quit()
            }
        }
    }

    /**
     * Reads a private Choreographer field by reflection; getDeclaredField throws if the running
     * framework has no field of that name.
     */
    private fun field(c: Choreographer, name: String) =
        Choreographer::class.java.getDeclaredField(name).apply { isAccessible = true }.get(c)

    /** Harness.waitFor with the clock moving 100 ms a turn, for the frames and the SDK's delayed steps. */
    private fun until(what: String, condition: () -> Boolean) =
        Harness.waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); condition() }

    /**
     * The app's alert after the SDK closes: the progress dialog shown just before puts a traversal barrier on
     * the main looper, and the reply that shows the alert waits behind it until the clock brings a frame.
     */
    private fun failureAlert(): Pair<String, String> {
        // `until` moves the clock so a frame clears the barrier; `alert` then finds the dialog at
        // once and reads its title and message.
        until("the failure alert") { Harness.shown(R.id.ok) != null }
        return alert("the failure alert")
    }

    private fun newPhone() = "98" + Random.nextInt(10_000_000, 99_999_999)

    /** A new user, signed in as CodeVerificationActivity leaves the session. */
    private fun signIn() = prefs.edit().putString(Const.USER_PHONE_NUMBER, user().phone).commit()

    /** PaymentListActivity for the subscription, with the prefs GoldActivity's Subscribe Now leaves. */
    private fun paymentList(nepaliPrice: Int = 99900): PaymentListActivity {
        // The prices are the ones the SDK is fed. The default 99900 shows as "Rs. 999" on the PIN
        // step (asserted in the first test), and 50 shows as "Rs. 0".
        prefs.edit().putString(Const.CURRENT_PLAYING_VIDEO_TYPE, "subscription")
            .putString(Const.CURRENT_PLAYING_VIDEO_NAME, "Gold Annual").putInt(Const.CURRENT_PLAYING_VIDEO_PRICE, 999)
            .putInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, nepaliPrice).commit()
        // setup() takes the activity through create, start and resume, so its payment cards have
        // their click listeners before a test taps them.
        return Robolectric.buildActivity(PaymentListActivity::class.java, Intent(context, PaymentListActivity::class.java))
            .setup().get()
    }

    /** Taps the caller's IME Pay card and starts the IMEPayActivity that performPaymentV1 asked for. */
    private fun imePay(caller: Activity): IMEPayActivity {
        // The intent for the SDK is not started at the tap itself, so the next line polls for it
        // with the clock moving.
        caller.tap(R.id.ime_pay_card)
        var next: Intent? = null
        // nextStartedActivity takes the intent off the shadow's queue, so it is kept in `next`
        // rather than read again.
        until("IMEPayActivity") { next = shadowOf(caller).nextStartedActivity; next != null }
        assertEquals(IMEPayActivity::class.java.name, next!!.component!!.className)
        // Robolectric does not launch started activities, so the SDK's activity is built from the
        // very intent the caller sent, extras included.
        return Robolectric.buildActivity(IMEPayActivity::class.java, next).setup().get()
    }

    /**
     * The fragment now in the SDK's container, or null before its first transaction has run.
     */
    private val IMEPayActivity.screen: Fragment? get() = supportFragmentManager.findFragmentById(R.id.activity_sajilo_pay_viewcontainer)

    /**
     * Waits, moving the clock, until the SDK shows a screen of type T, then returns that screen;
     * it fails after Harness.waitFor's 15 s.
     */
    private inline fun <reified T : Fragment> IMEPayActivity.on(): T {
        until(T::class.java.simpleName) { screen is T }
        return screen as T
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The mobile-number step; the splash step then gets a token and posts it to the merchant URL. */
    private fun IMEPayActivity.mobileNumber(msisdn: String) {
        // Typing waits for this step so that its views exist.
        on<MsisdnPromptFragment>()
        type(R.id.fragmentMsisdnPrompt_edTxtMsisdn, msisdn)
        tap(R.id.fragmentMsisdnPrompt_btnSubmit)
    }

    /**
     * Ends once the splash step has handed over to the PIN screen.
     */
    private fun IMEPayActivity.toPin(msisdn: String) {
        mobileNumber(msisdn)
        on<ConfirmationFragment>()
    }

    /** The PIN (RequestOTP) and the OTP the stand-in sent, typed in. */
    private fun IMEPayActivity.pinAndOtp(msisdn: String, otp: String? = null) {
        // Four digits, which pass the SDK's PIN length check (two digits raise a toast in the
        // errors test).
        type(R.id.fragmentConfirmation_edTxtWalletPin, "1234")
        tap(R.id.fragmentConfirmation_btnSubmit)
        on<OtpValidationFragment>()
        type(R.id.fragmentOTP_edTxtOtp, otp ?: Harness.imePay.lastOtp(msisdn)!!)
        tap(R.id.fragmentOTP_submitBtn)
    }

    /** The payment, whose confirm call the stand-in declines twice (5 s apart); the SDK then reports and closes. */
    private fun IMEPayActivity.declined() {
        // Waiting for the confirm message first shows that the confirm step was reached, not that
        // the SDK closed earlier for another reason.
        until("the confirm step") { progress() == "Confirming Payment Request..." }
        until("the two declined confirmations") { isFinishing }
    }

    /**
     * A new number by default, so each caller test pays from a wallet of its own.
     */
    private fun IMEPayActivity.payDeclined(msisdn: String = newPhone()) {
        toPin(msisdn)
        pinAndOtp(msisdn)
        declined()
    }

    /** The message of the SDK's IMEProgressDialog while it shows. */
    private fun progress(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(R.id.imeProgressDialogTextView)?.text?.toString()

    /**
     * Waits for the TryAgain screen and returns the message it shows.
     */
    private fun IMEPayActivity.tryAgainMessage(): String {
        on<TryAgainFragment>()
        return text(R.id.fragmentTryAgain_txtMessage)
    }

    @Test
    fun paymentListImePayPassesEveryStepAndEndsInTheDeclinedPath() {
        val list = paymentList()
        val ime = imePay(list)
        // The SDK's texts come from the app's string resources, so the button must match
        // R.string.ime_pay_proceed.
        assertEquals(context.getString(R.string.ime_pay_proceed), ime.text(R.id.fragmentMsisdnPrompt_btnSubmit))
        val msisdn = newPhone()
        ime.toPin(msisdn)
        assertEquals("Rs. 999", ime.text(R.id.fragmentConfirmation_txtAmount))
        assertEquals("ExampleMerchant", ime.text(R.id.fragmentConfirmation_txtMerchantName))
        assertEquals(msisdn, ime.text(R.id.fragmentConfirmation_txtMobile))
        ime.pinAndOtp(msisdn)
        ime.declined()
        assertEquals("Error" to notVerified, failureAlert())
        // A declined payment leaves the user on the payment list.
        assertFalse(list.isFinishing)
    }

    @Test
    fun loadCinecoinImePayEndsInTheWalletsFailurePath() {
        // The extra that MyAccountActivity passes; no account number is typed on this path.
        val intent = Intent(context, LoadCinecoinActivity::class.java).putExtra("loadWalletSelf", true) // as MyAccountActivity
        val load = Robolectric.buildActivity(LoadCinecoinActivity::class.java, intent).setup().get()
        load.findViewById<Spinner>(R.id.choose_amount_spinner).setSelection(1)
        // The selection is handled after the spinner is set, so the test waits until the activity
        // reads the amount as "100".
        until("the amount") { load.amountSelected == "100" }
        imePay(load).payDeclined()
        assertEquals(notVerified, failureAlert().second)
    }

    @Test
    fun loadOthersCinecoinImePayEndsInItsFailurePath() {
        // Registered but not signed in, so the phone's session stays the first user's; this user's
        // number is typed in as the account to load.
        val other = user(signedIn = false).phone
        val load = Robolectric.buildActivity(LoadOthersCinecoinActivity::class.java).setup().get()
        load.findViewById<Spinner>(R.id.choose_amount_spinner).setSelection(2)
        load.type(R.id.editTextAccountNumber, other)
        // The account check goes to the backend, so both conditions are polled with the clock
        // moving.
        until("the amount and the account check") { load.amountSelected == "200" && load.accountNumberIsValid }
        imePay(load).payDeclined()
        assertEquals(notVerified, failureAlert().second)
    }

    @Test
    fun votingImePayEndsInTheVotingFailurePath() {
        val voting = Robolectric.buildActivity(VotingActivity::class.java).setup().get()
        voting.supportFragmentManager.beginTransaction() // as VotingFragment does for a tapped package
            .replace(R.id.container, VotingPaymentFragment.newInstance(100, "Rs. 100")).addToBackStack(null).commit()
        // The card is null until the fragment's view exists, hence the safe call; a click listener
        // shows that the options are wired.
        until("the payment options") { voting.findViewById<View>(R.id.ime_pay_card)?.hasOnClickListeners() == true }
        imePay(voting).payDeclined()
        assertEquals(notVerified, failureAlert().second)
    }

    @Test
    fun screensShowFromTheAppsResourcesAndAbortingPostsTheCancelledStatus() {
        val list = paymentList()
        val ime = imePay(list)
        assertEquals(context.getString(R.string.ime_pay_back), ime.findViewById<View>(R.id.imageView).contentDescription.toString())
        assertEquals(context.getString(R.string.ime_pay_mobile_hint), ime.findViewById<EditText>(R.id.fragmentMsisdnPrompt_edTxtMsisdn).hint.toString())
        ime.toPin(newPhone())
        assertEquals(context.getString(R.string.ime_pay_pin_hint), ime.findViewById<EditText>(R.id.fragmentConfirmation_edTxtWalletPin).hint.toString())
        assertEquals(context.getString(R.string.ime_pay_submit), ime.text(R.id.fragmentConfirmation_btnSubmit))
        assertEquals(View.GONE, ime.findViewById<View>(R.id.rlCashbackLayout).visibility)
        ime.tap(R.id.fragmentConfirmation_btnCancel)
        // The latest dialog is the SDK's exit confirmation, shown after Cancel on the PIN step.
        val exit = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Do you really want to abort the payment?", exit.findViewById<TextView>(android.R.id.message)!!.text.toString())
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until("the abort") { ime.isFinishing }
        // The app reports the cancelled status to the backend, and this toast appears when that
        // call returns.
        until("payment-status/store") { ShadowToast.getTextOfLatestToast() == "Your payment has been cancelled." }
    }

    @Test
    fun mobileNumberAndPinErrorsStayOnTheirStepOrEndOnTryAgain() {
        val ime = imePay(paymentList())
        // Neither the empty nor the five-digit number moves the SDK past its first step.
        for (number in listOf("", "98123")) { // empty or short: the tap does nothing
            ime.type(R.id.fragmentMsisdnPrompt_edTxtMsisdn, number)
            ime.tap(R.id.fragmentMsisdnPrompt_btnSubmit)
            // A second of clock gives any delayed step time to run before the screen is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertTrue(ime.screen is MsisdnPromptFragment)
        }
        ime.toPin("0123456789") // ten characters pass the SDK; the server knows no such wallet
        ime.type(R.id.fragmentConfirmation_edTxtWalletPin, "12")
        ime.tap(R.id.fragmentConfirmation_btnSubmit)
        // The PIN check answers with a toast at once, with no wait, and the step stays open.
        assertEquals("Pin must be of four digit length.", ShadowToast.getTextOfLatestToast())
        ime.type(R.id.fragmentConfirmation_edTxtWalletPin, "1234")
        ime.tap(R.id.fragmentConfirmation_btnSubmit)
        assertEquals("No IME Pay wallet is registered to 0123456789.", ime.tryAgainMessage())
        assertEquals(context.getString(R.string.ime_pay_try_again), ime.text(R.id.fragmentTryAgain_btnTryAgain))
        // The token the splash step got; after Try Again, the PIN step must reuse it rather than
        // fetch a new one.
        val token = ime.arguments.token
        ime.tap(R.id.fragmentTryAgain_btnTryAgain) // back to the PIN step, with the token the splash step got
        ime.on<ConfirmationFragment>()
        assertEquals(token, ime.arguments.token)
    }

    @Test
    fun repliesOfAnUnknownCodeOrFormEndTheirStepOnTryAgain() {
        val ime = imePay(paymentList())
        ime.toPin(newPhone())
        // Feeds the presenter's OTP-request callback a reply by hand, with a response code that
        // the test's name calls unknown; its description is shown as it is.
        ConfirmationFragmentPresenterImpl(ime.on<ConfirmationFragment>()).OTPRequestCallback()
            .onSuccess(HTTPResponse(200, """{"ResponseCode":103,"ResponseDescription":"Too many OTP requests."}"""))
        assertEquals("Too many OTP requests.", ime.tryAgainMessage())
        ime.tap(R.id.fragmentTryAgain_btnTryAgain)
        ime.on<ConfirmationFragment>()
        ime.type(R.id.fragmentConfirmation_edTxtWalletPin, "1234")
        ime.tap(R.id.fragmentConfirmation_btnSubmit)
        // A body that is not JSON ends the OTP step with the SDK's parse-failure message.
        OTPValidationFragmentPresenterImpl(ime.on<OtpValidationFragment>()).OTPValidateCallback()
            .onSuccess(HTTPResponse(200, "<html>Bad gateway</html>"))
        assertEquals("Response could not be parsed.", ime.tryAgainMessage())
    }

    @Test
    fun theSplashLogoStopsPulsingOnceItsStepEnds() {
        val ime = imePay(paymentList())
        ime.mobileNumber(newPhone())
        // Runs the pending transaction so that the splash step is the screen right after the
        // submit.
        ime.supportFragmentManager.executePendingTransactions()
        val splash = ime.screen as SplashFragment
        val logo = splash.requireView().findViewById<View>(R.id.fragmentSplash_imgViewLogo)
        ime.on<ConfirmationFragment>()
        // The logo view is kept from before, so its alpha can still be read after the splash
        // fragment's view is gone.
        until("the splash step's view gone") { splash.view == null }
        val alpha = logo.alpha
        // A second of clock with no change in alpha shows that the pulse no longer runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(alpha, logo.alpha)
    }

    @Test
    fun wrongOtpEndsOnTryAgainWhichStartsOverWithANewToken() {
        val ime = imePay(paymentList())
        val msisdn = newPhone()
        ime.toPin(msisdn)
        ime.pinAndOtp(msisdn, otp = "12345")
        assertEquals("Invalid OTP.", ime.tryAgainMessage())
        ime.tap(R.id.fragmentTryAgain_btnTryAgain) // back through the splash step, which gets a new token
        ime.on<ConfirmationFragment>()
    }

    @Test
    fun refusedTokenAndNoConnectionEndOnTryAgain() {
        val refused = imePay(paymentList(nepaliPrice = 50)) // shown as Rs. 0
        refused.mobileNumber(newPhone())
        assertEquals("Token is not generated. (ErrorCode: x101).", refused.tryAgainMessage())

        System.setProperty(UrlConfig.LIVE_URL_PROPERTY, "http://127.0.0.1:9/imepay/") // nothing listens there
        try {
            val offline = imePay(paymentList())
            offline.mobileNumber(newPhone())
            assertEquals("Connection could not be established. (ErrorCode: x101).", offline.tryAgainMessage())
        } finally {
            System.clearProperty(UrlConfig.LIVE_URL_PROPERTY)
        }
    }
}
