/*
 * Shows a dialog built from a caller-supplied layout and wires its cancel and confirm text views.
 * showDialog inflates the layout, shows it and binds both buttons. Cancel closes the dialog
 * through dismiss, while confirm only forwards to the listener, which is read at click time and so
 * may be set before or after showDialog.
 */
package com.talviren.bluervoice.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talviren.bluervoice.R;

/**
 * @desc 完善信息
 */

public class SelfInfoDialogUtils {

    private final Context context;
    /**
     * Replaced on each showDialog call, so dismiss closes only the most recent dialog.
     */
    private AlertDialog dialog;
    private OnConfirmListener confirmListener;

    public SelfInfoDialogUtils(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }


    public View showDialog(int layout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // The layout must contain TextViews with ids cancel_tv and confirm_tv, because bindButtons
        // calls setOnClickListener on both without a null check.
        View view = LayoutInflater.from(getContext()).inflate(layout, null);
        builder.setView(view);
        dialog = builder.create();
        dialog.setCancelable(true);
        // The back key still cancels the dialog, but a tap outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        bindButtons(view);
        return view;
    }

    /**
     * 确定取消
     */
    private void bindButtons(View view) {
        TextView cancel = (TextView) view.findViewById(R.id.cancel_tv);
        TextView confirm = (TextView) view.findViewById(R.id.confirm_tv);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirm leaves the dialog open, so the listener must call dismiss if the dialog
                // should close.
                if (null != confirmListener) {
                    confirmListener.onConfirm();
                }
            }
        });
    }

    /**
     * 确定
     */
    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }


    public void dismiss() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    //确定回调
    public interface OnConfirmListener {
        void onConfirm();
    }

}
