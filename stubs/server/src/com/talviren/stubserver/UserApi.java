/*
 * Serves the account, third-party-link, collect, subscription, history and wallet paths in memory.
 * register maps each path to a handler that reads the request through Call, fails with Call.fail
 * (whose message and code become the reply), changes the shared Store and returns a payload whose
 * optional reMsg becomes the reply message. Steps that need an SMS code call c.checkCode with the
 * type sendCode issued for that phone or account: 0 to register, 5 to register with a third-party
 * link, 1 to reset, 2 for the old phone, 3 for the new phone, 4 to withdraw. A profile that
 * thirdRegister kept in pendingThirds is copied to the user only if register with the same
 * thirdType and thirdId comes later. Gold from recharge is credited only by the rechargePaid test
 * hook.
 */
package com.talviren.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.talviren.stubserver.Call.fail;
import static com.talviren.stubserver.Views.with;

/**
 * The paths of UserRequest: accounts, SMS codes, third-party links, collects, subscriptions,
 * listening history, purchases and the wallet.
 */
final class UserApi {

    private UserApi() {
    }

    static void register(Map<String, Call.Route> r) {
        r.put("/app/user/regist", UserApi::register);
        r.put("/app/user/login", UserApi::login);
        r.put("/app/user/third/register", UserApi::thirdRegister);
        r.put("/app/user/third/bind", UserApi::thirdBind);
        r.put("/app/user/third/list", UserApi::thirdList);
        r.put("/app/user/code", UserApi::sendCode);
        r.put("/app/user/reset/pwd", UserApi::resetPwd);
        r.put("/app/user/modify/pwd", UserApi::modifyPwd);
        r.put("/app/user/info", c -> with("userInfo", c.store.userInfo(c.user(), c.str("token"))));
        r.put("/app/user/modify", UserApi::modify);
        r.put("/app/user/phone/old", UserApi::phoneOld);
        r.put("/app/user/phone/bind", UserApi::phoneBind);
        r.put("/app/user/clientId/add", UserApi::clientIdAdd);
        r.put("/app/user/clientId/remove", UserApi::clientIdRemove);
        r.put("/app/user/collect", UserApi::collect);
        r.put("/app/user/collect/list", UserApi::collectList);
        r.put("/app/user/subscribe", UserApi::subscribeList);
        r.put("/app/user/listen/list", UserApi::listenList);
        r.put("/app/once/buy", UserApi::buy);
        r.put("/app/user/recharge", UserApi::recharge);
        r.put("/app/user/wallet/query", UserApi::wallet);
        r.put("/app/user/finance", UserApi::finance);
        r.put("/app/user/content/list", c -> {
            Store.User u = c.user();
            return with("userContentList", Views.arr(Views.page(u.spendRows, c.start(), c.limit())));
        });
        r.put("/app/user/withdraw/apply", UserApi::withdraw);
    }

    // ---- accounts ----

    private static JsonObject register(Call c) {
        String phone = c.need("phone", "请输入手机号");
        String pwd = c.need("loginPwd", "请输入密码");
        String thirdId = c.str("thirdId");
        String thirdType = c.str("thirdType");
        boolean bind = thirdId != null && thirdType != null;
        Store.User u = c.store.userByPhone(phone);
        if (u != null && !bind) {
            throw fail("该手机号已注册");
        }
        if (u != null && !u.pwd.equals(pwd)) {
            throw fail("该手机号已注册，密码错误");
        }
        c.checkCode(phone, bind ? "5" : "0");
        if (u == null) {
            u = c.store.newUser(phone, pwd);
            JsonObject profile = bind ? c.store.pendingThirds.get(thirdType + ":" + thirdId) : null;
            if (profile != null) {
                for (String key : new String[]{"nickName", "headImgUrl", "gender"}) {
                    if (profile.has(key)) {
                        u.info.add(key, profile.get(key));
                    }
                }
            }
        }
        if (bind) {
            JsonObject profile = c.store.pendingThirds.remove(thirdType + ":" + thirdId);
            link(c.store, u, thirdType, thirdId, profile != null && profile.has("nickName")
                    ? profile.get("nickName").getAsString() : u.nick());
        }
        return with("userInfo", c.store.userInfo(u, c.store.newToken(u)));
    }

    private static JsonObject login(Call c) {
        String phone = c.need("phone", "请输入手机号");
        String pwd = c.need("loginPwd", "请输入密码");
        Store.User u = c.store.userByPhone(phone);
        if (u == null) {
            throw fail("该手机号未注册");
        }
        if (!u.pwd.equals(pwd)) {
            throw fail("密码错误");
        }
        return with("userInfo", c.store.userInfo(u, c.store.newToken(u)));
    }

    /** Third-party login: status "0" with the user when the account is linked, else "1" (go and bind a phone). */
    private static JsonObject thirdRegister(Call c) {
        String key = c.need("thirdType", "缺少登录平台") + ":" + c.need("thirdId", "缺少第三方账号");
        Integer userId = c.store.thirdLinks.get(key);
        JsonObject out = new JsonObject();
        if (userId != null) {
            Store.User u = c.store.users.get(userId);
            out.addProperty("status", "0");
            out.add("userInfo", c.store.userInfo(u, c.store.newToken(u)));
        } else {
            JsonObject profile = new JsonObject();
            if (c.str("nickName") != null) {
                profile.addProperty("nickName", c.str("nickName"));
            }
            if (c.str("headImg") != null) {
                profile.addProperty("headImgUrl", c.str("headImg"));
            }
            if ("0".equals(c.str("gender")) || "1".equals(c.str("gender"))) {
                profile.addProperty("gender", c.str("gender"));
            }
            c.store.pendingThirds.put(key, profile);
            out.addProperty("status", "1");
            out.addProperty("reMsg", "请绑定手机号");
        }
        return out;
    }

    private static JsonObject thirdBind(Call c) {
        Store.User u = c.user();
        String type = c.need("thirdType", "缺少登录平台");
        String id = c.need("thirdId", "缺少第三方账号");
        link(c.store, u, type, id, c.str("nickName") != null ? c.str("nickName") : id);
        return Views.ok();
    }

    private static void link(Store s, Store.User u, String type, String id, String name) {
        String key = type + ":" + id;
        Integer other = s.thirdLinks.get(key);
        if (other != null && other != u.id()) {
            throw fail("该第三方账号已绑定其他用户");
        }
        s.thirdLinks.put(key, u.id());
        u.thirds.put(key, name);
    }

    private static JsonObject thirdList(Call c) {
        Store.User u = c.user();
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : u.thirds.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("thirdType", e.getKey().substring(0, e.getKey().indexOf(':')));
            o.addProperty("thirdName", e.getValue());
            list.add(o);
        }
        return with("userThirdList", list);
    }

    /** Makes a 6-digit code; its "SMS" is a console line. */
    private static JsonObject sendCode(Call c) {
        String phone = c.need("phone", "请输入手机号");
        String type = c.need("type", "验证码类型有误");
        boolean exists = c.store.userByPhone(phone) != null;
        switch (type) {
            case "0":
                if (exists) {
                    throw fail("该手机号已注册");
                }
                break;
            case "3":
                if (exists) {
                    throw fail("该手机号已被其他账号绑定");
                }
                break;
            case "1":
            case "2":
                if (!exists) {
                    throw fail("该手机号未注册");
                }
                break;
            case "4":
            case "5":
                break;
            default:
                throw fail("验证码类型有误");
        }
        String code = c.store.newCode(phone, type);
        System.out.println("SMS " + phone + " " + type + ": " + code);
        JsonObject out = new JsonObject();
        out.addProperty("reMsg", "验证码已发送");
        return out;
    }

    private static JsonObject resetPwd(Call c) {
        String phone = c.need("phone", "请输入手机号");
        String pwd = c.need("newPwd", "请输入新密码");
        Store.User u = c.store.userByPhone(phone);
        if (u == null) {
            throw fail("该手机号未注册");
        }
        c.checkCode(phone, "1");
        u.pwd = pwd;
        return Views.ok();
    }

    private static JsonObject modifyPwd(Call c) {
        Store.User u = c.user();
        if (!u.pwd.equals(c.str("loginPwd"))) {
            throw fail("原密码错误");
        }
        u.pwd = c.need("newPwd", "请输入新密码");
        return Views.ok();
    }

    private static JsonObject modify(Call c) {
        Store.User u = c.user();
        if (c.str("nickName") != null) {
            u.info.addProperty("nickName", c.str("nickName"));
        }
        String gender = c.str("gender");
        if (gender != null) {
            if (!"0".equals(gender) && !"1".equals(gender)) {
                throw fail("性别有误");
            }
            u.info.addProperty("gender", gender);
        }
        if (c.str("headImg") != null) {
            u.info.addProperty("headImgUrl", c.str("headImg"));
        }
        if (c.str("birthday") != null) {
            u.info.addProperty("birthday", c.str("birthday"));
        }
        return with("userInfo", c.store.userInfo(u, c.str("token")));
    }

    private static JsonObject phoneOld(Call c) {
        Store.User u = c.user();
        String phone = c.need("phone", "请输入手机号");
        if (!phone.equals(u.phone())) {
            throw fail("手机号与当前账号不一致");
        }
        c.checkCode(phone, "2");
        return Views.ok();
    }

    private static JsonObject phoneBind(Call c) {
        Store.User u = c.user();
        String phone = c.need("phone", "请输入手机号");
        if (c.store.userByPhone(phone) != null) {
            throw fail("该手机号已被其他账号绑定");
        }
        c.checkCode(phone, "3");
        u.info.addProperty("phone", phone);
        return Views.ok();
    }

    private static JsonObject clientIdAdd(Call c) {
        c.user().clientId = c.need("clientId", "缺少clientId");
        return Views.ok();
    }

    /** The app's logout: forgets the push client id and ends the token. */
    private static JsonObject clientIdRemove(Call c) {
        c.user().clientId = null;
        c.store.tokens.remove(c.str("token"));
        JsonObject out = new JsonObject();
        out.addProperty("reMsg", "已退出登录");
        return out;
    }

    // ---- collects, subscriptions, history ----

    private static JsonObject collect(Call c) {
        Store.User u = c.user();
        String type = c.str("type");
        int id = c.integer("id", -1);
        if (type == null || "5".equals(type) || c.store.item(type, id) == null) {
            throw fail("内容不存在");
        }
        String key = type + ":" + id;
        if ("1".equals(c.str("action"))) {
            u.collects.remove(key);
            u.collects.add(key);
            JsonObject out = new JsonObject();
            out.addProperty("reMsg", "收藏成功");
            return out;
        } else if ("2".equals(c.str("action"))) {
            u.collects.remove(key);
            JsonObject out = new JsonObject();
            out.addProperty("reMsg", "已取消收藏");
            return out;
        }
        throw fail("操作类型有误");
    }

    private static JsonObject collectList(Call c) {
        Store.User u = c.user();
        String type = c.need("type", "收藏类型有误");
        String[] keys = {null, "albumList", "videoList", "bookList", "articleList"};
        int t;
        try {
            t = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            t = 0;
        }
        if (t < 1 || t > 4) {
            throw fail("收藏类型有误");
        }
        List<JsonObject> items = new ArrayList<>();
        List<String> newestFirst = new ArrayList<>(u.collects);
        java.util.Collections.reverse(newestFirst);
        for (String key : newestFirst) {
            if (!key.startsWith(type + ":")) {
                continue;
            }
            JsonObject item = c.store.item(type, Integer.parseInt(key.substring(key.indexOf(':') + 1)));
            items.add(t == 1 ? Views.album(item, u) : t == 2 ? Views.video(item, u, false)
                    : t == 3 ? Views.book(item, u) : Views.article(item, u));
        }
        return with(keys[t], Views.arr(Views.page(items, c.start(), c.limit())));
    }

    private static JsonObject subscribeList(Call c) {
        Store.User u = c.user();
        List<JsonObject> list = new ArrayList<>();
        for (int radioId : u.subscribes) {
            list.add(0, Views.radio(c.store, Store.find(c.store.radios, "radioId", radioId), u, false));
        }
        return with("radioList", Views.arr(Views.page(list, c.start(), c.limit())));
    }

    private static JsonObject listenList(Call c) {
        Store.User u = c.user();
        List<JsonObject> list = new ArrayList<>();
        for (int musicId : u.history) {
            list.add(Views.music(c.store.musicById.get(musicId), u));
        }
        return with("musicList", Views.arr(Views.page(list, c.start(), c.limit())));
    }

    // ---- money ----

    /** Buys an album ("1"), video ("2") or book ("3") with gold. */
    private static JsonObject buy(Call c) {
        Store.User u = c.user();
        String type = c.str("type");
        int id = c.integer("id", -1);
        JsonObject item = "1".equals(type) || "2".equals(type) || "3".equals(type) ? c.store.item(type, id) : null;
        if (item == null) {
            throw fail("内容不存在");
        }
        if (u.bought.contains(type + ":" + id)) {
            throw fail("您已购买过该内容");
        }
        double price = item.get("price").getAsDouble();
        if (price <= 0) {
            throw fail("该内容免费，无需购买");
        }
        c.store.spend(u, price, "购买" + Store.KIND_NAMES[Integer.parseInt(type)] + "《" + item.get("title").getAsString() + "》");
        u.bought.add(type + ":" + id);
        JsonObject out = new JsonObject();
        out.addProperty("reMsg", "购买成功");
        return out;
    }

    /** Starts a recharge: answers unpaid pay info; the gold comes only with the test's markRechargePaid. */
    private static JsonObject recharge(Call c) {
        Store.User u = c.user();
        double amount = c.dbl("amount");
        if (amount <= 0) {
            throw fail("充值金额有误");
        }
        String payType = c.str("payType");
        if (!"1".equals(payType) && !"2".equals(payType)) {
            throw fail("请选择支付方式");
        }
        int id = c.store.nextId();
        JsonObject rec = new JsonObject();
        rec.addProperty("rechargeId", id);
        rec.addProperty("userId", u.id());
        rec.addProperty("amount", amount);
        rec.addProperty("paid", false);
        c.store.recharges.add(rec);
        return payInfo(payType, "R" + id, amount, "金币充值");
    }

    /** Fake pay info for the Alipay ("1") or WeChat ("2") SDK; nothing can complete it but a test hook. */
    static JsonObject payInfo(String payType, String tradeNo, double amount, String subject) {
        JsonObject out = new JsonObject();
        if ("2".equals(payType)) {
            JsonObject w = new JsonObject();
            w.addProperty("appId", "WECHAT_APP_ID");
            w.addProperty("partnerId", "stub-partner");
            w.addProperty("prepayId", "stub-prepay-" + tradeNo);
            w.addProperty("nonceStr", Long.toHexString(Store.now()));
            w.addProperty("timeStamp", String.valueOf(Store.now() / 1000));
            w.addProperty("packageValue", "Sign=WXPay");
            w.addProperty("sign", "stub-sign");
            out.add("wechatInfo", w);
        } else {
            out.addProperty("payInfo", "app_id=stub&out_trade_no=" + tradeNo + "&total_amount=" + Store.text(amount)
                    + "&subject=" + subject + "&sign=stub");
        }
        return out;
    }

    /** Test hook: credits every recharge of the user still waiting for payment, 10 gold a yuan as the app shows. */
    static void rechargePaid(Store s, Store.User u) {
        boolean any = false;
        for (JsonObject rec : s.recharges) {
            if (rec.get("userId").getAsInt() == u.id() && !rec.get("paid").getAsBoolean()) {
                rec.addProperty("paid", true);
                s.addGold(u, rec.get("amount").getAsDouble() * 10, "充值");
                any = true;
            }
        }
        if (!any) {
            throw new IllegalStateException("no recharge of " + u.phone() + " is waiting for payment");
        }
    }

    private static JsonObject wallet(Call c) {
        Store.User u = c.user();
        JsonObject w = new JsonObject();
        w.addProperty("balance", u.gold());
        w.addProperty("points", u.points);
        return with("userWalletInfo", w);
    }

    private static JsonObject finance(Call c) {
        Store.User u = c.user();
        List<JsonObject> rows = "2".equals(c.str("type")) ? u.pointRows : u.goldRows;
        return with("userFinanceList", Views.arr(Views.page(rows, c.start(), c.limit())));
    }

    /** Withdraws points to an Alipay account; needs the SMS code of type 4 sent to that account. */
    private static JsonObject withdraw(Call c) {
        Store.User u = c.user();
        double price = c.dbl("withdrawPrice");
        if (price <= 0) {
            throw fail("提现金额有误");
        }
        String account = c.need("alipayAccount", "请输入支付宝账号");
        c.need("realName", "请输入真实姓名");
        if (u.points < price) {
            throw fail("可提现余额不足");
        }
        c.checkCode(account, "4");
        c.store.addPoints(u, price, "2", "提现到支付宝 " + account);
        JsonObject out = new JsonObject();
        out.addProperty("reMsg", "提现申请已提交");
        return out;
    }
}
