package com.talviren.bluervoice.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

/**
 * Card list spacing: the given space left, right and above each card, and below the last one.
 * Header rows get none.
 */
public class IntercomItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public IntercomItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (isHeader(parent, position)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        boolean last = position == state.getItemCount() - 1;
        outRect.set(space, space, space, last ? space : 0);
    }

    /**
     * True for the pull-to-refresh header and added header rows of an LRecyclerViewAdapter.
     */
    private static boolean isHeader(RecyclerView parent, int position) {
        return parent.getAdapter() instanceof LRecyclerViewAdapter
                && ((LRecyclerViewAdapter) parent.getAdapter()).isHeader(position);
    }
}
