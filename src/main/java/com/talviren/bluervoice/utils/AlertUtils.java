/*
 * Builds and shows AlertDialog instances for the Activity most recently passed to getInstance.
 * That Activity is held only through a weak reference, so the helper does not keep a closed screen
 * alive. getInstance lazily creates one shared object and rebinds it on every call, so callers
 * fetch it right before building a dialog. createDialog returns the shown dialog and makes it
 * non-cancelable. The two show methods funnel into showDialogWithCancel, which returns nothing.
 */
package com.talviren.bluervoice.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;

import java.lang.ref.WeakReference;

public class AlertUtils {
    /**
     * Shared by every caller; it is created on the first getInstance call and is not reassigned
     * afterwards.
     */
    private static AlertUtils instance;

    /**
     * Replaced on each getInstance call; get() yields null once the Activity has been
     * garbage-collected.
     */
    private WeakReference<Activity> activityRef;

    private AlertUtils() {
    }

    private Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * Because of the rebinding here, a dialog built later uses the most recent Activity, not one
     * passed earlier.
     */
    public static AlertUtils getInstance(Activity activity) {
        if (instance == null)
            instance = new AlertUtils();
        return instance.setActivity(activity);
    }

    private AlertUtils setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        return this;
    }

    public Dialog createDialog(String strTitle, String strMsg,
                               OnClickListener OkListener, String okmsg,
                               OnClickListener CancelListener, String cancelMsg) {
        Builder builder = new AlertDialog.Builder(getActivity());
        if (strTitle != null) {
            builder.setTitle(strTitle);
        }
        if (strMsg != null) {
            builder.setMessage(strMsg);
        }
        if (OkListener != null) {
            // A button appears only when its listener is non-null, and a null label falls back to
            // the built-in default text.
            builder.setPositiveButton(okmsg == null ? "确定" : okmsg, OkListener);
        }
        if (CancelListener != null) {
            builder.setNegativeButton(cancelMsg == null ? "取消" : cancelMsg, CancelListener);
        }
        // Neither the back key nor an outside tap can close this dialog, so callers supply a
        // button or keep the returned Dialog to dismiss it.
        builder.setCancelable(false);
        return builder.show();
    }

    public void showDialog(String strTitle, String strMsg,
                           OnClickListener OkListener, String okmsg,
                           OnClickListener CancelListener) {
        showDialogWithCancel(strTitle, strMsg, OkListener, okmsg, CancelListener, null, null);
    }

    public void showCancelableDialog(String strTitle, String strMsg,
                                     OnClickListener OkListener, String okmsg,
                                     OnClickListener CancelListener, DialogInterface.OnCancelListener cancelListener) {
        // A null negative label makes showDialogWithCancel use its default negative text.
        showDialogWithCancel(strTitle, strMsg, OkListener, okmsg, CancelListener, null, cancelListener);
    }

    public void showDialogWithCancel(String strTitle, String strMsg,
                                     OnClickListener OkListener, String okMsg,
                                     OnClickListener CancelListener, String cancelMsg, DialogInterface.OnCancelListener cancelListener) {
        Builder builder = new AlertDialog.Builder(getActivity());
        if (strTitle != null) {
            builder.setTitle(strTitle);
        }
        if (strMsg != null) {
            builder.setMessage(strMsg);
        }
        if (OkListener != null) {
            builder.setPositiveButton(okMsg == null ? "确定" : okMsg, OkListener);
        }
        if (CancelListener != null) {
            builder.setNegativeButton(cancelMsg == null ? "取消" : cancelMsg, CancelListener);
        }
        // Unlike createDialog, this leaves cancelable at the builder default of true, so a
        // back-key cancel reaches this listener.
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        builder.show();
    }

    static class NoOpListener implements OnClickListener {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {

        }

    }
}
