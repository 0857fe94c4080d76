// Stand-in for the placeholderview library's ExpandableViewBinder (com.mindorks:placeholderview), which no
// registry serves. Written from the binders in this app that extend it.
package com.mindorks.placeholderview;

import android.view.View;

/**
 * A ViewBinder whose item can be expanded and collapsed.
 */
public abstract class ExpandableViewBinder<T, V extends View> extends ViewBinder<T, V> {

    private final boolean parent;
    private boolean expanded;

    /**
     * @param parent   whether the item is a parent (heading) item
     * @param expanded whether the item starts expanded
     */
    public ExpandableViewBinder(T resolver, int layoutId, boolean nullable, boolean parent, boolean expanded) {
        super(resolver, layoutId, nullable);
        this.parent = parent;
        this.expanded = expanded;
    }

    public boolean isParent() {
        return parent;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (!expanded) {
            expanded = true;
            bindExpand(getResolver());
        }
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            bindCollapse(getResolver());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    void bindView(View view, int position) {
        super.bindView(view, position);
        bindToggle(getResolver(), (V) view);
    }

    protected abstract void bindToggle(T resolver, V view);

    protected abstract void bindExpand(T resolver);

    protected abstract void bindCollapse(T resolver);

    protected abstract void bindParentPosition(int parentPosition);

    protected abstract void bindChildPosition(int childPosition);

    protected abstract void bindAnimation(int parentPosition, int childPosition, V toggleView);
}
