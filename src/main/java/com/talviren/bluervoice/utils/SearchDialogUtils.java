/*
 * Wraps a dialog holding a SearchView that can be cancelled with the back key but not by touching
 * outside. show displays the dialog and starts the view's animation. Any dismissal, through
 * dismiss() or the back key, stops the animation and then notifies the optional OnDismissListener.
 * The dialog is built once in the constructor and reused.
 */
package com.talviren.bluervoice.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.view.SearchView;

public class SearchDialogUtils implements DialogInterface.OnDismissListener {
    private Context context;
    private AlertDialog dialog;
    private OnDismissListener dismissListener;
    private SearchView searchView;

    public SearchDialogUtils(Context context) {
        this.context = context;
        buildDialog();
    }

    private Context getContext() {
        return this.context;
    }

    private void buildDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.dialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_search_device_view, null);
        builder.setView(view);
        dialog = builder.create();
        dialog.setCancelable(true);// 设置按返回键时是否取消对话框
        dialog.setCanceledOnTouchOutside(false);// 设置点击Dialog外部区域时是否取消对话框
        dialog.setOnDismissListener(this);

        // The search view is looked up in the inflated layout so that show and onDismiss can drive
        // its animation.
        searchView = (SearchView) view.findViewById(R.id.search_view);

    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            searchView.startAnimation();
        }
    }

    public void setOnDismissListener(OnDismissListener listener){
        this.dismissListener = listener;
    }

    public void dismiss(){
        if(dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs on every dismissal path, because this object is the dialog's own dismiss listener.
        searchView.stopAnimation();
        if(dismissListener != null){
            dismissListener.onDismiss();
        }
    }

    /**
     * Dialog取消时接口回调
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
