/*
 * Owns one ExoPlayer attached to a PlayerView and plays an HLS stream. The stream comes from the
 * network URL, or from a finished download looked up by videoId. The shared ExoPlayerState carries
 * window, position and play-when-ready between runs: stopPlayer writes them and startPlayer reads
 * them, so stop then start resumes in place. The same track selector feeds the quality dialog.
 * release ends the player's life.
 */
package com.cyvedex.YoutubeVideoPlayerProject.googlecast

import android.content.Context
import android.net.Uri
import com.cyvedex.YoutubeVideoPlayerProject.downloads.DownloadUtil
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

class ExoPlayerHolder(
    val context: Context,
    private val playerView: PlayerView,
    private val playerState: ExoPlayerState,
    var videoUrl: String?,
    var videoId: Int,
    private val isDownloaded: Boolean = false,
    var trackSelector: DefaultTrackSelector = DefaultTrackSelector(context)
) {
    /**
     * Built once when the holder is created and attached to the view straight away, so startPlayer
     * only sets the media.
     */
    val player: ExoPlayer = SimpleExoPlayer.Builder(context)
        .setTrackSelector(trackSelector)
        .build().also {
            playerView.player = it
        }

    fun changeQuality(){
        val mappedTrackInfo: MappedTrackInfo? = trackSelector.currentMappedTrackInfo
        if (mappedTrackInfo != null) {
            // Opens only when mapped track info exists, which means after prepare has found
            // tracks; otherwise the call does nothing. Shows choices for renderer index 0.
            val trackSelectionDialogBuilder = TrackSelectionDialogBuilder(context, "Available Quality", trackSelector, 0)
            val dialog =  trackSelectionDialogBuilder.build()
            dialog.show()
        }
    }

    fun startPlayer() {

        val userAgent = Util.getUserAgent(context, "mediaPlayerSample")
        val httpDsFactory = DefaultDataSourceFactory(context, userAgent)

        if (isDownloaded) {
            // The download is stored under videoId as text. Its request is turned into a media
            // item and read through the download data source factory, so videoUrl is not used.
            val download: Download? =
                DownloadUtil.getDownloadManager(context).downloadIndex.getDownload(videoId.toString())
            val mediaItem = download!!.request.toMediaItem()
            val dataSource = DownloadUtil.getDataSourceFactory(context)
            val videoSource: MediaSource = HlsMediaSource.Factory(dataSource!!).createMediaSource(mediaItem)
            player.setMediaSource(videoSource)
            player.prepare()
        } else {
            val mediaSource: MediaSource = HlsMediaSource.Factory(httpDsFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl)))
            player.setMediaSource(mediaSource)
            player.prepare()
        }

        // Restored after prepare. On a first start this gives window 0 and position 0 with
        // playback on.
        player.playWhenReady = playerState.whenReady
        player.seekTo(playerState.window, playerState.position)
    }

    fun stopPlayer() {
        // Saved before stop so the next startPlayer resumes from here.
        playerState.position = player.currentPosition
        playerState.window = player.currentWindowIndex
        playerState.whenReady = player.playWhenReady
        player.stop()
    }

    fun release() {
        player.release()
    }

    fun getPlayerDuration() {

    }


}
