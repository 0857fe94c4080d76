// Stand-in for groupie's Section (com.xwray:groupie), which no registry serves.
package com.xwray.groupie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An ordered list of groups shown one after another; changes are passed on to the adapter.
 */
public class Section implements Group, GroupDataObserver {

    private final List<Group> children = new ArrayList<>();
    private final List<GroupDataObserver> observers = new ArrayList<>();
    private boolean hideWhenEmpty;

    public Section() {
    }

    public void addAll(Collection<? extends Group> groups) {
        if (groups.isEmpty()) {
            return;
        }
        for (Group group : groups) {
            group.registerGroupDataObserver(this);
        }
        children.addAll(groups);
        notifyObservers();
    }

    /**
     * Replaces all the section's groups with the given ones.
     */
    public void replaceAll(Collection<? extends Group> groups) {
        for (Group group : children) {
            group.unregisterGroupDataObserver(this);
        }
        children.clear();
        for (Group group : groups) {
            group.registerGroupDataObserver(this);
        }
        children.addAll(groups);
        notifyObservers();
    }

    public void clear() {
        if (children.isEmpty()) {
            return;
        }
        for (Group group : children) {
            group.unregisterGroupDataObserver(this);
        }
        children.clear();
        notifyObservers();
    }

    /**
     * Whether the section shows nothing while it has no groups. This section has no header or
     * footer, so an empty one shows no rows either way.
     */
    public void setHideWhenEmpty(boolean hide) {
        hideWhenEmpty = hide;
    }

    private boolean isHidden() {
        return hideWhenEmpty && children.isEmpty();
    }

    @Override
    public int getItemCount() {
        if (isHidden()) {
            return 0;
        }
        int count = 0;
        for (Group group : children) {
            count += group.getItemCount();
        }
        return count;
    }

    @Override
    public Item<?> getItem(int position) {
        int start = 0;
        for (Group group : children) {
            int size = group.getItemCount();
            if (position < start + size) {
                return group.getItem(position - start);
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("Wanted item at " + position + " but there are only " + start + " items");
    }

    @Override
    public void onChanged(Group group) {
        notifyObservers();
    }

    @Override
    public void registerGroupDataObserver(GroupDataObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void unregisterGroupDataObserver(GroupDataObserver observer) {
        observers.remove(observer);
    }

    private void notifyObservers() {
        for (GroupDataObserver observer : new ArrayList<>(observers)) {
            observer.onChanged(this);
        }
    }
}
