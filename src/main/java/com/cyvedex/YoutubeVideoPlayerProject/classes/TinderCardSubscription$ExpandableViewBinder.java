/*
 * Binds a TinderCardSubscription card as an item that can expand and collapse, using the same
 * slider_subscription_content layout as the other binders. It stores the image view and position
 * on the card, sends image clicks to the card's onClick, and has the card load its image in
 * resolveView. Clicks anywhere else on the item toggle it between expanded and collapsed.
 */
package com.cyvedex.YoutubeVideoPlayerProject.classes;

import android.view.View;

import com.cyvedex.YoutubeVideoPlayerProject.R;
import com.mindorks.placeholderview.ExpandableViewBinder;
import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class TinderCardSubscription$ExpandableViewBinder extends ExpandableViewBinder<TinderCardSubscription, View> {
    public TinderCardSubscription$ExpandableViewBinder(TinderCardSubscription subscription) {
        super(subscription, R.layout.slider_subscription_content, false, false, false);
    }

    @Override
    protected void recycleView() {
    }

    @Override
    protected void bindClick(TinderCardSubscription subscription, View view) {
        view.findViewById(R.id.profileSubscriptionImageView).setOnClickListener(clickedView -> subscription.onClick());
    }

    @Override
    protected void bindToggle(TinderCardSubscription subscription, View view) {
        // Android delivers a tap to the innermost clickable view, so taps on the profile image run
        // onClick and do not toggle; only the rest of the item toggles.
        view.setOnClickListener(clickedView -> {
            if (isExpanded()) {
                collapse();
            } else {
                expand();
            }
        });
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
    @Deprecated
    protected void bindAnimation(int parentPosition, int childPosition, View toggleView) {
    }

    @Override
    protected void bindChildPosition(int childPosition) {
    }

    @Override
    protected void bindCollapse(TinderCardSubscription subscription) {
    }

    @Override
    protected void bindExpand(TinderCardSubscription subscription) {
    }

    @Override
    protected void bindLongClick(TinderCardSubscription subscription, View view) {
    }

    @Override
    protected void bindParentPosition(int parentPosition) {
    }

    /**
     * Unlike the other binders, this clears nothing, so the card keeps its view references.
     */
    @Override
    @Deprecated
    protected void unbind() {
    }
}
