/*
 * Runs the download flow against the backend under Robolectric. A signed-in user presses Download
 * on a title's detail screen, and the DownloadActivity it starts queues the title's stream.
 * Because no service runs on its own here, the helpers hand each intent the app sends to
 * VideoDownloadService by hand and pump the main looper until ExoPlayer's DownloadManager, its
 * index or the screen reaches the awaited state. The file-level `service` and `startId` carry one
 * service instance and its start count across calls. newProcess runs around every test to release
 * and null the statics that DownloadUtil and DownloadService keep. Some tests hold the cache's or
 * the backend store's monitor so that a download stays under way, or the backend stays silent,
 * while the screen is checked.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.cyvedex.YoutubeVideoPlayerProject.Harness.prefs
import com.cyvedex.YoutubeVideoPlayerProject.Harness.store
import com.cyvedex.YoutubeVideoPlayerProject.Harness.user
import com.cyvedex.YoutubeVideoPlayerProject.downloads.DownloadUtil
import com.cyvedex.YoutubeVideoPlayerProject.downloads.VideoDownloadService
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.util.concurrent.TimeUnit

private val context: Context get() = Harness.context
/**
 * A getter, not a stored value: each read asks DownloadUtil again, so no helper keeps a manager
 * from before newProcess.
 */
private val manager: DownloadManager get() = DownloadUtil.getDownloadManager(context)
/**
 * The index is keyed by the id as a string, so 1 is looked up as "1". The result is null when the
 * index has no entry, and the removal waits rely on that.
 */
private fun download(id: Int): Download? = manager.downloadIndex.getDownload("$id")
/**
 * Reaches the cache that downloads write into through DownloadUtil's factory. The cast and `!!`
 * make the test fail at once if the factory is of another kind or has no cache.
 */
private val cache: Cache get() = (DownloadUtil.getDataSourceFactory(context) as CacheDataSource.Factory).cache!!

/** The status the backend holds for a video log (the tests' own look at its store). */
private fun logStatus(id: Int): String? = synchronized(store) {
    // Reads the store's private videoLogs map and then the log's private status field by
    // reflection, holding the store's lock so the map is not changed mid-read. It returns null
    // when no log has that id.
    val log = (store.javaClass.getDeclaredField("videoLogs").apply { isAccessible = true }.get(store) as Map<*, *>)[id] ?: return null
    log.javaClass.getDeclaredField("status").apply { isAccessible = true }.get(log) as String?
}

/** A new user, signed in on the phone, that has seen the intro. */
private fun signIn() = user().also { prefs.edit().putBoolean(Const.FIRST_TIME_LOADED, true).commit() }

/** Takes the phone's network away (Robolectric's default network is left without capabilities). */
private fun offline() {
    val cm = context.getSystemService(ConnectivityManager::class.java)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
}

/**
 * A single service instance is created on the first matching intent and reused for the later ones,
 * as the system keeps one running service. newProcess sets it back to null.
 */
private var service: VideoDownloadService? = null
/**
 * Passed to onStartCommand and incremented before each call, so the first start gets 1. Nothing
 * resets it between tests.
 */
private var startId = 0

/** Hands what the app sent to VideoDownloadService to it, as the system would: Robolectric starts no services. */
private fun services() {
    val app = shadowOf(context as Application)
    while (true) {
        // Drains the application's queue of started services and returns once it is empty.
        val intent = app.nextStartedService ?: return
        // Intents for other services are dropped, not put back.
        if (intent.component?.className != VideoDownloadService::class.java.name) continue
        val s = service ?: Robolectric.buildService(VideoDownloadService::class.java, intent).create().get().also { service = it }
        // Every matching intent, including the one that created the service, goes through
        // onStartCommand, which is how the service learns of each add or remove.
        s.onStartCommand(intent, 0, ++startId)
    }
}

/** Runs the download service and the main looper, with the clock moving (the screens' timers), until condition holds. */
private fun until(what: String, condition: () -> Boolean) {
    // Uses a 30-second wall-clock deadline. On timeout, check throws IllegalStateException with a
    // message naming what was awaited.
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
        services()
        // Each pass moves the main looper's clock 10 ms, so the screens' timers fire as virtual
        // time passes, while the 2 ms sleep gives the download threads real time.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        Thread.sleep(2)
    }
}

/** Hands the removal that the screen asked for to the service and lets it end before the screen hears of it, as a quick one can. */
private fun removedUnheard(id: Int) {
    ShadowLooper.idleMainLooper() // the dialog's button runs its listener, which sends the removal
    // Delivers the removal intent to the service.
    services()
    val end = System.currentTimeMillis() + 30_000
    // Polls only the index, without idling the main looper, so the screen gets none of the
    // manager's callbacks until the download is already gone.
    while (download(id) != null) {
        check(System.currentTimeMillis() < end) { "Timed out waiting for the removal of $id" }
        Thread.sleep(2)
    }
}

private fun completed(id: Int) = until("the download of $id") { download(id)?.state == Download.STATE_COMPLETED }

/** Opens a title's detail screen as a push message does (myBundle with its id) and waits for content/{id}. */
private fun detail(id: Int): VideoDetailActivity {
    val intent = Intent(context, VideoDetailActivity::class.java).putExtra("myBundle", Bundle().apply { putString("id", "$id") })
    // setup() takes the activity through create, start and resume before the wait begins.
    val detail = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup().get()
    // The title text filling in marks that the content/{id} response has been applied to the
    // screen.
    Harness.waitFor("content/$id") { detail.findViewById<TextView>(R.id.titleText).text.isNotEmpty() }
    return detail
}

/** Presses Download on the title's detail screen and opens the screen it starts. */
private fun startDownload(id: Int): ActivityController<DownloadActivity> {
    val detail = detail(id)
    detail.findViewById<View>(R.id.downloadButton).performClick()
    var next: Intent? = null
    // The press starts no activity directly. The screen first asks is-bought?type=download, and
    // the wait keeps polling until its answer starts the next screen.
    Harness.waitFor("content/$id/is-bought?type=download") { next = shadowOf(detail).nextStartedActivity; next != null }
    assertEquals(DownloadActivity::class.java.name, next!!.component!!.className)
    // The same intent the detail screen sent is used, so its extras, such as forDownload, reach
    // the activity.
    return Robolectric.buildActivity(DownloadActivity::class.java, next).setup()
}

/** The downloads list's rows as laid out: the downloading section first, then the downloaded one. */
private fun rows(a: DownloadActivity): List<View> {
    val list = a.findViewById<RecyclerView>(R.id.downloadListRecyclerView)
    // RecyclerView adds children only on layout. Measuring and laying it out in a 1080×2400 box
    // gives the rows that fit that box, ordered as laid out.
    list.measure(0, 0); list.layout(0, 0, 1080, 2400)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

private val View.title get() = findViewById<TextView>(R.id.downloadTitle).text.toString()
private val View.progress get() = findViewById<ProgressBar>(R.id.downloadProgressBar).progress
/**
 * A row counts as downloaded when its remove button is visible.
 */
private val View.done get() = findViewById<View>(R.id.remove_btn).visibility == View.VISIBLE

/** Answers the delete dialog that is showing and returns its title. */
private fun answer(button: Int): String {
    // The latest dialog is cast to appcompat's AlertDialog, so a dialog of another kind showing
    // last fails the test here.
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    // The title is read before the click, since the button may dismiss the dialog.
    val title = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
    dialog.getButton(button).performClick()
    return title
}

/** Downloads: title detail's Download through VideoDownloadService, the downloads screen, offline play, delete, the access log. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    @Before
    fun start() {
        // newProcess also runs before each test, so a test starts with the statics emptied
        // whatever ran earlier in the same JVM.
        newProcess()
        Harness.online()
    }

    @After
    fun end() = newProcess()

    /**
     * ExoPlayer's download objects as a new app process has them: none yet. DownloadUtil and
     * DownloadService keep them in statics, which outlive a Robolectric test's application.
     */
    private fun newProcess() {
        // Reflection on private statics; the declared name must match exactly or getDeclaredField
        // throws NoSuchFieldException.
        fun field(c: Class<*>, name: String) = c.getDeclaredField(name).apply { isAccessible = true }
        val util = DownloadUtil::class.java
        (field(util, "downloadManager").get(null) as DownloadManager?)?.release()
        (field(util, "downloadCache").get(null) as Cache?)?.release()
        // Every listed static is nulled, so the next DownloadUtil call finds none of them set.
        for (name in listOf("databaseProvider", "downloadCache", "httpDataSourceFactory", "downloadManager", "downloadTracker", "downloadNotificationHelper")) {
            field(util, name).set(null, null)
        }
        (field(DownloadService::class.java, "downloadManagerHelpers").get(null) as MutableMap<*, *>).clear()
        service = null
    }

    @Test
    fun downloadOnTheDetailScreenDownloadsTheTitlesStreamToCompletion() {
        signIn()
        val a = startDownload(1).get()
        assertTrue(a.intent.getBooleanExtra("forDownload", false))
        // single() fails unless exactly one video row was saved when the screen opened.
        val video = a.videoDao.getAllVideos().single()
        assertEquals(listOf(1, "The Village Well", "1h 38m", Harness.backend.baseUrl() + "media/images/content-1-cover.png"),
            listOf(video.id, video.name, video.duration, video.poster))
        // The log id kept on the video must equal the one in the log-id row stored for title 1.
        assertEquals(video.videoLogId, a.videoDao.getAllVideoLogId().single { it.id == 1 }.videoLogId)
        completed(1)
        // at target SDK 34, Android 14 refuses startForeground to a service with no foreground type
        val downloads = ComponentName(Harness.context, VideoDownloadService::class.java)
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, Harness.context.packageManager.getServiceInfo(downloads, 0).foregroundServiceType)
        val done = download(1)!!
        assertEquals(Harness.backend.baseUrl() + "media/streams/content-1.m3u8", done.request.uri.toString())
        assertEquals(100f, done.percentDownloaded, 0f)
        assertTrue(done.bytesDownloaded > 0)
        // The key list is the failure message. A key ending in /0.ts shows that a media segment
        // was stored, not only the playlist.
        assertTrue(cache.keys.toString(), cache.keys.any { it.endsWith("/0.ts") })

        val again = detail(1) // the detail screen now offers the downloaded copy
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.downloadedText).visibility)
        assertEquals(View.INVISIBLE, again.findViewById<View>(R.id.downloadButton).visibility)
        again.findViewById<View>(R.id.playBtn).performClick()
        val player = shadowOf(again).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, player.component!!.className)
        assertTrue(player.getBooleanExtra("isDownloaded", false))
        // Play on the detail screen records the downloaded stream's URI as the current video URL.
        assertEquals(done.request.uri.toString(), prefs.getString(Const.CURRENT_PLAYING_VIDEO_URL, null))
    }

    @Test
    fun theDownloadsScreenShowsTheTitleDownloadingWithItsProgressThenDownloaded() {
        signIn()
        val a: DownloadActivity
        synchronized(cache) { // the download waits for the cache meanwhile, so it stays under way
            a = startDownload(1).get()
            // The row appears while the download is still held back by the cache monitor.
            until("the downloading row") { rows(a).isNotEmpty() }
            val row = rows(a).single()
            assertEquals("The Village Well", row.title)
            assertEquals("Duration: 1h 38m", row.findViewById<TextView>(R.id.downloadVideoDuration).text.toString())
            assertEquals(false, row.done)
            // Progress is still 0 because no bytes have been written yet.
            assertEquals(0, row.progress)
            assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.emptyDownloadsTextView).visibility)
        }
        // Leaving the synchronized block frees the cache, so the download can finish and its row
        // turns into a downloaded one.
        until("the downloaded row") { rows(a).singleOrNull()?.done == true }
        assertEquals("The Village Well", rows(a).single().title)
        assertEquals(100, rows(a).single().progress)
    }

    @Test
    fun aDownloadedTitlePlaysFromTheDownloadsScreenWithoutTheNetwork() {
        signIn()
        val a = startDownload(1).get()
        completed(1)
        until("the downloaded row") { rows(a).singleOrNull()?.done == true }
        offline()
        synchronized(store) { // the backend answers nothing meanwhile
            rows(a).single().performClick()
            val next = shadowOf(a).nextStartedActivity
            assertEquals(VideoPlayerActivity::class.java.name, next.component!!.className)
            assertTrue(next.getBooleanExtra("isDownloaded", false))
            // The row's click stores the title's id; the default 0 would fail the check if nothing
            // were stored.
            assertEquals(1, prefs.getInt(Const.CURRENT_PLAYING_VIDEO_ID, 0))
            val p = Robolectric.buildActivity(VideoPlayerActivity::class.java, next).setup().get()
            assertEquals("The Village Well", p.findViewById<TextView>(R.id.movietitle).text.toString())
            val player = p.findViewById<PlayerView>(R.id.player_view).player!!
            until("the downloaded stream") { player.playbackState == Player.STATE_READY }
            // The duration comes from the downloaded stream and is read while the backend is
            // locked out.
            assertEquals(6_000L, player.duration)
        }
    }

    @Test
    fun deleteRemovesOneDownloadAndDeleteAllTheRest() {
        signIn()
        val first = startDownload(1)
        completed(1)
        // The first downloads screen is paused and stopped so that only the second one is in the
        // foreground.
        first.pause().stop()
        val a = startDownload(2).get()
        completed(2)
        until("both rows") { rows(a).count { it.done } == 2 }

        rows(a).first { it.title == "The Village Well" }.findViewById<View>(R.id.remove_btn).performClick()
        // The negative button cancels, so both rows must remain.
        assertEquals("Delete Download", answer(DialogInterface.BUTTON_NEGATIVE))
        assertEquals(2, rows(a).size)
        rows(a).first { it.title == "The Village Well" }.findViewById<View>(R.id.remove_btn).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        // Removal is done first without the screen hearing of it; the next wait then checks that
        // the screen still drops the row.
        removedUnheard(1)
        until("the deleted download gone") { download(1) == null && rows(a).size == 1 }
        assertEquals("Monsoon Days", rows(a).single().title)
        assertEquals(listOf(2), a.videoDao.getAllVideos().map { it.id })
        // No cache key may mention content-1 once its download is removed.
        assertTrue(cache.keys.none { it.contains("content-1") })

        a.findViewById<View>(R.id.remove_all_btn).performClick()
        // Delete All uses the same kind of dialog; the positive button confirms it.
        assertEquals("Delete All Downloads?", answer(DialogInterface.BUTTON_POSITIVE))
        removedUnheard(2)
        until("every download gone") { download(2) == null && rows(a).isEmpty() }
        assertTrue(a.videoDao.getAllVideos().isEmpty())
        // With both downloads removed, the cache holds no keys at all.
        assertTrue(cache.keys.isEmpty())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.emptyDownloadsTextView).visibility)
    }

    @Test
    fun signedOutTheDownloadsScreenLeadsToLogin() {
        // showDownloads is set while no one is signed in.
        val intent = Intent(context, DownloadActivity::class.java).putExtra("showDownloads", true)
        val a = Robolectric.buildActivity(DownloadActivity::class.java, intent).setup().get()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals("myAccount", next.getStringExtra("activity"))
        assertEquals("You need to Login first", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
    }

    @Test
    fun theAccessLogFollowsTheDownloadAndItsRowGoesOnceCompletedIsTaken() {
        signIn()
        val a: DownloadActivity
        synchronized(cache) { // the download waits for the cache meanwhile, so it stays under way
            a = startDownload(1).get()
            // Waits for the manager itself to report the download as downloading, not just for a
            // row.
            until("the download under way") { manager.currentDownloads.any { it.state == Download.STATE_DOWNLOADING } }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // past the screen's half-second gap between reports
        }
        // The log row exists while the download runs.
        val logId = a.videoDao.getAllVideoLogId().single().videoLogId
        // Completion must reach the server as "completed", and the local log-id row must then be
        // deleted.
        until("completed on the server") { logStatus(logId) == "completed" && a.videoDao.getAllVideoLogId().isEmpty() }
        // The video row stays after the log row is gone.
        assertEquals(listOf(1), a.videoDao.getAllVideos().map { it.id })
    }

    @Test
    fun offlineTheHomeScreensDialogLeadsToTheDownloadedTitles() {
        signIn()
        val first = startDownload(1)
        completed(1)
        // The first screen is destroyed, so the offline dialog can come only from the new home
        // screen.
        first.pause().stop().destroy()
        offline()
        val gold = Robolectric.buildActivity(GoldActivity::class.java).setup().get()
        // The last showing dialog that has a gotoDownloads button, so other dialogs shown
        // meanwhile are skipped.
        val dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.gotoDownloads) != null }
        dialog.findViewById<View>(R.id.gotoDownloads).performClick()
        val next = shadowOf(gold).nextStartedActivity
        assertEquals(DownloadActivity::class.java.name, next.component!!.className)
        val a = Robolectric.buildActivity(DownloadActivity::class.java, next).setup().get()
        until("the downloaded row") { rows(a).isNotEmpty() }
        assertEquals("The Village Well", rows(a).single().title)
        assertTrue(rows(a).single().done)
        // currentDownloads lists only downloads not yet completed or failed, so empty means
        // nothing is still queued or running.
        assertTrue(manager.currentDownloads.isEmpty())
    }

    @Test
    fun aDownloadDeletedAndDownloadedAgainBeforeItsRemovalEndsIsReportedAsRestarting() {
        signIn()
        synchronized(cache) { // the download and then its removal wait for the cache meanwhile
            val first = startDownload(1)
            until("the downloading row") { rows(first.get()).isNotEmpty() }
            // On a row still downloading, pressing the progress bar opens the delete dialog.
            rows(first.get()).single().findViewById<View>(R.id.downloadProgressBar).performClick()
            assertEquals("Delete Download", answer(DialogInterface.BUTTON_POSITIVE))
            // The removal is held back by the cache monitor, so the index shows STATE_REMOVING
            // instead of no entry.
            until("the removal") { download(1)?.state == Download.STATE_REMOVING }
            first.pause().stop()

            val again = startDownload(1).get() // the detail screen offers Download again, as nothing is downloaded
            val logId = again.videoDao.getAllVideoLogId().single().videoLogId
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // past the screen's half-second gap between reports
            // The screen reports the re-added download to the server as "restarting".
            until("restarting on the server") { logStatus(logId) == "restarting" }
            // Adding a download that is still being removed puts it in ExoPlayer's
            // STATE_RESTARTING.
            assertEquals(Download.STATE_RESTARTING, download(1)!!.state)
        }
        // Once the monitor is released, the restarted download runs to completion.
        completed(1)
    }
}
