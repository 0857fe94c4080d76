/*
 * Tests the app's older screens under Robolectric against the backend whose URL Harness.backend
 * gives, starting each activity with the intent its caller sends. Most tests build an activity and
 * let Harness.waitFor run until the backend's answers show in the views. They then compare what
 * the screen lists with what Harness.get reads from the same endpoints. Private helpers hold the
 * shared steps: frames and settle let the main looper run, next pops the latest started intent,
 * post and buy talk to the backend directly, and main and theatre open the home and theatre
 * screens once loaded. Harness.online runs before every test.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cyvedex.YoutubeVideoPlayerProject.Harness.prefs
import com.cyvedex.YoutubeVideoPlayerProject.Harness.user
import com.cyvedex.YoutubeVideoPlayerProject.adapter.RecyclerViewAdapter
import com.cyvedex.YoutubeVideoPlayerProject.adapter.ViewPagerTabAdapter
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mindorks.placeholderview.SwipePlaceHolderView
import io.reactivex.plugins.RxJavaPlugins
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/** The older-version screens, each started as its caller starts it, against the backend. */
@RunWith(RobolectricTestRunner::class)
class OlderScreensTest {
    /**
     * This is a getter, not a stored value, so the URL is read from Harness.backend on each use.
     */
    private val base get() = Harness.backend.baseUrl()

    @Before
    fun online() = Harness.online()

    /** Lets the main looper's clock run, so layout passes and animations happen. */
    private fun frames(ms: Long = 500) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /**
     * Reads path from the backend and returns each item's title, or its name where it has none, in
     * the backend's order. The screens' lists are compared against this.
     */
    private fun names(path: String) = Harness.get(path)["data"].asJsonArray.map { it.asJsonObject.let { o -> (o["title"] ?: o["name"]).asString } }

    /**
     * Gives the title of every item in the adapter and drops null titles. That is why the loading
     * footer, which itemCount includes, does not appear in the result.
     */
    private fun RecyclerViewAdapter.titles() = (0 until itemCount).mapNotNull { getItem(it).title }

    /**
     * Checks the activity's own queue first, then the application's, so a start made through
     * either context is found. Each intent found is removed from its queue.
     */
    private fun next(activity: android.app.Activity): Intent? =
        shadowOf(activity).nextStartedActivity ?: shadowOf(activity.application).nextStartedActivity

    /**
     * Sends a POST with an optional Authorization header and an optional url-encoded body, and
     * returns the response body as text. The headers are set before the output stream is opened,
     * because HttpURLConnection rejects request properties once it has connected. Reading
     * inputStream throws on an error status, which fails the test.
     */
    private fun post(url: String, token: String? = null, form: ByteArray? = null): String {
        val c = URL(url).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        if (token != null) c.setRequestProperty("Authorization", token)
        if (form != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            c.outputStream.use { it.write(form) }
        }
        return c.inputStream.reader().use { it.readText() }
    }

    private fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject

    /** A new user, signed in on the phone: its session's Authorization header. */
    private fun signIn() = "Bearer " + user().token

    /** Buys with an eSewa payment that the test confirms in the backend's store (no gateway stand-in confirms one). */
    private fun buy(token: String, type: String, id: Int) {
        // A random reference keeps each purchase apart from earlier ones in the backend's store.
        val ref = "TEST" + Random.nextInt(100_000_000)
        Harness.paid("esewa", ref, 10_000_000L)
        // process-payment gets the same reference as its token, and the test fails unless the
        // answer's status is true.
        assertTrue(json(post(base + "process-payment?from=esewa&token=$ref&type=$type&id=$id", token))["status"].asBoolean)
    }

    private fun main(): MainActivity {
        // The wait below ends once progressBar1 is gone and all four sections (exclusive, latest,
        // series, comedy) are visible.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Harness.waitFor("the slider, the carousels and the series rows") {
            main.findViewById<View>(R.id.progressBar1).visibility == View.GONE &&
                listOf(R.id.exclusiveView, R.id.latestCard, R.id.seriesCard, R.id.comedyCard)
                    .all { main.findViewById<View>(it).visibility == View.VISIBLE }
        }
        // One more stretch of frames lets the rows lay out before their view holders are read.
        frames()
        return main
    }

    @Test
    fun mainShowsTheApisSliderCarouselsAndSeriesRowsAndItsArcMenuOpensItsScreens() {
        val main = main()
        val slider = main.findViewById<SwipePlaceHolderView>(R.id.swipeView)
        // A slider entry with no contentDetail or title maps to an empty string, so the indexes
        // stay aligned with the backend's list.
        val sliderTitles = Harness.get("sliders")["data"].asJsonArray.map { it.asJsonObject["contentDetail"]?.asJsonObject?.get("title")?.asString ?: "" }
        assertEquals(3, slider.childCount)
        // The last child, index 2, is the card drawn on top, so it shows the first slider.
        assertEquals(sliderTitles[0], slider.getChildAt(2).findViewById<TextView>(R.id.title).text.toString())
        slider.doSwipe(false)
        frames()
        assertEquals(3, slider.childCount) // the swiped card comes back at the bottom
        assertEquals(sliderTitles[1], slider.getChildAt(2).findViewById<TextView>(R.id.title).text.toString())
        fun row(id: Int) = main.findViewById<RecyclerView>(id).adapter!!
        // The first two rows use RecyclerViewAdapter and are compared title by title; the two
        // series rows are checked by count only.
        assertEquals(names("contents?exclusive"), (row(R.id.recyclerView) as RecyclerViewAdapter).titles())
        assertEquals(names("contents?latest"), (row(R.id.latestRecyclerView) as RecyclerViewAdapter).titles())
        assertEquals(names("series").size, row(R.id.seriesRecyclerView).itemCount)
        assertEquals(names("comedy-series").size, row(R.id.comedyRecyclerView).itemCount)

        // The fab opens the arc menu. Each opens() below clicks one item and pops the intent it
        // started, so each assertion sees only that item's start.
        main.findViewById<View>(R.id.fab).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.menu_layout).visibility)
        fun opens(id: Int) = main.findViewById<View>(id).performClick().let { next(main)!! }
        assertEquals(GenreActivity::class.java.name, opens(R.id.genre).component!!.className)
        assertEquals(NewsFeedActivity::class.java.name, opens(R.id.newsFeed).component!!.className)
        assertEquals(SettingsActivity::class.java.name, opens(R.id.settings).component!!.className)
        assertEquals(SearchActivity::class.java.name, opens(R.id.search).component!!.className)
        assertEquals(NotificationListActivity::class.java.name, opens(R.id.notification).component!!.className)
        // When signed out, the theatre item goes to LoginActivity, with an "activity" extra naming
        // the screen to open after login.
        val signedOut = opens(R.id.theatre)
        assertEquals(LoginActivity::class.java.name, signedOut.component!!.className)
        assertEquals("theatre", signedOut.getStringExtra("activity"))
        // Setting IS_LOGGED_IN in the shared preferences is enough for the same item to open
        // TheatreActivity directly.
        prefs.edit().putBoolean(Const.IS_LOGGED_IN, true).commit()
        assertEquals(TheatreActivity::class.java.name, opens(R.id.theatre).component!!.className)
    }

    @Test
    fun mainArcMenuItemsFlyOutOfTheFabOntoTheArcEachTimeItOpens() {
        val main = main()
        Harness.arcMenuOpensFromTheFabTwice(main)
    }

    @Test
    fun latestSeeAllListsPageOneAndScrollingLoadsPageTwo() {
        val main = main()
        main.findViewById<View>(R.id.latestSeeAll).performClick()
        val intent = next(main)!!
        // The See all intent carries a "myBundle" bundle whose type selects the latest list.
        assertEquals("Latest", intent.getBundleExtra("myBundle")!!.getString("type"))

        val list = Robolectric.buildActivity(MovieListActivity::class.java, intent).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        val pageOne = names("contents?latest")
        // itemCount is page one's items plus a loading footer, while titles() leaves the footer
        // out.
        assertEquals(pageOne.size + 1, recycler.adapter!!.itemCount) // page 1 and the loading footer
        // Jumping to the last position and then scrolling down 100 pixels gives the list a
        // downward scroll at its end, and that is what requests page 2.
        recycler.scrollToPosition(recycler.adapter!!.itemCount - 1)
        recycler.scrollBy(0, 100)
        val both = pageOne + names("contents?latest&page=2")
        // The wait checks only the count; the equality check after it also checks order, so page 2
        // must follow page 1.
        Harness.waitFor("page 2") { list.adapter.titles().size == both.size }
        assertEquals(both, list.adapter.titles())
    }

    @Test
    fun genresShowTheChosenGenresTitlesAndScrollingToTheBottomLoadsItsNextPage() {
        val genres = Robolectric.buildActivity(GenreActivity::class.java).setup().get()
        // The progress bar disappearing marks the genres as loaded.
        Harness.waitFor("the genres") { genres.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        frames()
        assertEquals(names("genre/2/contents"), genres.adapter.titles()) // the second genre starts selected

        // Smooth-scrolling the genre carousel to position 0 selects the first genre; frames(3000)
        // gives that scroll time to finish.
        genres.findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
        frames(3000)
        val pageOne = names("genre/1/contents")
        assertEquals(pageOne, genres.adapter.titles())
        val nested = genres.findViewById<NestedScrollView>(R.id.nested)
        // A scroll by the content's full height is clamped to the bottom, which the screen treats
        // as a request for the next page.
        nested.scrollTo(0, nested.getChildAt(0).height)
        val both = pageOne + names("genre/1/contents?page=2")
        Harness.waitFor("page 2") { genres.adapter.titles().size == both.size }
        assertEquals(both, genres.adapter.titles())
    }

    @Test
    fun latestListShowsAFailedPageAndTheNextScrollToTheEndLoadsItAgain() {
        val main = main()
        main.findViewById<View>(R.id.latestSeeAll).performClick()
        val list = Robolectric.buildActivity(MovieListActivity::class.java, next(main)!!).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        fun toEnd() {
            recycler.scrollToPosition(recycler.adapter!!.itemCount - 1)
            recycler.scrollBy(0, 100)
        }
        val pageOne = names("contents?latest")
        // failNext makes the backend fail its next answer for that path, so the page 2 request
        // gets the 503 that the toast shows.
        Harness.backend.failNext("contents")
        toEnd()
        Harness.waitFor("the error") { ShadowToast.getTextOfLatestToast() == "HTTP 503 Service Unavailable" }
        // The failed page adds nothing to the list.
        assertEquals(pageOne, list.adapter.titles())

        // Scrolling far up is clamped to the top, so the next toEnd is a fresh scroll toward the
        // end and retries page 2.
        recycler.scrollBy(0, -100_000)
        toEnd()
        val both = pageOne + names("contents?latest&page=2")
        Harness.waitFor("page 2") { list.adapter.titles().size == both.size }
        assertEquals(both, list.adapter.titles())
    }

    /** Lets the backend's answers come back for a while, with the main looper running. */
    private fun settle() = repeat(50) { Thread.sleep(20); ShadowLooper.idleMainLooper() }

    @Test
    fun genreSwipedAwayDropsThePageStillLoadingAndAFailedPageLoadsOnTheNextScroll() {
        val genres = Robolectric.buildActivity(GenreActivity::class.java).setup().get()
        Harness.waitFor("the genres") { genres.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        frames()
        val carousel = genres.findViewById<RecyclerView>(R.id.recyclerView)
        val nested = genres.findViewById<NestedScrollView>(R.id.nested)
        fun toBottom() {
            // Scrolling to the top first makes the second scrollTo a real change, because a scroll
            // to the current position reports nothing.
            nested.scrollTo(0, 0)
            nested.scrollTo(0, nested.getChildAt(0).height)
        }
        // select runs 3000 ms of frames so the carousel's smooth scroll ends and its genre becomes
        // the chosen one.
        fun select(position: Int) {
            carousel.smoothScrollToPosition(position)
            frames(3000)
        }
        val drama = names("genre/1/contents")
        val comedy = names("genre/2/contents")
        val dramaPageTwo = names("genre/1/contents?page=2")
        // Drama is selected before the lock is taken, so its page 1 is already on screen.
        select(0)
        synchronized(Harness.store) { // the backend answers nothing until the swipe is done
            toBottom() // asks for drama's page 2
            select(1)
        }
        // Once the lock is released, the held answers arrive. After settle, the list must hold
        // comedy's titles only, with drama's page 2 not mixed in.
        settle()
        assertEquals(comedy, genres.adapter.titles())

        select(0)
        // There is no wait here: drama's first page must be back once select's frames have run.
        assertEquals(drama, genres.adapter.titles())
        Harness.backend.failNext("genre/1/contents")
        toBottom()
        // The failed page 2 leaves drama's page 1 unchanged, and the next toBottom asks for page 2
        // again.
        Harness.waitFor("the error") { ShadowToast.getTextOfLatestToast() == "HTTP 503 Service Unavailable" }
        assertEquals(drama, genres.adapter.titles())
        toBottom()
        Harness.waitFor("page 2") { genres.adapter.titles().size == drama.size + dramaPageTwo.size }
        assertEquals(drama + dramaPageTwo, genres.adapter.titles())
    }

    /**
     * Opens the theatre screen and checks its two tab titles. It returns the screen with the root
     * views of both tab fragments once their orders have loaded.
     */
    private fun theatre(): Pair<TheatreActivity, List<View>> {
        val theatre = Robolectric.buildActivity(TheatreActivity::class.java).setup().get()
        frames()
        val tabs = theatre.findViewById<ViewPager>(R.id.viewPager).adapter as ViewPagerTabAdapter
        assertEquals(listOf("Movies", "Series"), (0..1).map { tabs.getPageTitle(it).toString() })
        val pages = (0..1).map { tabs.getItem(it).requireView() }
        // A page counts as loaded when its loading view or its progress bar is gone. In the empty
        // case the loading view stays visible, so there the progress bar decides.
        Harness.waitFor("my orders") { pages.all { it.findViewById<View>(R.id.loading).visibility == View.GONE || it.findViewById<View>(R.id.progressBar).visibility == View.GONE } }
        return theatre to pages
    }

    @Test
    fun theatreListsTheBoughtMoviesAndSeriesAndASeriesOpensItsScreen() {
        val token = signIn()
        // Content 4 and series 1 are bought for this user, so each tab should list exactly one
        // item.
        buy(token, "content", 4)
        buy(token, "series", 1)
        val (theatre, pages) = theatre()
        val movies = pages[0].findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf(Harness.get("content/4")["data"].asJsonObject["title"].asString), (movies.adapter as RecyclerViewAdapter).titles())
        // Switching to tab 1 and running frames lets the series page lay out before its first
        // holder is clicked.
        theatre.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        frames()
        val series = pages[1].findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, series.adapter!!.itemCount)
        series.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = next(theatre)!!
        assertEquals(SeriesDetailActivity::class.java.name, intent.component!!.className)
        // The series screen gets its data as a parcelable SeriesData inside "myBundle", and its id
        // must match the bought series.
        assertEquals(1, intent.getBundleExtra("myBundle")!!.getParcelable<SeriesData>("seriesData")!!.id)
    }

    @Test
    fun theatreTabsSayWhatIsNotBoughtYetAndADeadSessionIsReported() {
        signIn()
        val (_, pages) = theatre()
        assertEquals(listOf("Movies has not been bought yet !!", "Series has not been bought yet !!"),
            pages.map { it.findViewById<TextView>(R.id.errorText).text.toString() })
        // With nothing bought, both pages keep their loading view visible beside the message.
        assertTrue(pages.all { it.findViewById<View>(R.id.loading).visibility == View.VISIBLE })

        // An invalid token replaces the session in preferences, so reopening the screen gets the
        // server's refusal, which is shown as a toast.
        prefs.edit().putString(Const.ACCESS_TOKEN, "Bearer dead").commit()
        theatre()
        assertEquals("Session expired..please login to continue", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingTheTheatreWhileItsOrdersLoadDropsTheirAnswer() {
        signIn()
        val failures = mutableListOf<Throwable>()
        // RxJavaPlugins is global. The handler gathers the errors no subscriber received, and
        // finally resets it so other tests are not affected.
        RxJavaPlugins.setErrorHandler { failures.add(it) } // where an answer's callback that throws ends up
        try {
            synchronized(Harness.store) { // the backend answers nothing until the screen is gone
                val screen = Robolectric.buildActivity(TheatreActivity::class.java).setup()
                frames()
                // The screen is torn down while the backend is held, so the orders answer can only
                // arrive after destroy.
                screen.pause().stop().destroy()
            }
            settle()
            // An empty list shows that no callback threw when the late answer arrived.
            assertEquals(listOf<Throwable>(), failures)
        } finally {
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    @Test
    fun seriesScreenPlaysAFreeSeasonsEpisodeAndSendsALockedOneToSignInOrPayment() {
        val main = main()
        val row = main.findViewById<RecyclerView>(R.id.seriesRecyclerView)
        // Clicking the first series row and building the intent it started opens the screen the
        // way the home row does.
        row.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val series = Robolectric.buildActivity(SeriesDetailActivity::class.java, next(main)!!).setup().get()
        Harness.waitFor("the seasons") { series.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        frames()
        val shown = Harness.get("series/1")["data"].asJsonObject
        assertEquals(shown["name"].asString, series.findViewById<TextView>(R.id.name).text.toString())
        val tabs = series.findViewById<TabLayout>(R.id.seasonTabs)
        assertEquals(listOf("Season 1", "Season 2"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val episodes = series.findViewById<RecyclerView>(R.id.episodeRecyclerView)
        fun firstEpisode() = episodes.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Moving In", firstEpisode().findViewById<TextView>(R.id.title).text.toString())

        // When signed out, the tap starts LoginActivity at once, with no wait.
        firstEpisode().performClick() // signed out
        assertEquals(LoginActivity::class.java.name, next(series)!!.component!!.className)
        signIn()
        firstEpisode().performClick()
        // started keeps the intent that the wait's condition pops, because next() removes it and
        // cannot return it a second time.
        var started: Intent? = null
        Harness.waitFor("the episode to play") { next(series).also { started = it } != null }
        assertEquals(VideoPlayerActivity::class.java.name, started!!.component!!.className)
        // The episode's stream URL is saved in preferences for the player to read.
        assertTrue(prefs.getString(Const.CURRENT_PLAYING_VIDEO_URL, "")!!.endsWith("streams/episode-1001.m3u8"))

        // Season 2's episode is answered with the payment list, and the series type and price are
        // saved in preferences for that list.
        tabs.getTabAt(1)!!.select()
        frames()
        assertEquals("New Jobs", firstEpisode().findViewById<TextView>(R.id.title).text.toString())
        firstEpisode().performClick()
        Harness.waitFor("the locked season's answer") { next(series).also { started = it } != null }
        assertEquals(PaymentListActivity::class.java.name, started!!.component!!.className)
        assertEquals("series", prefs.getString(Const.CURRENT_PLAYING_VIDEO_TYPE, null))
        assertEquals(shown["price"].asInt, prefs.getInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 0))
    }

    @Test
    fun castPlayerScreenPlaysItsClipLocallyAndBackOpensTheRatingSheetThatRatesOnTheServer() {
        signIn()
        // The screen reads the video id from preferences, so it has to be set before the activity
        // is built.
        prefs.edit().putInt(Const.CURRENT_PLAYING_VIDEO_ID, 1).commit()
        val screen = Robolectric.buildActivity(VideoPlayerActivityCast::class.java).setup().get()
        val player = screen.findViewById<PlayerView>(R.id.player_view).player!!
        // The player plays a clip named in resources, not a URL from the backend.
        assertEquals(Uri.parse(screen.getString(R.string.cast_clip_url)), player.currentMediaItem!!.playbackProperties!!.uri)
        assertTrue(player.playWhenReady)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.media_route_button).visibility) // no Cast device

        // Back pauses playback and expands the rating sheet instead of leaving. The screen
        // finishes only after the rating is submitted.
        screen.onBackPressed()
        frames()
        assertFalse(player.playWhenReady)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(screen.findViewById<View>(R.id.bottom_sheet)).state)
        screen.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        screen.findViewById<View>(R.id.submit).performClick()
        // The screen finishing is the only sign checked that the submit completed.
        Harness.waitFor("the rating") { screen.isFinishing }
    }

    /** A phone's WebView would send postUrl's form; Robolectric's sends nothing, so this one keeps it for the test to send. */
    @Implements(WebView::class)
    class PostingWebView : ShadowWebView() {
        /**
         * In tests that list this shadow, it replaces WebView.postUrl and keeps the last URL and
         * form instead of sending them.
         */
        @Implementation
        fun postUrl(url: String, postData: ByteArray) {
            posted = url to postData
        }

        companion object {
            /**
             * The value lives in the companion object, so it holds the last post across activities
             * until the next post overwrites it.
             */
            var posted: Pair<String, ByteArray>? = null
        }
    }

    @Test
    @Config(shadows = [PostingWebView::class])
    fun hblPaymentPostsItsFormToTheGatewayWhoseDeclineClosesItWithoutPlaying() {
        // Price, id and type come from preferences, where the payment list saves them; the coupon
        // comes in the intent.
        prefs.edit().putInt(Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, 15000).putInt(Const.CURRENT_PLAYING_VIDEO_ID, 4)
            .putString(Const.CURRENT_PLAYING_VIDEO_TYPE, "content").commit()
        val intent = Intent(Harness.context, HblPayment::class.java).putExtra("couponUse", true).putExtra("coupon", "SAVE10")
        val screen = Robolectric.buildActivity(HblPayment::class.java, intent).setup().get()
        val (url, form) = PostingWebView.posted!!
        assertEquals(screen.getString(R.string.hbl_payment_url), url)
        // Splits the url-encoded form into fields at the first '=' of each pair, without decoding
        // the values.
        val fields = String(form).split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        // The price 15000 is sent as 12 digits, padded with zeros on the left.
        assertEquals("000000015000", fields["amount"])
        assertEquals("4", fields["userDefined1"])
        assertEquals("SAVE10", fields["userDefined4"])
        // hashValue must be exactly 64 uppercase hexadecimal characters.
        assertTrue(fields["hashValue"]!!.matches(Regex("[0-9A-F]{64}")))

        // The gateway's page, as the page-finished script hands it to the app's JavaScript interface
        val page = post(url, form = form)
        // The WebView is looked up only to reach the object registered on it under the name
        // HtmlViewer.
        val webView = screen.findViewById<WebView>(R.id.webview)
        (shadowOf(webView).getJavascriptInterface("HtmlViewer") as HblPayment.MyJavaScriptInterface).showHTML(page)
        // A declined payment finishes the screen and starts nothing, so the video never plays.
        assertTrue(screen.isFinishing)
        assertNull(next(screen))
    }

    @Test
    fun myMoviesSetsUpItsToolbarAndUpLeavesIt() {
        val screen = Robolectric.buildActivity(MyMoviesActivity::class.java).setup().get()
        val bar = screen.supportActionBar!!
        assertEquals("", bar.title.toString())
        // displayOptions is a bit mask, and the test needs only the home-as-up bit to be set.
        assertTrue(bar.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        // Clicking the android.R.id.home item must finish the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home)
        assertTrue(screen.isFinishing)
    }
}
