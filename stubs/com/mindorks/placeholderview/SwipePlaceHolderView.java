// Stand-in for the placeholderview library's SwipePlaceHolderView (com.mindorks:placeholderview), which no
// registry serves. Written from this app's callers and its checked-in binders.
package com.mindorks.placeholderview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.mindorks.placeholderview.listeners.ItemRemovedListener;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * A stack of cards. Each object added with addView(Object) is shown with the binder generated for
 * its class, found by name as {@code <card class>$SwipeViewBinder} (here) or
 * {@code <card class>$DirectionalViewBinder} (SwipeDirectionalView). The top card can be dragged;
 * let go past the swipe distance it flies out, otherwise it returns. doSwipe swipes it in code.
 */
public class SwipePlaceHolderView extends FrameLayout {

    public static final int SWIPE_TYPE_DEFAULT = 1;
    public static final int SWIPE_TYPE_HORIZONTAL = 2;
    public static final int SWIPE_TYPE_VERTICAL = 3;

    private static final int DRAG_STATE_NONE = 0;
    private static final int DRAG_STATE_IN = 1;
    private static final int DRAG_STATE_OUT = 2;

    /**
     * Every card added and not yet swiped, top first. The first displayViewCount are shown.
     */
    private final List<SwipeViewBinder<?, ?, ?, ?>> binders = new ArrayList<>();
    private final List<ItemRemovedListener> itemRemovedListeners = new ArrayList<>();
    private final SwipeViewBuilder builder;
    private final int touchSlop;

    final SwipeOption swipeOption;
    SwipeDecor swipeDecor = new SwipeDecor();
    private int displayViewCount = 20;

    private SwipeViewBinder<?, ?, ?, ?> head;
    /** True while the top card flies out; no drag or doSwipe starts meanwhile. */
    private boolean swipingOut;
    private int dragState = DRAG_STATE_NONE;

    public SwipePlaceHolderView(Context context) {
        this(context, null);
    }

    public SwipePlaceHolderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipePlaceHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        swipeOption = createSwipeOption();
        builder = new SwipeViewBuilder(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    SwipeOption createSwipeOption() {
        return new SwipeOption();
    }

    /**
     * Name suffix of the generated binder class this view uses for a card class.
     */
    String binderSuffix() {
        return "$SwipeViewBinder";
    }

    /**
     * Whether a binder object is of the kind this view drives.
     */
    boolean acceptsBinder(Object binder) {
        return binder instanceof SwipeViewBinder;
    }

    public SwipeViewBuilder getBuilder() {
        return builder;
    }

    void setDisplayViewCount(int count) {
        displayViewCount = Math.max(1, count);
        attachPending();
    }

    /**
     * Adds a card object to the bottom of the stack. Its view is inflated once fewer than the
     * display count of cards are shown.
     */
    public SwipePlaceHolderView addView(Object resolver) {
        if (resolver == null) {
            throw new IllegalArgumentException("A card object is required");
        }
        binders.add(createBinder(resolver));
        attachPending();
        return this;
    }

    public SwipePlaceHolderView addItemRemoveListener(ItemRemovedListener listener) {
        if (listener != null && !itemRemovedListeners.contains(listener)) {
            itemRemovedListeners.add(listener);
        }
        return this;
    }

    /**
     * Swipes the top card away: in (to the right, or down for vertical swiping) when isSwipeIn,
     * out (to the left, or up) otherwise. Does nothing when no card is shown or one is already
     * leaving.
     */
    public void doSwipe(boolean isSwipeIn) {
        SwipeViewBinder<?, ?, ?, ?> top = head;
        if (top == null || top.frameView == null || swipingOut) {
            return;
        }
        float dx = 0f;
        float dy = 0f;
        if (swipeOption.swipeType == SWIPE_TYPE_VERTICAL) {
            dy = isSwipeIn ? 1f : -1f;
        } else {
            dx = isSwipeIn ? 1f : -1f;
        }
        swipeAway(top, top.frameView, SwipeDirection.of(dx, dy), isSwipeIn, dx, dy);
    }

    private SwipeViewBinder<?, ?, ?, ?> createBinder(Object resolver) {
        Class<?> cardClass = resolver.getClass();
        String binderName = cardClass.getName() + binderSuffix();
        try {
            Class<?> binderClass = Class.forName(binderName, true, cardClass.getClassLoader());
            for (Constructor<?> constructor : binderClass.getConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                if (parameters.length == 1 && parameters[0].isInstance(resolver)) {
                    Object binder = constructor.newInstance(resolver);
                    if (acceptsBinder(binder)) {
                        return (SwipeViewBinder<?, ?, ?, ?>) binder;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + binderName, e);
        }
        throw new IllegalArgumentException("No usable " + binderName + " for " + cardClass.getName());
    }

    /**
     * Inflates waiting cards until the display count is shown. Each new card goes under the ones
     * already shown.
     */
    private void attachPending() {
        int shown = 0;
        for (int i = 0; i < binders.size(); i++) {
            SwipeViewBinder<?, ?, ?, ?> binder = binders.get(i);
            if (binder.frameView != null) {
                shown++;
                continue;
            }
            if (shown >= displayViewCount) {
                break;
            }
            FrameView frame = new FrameView(getContext(), this);
            LayoutInflater.from(getContext()).inflate(binder.getLayoutId(), frame, true);
            LayoutParams params = new LayoutParams(
                    swipeDecor.getViewWidth(), swipeDecor.getViewHeight(), swipeDecor.getViewGravity());
            super.addView(frame, 0, params);
            binder.attach(frame, i);
            shown++;
        }
        updateHead();
        stackCards();
    }

    /**
     * Places each card under the top one lower by the decor's top padding and smaller by its
     * relative scale, once more for every card above it.
     */
    private void stackCards() {
        for (int depth = 1; depth < binders.size() && binders.get(depth).frameView != null; depth++) {
            FrameView frame = binders.get(depth).frameView;
            float scale = Math.max(0f, 1f - swipeDecor.getRelativeScale() * depth);
            frame.setTranslationY(swipeDecor.getPaddingTop() * depth);
            frame.setScaleX(scale);
            frame.setScaleY(scale);
        }
    }

    private void updateHead() {
        SwipeViewBinder<?, ?, ?, ?> top = binders.isEmpty() ? null : binders.get(0);
        if (top == head) {
            return;
        }
        head = top;
        if (top != null && top.frameView != null) {
            top.frameView.setTranslationY(0f);
            top.frameView.setScaleX(1f);
            top.frameView.setScaleY(1f);
            top.frameView.draggable = true;
            top.dispatchSwipeHead();
        }
    }

    boolean canStartDrag(float dx, float dy) {
        if (swipingOut) {
            return false;
        }
        float ax = Math.abs(dx);
        float ay = Math.abs(dy);
        switch (swipeOption.swipeType) {
            case SWIPE_TYPE_HORIZONTAL:
                return ax > touchSlop && ax > ay;
            case SWIPE_TYPE_VERTICAL:
                return ay > touchSlop && ay > ax;
            default:
                return Math.hypot(dx, dy) > touchSlop;
        }
    }

    private float allowedDx(float dx) {
        return swipeOption.swipeType == SWIPE_TYPE_VERTICAL ? 0f : dx;
    }

    private float allowedDy(float dy) {
        return swipeOption.swipeType == SWIPE_TYPE_HORIZONTAL ? 0f : dy;
    }

    private boolean pastSwipeDistance(FrameView frame, float dx, float dy) {
        boolean horizontal = frame.getWidth() > 0
                && Math.abs(dx) > frame.getWidth() / swipeOption.widthSwipeDistFactor;
        boolean vertical = frame.getHeight() > 0
                && Math.abs(dy) > frame.getHeight() / swipeOption.heightSwipeDistFactor;
        return horizontal || vertical;
    }

    private static boolean isSwipeIn(float dx, float dy) {
        return dx > 0 || (dx == 0 && dy > 0);
    }

    void onCardDrag(FrameView frame, float xStart, float yStart, float xNow, float yNow) {
        SwipeViewBinder<?, ?, ?, ?> top = head;
        if (top == null || top.frameView != frame || swipingOut) {
            return;
        }
        Animator running = top.getAnimationResolver();
        if (running != null) {
            running.cancel();
            top.setAnimationResolver(null);
        }
        float dx = allowedDx(xNow - xStart);
        float dy = allowedDy(yNow - yStart);
        // The dragged card only moves with the finger here. The library's SwipePlaceHolderView
        // also tilts it by the decor's swipe rotation angle while it is dragged, which this stub
        // never does.
        frame.setTranslationX(dx);
        frame.setTranslationY(dy);
        top.dispatchSwipeTouch(xStart, yStart, xStart + dx, yStart + dy);
        SwipeDirection direction = SwipeDirection.of(dx, dy);
        if (direction != null) {
            top.dispatchSwipingDirection(direction);
        }
        int state = DRAG_STATE_NONE;
        if (pastSwipeDistance(frame, dx, dy)) {
            state = isSwipeIn(dx, dy) ? DRAG_STATE_IN : DRAG_STATE_OUT;
        }
        if (state != dragState) {
            dragState = state;
            // At these points the library can also show the decor's swipe-in and swipe-out message
            // layouts over the card. This stub only calls the binder.
            if (state == DRAG_STATE_IN) {
                top.dispatchSwipeInState();
            } else if (state == DRAG_STATE_OUT) {
                top.dispatchSwipeOutState();
            }
        }
    }

    void onCardRelease(FrameView frame, float xStart, float yStart, float xNow, float yNow) {
        SwipeViewBinder<?, ?, ?, ?> top = head;
        dragState = DRAG_STATE_NONE;
        if (top == null || top.frameView != frame || swipingOut) {
            return;
        }
        float dx = allowedDx(xNow - xStart);
        float dy = allowedDy(yNow - yStart);
        SwipeDirection direction = SwipeDirection.of(dx, dy);
        if (direction != null && pastSwipeDistance(frame, dx, dy)) {
            swipeAway(top, frame, direction, isSwipeIn(dx, dy), dx, dy);
            return;
        }
        ObjectAnimator back = ObjectAnimator.ofPropertyValuesHolder(frame,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f));
        back.setDuration(swipeDecor.getSwipeAnimTime());
        top.setAnimationResolver(back);
        back.start();
        top.dispatchSwipeCancelState();
    }

    /**
     * Flies the card off the view along (dx, dy), then removes it.
     */
    private void swipeAway(final SwipeViewBinder<?, ?, ?, ?> binder, final FrameView frame,
                           final SwipeDirection direction, final boolean swipeIn, float dx, float dy) {
        swipingOut = true;
        frame.draggable = false;
        Animator running = binder.getAnimationResolver();
        if (running != null) {
            running.cancel();
        }
        float targetX = dx == 0f ? 0f : Math.signum(dx) * (getWidth() + frame.getWidth());
        float targetY = dy == 0f ? 0f : Math.signum(dy) * (getHeight() + frame.getHeight());
        ObjectAnimator out = ObjectAnimator.ofPropertyValuesHolder(frame,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, targetX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, targetY));
        out.setDuration(swipeDecor.getSwipeAnimTime());
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishSwipe(binder, frame, direction, swipeIn);
            }
        });
        binder.setAnimationResolver(out);
        out.start();
    }

    private void finishSwipe(SwipeViewBinder<?, ?, ?, ?> binder, FrameView frame,
                             SwipeDirection direction, boolean swipeIn) {
        if (!binders.contains(binder)) {
            return;
        }
        if (swipeIn) {
            binder.dispatchSwipeIn();
        } else {
            binder.dispatchSwipeOut();
        }
        if (direction != null) {
            binder.dispatchSwipeDirectional(swipeIn, direction);
        }
        binders.remove(binder);
        removeView(frame);
        binder.frameView = null;
        binder.setAnimationResolver(null);
        binder.unbind();
        swipingOut = false;
        attachPending();
        int count = binders.size();
        for (ItemRemovedListener listener : new ArrayList<>(itemRemovedListeners)) {
            listener.onItemRemoved(count);
        }
    }

    /**
     * Swipe settings of a view; set through its builder.
     */
    public static class SwipeOption {
        int swipeType = SWIPE_TYPE_DEFAULT;
        float widthSwipeDistFactor = 3f;
        float heightSwipeDistFactor = 3f;
        /** Kept as set; this stand-in offers no undo, and no caller asks for one. */
        boolean undoEnabled;
    }

    /**
     * The frame one card's layout is inflated into. The top card's frame turns drags into swipes;
     * taps still reach the views inside it.
     */
    public static class FrameView extends FrameLayout {

        private final SwipePlaceHolderView owner;
        private final int touchSlop;
        boolean draggable;
        private boolean dragging;
        private float downRawX;
        private float downRawY;

        FrameView(Context context, SwipePlaceHolderView owner) {
            super(context);
            this.owner = owner;
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (!draggable) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && owner.canStartDrag(event.getRawX() - downRawX, event.getRawY() - downRawY)) {
                        startDragging();
                        owner.onCardDrag(this, downRawX, downRawY, event.getRawX(), event.getRawY());
                    }
                    return dragging;
                default:
                    return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!draggable && !dragging) {
                return super.onTouchEvent(event);
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && owner.canStartDrag(event.getRawX() - downRawX, event.getRawY() - downRawY)) {
                        startDragging();
                    }
                    if (dragging) {
                        owner.onCardDrag(this, downRawX, downRawY, event.getRawX(), event.getRawY());
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        dragging = false;
                        owner.onCardRelease(this, downRawX, downRawY, event.getRawX(), event.getRawY());
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        performClick();
                    }
                    return true;
                default:
                    return true;
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        private void startDragging() {
            dragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }
}
