/*
 * Maps each purpose of a verification code to a fixed string code from "0" to "5", which getValue
 * returns.
 */
package com.talviren.httplib.own.type;

public enum CodeType {
    REGIST("0"),//注册
    FIND_PWD("1"),//找回登陆密码
    OLD_PHONE("2"),//原手机验证
    BIND_PHONE("3"),//更换绑定手机
    WITHDRAWAL("4"),//提现
    THIRD_BIND_PHONE("5");//三方注册绑定手机号

    private String value;

    CodeType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
    //0、注册； 1、找回登录密码；2、原手机验证；3、更换绑定手机;4、提现;5、三方注册绑定手机号;

}
