/*
 * Validates a phone number, password, repeated password and verification code. Each check shows a
 * toast from string resources for the first rule that fails and returns false, or returns true
 * without a message. The context passed in supplies both the strings and the toast.
 */
package com.talviren.bluervoice.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talviren.bluervoice.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JudgeUtils {

    private final int codeLength = 6;// 验证码长度
    private final int minPwdLength = 8;// 密码最小长度
    private final int maxPwdLength = 20;// 密码最大长度

    private Context context;

    public JudgeUtils(Context context) {
        this.context = context;
    }

    private void showToastRes(int res) {
        ToastUtil.show(getContext(), getContext().getResources().getString(res));
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * 电话合法性检测
     */
    public boolean isValidPhone(String phone) {
        // Checks run in order and stop at the first failure, so at most one toast appears: empty,
        // then non-digits, then a length other than 11, then the pattern.
        boolean isValidPhone = false;

        if (TextUtils.isEmpty(phone)) {
            showToastRes(R.string.find_pwd_input_phone_tip);
            return isValidPhone;
        }

        if (!TextUtils.isDigitsOnly(phone)) {
            showToastRes(R.string.find_pwd_input_phone_digit_tip);
            return isValidPhone;
        }

        if (phone.length() != 11) {
            showToastRes(R.string.find_pwd_input_phone_count_tip);


            return isValidPhone;
        }

        // Four alternatives of 11-digit numbers starting with 1. For example, "12345678901" passes
        // the digit and length checks but fails here, because no alternative allows 2 as the
        // second digit, while "13812345678" matches the first.
        String regex = "^(13[0-9]|15[0-9]|16[0-9]|17[0-9]|18[0-9]|19[0-9]|14[57])[0-9]{8}$"
                + "|" + "^1(34[0-8]|(3[5-9]|5[017-9]|8[278])\\d|705)\\d{7}$"//中国移动
                + "|" + "^1((3[0-2]|5[256]|8[56])\\d|709)\\d{7}$" //中国联通
                + "|" + "^1((33|53|8[09])\\d|349|700)\\d{7}$";// 中国电信
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(phone);
        if (!matcher.matches()) {
            showToastRes(R.string.find_pwd_input_right_phone_tip);
            return isValidPhone;
        }

        isValidPhone = true;
        return isValidPhone;
    }

    /**
     * 重复密码一致性检测
     *
     * @param pwd      密码
     * @param againPwd 重复密码
     */
    public boolean isPwdSame(String pwd, String againPwd) {
        boolean isPwdSame = false;

        // Only againPwd is checked for emptiness; pwd must be non-null, since equals is called on
        // it.
        if (TextUtils.isEmpty(againPwd)) {
            showToastRes(R.string.find_pwd_input_pwd_again_tip);
            return isPwdSame;
        }

        if (!pwd.equals(againPwd)) {
            showToastRes(R.string.find_pwd_input_pwd_again_not_same_tip);
            return isPwdSame;
        }

        isPwdSame = true;
        return isPwdSame;
    }

    /**
     * 6位验证码检测
     */
    public boolean isValidCode(String code) {
        boolean isValidCode = false;

        if (TextUtils.isEmpty(code)) {
            showToastRes(R.string.find_pwd_input_code_tip);
            return isValidCode;
        }

        // Only the length is checked, so "abc123" passes; the message is formatted with the
        // required length.
        if (code.length() != codeLength) {
            showToast(getContext().getResources().getString(R.string.find_pwd_input_code_count_tip, codeLength));
            return isValidCode;
        }

        isValidCode = true;
        return isValidCode;
    }

    /**
     * 密码合法性检测
     */
    public boolean isValidPwd(String pwd) {
        boolean isValidPwd = false;

        if (TextUtils.isEmpty(pwd)) {
            showToastRes(R.string.find_pwd_input_pwd_tip);
            return isValidPwd;
        }

        // The bounds are inclusive: 8 to 20 characters pass, while 7 or 21 fail.
        if (pwd.length() < minPwdLength || pwd.length() > maxPwdLength) {
            showToast(getContext().getResources().getString(R.string.find_pwd_input_pwd_count_tip, minPwdLength, maxPwdLength));
            return isValidPwd;
        }

        isValidPwd = true;
        return isValidPwd;
    }

    /**
     * toast提示
     */
    public void showToast(String toast) {
        ToastUtil.show(getContext(), toast);
    }

}
