/*
 * Exposes GoldActivity's tutorialHandler as a mutable property reference; set accepts null, but a
 * non-Handler value throws ClassCastException.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.os.Handler

import kotlin.jvm.internal.MutablePropertyReference0Impl

class GoldActivityTutorialHandlerProperty : MutablePropertyReference0Impl(null, null, null, 0) {
    override fun get(): Any? {
        return (receiver as GoldActivity).tutorialHandler
    }

    override fun set(value: Any?) {
        (receiver as GoldActivity).tutorialHandler = value as Handler?
    }

}
