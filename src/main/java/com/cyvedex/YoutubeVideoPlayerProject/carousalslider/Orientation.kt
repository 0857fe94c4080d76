package com.cyvedex.YoutubeVideoPlayerProject.carousalslider

import androidx.recyclerview.widget.RecyclerView

/**
 * The direction a DiscreteScrollView lays out and scrolls its items.
 */
enum class Orientation(internal val value: Int) {
    HORIZONTAL(RecyclerView.HORIZONTAL),
    VERTICAL(RecyclerView.VERTICAL)
}
