// Stand-in for the placeholderview library's ItemRemovedListener (com.mindorks:placeholderview), which no
// registry serves.
package com.mindorks.placeholderview.listeners;

/**
 * Told each time a card has left a SwipePlaceHolderView.
 */
public interface ItemRemovedListener {
    /**
     * @param count the number of cards still in the view (shown or waiting) after the removal
     */
    void onItemRemoved(int count);
}
