/*
 * On the first global layout pass only, replaces the view's background with a blurred snapshot of
 * the view itself.
 */
package com.talviren.bluervoice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

final class BlurLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    View view;
    Context context;
    private boolean blurDone = false;

    @Override
    public void onGlobalLayout() {
        // The flag is set before capturing, so a null capture is never retried, for example when
        // view or context is still null.
        if (!blurDone) {
            blurDone = true;
            Bitmap blur = GaussianBlurUtils.captureBlur(context, view);
            if (null != blur) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), blur);
                view.setBackground(drawable);
                Log.d(getClass().getCanonicalName(), "blurView drawable=" + drawable);
            }
        }
    }
}
