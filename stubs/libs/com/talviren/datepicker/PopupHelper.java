// Stand-in for the maker's datepicker library's PopupHelper: a PopupWindow holding one inflated
// layout, shown at a gravity over an anchor's window, optionally dimming the activity behind it.
// The callers use several names for the same two steps; each is here: createContentView,
// inflateContentView, inflateContent and setContentLayout set the content; show, showAt and
// showAtView show it.
package com.talviren.datepicker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Wraps a PopupWindow for an activity.
 */
public class PopupHelper {

    private static final float DIM_ALPHA = 0.5f;

    private final Activity activity;
    private final PopupWindow popupWindow;

    public PopupHelper(Activity activity) {
        this.activity = activity;
        popupWindow = new PopupWindow(activity);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    public void setAnimationStyle(int animationStyle) {
        popupWindow.setAnimationStyle(animationStyle);
    }

    /**
     * Inflates layoutRes as the popup's content, width wide (a size or MATCH_PARENT /
     * WRAP_CONTENT) and as tall as it needs, and returns the inflated view.
     */
    public View createContentView(int layoutRes, int width) {
        View view = LayoutInflater.from(activity).inflate(layoutRes, null);
        popupWindow.setContentView(view);
        popupWindow.setWidth(width);
        return view;
    }

    /** Same as createContentView. */
    public View inflateContentView(int layoutRes, int width) {
        return createContentView(layoutRes, width);
    }

    /** Same as createContentView. */
    public View inflateContent(int layoutRes, int width) {
        return createContentView(layoutRes, width);
    }

    /** Same as createContentView. */
    public View setContentLayout(int layoutRes, int width) {
        return createContentView(layoutRes, width);
    }

    /**
     * Shows the content at gravity (offset x, y) in the anchor's window; dim darkens the activity
     * behind it until the popup is dismissed.
     */
    public void show(View anchor, int gravity, int x, int y, boolean dim) {
        if (dim) {
            setBackgroundAlpha(DIM_ALPHA);
        }
        popupWindow.showAtLocation(anchor, gravity, x, y);
    }

    /** Same as show. */
    public void showAt(View anchor, int gravity, int x, int y, boolean dim) {
        show(anchor, gravity, x, y, dim);
    }

    /** Same as show. */
    public void showAtView(View anchor, int gravity, int x, int y, boolean dim) {
        show(anchor, gravity, x, y, dim);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
