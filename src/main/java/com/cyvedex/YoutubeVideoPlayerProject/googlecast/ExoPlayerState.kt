/*
 * Holds playback progress for resuming; defaults start at the beginning and play at once.
 */
package com.cyvedex.YoutubeVideoPlayerProject.googlecast

data class ExoPlayerState(
    var window: Int = 0,
    var position: Long = 0L,
    var whenReady: Boolean = true
)
