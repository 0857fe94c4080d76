/*
 * Each function wraps the values, in order, in a float PropertyValuesHolder for one View property,
 * which an animator steps through as keyframes: rotation in degrees, translations in pixels.
 */
package com.cyvedex.YoutubeVideoPlayerProject.classes

import android.animation.PropertyValuesHolder

/**
 * PropertyValuesHolder builders for View properties, for ObjectAnimator.ofPropertyValuesHolder.
 */
object AnimatorUtils {
    fun rotation(vararg values: Float): PropertyValuesHolder =
        PropertyValuesHolder.ofFloat("rotation", *values)

    fun translationX(vararg values: Float): PropertyValuesHolder =
        PropertyValuesHolder.ofFloat("translationX", *values)

    fun translationY(vararg values: Float): PropertyValuesHolder =
        PropertyValuesHolder.ofFloat("translationY", *values)
}
