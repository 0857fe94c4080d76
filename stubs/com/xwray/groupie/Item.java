// Stand-in for groupie's Item (com.xwray:groupie), which no registry serves.
package com.xwray.groupie;

import android.view.View;

/**
 * One adapter row: its layout and how to bind it.
 */
public abstract class Item<VH extends GroupieViewHolder> implements Group {

    /**
     * Fills the row's views for this item.
     */
    public abstract void bind(VH viewHolder, int position);

    /**
     * The row's layout resource; it is also the row's view type.
     */
    public abstract int getLayout();

    /**
     * Makes the view holder for a row view inflated from getLayout().
     */
    @SuppressWarnings("unchecked")
    public VH createViewHolder(View itemView) {
        return (VH) new GroupieViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public Item<?> getItem(int position) {
        if (position != 0) {
            throw new IndexOutOfBoundsException("Wanted item at position " + position + " but an Item is a Group of size 1");
        }
        return this;
    }

    @Override
    public void registerGroupDataObserver(GroupDataObserver observer) {
        // An item's row never changes by itself here, so there is nothing to report.
    }

    @Override
    public void unregisterGroupDataObserver(GroupDataObserver observer) {
    }
}
