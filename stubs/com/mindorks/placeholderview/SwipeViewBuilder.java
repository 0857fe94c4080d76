// Stand-in for the placeholderview library's swipe view builder (com.mindorks:placeholderview), which no
// registry serves.
package com.mindorks.placeholderview;

/**
 * Sets up a SwipePlaceHolderView; got from SwipePlaceHolderView.getBuilder().
 */
public class SwipeViewBuilder {

    private final SwipePlaceHolderView view;

    SwipeViewBuilder(SwipePlaceHolderView view) {
        this.view = view;
    }

    /**
     * SwipePlaceHolderView.SWIPE_TYPE_DEFAULT (any direction), SWIPE_TYPE_HORIZONTAL or
     * SWIPE_TYPE_VERTICAL.
     */
    public SwipeViewBuilder setSwipeType(int swipeType) {
        view.swipeOption.swipeType = swipeType;
        return this;
    }

    /**
     * How many cards are inflated and stacked at once; the others wait until cards leave.
     */
    public SwipeViewBuilder setDisplayViewCount(int displayViewCount) {
        view.setDisplayViewCount(displayViewCount);
        return this;
    }

    public SwipeViewBuilder setIsUndoEnabled(boolean undoEnabled) {
        view.swipeOption.undoEnabled = undoEnabled;
        return this;
    }

    /**
     * A vertical drag swipes the card once it is longer than the card height divided by this.
     */
    public SwipeViewBuilder setHeightSwipeDistFactor(float factor) {
        if (factor > 0f) {
            view.swipeOption.heightSwipeDistFactor = factor;
        }
        return this;
    }

    /**
     * A horizontal drag swipes the card once it is longer than the card width divided by this.
     */
    public SwipeViewBuilder setWidthSwipeDistFactor(float factor) {
        if (factor > 0f) {
            view.swipeOption.widthSwipeDistFactor = factor;
        }
        return this;
    }

    public SwipeViewBuilder setSwipeDecor(SwipeDecor swipeDecor) {
        if (swipeDecor != null) {
            view.swipeDecor = swipeDecor;
        }
        return this;
    }
}
