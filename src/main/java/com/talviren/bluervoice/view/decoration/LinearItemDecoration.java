package com.talviren.bluervoice.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

/**
 * Puts the given space between the items of a linear list: above each item of a vertical list,
 * left of each item of a horizontal one, except the first item and header rows.
 */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public LinearItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0 || isHeader(parent, position)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            outRect.set(space, 0, 0, 0);
        } else {
            outRect.set(0, space, 0, 0);
        }
    }

    /**
     * True for the pull-to-refresh header and added header rows of an LRecyclerViewAdapter.
     */
    private static boolean isHeader(RecyclerView parent, int position) {
        return parent.getAdapter() instanceof LRecyclerViewAdapter
                && ((LRecyclerViewAdapter) parent.getAdapter()).isHeader(position);
    }
}
