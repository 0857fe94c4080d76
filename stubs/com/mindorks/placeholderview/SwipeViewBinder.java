// Stand-in for the placeholderview library's SwipeViewBinder (com.mindorks:placeholderview), which no
// registry serves. Written from the binders in this app that extend it.
package com.mindorks.placeholderview;

/**
 * Binds one card of a SwipePlaceHolderView and receives its swipe events.
 *
 * @param <T> the card class
 * @param <V> the frame the card's layout is inflated into
 * @param <O> the swipe option type of the view the card is shown in
 * @param <D> the decor type of the view the card is shown in
 */
public abstract class SwipeViewBinder<T, V extends SwipePlaceHolderView.FrameView,
        O extends SwipePlaceHolderView.SwipeOption, D extends SwipeDecor> extends ViewBinder<T, V> {

    /**
     * The frame this card is shown in, or null while it waits or after it left.
     */
    SwipePlaceHolderView.FrameView frameView;

    public SwipeViewBinder(T resolver, int layoutId, boolean nullable) {
        super(resolver, layoutId, nullable);
    }

    @SuppressWarnings("unchecked")
    void attach(SwipePlaceHolderView.FrameView frame, int position) {
        frameView = frame;
        bindView(frame, position);
        bindSwipeView((V) frame);
    }

    void dispatchSwipeHead() {
        bindSwipeHead(getResolver());
    }

    void dispatchSwipeIn() {
        bindSwipeIn(getResolver());
    }

    void dispatchSwipeOut() {
        bindSwipeOut(getResolver());
    }

    void dispatchSwipeInState() {
        bindSwipeInState();
    }

    void dispatchSwipeOutState() {
        bindSwipeOutState();
    }

    void dispatchSwipeCancelState() {
        bindSwipeCancelState();
    }

    /**
     * Drag positions; only directional binders take them.
     */
    void dispatchSwipeTouch(float xStart, float yStart, float xCurrent, float yCurrent) {
    }

    /**
     * Direction of a running drag; only directional binders take it.
     */
    void dispatchSwipingDirection(SwipeDirection direction) {
    }

    /**
     * Direction a card left in; only directional binders take it.
     */
    void dispatchSwipeDirectional(boolean swipeIn, SwipeDirection direction) {
    }

    /**
     * Gives the frame the card is shown in.
     */
    protected abstract void bindSwipeView(V swipeView);

    /**
     * The card became the top of the stack.
     */
    protected abstract void bindSwipeHead(T resolver);

    /**
     * The card left as accepted (right, or down for vertical swiping).
     */
    protected abstract void bindSwipeIn(T resolver);

    /**
     * The card left as rejected (left, or up for vertical swiping).
     */
    protected abstract void bindSwipeOut(T resolver);

    /**
     * A drag went past the accept distance.
     */
    protected abstract void bindSwipeInState();

    /**
     * A drag went past the reject distance.
     */
    protected abstract void bindSwipeOutState();

    /**
     * A drag was let go short of the swipe distance; the card returns to its place.
     */
    protected abstract void bindSwipeCancelState();
}
