// Stand-in for ShareSDK's Platform: one sharing / sign-in platform (QQ, WeChat, ...).
// Sharing and signing in can't be had here: share() and showUser() reach the listener's onError
// (posted on the main looper) with an exception saying the service isn't available; nothing is
// shared and nobody is signed in. Only a user handed over by the test-only
// ShareSDK.setSignedInUser makes showUser() reach onComplete with that user's data.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * A platform the app shares to or signs in with; obtained from ShareSDK.getPlatform.
 */
public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Whether an account is stored, i.e. an earlier user-info request completed.
     */
    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    /**
     * Forgets the stored account.
     */
    public void removeAccount(boolean removeCookie) {
        db.setUserId(null);
    }

    /**
     * Chooses between the platform's app and a web page for signing in; no effect here.
     */
    public void SSOSetting(boolean disabled) {
    }

    /**
     * Signs in and fetches the user's data. Completes only for a user handed over with
     * ShareSDK.setSignedInUser; otherwise fails as the service isn't available.
     */
    public void showUser(String account) {
        final PlatformActionListener l = listener;
        final String userId = ShareSDK.getSignedInUserId(name);
        final HashMap<String, Object> data = ShareSDK.getSignedInUserData(name);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    if (l != null) {
                        l.onError(Platform.this, ACTION_USER_INFOR,
                                new IllegalStateException(name + " sign-in is not available"));
                    }
                } else {
                    db.setUserId(userId);
                    if (l != null) {
                        l.onComplete(Platform.this, ACTION_USER_INFOR, data);
                    }
                }
            }
        });
    }

    /**
     * Shares nothing: the listener hears that the service isn't available.
     */
    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onError(Platform.this, ACTION_SHARE,
                            new IllegalStateException(name + " sharing is not available"));
                }
            }
        });
    }

    /**
     * What a share carries.
     */
    public static class ShareParams {

        private String title;
        private String titleUrl;
        private String text;
        private String url;
        private String imageUrl;
        private String imagePath;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
