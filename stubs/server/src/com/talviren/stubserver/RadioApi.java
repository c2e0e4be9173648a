package com.talviren.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.talviren.stubserver.Call.fail;
import static com.talviren.stubserver.Views.with;

/**
 * The paths of RadioRequest: subscribing, yearly VIP membership, and a host's own radio
 * (apply -> the test's approveRadio -> edit, price, members, programmes).
 */
final class RadioApi {

    private RadioApi() {
    }

    static void register(Map<String, Call.Route> r) {
        r.put("/app/radio/subscribe", RadioApi::subscribe);
        r.put("/app/radio/open/members", RadioApi::openMembers);
        r.put("/app/user/radio/apply", RadioApi::apply);
        r.put("/app/user/radio", c -> {
            Store.User u = c.user();
            return with("radioInfo", Views.radio(c.store, myRadio(c, u), u, true));
        });
        r.put("/app/user/radio/edit", RadioApi::edit);
        r.put("/app/user/radio/edit/pay", c -> {
            JsonObject radio = myRadio(c, c.user());
            double fee;
            try {
                fee = Double.parseDouble(c.need("yearFee", "请输入会员价格"));
            } catch (NumberFormatException e) {
                throw fail("会员价格有误");
            }
            if (fee < 0) {
                throw fail("会员价格有误");
            }
            radio.addProperty("yearPrice", Store.round(fee));
            return Views.ok();
        });
        r.put("/app/user/radio/members", RadioApi::members);
        r.put("/app/user/radio/program", RadioApi::programs);
        r.put("/app/user/radio/upload", RadioApi::upload);
        r.put("/app/radio/program/edit", c -> {
            JsonObject p = myProgram(c);
            if (c.str("name") != null) {
                p.addProperty("title", c.str("name"));
            }
            if (c.str("type") != null) {
                p.addProperty("isFree", "0".equals(c.str("type")) ? "0" : "1");
            }
            return Views.ok();
        });
        r.put("/app/radio/program/remove", c -> {
            JsonObject p = myProgram(c);
            myRadio(c, c.user()).getAsJsonArray("programList").remove(p);
            return Views.ok();
        });
    }

    private static JsonObject radio(Call c) {
        JsonObject radio = Store.find(c.store.radios, "radioId", c.integer("radioId", -1));
        if (radio == null) {
            throw fail("电台不存在");
        }
        return radio;
    }

    private static JsonObject subscribe(Call c) {
        Store.User u = c.user();
        JsonObject radio = radio(c);
        int id = radio.get("radioId").getAsInt();
        int count = radio.get("subscribeCount").getAsInt();
        JsonObject out = new JsonObject();
        if ("1".equals(c.str("action"))) {
            if (u.subscribes.add(id)) {
                radio.addProperty("subscribeCount", count + 1);
            }
            out.addProperty("reMsg", "订阅成功");
        } else if ("2".equals(c.str("action"))) {
            if (u.subscribes.remove(id)) {
                radio.addProperty("subscribeCount", Math.max(0, count - 1));
            }
            out.addProperty("reMsg", "已取消订阅");
        } else {
            throw fail("操作类型有误");
        }
        return out;
    }

    /** Buys a year's VIP membership of a radio with gold; the host gets it as points. */
    private static JsonObject openMembers(Call c) {
        Store.User u = c.user();
        Store s = c.store;
        JsonObject radio = radio(c);
        double price = radio.get("yearPrice").getAsDouble();
        if (radio.has("_owner") && radio.get("_owner").getAsInt() == u.id()) {
            throw fail("不能开通自己电台的会员");
        }
        if (Views.isMember(s, u, radio)) {
            throw fail("您已是该电台会员");
        }
        if (price <= 0) {
            throw fail("该电台免费收听，无需开通会员");
        }
        s.spend(u, price, "开通电台《" + radio.get("title").getAsString() + "》会员");
        s.radioMembers.get(radio.get("radioId").getAsInt()).put(u.id(), Store.now());
        radio.addProperty("totalAmount", Store.round(radio.get("totalAmount").getAsDouble() + price));
        if (radio.has("_owner")) {
            s.addPoints(s.users.get(radio.get("_owner").getAsInt()), price, "1", u.nick() + " 开通了电台会员");
        }
        JsonObject out = new JsonObject();
        out.addProperty("reMsg", "开通成功");
        return out;
    }

    private static JsonObject apply(Call c) {
        Store.User u = c.user();
        String status = u.info.get("radioStatus").getAsString();
        if ("2".equals(status)) {
            throw fail("您的申请正在审核中");
        } else if ("3".equals(status)) {
            throw fail("您已开通电台");
        } else if ("4".equals(status)) {
            throw fail("您的电台已被冻结");
        }
        JsonObject app = new JsonObject();
        app.addProperty("name", c.need("name", "请输入真实姓名"));
        app.addProperty("phone", c.need("phone", "请输入手机号"));
        app.addProperty("idcard", c.need("idcard", "请输入身份证号"));
        app.addProperty("occupation", c.need("occupation", "请输入职业"));
        app.addProperty("content", c.need("content", "请输入电台简介"));
        c.store.radioApplications.put(u.id(), app);
        u.info.addProperty("radioStatus", "2");
        JsonObject out = new JsonObject();
        out.addProperty("reMsg", "申请已提交，请等待审核");
        return out;
    }

    /** Test hook: approves the user's application and opens the radio. */
    static void approve(Store s, Store.User u) {
        if (!"2".equals(u.info.get("radioStatus").getAsString())) {
            throw new IllegalStateException(u.phone() + " has no radio application waiting");
        }
        JsonObject app = s.radioApplications.remove(u.id());
        JsonObject radio = new JsonObject();
        int radioId = s.nextId();
        radio.addProperty("radioId", radioId);
        radio.addProperty("title", u.nick() + "的电台");
        radio.addProperty("anchor", u.nick());
        radio.addProperty("coverImgUrl", s.host + "/files/seed-cover.png");
        radio.addProperty("headImgUrl", u.head() != null ? u.head() : s.host + "/files/seed-head.png");
        radio.addProperty("desc", app.get("content").getAsString());
        radio.addProperty("playCount", 0);
        radio.addProperty("subscribeCount", 0);
        radio.addProperty("yearPrice", 0.0);
        radio.addProperty("totalAmount", 0.0);
        radio.addProperty("updateDesc", "");
        radio.addProperty("updateTime", Store.now());
        radio.add("programList", new JsonArray());
        radio.addProperty("_owner", u.id());
        s.radios.add(radio);
        s.radioMembers.put(radioId, new LinkedHashMap<>());
        u.info.addProperty("radioStatus", "3");
        u.info.addProperty("radioId", radioId);
        s.message(u, "2", "您的电台申请已通过审核");
    }

    private static JsonObject myRadio(Call c, Store.User u) {
        JsonObject radio = "3".equals(u.info.get("radioStatus").getAsString()) ? c.store.radioOf(u) : null;
        if (radio == null) {
            throw fail("您还没有开通电台");
        }
        return radio;
    }

    /** Edits one or more fields of the own radio; updateTime carries the weekday list ("0,2,4"). */
    private static JsonObject edit(Call c) {
        Store.User u = c.user();
        JsonObject radio = myRadio(c, u);
        String days = c.str("updateTime");
        if (days != null && !days.matches("[0-6](,[0-6])*")) {
            throw fail("更新时间有误");
        }
        String[][] fields = {{"headImg", "headImgUrl"}, {"name", "title"}, {"description", "desc"},
                {"coverImg", "coverImgUrl"}, {"updateTime", "updateDesc"}};
        for (String[] f : fields) {
            if (c.str(f[0]) != null) {
                radio.addProperty(f[1], c.str(f[0]));
            }
        }
        return with("radioInfo", Views.radio(c.store, radio, u, true));
    }

    private static JsonObject members(Call c) {
        c.user();
        JsonObject radio = radio(c);
        List<JsonObject> list = new ArrayList<>();
        for (int userId : c.store.radioMembers.get(radio.get("radioId").getAsInt()).keySet()) {
            Store.User m = c.store.users.get(userId);
            JsonObject o = new JsonObject();
            o.addProperty("headImgUrl", m.head());
            o.addProperty("nickName", m.nick());
            list.add(0, o);
        }
        return with("memberList", Views.arr(Views.page(list, c.start(), c.limit())));
    }

    private static JsonObject programs(Call c) {
        Store.User u = c.user();
        JsonObject radio = radio(c);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : Views.page(Views.objects(radio.getAsJsonArray("programList")), c.start(), c.limit())) {
            list.add(Views.program(c.store, radio, p, u));
        }
        return with("programList", Views.arr(list));
    }

    /** Adds an uploaded programme to the own radio; type "0" = free. Answers all its programmes. */
    private static JsonObject upload(Call c) throws Exception {
        Store.User u = c.user();
        JsonObject radio = myRadio(c, u);
        Params.Upload file = c.params.file("programFile");
        if (file == null) {
            throw fail("请选择节目文件");
        }
        JsonObject p = new JsonObject();
        p.addProperty("programId", c.store.nextId());
        p.addProperty("title", c.need("name", "请输入节目名称"));
        p.addProperty("audioUrl", c.store.saveFile(file, ".mp3"));
        p.addProperty("audioLength", 0);
        p.addProperty("playCount", 0);
        p.addProperty("isFree", "0".equals(c.str("type")) ? "0" : "1");
        p.addProperty("addTime", Store.now());
        radio.getAsJsonArray("programList").add(p);
        radio.addProperty("updateTime", Store.now());
        JsonArray all = new JsonArray();
        for (JsonObject each : Views.objects(radio.getAsJsonArray("programList"))) {
            all.add(Views.program(c.store, radio, each, u));
        }
        return with("programList", all);
    }

    private static JsonObject myProgram(Call c) {
        JsonObject radio = myRadio(c, c.user());
        JsonObject p = Store.find(Views.objects(radio.getAsJsonArray("programList")), "programId", c.integer("programId", -1));
        if (p == null) {
            throw fail("节目不存在");
        }
        return p;
    }
}
