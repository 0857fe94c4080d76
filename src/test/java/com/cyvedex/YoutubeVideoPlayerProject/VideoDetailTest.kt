/*
 * Tests the title detail screen and the player on Robolectric, with the backend from Harness
 * brought online before each test. Each test builds a VideoDetailActivity from an intent that
 * carries the title id in a "myBundle" Bundle, then polls until its data or the next screen's
 * intent turns up. The player tests press play on that screen and start VideoPlayerActivity with
 * the intent it sent. Shared state is the app's SharedPreferences (prefs), the backend reached
 * through Harness.call, and the dialogs Robolectric tracks as shown. user() has to run before a
 * screen opens for the signed-in path to be taken.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import backend.BackendServer
import com.cyvedex.YoutubeVideoPlayerProject.Harness.call
import com.cyvedex.YoutubeVideoPlayerProject.Harness.prefs
import com.cyvedex.YoutubeVideoPlayerProject.Harness.shown
import com.cyvedex.YoutubeVideoPlayerProject.Harness.user
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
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
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Casts to TextView, so the id must name a TextView or a subclass such as a Button. The
 * CharSequence is turned into a String so it can be compared with string literals.
 */
private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Opens a title as a push message does (myBundle with its id) and waits for content/{id}. */
private fun detail(id: Int): VideoDetailActivity {
    // The id is put in as a String inside the Bundle, not as an int extra.
    val intent = Intent(Harness.context, VideoDetailActivity::class.java).putExtra("myBundle", Bundle().apply { putString("id", "$id") })
    val activity = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup().get()
    // A non-empty title is the sign that content/{id} has loaded. An unknown id never fills it, so
    // the failure test builds its own intent rather than calling this.
    Harness.waitFor("content/$id") { activity.text(R.id.titleText).isNotEmpty() }
    return activity
}

/** Presses play and answers the screen that opens (after content/{id}/is-bought when signed in). */
private fun play(activity: VideoDetailActivity): Intent {
    // Where the next screen depends on a backend answer (is-bought), no intent has been started
    // yet when the click returns, so the code polls.
    activity.findViewById<View>(R.id.playBtn).performClick()
    var next: Intent? = null
    // nextStartedActivity removes the intent it returns, so the lambda keeps it in next to hand
    // back after the wait ends.
    Harness.waitFor("the next screen") { next = shadowOf(activity).nextStartedActivity; next != null }
    return next!!
}

/** Title detail (VideoDetailActivity) against the backend: the screen, play, trailer, reviews and the coupon. */
@RunWith(RobolectricTestRunner::class)
class VideoDetailTest {
    /**
     * Runs before every test in this class, so each test starts with Harness.online already done.
     */
    @Before
    fun online() = Harness.online()

    @Test
    fun contentIdFillsTheScreen() {
        val d = detail(7)
        assertEquals("Golden Hour", d.text(R.id.titleText))
        assertEquals("Gold", d.text(R.id.videoType))
        assertEquals("Anil Bhandari, Reema Joshi", d.text(R.id.castes))
        assertTrue(d.text(R.id.description).isNotBlank())
        assertEquals("Run time: 1h 40m", d.text(R.id.videoLength))
        assertEquals("Release year: 2018", d.text(R.id.releaseYear))
        // The 0.5 tolerance accepts any rating from 3.1 to 4.1. For example, a bar that snaps 3.6
        // to 3.5 or to 4.0 still passes.
        assertEquals(3.6f, d.findViewById<RatingBar>(R.id.ratingBar).rating, 0.5f)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.buyButton).visibility)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.watchTrailerBtn).visibility)
        // The images can arrive after the text that detail() waited for, so they get a wait of
        // their own.
        Harness.waitFor("banner and poster") {
            listOf(R.id.banner, R.id.poster).all { d.findViewById<ImageView>(it).drawable != null }
        }
    }

    @Test
    fun freeTitleSignedInPlaysItsStream() {
        user()
        val next = play(detail(1))
        assertEquals(VideoPlayerActivity::class.java.name, next.component!!.className)
        // The expected URL is built from the backend's baseUrl, so the check does not depend on
        // the address the backend listens on.
        assertEquals(Harness.backend.baseUrl() + "media/streams/content-1.m3u8", prefs.getString(Const.CURRENT_PLAYING_VIDEO_URL, null))
        assertEquals(1, prefs.getInt(Const.CURRENT_PLAYING_VIDEO_ID, 0))
        assertEquals("The Village Well", prefs.getString(Const.CURRENT_PLAYING_VIDEO_NAME, null))
    }

    @Test
    fun signedOutPlayLeadsToLogin() {
        // No user() call here, so the viewer is signed out. Play then leads to LoginActivity, with
        // "detail" in the "activity" extra.
        val next = play(detail(1))
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals("detail", next.getStringExtra("activity"))
    }

    @Test
    fun paidTitleNotPaidForOffersThePlansAndEachOpensPaymentList() {
        user()
        // Title 7 is reached from a GoldActivity tile here, not from the push intent. The wait
        // covers both the subscription price in prefs and the end of the exclusive row's loading,
        // so the click lands on a filled tile.
        val gold = Robolectric.buildActivity(GoldActivity::class.java).setup().get()
        Harness.waitFor("the plan and the tiles") {
            prefs.contains(Const.SUBSCRIPTION_PRICE) && gold.findViewById<View>(R.id.progressBarExclusive).visibility == View.GONE
        }
        gold.findViewById<View>(R.id.exclusiveCardView00).performClick()
        val d = Robolectric.buildActivity(VideoDetailActivity::class.java, shadowOf(gold).nextStartedActivity).setup().get()
        assertEquals("Golden Hour", d.text(R.id.titleText))
        // Opens the plans dialog again on each call, because picking a plan dismisses it, as
        // checked after the rental click. The dialog is found as the one that holds
        // subscriptionPayNow.
        fun plans(): Dialog {
            d.findViewById<View>(R.id.playBtn).performClick()
            var dialog: Dialog? = null
            Harness.waitFor("content/7/is-bought") { dialog = shown(R.id.subscriptionPayNow); dialog != null }
            return dialog!!
        }

        val first = plans()
        assertEquals("Rs. 999", first.findViewById<TextView>(R.id.subscriptionPrice).text.toString())
        assertEquals("Rs. 120", first.findViewById<TextView>(R.id.rentalPrice).text.toString())
        first.findViewById<View>(R.id.oneTimeRentalPayNow).performClick()
        assertFalse(first.isShowing)
        assertEquals(PaymentListActivity::class.java.name, shadowOf(d).nextStartedActivity.component!!.className)
        assertEquals("content", prefs.getString(Const.CURRENT_PLAYING_VIDEO_TYPE, null))
        assertEquals(7, prefs.getInt(Const.CURRENT_PLAYING_VIDEO_ID, 0))
        assertEquals("Golden Hour", prefs.getString(Const.CURRENT_PLAYING_VIDEO_NAME, null))
        // The Nepali price is 100 times the figure the dialog shows: Rs. 120 gives 12000 here, and
        // Rs. 999 gives 99900 for the subscription below.
        assertEquals(149, prefs.getInt(Const.CURRENT_PLAYING_VIDEO_PRICE, 0))
        assertEquals(12000, prefs.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0))
        assertEquals("golden-hour", prefs.getString(Const.CURRENT_PLAYING_VIDEO_SLUG, null))

        // Picking the subscription writes over the same prefs keys: the type becomes
        // "subscription", the name becomes the plan's name, and the prices become the plan's.
        plans().findViewById<View>(R.id.subscriptionPayNow).performClick()
        assertEquals(PaymentListActivity::class.java.name, shadowOf(d).nextStartedActivity.component!!.className)
        assertEquals("subscription", prefs.getString(Const.CURRENT_PLAYING_VIDEO_TYPE, null))
        assertEquals("Gold Annual", prefs.getString(Const.CURRENT_PLAYING_VIDEO_NAME, null))
        assertEquals(999, prefs.getInt(Const.CURRENT_PLAYING_VIDEO_PRICE, 0))
        assertEquals(99900, prefs.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0))
    }

    @Test
    fun youtubeHostedTitleOpensTheYoutubePlayer() {
        // Signed out, yet a YouTube-hosted title opens YoutubePlayerActivity with its watch URL,
        // not the login screen.
        val next = play(detail(17))
        assertEquals(YoutubePlayerActivity::class.java.name, next.component!!.className)
        assertEquals("https://www.youtube.com/watch?v=M7lc1UVf-VE", next.getStringExtra("url"))
    }

    @Test
    fun comingSoonTitleShowsItsNotice() {
        user()
        val d = detail(6)
        d.findViewById<View>(R.id.playBtn).performClick()
        Harness.waitFor("content/6/is-bought") { shown(R.id.msg) != null }
        // The expected text has two spaces before "soon". The match is exact, so those spaces
        // matter.
        assertEquals("\"The Last Letter\" is coming  soon. Please refer to poster for release date.", shown(R.id.msg)!!.findViewById<TextView>(R.id.msg).text)
        // Coming soon starts no screen; a notice dialog is all that follows the click.
        assertEquals(null, shadowOf(d).nextStartedActivity)
    }

    @Test
    fun trailerAndReviewsOpenTheirScreens() {
        val d = detail(5)
        // The trailer also goes to YoutubePlayerActivity, but with a media URL on the backend, not
        // a YouTube link.
        d.findViewById<View>(R.id.watchTrailerBtn).performClick()
        val trailer = shadowOf(d).nextStartedActivity
        assertEquals(YoutubePlayerActivity::class.java.name, trailer.component!!.className)
        assertEquals(Harness.backend.baseUrl() + "media/videos/trailer-5", trailer.getStringExtra("url"))
        d.findViewById<View>(R.id.reviews).performClick()
        val reviews = shadowOf(d).nextStartedActivity
        assertEquals(ReviewActivity::class.java.name, reviews.component!!.className)
        // Reviews get the id as an int extra named contentId, while this screen got it as a
        // String.
        assertEquals(5, reviews.getIntExtra("contentId", 0))
    }

    @Test
    fun couponThatTheServerKnowsBuysTheTitleAndTheScreenReloadsAsBought() {
        user()
        val d = detail(9)
        // Opens the buy dialog, types the code into its promocode field, submits it, and waits for
        // the result dialog, the one with an ok button.
        fun redeem(code: String): Dialog {
            d.findViewById<View>(R.id.buyButton).performClick()
            val dialog = shown(R.id.promocode)!!
            dialog.findViewById<EditText>(R.id.promocode).setText(code)
            dialog.findViewById<View>(R.id.submit).performClick()
            var answer: Dialog? = null
            Harness.waitFor("buy-movie-via-token") { answer = shown(R.id.ok); answer != null }
            return answer!!
        }
        // An unknown code gets an error dialog, and the label stays "Gold", so nothing was bought.
        val refused = redeem("NO-SUCH-CODE")
        assertEquals("Error", refused.findViewById<TextView>(R.id.title).text)
        assertEquals("Invalid Coupon Code.", refused.findViewById<TextView>(R.id.msg).text.toString())
        refused.findViewById<View>(R.id.ok).performClick()
        assertEquals("Gold", d.text(R.id.videoType))

        // No seed entry or endpoint hands out a coupon, so the test adds one to the backend's store.
        val code = "TITLE9-" + Random.nextInt(100_000, 999_999)
        // Reflection reaches the private store field and its addCoupon method. The third parameter
        // is looked up as a boxed Integer and the last two as primitive int; if these differ from
        // the declared types, getDeclaredMethod throws. The random six-digit suffix makes a clash
        // with an earlier run's code unlikely.
        val store = BackendServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(Harness.backend)
        store.javaClass.getDeclaredMethod("addCoupon", String::class.java, String::class.java, Int::class.javaObjectType,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType).apply { isAccessible = true }.invoke(store, code, "content", 9, 0, 0)
        // The code is sent in lowercase while stored in uppercase, so success here requires the
        // server to match codes without regard to case.
        assertEquals("Success", redeem(code.lowercase()).findViewById<TextView>(R.id.title).text)
        // After a successful coupon the screen loads the title again, and its label turns to
        // "Bought".
        Harness.waitFor("the reload") { d.text(R.id.videoType) == "Bought" }
        assertEquals(View.GONE, d.findViewById<View>(R.id.buyButton).visibility)
        // Now bought, play goes straight to the player, with the stream URL for content 9 stored
        // in prefs.
        assertEquals(VideoPlayerActivity::class.java.name, play(d).component!!.className)
        assertEquals(Harness.backend.baseUrl() + "media/streams/content-9.m3u8", prefs.getString(Const.CURRENT_PLAYING_VIDEO_URL, null))
    }

    @Test
    fun labelAndBuyButtonFollowTheTitleAndTheViewer() {
        // A free title shows "Free" with no buy button. A coming-soon title (6) also hides the
        // button.
        val free = detail(1)
        assertEquals("Free", free.text(R.id.videoType))
        assertEquals(View.GONE, free.findViewById<View>(R.id.buyButton).visibility)
        assertEquals(View.GONE, detail(6).findViewById<View>(R.id.buyButton).visibility) // coming soon
        // commit() writes synchronously, so the subscribed flag is already in prefs when detail(8)
        // opens.
        prefs.edit().putBoolean(Const.IS_SUBSCRIBED, true).commit()
        assertEquals("Subscribed", detail(8).text(R.id.videoType))
    }

    @Test
    fun failuresLeaveTheScreenOrEndTheSession() {
        // Built by hand, because detail() would wait for a title that never fills in for the
        // unknown id 999.
        val intent = Intent(Harness.context, VideoDetailActivity::class.java).putExtra("myBundle", Bundle().apply { putString("id", "999") })
        val missing = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup().get()
        // Comparing with true counts a null progress dialog as finished, the same as a dismissed
        // one.
        Harness.waitFor("content/999") { HelperClass.progressDialog?.isShowing != true }
        assertEquals("", missing.text(R.id.titleText))
        // Harness.alert returns the alert's title and message as a pair.
        assertEquals("Error Loading" to "HTTP 404 Not Found", Harness.alert("the load error"))
        // Dismissed so that the later lookup of R.id.ok finds the session dialog, not this one.
        shown(R.id.ok)!!.dismiss()

        user()
        val d = detail(1)
        // Only the server ends the session; prefs still say logged in until is-bought is refused.
        call("POST", "auth/logout") // the session dies on the server
        d.findViewById<View>(R.id.playBtn).performClick()
        Harness.waitFor("content/1/is-bought") { shown(R.id.ok) != null }
        assertEquals("Session expired..please login to continue", shown(R.id.ok)!!.findViewById<TextView>(R.id.msg).text.toString())
        // The refused is-bought clears IS_LOGGED_IN on the device as well.
        assertFalse(prefs.getBoolean(Const.IS_LOGGED_IN, false))
    }

    @Test
    fun aTitleOpenedOverAnotherStillLoadingLeavesNoSpinnerOnceBothHaveLoaded() {
        // Both screens are built while the lock on Harness.store is held, so both loads are
        // outstanding at once. Once the lock is released, both are answered.
        val screens = synchronized(Harness.store) { // the backend answers nothing meanwhile
            listOf(7, 5).map {
                val intent = Intent(Harness.context, VideoDetailActivity::class.java).putExtra("myBundle", Bundle().apply { putString("id", "$it") })
                Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup().get()
            }
        }
        Harness.waitFor("content/7 and content/5") { screens.all { it.text(R.id.titleText).isNotEmpty() } }
        // Checks that no ProgressDialog of either screen is left showing after both loads finish.
        assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing })
    }
}

/** The player (VideoPlayerActivity with googlecast/ExoPlayerHolder) and the cast fallback, opened from title detail. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    /**
     * Same per-test setup as the detail tests.
     */
    @Before
    fun online() = Harness.online()

    /** Presses play on the title's detail screen and starts the player with the intent that screen sent. */
    private fun player(id: Int): ActivityController<VideoPlayerActivity> {
        // The player is built from the intent the detail screen sent, so it gets the same extras
        // as in the app.
        val next = play(detail(id))
        assertEquals(VideoPlayerActivity::class.java.name, next.component!!.className)
        // Returns the controller rather than the activity, so a test can drive pause, stop and
        // destroy itself.
        return Robolectric.buildActivity(VideoPlayerActivity::class.java, next).setup()
    }

    /**
     * The !! throws if the PlayerView has no player attached yet.
     */
    private val Activity.content: Player get() = findViewById<PlayerView>(R.id.player_view).player!!

    /** Runs the main looper with the clock moving, as the player's own thread is timed by that clock. */
    private fun runUntil(what: String, condition: () -> Boolean) {
        // Gives up after 20 seconds of wall-clock time.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            // Each pass moves the looper clock on 10 ms. The short sleep gives the player's own
            // thread real time to work.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(2)
        }
    }

    private fun ready(p: Activity) = runUntil("the stream") { p.content.playbackState == Player.STATE_READY }

    /**
     * Collects the text of every TextView under v, depth first. Buttons are TextViews, so their
     * labels are included.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    private fun sheet(p: Activity) = BottomSheetBehavior.from(p.findViewById<View>(R.id.bottom_sheet)).state

    @Test
    fun theTitlesStreamLoadsAndPlays() {
        user()
        val p = player(1).get()
        assertEquals("The Village Well", p.text(R.id.movietitle))
        ready(p)
        assertTrue(p.content.playWhenReady)
        // The stream lasts 6 s, reported in milliseconds.
        assertEquals(6_000L, p.content.duration)
        val groups = p.content.currentTrackGroups
        val video = (0 until groups.length).flatMap { g -> (0 until groups[g].length).map { groups[g].getFormat(it) } }
            .filter { it.sampleMimeType == "video/avc" }
        // Sorted, so the check does not depend on the order in which the two AVC renditions are
        // listed.
        assertEquals(listOf(144, 288), video.map { it.height }.sorted())
    }

    @Test
    fun preRollAdsShowAndThenTheTitlePlays() {
        user()
        // Title 2 has an image ad. The title's player stays idle until closeAd is pressed.
        val image = player(2).get()
        assertEquals(View.VISIBLE, image.findViewById<View>(R.id.ad).visibility)
        Harness.waitFor("the ad image") { image.findViewById<ImageView>(R.id.ad).drawable != null }
        assertEquals(Player.STATE_IDLE, image.content.playbackState)
        image.findViewById<View>(R.id.closeAd).performClick()
        assertEquals(View.GONE, image.findViewById<View>(R.id.ad).visibility)
        ready(image)

        // Title 3 has a video ad with its own player. The title only starts once the ad view is
        // gone.
        val video = player(3).get()
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.videoAdView).visibility)
        val ad = video.findViewById<PlayerView>(R.id.videoAdPlayer).player!!
        runUntil("the ad stream") { ad.playbackState == Player.STATE_READY }
        assertEquals(Player.STATE_IDLE, video.content.playbackState)
        runUntil("the end of the ad") { video.findViewById<View>(R.id.videoAdView).visibility == View.GONE }
        ready(video)
    }

    @Test
    fun watermarkShowsTheViewerIdAndMoves() {
        user()
        val p = player(1).get()
        val mark = p.findViewById<TextView>(R.id.user_id)
        assertEquals(prefs.getString(Const.USER_UNIQUE_ID, null), mark.text.toString())
        assertEquals(View.VISIBLE, mark.visibility)
        // Reads the watermark's position as its left and top margins.
        fun at() = (mark.layoutParams as FrameLayout.LayoutParams).let { it.leftMargin to it.topMargin }
        val first = at()
        // Unchanged after 14 s but moved by 15 s, so the move falls between those two points.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS)
        assertEquals(first, at())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNotEquals(first, at())
    }

    @Test
    fun pausingSavesTheWatchedPosition() {
        user()
        val controller = player(1)
        runUntil("5 s of playback") { controller.get().content.currentPosition >= 5_000 }
        // The user leaves, so onDestroy follows onPause at once, before the save has gone out: its io work is held meanwhile.
        val held = mutableListOf<Runnable>()
        // Io work is held in a list instead of running. The finally block restores the default, so
        // later tests get a normal io scheduler.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(Executor { held.add(it) }) }
        try { controller.pause().stop().destroy() } finally { RxJavaPlugins.setIoSchedulerHandler(null) }
        // Runs the held save on the test thread, after the activity has been destroyed.
        held.forEach { it.run() }
        // The backend reports watchedDuration as JSON null until the save arrives.
        Harness.waitFor("save-watched-duration") { !call("GET", "content/1")["data"].asJsonObject["watchedDuration"].isJsonNull }
        // The position is sampled every 5 s, so the playhead at that sample (at most 5 s in) is saved, in whole seconds.
        assertTrue(call("GET", "content/1")["data"].asJsonObject["watchedDuration"].asInt in 1..5)
    }

    @Test
    fun leavingAnUnratedTitleOpensTheRatingSheetWhichRatesIt() {
        user()
        val p = player(1).get()
        ready(p)
        // Leaving a title that is not yet rated expands the rating sheet and stops playback,
        // without finishing the activity.
        p.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet(p))
        assertFalse(p.content.playWhenReady)
        assertFalse(p.isFinishing)
        p.findViewById<RatingBar>(R.id.ratingBar).rating = 4.5f
        p.findViewById<View>(R.id.submit).performClick()
        Harness.waitFor("content/1/rate") { p.isFinishing }
        assertEquals("Successfully Rated!!", ShadowToast.getTextOfLatestToast())
        // Whether the title is rated is read back from is-bought with type=play.
        assertTrue(call("GET", "content/1/is-bought?type=play")["isRated"].asBoolean)
    }

    @Test
    fun ratingSheetRules() {
        user()
        // The rating bar is left at zero stars here.
        val refused = player(1).get() // a rating without stars is refused by the server; the player still closes
        refused.onBackPressed()
        refused.findViewById<View>(R.id.submit).performClick()
        Harness.waitFor("content/1/rate") { refused.isFinishing }
        assertEquals("Sorry..Try Again!!", ShadowToast.getTextOfLatestToast())
        assertFalse(call("GET", "content/1/is-bought?type=play")["isRated"].asBoolean)

        // Each player(1) call opens a new detail screen and a new player for the same title.
        val cancelled = player(1).get() // cancel closes without rating
        cancelled.onBackPressed()
        cancelled.findViewById<View>(R.id.cancel).performClick()
        assertTrue(cancelled.isFinishing)
        assertFalse(call("GET", "content/1/is-bought?type=play")["isRated"].asBoolean)

        // Rated through the API, so back then closes the player at once and the sheet stays
        // hidden.
        call("POST", "content/1/rate?rating=3")
        val rated = player(1).get() // a rated title closes at once
        rated.onBackPressed()
        assertTrue(rated.isFinishing)
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet(rated))
    }

    @Test
    fun qualityPickerOffersTheStreamsRenditions() {
        user()
        val p = player(1).get()
        ready(p)
        p.findViewById<View>(R.id.selectTracks).performClick()
        // Takes the dialog that the selectTracks click opened as the latest one.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val shown = texts(dialog.window!!.decorView)
        assertTrue(shown.toString(), shown.contains("Available Quality"))
        // Labels start with width × height. These are the 144 and 288 renditions checked in the
        // first player test.
        assertTrue(shown.toString(), shown.any { it.startsWith("256 × 144") } && shown.any { it.startsWith("512 × 288") })
    }

    @Test
    fun withoutACastDeviceTheTitlePlaysLocallyAndTheRouteButtonIsHidden() {
        val context = Harness.context
        // The cast options provider is named in the manifest's meta-data and is created here by
        // reflection.
        val meta = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        val provider = Class.forName(meta.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME")!!)
            .getDeclaredConstructor().newInstance() as OptionsProvider
        val expanded = provider.getCastOptions(context).castMediaOptions!!.expandedControllerActivityClassName
        // The expanded controller activity named in the cast options must resolve, meaning it is
        // declared in the manifest.
        assertNotNull(context.packageManager.resolveActivity(Intent().setClassName(context, expanded), 0))

        user()
        val p = player(1).get()
        ready(p)
        // With no cast device the route button is INVISIBLE, not GONE, while the title plays
        // locally.
        assertEquals(View.INVISIBLE, p.findViewById<View>(R.id.media_route_button).visibility)
    }
}
