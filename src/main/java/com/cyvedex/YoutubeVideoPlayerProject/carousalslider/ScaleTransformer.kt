package com.cyvedex.YoutubeVideoPlayerProject.carousalslider

import android.view.View
import kotlin.math.abs
import kotlin.math.min

/**
 * Sizes the items of a DiscreteScrollView by their distance from its centre: the centred item at
 * full size, items one position or more away at minScale, and the ones in between in proportion.
 */
class ScaleTransformer private constructor(private val minScale: Float) {

    /**
     * position is the item's distance from the centre in item sizes, 0 for the centred item.
     */
    fun transformItem(item: View, position: Float) {
        val closeness = 1f - min(1f, abs(position))
        val scale = minScale + (1f - minScale) * closeness
        item.scaleX = scale
        item.scaleY = scale
    }

    class Builder {
        private var minScale = 0.8f

        fun setMinScale(scale: Float): Builder {
            minScale = scale
            return this
        }

        fun build(): ScaleTransformer = ScaleTransformer(minScale)
    }
}
