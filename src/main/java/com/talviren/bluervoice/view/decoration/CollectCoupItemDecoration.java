package com.talviren.bluervoice.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

/**
 * Spacing for the collected article list: the given space left, right and below each row, and
 * above the first one. Header rows get none.
 */
public class CollectCoupItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public CollectCoupItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (isHeader(parent, position)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        boolean first = position == 0 || isHeader(parent, position - 1);
        outRect.set(space, first ? space : 0, space, space);
    }

    /**
     * True for the pull-to-refresh header and added header rows of an LRecyclerViewAdapter.
     */
    private static boolean isHeader(RecyclerView parent, int position) {
        return parent.getAdapter() instanceof LRecyclerViewAdapter
                && ((LRecyclerViewAdapter) parent.getAdapter()).isHeader(position);
    }
}
