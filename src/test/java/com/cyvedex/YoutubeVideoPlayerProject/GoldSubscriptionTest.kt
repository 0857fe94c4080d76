/*
 * Launches GoldActivity under various sign-in, network and intent states and checks the
 * subscription card, the coupon dialog, the offline dialog and the handling of an expired session.
 * Every test begins with FIRST_TIME_LOADED set, as for a returning user; most also go online
 * first. signIn creates a user and, when asked, marks them subscribed directly in the backend's
 * store. subscribeNow waits for the plan, taps the card and confirms the dialog, and the tests
 * then check which screen it led to.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.cyvedex.YoutubeVideoPlayerProject.Harness.prefs
import com.cyvedex.YoutubeVideoPlayerProject.Harness.shown
import com.cyvedex.YoutubeVideoPlayerProject.Harness.store
import com.cyvedex.YoutubeVideoPlayerProject.Harness.user
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** The home screen GoldActivity: subscription card, coupon extra, offline dialog and API errors, against the backend. */
@RunWith(RobolectricTestRunner::class)
class GoldSubscriptionTest {
    /**
     * Read once when the test class is constructed.
     */
    private val context: Context = Harness.context

    @Before
    fun returningUser() {
        prefs.edit().putBoolean(Const.FIRST_TIME_LOADED, true).commit()
    }

    private fun launch(couponCode: String? = null): GoldActivity {
        val intent = Intent(context, GoldActivity::class.java)
        // The extra is added only for a non-null code, so "" still reaches the screen as a code.
        if (couponCode != null) intent.putExtra("couponCode", couponCode)
        return Robolectric.buildActivity(GoldActivity::class.java, intent).setup().get()
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** A new user, signed in on the phone; subscribed when asked, which no seed or endpoint grants, so in the backend's store. */
    private fun signIn(subscribed: Boolean = false) {
        val phone = user().phone
        if (subscribed) {
            // Reflection reaches the store's private userByPhone and the user's subscribedUntil
            // field.
            val user = store.javaClass.getDeclaredMethod("userByPhone", String::class.java)
                .apply { isAccessible = true }.invoke(store, phone)
            user.javaClass.getDeclaredField("subscribedUntil").apply { isAccessible = true }
                .set(user, LocalDate.now().plusDays(30))
        }
    }

    /** Waits for the plan (GET subscription), taps the card and confirms in handleSubscribeNow's dialog. */
    private fun subscribeNow(gold: GoldActivity) {
        val card = gold.findViewById<View>(R.id.subscribeNowCardView)
        // The card gets its click listener only once the plan has arrived, so the wait keys on
        // that.
        Harness.waitFor("the plan") { card.hasOnClickListeners() }
        assertEquals(View.VISIBLE, card.visibility)
        card.performClick()
        val dialog = shown(R.id.continueSubscribe)!!
        // The dialog's message must contain the date 365 days ahead in LocalDate's ISO form
        // (yyyy-MM-dd).
        assertTrue(dialog.text(R.id.msg).contains(LocalDate.now().plusDays(365).toString()))
        dialog.findViewById<View>(R.id.continueSubscribe).performClick()
        // Confirming closes the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun signedOutNewUserSubscribeNowLeadsToLogin() {
        Harness.online()
        val gold = launch()
        subscribeNow(gold)
        val next = shadowOf(gold).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals("gold", next.getStringExtra("activity"))
    }

    @Test
    fun signedInNewUserSubscribeNowOpensPaymentListForTheSubscription() {
        Harness.online()
        signIn()
        val gold = launch()
        // The wait ends as soon as the key exists. The default true makes the next check fail if
        // the stored value were true.
        Harness.waitFor("auth/is-subscribed") { prefs.contains(Const.IS_SUBSCRIBED) }
        assertFalse(prefs.getBoolean(Const.IS_SUBSCRIBED, true))
        subscribeNow(gold)
        val next = shadowOf(gold).nextStartedActivityForResult
        assertEquals(PaymentListActivity::class.java.name, next.intent.component!!.className)
        // The payment list is started for a result under SUBSCRIBE_NOW_CODE.
        assertEquals(GoldActivity.SUBSCRIBE_NOW_CODE, next.requestCode)
        // The plan's type, name and both prices are stored under the CURRENT_PLAYING_VIDEO_* keys
        // for the payment list.
        assertEquals("subscription", prefs.getString(Const.CURRENT_PLAYING_VIDEO_TYPE, null))
        assertEquals("Gold Annual", prefs.getString(Const.CURRENT_PLAYING_VIDEO_NAME, null))
        assertEquals(999, prefs.getInt(Const.CURRENT_PLAYING_VIDEO_PRICE, 0))
        assertEquals(99900, prefs.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0))
    }

    @Test
    fun subscribedUserIsNotOfferedTheCard() {
        Harness.online()
        signIn(subscribed = true)
        val gold = launch()
        // The default false keeps the wait going until the screen has stored true.
        Harness.waitFor("auth/is-subscribed") { prefs.getBoolean(Const.IS_SUBSCRIBED, false) }
        assertEquals(View.GONE, gold.findViewById<View>(R.id.subscribeNowCardView).visibility)
    }

    @Test
    fun couponCodeExtraShowsTheCouponDialog() {
        // No online() call here; the coupon dialog is expected at launch.
        launch("GOLD-2024")
        val coupon = shown(R.id.couponCodeTextView)!!
        assertEquals(context.getString(R.string.coupon_title), coupon.text(R.id.title))
        assertEquals("GOLD-2024", coupon.text(R.id.couponCodeTextView))
        coupon.findViewById<View>(R.id.ok).performClick()
        assertFalse(coupon.isShowing)

        launch("") // an empty code gets the empty-coupon dialog without a code
        val empty = shown(R.id.couponCodeTextView)!!
        assertEquals(context.getString(R.string.empty_coupon_title), empty.text(R.id.title))
        assertEquals(View.GONE, empty.findViewById<View>(R.id.couponCodeTextView).visibility)
    }

    @Test
    fun offlineDialogOffersDownloadsAndRefreshLoadsOnceOnline() {
        // Robolectric 4.18's default active network is cellular; take its capabilities away.
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // Same as in DownloadTest: the active network stays but loses its capabilities.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        val gold = launch()
        val first = shown(R.id.gotoDownloads)!!
        assertEquals(context.getString(R.string.offline_title), first.text(R.id.title))
        assertEquals(context.getString(R.string.refresh), first.text(R.id.ok))
        first.findViewById<View>(R.id.ok).performClick() // still offline: asked again
        val second = shown(R.id.gotoDownloads)!!
        // A new dialog object, not the first one shown again.
        assertNotSame(first, second)
        second.findViewById<View>(R.id.gotoDownloads).performClick()
        val downloads = shadowOf(gold).nextStartedActivity
        assertEquals(DownloadActivity::class.java.name, downloads.component!!.className)
        // The Downloads button passes showDownloads.
        assertTrue(downloads.getBooleanExtra("showDownloads", false))

        // Launched while still offline, so its dialog shows; going online before pressing Refresh
        // makes the reload succeed.
        val home = launch()
        Harness.online()
        shown(R.id.gotoDownloads)!!.findViewById<View>(R.id.ok).performClick()
        Harness.waitFor("the exclusive tiles") { home.findViewById<View>(R.id.exclusiveCardView00).visibility == View.VISIBLE }
        // After a successful reload, no dialog with gotoDownloads remains.
        assertNull(shown(R.id.gotoDownloads))
    }

    @Test
    fun deadSessionGetsTheSessionExpiredErrorAndIsSignedOut() {
        Harness.online()
        // A token the backend does not know, with the phone marked signed in.
        prefs.edit().putString(Const.ACCESS_TOKEN, "Bearer no-such-token").putBoolean(Const.IS_LOGGED_IN, true).commit()
        val gold = launch()
        // The error dialog reuses the layout that has gotoDownloads, so the wait keys on that
        // view.
        Harness.waitFor("the error dialog") { shown(R.id.gotoDownloads) != null }
        val error = shown(R.id.gotoDownloads)!!
        assertEquals("Error Loading", error.text(R.id.title))
        assertEquals("Session expired..please login to continue", error.text(R.id.msg))
        // The Downloads button is hidden in the error case.
        assertEquals(View.GONE, error.findViewById<View>(R.id.gotoDownloads).visibility)
        // The sign-out clears IS_LOGGED_IN and the token but keeps FIRST_TIME_LOADED.
        assertFalse(prefs.getBoolean(Const.IS_LOGGED_IN, false))
        assertNull(prefs.getString(Const.ACCESS_TOKEN, null))
        assertTrue(prefs.getBoolean(Const.FIRST_TIME_LOADED, false))
        // The card shows again once the user is signed out.
        assertEquals(View.VISIBLE, gold.findViewById<View>(R.id.subscribeNowCardView).visibility)
    }
}
