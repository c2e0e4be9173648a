/*
 * Wraps ShareSDK for QQ and WeChat: authorisation asks for the user's profile through showUser,
 * and sharing sends content from a ShareContent to QQ, WeChat friends or WeChat Moments. The
 * constructor initialises ShareSDK with the application context, so an instance must be created
 * before the other methods are used. Each public method fetches its platform, attaches a listener
 * that relays SDK events to an AuthCallback, starts the action and returns the platform. The
 * listeners forward results only for the matching action type, but every SDK event also calls
 * onFinish.
 */
package com.talviren.sharelib;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class Auth {

    public Auth(Context context) {
        // Any initialisation failure, including one caused by a null context, is printed and
        // swallowed, so the constructor does not throw.
        try {
            ShareSDK.initSDK(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the auth listener and then asks the platform for the user's profile. The callback
     * must be non-null here, because onStart is called on it unconditionally.
     */
    private Platform bindAuthListener(final Platform platform, final AuthCallback callback) {
        //授权回调
        callback.onStart();

        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Events for any action other than ACTION_USER_INFOR skip onComplete but still
                // reach onFinish.
                if (i == Platform.ACTION_USER_INFOR) {
                    callback.onComplete(platform, i, hashMap);
                }
                callback.onFinish();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (i == Platform.ACTION_USER_INFOR) {
                    callback.onError(platform, i, throwable);
                }
                callback.onFinish();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (i == Platform.ACTION_USER_INFOR) {
                    callback.onCancel(platform, i);
                }
                callback.onFinish();
            }
        });
        // The listener has to be set before this call, because the SDK reports the showUser result
        // through it.
        platform.showUser(null);
        return platform;
    }

    private void bindShareListener(Platform platform, final AuthCallback callback) {
        // With a null callback no listener is attached, but the calling share method still starts
        // the share.
        if (callback != null) {
            callback.onStart();
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                    if (action == Platform.ACTION_SHARE) {
                        callback.onComplete(platform, action, hashMap);
                    }
                    callback.onFinish();
                }

                @Override
                public void onError(Platform platform, int action, Throwable throwable) {
                    if (action == Platform.ACTION_SHARE) {
                        callback.onError(platform, action, throwable);
                    }
                    callback.onFinish();
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    if (action == Platform.ACTION_SHARE) {
                        callback.onCancel(platform, action);
                    }
                    callback.onFinish();
                }
            });
        }
    }

    /**
     * 微信授权
     */
    public Platform authWechat(AuthCallback callback) {
        final Platform wechat = ShareSDK.getPlatform(Wechat.NAME);

        bindAuthListener(wechat, callback);

        if (wechat.isAuthValid()) {
            wechat.removeAccount(true);
        }
        return wechat;

    }


    /**
     * QQ分享
     */
    public Platform shareQq(ShareContent content, final AuthCallback callback) {
        // The QQ share uses title, titleUrl and text. It copies the image URL and image path only
        // when TextUtils.isEmpty reports them as non-null and non-empty.
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle(content.getTitle());
        sp.setTitleUrl(content.getTitleUrl()); // 标题的超链接
        sp.setText(content.getText());
        if (!TextUtils.isEmpty(content.getImageUrl())) {
            sp.setImageUrl(content.getImageUrl());
        }
        if (!TextUtils.isEmpty(content.getImagePath())) {
            sp.setImagePath(content.getImagePath());
        }

        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        bindShareListener(qq, callback);
        qq.share(sp);
        return qq;
    }

    /**
     * QQ授权
     */
    public Platform authQq(final AuthCallback callback) {
        final Platform qq = ShareSDK.getPlatform(QQ.NAME);

        bindAuthListener(qq, callback);
        qq.SSOSetting(false);

        if (qq.isAuthValid()) {
            qq.removeAccount(true);
        }
        return qq;

    }

    /**
     * 朋友圈分享
     */
    public Platform shareWechatMoments(ShareContent content, AuthCallback callback) {
        // Unlike QQ, the Moments share passes shareType and url and ignores titleUrl. Images are
        // again set only when non-empty.
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setShareType(content.getShareType());
        sp.setTitle(content.getTitle());
        sp.setText(content.getText());
        sp.setUrl(content.getUrl());
        if (!TextUtils.isEmpty(content.getImageUrl())) {
            sp.setImageUrl(content.getImageUrl());
        }
        if (!TextUtils.isEmpty(content.getImagePath())) {
            sp.setImagePath(content.getImagePath());
        }
        final Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        bindShareListener(wechatMoments, callback);
        wechatMoments.share(sp);
        return wechatMoments;
    }

    /**
     * 分享给微信好友
     */
    public Platform shareWechat(ShareContent content, AuthCallback callback) {
        // Fills the same fields as the Moments share, but targets the WeChat friends platform.
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setShareType(content.getShareType());
        sp.setTitle(content.getTitle());
        sp.setText(content.getText());
        sp.setUrl(content.getUrl());
        if (!TextUtils.isEmpty(content.getImageUrl())) {
            sp.setImageUrl(content.getImageUrl());
        }
        if (!TextUtils.isEmpty(content.getImagePath())) {
            sp.setImagePath(content.getImagePath());
        }
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        bindShareListener(wechat, callback);
        wechat.share(sp);
        return wechat;
    }

}
