/*
 * Exposes GoldActivity's video as a mutable property reference; get and set both cast the
 * receiver, and set casts the value to Video or null.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import com.cyvedex.YoutubeVideoPlayerProject.models.Video

import kotlin.jvm.internal.MutablePropertyReference0Impl

class GoldActivityVideoProperty : MutablePropertyReference0Impl(null, null, null, 0) {
    override fun get(): Any? {
        return (receiver as GoldActivity).video
    }

    override fun set(value: Any?) {
        (receiver as GoldActivity).video = value as Video?
    }

}
