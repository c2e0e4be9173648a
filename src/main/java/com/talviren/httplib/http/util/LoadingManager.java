/*
 * Wraps a single ProgressDialog made in the constructor. The show and showLoading pair opens it,
 * the dismiss and hideLoading pair closes it, and the setters change the message, cancelability
 * and dismiss callback of that same dialog.
 */
package com.talviren.httplib.http.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A loading dialog with a message, shown while something runs.
 */
public class LoadingManager {
    private final ProgressDialog dialog;

    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog);
    }

    public LoadingManager(Context context) {
        dialog = new ProgressDialog(context);
        // A touch outside the dialog never closes it, but the back key still can until
        // setCancelable(false) is called.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        dialog.show();
    }

    public void show(CharSequence message) {
        dialog.setMessage(message);
        dialog.show();
    }

    public void showLoading(CharSequence message) {
        show(message);
    }

    public void dismiss() {
        // The guard makes dismiss do nothing on a dialog that never showed or is already closed,
        // so callers may call it freely.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void hideLoading() {
        dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setMessage(CharSequence message) {
        dialog.setMessage(message);
    }

    public void setOnDismissListener(final OnDismissListener listener) {
        // The adapter calls the given listener directly, so the listener must not be null.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onDismiss(d);
            }
        });
    }
}
