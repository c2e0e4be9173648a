package com.talviren.bluervoice.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerView;

/**
 * A pull-to-refresh list whose rows are SwipeItemLayouts: touching the list closes every open row
 * other than the one touched, so at most one row shows its menu.
 */
public class SwipeRecyclerView extends LRecyclerView {

    public SwipeRecyclerView(Context context) {
        super(context);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            View touched = findChildViewUnder(e.getX(), e.getY());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != touched && child instanceof SwipeItemLayout && child.getScrollX() > 0) {
                    ((SwipeItemLayout) child).close();
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }
}
