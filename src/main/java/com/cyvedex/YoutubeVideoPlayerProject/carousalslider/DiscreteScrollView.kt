package com.cyvedex.YoutubeVideoPlayerProject.carousalslider

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sign

/**
 * A carousel: a RecyclerView whose items run in one line and always come to rest with one item,
 * the current one, in the centre. Padding of half the free space at both ends lets the first and
 * last items be centred too. Listeners hear when a scroll starts, as it goes, and where it ends.
 */
class DiscreteScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    interface ScrollStateChangeListener<T : ViewHolder> {
        fun onScrollStart(currentItemHolder: T, adapterPosition: Int)

        fun onScrollEnd(currentItemHolder: T, adapterPosition: Int)

        /**
         * scrollPosition runs from 0 towards 1 (-1 for an earlier item) as newPosition moves into
         * the centre.
         */
        fun onScroll(scrollPosition: Float, currentPosition: Int, newPosition: Int, currentHolder: T?, newCurrent: T?)
    }

    private val linearLayoutManager = LinearLayoutManager(context, HORIZONTAL, false)
    private val snapHelper = LinearSnapHelper()
    private val listeners = mutableListOf<ScrollStateChangeListener<ViewHolder>>()
    private var transformer: ScaleTransformer? = null
    private var slideOnFling = false
    private var scrolling = false
    private var currentPosition = 0

    init {
        layoutManager = linearLayoutManager
        snapHelper.attachToRecyclerView(this)
        clipToPadding = false
    }

    fun setOrientation(orientation: com.cyvedex.YoutubeVideoPlayerProject.carousalslider.Orientation) {
        linearLayoutManager.orientation = orientation.value
    }

    /**
     * With true a fling may pass several items; with false (the default) it moves to the next one.
     */
    fun setSlideOnFling(slideOnFling: Boolean) {
        this.slideOnFling = slideOnFling
    }

    fun setItemTransformer(transformer: ScaleTransformer) {
        this.transformer = transformer
        transformItems()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : ViewHolder> addScrollStateChangeListener(listener: ScrollStateChangeListener<T>) {
        listeners.add(listener as ScrollStateChangeListener<ViewHolder>)
    }

    /**
     * Makes position the current item, centred at once.
     */
    override fun scrollToPosition(position: Int) {
        currentPosition = position
        linearLayoutManager.scrollToPositionWithOffset(position, 0)
    }

    /**
     * Scrolls until position is the centred, current item.
     */
    override fun smoothScrollToPosition(position: Int) {
        val scroller = object : LinearSmoothScroller(context) {
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int) =
                (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2
        }
        scroller.targetPosition = position
        linearLayoutManager.startSmoothScroll(scroller)
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        if (slideOnFling) return super.fling(velocityX, velocityY)
        val velocity = if (horizontal()) velocityX else velocityY
        val last = (adapter?.itemCount ?: 0) - 1
        smoothScrollToPosition((currentPosition + sign(velocity.toFloat()).toInt()).coerceIn(0, max(0, last)))
        return true
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val item = getChildAt(0)
        if (item != null) {
            val edge = max(0, if (horizontal()) (width - item.width) / 2 else (height - item.height) / 2)
            if (edge != (if (horizontal()) paddingLeft else paddingTop)) post {
                if (horizontal()) setPadding(edge, paddingTop, edge, paddingBottom)
                else setPadding(paddingLeft, edge, paddingRight, edge)
                linearLayoutManager.scrollToPositionWithOffset(currentPosition, 0)
            }
        }
        transformItems()
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state != SCROLL_STATE_IDLE && !scrolling) {
            scrolling = true
            val holder = findViewHolderForAdapterPosition(currentPosition) ?: return
            listeners.forEach { it.onScrollStart(holder, currentPosition) }
        } else if (state == SCROLL_STATE_IDLE && scrolling) {
            val centred = snapHelper.findSnapView(linearLayoutManager) ?: return
            val distance = snapHelper.calculateDistanceToFinalSnap(linearLayoutManager, centred)!!.sum()
            // Not centred yet: the snap helper scrolls on, and the scroll ends when it settles. At
            // either end a pixel of rounding may be left that no scroll can take up.
            if (distance != 0 && (if (horizontal()) canScrollHorizontally(distance) else canScrollVertically(distance))) return
            scrolling = false
            currentPosition = getChildAdapterPosition(centred)
            val holder = getChildViewHolder(centred)
            listeners.forEach { it.onScrollEnd(holder, currentPosition) }
        }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        transformItems()
        if (!scrolling || listeners.isEmpty()) return
        val centred = snapHelper.findSnapView(linearLayoutManager) ?: return
        val distance = snapHelper.calculateDistanceToFinalSnap(linearLayoutManager, centred)!!
        val size = if (horizontal()) centred.width else centred.height
        val newPosition = getChildAdapterPosition(centred)
        val progress = if (size > 0 && newPosition != currentPosition)
            (1f - abs(distance[0] + distance[1]).toFloat() / size) * sign((newPosition - currentPosition).toFloat()) else 0f
        val current = findViewHolderForAdapterPosition(currentPosition)
        listeners.forEach { it.onScroll(progress, currentPosition, newPosition, current, getChildViewHolder(centred)) }
    }

    private fun horizontal() = linearLayoutManager.orientation == HORIZONTAL

    private fun transformItems() {
        val transformer = transformer ?: return
        val centre = if (horizontal()) width / 2f else height / 2f
        for (i in 0 until childCount) {
            val item = getChildAt(i)
            val size = if (horizontal()) item.width else item.height
            val itemCentre = if (horizontal()) (item.left + item.right) / 2f else (item.top + item.bottom) / 2f
            if (size > 0) transformer.transformItem(item, (itemCentre - centre) / size)
        }
    }
}
