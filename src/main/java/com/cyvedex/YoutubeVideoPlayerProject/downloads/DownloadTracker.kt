/*
 * Turns a MediaItem into a queued download: a DownloadHelper prepares it and builds a request
 * keyed by its mediaId, and the request goes as an intent to VideoDownloadService, which does the
 * work. Removals go the same way, by id. Every change or removal the DownloadManager reports is
 * passed on to the tracker's listeners, without saying which download it was.
 */
package com.cyvedex.YoutubeVideoPlayerProject.downloads

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.upstream.HttpDataSource
import java.io.IOException
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Starts and removes downloads through VideoDownloadService and tells its listeners whenever a
 * download changes or is removed. A download's id is the media item's mediaId (the content id).
 */
class DownloadTracker(
    context: Context,
    private val httpDataSourceFactory: HttpDataSource.Factory,
    downloadManager: DownloadManager
) {
    /**
     * Told only that some download changed or was removed, so an implementation re-reads the state
     * it shows.
     */
    interface Listener {
        fun onDownloadsChanged()
    }

    /**
     * Only the application context is kept, so a passed-in activity is not held for the tracker's
     * lifetime.
     */
    private val context: Context = context.applicationContext
    /**
     * A copy-on-write set lets a listener add or remove listeners while notifyListeners iterates,
     * without a ConcurrentModificationException; adding the same listener twice keeps one copy.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()
    private val renderersFactory = DefaultRenderersFactory(this.context)
    /**
     * The helper still preparing, if any; a new startDownload releases it before starting its own.
     */
    private var downloadHelper: DownloadHelper? = null

    init {
        downloadManager.addListener(object : DownloadManager.Listener {
            override fun onDownloadChanged(
                downloadManager: DownloadManager,
                download: Download,
                finalException: Exception?
            ) {
                notifyListeners()
            }

            override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
                notifyListeners()
            }
        })
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Prepares mediaItem and queues its download, with the default track selection. onDone runs
     * on the main thread once the download is queued or preparing it has failed.
     */
    @Suppress("UNUSED_PARAMETER")
    fun startDownload(fragmentManager: FragmentManager, mediaItem: MediaItem, onDone: () -> Unit) {
        downloadHelper?.release()
        val helper = DownloadHelper.forMediaItem(
            context,
            mediaItem,
            renderersFactory,
            httpDataSourceFactory
        )
        downloadHelper = helper
        helper.prepare(object : DownloadHelper.Callback {
            override fun onPrepared(helper: DownloadHelper) {
                // The request's id is the mediaId, so removeDownload with the same MediaItem finds
                // it; null attaches no custom data.
                val request = helper.getDownloadRequest(mediaItem.mediaId, null)
                // With false the intent is sent with startService rather than
                // startForegroundService.
                DownloadService.sendAddDownload(
                    context,
                    VideoDownloadService::class.java,
                    request,
                    false
                )
                // Released before onDone, so a caller that starts another download from onDone
                // finds no stale helper.
                release(helper)
                onDone()
            }

            override fun onPrepareError(helper: DownloadHelper, e: IOException) {
                Log.e(TAG, "Failed to start download", e)
                Toast.makeText(context, "Could not start the download", Toast.LENGTH_LONG).show()
                release(helper)
                onDone()
            }
        })
    }

    /** Removes the download whose id is mediaItem's mediaId, with its downloaded data. */
    fun removeDownload(mediaItem: MediaItem) {
        DownloadService.sendRemoveDownload(
            context,
            VideoDownloadService::class.java,
            mediaItem.mediaId,
            false
        )
    }

    fun removeAllDownloads() {
        DownloadService.sendRemoveAllDownloads(context, VideoDownloadService::class.java, false)
    }

    private fun release(helper: DownloadHelper) {
        helper.release()
        // The identity check leaves the field alone when a newer startDownload has already
        // replaced this helper, so the newer one is not forgotten.
        if (downloadHelper === helper) downloadHelper = null
    }

    private fun notifyListeners() {
        for (listener in listeners) {
            listener.onDownloadsChanged()
        }
    }

    companion object {
        private const val TAG = "DownloadTracker"
    }
}
