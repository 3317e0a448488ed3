/*
 * Each row is created from the layout that matches its view type, initHolder prepares each new
 * holder once, and each bind stores the item on the holder before bindItem fills the row. The list
 * is kept by reference, not copied: setData swaps it and addData appends to it in place, so the
 * caller's list changes along with it.
 */
package com.garlavo.etn.ui.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of one list of items. With one layout every row uses it; with several, the view type
 * a subclass returns is the layout id to inflate.
 */
public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context context;
    protected List<T> data;
    protected int[] layoutIds;

    public BaseItemAdapter(Context context, List<T> data, int... layoutIds) {
        this.context = context;
        this.data = data;
        this.layoutIds = layoutIds;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives every position the first layout; a subclass with several layouts overrides this to
        // return the layout id itself.
        return layoutIds[0];
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Falls back to the first layout when the view type matches none of the ids; for example,
        // ids {10, 20} with type 30 inflate 10.
        int layoutId = layoutIds[0];
        for (int id : layoutIds) {
            if (id == viewType) {
                layoutId = id;
            }
        }
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        ViewHolder holder = new ViewHolder(view);
        initHolder(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        T item = data.get(position);
        // Stored before bindItem so that the holder's content id reflects the item now bound.
        holder.item = item;
        bindItem(holder, item);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Called once for each created holder, before its first bind.
     */
    public void initHolder(ViewHolder holder) {

    }

    public abstract void bindItem(ViewHolder holder, T item);

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Appends in place: with notify, 3 new items added to 5 existing ones report an insertion of 3
     * at position 5. A null data list is replaced by a new list, and null items do nothing.
     */
    public void addData(List<T> items, boolean notify) {
        if (items == null) {
            return;
        }
        if (data == null) {
            data = new ArrayList<>();
        }
        int start = data.size();
        data.addAll(items);
        if (notify) {
            notifyItemRangeInserted(start, items.size());
        }
    }
}
