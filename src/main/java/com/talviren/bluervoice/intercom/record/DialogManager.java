/*
 * Drives one recording dialog through its states. showRecordingDialog builds and shows it;
 * showRecording, showWantCancel and showTooShort then swap the icon, the volume image and the
 * label; updateVoiceLevel changes the volume image; dismissDialog closes it. Every update first
 * checks isShowing, so calls made before showRecordingDialog or after dismissDialog do nothing.
 * showPrepared does the same as showRecording.
 */
package com.talviren.bluervoice.intercom.record;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;

/**
 * 录音对话框管理：录音中、松开取消、时间过短三种状态及音量显示
 */
public class DialogManager {

    private Context context;
    private Dialog dialog;
    private ImageView iconView;
    private ImageView voiceView;
    private TextView labelView;

    public DialogManager(Context context) {
        this.context = context;
    }

    /**
     * 显示录音对话框
     */
    public void showRecordingDialog() {
        // Each call builds a new Dialog and inflates a new layout, and the three view fields are
        // rebound to that layout before any state is shown.
        dialog = new Dialog(context, R.style.record_dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_record, null);
        dialog.setContentView(view);
        iconView = (ImageView) view.findViewById(R.id.record_icon_iv);
        voiceView = (ImageView) view.findViewById(R.id.record_voice_iv);
        labelView = (TextView) view.findViewById(R.id.record_label_tv);
        dialog.show();
        showRecording();
    }

    /**
     * 录音器已就绪
     */
    public void showPrepared() {
        showRecording();
    }

    /**
     * 正在录音
     */
    public void showRecording() {
        if (isShowing()) {
            iconView.setImageResource(R.mipmap.record_recorder_icon);
            voiceView.setVisibility(View.VISIBLE);
            labelView.setText(R.string.record_dialog_up_cancel);
        }
    }

    /**
     * 松开手指取消发送
     */
    public void showWantCancel() {
        if (isShowing()) {
            iconView.setImageResource(R.mipmap.record_cancel_icon);
            voiceView.setVisibility(View.GONE);
            labelView.setText(R.string.record_dialog_release_cancel);
        }
    }

    /**
     * 录音时间过短
     */
    public void showTooShort() {
        if (isShowing()) {
            iconView.setImageResource(R.mipmap.record_too_short_icon);
            voiceView.setVisibility(View.GONE);
            labelView.setText(R.string.record_dialog_too_short);
        }
    }

    public void dismissDialog() {
        if (isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so isShowing stays false until
        // showRecordingDialog runs again.
        dialog = null;
    }

    /**
     * 更新音量图片
     *
     * @param level 音量等级 1~6
     */
    public void updateVoiceLevel(int level) {
        if (isShowing()) {
            // The level goes to the image's drawable unchanged; the 1 to 6 range is not checked
            // here.
            voiceView.setImageLevel(level);
        }
    }

    private boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
