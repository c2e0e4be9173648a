// Stand-in for LRecyclerView's LRecyclerViewAdapter: wraps the app's adapter, putting the refresh
// header's view (given by LRecyclerView while pull refresh is on) and the addHeaderView views
// above its items, and reporting taps on its items to an OnItemClickListener.
package com.github.jdsjlzx.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.interfaces.IRefreshHeader;
import com.github.jdsjlzx.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The adapter an LRecyclerView is given: header rows first, then the inner adapter's items.
 * Changes the inner adapter reports are passed on, shifted by the header rows.
 */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_REFRESH_HEADER = -1000000;
    /** Header view i has view type TYPE_HEADER_BASE + i. */
    private static final int TYPE_HEADER_BASE = TYPE_REFRESH_HEADER + 1;

    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headerViews = new ArrayList<>();
    private IRefreshHeader refreshHeader;
    private OnItemClickListener onItemClickListener;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition + getHeadersCount(), toPosition + getHeadersCount());
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Adds a row above the items (below the refresh header and the headers added before).
     */
    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyDataSetChanged();
    }

    /**
     * The first view added with addHeaderView, or null.
     */
    public View getHeaderView() {
        return headerViews.isEmpty() ? null : headerViews.get(0);
    }

    RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    /**
     * Set by LRecyclerView: the refresh header shown as the first row, or null for none.
     */
    void setRefreshHeader(IRefreshHeader header) {
        if (refreshHeader != header) {
            refreshHeader = header;
            notifyDataSetChanged();
        }
    }

    /**
     * Whether the row at this position is a header (the refresh header or an added view).
     */
    public boolean isHeader(int position) {
        return position >= 0 && position < getHeadersCount();
    }

    private int getHeadersCount() {
        return (refreshHeader != null ? 1 : 0) + headerViews.size();
    }

    private boolean isHeaderType(int viewType) {
        return viewType >= TYPE_REFRESH_HEADER && viewType < TYPE_HEADER_BASE + headerViews.size();
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (refreshHeader != null) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            position--;
        }
        if (position < headerViews.size()) {
            return TYPE_HEADER_BASE + position;
        }
        return innerAdapter.getItemViewType(position - headerViews.size());
    }

    @Override
    public long getItemId(int position) {
        return isHeader(position) ? RecyclerView.NO_ID : innerAdapter.getItemId(position - getHeadersCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View header = null;
        if (viewType == TYPE_REFRESH_HEADER) {
            header = refreshHeader.getHeaderView();
        } else if (isHeaderType(viewType)) {
            header = headerViews.get(viewType - TYPE_HEADER_BASE);
        }
        if (header == null) {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(header) {
        };
        // A header view exists once: its holder is dropped rather than pooled when it goes off
        // screen, and a new holder takes the view when it comes back.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (isHeader(position)) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - getHeadersCount(), payloads);
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int itemPosition = holder.getAdapterPosition() - getHeadersCount();
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && itemPosition >= 0
                            && onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, itemPosition);
                    }
                }
            });
        }
    }

    /**
     * In a grid, header rows take the whole width; items keep the inner adapter's span sizes.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup innerLookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeader(position)) {
                        return grid.getSpanCount();
                    }
                    return innerLookup.getSpanSize(position - getHeadersCount());
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (isHeaderType(holder.getItemViewType())) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        } else {
            innerAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!isHeaderType(holder.getItemViewType())) {
            innerAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!isHeaderType(holder.getItemViewType())) {
            innerAdapter.onViewRecycled(holder);
        }
    }
}
