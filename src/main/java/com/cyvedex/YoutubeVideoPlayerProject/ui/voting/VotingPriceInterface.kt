/*
 * Defines a single contract that reports a price as a Float through getPrice.
 */
package com.cyvedex.YoutubeVideoPlayerProject.ui.voting

interface VotingPriceInterface {
    fun getPrice() : Float
}
