/*
 * Offers a bottom popup with three share buttons and sends a fixed share message to the chosen
 * platform through Auth. The constructor builds the popup once, and show records the link and
 * displays it. Each button click builds a ShareContent with that link and a freshly saved copy of
 * the launcher icon, dispatches on the view id, then closes the popup. authCallback drives a
 * lazily created loading dialog: it is shown on start and closed on finish, and error and cancel
 * produce toasts.
 */
package com.talviren.bluervoice.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.talviren.bluervoice.R;
import com.talviren.datepicker.PopupHelper;
import com.talviren.httplib.http.util.LoadingManager;
import com.talviren.sharelib.Auth;
import com.talviren.sharelib.AuthCallback;
import com.talviren.sharelib.ShareContent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Popup for share content to wechat, moment, qq, etc.
 */
public class SharePopupUtils implements View.OnClickListener {
    private Activity activity;
    private PopupHelper popupHelper;
    /**
     * These ids are final fields with constant initializers, which is what lets onClick use them
     * as case labels.
     */
    private final int wechatButtonId = R.id.share_wechat_ib;
    private final int momentButtonId = R.id.share_moment_ib;
    private final int qqButtonId = R.id.share_qq_ib;
    private Auth auth;
    //等待框
    private LoadingManager loadingManager;
    /**
     * Set by show and read by onClick for both the link and the title link.
     */
    private String shareUrl;

    public SharePopupUtils(Activity activity) {
        this.activity = activity;
        popupHelper = new PopupHelper(activity);
        popupHelper.setAnimationStyle(R.style.popwindow_upload_anim_style);
        setupPopup();
    }

    /**
     * Save share image to cache dir.
     *
     * @param drawableId The image resource ID.
     * @return The absolute path of image. If it is null, save is failure.
     */
    private String saveShareImage(int drawableId) {
        String imagePath = null;
        try {
            //验证SDCard是否存在
            File cacheDir;
            // Prefers the external cache when external storage is mounted and falls back to the
            // internal cache otherwise; either call can yield null, which ends with a null path.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                cacheDir = getActivity().getExternalCacheDir();
            } else {
                cacheDir = getActivity().getCacheDir();
            }

            if (cacheDir == null) {
                return null;
            }
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }

            String path = cacheDir.getAbsolutePath() + "/share.png";
            //存入SD卡
            File shareImage = new File(path);
            // The same file name is reused, so each click replaces the previous image.
            if (shareImage.exists()) {
                shareImage.delete();
            }
            shareImage.createNewFile();

            Bitmap bm = BitmapFactory.decodeResource(getActivity()
                    .getResources(), drawableId);
            FileOutputStream fos = new FileOutputStream(shareImage);
            try {
                // Compresses the decoded launcher icon at quality 100; the finally block closes
                // the stream even when compress or flush throws.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            if (shareImage.exists()) {
                imagePath = path;
            }

        } catch (Throwable t) {
            // Any failure, such as a missing cache folder or a decode error, is printed and leaves
            // imagePath null, and the share still proceeds with that null path.
            t.printStackTrace();
        }
        return imagePath;
    }

    private void bindShareButtons(View popView) {
        TextView shareWechat = (TextView) popView.findViewById(wechatButtonId);
        TextView shareMoment = (TextView) popView.findViewById(momentButtonId);
        TextView shareQQ = (TextView) popView.findViewById(qqButtonId);

        shareWechat.setOnClickListener(this);
        shareMoment.setOnClickListener(this);
        shareQQ.setOnClickListener(this);
    }

    private Auth getAuth() {
        // Created on the first share and reused for later ones.
        if (auth == null) {
            auth = new Auth(getActivity());
        }
        return auth;
    }

    private LoadingManager getLoadingManager() {
        if (loadingManager == null) {
            loadingManager = new LoadingManager(getActivity());
            // Created on first use and made cancelable; dismissLoading also creates it if needed
            // before checking isShowing.
            loadingManager.setCancelable(true);
        }
        return loadingManager;
    }

    private void setupPopup() {
        View popView = popupHelper.createContentView(R.layout.pop_share_view, ViewGroup.LayoutParams.MATCH_PARENT);
        bindShareButtons(popView);
    }

    public Activity getActivity() {
        return activity;
    }

    public void show(View parent, String url) {
        this.shareUrl = url;
        // Anchors the popup at the bottom with zero x and y offsets.
        popupHelper.show(parent, Gravity.BOTTOM, 0, 0, true);
    }

    public void dismissLoading() {
        if (getLoadingManager().isShowing()) {
            getLoadingManager().dismiss();
        }
    }

    /**
     * Shared by all three share calls; onComplete routes to onFinish, so the loading dialog opened
     * in onStart is closed there.
     */
    private AuthCallback authCallback = new AuthCallback() {

        @Override
        public void onStart() {
            getLoadingManager().show(getActivity().getResources().getString(R.string.auth_hint_doing));
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            onFinish();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            throwable.printStackTrace();
            ToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.auth_hint_failure));
        }

        @Override
        public void onCancel(Platform platform, int i) {
            ToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.auth_hint_cancel));
        }

        @Override
        public void onFinish() {
            dismissLoading();
        }
    };

    @Override
    public void onClick(View v) {
        // A new ShareContent is built on every click with the same title and text resources; only
        // the link differs between shows.
        ShareContent content = new ShareContent();
        content.setTitle(getActivity().getResources().getString(R.string.share_titile));
        content.setText(getActivity().getResources().getString(R.string.share_content));
        content.setUrl(shareUrl);
        content.setTitleUrl(shareUrl);
        // Writes the launcher icon to the cache on each click; a null result is passed on
        // unchanged.
        String path = saveShareImage(R.mipmap.ic_app_launcher);
        content.setImagePath(path);
        // Clears any image URL, leaving the local path as the only image source set here.
        content.setImageUrl(null);
        content.setShareType(4);
        // Only the three share ids trigger a share; the popup is closed afterwards whatever was
        // clicked.
        switch (v.getId()) {
            case wechatButtonId:
                getAuth().shareWechat(content, authCallback);
                break;
            case momentButtonId:
                getAuth().shareWechatMoments(content, authCallback);
                break;
            case qqButtonId:
                getAuth().shareQq(content, authCallback);
                break;
            default:
                break;
        }
        popupHelper.dismiss();
    }
}
