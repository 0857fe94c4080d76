package com.cyvedex.YoutubeVideoPlayerProject.player

/**
 * Mutable so release() can write it back; defaults start playback at the beginning.
 */
data class PlayerState(var window: Int = 0, var position: Long = 0, var whenReady: Boolean = true)
