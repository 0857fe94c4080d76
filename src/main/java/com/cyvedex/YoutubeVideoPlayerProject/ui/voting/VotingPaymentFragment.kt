package com.cyvedex.YoutubeVideoPlayerProject.ui.voting

/**
 * Argument keys for the price and its display text.
 */
private const val ARG_PRICE = "price"
private const val ARG_DISPLAY_PRICE = "display_price"
