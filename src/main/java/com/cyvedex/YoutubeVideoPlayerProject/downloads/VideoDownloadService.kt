package com.cyvedex.YoutubeVideoPlayerProject.downloads

import android.app.Notification
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler

private const val FOREGROUND_NOTIFICATION_ID = 1

/**
 * Runs the app's DownloadManager in a foreground service with a progress notification, so
 * downloads go on while the app is in the background.
 */
class VideoDownloadService : DownloadService(
    FOREGROUND_NOTIFICATION_ID,
    DownloadService.DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
    DownloadUtil.DOWNLOAD_NOTIFICATION_CHANNEL_ID,
    R.string.exo_download_notification_channel_name,
    0
) {
    override fun getDownloadManager(): DownloadManager = DownloadUtil.getDownloadManager(this)

    /** No scheduler: downloads waiting for requirements resume when the app next starts the service. */
    override fun getScheduler(): Scheduler? = null

    override fun getForegroundNotification(downloads: MutableList<Download>): Notification =
        DownloadUtil.getDownloadNotificationHelper(this).buildProgressNotification(
            this,
            R.drawable.exo_notification_small_icon,
            null,
            null,
            downloads
        )
}
