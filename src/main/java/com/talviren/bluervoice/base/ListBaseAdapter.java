/*
 * Holds a list of items for RecyclerView adapters, leaving view creation and binding to
 * subclasses: the base onCreateViewHolder returns null and onBindViewHolder does nothing. It
 * offers replace, append, clear, read, remove, update and prepend operations, and each one that
 * changes the list notifies the view. Positions map straight to list indices, since there is no
 * header offset.
 */
package com.talviren.bluervoice.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListBaseAdapter<T> extends RecyclerView.Adapter {

    protected ArrayList<T> items = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return items == null || items.isEmpty() ? 0 : items.size();
    }

    /**
     * 设置数据，清除原有数据
     *
     * @param data
     */
    public void setData(Collection<T> data) {
        // The data must not be null. An empty collection clears the list.
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 添加更多数据，不清除原有数据
     *
     * @param data
     */
    public void addData(Collection<T> data) {
        int size = items.size();
        // The insertion range starts at the old size. For example, 20 items plus 7 new ones notify
        // positions 20 through 26. An empty collection adds nothing, so no notification is sent.
        if (items.addAll(data)) {
            notifyItemRangeInserted(size, data.size());
        }
    }

    /**
     * 清除所有数据
     */
    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取全部数据
     *
     * @return
     */
    public List<T> getData() {
        return items == null ? new ArrayList<T>() : items;
    }

    /**
     * 获取指定位置的数据项
     *
     * @param position
     * @return
     */
    public T getItem(int position) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        // An empty list yields null for any position. Otherwise the position must be in range.
        return items.get(position);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 修改指定位置的数据项
     *
     * @param position
     * @param item
     */
    public void setItem(int position, T item) {
        // Negative positions and an empty list are ignored. A position past the end is caught
        // here, and the view is still notified.
        if (position < 0 || items == null || items.isEmpty()) {
            return;
        }
        try {
            items.set(position, item);

        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * 在第一位添加一项
     *
     * @param item
     */
    public void addItemFirst(T item) {
        // A null item is ignored. Otherwise it becomes index 0 and all existing items shift by
        // one.
        if (item == null || items == null) {
            return;
        }
        items.add(0, item);
        notifyDataSetChanged();
    }

}
