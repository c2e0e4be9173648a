package com.talviren.bluervoice.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talviren.bluervoice.base.BaseRecyclerAdapter;

/**
 * Spacing for the Taegyo list: the given space left, right and above each item. The adapter's
 * header (view type 0) gets none, so it stays full width.
 */
public class TaegyoLinearItemDecoration extends RecyclerView.ItemDecoration {
    private BaseRecyclerAdapter adapter;
    private int space;

    public TaegyoLinearItemDecoration(BaseRecyclerAdapter adapter, int space) {
        this.adapter = adapter;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || adapter.getItemViewType(position) == 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(space, space, space, 0);
    }
}
