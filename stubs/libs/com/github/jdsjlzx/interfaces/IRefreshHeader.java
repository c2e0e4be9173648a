// Stand-in for LRecyclerView's IRefreshHeader: the pull-to-refresh header that LRecyclerView
// shows above the list and moves while it is pulled.
package com.github.jdsjlzx.interfaces;

import android.view.View;

/**
 * A pull-to-refresh header, driven by LRecyclerView.
 */
public interface IRefreshHeader {

    /** The header is taken out of use (pull refresh disabled): back to its resting state. */
    void onReset();

    /** A pull at the top of the list begins. */
    void onPrepare();

    /** A refresh has started (released past the threshold, or LRecyclerView.refresh()). */
    void onRefreshing();

    /**
     * The finger moved by offSet (already damped; positive is downward) while the list is at
     * its top; sumOffSet is the total since the touch went down.
     */
    void onMove(float offSet, float sumOffSet);

    /** The finger was lifted; returns true when this starts a refresh. */
    boolean onRelease();

    /** The refresh has ended. */
    void refreshComplete();

    /** The view shown as the list's first row. */
    View getHeaderView();

    /** How much of the header shows now, in pixels. */
    int getVisibleHeight();
}
