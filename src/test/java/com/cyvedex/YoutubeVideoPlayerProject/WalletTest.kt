/*
 * Robolectric tests of the coin wallet: loading coins into one's own wallet or another account's
 * from My account, and the paged statement, run against the Harness backend. Setup goes straight
 * to the backend: Harness.paid marks a gateway reference as paid, and call() then claims it
 * through wallet/load or process-payment, always with coins × 100 as the paid amount. The screens
 * are reached from MyAccountActivity through from(), which checks the intent a card starts and
 * builds that screen from it. Each test starts with FIRST_TIME_LOADED stored and Harness.online()
 * called, and each ends with RxJavaPlugins.reset().
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvedex.YoutubeVideoPlayerProject.Harness.call
import com.cyvedex.YoutubeVideoPlayerProject.Harness.prefs
import com.cyvedex.YoutubeVideoPlayerProject.Harness.user
import com.cyvedex.YoutubeVideoPlayerProject.activities.LoadCinecoinActivity
import com.cyvedex.YoutubeVideoPlayerProject.activities.LoadOthersCinecoinActivity
import com.cyvedex.YoutubeVideoPlayerProject.activities.MyAccountActivity
import com.cyvedex.YoutubeVideoPlayerProject.activities.StatementActivity
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.esewa.android.sdk.payment.ESewaPaymentActivity
import com.google.android.material.textfield.TextInputLayout
import com.velvivan.imepaysdk.presentation.view.activity.IMEPayActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import kotlin.random.Random

/** The coin wallet: loading one's own coins and someone else's from My account, and the statement. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /**
     * The application context, used for the clipboard and for building intents.
     */
    private val context: Context = Harness.context

    @Before
    fun returningUserOnline() {
        prefs.edit().putBoolean(Const.FIRST_TIME_LOADED, true).commit()
        Harness.online()
    }

    /**
     * Clears scheduler overrides such as the trampoline one in
     * othersNumberMustBeAnAccountAndTheirWalletUnder5000 so they do not reach later tests.
     */
    @After
    fun end() = RxJavaPlugins.reset()

    /**
     * Reads the balance from the server's profile as a string, which is why balances are compared
     * with "100", "0" and so on.
     */
    private fun balance(u: Harness.User) = call("GET", "profile", u.token)["data"].asJsonObject["walletBalance"].asString

    /** Puts n coins in u's wallet from an eSewa payment that the test marks paid, as the test's own setup. */
    private fun coins(u: Harness.User, n: Int) {
        // A nine-digit random suffix gives each setup payment its own reference, so repeated calls
        // do not reuse one.
        val ref = "ESEWA-" + Random.nextInt(100_000_000, 999_999_999)
        Harness.paid("esewa", ref, n * 100L)
        // The status must be true, so a refused setup fails here instead of leaving the test with
        // a wrong balance.
        assertTrue(call("POST", "wallet/load?from=esewa&token=$ref&amount=$n", u.token)["status"].asBoolean)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** My account, with its profile (and so the stored balance) loaded. */
    private fun account(): MyAccountActivity {
        // The user text filling in is the sign that the profile, and so the stored balance, has
        // loaded.
        val a = Robolectric.buildActivity(MyAccountActivity::class.java).setup().get()
        Harness.waitFor("the profile") { a.text(R.id.textViewUser).isNotEmpty() }
        return a
    }

    /** Taps card on My account and starts the screen it opens, with the intent it sent. */
    private fun <T : Activity> from(a: MyAccountActivity, card: Int, screen: Class<T>): T {
        a.findViewById<View>(card).performClick()
        // Takes the started intent off the list, so later checks of nextStartedActivity see only
        // what happens after.
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun pick(a: Activity, amount: String) {
        val spinner = a.findViewById<Spinner>(R.id.choose_amount_spinner)
        // Selects the position whose item equals amount; first throws NoSuchElementException if
        // that amount is not offered.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == amount })
        // Delivers the spinner's selection callback, so the screen has the amount before a card is
        // tapped.
        ShadowLooper.idleMainLooper()
    }

    /**
     * The toast may come after a server answer, so its text is waited for instead of read once.
     */
    private fun toast(text: String) = Harness.waitFor("the toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

    /** Taps eSewa and answers for its SDK that the payment was made, under a reference the test marked paid for amount coins. */
    private fun eSewaPaid(a: Activity, amount: Int) {
        a.findViewById<View>(R.id.esewa_card).performClick()
        var esewa: ShadowActivity.IntentForResult? = null // what the screen started for its result, after the screen itself
        // Each try consumes one started-for-result intent, so intents started before eSewa's are
        // skipped.
        Harness.waitFor("eSewa") { esewa = shadowOf(a).nextStartedActivityForResult; esewa?.intent?.component?.className == ESewaPaymentActivity::class.java.name }
        val ref = "ESEWA-" + Random.nextInt(100_000_000, 999_999_999)
        // The paid amount is coins × 100: 200 coins are marked paid as 20000.
        Harness.paid("esewa", ref, amount * 100L)
        // The confirmation names the product as cinecoin plus the amount, with status COMPLETE and
        // the reference marked paid just above.
        val confirmation = "{\"productId\":\"cinecoin$amount\",\"transactionDetails\":{\"referenceId\":\"$ref\",\"status\":\"COMPLETE\"}}"
        // The !! holds because the wait above ends only when an eSewa intent was found.
        shadowOf(a).receiveResult(esewa!!.intent, Activity.RESULT_OK,
            Intent().putExtra("com.esewa.android.sdk.paymentConfirmation", confirmation))
    }

    @Test
    fun ownCoinsLoadFromAPaidPaymentAndMyAccountShowsTheNewBalance() {
        val u = user()
        // 300 coins before loading 200, so the new balance must be 300 + 200 = 500.
        coins(u, 300)
        val account = account()
        assertEquals("300", account.text(R.id.textViewTotalCinecoin))
        val load = from(account, R.id.load_your_wallet, LoadCinecoinActivity::class.java)
        // The account number field is for loading another's wallet and stays invisible on one's
        // own load.
        assertEquals(View.INVISIBLE, load.findViewById<View>(R.id.accountNumberTextField).visibility)
        pick(load, "200")
        eSewaPaid(load, 200)
        toast("Successfully loaded your wallet.")
        // Success finishes the load screen and starts My account again, which is rebuilt from that
        // intent to read the new balance.
        assertTrue(load.isFinishing)
        val back = shadowOf(load).nextStartedActivity
        assertEquals(MyAccountActivity::class.java.name, back.component!!.className)
        val reopened = Robolectric.buildActivity(MyAccountActivity::class.java, back).setup().get()
        Harness.waitFor("the new balance") { reopened.text(R.id.textViewTotalCinecoin) == "500" }
    }

    @Test
    fun othersCoinsGoToTheAccountOfTheNumberEntered() {
        // The other account is made first with signedIn = false; the session in use comes from the
        // user() call after it.
        val other = user(signedIn = false)
        val me = user()
        val load = from(account(), R.id.load_other_wallet, LoadOthersCinecoinActivity::class.java)
        pick(load, "100")
        load.findViewById<EditText>(R.id.editTextAccountNumber).setText(other.phone)
        // The number is checked through user/exists, and the screen holds the result in
        // accountNumberIsValid.
        Harness.waitFor("user/exists") { load.accountNumberIsValid }
        eSewaPaid(load, 100)
        toast("Successfully loaded other's wallet.")
        assertEquals(MyAccountActivity::class.java.name, shadowOf(load).nextStartedActivity.component!!.className)
        // The 100 coins land in the other account, and the payer's balance stays 0.
        assertEquals("100", balance(other))
        assertEquals("0", balance(me))
    }

    @Test
    fun statementListsPageOneThenTwoOnScrollAndAVotingRowCopiesItsVoucher() {
        val u = user()
        // Six deposits of 100 coins leave a balance of 600; the voting payment below does not
        // change it.
        repeat(6) { coins(u, 100) }
        val ref = "ESEWA-" + Random.nextInt(100_000_000, 999_999_999)
        Harness.paid("esewa", ref, 10_000)
        // Pays 10000 (Rs. 100) for votes, giving a seventh statement entry that carries a voucher
        // code.
        val voucher = call("POST", "process-payment?from=esewa&token=$ref&type=voting&amount=10000", u.token)["voucherCode"].asString

        val statement = from(account(), R.id.viewStatementView, StatementActivity::class.java)
        val list = statement.findViewById<RecyclerView>(R.id.statement_list_view)
        Harness.waitFor("page 1") { list.adapter != null && statement.text(R.id.textViewTotalCinecoin) == "600" }
        assertEquals(7, list.adapter!!.itemCount) // six entries and the loading footer
        // Scrolling past the last row starts loading page two.
        list.scrollToPosition(6)
        list.scrollBy(0, 100)
        Harness.waitFor("page 2") { !statement.adapter.isLoadingAdded }
        // After page two the footer is gone and the seventh entry takes its place: 6 entries + 1 =
        // 7.
        assertEquals(7, list.adapter!!.itemCount)
        // All seven rows are made and bound through the adapter so rows off screen can be checked
        // too.
        val rows = (0 until 7).map { i -> list.adapter!!.run { createViewHolder(list, getItemViewType(i)).also { bindViewHolder(it, i) }.itemView } }
        // Row 0 is the newest entry, the vote purchase, and row 6 is one of the deposits.
        assertEquals("Bought 10 votes", rows[0].findViewById<TextView>(R.id.statement_title_label).text.toString())
        assertEquals("Coupon Code: $voucher", rows[0].findViewById<TextView>(R.id.statement_voucher_code).text.toString())
        assertEquals("Wallet Deposit", rows[6].findViewById<TextView>(R.id.statement_title_label).text.toString())
        // Copying the voucher also starts WebViewActivity with the vote coupon redeem URL.
        rows[0].findViewById<View>(R.id.copyButton).performClick()
        assertEquals(voucher, context.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        val web = shadowOf(statement).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(Const.voteCouponRedeemUrl, web.getStringExtra("url"))
    }

    @Test
    fun statementReturnedToAfterPageTwoListsEachEntryOnce() {
        val u = user()
        // Eight deposits priced 101 to 108 coins, so any entry listed twice shows as a repeated
        // price.
        repeat(8) { coins(u, 101 + it) } // eight entries with prices of their own
        val account = account()
        account.findViewById<View>(R.id.viewStatementView).performClick()
        val controller = Robolectric.buildActivity(StatementActivity::class.java, shadowOf(account).nextStartedActivity).setup()
        val statement = controller.get()
        val list = statement.findViewById<RecyclerView>(R.id.statement_list_view)
        Harness.waitFor("page 1") { list.adapter != null }
        list.scrollToPosition(6)
        list.scrollBy(0, 100)
        // Eight entries and no loading footer means both pages have arrived.
        Harness.waitFor("page 2") { list.adapter!!.itemCount == 8 && !statement.adapter.isLoadingAdded }
        val paged = list.adapter
        statement.findViewById<View>(R.id.notification).performClick() // the notifications, and back
        // Plays leaving for notifications and coming back, which reloads the statements.
        controller.pause().stop().restart().resume()
        // The adapter being replaced, or its count changing, marks the reload as having happened.
        Harness.waitFor("the statements again") { list.adapter !== paged || list.adapter!!.itemCount != 8 }
        // Only entries with a non-empty type are counted, and their prices must all differ.
        val prices = statement.adapter.mutableStatementList.filter { it.type.isNotEmpty() }.map { it.price }
        assertEquals(prices.distinct(), prices)
    }

    @Test
    fun statementRowReusedForAnotherKindShowsNothingOfTheRowBefore() {
        val other = user(signedIn = false)
        val u = user()
        coins(u, 100)
        val ref = "ESEWA-" + Random.nextInt(100_000_000, 999_999_999)
        Harness.paid("esewa", ref, 10_000)
        // Four entries are made, newest last here: own coins, coins for the other account, a
        // subscription, then votes.
        assertTrue(call("POST", "wallet/load?from=esewa&token=$ref&amount=100&phoneNumber=${other.phone}", u.token)["status"].asBoolean)
        val plan = "ESEWA-" + Random.nextInt(100_000_000, 999_999_999)
        Harness.paid("esewa", plan, 99_900)
        // 99900 is the subscription's paid amount, which shows as "Bought Gold Annual".
        assertTrue(call("POST", "process-payment?from=esewa&token=$plan&type=subscription", u.token)["status"].asBoolean)
        val votes = "ESEWA-" + Random.nextInt(100_000_000, 999_999_999)
        Harness.paid("esewa", votes, 10_000)
        assertTrue(call("POST", "process-payment?from=esewa&token=$votes&type=voting&amount=10000", u.token)["status"].asBoolean)

        val statement = from(account(), R.id.viewStatementView, StatementActivity::class.java)
        val list = statement.findViewById<RecyclerView>(R.id.statement_list_view)
        Harness.waitFor("statements") { list.adapter != null }
        val adapter = list.adapter!!
        // One holder is bound to rows of different kinds in turn, so any view a bind leaves
        // visible would show on the next row.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(0)) // one holder, bound to each row in turn as on scrolling
        // Binds the holder to the position and returns the visibility of that view in it.
        fun shown(position: Int, id: Int) = adapter.bindViewHolder(holder, position).let { holder.itemView.findViewById<View>(id).visibility }
        assertEquals(View.VISIBLE, shown(0, R.id.copyButton)) // the votes
        // The subscription row must hide the copy button and the voucher code that the votes row
        // showed.
        assertEquals(View.GONE, shown(1, R.id.copyButton)) // the subscription
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.statement_voucher_code).visibility)
        assertEquals("Bought Gold Annual", holder.itemView.findViewById<TextView>(R.id.statement_title_label).text.toString())
        // Rows 2 and 3 are the coins for the other account and the own deposit; only the first
        // shows the deposited text.
        assertEquals(View.VISIBLE, shown(2, R.id.depositedText)) // the coins for the other account
        assertEquals(View.GONE, shown(3, R.id.depositedText)) // the own coins
    }

    @Test
    fun aBankPaymentTheServerRefusesShowsWhyAndTheScreenStays() {
        val u = user()
        val load = from(account(), R.id.load_your_wallet, LoadCinecoinActivity::class.java)
        coins(u, 4900) // loaded from elsewhere after My account read the balance
        // 4900 + 200 = 5100 exceeds the 5000 limit; the screen read the balance before the 4900
        // coins were loaded, so only the server refuses.
        pick(load, "200")
        load.findViewById<View>(R.id.visa_card).performClick()
        toast("A wallet cannot hold more than 5000 coins.")
        assertFalse(load.isFinishing)
        // The refusal starts no payment screen.
        assertNull(shadowOf(load).nextStartedActivity)
    }

    @Test
    fun ownLoadAsksForAnAmountAndKeepsTheBalanceUnder5000() {
        val u = user()
        // 4500 + 500 = 5000 is already refused, so only totals under 5000 are allowed.
        coins(u, 4500)
        val load = from(account(), R.id.load_your_wallet, LoadCinecoinActivity::class.java)
        // With no amount picked yet, a card only asks for one.
        load.findViewById<View>(R.id.esewa_card).performClick()
        assertEquals("Please select the amount first.", ShadowToast.getTextOfLatestToast())
        pick(load, "500")
        for (card in listOf(R.id.esewa_card, R.id.khalti_card, R.id.paypal_card, R.id.visa_card, R.id.g_pay_card, R.id.ime_pay_card)) {
            // Clears the toasts so each card's own toast is the one checked.
            ShadowToast.reset()
            load.findViewById<View>(card).performClick()
            assertEquals("You cannot have balance more than 5000.", ShadowToast.getTextOfLatestToast())
        }
        ShadowLooper.idleMainLooper()
        // None of the refused cards started a screen.
        assertNull(shadowOf(load).nextStartedActivity)
    }

    @Test
    fun gatewaySdksEndUnpaidInTheScreensOwnPathsAndLoadNothing() {
        val u = user()
        val load = from(account(), R.id.load_your_wallet, LoadCinecoinActivity::class.java)
        pick(load, "200")
        Harness.cancelESewa(load)
        // The wallet screen's cancel text is "Cancelled By User", not voting's "Payment
        // cancelled".
        assertEquals("Cancelled By User", ShadowToast.getTextOfLatestToast())

        load.findViewById<View>(R.id.khalti_card).performClick()
        toast("Try Again")

        Harness.leavePayPal(load)
        assertEquals("Cancelled By User", ShadowToast.getTextOfLatestToast())

        load.findViewById<View>(R.id.cellpay_card).performClick()
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast())

        // an answer of success for a reference the gateway never confirmed: the server's refusal, as text
        load.findViewById<View>(R.id.esewa_card).performClick()
        val again = shadowOf(load).nextStartedActivityForResult
        shadowOf(load).receiveResult(again.intent, Activity.RESULT_OK, Intent().putExtra("com.esewa.android.sdk.paymentConfirmation",
            "{\"transactionDetails\":{\"referenceId\":\"NOT-PAID\"}}"))
        // NOT-PAID was never marked paid, so the server's refusal comes back as the toast text.
        toast("The payment could not be verified with esewa: it was not confirmed by the gateway.")
        assertFalse(load.isFinishing)
        // Nothing was loaded by any of these paths.
        assertEquals("0", balance(u))
    }

    @Test
    fun cardPagesAndImePayStartFromAWalletOrder() {
        val other = user(signedIn = false)
        val me = user()
        val own = from(account(), R.id.load_your_wallet, LoadCinecoinActivity::class.java)
        pick(own, "200")
        own.findViewById<View>(R.id.ime_pay_card).performClick()
        Harness.waitFor("order-id/generate") { shadowOf(own).peekNextStartedActivity() != null }
        val ime = shadowOf(own).nextStartedActivity
        assertEquals(IMEPayActivity::class.java.name, ime.component!!.className)
        assertEquals("200", ime.getStringExtra("amount"))
        // The IME Pay reference comes from order-id/generate and starts with ORD.
        assertTrue(ime.getStringExtra("refId")!!.startsWith("ORD"))

        // The visa card goes through nabil-bank/payment-url, and the load screen finishes once the
        // card page starts.
        own.findViewById<View>(R.id.visa_card).performClick()
        Harness.waitFor("nabil-bank/payment-url") { shadowOf(own).peekNextStartedActivity() != null }
        val nabil = Robolectric.buildActivity(NabilPaymentActivity::class.java, shadowOf(own).nextStartedActivity).setup().get()
        assertTrue(own.isFinishing)
        val declined = nabil.findViewById<WebView>(R.id.webview)
        Harness.waitFor("the payment page") { shadowOf(declined).lastLoadedUrl?.contains("/gateway/nabil/ORD") == true }
        // The page was never marked paid, so it ends with the decline toast and the balance stays
        // 0.
        Harness.loadPage(declined)
        assertEquals("The card payment was declined.", ShadowToast.getTextOfLatestToast())
        assertEquals("0", balance(me))

        val others = from(account(), R.id.load_other_wallet, LoadOthersCinecoinActivity::class.java)
        pick(others, "100")
        others.findViewById<EditText>(R.id.editTextAccountNumber).setText(other.phone)
        Harness.waitFor("user/exists") { others.accountNumberIsValid }
        // The g_pay card goes through ccavenue/payment-url.
        others.findViewById<View>(R.id.g_pay_card).performClick()
        Harness.waitFor("ccavenue/payment-url") { shadowOf(others).peekNextStartedActivity() != null }
        val india = Robolectric.buildActivity(IndiaPaymentActivity::class.java, shadowOf(others).nextStartedActivity).setup().get()
        val page = india.findViewById<WebView>(R.id.webview)
        Harness.waitFor("the payment page") { shadowOf(page).lastLoadedUrl?.contains("/gateway/ccavenue/ORD") == true }
        // The order reference is the last URL segment; 10_000 is 100 coins × 100.
        Harness.paid("ccavenue", shadowOf(page).lastLoadedUrl.substringAfterLast('/'), 10_000)
        Harness.loadPage(page)
        assertEquals("Successfully loaded 100 coins.", ShadowToast.getTextOfLatestToast())
        assertEquals("100", balance(other))
        assertEquals("0", balance(me))
    }

    @Test
    fun othersNumberMustBeAnAccountAndTheirWalletUnder5000() {
        val other = user(signedIn = false)
        // The other account starts with 4950 coins, so adding 100 makes 5050, which is over the
        // limit.
        coins(other, 4950)
        user()
        // Every edit asks the server anew; run each lookup as it is made, so that no late reply for
        // an earlier number lands after the one for the number now typed.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val load = from(account(), R.id.load_other_wallet, LoadOthersCinecoinActivity::class.java)
        val field = load.findViewById<EditText>(R.id.editTextAccountNumber)
        load.findViewById<View>(R.id.esewa_card).performClick()
        assertEquals("Please select the amount first.", ShadowToast.getTextOfLatestToast())
        pick(load, "100")

        // "12" is too short to be a mobile number: the field shows an error and the cards refuse
        // to start.
        field.setText("12")
        assertEquals("Enter Valid mobile number", load.findViewById<TextInputLayout>(R.id.phone_number_text_input).error)
        load.findViewById<View>(R.id.esewa_card).performClick()
        assertEquals("Please enter a valid account number", ShadowToast.getTextOfLatestToast())

        field.setText(other.phone)
        Harness.waitFor("user/exists") { load.accountNumberIsValid }
        field.setText("9800000000") // a well-formed number that no account has
        // A number the server does not know turns the valid flag back off.
        Harness.waitFor("user/exists") { !load.accountNumberIsValid }
        load.findViewById<View>(R.id.khalti_card).performClick()
        assertEquals("Please enter a valid account number", ShadowToast.getTextOfLatestToast())

        field.setText(other.phone)
        Harness.waitFor("user/exists") { load.accountNumberIsValid }
        load.findViewById<View>(R.id.esewa_card).performClick()
        // The limit check refuses the load, and no screen is started.
        toast("You cannot load more than 5000 coins.")
        assertNull(shadowOf(load).nextStartedActivity)
        assertEquals("4950", balance(other))
    }

    @Test
    fun statementOfANewUserIsEmptyAnErrorIsToldAndWithoutASessionItAsksToSignIn() {
        user()
        // One CLEAR_TOP intent is reused for the three statement screens built below.
        val push = Intent(context, StatementActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val empty = Robolectric.buildActivity(StatementActivity::class.java, push).setup().get()
        val list = empty.findViewById<RecyclerView>(R.id.statement_list_view)
        Harness.waitFor("statements") { list.adapter != null }
        // A new user has no entries and no loading footer, and a balance of 0.
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals("0", empty.text(R.id.textViewTotalCinecoin))

        // Only the next statements request fails, and its 503 comes back as a toast.
        Harness.backend.failNext("statements")
        Robolectric.buildActivity(StatementActivity::class.java, push).setup()
        toast("Error: HTTP 503 Service Unavailable")

        // Without a stored token, the statement asks for sign-in and starts LoginActivity.
        prefs.edit().remove(Const.ACCESS_TOKEN).commit()
        val controller = Robolectric.buildActivity(StatementActivity::class.java, push).setup()
        assertEquals("Please Login First", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        // Coming back still without a token finishes the statement screen.
        controller.pause().resume() // back from sign-in without signing in
        assertTrue(controller.get().isFinishing)
    }
}
