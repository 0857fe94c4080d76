/*
 * Lists offline video downloads in two sections, in progress and completed, by matching each
 * ExoPlayer download's request id to a video stored in the local database. onStart registers with
 * the DownloadTracker and builds the media item to download from saved preferences. onResume
 * checks login and then runs initDownloadUI, which loads the download index, may start a download,
 * reports statuses to the access-log API and starts a 3-second redraw loop. Tracker callbacks
 * reload the same shared state (the downloads map, currentDownloadsList, videoListFromDb) that
 * updateUI renders. onPause stops the loop, and onStop unregisters the listener and disposes
 * pending API calls.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.downloads.DownloadTracker
import com.cyvedex.YoutubeVideoPlayerProject.downloads.DownloadUtil
import com.cyvedex.YoutubeVideoPlayerProject.downloads.VideoDownloadService
import com.cyvedex.YoutubeVideoPlayerProject.local.VideoDao
import com.cyvedex.YoutubeVideoPlayerProject.models.DownloadItem
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoLogIdModel
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoModel
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadIndex
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.gson.JsonObject
import com.xwray.groupie.GroupieAdapter
import com.xwray.groupie.Section

import dagger.hilt.android.AndroidEntryPoint

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import javax.inject.Inject

/**
 * The activity gets DownloadTracker callbacks only between onStart and onStop, and only when the
 * subscription has not ended, because onStart skips addListener in that case.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class DownloadActivity : Hilt_DownloadActivity(), DownloadTracker.Listener {
    /**
     * Calls on this DAO are made from the main thread here, including from the RxJava success
     * callback, which observes on the main thread.
     */
    @Inject lateinit var videoDao: VideoDao
    /**
     * Assigned in initDownloadUI, so it is set fresh on each onResume and is unset before the
     * first one.
     */
    private lateinit var downloadManager: DownloadManager
    lateinit var downloadIndex: DownloadIndex
    private lateinit var downloadTracker: DownloadTracker

    /**
     * Built in onStart from the saved current-video URL and id; used only by startDownload in
     * initDownloadUI.
     */
    private lateinit var mediaItem: MediaItem
    /**
     * Comes from the intent or the saved state and is reset after the download starts, so a later
     * onResume does not start it again.
     */
    private var forDownload = false

    lateinit var apiService : ApiService
    /**
     * Throttle flag for callVideoAccessLogUpdate; it is cleared 500 ms after being set by
     * updateLogApiCalledRunnable.
     */
    private var updateLogApiCalled = false
    /**
     * When true, the screen only lists downloads: onStart builds no mediaItem and initDownloadUI
     * starts no download.
     */
    private var showDownloads = false
    /**
     * Read once in onCreate; while true, onStart and onResume skip listener registration and all
     * list loading.
     */
    private var subscriptionEnded = false
    lateinit var prefs: SharedPreferences
    /**
     * Refreshed on each initDownloadUI; updateUI shows only downloads whose id matches a video in
     * this list.
     */
    private var videoListFromDb = listOf<VideoModel>()

    /**
     * Cleared in onStop, which disposes in-flight access-log calls so their callbacks no longer
     * run.
     */
    private val disposable = CompositeDisposable()
    /**
     * Keyed by request URI, so if two downloads share a URI, only the one read last from the index
     * is kept.
     */
    private val downloads = HashMap<Uri, Download>()
    private val downloadItemList = listOf<DownloadItem>()
    /**
     * Snapshot of the manager's current downloads, replaced only in loadCurrentDownloads; the
     * in-progress section is built from it.
     */
    private var currentDownloadsList : List<Download> = listOf()

    private lateinit var adapter : GroupieAdapter
    private val downloadedSection = Section()
    private val downloadingSection = Section()

    private val updateLogApiCalledRunnable = Runnable { updateLogApiCalled = false }
    private val updateLogApiCalledHandler = Handler(Looper.getMainLooper())
    private val downloadPercentHandler = Handler(Looper.getMainLooper())
    /**
     * Redraws and then reschedules itself every 3000 ms until onPause or loadCurrentDownloads
     * removes it.
     */
    private val downloadPercentRunnable = object : Runnable {
        override fun run() {
            updateUI()
            downloadPercentHandler.postDelayed(this, 3000)
        }
    }
    /**
     * Calls made while the flag is set are dropped, not queued. For example, if three downloads
     * match stored log ids within 500 ms, only the first status is sent.
     */
    private fun callVideoAccessLogUpdate(videoLogIdModel: VideoLogIdModel, status: String, message: String?) {
        // Ignore further log updates for half a second after one is sent
        if(updateLogApiCalled){
            return
        }else{
            updateLogApiCalled = true
            updateLogApiCalledHandler.postDelayed(updateLogApiCalledRunnable, 500)
        }
        // The request runs on the IO scheduler and results arrive on the main thread; the access
        // token may be null if none is stored.
        disposable.add(
                apiService.videoAccessLogUpdate(prefs.getString(Const.ACCESS_TOKEN, null), videoLogIdModel.videoLogId, status, message)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                            override fun onSuccess(t: JsonObject) {
                                // A response without a "status" field counts as unsuccessful.
                                val success = if (t.has("status")) {
                                    t.get("status").asBoolean
                                } else {
                                    false
                                }
                                // Only a successful "completed" report deletes the stored log id;
                                // any other status keeps it, so later state changes are reported
                                // again.
                                if(success && status=="completed"){
                                    // remove videoLogIdModel from db
                                    videoDao.removeVideoLogIdModel(videoLogIdModel)
                                }
                            }

                            // Errors are only logged, and the stored log id stays, so the next
                            // check sends the status again.
                            override fun onError(e: Throwable) {
                                Log.e("reelboxapp","callVideoAccessLogUpdate error $e")
                            }
                        })
        )
    }

    /**
     * For each download in the map whose request id, parsed as an Int, equals a stored
     * VideoLogIdModel id, sends the status string for that download's state. A non-numeric request
     * id makes toInt throw NumberFormatException.
     */
    private fun checkAndCallLogUpdateIfCompleted(){
        val videoLogIdList = videoDao.getAllVideoLogId()
        // With no pending log ids there is nothing to report, so the map is not scanned.
        if (videoLogIdList.isEmpty())
            return
        downloads.forEach {
            Log.d("reelboxDownloads", """
                id = ${it.value.request.id}
                state = ${it.value.state}
            """.trimIndent())
            val videoLogIdModel = videoLogIdList.firstOrNull { videoLogIdModel -> videoLogIdModel.id == it.value.request.id.toInt() }
            videoLogIdModel?.let { vlidModel ->
                callVideoAccessLogUpdate(
                        vlidModel,
                        getStatusFromState(it.value.state),
                        null
                )
            }
        }
    }

    /**
     * Rebuilds a MediaItem for the download stored under this id so the tracker can remove it; if
     * the index has no such download, the item's URI stays null.
     */
    private fun getMediaItem(id : Int) : MediaItem{
        val download = downloadIndex.getDownload(id.toString())
        val uri = download?.request?.uri
        return MediaItem.Builder()
                .setUri(uri)
                .setMediaId(id.toString())
                .build()
    }
    /**
     * Download's state values (0 to 5, and 7 for restarting) map to the status strings sent to the
     * access-log API; any other state value throws IllegalStateException.
     */
    private fun getStatusFromState(state : Int) : String{
        when(state){
            Download.STATE_QUEUED -> return "queued"
            Download.STATE_STOPPED -> return "stopped"
            Download.STATE_DOWNLOADING -> return "started"
            Download.STATE_COMPLETED -> return "completed"
            Download.STATE_FAILED -> return "failed"
            Download.STATE_REMOVING -> return "removing"
            Download.STATE_RESTARTING -> return "restarting"
        }
        throw IllegalStateException()
    }

    /**
     * videoListFromDb is loaded before loadDownloads because loadDownloads calls updateUI, which
     * matches downloads against it. The manager must be set before its index is read.
     */
    private fun initDownloadUI() {
        videoListFromDb = videoDao.getAllVideos()
        downloadManager = DownloadUtil.getDownloadManager(this)
        downloadIndex = downloadManager.downloadIndex
        loadDownloads()

        // start the requested download when opened for downloading
        if (!showDownloads && forDownload) {
            // The progress bar stays visible until the tracker runs the completion lambda passed
            // to startDownload.
            findViewById<ProgressBar>(R.id.progressBarDownload).isVisible = true
            downloadTracker.startDownload(supportFragmentManager, mediaItem) {
                findViewById<ProgressBar>(R.id.progressBarDownload).isVisible = false
            }
            forDownload = false
        }
        // Runs after loadDownloads so that it reads the freshly filled downloads map.
        checkAndCallLogUpdateIfCompleted()
        loadCurrentDownloads()
        // Passing null makes removeMedia ask to delete every download.
        findViewById<TextView>(R.id.remove_all_btn).setOnClickListener {
            removeMedia(null)
        }
    }

    /**
     * Called from each onResume and each onDownloadsChanged. Removing the runnable before posting
     * it keeps only one redraw loop running, and post makes the first redraw happen on the next
     * main-loop pass.
     */
    private fun loadCurrentDownloads(){
        try {
            currentDownloadsList = downloadManager.currentDownloads
            downloadPercentHandler.removeCallbacks(downloadPercentRunnable)
            downloadPercentHandler.post(downloadPercentRunnable)
        } catch (e: IOException) {
            Log.w("reelboxapp", "Failed to query current downloads", e)
        }
    }

    /**
     * Reads every download in the index through a cursor and then redraws both sections.
     */
    private fun loadDownloads() {
        try {
            val loadedDownloads = downloadIndex.getDownloads()
            // Refilled from the index each time, so a download that has left it leaves the list too.
            downloads.clear()
            while (loadedDownloads.moveToNext()) {
                val download = loadedDownloads.download
                downloads[download.request.uri] = download
            }
            loadedDownloads.close()
            updateUI()
        } catch (e: IOException) {
            Log.w("reelboxapp", "Failed to query downloads", e)
        }
    }

    /**
     * The player activity gets only the isDownloaded extra; the URL, id and name are passed
     * through shared preferences, which also become the values onStart reads next time.
     */
    internal fun playVideo(download: Download, name : String){
        val videoPlayerActivityIntent = Intent(applicationContext, VideoPlayerActivity::class.java)
        videoPlayerActivityIntent.putExtra("isDownloaded" , true)
        PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_URL, download.request.uri.toString())
        PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_ID, download.request.id.toInt())
        PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_NAME, name)
        startActivity(videoPlayerActivityIntent)
    }

    /**
     * A null videoModel means "delete all": the database rows and every tracked download are
     * removed after confirmation; otherwise only that video's row and its download are removed.
     */
    internal fun removeMedia(videoModel: VideoModel?){
        // Use the Builder class for convenient dialog construction
        val titleText = if(videoModel==null)
            "Delete All Downloads?"
        else
            "Delete Download"
        val messageText = if(videoModel==null)
            "Are you sure you want to remove all downloads?"
        else
            "Are you sure you want to delete this entry?"
        val builder = AlertDialog.Builder(this, R.style.AlertDialogDark)
        builder.setTitle(titleText)
            .setMessage(messageText)
            .setPositiveButton("Yes") { dialog, _ ->
                if(videoModel!=null){
                    // The database row is deleted before the download itself, with the MediaItem
                    // looked up from the index by the video's id.
                    videoDao.removeVideoModel(videoModel)
                    downloadTracker.removeDownload(getMediaItem(videoModel.id.toInt()))
                }else {
                    videoDao.removeAllDownloads()
                    downloadTracker.removeAllDownloads()
                }
                dialog.cancel()
            }
            .setNegativeButton("No") { dialog, _ ->
                dialog.cancel()
            }
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }

    /**
     * Builds two row lists and skips any download with no matching video in videoListFromDb.
     * In-progress rows get only a remove action, in the first lambda slot; completed rows get
     * remove and play actions, in the second and third slots.
     */
    private fun updateUI(){
        val downloadListItems : MutableList<DownloadItem> = mutableListOf()
        currentDownloadsList.forEach {
            val videoModel = videoListFromDb.firstOrNull{ videoModel -> videoModel.id == it.request.id.toInt() }
            val item : DownloadItem? = videoModel?.let { video ->
                DownloadItem(
                        this,
                        it.state,
                        it.percentDownloaded,
                        video.name,
                        video.duration,
                        video.poster,
                        {
                            removeMedia(videoModel)
                        },
                        {},
                        {},
                )
            }
            item?.let{ downloadItem ->
                downloadListItems.add(downloadItem)
            }
        }
        // replaceAll updates the in-progress section in place; it is cleared explicitly when the
        // snapshot is empty.
        downloadingSection.replaceAll(downloadListItems)
        if(currentDownloadsList.isEmpty())
            downloadingSection.clear()

        val downloadedListItems = mutableListOf<DownloadItem>()
        // Completed rows come from the full index map, not the current-downloads snapshot, and are
        // filtered to STATE_COMPLETED.
        downloads.filterValues { it.state ==Download.STATE_COMPLETED }.forEach {
            val videoModel = videoListFromDb.firstOrNull{ videoModel -> videoModel.id == it.value.request.id.toInt() }
            val item : DownloadItem? = videoModel?.let { video ->
                DownloadItem(
                        this,
                        it.value.state,
                        it.value.percentDownloaded,
                        video.name,
                        video.duration,
                        video.poster,
                        {},
                        {
                            removeMedia(videoModel)
                        },
                        {
                            playVideo(download = it.value, video.name)
                        },
                )
            }
            item?.let{ downloadItem ->
                downloadedListItems.add(downloadItem)
            }
        }

        downloadedSection.replaceAll(downloadedListItems)
        // The empty-state text is visible only when no completed rows were built and the
        // current-downloads snapshot is empty; otherwise it is INVISIBLE, so it keeps its layout
        // space.
        if(downloadedListItems.isEmpty()){
            downloadedSection.clear()
            if(currentDownloadsList.isEmpty()){
                findViewById<TextView>(R.id.emptyDownloadsTextView).visibility = View.VISIBLE
            }else{
                findViewById<TextView>(R.id.emptyDownloadsTextView).visibility = View.INVISIBLE
            }
        }else{
            findViewById<TextView>(R.id.emptyDownloadsTextView).visibility = View.INVISIBLE
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        // Pairs with the back transition in onBackPressed.
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        forDownload = intent.getBooleanExtra("forDownload", false)
        showDownloads = getIntent().getBooleanExtra("showDownloads", false)
        window.statusBarColor = ContextCompat.getColor(this, R.color.translucent)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // This second statusBarColor assignment is the one that takes effect.
        window.statusBarColor = ContextCompat.getColor(this, R.color.goldActivityBackground)
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            onBackPressed()
        }
        adapter = GroupieAdapter()
        findViewById<RecyclerView>(R.id.downloadListRecyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.downloadListRecyclerView).layoutManager = LinearLayoutManager(this)
        // Both sections hide themselves when they have no rows, so an empty header never shows.
        downloadedSection.addAll(downloadItemList)
        downloadedSection.setHideWhenEmpty(true)
        downloadingSection.setHideWhenEmpty(true)
        adapter.add(downloadingSection)
        adapter.add(downloadedSection)

        // Saved state overrides the intent extras, so a download already started before recreation
        // is not started again.
        if (savedInstanceState != null) {
            forDownload = savedInstanceState.getBoolean("forDownload")
            showDownloads = savedInstanceState.getBoolean("showDownloads")
        }

        prefs = PrefUtils.customPrefs(this, Const.preferenceName)
        // The !! throws if ApiClient returns no client.
        apiService = ApiClient.getClient(applicationContext)!!.create(ApiService::class.java)

        downloadTracker = DownloadUtil.getDownloadTracker(this)

        // On Android 8 and later, starting a background service while the app is in the background
        // throws IllegalStateException, so the service is started in the foreground instead.
        try {
            DownloadService.start(this, VideoDownloadService::class.java)
        }catch (e: IllegalStateException){
            DownloadService.startForeground(this, VideoDownloadService::class.java)
        }

        subscriptionEnded = prefs.getBoolean(Const.SUBSCRIPTION_ENDED, false)
        // While the ended flag is stored, every onCreate deletes all downloads from both the
        // database and the tracker.
        if (subscriptionEnded){
            videoDao.removeAllDownloads()
            downloadTracker.removeAllDownloads()
            Toast.makeText(this, "Your subscription has ended.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * loadDownloads runs before the status check, which reads the downloads map that loadDownloads
     * refills.
     */
    override fun onDownloadsChanged() {
        Log.d("reelboxDownloads", "onDownloadsChanged.")
        loadDownloads()
        loadCurrentDownloads()
        checkAndCallLogUpdateIfCompleted()
    }

    override fun onPause() {
        super.onPause()
        // Stops the redraw loop; onResume restarts it through initDownloadUI.
        downloadPercentHandler.removeCallbacks(downloadPercentRunnable)
    }

    override fun onResume() {
        super.onResume()
        val isLoggedIn = prefs.getBoolean(Const.IS_LOGGED_IN, false)
        // finish() does not return from this method, so the rest of onResume, including
        // initDownloadUI, still runs once.
        if (!isLoggedIn) {
            Toast.makeText(this, "You need to Login first", Toast.LENGTH_SHORT).show()
            val loginIntent = Intent(this, LoginActivity::class.java)
            loginIntent.putExtra("activity", "myAccount")
            startActivity(loginIntent)
            finish()
        }
        if(!subscriptionEnded)
            initDownloadUI()
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the reset forDownload value, so a recreated activity does not start the download
        // again.
        outState.putBoolean("forDownload", forDownload)
        outState.putBoolean("showDownloads", showDownloads)
    }
    override fun onStart() {
        super.onStart()
        if(!subscriptionEnded){
            downloadTracker.addListener(this)
            if(!showDownloads) {
                // With nothing saved, this builds an item with an empty URI and media id "0".
                val url = prefs.getString(Const.CURRENT_PLAYING_VIDEO_URL, "")!!
                val id = prefs.getInt(Const.CURRENT_PLAYING_VIDEO_ID, 0)
                mediaItem = MediaItem.Builder()
                    .setUri(Uri.parse(url))
                    .setMediaId(id.toString())
                    .build()
            }
        }
    }
    override fun onStop() {
        super.onStop()
        // Removing the listener and clearing the disposable here stops both tracker callbacks and
        // API results from reaching the activity once it is no longer visible.
        downloadTracker.removeListener(this)
        disposable.clear()
    }
}
