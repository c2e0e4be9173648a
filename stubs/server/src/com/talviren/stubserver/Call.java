package com.talviren.stubserver;

import com.google.gson.JsonObject;

/**
 * One API call as a handler sees it: the request's parameters, the state, and the helpers to read
 * typed parameters, find the caller by token, and refuse with a readable message.
 */
final class Call {

    /** A handler of one path: returns the payload fields of a successful reply. */
    interface Route {
        JsonObject handle(Call c) throws Exception;
    }

    /** A refused call: its reCode (not "0") and reMsg. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final String TOKEN_EXPIRED = "401";

    final Store store;
    final Params params;

    Call(Store store, Params params) {
        this.store = store;
        this.params = params;
    }

    static Fail fail(String message) {
        return new Fail("1", message);
    }

    /** The parameter, or null when absent or blank. */
    String str(String name) {
        String v = params.get(name);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    String need(String name, String message) {
        String v = str(name);
        if (v == null) {
            throw fail(message);
        }
        return v;
    }

    int integer(String name, int absent) {
        String v = str(name);
        if (v == null) {
            return absent;
        }
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw fail("参数有误：" + name);
        }
    }

    long longValue(String name) {
        String v = str(name);
        try {
            return v == null ? -1 : Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw fail("参数有误：" + name);
        }
    }

    double dbl(String name) {
        String v = str(name);
        try {
            return v == null ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw fail("金额有误");
        }
    }

    int start() {
        return Math.max(0, integer("start", 0));
    }

    int limit() {
        return integer("limit", 20);
    }

    /** The caller, found by the token; a missing or unknown token answers the token-expired code. */
    Store.User user() {
        Store.User u = optUser();
        if (u == null) {
            throw new Fail(TOKEN_EXPIRED, "登录已失效，请重新登录");
        }
        return u;
    }

    /** The caller when a valid token came along, else null (catalogue calls). */
    Store.User optUser() {
        String token = str("token");
        return token == null ? null : store.userByToken(token);
    }

    /** Checks and uses up the SMS code last sent to this phone for this code type. */
    void checkCode(String phone, String type) {
        String code = need("code", "请输入验证码");
        String sent = store.codes.get(phone + ":" + type);
        if (sent == null) {
            throw fail("请先获取验证码");
        }
        if (!sent.equals(code)) {
            throw fail("验证码错误");
        }
        store.codes.remove(phone + ":" + type);
    }
}
