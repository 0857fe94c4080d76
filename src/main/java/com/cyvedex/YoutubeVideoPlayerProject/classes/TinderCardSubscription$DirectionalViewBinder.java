/*
 * Connects a TinderCardSubscription card to a directional swipe stack built from
 * slider_subscription_content. It stores the card's frame view, image view and position on the
 * card. It forwards swipe cancel, swipe-in, swipe-out, touch and swiping-direction events to the
 * card's matching methods, which fade the card while it is dragged and call its Callback when it
 * is thrown upward. Image clicks go to the card's onClick, resolveView has the card load its
 * image, and unbind clears the views the card holds.
 */
package com.cyvedex.YoutubeVideoPlayerProject.classes;

import com.cyvedex.YoutubeVideoPlayerProject.R;
import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipeDirection;
import com.mindorks.placeholderview.SwipeDirectionalView;
import com.mindorks.placeholderview.SwipeDirectionalViewBinder;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class TinderCardSubscription$DirectionalViewBinder
        extends SwipeDirectionalViewBinder<TinderCardSubscription, SwipePlaceHolderView.FrameView, SwipeDirectionalView.SwipeDirectionalOption, SwipeDecor> {
    public TinderCardSubscription$DirectionalViewBinder(TinderCardSubscription subscription) {
        super(subscription, R.layout.slider_subscription_content, false);
    }

    @Override
    protected void bindSwipeCancelState() {
        getResolver().onSwipeCancelState();
    }

    @Override
    protected void bindSwipeInDirectional(SwipeDirection direction) {
        getResolver().onSwipeInDirectional(direction);
    }

    @Override
    protected void bindSwipeOutDirectional(SwipeDirection direction) {
        getResolver().onSwipeOutDirectional(direction);
    }

    @Override
    protected void bindSwipeTouch(float xStart, float yStart, float xCurrent, float yCurrent) {
        getResolver().onSwipeTouch(xStart, yStart, xCurrent, yCurrent);
    }

    @Override
    protected void bindSwipeView(SwipePlaceHolderView.FrameView swipeView) {
        // Stores the frame on the card; onSwipeTouch and onSwipeCancelState set its alpha, so they
        // need this to have run first.
        getResolver().swipeView = swipeView;
    }

    @Override
    protected void bindSwipingDirection(SwipeDirection direction) {
        getResolver().onSwipingDirection(direction);
    }

    @Override
    protected void recycleView() {
    }

    @Override
    protected void unbind() {
        TinderCardSubscription resolver = getResolver();
        boolean nullable = isNullable();
        // Cleanup runs only when the binder is nullable and still has a card; otherwise the card
        // keeps its views. Once the fields are nulled, reading them from Kotlin throws
        // UninitializedPropertyAccessException until the bind methods set them again.
        if (resolver != null && nullable) {
            resolver.profileImageView = null;
            resolver.swipeView = null;
            setResolver(null);
            setAnimationResolver(null);
        }
    }

    @Override
    protected void bindClick(TinderCardSubscription subscription, SwipePlaceHolderView.FrameView view) {
        // The lambda captures the card passed in, not getResolver(), so the listener still reaches
        // the card after unbind clears the resolver.
        view.findViewById(R.id.profileSubscriptionImageView).setOnClickListener(clickedView -> subscription.onClick());
    }

    @Override
    protected void bindViewPosition(TinderCardSubscription subscription, int position) {
        subscription.position = position;
    }

    @Override
    protected void bindViews(TinderCardSubscription subscription, SwipePlaceHolderView.FrameView view) {
        // This fails if the view with this id in the layout is not an ImageView.
        subscription.profileImageView = view.findViewById(R.id.profileSubscriptionImageView);
    }

    @Override
    protected void resolveView(TinderCardSubscription subscription) {
        subscription.onResolved();
    }

    @Override
    protected void bindLongClick(TinderCardSubscription subscription, SwipePlaceHolderView.FrameView view) {
    }

    @Override
    protected void bindSwipeHead(TinderCardSubscription subscription) {
    }

    @Override
    protected void bindSwipeIn(TinderCardSubscription subscription) {
    }

    @Override
    protected void bindSwipeInState() {
    }

    @Override
    protected void bindSwipeOut(TinderCardSubscription subscription) {
    }

    @Override
    protected void bindSwipeOutState() {
    }
}
