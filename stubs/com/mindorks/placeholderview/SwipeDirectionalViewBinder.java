// Stand-in for the placeholderview library's SwipeDirectionalViewBinder (com.mindorks:placeholderview),
// which no registry serves. Written from the binders in this app that extend it.
package com.mindorks.placeholderview;

/**
 * A SwipeViewBinder that is also told the drag positions and the directions of a
 * SwipeDirectionalView's cards.
 */
public abstract class SwipeDirectionalViewBinder<T, V extends SwipePlaceHolderView.FrameView,
        O extends SwipeDirectionalView.SwipeDirectionalOption, D extends SwipeDecor>
        extends SwipeViewBinder<T, V, O, D> {

    public SwipeDirectionalViewBinder(T resolver, int layoutId, boolean nullable) {
        super(resolver, layoutId, nullable);
    }

    @Override
    void dispatchSwipeTouch(float xStart, float yStart, float xCurrent, float yCurrent) {
        bindSwipeTouch(xStart, yStart, xCurrent, yCurrent);
    }

    @Override
    void dispatchSwipingDirection(SwipeDirection direction) {
        bindSwipingDirection(direction);
    }

    @Override
    void dispatchSwipeDirectional(boolean swipeIn, SwipeDirection direction) {
        if (swipeIn) {
            bindSwipeInDirectional(direction);
        } else {
            bindSwipeOutDirectional(direction);
        }
    }

    /**
     * Screen positions of the drag start and of the card's current drag point.
     */
    protected abstract void bindSwipeTouch(float xStart, float yStart, float xCurrent, float yCurrent);

    protected abstract void bindSwipingDirection(SwipeDirection direction);

    protected abstract void bindSwipeInDirectional(SwipeDirection direction);

    protected abstract void bindSwipeOutDirectional(SwipeDirection direction);
}
