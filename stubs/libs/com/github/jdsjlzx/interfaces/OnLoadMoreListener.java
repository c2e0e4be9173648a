// Stand-in for LRecyclerView's OnLoadMoreListener: the list was scrolled to its end.
package com.github.jdsjlzx.interfaces;

/**
 * Told to load the next page; end it with LRecyclerView.refreshComplete(int).
 */
public interface OnLoadMoreListener {

    void onLoadMore();
}
