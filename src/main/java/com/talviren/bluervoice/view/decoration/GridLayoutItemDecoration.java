package com.talviren.bluervoice.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for grid cells: half the space on each side of a cell and the whole space below it, so
 * neighbouring cells are one space apart. Rows spanning the full width (headers, footers) get none.
 */
public class GridLayoutItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public GridLayoutItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager
                && view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            int spanSize = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanSize();
            if (spanSize >= spanCount) {
                outRect.set(0, 0, 0, 0);
                return;
            }
        }
        outRect.set(space / 2, 0, space / 2, space);
    }
}
