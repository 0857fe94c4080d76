// Stand-in for groupie's GroupDataObserver (com.xwray:groupie), which no registry serves.
package com.xwray.groupie;

/**
 * Told when a group's rows have changed.
 */
public interface GroupDataObserver {
    void onChanged(Group group);
}
