// Stand-in for ShareSDK's ShareSDK entry point: hands out the platforms. Sharing and signing in
// can't be had here (see Platform). Test-only: setSignedInUser(platformName, userId, userName,
// userIcon, gender) hands over a platform user, so that platform's showUser() completes with
// that user's data instead of failing.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the share / sign-in SDK.
 */
public class ShareSDK {

    private static final Map<String, Platform> PLATFORMS = new HashMap<>();
    private static final Map<String, String> USER_IDS = new HashMap<>();
    private static final Map<String, HashMap<String, Object>> USER_DATA = new HashMap<>();

    /**
     * Nothing to set up here.
     */
    public static void initSDK(Context context) {
    }

    /**
     * The platform of that name (Wechat.NAME, WechatMoments.NAME, QQ.NAME, SinaWeibo.NAME), the
     * same object on every call, or null for any other name.
     */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments();
            } else if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo();
            } else {
                return null;
            }
            PLATFORMS.put(name, platform);
        }
        return platform;
    }

    /**
     * Test-only: the user the named platform answers showUser() with, from now on. gender is "m"
     * or "f"; the user data is keyed as that platform reports it (QQ: nickname, figureurl_2,
     * gender 男/女; Wechat and WechatMoments: openid, unionid, nickname, headimgurl, sex 1/2;
     * SinaWeibo: id, name, location, gender m/f, avatar_hd). A null userId takes the user away.
     */
    public static synchronized void setSignedInUser(String platformName, String userId, String userName,
                                                    String userIcon, String gender) {
        if (userId == null) {
            USER_IDS.remove(platformName);
            USER_DATA.remove(platformName);
            return;
        }
        boolean male = "m".equals(gender);
        HashMap<String, Object> data = new HashMap<>();
        if (QQ.NAME.equals(platformName)) {
            data.put("nickname", userName);
            data.put("figureurl_2", userIcon);
            data.put("gender", male ? "男" : "女");
        } else if (SinaWeibo.NAME.equals(platformName)) {
            data.put("id", userId);
            data.put("name", userName);
            data.put("location", "");
            data.put("gender", male ? "m" : "f");
            data.put("avatar_hd", userIcon);
        } else {
            data.put("openid", userId);
            data.put("unionid", userId);
            data.put("nickname", userName);
            data.put("headimgurl", userIcon);
            data.put("sex", male ? "1" : "2");
        }
        USER_IDS.put(platformName, userId);
        USER_DATA.put(platformName, data);
    }

    static synchronized String getSignedInUserId(String platformName) {
        return USER_IDS.get(platformName);
    }

    static synchronized HashMap<String, Object> getSignedInUserData(String platformName) {
        HashMap<String, Object> data = USER_DATA.get(platformName);
        return data == null ? null : new HashMap<>(data);
    }
}
