// Stand-in for the placeholderview library's ViewBinder (com.mindorks:placeholderview), which no registry
// serves. Written from the binders in this app that extend it.
package com.mindorks.placeholderview;

import android.animation.Animator;
import android.view.View;

/**
 * Binds one item object (the resolver) to the view inflated from its layout.
 *
 * @param <T> the item class
 * @param <V> the view the layout is inflated into
 */
public abstract class ViewBinder<T, V extends View> {

    private T resolver;
    private final int layoutId;
    private final boolean nullable;
    private Animator animationResolver;

    public ViewBinder(T resolver, int layoutId, boolean nullable) {
        this.resolver = resolver;
        this.layoutId = layoutId;
        this.nullable = nullable;
    }

    public T getResolver() {
        return resolver;
    }

    protected void setResolver(T resolver) {
        this.resolver = resolver;
    }

    /**
     * The animation currently running on this item's view, if any.
     */
    protected Animator getAnimationResolver() {
        return animationResolver;
    }

    protected void setAnimationResolver(Animator animationResolver) {
        this.animationResolver = animationResolver;
    }

    /**
     * Whether unbind may drop the item and its view references.
     */
    public boolean isNullable() {
        return nullable;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Binds the item to a freshly inflated view: views first, then position, clicks, and at last
     * resolveView, which may use the views bound before it.
     */
    @SuppressWarnings("unchecked")
    void bindView(View view, int position) {
        V typedView = (V) view;
        T item = resolver;
        bindViews(item, typedView);
        bindViewPosition(item, position);
        bindClick(item, typedView);
        bindLongClick(item, typedView);
        resolveView(item);
    }

    protected abstract void recycleView();

    /**
     * Called when the item's view is removed for good.
     */
    protected abstract void unbind();

    protected abstract void bindClick(T resolver, V view);

    protected abstract void bindLongClick(T resolver, V view);

    protected abstract void bindViewPosition(T resolver, int position);

    protected abstract void bindViews(T resolver, V view);

    protected abstract void resolveView(T resolver);
}
