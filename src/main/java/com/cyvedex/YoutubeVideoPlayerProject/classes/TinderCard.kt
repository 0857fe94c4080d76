/*
 * Turns one SliderData item into a swipeable card for the placeholderview library. The card shows
 * the item's title and image, tints an overlay with a colour taken from the image, fades while it
 * is dragged, and reports swipes out through the top via Callback. The nested binders are what the
 * library calls: bindViews stores the layout's views in the card's nullable fields, resolveView
 * then fills them through onResolved, and the swipe binders pass touch and swipe events to the
 * card's handlers. bindViews must run before onResolved, and bindSwipeView before the swipe
 * handlers, because those handlers dereference the fields with !!. Tapping the image opens the
 * item's URL in whatever activity handles ACTION_VIEW.
 */
package com.cyvedex.YoutubeVideoPlayerProject.classes

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.palette.graphics.Palette

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.SliderData
import com.github.florent37.glidepalette.BitmapPalette
import com.github.florent37.glidepalette.GlidePalette
import com.mindorks.placeholderview.SwipeDecor
import com.mindorks.placeholderview.SwipeDirection
import com.mindorks.placeholderview.SwipeDirectionalView
import com.mindorks.placeholderview.SwipeDirectionalViewBinder
import com.mindorks.placeholderview.SwipePlaceHolderView
import com.mindorks.placeholderview.LoadMoreCallbackBinder
import com.mindorks.placeholderview.annotations.Keep
import com.mindorks.placeholderview.annotations.Layout

import kotlin.math.pow
import kotlin.math.sqrt

/**
 * cardViewHolderSize is used only as the full drag distance for fading in onSwipeTouch, and
 * callback receives only swipes out through the top.
 */
@Layout(R.layout.slider_content)
class TinderCard(
    private val context: Context,
    private val sliderData: SliderData,
    private val cardViewHolderSize: Point,
    private val callback: Callback
) {

    @JvmField
    var position: Int = 0

    /**
     * These view references stay null until a binder's bindViews fills them, and the unbind of the
     * non-expandable binders sets them back to null.
     */
    var title: TextView? = null
    var profileImageView: ImageView? = null
    var videoOverlay: View? = null
    /**
     * Only bindSwipeView in SwipeViewBinder and DirectionalViewBinder sets this, so onSwipeTouch
     * and onSwipeCancelState need one of those binders to have run first.
     */
    var swipeView: View? = null

    /**
     * Opens the item's URL with an ACTION_VIEW intent and attaches an empty Bundle under
     * "myBundle"; a null or empty url makes the tap do nothing.
     */
    fun onClick() {

      val urlData:String ? =  sliderData.url

        if(urlData.isNullOrEmpty()){

        }else{

            val bundle = Bundle()

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(sliderData.url))
            intent.putExtra("myBundle", bundle)
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a Context
            // that is not an Activity, and the context here may be of any kind.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context.startActivity(intent)
        }


    }

    /**
     * Implemented by the card's owner; DirectionalViewBinder is the only binder whose events can
     * reach onSwipeUp.
     */
    interface Callback {
        fun onSwipeUp()
    }

    /**
     * Sets the title, falling back to an empty string when contentDetail or its title is null,
     * then loads the image with a centre crop and a GlidePalette listener that tints videoOverlay
     * once the bitmap's palette is ready.
     */
    fun onResolved() {
        title!!.text = sliderData.contentDetail?.title ?: ""
        var requestOptions = RequestOptions()
        requestOptions = requestOptions.transforms(CenterCrop())

        Glide.with(context)
            .load(sliderData.image)
            .listener(GlidePalette.with(sliderData.image)
                .intoCallBack(object : BitmapPalette.CallBack {
                    override
                    fun onPaletteLoaded(palette: Palette?) {
                        //access palette colors here
                        val drawable = GradientDrawable()

                        // The three colours are spread evenly from top to bottom, so the top half
                        // stays clear and the bottom half fades into the vibrant colour; colorRed
                        // is used when the palette has no vibrant swatch.
                        drawable.colors = intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT, palette!!.getVibrantColor(ContextCompat.getColor(context, R.color.colorRed)))
                        drawable.gradientType = GradientDrawable.LINEAR_GRADIENT
                        drawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM

                        videoOverlay!!.background = drawable
                    }
                }))
            .apply(requestOptions)
            .into(profileImageView!!)
    }

    /**
     * Fades the card in proportion to how far it has been dragged, relative to the holder's
     * diagonal. For example, a 300x400 holder has a diagonal of 500, and a drag from (0,0) to
     * (90,120) covers 150, so the alpha becomes 1 - 150/500 = 0.7.
     */
    fun onSwipeTouch(xStart: Float, yStart: Float, xCurrent: Float, yCurrent: Float) {
        val maxDistance = sqrt(cardViewHolderSize.x.toDouble().pow(2.0) + cardViewHolderSize.y.toDouble().pow(2.0))
        val distance = sqrt((xCurrent.toDouble() - xStart).pow(2.0) + (yCurrent.toDouble() - yStart).pow(2.0))
        val alphaSet: Double = 1 - distance / maxDistance
        swipeView!!.alpha = alphaSet.toFloat()
    }

    fun onSwipingDirection(direction: SwipeDirection) {}

    fun onSwipeInDirectional(direction: SwipeDirection) {}

    /**
     * The raw direction values are compared, not the enum instances, and only TOP fires the
     * callback; the other directions are ignored.
     */
    fun onSwipeOutDirectional(direction: SwipeDirection) {
        if (direction.direction == SwipeDirection.TOP.direction) {
            callback.onSwipeUp()
        }
    }

    /**
     * Undoes the fade from onSwipeTouch when a swipe is abandoned, so the card comes back fully
     * opaque.
     */
    fun onSwipeCancelState() {
        swipeView!!.alpha = 1.toFloat()
    }

    /**
     * The binder for a non-swipe list; it is open so that LoadMoreViewBinder can reuse all of its
     * binding.
     */
    @Keep
    open class ViewBinder(card: TinderCard?) : com.mindorks.placeholderview.ViewBinder<TinderCard, View>(card, R.layout.slider_content, false) {

        override fun bindLongClick(card: TinderCard, view: View) {

        }

        override fun bindClick(card: TinderCard, view: View) {
            // Only the image is clickable, so taps on the title or overlay do not open the URL.
            view.findViewById<View>(R.id.profileImageView).setOnClickListener { card.onClick() }
        }

        override fun bindViews(card: TinderCard, view: View) {
            card.title = view.findViewById<TextView>(R.id.title)
            card.profileImageView = view.findViewById<ImageView>(R.id.profileImageView)
            card.videoOverlay = view.findViewById<View>(R.id.videoOverlay)
        }

        override fun resolveView(card: TinderCard) {
            card.onResolved()
        }

        override fun bindViewPosition(card: TinderCard, position: Int) {
            card.position = position
        }

        override fun recycleView() {

        }

        /**
         * Drops the card's view references and detaches the card from this binder, but only when
         * both the resolver and the library's isNullable flag allow it; otherwise the references
         * stay in place.
         */
        override fun unbind() {
            val resolver: TinderCard? = resolver
            if (resolver != null && isNullable) {
                resolver.title = null
                resolver.profileImageView = null
                resolver.videoOverlay = null

                resolver.swipeView = null

                setResolver(null)
                setAnimationResolver(null)
            }
        }
    }

    /**
     * Binds the same layout and fields as ViewBinder and adds tap-to-expand. Its unbind is empty,
     * so the card keeps its view references after unbinding.
     */
    @Keep
    class ExpandableViewBinder(card: TinderCard?) : com.mindorks.placeholderview.ExpandableViewBinder<TinderCard, View>(card, R.layout.slider_content, false, false, false) {

        override fun bindLongClick(card: TinderCard, view: View) {

        }

        override fun bindClick(card: TinderCard, view: View) {
            view.findViewById<View>(R.id.profileImageView).setOnClickListener { card.onClick() }
        }

        override fun bindViews(card: TinderCard, view: View) {
            card.title = view.findViewById<TextView>(R.id.title)
            card.profileImageView = view.findViewById<ImageView>(R.id.profileImageView)
            card.videoOverlay = view.findViewById<View>(R.id.videoOverlay)
        }

        override fun resolveView(card: TinderCard) {
            card.onResolved()
        }

        override fun bindViewPosition(card: TinderCard, position: Int) {
            card.position = position
        }

        override fun recycleView() {

        }

        override fun bindToggle(card: TinderCard, view: View) {
            // The listener sits on the whole card view and flips between expanded and collapsed on
            // each tap.
            view.setOnClickListener {
                if(isExpanded()){
                    collapse()
                } else {
                    expand()
                }
            }
        }

        override fun bindChildPosition(childPosition: Int) {

        }

        override fun bindParentPosition(parentPosition: Int) {

        }

        override fun bindExpand(card: TinderCard) {

        }

        override fun bindCollapse(card: TinderCard) {

        }

        override fun bindAnimation(deltaFrom: Int, deltaTo: Int, animation: View) {

        }

        override fun unbind() {

        }

    }

    /**
     * Inherits every binding and the unbind of ViewBinder; its load-more hook is empty.
     */
    @Keep
    class LoadMoreViewBinder(card: TinderCard?) : ViewBinder(card), LoadMoreCallbackBinder<TinderCard> {

        override fun bindLoadMore(card: TinderCard) {

        }
    }

    /**
     * This swipe binder does not pass touch or directional events on, so the card never fades and
     * onSwipeUp is never called; only a cancelled swipe reaches the card, which resets its alpha.
     */
    @Keep
    class SwipeViewBinder(card: TinderCard?) : com.mindorks.placeholderview.SwipeViewBinder<TinderCard, SwipePlaceHolderView.FrameView, SwipePlaceHolderView.SwipeOption, SwipeDecor>(card, R.layout.slider_content, false) {

        override fun bindLongClick(card: TinderCard, view: SwipePlaceHolderView.FrameView) {

        }

        override fun bindClick(card: TinderCard, view: SwipePlaceHolderView.FrameView) {
            view.findViewById<View>(R.id.profileImageView).setOnClickListener { card.onClick() }
        }

        override fun bindViews(card: TinderCard, view: SwipePlaceHolderView.FrameView) {
            card.title = view.findViewById<TextView>(R.id.title)
            card.profileImageView = view.findViewById<ImageView>(R.id.profileImageView)
            card.videoOverlay = view.findViewById<View>(R.id.videoOverlay)
        }

        override fun resolveView(card: TinderCard) {
            card.onResolved()
        }

        override fun bindViewPosition(card: TinderCard, position: Int) {
            card.position = position
        }

        override fun bindSwipeView(swipeView: SwipePlaceHolderView.FrameView?) {
            // Hands the library's frame to the card so that onSwipeCancelState can change its
            // alpha.
            resolver.swipeView = swipeView
        }

        override fun bindSwipeIn(card: TinderCard) {

        }

        override fun bindSwipeInState() {

        }

        override fun bindSwipeOut(card: TinderCard) {

        }

        override fun bindSwipeOutState() {

        }

        override fun bindSwipeCancelState() {
            resolver!!.onSwipeCancelState()
        }

        override fun bindSwipeHead(card: TinderCard) {

        }


        override fun recycleView() {

        }

        override fun unbind() {
            val resolver: TinderCard? = resolver
            if (resolver != null && isNullable) {
                resolver.title = null
                resolver.profileImageView = null
                resolver.videoOverlay = null

                resolver.swipeView = null

                setResolver(null)
                setAnimationResolver(null)
            }
        }
    }

    /**
     * The only binder that passes drag and directional swipe events on to the card, so fading
     * while dragging and the onSwipeUp callback happen only when cards are bound through it.
     */
    @Keep
    class DirectionalViewBinder(card: TinderCard?) : SwipeDirectionalViewBinder<TinderCard, SwipePlaceHolderView.FrameView, SwipeDirectionalView.SwipeDirectionalOption, SwipeDecor>(card, R.layout.slider_content, false) {

        override fun bindClick(card: TinderCard, view: SwipePlaceHolderView.FrameView) {
            view.findViewById<View>(R.id.profileImageView).setOnClickListener { card.onClick() }
        }

        override fun bindLongClick(card: TinderCard, view: SwipePlaceHolderView.FrameView) {
        }

        override fun bindViews(card: TinderCard, view: SwipePlaceHolderView.FrameView) {
            card.title = view.findViewById<TextView>(R.id.title)
            card.profileImageView = view.findViewById<ImageView>(R.id.profileImageView)
            card.videoOverlay = view.findViewById<View>(R.id.videoOverlay)
        }

        override fun resolveView(card: TinderCard) {
            card.onResolved()
        }

        override fun bindViewPosition(card: TinderCard, position: Int) {
            card.position = position
        }

        override fun unbind() {
            val resolver: TinderCard? = resolver
            if (resolver != null && isNullable) {
                resolver.title = null
                resolver.profileImageView = null
                resolver.videoOverlay = null

                resolver.swipeView = null

                setResolver(null)
                setAnimationResolver(null)
            }
        }

        override fun bindSwipeView(swipeView: SwipePlaceHolderView.FrameView?) {
            // Must run before any touch event, because onSwipeTouch sets the alpha on this frame
            // with !!.
            resolver.swipeView = swipeView
        }

        override fun bindSwipeTouch(xStart: Float, yStart: Float, xCurrent: Float, yCurrent: Float) {
            // Called repeatedly as the finger moves, each time with the same start point and the
            // latest position, so the alpha follows the current distance from the start and not a
            // running total.
            resolver!!.onSwipeTouch(xStart, yStart, xCurrent, yCurrent)
        }

        override fun bindSwipingDirection(direction: SwipeDirection) {
            resolver!!.onSwipingDirection(direction)
        }

        override fun bindSwipeInDirectional(direction: SwipeDirection) {
            resolver!!.onSwipeInDirectional(direction)
        }

        override fun bindSwipeOutDirectional(direction: SwipeDirection) {
            // A completed swipe in any direction arrives here, and the card turns only a swipe
            // through the top into a callback.
            resolver!!.onSwipeOutDirectional(direction)
        }

        override fun bindSwipeCancelState() {
            // Passes a cancelled drag on to the card so that the alpha set during onSwipeTouch is
            // reset to 1.
            resolver!!.onSwipeCancelState()
        }

        override fun bindSwipeIn(card: TinderCard) {

        }

        override fun bindSwipeInState() {

        }

        override fun bindSwipeOut(card: TinderCard) {

        }

        override fun bindSwipeOutState() {

        }

        override fun bindSwipeHead(card: TinderCard) {

        }

        override fun recycleView() {

        }

    }

}
