/*
 * Binds a TinderCardSubscription card as a plain, non-swipe list item built from
 * slider_subscription_content. bindViews stores the profile image view on the card,
 * bindViewPosition stores its position, and resolveView asks the card to load its image into that
 * view. Taps on the image open the card's target through onClick. unbind releases the card's view
 * references and detaches the card from the binder.
 */
package com.cyvedex.YoutubeVideoPlayerProject.classes;

import android.view.View;

import com.cyvedex.YoutubeVideoPlayerProject.R;
import com.mindorks.placeholderview.ViewBinder;
import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class TinderCardSubscription$ViewBinder extends ViewBinder<TinderCardSubscription, View> {
    public TinderCardSubscription$ViewBinder(TinderCardSubscription subscription) {
        super(subscription, R.layout.slider_subscription_content, false);
    }

    @Override
    protected void recycleView() {
    }

    @Override
    protected void unbind() {
        TinderCardSubscription resolver = getResolver();
        boolean nullable = isNullable();
        if (resolver != null && nullable) {
            resolver.profileImageView = null;
            // This binder never sets swipeView but clears it anyway, leaving the card in the same
            // state as after the swipe binders unbind.
            resolver.swipeView = null;
            setResolver(null);
            setAnimationResolver(null);
        }
    }

    @Override
    protected void bindClick(TinderCardSubscription subscription, View view) {
        view.findViewById(R.id.profileSubscriptionImageView).setOnClickListener(clickedView -> subscription.onClick());
    }

    @Override
    protected void bindViewPosition(TinderCardSubscription subscription, int position) {
        subscription.position = position;
    }

    @Override
    protected void bindViews(TinderCardSubscription subscription, View view) {
        subscription.profileImageView = view.findViewById(R.id.profileSubscriptionImageView);
    }

    @Override
    protected void resolveView(TinderCardSubscription subscription) {
        subscription.onResolved();
    }

    @Override
    protected void bindLongClick(TinderCardSubscription subscription, View view) {
    }
}
