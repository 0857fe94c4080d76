// Stand-in for groupie's Group (com.xwray:groupie), which no registry serves.
package com.xwray.groupie;

/**
 * A run of adapter rows: one Item, or a Section of groups.
 */
public interface Group {

    int getItemCount();

    Item<?> getItem(int position);

    void registerGroupDataObserver(GroupDataObserver observer);

    void unregisterGroupDataObserver(GroupDataObserver observer);
}
