/*
 * Produces Gaussian-blurred bitmaps with GaussBlur. It either blurs off the main thread into an
 * ImageView or blurs synchronously from a snapshot of a view's drawing cache.
 */
package com.talviren.bluervoice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.talviren.gaussblur.GaussBlur;

public class GaussianBlurUtils {
    public static void applyBlur(Context context, final ImageView imageView, final Bitmap bitmap) {
        // Any null argument makes the call a no-op.
        if (imageView != null && context != null && bitmap != null) {
            new AsyncTask<ImageView, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(ImageView... params) {
                    return blurInBackground(params);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    showBlurred(result);
                }

                protected Bitmap blurInBackground(ImageView... params) {
                    // The radius is a fifth of the bitmap's height, so a 500-pixel-tall bitmap
                    // blurs with radius 100.
                    int width = bitmap.getHeight();
                    Bitmap blur = new GaussBlur().blur(bitmap, width / 5);
                    if (blur == null)
                        return null;
                    return blur;
                }

                // Runs on the UI thread; a null result leaves the ImageView unchanged.
                protected void showBlurred(Bitmap result) {
                    if (result != null)
                        imageView.setImageBitmap(result);
                }
            }.execute();
        }
    }

    static Bitmap captureBlur(Context context, View view) {
        if (view != null && context != null) {
            try {
                // Any exception from capturing or blurring is printed and turns into a null
                // result.
                view.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
                Bitmap blur = new GaussBlur().blur(bitmap, 150);
                return blur;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
