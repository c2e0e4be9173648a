package com.talviren.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.talviren.stubserver.Call.fail;
import static com.talviren.stubserver.Views.with;

/**
 * The paths of OtherRequest: version check, image upload, static texts, the user's messages
 * (isRead "1" = unread until the list has been read once) and feedback.
 */
final class OtherApi {

    private OtherApi() {
    }

    static void register(Map<String, Call.Route> r) {
        r.put("/app/version/info", c -> with("versionInfo", c.store.version));
        r.put("/app/sys/upload", OtherApi::upload);
        r.put("/app/sys/content", c -> {
            String key = c.need("keyWord", "内容不存在");
            if (!c.store.contents.has(key)) {
                throw fail("内容不存在");
            }
            JsonObject out = new JsonObject();
            out.add("content", c.store.contents.get(key));
            return out;
        });
        r.put("/app/sys/message/list", OtherApi::messageList);
        r.put("/app/sys/feedback", c -> {
            Store.User u = c.user();
            JsonObject f = new JsonObject();
            f.addProperty("userId", u.id());
            f.addProperty("content", c.need("content", "请输入反馈内容"));
            f.addProperty("phone", c.str("phone"));
            f.addProperty("addTime", Store.now());
            c.store.feedback.add(f);
            JsonObject out = new JsonObject();
            out.addProperty("reMsg", "感谢您的反馈");
            return out;
        });
        r.put("/app/sys/about", c -> c.store.about);
        r.put("/app/sys/message", OtherApi::latestMessages);
    }

    /** Keeps the image (a multipart imgFile, or the raw body) and answers its served URL. */
    private static JsonObject upload(Call c) throws Exception {
        Params.Upload file = c.params.file("imgFile");
        if (file == null) {
            file = c.params.rawBody();
        }
        if (file == null || file.data.length == 0) {
            throw fail("请选择图片");
        }
        JsonObject out = new JsonObject();
        out.addProperty("url", c.store.saveFile(file, ".jpg"));
        return out;
    }

    /** One page of the messages of a type ("1" order, "2" system), newest first; they count as read afterwards. */
    private static JsonObject messageList(Call c) {
        Store.User u = c.user();
        String type = c.str("type");
        List<JsonObject> ofType = new ArrayList<>();
        for (JsonObject m : u.messages) {
            if (m.get("type").getAsString().equals(type)) {
                ofType.add(m);
            }
        }
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject m : Views.page(ofType, c.start(), c.limit())) {
            page.add(m.deepCopy());
            m.addProperty("isRead", "0");
        }
        return with("messageList", Views.arr(page));
    }

    private static JsonObject latestMessages(Call c) {
        Store.User u = c.user();
        JsonObject out = new JsonObject();
        for (JsonObject m : u.messages) {
            String key = "1".equals(m.get("type").getAsString()) ? "orderMessageInfo" : "sysMessageInfo";
            if (!out.has(key)) {
                out.add(key, m);
            }
        }
        return out;
    }
}
