/*
 * When an animation ends, clears the view's translation and then sets x and y to zero, placing it
 * at the parent's top-left corner.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideItemAnimatorListener(val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        view.translationX = 0f
        view.translationY = 0f
        view.x = 0f
        view.y = 0f
    }
}
