// Stand-in for LRecyclerView: a RecyclerView with pull-to-refresh and load-more. Given an
// LRecyclerViewAdapter, it shows the refresh header as the first row, moves the header while the
// list is pulled down at its top and refreshes when the header says so on release (or on
// refresh()), asks for the next page when scrolled to the end, and shows an empty view while the
// inner adapter has no items. refreshComplete(int) ends a refresh or a page. It shows no
// load-more footer.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.jdsjlzx.interfaces.IRefreshHeader;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

/**
 * RecyclerView with pull-to-refresh, load-more and an empty view.
 */
public class LRecyclerView extends RecyclerView {

    /** A pull moves the header by half the finger's travel. */
    private static final float DRAG_RATE = 2f;

    private IRefreshHeader refreshHeader;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private View emptyView;
    private LRecyclerViewAdapter wrapAdapter;

    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean noMore;
    private boolean refreshing;
    private boolean loadingMore;

    private float lastY = -1;
    private float sumOffSet;
    private boolean pulling;

    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public LRecyclerView(Context context) {
        super(context);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            wrapAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        wrapAdapter = adapter instanceof LRecyclerViewAdapter ? (LRecyclerViewAdapter) adapter : null;
        if (wrapAdapter != null) {
            wrapAdapter.setRefreshHeader(pullRefreshEnabled ? refreshHeader : null);
            wrapAdapter.registerAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        updateEmptyView();
    }

    public void setRefreshHeader(IRefreshHeader refreshHeader) {
        this.refreshHeader = refreshHeader;
        syncRefreshHeader();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        if (!enabled && refreshHeader != null) {
            refreshHeader.onReset();
        }
        syncRefreshHeader();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * noMore true: the last page is loaded, so scrolling to the end asks for nothing until the
     * next refresh (which clears it) or setNoMore(false).
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Shown while the inner adapter has no items, hidden otherwise.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /**
     * Starts a refresh: back to the top, the header shows it is refreshing, and the refresh
     * listener is called (at once, on this thread).
     */
    public void refresh() {
        scrollToPosition(0);
        if (hasRefreshHeader()) {
            refreshHeader.onRefreshing();
        }
        startRefresh();
    }

    /**
     * Ends the refresh or the page being loaded. pageSize is the caller's page size; with no
     * footer shown here it changes nothing else.
     */
    public void refreshComplete(int pageSize) {
        if (refreshing) {
            refreshing = false;
            if (hasRefreshHeader()) {
                refreshHeader.refreshComplete();
            }
        }
        loadingMore = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                sumOffSet = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = (e.getRawY() - lastY) / DRAG_RATE;
                lastY = e.getRawY();
                sumOffSet += delta;
                if (hasRefreshHeader() && !refreshing && isOnTop()) {
                    if (!pulling) {
                        pulling = true;
                        refreshHeader.onPrepare();
                    }
                    refreshHeader.onMove(delta, sumOffSet);
                    if (refreshHeader.getVisibleHeight() > 0) {
                        // The header takes this move; the list does not scroll.
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                sumOffSet = 0;
                if (pulling && hasRefreshHeader() && !refreshing && refreshHeader.onRelease()) {
                    startRefresh();
                }
                pulling = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            loadMoreIfAtEnd();
        }
    }

    private void startRefresh() {
        refreshing = true;
        noMore = false;
        loadingMore = false;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Asks for the next page when the last row shows, the list has items, and no refresh or page
     * is under way.
     */
    private void loadMoreIfAtEnd() {
        if (loadMoreListener == null || !loadMoreEnabled || noMore || refreshing || loadingMore
                || wrapAdapter == null || wrapAdapter.getInnerAdapter().getItemCount() == 0) {
            return;
        }
        if (lastVisiblePosition() >= wrapAdapter.getItemCount() - 1) {
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }

    private int lastVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = -1;
            for (int p : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
            return last;
        }
        return -1;
    }

    private boolean hasRefreshHeader() {
        return pullRefreshEnabled && refreshHeader != null;
    }

    /**
     * The list is at its top while the refresh header's row is laid out.
     */
    private boolean isOnTop() {
        return wrapAdapter != null && refreshHeader.getHeaderView().getParent() != null;
    }

    private void syncRefreshHeader() {
        if (wrapAdapter != null) {
            wrapAdapter.setRefreshHeader(pullRefreshEnabled ? refreshHeader : null);
        }
    }

    private void updateEmptyView() {
        if (emptyView != null && getAdapter() != null) {
            int count = wrapAdapter != null ? wrapAdapter.getInnerAdapter().getItemCount() : getAdapter().getItemCount();
            emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
