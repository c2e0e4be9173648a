/*
 * A bottom popup that lets the user take a photo or pick one from the gallery, handing the choice
 * to an ImageUploader with cropping enabled. The host must call setImageResultListener before the
 * camera and gallery buttons do anything. It shows the popup with showAtBottom and forwards its
 * activity results to handleActivityResult. Showing the popup dims the activity window, and every
 * way of closing it restores full opacity.
 */
package com.talviren.bluervoice.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.talviren.bluervoice.R;

public class UpLoadImgUtil extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private Activity activity;
    /**
     * These ids are final fields with constant initializers, so onClick can use them as case
     * labels.
     */
    private final int layoutId = R.layout.pop_up_head_img;
    private final int cameraButtonId = R.id.upload_by_camera;
    private final int galleryButtonId = R.id.upload_by_gallery;
    private final int cancelButtonId = R.id.upload_cancel;
    private final int animStyleId = R.style.popwindow_upload_anim_style;
    private ImageUploader imageUploader = null;

    /**
     * 构造函数
     *
     * @param context
     */
    public UpLoadImgUtil(Activity context) {
        this.activity = context;
        initView();
    }

    /**
     * True sets the activity window alpha to 0.7 and adds the dim-behind flag; false restores
     * alpha 1 and clears the flag. The attributes are written back with setAttributes so that the
     * change applies.
     */
    private void setWindowDimmed(boolean darken) {
        if (darken) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = 0.7f;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            activity.getWindow().setAttributes(params);
        } else {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = 1f;
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            activity.getWindow().setAttributes(params);
        }
    }

    private void initView() {
        contentView = activity.getLayoutInflater().inflate(layoutId, null);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With outside touch enabled below, a tap outside the popup dismisses it and fires the
        // dismiss listener.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
        setAnimationStyle(animStyleId);
        // A tap outside or the back key dismisses the popup directly; this removes the dim then.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowDimmed(false);
            }
        });
        bindClicks();
    }

    private void bindClicks() {
        contentView.findViewById(cameraButtonId).setOnClickListener(this);
        contentView.findViewById(galleryButtonId).setOnClickListener(this);
        contentView.findViewById(cancelButtonId).setOnClickListener(this);
        // A click on the view with id parent, which is handled separately from the buttons, also
        // closes the popup.
        contentView.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
    }

    /**
     * Closes the popup and removes the dim.
     */
    public void dismissPopup() {
        // The dismiss listener also removes the dim, so this second call only repeats it.
        this.dismiss();
        setWindowDimmed(false);
    }

    /**
     * The ratio is forwarded only once setImageResultListener has created the uploader; until then
     * it is dropped.
     */
    public void setAspectRatio(int aspectX, int aspectY) {
        if (imageUploader != null) {
            imageUploader.setAspectRatio(aspectX, aspectY);
        }
    }

    /**
     * Activity results reach the uploader only through this method; without an uploader they are
     * ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (imageUploader != null) {
            imageUploader.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showAtBottom(View parent) {
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        setWindowDimmed(true);
    }

    public void setImageResultListener(ImageUploader.OnImageResultListener resultListener) {
        // Each call builds a new uploader, dropping any aspect ratio set on the previous one, so
        // setAspectRatio must follow this call.
        imageUploader = new ImageUploader(activity);
        imageUploader.setCropEnabled(true);
        imageUploader.setOnImageResultListener(resultListener);

    }

    @Override
    public void onClick(View v) {
        // Camera and gallery act only when an uploader exists; cancel and any other id fall
        // through, and the popup closes after every click.
        switch (v.getId()) {
            case cameraButtonId:
                if (imageUploader != null) {
                    imageUploader.startCamera();
                }
                break;
            case galleryButtonId:
                if (imageUploader != null) {
                    imageUploader.openGallery();
                }
                break;
            default:
                break;
        }
        dismissPopup();
    }
}
