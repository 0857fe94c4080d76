package com.cyvedex.YoutubeVideoPlayerProject.player

import android.net.Uri
import android.support.v4.media.MediaDescriptionCompat

/**
 * What VideoPlayerActivityCast plays, one description per player timeline window, as its media
 * session shows them.
 */
object MediaLibrary {

    private const val CLIP_URL = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4"

    private val descriptions = listOf(
        MediaDescriptionCompat.Builder()
            .setMediaId(CLIP_URL)
            .setMediaUri(Uri.parse(CLIP_URL))
            .setTitle("Big Buck Bunny")
            .build()
    )

    fun get(windowIndex: Int): MediaDescriptionCompat = descriptions[windowIndex]
}
