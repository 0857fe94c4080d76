// Stand-in for the placeholderview library's SwipeDirectionalView (com.mindorks:placeholderview), which no
// registry serves. Written from this app's callers and its checked-in binders.
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A SwipePlaceHolderView whose cards are bound with their {@code <card class>$DirectionalViewBinder},
 * which is also told drag positions and the directions cards are dragged and swiped in.
 */
public class SwipeDirectionalView extends SwipePlaceHolderView {

    public SwipeDirectionalView(Context context) {
        super(context);
    }

    public SwipeDirectionalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeDirectionalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    SwipeOption createSwipeOption() {
        return new SwipeDirectionalOption();
    }

    @Override
    String binderSuffix() {
        return "$DirectionalViewBinder";
    }

    @Override
    boolean acceptsBinder(Object binder) {
        return binder instanceof SwipeDirectionalViewBinder;
    }

    /**
     * Swipe settings of a SwipeDirectionalView.
     */
    public static class SwipeDirectionalOption extends SwipeOption {
    }
}
