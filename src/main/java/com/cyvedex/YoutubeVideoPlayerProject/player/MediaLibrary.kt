package com.cyvedex.YoutubeVideoPlayerProject.player

import android.support.v4.media.MediaDescriptionCompat

/**
 * What VideoPlayerActivityCast plays, one description per player timeline window, as its media
 * session shows them.
 */
object MediaLibrary {

    private val descriptions = listOf(
        MediaDescriptionCompat.Builder()
            .setMediaId("big_buck_bunny")
            .setTitle("Big Buck Bunny")
            .build()
    )

    fun get(windowIndex: Int): MediaDescriptionCompat = descriptions[windowIndex]
}
