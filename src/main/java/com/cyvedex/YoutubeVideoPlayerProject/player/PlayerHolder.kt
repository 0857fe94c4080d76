package com.cyvedex.YoutubeVideoPlayerProject.player

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

class PlayerHolder(
        val context: Context,
        val playerView: PlayerView,
        val playerState: PlayerState,
        val videoUrl: String?
) {
    /**
     * Setup order: attach the view, prepare the source, then restore play/pause and seek to the
     * saved window and position. Defaults start window 0 at 0 ms and play at once.
     */
    val player: ExoPlayer = SimpleExoPlayer.Builder(context).setTrackSelector(DefaultTrackSelector(context)).build().apply {
        playerView.player = this
        prepare(buildMediaSource())
        playWhenReady = playerState.whenReady
        seekTo(playerState.window, playerState.position)
    }


    fun startPlayer() {
        player.playWhenReady = true
    }

    fun stopPlayer() {
        player.playWhenReady = false
    }

    fun buildMediaSource(): MediaSource {
        val extractorsFactory = DefaultExtractorsFactory()
        val dataSourceFactory = DefaultDataSourceFactory( context,
                Util.getUserAgent(context, "mediaPlayerSample"))
        return ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl)))
    }

    /**
     * Copies position, window and play/pause into playerState before releasing, so a new
     * PlayerHolder given the same state resumes where this one stopped.
     */
    fun release() {
        with(player) {
            with(playerState) {
                position = currentPosition
                window = currentWindowIndex
                whenReady = playWhenReady
            }
            // Inside with(player) this call goes to ExoPlayer.release(), not to this method.
            release()
        }
    }

}
