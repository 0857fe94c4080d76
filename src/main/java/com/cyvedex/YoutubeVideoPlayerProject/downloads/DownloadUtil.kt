/*
 * Every getter is synchronized, and apart from getDataSourceFactory each creates its object on the
 * first call and returns that same one afterwards; the private builders run only inside those
 * getters, so they share the lock. One database provider backs both the cache and the download
 * manager, and playback through getDataSourceFactory reads the same cache that downloads fill.
 */
package com.cyvedex.YoutubeVideoPlayerProject.downloads

import android.content.Context
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File
import java.util.concurrent.Executors

/**
 * The app-wide download objects, each created once on first use: the download cache in the app's
 * private files, the download manager and its tracker, and the notification helper.
 */
object DownloadUtil {
    /**
     * The notification channel VideoDownloadService passes to its superclass, and the one the
     * notification helper posts to.
     */
    const val DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel"
    /**
     * Folder under the app's private files directory that holds downloaded media.
     */
    private const val DOWNLOAD_CONTENT_DIRECTORY = "downloads"

    private var databaseProvider: DatabaseProvider? = null
    private var downloadCache: Cache? = null
    private var httpDataSourceFactory: HttpDataSource.Factory? = null
    private var downloadManager: DownloadManager? = null
    private var downloadTracker: DownloadTracker? = null
    private var downloadNotificationHelper: DownloadNotificationHelper? = null

    @Synchronized
    fun getHttpDataSourceFactory(): HttpDataSource.Factory {
        // One HTTP factory is shared by the download manager, the tracker's helpers and playback,
        // so they make requests the same way.
        return httpDataSourceFactory ?: DefaultHttpDataSource.Factory().also {
            httpDataSourceFactory = it
        }
    }

    /**
     * Reads downloaded media from the download cache and anything not downloaded from the network,
     * without writing to the cache.
     */
    @Synchronized
    fun getDataSourceFactory(context: Context): DataSource.Factory? {
        val appContext = context.applicationContext
        // DefaultDataSourceFactory serves file, asset and content URIs itself and hands http and
        // https to the shared HTTP factory.
        val upstreamFactory = DefaultDataSourceFactory(appContext, getHttpDataSourceFactory())
        // Each call builds a new factory, but all of them read the one shared cache.
        return CacheDataSource.Factory()
            .setCache(getDownloadCache(appContext))
            .setUpstreamDataSourceFactory(upstreamFactory)
            .setCacheWriteDataSinkFactory(null)
    }

    @Synchronized
    fun getDownloadManager(context: Context): DownloadManager {
        ensureDownloadManagerInitialized(context)
        // ensureDownloadManagerInitialized has just set the field, so the assertion cannot fail.
        return downloadManager!!
    }

    @Synchronized
    fun getDownloadTracker(context: Context): DownloadTracker {
        ensureDownloadManagerInitialized(context)
        return downloadTracker!!
    }

    @Synchronized
    fun getDownloadNotificationHelper(context: Context): DownloadNotificationHelper {
        return downloadNotificationHelper ?: DownloadNotificationHelper(
            context.applicationContext,
            DOWNLOAD_NOTIFICATION_CHANNEL_ID
        ).also { downloadNotificationHelper = it }
    }

    private fun ensureDownloadManagerInitialized(context: Context) {
        if (downloadManager == null) {
            val appContext = context.applicationContext
            // Manager and tracker are created together, so both getters return objects that belong
            // to each other and the tracker hears every change this manager reports.
            val manager = DownloadManager(
                appContext,
                getDatabaseProvider(appContext),
                getDownloadCache(appContext),
                getHttpDataSourceFactory(),
                Executors.newFixedThreadPool(6)
            )
            downloadManager = manager
            downloadTracker = DownloadTracker(appContext, getHttpDataSourceFactory(), manager)
        }
    }

    private fun getDatabaseProvider(context: Context): DatabaseProvider {
        return databaseProvider ?: ExoDatabaseProvider(context).also { databaseProvider = it }
    }

    private fun getDownloadCache(context: Context): Cache {
        // A SimpleCache may have only one instance per folder, and a second on the same folder
        // throws, so this one is kept; NoOpCacheEvictor never evicts, so media stays until its
        // download is removed.
        return downloadCache ?: SimpleCache(
            File(context.filesDir, DOWNLOAD_CONTENT_DIRECTORY),
            NoOpCacheEvictor(),
            getDatabaseProvider(context)
        ).also { downloadCache = it }
    }
}
