/*
 * Converts a profile map from Sina Weibo, QQ or WeChat into an OtherAccount. parse picks the
 * converter by platform name and returns null for any other name; a null name throws from equals.
 * Each converter prints every key and value, reads its required keys, maps the platform's gender
 * code to "1" for male or "0" otherwise, and tags the account with a platform label.
 */
package com.talviren.sharelib;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class ParseOtherUser {
    public static OtherAccount parse(String platformName, String userId, HashMap<String, Object> userInfo) throws Exception {
        if (platformName.equals(SinaWeibo.NAME)) {
            return parseSinaWeibo(platformName, userInfo);
        } else if (platformName.equals(QQ.NAME)) {
            return parseQq(platformName, userInfo, userId);
        } else if (platformName.equals(Wechat.NAME)) {
            return parseWechat(platformName, userInfo);
        }
        return null;
    }

    public static OtherAccount parseSinaWeibo(String platformName, HashMap<String, Object> userInfo) throws Exception {
        OtherAccount otherAccount = new OtherAccount();
        // This loop runs outside the try, so a null map throws NullPointerException here. The QQ
        // and WeChat converters would wrap that failure instead.
        for (String key : userInfo.keySet()) {
            System.out.println("weibo parse:"+ key + ":" + userInfo.get(key));
        }

        // Every key read below must be present: a missing key makes get return null and toString
        // throw. That error is rethrown as a plain Exception with a fixed message and without the
        // original cause.
        try {
            String id = userInfo.get("id").toString();
            String name = userInfo.get("name").toString();
            String location = userInfo.get("location").toString();
            String genderStr = userInfo.get("gender").toString();
            String avatarUrl = userInfo.get("avatar_hd").toString();
            //  f女人 ，m男人
            if (genderStr.equals("m")) {
                otherAccount.setGender("1");
            } else {
                otherAccount.setGender("0");
            }

            otherAccount.setUserId(id);
            otherAccount.setUserName(name);
            // Weibo gives a single location string, which is stored as the province; country and
            // city stay null.
            otherAccount.setProvince(location);
            otherAccount.setHeadImg(avatarUrl);

            otherAccount.setOtherType("SinaWeibo");
            return otherAccount;
        } catch (Exception e) {
            throw new Exception("第三方账户转为平台账户出错");
        }
    }

    public static OtherAccount parseQq(String platformName, HashMap<String, Object> userInfo, String openId) throws Exception {
        OtherAccount otherAccount = new OtherAccount();
        try {
            for (String key : userInfo.keySet()) {
                System.out.println("qq parse:"+ key + ":" + userInfo.get(key));
            }
            String userName = userInfo.get("nickname").toString();
            String avatarUrl = userInfo.get("figureurl_2").toString();
            String gender = userInfo.get("gender").toString();

            // Only an exact match gives "1"; any other value, including an empty string, gives
            // "0".
            if (gender.equals("男")) {
                otherAccount.setGender("1");
            } else {
                otherAccount.setGender("0");
            }
            // The QQ map is not read for an id; the caller's openId becomes the user id.
            otherAccount.setUserId(openId);
            otherAccount.setUserName(userName);
            otherAccount.setHeadImg(avatarUrl);
            otherAccount.setOtherType("QQ");
            return otherAccount;
        } catch (Exception e) {
            throw new Exception("第三方账户转为平台账户出错");
        }
    }

    public static OtherAccount parseWechat(String platformName,HashMap<String, Object> userInfo) throws Exception {
        OtherAccount otherAccount = new OtherAccount();
        try {
            for (String key : userInfo.keySet()) {
                System.out.println("wechat parse:"+ key + ":" + userInfo.get(key));
            }

            String openId = userInfo.get("openid").toString();
            String unionid = userInfo.get("unionid").toString();
            String userName = userInfo.get("nickname").toString();
            String headImg = userInfo.get("headimgurl").toString();
            String sex = userInfo.get("sex").toString();

            // 微信性别 1代表男，2代表女
            if (sex.equals("1")) {
                otherAccount.setGender("1");
            } else {
                otherAccount.setGender("0");
            }

            // The openid fills both userId and openId, while unionid is required and stored
            // separately.
            otherAccount.setUserId(openId);
            otherAccount.setOpenId(openId);
            otherAccount.setUnionId(unionid);
            otherAccount.setUserName(userName);
            otherAccount.setHeadImg(headImg);
            otherAccount.setOtherType("Wechat");
            return otherAccount;
        } catch (Exception e) {
            throw new Exception("第三方账户转为平台账户出错");
        }
    }

}
