/*
 * Browses the app's screens under Robolectric against the Harness backend and its seed data. A
 * test starts home, clicks a view, asserts which activity the click started, then builds that
 * activity from the same intent. List rows are read by binding every adapter position by hand.
 * Some tests change the backend's seeded lists through reflection and restore them in finally, or
 * make an endpoint's next request fail with failNext. Intents bound for other screens go through a
 * Parcel first, and push messages reach the messaging service on a background thread, where the
 * posted notification's PendingIntent is checked.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.webkit.WebView
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvedex.YoutubeVideoPlayerProject.activities.StatementActivity
import com.cyvedex.YoutubeVideoPlayerProject.adapter.RecyclerViewAdapter
import com.cyvedex.YoutubeVideoPlayerProject.firebase.MyFirebaseMessagingService
import com.cyvedex.YoutubeVideoPlayerProject.fragment.SearchFragment
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoContent
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.concurrent.thread

/** Search, tutorials, news, notifications, reviews, web pages and push messages, against the backend. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    private val context: Context = Harness.context
    /**
     * Prefix of the media URLs that seeded items point to, used to build expected video and image
     * addresses.
     */
    private val media = Harness.backend.baseUrl() + "media/"

    @Before
    fun returningUserOnline() {
        // Written synchronously with commit, so the flag is in place before home is created.
        context.getSharedPreferences(Const.preferenceName, Context.MODE_PRIVATE).edit()
            .putBoolean(Const.FIRST_TIME_LOADED, true).commit()
        Harness.online()
    }

    /**
     * extras is applied to the launch intent, as in the coupon test, which adds a couponCode.
     */
    private fun home(extras: Intent.() -> Unit = {}): GoldActivity =
        Robolectric.buildActivity(GoldActivity::class.java, Intent(context, GoldActivity::class.java).apply(extras)).setup().get()

    /** The activity that from started last, checked to be cls. */
    private fun started(from: Activity, cls: Class<*>): Intent {
        // Falls back to the application's started activities when the activity itself recorded
        // none. The intent is popped and its target class asserted.
        val intent = shadowOf(from).nextStartedActivity ?: shadowOf(from.application).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    /** Clicks view id on from and starts the screen it opens with the intent it built. */
    private fun <T : Activity> open(from: Activity, id: Int, cls: Class<T>): T {
        from.findViewById<View>(id).performClick()
        // Building from the popped intent carries every extra the click put on it into the new
        // screen.
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get()
    }

    /** The intent as another process gets it: written to a Parcel and read back, as the system delivers it. */
    private fun delivered(intent: Intent): Intent {
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        // The position goes back to 0 before reading; otherwise reading would start past the
        // written data.
        parcel.setDataPosition(0)
        // The class loader is set so parcelable extras such as NewsFeedData can be rebuilt from
        // this test's classes.
        return Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle(); it.setExtrasClassLoader(javaClass.classLoader) }
    }

    /** Each row of the list, made and bound by its adapter as the RecyclerView would. */
    private fun rows(list: RecyclerView): List<View> {
        val adapter = list.adapter!!
        // Creates a holder of each position's view type and binds it, as RecyclerView would,
        // without needing layout. Each call makes fresh views, so clicks use the listeners set
        // during binding.
        return (0 until adapter.itemCount).map { adapter.createViewHolder(list, adapter.getItemViewType(it)).apply { adapter.bindViewHolder(this, it) }.itemView }
    }

    /**
     * Null when the row has no view with that id, as with the loading footer in the news test.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    @Test
    fun searchListsTheMatchingTitlesAfterTypingATapOpensOneAndNoMatchLeavesTheGridEmpty() {
        val search = open(home(), R.id.search, SearchActivity::class.java)
        val searchView = search.findViewById<SearchView>(R.id.searchView)
        fun shown(): List<String?> {
            val grid = (search.supportFragmentManager.fragments[0] as SearchFragment).requireView().findViewById<RecyclerView>(R.id.recyclerView)
            // Empty until the fragment has set an adapter on its grid. The first fragment is taken
            // to be the SearchFragment.
            val adapter = grid.adapter as RecyclerViewAdapter? ?: return emptyList()
            return (0 until adapter.itemCount).map { adapter.getItem(it).title }
        }
        // Waits for the unfiltered results that appear before any typing, so the next query
        // changes a loaded grid.
        Harness.waitFor("the first search") { search.supportFragmentManager.fragments.isNotEmpty() && shown().isNotEmpty() }
        // submit is false, so the results must follow from the text change alone.
        searchView.setQuery("summit", false)
        Harness.waitFor("the results for summit") { shown() == listOf("Summit Fever") }
        assertEquals(View.GONE, search.findViewById<View>(R.id.progress).visibility)

        val grid = (search.supportFragmentManager.fragments[0] as SearchFragment).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        rows(grid)[0].performClick()
        val detail = started(search, VideoDetailActivity::class.java)
        // The title reaches the detail screen as a VideoContent inside the "myBundle" bundle,
        // under "sliderData".
        assertEquals("Summit Fever", detail.getBundleExtra("myBundle")!!.getParcelable<VideoContent>("sliderData")!!.title)

        searchView.setQuery("no such title", false)
        Harness.waitFor("the empty result") { shown().isEmpty() }
    }

    @Test
    fun tutorialsListTheSeedsVideosAndATapPlaysItsPage() {
        val gold = home()
        // The floating button is clicked before the tutorial entry.
        gold.findViewById<View>(R.id.fab).performClick()
        val tutorials = open(gold, R.id.tutorial, TutorialActivity::class.java)
        val list = tutorials.findViewById<RecyclerView>(R.id.tutorialRecyclerView)
        // The list is filled asynchronously; an adapter appears only once the tutorials have
        // loaded.
        Harness.waitFor("the tutorials") { list.adapter != null }
        val rows = rows(list)
        assertEquals(listOf("How to register", "How to load coins", "How to subscribe"), rows.map { it.text(R.id.title) })
        assertEquals("Load your wallet and pay with coins.", rows[1].text(R.id.description))

        rows[1].performClick()
        val intent = started(tutorials, YoutubePlayerActivity::class.java)
        assertEquals(media + "videos/tutorial-wallet", intent.getStringExtra("url"))
        val player = Robolectric.buildActivity(YoutubePlayerActivity::class.java, intent).setup().get()
        // The player screen loads the intent's url into its WebView unchanged.
        assertEquals(media + "videos/tutorial-wallet", shadowOf(player.findViewById<WebView>(R.id.youtubeWebView)).lastLoadedUrl)

        // A tutorial whose link is a short youtu.be link (no seed entry has one, so the test adds it to the backend's store)
        @Suppress("UNCHECKED_CAST")
        val seeded = Harness.store.javaClass.getDeclaredField("tutorials").apply { isAccessible = true }.get(Harness.store) as MutableList<JsonObject>
        val short = JsonParser.parseString("""{"id": 4, "title": "How to cast", "description": "Play on your TV.", "links": ["https://youtu.be/M7lc1UVf-VE"]}""").asJsonObject
        // The entry is added and removed while holding Harness.store's monitor, and removed in
        // finally so later tests see the seed list again.
        synchronized(Harness.store) { seeded.add(short) }
        try {
            val again = home()
            again.findViewById<View>(R.id.fab).performClick()
            val more = open(again, R.id.tutorial, TutorialActivity::class.java).findViewById<RecyclerView>(R.id.tutorialRecyclerView)
            Harness.waitFor("the tutorials") { more.adapter != null }
            // The added entry with a youtu.be link still appears, as the last row.
            assertEquals("How to cast", rows(more).last().text(R.id.title))
        } finally {
            synchronized(Harness.store) { seeded.remove(short) }
        }
    }

    @Test
    fun newsFeedLoadsPageOneThenPageTwoOnScrollRetriesAnErrorAndOpensDetailAndGallery() {
        val news = open(home(), R.id.news, NewsFeedActivity::class.java)
        val list = news.findViewById<RecyclerView>(R.id.recyclerView)
        Harness.waitFor("page 1") { news.findViewById<View>(R.id.loading).visibility == View.GONE }
        // Page one gives six items plus a footer row with no title view, which is why its text is
        // null.
        assertEquals(7, list.adapter!!.itemCount) // six news and the loading footer
        assertEquals(null, rows(list)[6].text(R.id.title))

        // Makes the next news-feed request fail, so the scroll below loads page two into an error.
        Harness.backend.failNext("news-feed")
        list.scrollToPosition(6)
        // Scrolling past the footer triggers the request for the next page.
        list.scrollBy(0, 100)
        val root = news.window.decorView
        Harness.waitFor("the error") { root.findViewById<View>(R.id.snackbar_text) != null }
        assertEquals("HTTP 503 Service Unavailable", root.text(R.id.snackbar_text))
        root.findViewById<View>(R.id.snackbar_action).performClick()
        // Seven rows again, but row 6 now has a title: page two's single item replaced the footer,
        // 6 + 1 = 7.
        Harness.waitFor("page 2") { list.adapter!!.itemCount == 7 && rows(list)[6].text(R.id.title) != null }
        val rows = rows(list)
        assertEquals("Summit Fever tops the charts", rows[0].text(R.id.title))
        assertEquals("New titles in March", rows[6].text(R.id.title))

        rows[0].performClick()
        // Passed through a Parcel, so the NewsFeedData extra must survive being written and read
        // back.
        val detailIntent = delivered(started(news, BannerDetailActivity::class.java))
        val bundle = detailIntent.getBundleExtra("myBundle")!!
        assertEquals("news", bundle.getString("type"))
        assertEquals("The mountain thriller is this month's most watched title.", bundle.getParcelable<NewsFeedData>("newsData")!!.shortDescription)
        val detail = Robolectric.buildActivity(BannerDetailActivity::class.java, detailIntent).setup().get()
        assertEquals("Summit Fever tops the charts", detail.findViewById<TextView>(R.id.videoTitle).text.toString())
        // The description view's text is trimmed before comparing.
        assertEquals("The mountain thriller is this month's most watched title.", detail.findViewById<TextView>(R.id.description).text.toString().trim())

        // The image of row 4 opens the gallery rather than the detail screen.
        rows[4].findViewById<View>(R.id.image).performClick() // a news item with a video and a gallery
        val galleryIntent = delivered(started(news, ImagePreviewActivity::class.java))
        val item = galleryIntent.getParcelableExtra<NewsFeedData>("newsFeedData")!!
        assertEquals(media + "videos/news-monsoon-days-award", item.video)
        assertEquals("The drama took the jury prize.", item.shortDescription)
        val gallery = Robolectric.buildActivity(ImagePreviewActivity::class.java, galleryIntent).setup().get()
        // The gallery list has two items for this news item.
        assertEquals(2, gallery.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun notificationsListTheSeedsNotifications() {
        val notifications = open(home(), R.id.notification, NotificationListActivity::class.java)
        Harness.waitFor("the notifications") { notifications.findViewById<View>(R.id.progress).visibility == View.GONE }
        val rows = rows(notifications.findViewById(R.id.recyclerView))
        assertEquals(listOf("Welcome", "New on Gold", "Voting is open"), rows.map { it.text(R.id.title) })
        assertEquals("Thanks for installing the app.", rows[0].text(R.id.description))
        // After a successful load, errorText is empty.
        assertEquals("", notifications.findViewById<TextView>(R.id.errorText).text.toString())
    }

    /** The title detail screen of the home's exclusive tile, as a tap on the tile opens it. */
    private fun detailOfTile(tile: Int): VideoDetailActivity {
        val gold = home()
        // Waits for the exclusive tiles to load, so the tile click has content to open.
        Harness.waitFor("the exclusive tiles") { gold.findViewById<View>(R.id.progressBarExclusive).visibility == View.GONE }
        return open(gold, tile, VideoDetailActivity::class.java)
    }

    @Test
    fun reviewsOfATitleOpenFromItsDetailScreen() {
        val reviews = open(detailOfTile(R.id.exclusiveCardView00), R.id.reviews, ReviewActivity::class.java)
        assertEquals(7, reviews.intent.getIntExtra("contentId", 0)) // Golden Hour
        Harness.waitFor("the reviews") { reviews.findViewById<View>(R.id.progress).visibility == View.GONE }
        val rows = rows(reviews.findViewById(R.id.recyclerView))
        // The title has one review, rated 8 of 10, by the name shown in the row.
        assertEquals(listOf("Beautiful"), rows.map { it.text(R.id.title) })
        assertEquals("8/10", rows[0].text(R.id.rate))
        assertEquals("Film Weekly", rows[0].text(R.id.name))
    }

    @Test
    fun listsWithNothingShowTheirEmptyMessageAndAFailedLoadShowsTheError() {
        val none = open(detailOfTile(R.id.exclusiveCardView01), R.id.reviews, ReviewActivity::class.java) // River of Stars
        Harness.waitFor("no reviews") { none.findViewById<View>(R.id.progress).visibility == View.GONE }
        assertEquals(context.getString(R.string.no_reviews_yet), none.findViewById<TextView>(R.id.errorText).text.toString())

        // Reaches the backend's private store, then its notifications list, through reflection.
        val store = Harness.backend.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(Harness.backend)
        @Suppress("UNCHECKED_CAST")
        val seeded = store.javaClass.getDeclaredField("notifications").apply { isAccessible = true }.get(store) as MutableList<Any>
        // A copy is kept so that finally can restore the seed list even if the assertion fails.
        val kept = seeded.toList()
        seeded.clear()
        try {
            val empty = open(home(), R.id.notification, NotificationListActivity::class.java)
            Harness.waitFor("no notifications") { empty.findViewById<View>(R.id.progress).visibility == View.GONE }
            assertEquals(context.getString(R.string.no_notifications_yet), empty.findViewById<TextView>(R.id.errorText).text.toString())
        } finally {
            seeded.addAll(kept)
        }

        Harness.backend.failNext("notifications")
        val failed = open(home(), R.id.notification, NotificationListActivity::class.java)
        Harness.waitFor("the error") { failed.findViewById<View>(R.id.progress).visibility == View.GONE }
        // A failed load puts the HTTP error text into errorText instead of a list.
        assertEquals("HTTP 503 Service Unavailable", failed.findViewById<TextView>(R.id.errorText).text.toString())
    }

    @Test
    fun couponDialogsRedeemButtonCopiesTheCodeAndOpensTheRedeemPage() {
        val gold = home { putExtra("couponCode", "VOTE-42") }
        // The coupon dialog shows when home is created with couponCode. It is found as the last
        // showing dialog that has a copyButton.
        val dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.copyButton) != null }
        dialog.findViewById<View>(R.id.copyButton).performClick()
        assertEquals("VOTE-42", context.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        val intent = started(gold, WebViewActivity::class.java)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // The redeem page is api_base_url plus "voting/redeem-coupon", loaded in WebViewActivity.
        assertEquals(context.getString(R.string.api_base_url) + "voting/redeem-coupon", shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun pushMessagePostsANotificationThatOpensTheScreenOfItsType() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val notifications = context.getSystemService(NotificationManager::class.java)
        fun push(type: String, id: String = "", image: String = ""): Notification {
            // Previous notifications are cancelled, so single() below finds exactly the one this
            // push posted.
            notifications.cancelAll()
            val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
                .setData(mapOf("id" to id, "type" to type, "title" to "Title $type", "body" to "Body $type", "image" to image)).build()
            // join waits for the handler to finish on its own thread before the notification is
            // read.
            thread { service.onMessageReceived(message) }.join() // FCM calls it off the main thread
            return shadowOf(notifications).allNotifications.single()
        }
        // savedIntent is the Intent the PendingIntent was made from, so its target and extras can
        // be checked.
        fun opens(n: Notification): Intent = shadowOf(n.contentIntent).savedIntent

        val news = push("news", image = media + "images/push-news.png")
        assertEquals("Title news", news.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Body news", news.extras.getString(Notification.EXTRA_TEXT))
        // The large icon is set, which requires the image URL to have been fetched.
        assertNotNull(news.getLargeIcon())
        assertTrue(shadowOf(news.contentIntent).isImmutable) // at target SDK 34, Android 12+ refuses one with neither mutability flag
        assertEquals(NewsFeedActivity::class.java.name, opens(news).component!!.className)
        // A "normal" push and an unknown type both open home; only "news", "statements" and
        // "movies" open their own screens.
        assertEquals(GoldActivity::class.java.name, opens(push("normal")).component!!.className)
        assertEquals(StatementActivity::class.java.name, opens(push("statements")).component!!.className)
        assertEquals(GoldActivity::class.java.name, opens(push("anything else")).component!!.className)
        val movie = opens(push("movies", id = "4"))
        assertEquals(VideoDetailActivity::class.java.name, movie.component!!.className)
        assertEquals("4", movie.getBundleExtra("myBundle")!!.getString("id"))
        // The movie intent has CLEAR_TOP among its flags; only that bit is tested.
        assertTrue(movie.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        // A second movies push must carry its own id of 9, not the 4 from the earlier one.
        assertEquals("9", opens(push("movies", id = "9")).getBundleExtra("myBundle")!!.getString("id")) // another title's push opens that title
    }
}
