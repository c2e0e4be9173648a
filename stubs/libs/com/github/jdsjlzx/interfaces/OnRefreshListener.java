// Stand-in for LRecyclerView's OnRefreshListener: the list was pulled down (or refresh() called).
package com.github.jdsjlzx.interfaces;

/**
 * Told to reload the list from the start; end it with LRecyclerView.refreshComplete(int).
 */
public interface OnRefreshListener {

    void onRefresh();
}
