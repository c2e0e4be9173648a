/*
 * Serves as a generic RecyclerView adapter for a list of items with an optional single header view
 * at position 0. View type 0 marks the header and type 1 every data row. Adapter positions after
 * the header are shifted by one when the header exists. Subclasses create and bind the item
 * holders, and this class attaches a click listener that reports the item index and item. When
 * attached to a grid layout, or when a view is laid out in a staggered grid, position 0 spans the
 * full row.
 */
package com.talviren.bluervoice.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<T> items = new ArrayList<>();
    // 头布局
    private View headerView;
    // 项点击事件
    private OnItemClickListener onItemClickListener;

    /**
     * 获取数据项数量
     *
     * @return
     */
    @Override
    public int getItemCount() {
        // For example, 5 items plus a header give a count of 6, and without a header the count is
        // 5.
        int headerCount = headerView == null ? 0 : 1;
        return items.size() + headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Every data row reports type 1 unless a subclass overrides this, so createItemViewHolder
        // receives 1.
        int type = 1;
        // 位置0类型为头布局
        if (headerView != null && position == 0) {
            type = 0;
        }
        return type;
    }

    /**
     * 创建ViewHolder
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 如果有头布局则创建一个实类型为0的ViewHolder
        if (headerView != null && viewType == 0) {
            // The same header view instance is wrapped each time, so only one header holder can be
            // on screen.
            return new Holder(headerView);
        }
        // 创建数据项的ViewHolder
        return createItemViewHolder(parent, viewType);
    }

    /**
     * 由子类去创建ViewHolder
     *
     * @param parent
     * @param viewType
     * @return
     */
    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    /**
     * The item index is the position argument minus the header offset: inside a wrapping adapter
     * (LRecyclerViewAdapter) the holder's adapter position also counts the wrapper's rows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 头布局不进行绑定
        if (getItemViewType(position) == 0) {
            return;
        }

        // 获取真实位置
        final int realPosition = headerView == null ? position : position - 1;
        // 获取数据实体
        final T item = items.get(realPosition);
        // 将实体数据绑定到ViewHolder上
        bindItem(holder, realPosition, item);
        // 添加点击事件
        if (onItemClickListener != null) {
            // The listener is replaced on each bind so it captures the index and item of the
            // current binding, not those of a recycled one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index given is the item index, without the header offset.
                    onItemClickListener.onItemClick(realPosition, item);
                }
            });
        }
    }

    /**
     * 绑定数据到ViewHolder上
     *
     * @param holder
     * @param position
     * @param item
     */
    public abstract void bindItem(RecyclerView.ViewHolder holder, int position, T item);

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The span lookup is only installed if the layout manager is already set when the adapter
        // is attached.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // 头布局要占满整行
                    return getItemViewType(position) == 0 ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params == null || !(params instanceof StaggeredGridLayoutManager.LayoutParams)) {
            return;
        }

        StaggeredGridLayoutManager.LayoutParams staggeredGridLayoutManager = (StaggeredGridLayoutManager.LayoutParams) params;
        // 头布局要占整行
        staggeredGridLayoutManager.setFullSpan(holder.getAdapterPosition() == 0);
    }

    /**
     * 获取指定位置的数据项
     *
     * @param position
     * @return
     */
    public T getItem(int position) {
        // Out-of-range positions give null rather than throwing. For example, with 3 items,
        // position 3 or -1 returns null.
        if (items == null || items.isEmpty() || position < 0 || position > (items.size() - 1)) {
            return null;
        }
        return items.get(position);
    }

    /**
     * 获取真实位置
     *
     * @param holder
     * @return
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        Log.d("ContentValues", "getRealPosition: position=" + position);
        // The result is the holder's adapter position minus the header offset. It uses this
        // adapter's own positions, so it fits only when the holder position counts the same rows.
        return headerView == null ? position : position - 1;
    }

    /**
     * 设置数据，清除原有数据
     *
     * @param data
     */
    public void setData(Collection<T> data) {
        // A null or empty collection leaves the current items untouched.
        if (data == null || data.isEmpty()) {
            return;
        }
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
        if (data == null || data.isEmpty()) {
            return;
        }
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 获取全部数据
     *
     * @return
     */
    public ArrayList<T> getData() {
        if (items == null) {
            return new ArrayList<>();
        }
        // This returns the live backing list. Changes made through it bypass the change
        // notifications.
        return items;
    }

    /**
     * 获取头布局视图
     *
     * @return
     */
    public View getHeaderView() {
        return headerView;
    }

    /**
     * 设置头布局
     *
     * @param headerView
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemChanged(0);
    }

    /**
     * 设置项点击事件
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * ViewHolder，实类型为0，用来绑定头布局
     */
    public class Holder extends RecyclerView.ViewHolder {

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 项点击事件接口
     *
     * @param <T>
     */
    public interface OnItemClickListener<T> {
        void onItemClick(int position, T data);
    }
}
