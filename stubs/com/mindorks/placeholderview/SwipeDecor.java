// Stand-in for the placeholderview library's SwipeDecor (com.mindorks:placeholderview), which no registry
// serves.
package com.mindorks.placeholderview;

import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Size, placement and animation time of the cards in a SwipePlaceHolderView.
 */
public class SwipeDecor {

    private int viewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int viewHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private int viewGravity = Gravity.CENTER;
    private int swipeAnimTime = 200;
    private int paddingTop;
    private float relativeScale;

    /**
     * Card width in pixels. Zero or less (a view not yet laid out) fills the parent.
     */
    public SwipeDecor setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth > 0 ? viewWidth : ViewGroup.LayoutParams.MATCH_PARENT;
        return this;
    }

    /**
     * Card height in pixels. Zero or less (a view not yet laid out) fills the parent.
     */
    public SwipeDecor setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight > 0 ? viewHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        return this;
    }

    public SwipeDecor setViewGravity(int viewGravity) {
        this.viewGravity = viewGravity;
        return this;
    }

    /**
     * Duration in milliseconds of a card's fly-out and of its return after a cancelled drag.
     */
    public SwipeDecor setSwipeAnimTime(int swipeAnimTime) {
        this.swipeAnimTime = Math.max(0, swipeAnimTime);
        return this;
    }

    /**
     * Vertical offset in pixels of each card under the top one from the card above it.
     */
    public SwipeDecor setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        return this;
    }

    /**
     * How much smaller each card under the top one is than the card above it (0.04 = 4%).
     */
    public SwipeDecor setRelativeScale(float relativeScale) {
        this.relativeScale = relativeScale;
        return this;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewGravity() {
        return viewGravity;
    }

    public int getSwipeAnimTime() {
        return swipeAnimTime;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public float getRelativeScale() {
        return relativeScale;
    }
}
