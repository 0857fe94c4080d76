/*
 * Represents one card in the subscription slider: it opens the card's target when tapped, loads
 * its cover image, and reacts to swipe gestures reported by the binders. The binders write
 * position, profileImageView and swipeView before calling in. onResolved and the swipe handlers
 * read those lateinit views, so they throw if called before the views are set. An upward throw out
 * of the stack is passed to the Callback, and other directions and swipe-in events are ignored.
 */
package com.cyvedex.YoutubeVideoPlayerProject.classes

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.models.SubscriptionSliderContent
import com.cyvedex.YoutubeVideoPlayerProject.ui.voting.VotingActivity
import com.mindorks.placeholderview.SwipeDirection
import com.mindorks.placeholderview.annotations.Layout
import kotlin.math.pow
import kotlin.math.sqrt

@Layout(R.layout.slider_subscription_content)
class TinderCardSubscription(
    private val context: Context,
    private val subscriptionSliderContent: SubscriptionSliderContent,
    private val cardViewHolderSize: Point,
    private val callback: Callback
) {

    @JvmField
    var position = 0

    lateinit var profileImageView: ImageView

    lateinit var swipeView: View

    fun onClick() {
        val myBundle = Bundle()
        myBundle.putString("source", "gold")
        // A "vote" card always opens VotingActivity and ignores url; for other cards, a null or
        // empty url makes the tap do nothing. FLAG_ACTIVITY_NEW_TASK lets the start succeed when
        // context is not an Activity. The bundle is attached only to the url intent.
        if (subscriptionSliderContent.type == "vote") {
            val intent = Intent(context, VotingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else if (!subscriptionSliderContent.url.isNullOrEmpty()) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(subscriptionSliderContent.url))
            intent.putExtra("myBundle", myBundle)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    fun onResolved() {
        val requestOptions = RequestOptions()
            .transforms(
                CenterCrop()
            )

        // Falls back to image when contentDetail is null or when its coverImage is null.
        Glide.with(context)
            .load((subscriptionSliderContent.contentDetail?.coverImage ?: subscriptionSliderContent.image))
            .apply(requestOptions)
            .into(profileImageView)
    }

    fun onSwipeCancelState() {
        swipeView.alpha = 1f
    }

    fun onSwipeOutDirectional(direction: SwipeDirection) {
        if (direction.direction == SwipeDirection.TOP.direction) {
            callback.onSwipeUp()
        }
    }

    // Fades the card out in proportion to the drag distance relative to the card diagonal.
    fun onSwipeTouch(xStart: Float, yStart: Float, xCurrent: Float, yCurrent: Float) {
        // Example: a 300 x 400 card has a diagonal of 500, and a drag from (0, 0) to (150, 200)
        // covers 250, so alpha becomes 0.5.
        val maxDistance = sqrt(
            cardViewHolderSize.x.toDouble().pow(2.0) + cardViewHolderSize.y.toDouble().pow(2.0)
        )

        val distance = sqrt(
            (xCurrent.toDouble() - xStart).pow(2.0) + (yCurrent.toDouble() - yStart).pow(2.0)
        )
        swipeView.alpha = (1 - (distance / maxDistance)).toFloat()
    }

    fun onSwipeInDirectional(direction: SwipeDirection) {
    }

    fun onSwipingDirection(direction: SwipeDirection) {
    }

    interface Callback {
        fun onSwipeUp()
    }
}
