package com.talviren.bluervoice.utils;

import android.content.Context;

/**
 * Size conversions for views.
 */
public class ViewUtil {

    /**
     * Converts a size in dp to whole pixels for the screen density, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
