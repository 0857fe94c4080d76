/*
 * Connects a TinderCardSubscription card to a non-directional swipe stack, inflating
 * slider_subscription_content for it. It stores the frame view, image view and position on the
 * card, routes image clicks to the card's onClick, and has the card load its image in resolveView.
 * Of the swipe events, only cancel is forwarded, which resets the card's alpha. There is no touch
 * or direction hook here, so the card neither fades while dragged nor calls its Callback on an
 * upward swipe. unbind drops the card's view references and the binder's own resolver.
 */
package com.cyvedex.YoutubeVideoPlayerProject.classes;

import com.cyvedex.YoutubeVideoPlayerProject.R;
import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.SwipeViewBinder;
import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class TinderCardSubscription$SwipeViewBinder
        extends SwipeViewBinder<TinderCardSubscription, SwipePlaceHolderView.FrameView, SwipePlaceHolderView.SwipeOption, SwipeDecor> {
    public TinderCardSubscription$SwipeViewBinder(TinderCardSubscription subscription) {
        super(subscription, R.layout.slider_subscription_content, false);
    }

    @Override
    protected void bindSwipeCancelState() {
        // Reads swipeView on the card, so bindSwipeView must have run first; otherwise the
        // lateinit read throws.
        getResolver().onSwipeCancelState();
    }

    @Override
    protected void bindSwipeView(SwipePlaceHolderView.FrameView swipeView) {
        getResolver().swipeView = swipeView;
    }

    @Override
    protected void recycleView() {
    }

    @Override
    protected void unbind() {
        TinderCardSubscription resolver = getResolver();
        boolean nullable = isNullable();
        // Both conditions must hold; a non-nullable binder keeps the card and its views bound.
        if (resolver != null && nullable) {
            resolver.profileImageView = null;
            resolver.swipeView = null;
            setResolver(null);
            setAnimationResolver(null);
        }
    }

    @Override
    protected void bindClick(TinderCardSubscription subscription, SwipePlaceHolderView.FrameView view) {
        view.findViewById(R.id.profileSubscriptionImageView).setOnClickListener(clickedView -> subscription.onClick());
    }

    @Override
    protected void bindViewPosition(TinderCardSubscription subscription, int position) {
        subscription.position = position;
    }

    @Override
    protected void bindViews(TinderCardSubscription subscription, SwipePlaceHolderView.FrameView view) {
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
