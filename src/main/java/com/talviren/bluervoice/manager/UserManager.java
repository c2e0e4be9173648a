/*
 * Singleton holding the signed-in user, cached in memory and persisted through UserDao as a single
 * stored record. init must run first, because every method except the two getters uses the DAO.
 * checkLogin reloads the record from storage and accepts it only with a positive id and a
 * non-empty token. Otherwise it opens the login screen when given an Activity. saveUser replaces
 * the stored record, while updateUser merges fields into the cached one and saves it.
 */
package com.talviren.bluervoice.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talviren.bluervoice.login.LoginActivity;
import com.talviren.httplib.own.dao.UserDao;
import com.talviren.httplib.own.dto.UserInfoDto;

public class UserManager {

    private static UserManager instance = null;
    private UserDao userDao;
    private UserInfoDto userInfo = null;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        userDao = new UserDao(context);
    }

    public void saveUser(UserInfoDto user) {
        // All rows are deleted first, so findFirst in checkLogin returns this user.
        userDao.deleteAll();
        userDao.saveOrUpdate(user);

        this.userInfo = user;
    }

    public void clearUser() {
        // Acts only when a user is cached, so a stored record with nothing cached yet, such as
        // before checkLogin, is left in storage.
        if (userInfo != null) {
            userDao.deleteAll();

            userInfo = null;
        }
    }

    /**
     * Copies only fields that carry a value: non-empty strings, ids above 0, level, counts and
     * gold at 0 or above, and a non-null radio status. For example, gold -1 leaves the cached
     * gold, while gold 0 sets it to 0. The token is never copied. A user must already be cached by
     * saveUser or checkLogin.
     */
    public void updateUser(UserInfoDto user) {
        if (user != null) {
            if (user.getUserId() > 0) {
                userInfo.setUserId(user.getUserId());
            }
            if (user.getPhone() != null && !TextUtils.isEmpty(user.getPhone())) {
                userInfo.setPhone(user.getPhone());
            }
            if (user.getNickName() != null && !TextUtils.isEmpty(user.getNickName())) {
                userInfo.setNickName(user.getNickName());
            }
            if (user.getHeadImgUrl() != null && !TextUtils.isEmpty(user.getHeadImgUrl())) {
                userInfo.setHeadImgUrl(user.getHeadImgUrl());
            }
            if (user.getGender() != null && !TextUtils.isEmpty(user.getGender())) {
                userInfo.setGender(user.getGender());
            }
            if (user.getLevel() >= 0) {
                userInfo.setLevel(user.getLevel());
            }
            if (user.getBirthday() != null && !TextUtils.isEmpty(user.getBirthday())) {
                userInfo.setBirthday(user.getBirthday());
            }
            if (user.getSubscibeCount() >= 0) {
                userInfo.setSubscibeCount(user.getSubscibeCount());
            }
            if (user.getCollectCount() >= 0) {
                userInfo.setCollectCount(user.getCollectCount());
            }
            if (user.getHistoryCount() >= 0) {
                userInfo.setHistoryCount(user.getHistoryCount());
            }
            if (user.getThirdId() != null && !TextUtils.isEmpty(user.getThirdId())) {
                userInfo.setThirdId(user.getThirdId());
            }
            if (user.getThirdType() != null && !TextUtils.isEmpty(user.getThirdType())) {
                userInfo.setThirdType(user.getThirdType());
            }
            if (user.getGold() >= 0) {
                userInfo.setGold(user.getGold());
            }
            if (user.getRadioStatus() != null) {
                userInfo.setRadioStatus(user.getRadioStatus());
            }
            if (user.getRadioId() > 0) {
                userInfo.setRadioId(user.getRadioId());
            }
            // The merged cached object is saved, not the partial argument.
            userDao.saveOrUpdate(userInfo);
        }
    }

    public boolean checkLogin(Context context) {
        boolean isSuccess = false;
        // The cache is overwritten from storage on every check, even when the check fails.
        userInfo = userDao.findFirst();
        if (userInfo != null && userInfo.getUserId() > 0 &&
                userInfo.getToken() != null && !TextUtils.isEmpty(userInfo.getToken())) {
            isSuccess = true;
        } else {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;

                Intent intent = new Intent();
                intent = intent.setClass(activity, LoginActivity.class);
                // The Activity receives request code 101 back; a non-Activity context only gets
                // false.
                activity.startActivityForResult(intent, 101);
            }
        }
        return isSuccess;
    }

    public UserInfoDto getUserInfo() {
        return userInfo;
    }

    public String getToken() {
        return userInfo == null ? null : userInfo.getToken();
    }

}
