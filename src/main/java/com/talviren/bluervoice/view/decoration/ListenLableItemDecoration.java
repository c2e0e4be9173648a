package com.talviren.bluervoice.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for the horizontal row of hot labels: the given space left of each label and right of
 * the last one.
 */
public class ListenLableItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public ListenLableItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        boolean last = position == state.getItemCount() - 1;
        outRect.set(space, 0, last ? space : 0, 0);
    }
}
