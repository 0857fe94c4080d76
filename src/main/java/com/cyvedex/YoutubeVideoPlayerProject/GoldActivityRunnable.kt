/*
 * Wraps a Kotlin lambda as a Runnable, so run simply invokes it.
 */
package com.cyvedex.YoutubeVideoPlayerProject

class GoldActivityRunnable(private val function: () -> Unit) : Runnable {

    override fun run() {
        function()
    }
}
