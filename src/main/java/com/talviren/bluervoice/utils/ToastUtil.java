/*
 * Shows toasts from any thread by posting to the main looper and reusing a single static Toast.
 * Each showToast call starts a short-lived thread that posts to the main-thread handler. Under the
 * lock, the first call creates the Toast and later calls change its text and duration, so a new
 * message replaces the one on screen.
 */
package com.talviren.bluervoice.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {


    static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created from the context of the first call to reach the main thread; once it exists, later
     * contexts are not used.
     */
    static Toast toast = null;
    private static Toast cachedToast = null;
    static Object lock = new Object();

    public static void show(final Context context, final String message) {
        // A null context is ignored without showing anything; the message always lasts
        // LENGTH_LONG.
        if (context != null) {
            showToast(context, message, Toast.LENGTH_LONG);
        }
    }



    public static void showToast(final Context context,final String message, final int duration) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (toast != null) {
                                toast.setText(message);
                                toast.setDuration(duration);
                            } else {
                                toast = Toast.makeText(context, message, duration);
                            }
                            toast.show();
                        }
                    }
                });
            }
        }).start();
    }

    public static void showToast(final Context context, final int message, final int duration) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (toast != null) {
                                // Here the message is a string resource id, resolved by Toast
                                // rather than by the caller.
                                toast.setText(message);
                                toast.setDuration(duration);
                            } else {
                                toast = Toast.makeText(context, message, duration);
                            }
                            toast.show();
                        }
                    }
                });
            }
        }).start();
    }
}
