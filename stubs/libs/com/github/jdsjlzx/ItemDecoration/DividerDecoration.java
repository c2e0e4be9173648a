// Stand-in for LRecyclerView's DividerDecoration: a line of a given height and colour under each
// item of the list, none under the header rows of an LRecyclerViewAdapter.
package com.github.jdsjlzx.ItemDecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

/**
 * Divider line below each item; built with DividerDecoration.Builder.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int height;
    private final Paint paint = new Paint();

    private DividerDecoration(int height, int color) {
        this.height = height;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isItem(view, parent)) {
            outRect.set(0, 0, 0, height);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isItem(child, parent)) {
                int top = child.getBottom() + (int) child.getTranslationY();
                c.drawRect(child.getLeft(), top, child.getRight(), top + height, paint);
            }
        }
    }

    private static boolean isItem(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        return !(adapter instanceof LRecyclerViewAdapter && ((LRecyclerViewAdapter) adapter).isHeader(position));
    }

    /**
     * Builds a DividerDecoration; by default one pixel, light grey.
     */
    public static class Builder {

        private final Context context;
        private int height = 1;
        private int color = Color.LTGRAY;

        public Builder(Context context) {
            this.context = context;
        }

        /** The line's height, from a dimension resource. */
        public Builder setHeight(int dimenRes) {
            height = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        /** The line's colour, from a colour resource. */
        public Builder setColorResource(int colorRes) {
            color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public DividerDecoration build() {
            return new DividerDecoration(height, color);
        }
    }
}
