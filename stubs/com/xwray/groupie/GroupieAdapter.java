// Stand-in for groupie's GroupieAdapter (com.xwray:groupie), which no registry serves.
package com.xwray.groupie;

/**
 * A GroupAdapter whose rows use plain GroupieViewHolders.
 */
public class GroupieAdapter extends GroupAdapter<GroupieViewHolder> {
}
