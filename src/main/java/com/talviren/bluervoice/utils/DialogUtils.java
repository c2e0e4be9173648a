/*
 * Wraps an AlertDialog built around a caller's layout that contains cancel_tv and confirm_tv
 * views. createView must run first; until then show and dismiss do nothing. Confirm only notifies
 * the listener and leaves closing to it. Every dismissal, whatever its cause, reports the
 * manualDismiss flag through onDismiss.
 */
package com.talviren.bluervoice.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.talviren.bluervoice.R;

public class DialogUtils {
    private final Context context;
    private AlertDialog dialog;
    /**
     * Reported to onDismiss. dismiss() sets it false and the cancel button sets it true, so a
     * back-key dismiss reports the last value set.
     */
    private boolean manualDismiss = true;
    private OnCallBackListener callBackListener;

    public DialogUtils(Context context) {
        this.context = context;
    }

    private void bindButtons(View v) {
        View cancelView = v.findViewById(R.id.cancel_tv);
        View confirmView = v.findViewById(R.id.confirm_tv);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    manualDismiss = true;
                    dialog.dismiss();
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBackListener != null) {
                    callBackListener.onConfirm();
                }
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public View createView(int layoutId, int style) {
        // A style of -1 selects the app's default dialog style.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), style == -1 ? R.style.dialog : style);
        View v = LayoutInflater.from(getContext()).inflate(layoutId, null);
        builder.setView(v);
        dialog = builder.create();
        // The back key closes the dialog, but touching outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(getClass().getCanonicalName(), "onDismiss: 取消弹窗 isManual = " + manualDismiss);
                if (callBackListener != null) {
                    callBackListener.onDismiss(manualDismiss);
                }
            }
        });
        // Both ids must be present in the inflated layout, since their views get listeners without
        // a null check.
        bindButtons(v);
        return v;
    }

    public void setCallBackListener(OnCallBackListener listener) {
        callBackListener = listener;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            // Set before dismissing so the dismiss listener reports a programmatic close.
            manualDismiss = false;
            dialog.dismiss();
        }
    }

    public interface OnCallBackListener {
        public void onConfirm();

        public void onDismiss(boolean isManual);
    }
}
