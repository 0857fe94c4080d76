/*
 * Reads and writes GoldActivity's swipeHandler through Kotlin's mutable property-reference API,
 * casting the receiver to GoldActivity on each access.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.os.Handler

import kotlin.jvm.internal.MutablePropertyReference0Impl

class  GoldActivitySwipeHandlerProperty : MutablePropertyReference0Impl(null, null, null, 0){
    override fun get(): Any? {
        return (receiver as GoldActivity).swipeHandler
    }

    override fun set(value: Any?) {
        (receiver as GoldActivity).swipeHandler = value as Handler?
    }

}
