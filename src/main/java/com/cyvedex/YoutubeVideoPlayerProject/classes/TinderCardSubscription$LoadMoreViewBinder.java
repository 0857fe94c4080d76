/*
 * Adds a load-more hook to the plain binder. It keeps every binding of
 * TinderCardSubscription$ViewBinder and implements bindLoadMore as a no-op, so the hook does
 * nothing for this card.
 */
package com.cyvedex.YoutubeVideoPlayerProject.classes;

import com.mindorks.placeholderview.LoadMoreCallbackBinder;
import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class TinderCardSubscription$LoadMoreViewBinder extends TinderCardSubscription$ViewBinder
        implements LoadMoreCallbackBinder<TinderCardSubscription> {
    public TinderCardSubscription$LoadMoreViewBinder(TinderCardSubscription subscription) {
        super(subscription);
    }

    @Override
    public void bindLoadMore(TinderCardSubscription subscription) {
    }
}
