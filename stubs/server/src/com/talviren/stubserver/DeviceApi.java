/*
 * Registers the device and group paths; every one of them gets the caller from user() and keeps
 * devices, groups and messages in the shared Store. Binding an unknown fogdeviceid creates the
 * device together with a group owned by the binder. A fog id already bound by another user is
 * refused. groupMembers maps each group id to its members' user ids and their unread counts: a
 * sent message adds one for each member except the sender, reading messages resets the reader's
 * count, and myGroup checks membership. Unbinding removes the device's groups along with their
 * members and messages, and so does the last member quitting.
 */
package com.talviren.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.talviren.stubserver.Call.fail;
import static com.talviren.stubserver.Views.with;

/**
 * The paths of DeviceRequest: devices bound by their fog ids, and the intercom groups. Binding a
 * device makes a group owned by the binder (isMaster "0"); members invite others by phone, and
 * messages (voice files or pushed cards) come back newest first.
 */
final class DeviceApi {

    private DeviceApi() {
    }

    static void register(Map<String, Call.Route> r) {
        r.put("/app/device/bind", DeviceApi::bind);
        r.put("/app/device/list", c -> {
            Store.User u = c.user();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject d : c.store.devices) {
                if (d.get("_owner").getAsInt() == u.id()) {
                    mine.add(d);
                }
            }
            return with("deviceList", Views.arr(Views.page(mine, c.start(), c.limit())));
        });
        r.put("/app/device/edit", DeviceApi::edit);
        r.put("/app/device/unbind", DeviceApi::unbind);
        r.put("/app/group/list", DeviceApi::groupList);
        r.put("/app/group/members", DeviceApi::members);
        r.put("/app/group/invite", DeviceApi::invite);
        r.put("/app/group/modify", DeviceApi::modifyGroup);
        r.put("/app/group/quit", DeviceApi::quit);
        r.put("/app/group/message", DeviceApi::messages);
        r.put("/app/group/message/send", DeviceApi::send);
    }

    private static JsonObject bind(Call c) {
        Store.User u = c.user();
        Store s = c.store;
        String fogId = c.need("fogdeviceid", "缺少设备ID");
        String sn = c.need("fogdevicesn", "缺少设备序列号");
        String product = c.need("fogproductid", "缺少产品ID");
        JsonObject device = null;
        for (JsonObject d : s.devices) {
            if (d.get("fogdeviceid").getAsString().equals(fogId)) {
                device = d;
            }
        }
        if (device != null && device.get("_owner").getAsInt() != u.id()) {
            throw fail("该设备已被其他用户绑定");
        }
        if (device == null) {
            device = new JsonObject();
            device.addProperty("deviceId", s.nextId());
            device.addProperty("deviceName", c.str("deviceName") != null ? c.str("deviceName") : "");
            device.addProperty("fogdeviceid", fogId);
            device.addProperty("fogdevicesn", sn);
            device.addProperty("fogproductid", product);
            device.addProperty("imgUrl", c.str("headImgUrl"));
            device.addProperty("isOnline", "0");
            device.addProperty("_owner", u.id());
            s.devices.add(device);
            JsonObject group = new JsonObject();
            long groupId = s.nextId();
            group.addProperty("groupId", groupId);
            group.addProperty("groupName", c.str("deviceName") != null ? c.str("deviceName") : u.nick() + "的家庭群");
            group.addProperty("headImgUrl", c.str("headImgUrl") != null ? c.str("headImgUrl") : u.head());
            group.addProperty("updateTime", Store.now());
            group.addProperty("lastMsg", "");
            group.addProperty("fogdeviceid", fogId);
            group.addProperty("_owner", u.id());
            group.addProperty("_deviceId", device.get("deviceId").getAsInt());
            s.groups.add(group);
            Map<Integer, Integer> members = new LinkedHashMap<>();
            members.put(u.id(), 0);
            s.groupMembers.put(groupId, members);
        }
        if (c.str("ssid") != null) {
            device.addProperty("ssid", c.str("ssid"));
        }
        if (c.str("password") != null) {
            device.addProperty("password", c.str("password"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("reMsg", "绑定成功");
        return out;
    }

    private static JsonObject ownDevice(Call c, Store.User u) {
        JsonObject d = Store.find(c.store.devices, "deviceId", c.integer("deviceId", -1));
        if (d == null || d.get("_owner").getAsInt() != u.id()) {
            throw fail("设备不存在");
        }
        return d;
    }

    private static JsonObject edit(Call c) {
        JsonObject d = ownDevice(c, c.user());
        if (c.str("name") != null) {
            d.addProperty("deviceName", c.str("name"));
        }
        if (c.str("imgUrl") != null) {
            d.addProperty("imgUrl", c.str("imgUrl"));
        }
        return Views.ok();
    }

    /** Unbinds the device; its group goes with it. */
    private static JsonObject unbind(Call c) {
        JsonObject d = ownDevice(c, c.user());
        Store s = c.store;
        s.devices.remove(d);
        for (JsonObject g : new ArrayList<>(s.groups)) {
            if (g.get("_deviceId").getAsInt() == d.get("deviceId").getAsInt()) {
                removeGroup(s, g);
            }
        }
        return Views.ok();
    }

    private static void removeGroup(Store s, JsonObject g) {
        long groupId = g.get("groupId").getAsLong();
        s.groups.remove(g);
        s.groupMembers.remove(groupId);
        s.groupMessages.removeIf(m -> m.get("groupId").getAsLong() == groupId);
    }

    /** The group, when the caller is a member of it. */
    private static JsonObject myGroup(Call c, Store.User u) {
        JsonObject g = Store.find(c.store.groups, "groupId", c.longValue("groupId"));
        if (g == null) {
            throw fail("群组不存在");
        }
        if (!c.store.groupMembers.get(g.get("groupId").getAsLong()).containsKey(u.id())) {
            throw fail("您不在该群组中");
        }
        return g;
    }

    private static JsonObject groupList(Call c) {
        Store.User u = c.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : Views.sortedBy(c.store.groups, "updateTime")) {
            Integer unread = c.store.groupMembers.get(g.get("groupId").getAsLong()).get(u.id());
            if (unread != null) {
                JsonObject o = g.deepCopy();
                o.addProperty("newMsgCount", unread);
                o.addProperty("isMaster", Views.flag(g.get("_owner").getAsInt() == u.id()));
                list.add(o);
            }
        }
        return with("groupList", Views.arr(list));
    }

    private static JsonObject members(Call c) {
        JsonObject g = myGroup(c, c.user());
        List<JsonObject> list = new ArrayList<>();
        for (int userId : c.store.groupMembers.get(g.get("groupId").getAsLong()).keySet()) {
            Store.User m = c.store.users.get(userId);
            JsonObject o = new JsonObject();
            o.addProperty("headImgUrl", m.head());
            o.addProperty("nickName", m.nick());
            list.add(o);
        }
        return with("groupUserList", Views.arr(list));
    }

    private static JsonObject invite(Call c) {
        JsonObject g = myGroup(c, c.user());
        Store.User invited = c.store.userByPhone(c.need("phone", "请输入手机号"));
        if (invited == null) {
            throw fail("该手机号未注册");
        }
        Map<Integer, Integer> members = c.store.groupMembers.get(g.get("groupId").getAsLong());
        if (members.containsKey(invited.id())) {
            throw fail("该用户已在群组中");
        }
        members.put(invited.id(), 0);
        JsonObject out = new JsonObject();
        out.addProperty("reMsg", "邀请成功");
        return out;
    }

    private static JsonObject modifyGroup(Call c) {
        JsonObject g = myGroup(c, c.user());
        if (c.str("name") != null) {
            g.addProperty("groupName", c.str("name"));
        }
        if (c.str("headImgUrl") != null) {
            g.addProperty("headImgUrl", c.str("headImgUrl"));
        }
        return Views.ok();
    }

    /** Leaves the group; the last member out takes the group away. */
    private static JsonObject quit(Call c) {
        Store.User u = c.user();
        JsonObject g = myGroup(c, u);
        Map<Integer, Integer> members = c.store.groupMembers.get(g.get("groupId").getAsLong());
        members.remove(u.id());
        if (members.isEmpty()) {
            removeGroup(c.store, g);
        }
        return Views.ok();
    }

    /** Messages newest first; with lastMessageId only those newer than it. Reading clears the unread count. */
    private static JsonObject messages(Call c) {
        Store.User u = c.user();
        JsonObject g = myGroup(c, u);
        long groupId = g.get("groupId").getAsLong();
        long after = c.longValue("lastMessageId");
        List<JsonObject> list = new ArrayList<>();
        for (int i = c.store.groupMessages.size() - 1; i >= 0; i--) {
            JsonObject m = c.store.groupMessages.get(i);
            if (m.get("groupId").getAsLong() == groupId && (after < 0 || m.get("messageId").getAsLong() > after)) {
                list.add(m);
            }
        }
        c.store.groupMembers.get(groupId).put(u.id(), 0);
        return with("messageList", Views.arr(Views.page(list, c.start(), c.limit())));
    }

    /** Sends a voice message ("1", with voiceFile) or a pushed card ("2"-"4"). */
    private static JsonObject send(Call c) throws Exception {
        Store.User u = c.user();
        Store s = c.store;
        JsonObject g = myGroup(c, u);
        String type = c.need("messageType", "消息类型有误");
        JsonObject m = new JsonObject();
        m.addProperty("messageId", s.nextId());
        m.addProperty("groupId", g.get("groupId").getAsLong());
        m.addProperty("userId", u.id());
        m.addProperty("nickName", u.nick());
        m.addProperty("headImgUrl", u.head());
        m.addProperty("messageType", type);
        m.addProperty("addTime", Store.now());
        String lastMsg;
        if ("1".equals(type)) {
            Params.Upload voice = c.params.file("voiceFile");
            if (voice == null) {
                throw fail("请录制语音");
            }
            m.addProperty("voiceUrl", s.saveFile(voice, ".amr"));
            m.addProperty("voiceLength", Math.max(0, c.integer("voiceLength", 0)));
            lastMsg = "[语音]";
        } else {
            m.addProperty("content", c.str("content"));
            m.addProperty("coverImg", c.str("coverImg"));
            JsonObject album = c.str("musicId") == null ? null : s.albumOfMusic.get(c.integer("musicId", -1));
            String from = album != null ? "来自《" + album.get("title").getAsString() + "》"
                    : "4".equals(type) ? "来自 FM" : "3".equals(type) ? "来自 音乐" : "来自 推荐";
            m.addProperty("from", from);
            lastMsg = c.str("content") != null ? c.str("content") : "[推送]";
        }
        s.groupMessages.add(m);
        g.addProperty("lastMsg", lastMsg);
        g.addProperty("updateTime", Store.now());
        for (Map.Entry<Integer, Integer> e : s.groupMembers.get(g.get("groupId").getAsLong()).entrySet()) {
            if (e.getKey() != u.id()) {
                e.setValue(e.getValue() + 1);
            }
        }
        return with("messageInfo", m);
    }
}
