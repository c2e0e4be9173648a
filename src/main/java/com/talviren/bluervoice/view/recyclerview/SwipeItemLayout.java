/*
 * Reveals the menu by scrolling the whole row sideways, so getScrollX() is the one piece of
 * open/closed state that isOpen, the touch handlers and the animation all read and write. A
 * gesture flows from onInterceptTouchEvent, which records the down point and decides whether to
 * take the gesture, through startDrag once a horizontal move passes the touch slop, to
 * onTouchEvent, which makes the row follow the finger. On release, onTouchEvent settles the row
 * through open or close. Both go through smoothScrollTo, whose Scroller animation computeScroll
 * advances frame by frame.
 */
package com.talviren.bluervoice.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row that swipes open to the left to show its menu buttons. The first child is the row's
 * content and fills the row; the children after it are the menu buttons, laid out in order right
 * of the content at the content's height. Released past half the menu width the row opens fully,
 * otherwise it closes; a tap on the content of an open row closes it.
 */
public class SwipeItemLayout extends ViewGroup {
    /**
     * Distance in pixels, scaled for screen density, that the finger must travel sideways before a
     * drag starts.
     */
    private final int touchSlop;
    private final Scroller scroller;
    private float downX;
    private float downY;
    /**
     * Finger x at the previous move; each move scrolls by the difference from it, not from downX.
     */
    private float lastX;
    private boolean dragging;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    /**
     * True while the menu is fully shown.
     */
    public boolean isOpen() {
        int menuWidth = getMenuWidth();
        // The menuWidth > 0 test keeps a row whose menu children are all GONE from counting as
        // open, since its scroll of 0 would otherwise satisfy >= 0.
        return menuWidth > 0 && getScrollX() >= menuWidth;
    }

    /**
     * Slides the row back over its menu.
     */
    public void close() {
        smoothScrollTo(0);
    }

    private void open() {
        smoothScrollTo(getMenuWidth());
    }

    /**
     * Sums the measured widths of the visible children after the first, so it is 0 until the row
     * has been measured; for example, buttons of 80 and 120 px give 200.
     */
    private int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() != GONE) {
                width += menu.getMeasuredWidth();
            }
        }
        return width;
    }

    private void smoothScrollTo(int x) {
        // Stopping a running animation first makes the new one start from where the row is now,
        // over 200 ms; invalidate() leads to a draw, which calls computeScroll.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset() stays true until the animation ends, and postInvalidate() asks for
        // the next frame, so this loop steps the scroll until the target is reached.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        // resolveSize gives the content's own size within the parent's limits; for an EXACTLY spec
        // of 1080 the result is 1080, and the content is then remeasured to fill it exactly.
        int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
        if (content.getMeasuredWidth() != width || content.getMeasuredHeight() != height) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // Every menu child is measured at the row's exact height; a fixed layout width is kept
        // exactly, otherwise the button measures itself with no width limit.
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            int menuWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    0, menu.getLayoutParams().width);
            menu.measure(menuWidthSpec, menuHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        View content = getChildAt(0);
        // The menus begin at the content's right edge, outside the visible area until the row
        // scrolls; GONE menus take no space, matching getMenuWidth.
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        int left = content.getMeasuredWidth();
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            menu.layout(left, 0, left + menu.getMeasuredWidth(), menu.getMeasuredHeight());
            left += menu.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Stopping the animation lets a touch catch a moving row where it is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // A touch on the content of an open row is taken, so that a tap closes it.
                return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Only a move that is past the slop and more sideways than vertical becomes a
                // drag, so vertical moves stay with the list for scrolling.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag(ev);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastX = ev.getX();
        // Keeps the parent list from taking the rest of this gesture for its own scrolling.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // Returning true on down keeps the rest of the gesture coming here when no child
                // took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dx = ev.getX() - downX;
                    // The same slop test as in onInterceptTouchEvent, since events reach here
                    // directly when no child handled the down.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        startDrag(ev);
                    }
                    return true;
                }
                // Moving the finger left raises the scroll, clamped to 0 through menu width;
                // scrollX 50 with lastX 300 and a new x of 280 gives 70.
                int x = getScrollX() + (int) (lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // With a 200 px menu, a scroll of 101 opens the row and a scroll of 100 closes
                    // it.
                    if (getScrollX() > getMenuWidth() / 2) {
                        open();
                    } else {
                        close();
                    }
                } else if (getScrollX() > 0) {
                    close();
                }
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A recycled row comes back closed.
        scroller.abortAnimation();
        // Aborting first leaves the scroller finished, so the reset to 0 is not undone by a
        // pending animation step.
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }
}
