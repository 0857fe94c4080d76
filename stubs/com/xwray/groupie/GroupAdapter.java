// Stand-in for groupie's GroupAdapter (com.xwray:groupie), which no registry serves.
package com.xwray.groupie;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of groups. Each row's view type is its item's layout.
 */
public class GroupAdapter<VH extends GroupieViewHolder> extends RecyclerView.Adapter<VH>
        implements GroupDataObserver {

    private final List<Group> groups = new ArrayList<>();
    /** The item whose view type was asked for last: RecyclerView creates a holder for it next. */
    private Item<?> lastItemForViewType;

    public void add(@NonNull Group group) {
        group.registerGroupDataObserver(this);
        groups.add(group);
        // Unlike groupie, whose add reports only the new group's rows through
        // notifyItemRangeInserted, this stub calls notifyDataSetChanged, so every row is rebound
        // and no insert animation runs.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Group group : groups) {
            count += group.getItemCount();
        }
        return count;
    }

    @NonNull
    public Item<?> getItem(int position) {
        int start = 0;
        for (Group group : groups) {
            int size = group.getItemCount();
            if (position < start + size) {
                return group.getItem(position - start);
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("Requested position " + position + " in group adapter but there are only " + start + " items");
    }

    @Override
    public int getItemViewType(int position) {
        Item<?> item = getItem(position);
        lastItemForViewType = item;
        return item.getLayout();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Item<VH> item = (Item<VH>) itemForViewType(viewType);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return item.createViewHolder(itemView);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull VH holder, int position) {
        Item<VH> item = (Item<VH>) getItem(position);
        item.bind(holder, position);
    }

    @Override
    public void onChanged(Group group) {
        // Groupie reports only the changed group's range with notifyItemRangeChanged; here any
        // change redraws all rows.
        notifyDataSetChanged();
    }

    private Item<?> itemForViewType(int layout) {
        if (lastItemForViewType != null && lastItemForViewType.getLayout() == layout) {
            return lastItemForViewType;
        }
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            Item<?> item = getItem(i);
            if (item.getLayout() == layout) {
                return item;
            }
        }
        throw new IllegalStateException("Could not find an item with layout " + layout);
    }
}
