/*
 * Builds per-user copies of stored catalogue JSON objects. Each view works on a deep copy of the
 * stored item and drops or pages its nested list. It then adds status, isCollect or isSubscribe
 * flags, which come from the user's bought, collects and subscribes sets, keyed as type, colon and
 * id. Types "1", "2" and "3" are used for albums, videos and books, and "4" only for article
 * collects. Radio membership comes from an _owner field or the store's member map. The list
 * helpers page results, sort them descending by a numeric key and wrap them into arrays.
 */
package com.talviren.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Turns stored catalogue items into the DTOs one user sees: copies with the per-user flags
 * (isCollect, isSubscribe, status) filled in, plus paging and ordering helpers. "0" means yes.
 */
final class Views {

    private Views() {
    }

    static String flag(boolean yes) {
        return yes ? "0" : "1";
    }

    /** A list card's status: "1" free, "2" paid and not bought, "3" paid and bought. */
    static String cardStatus(double price, boolean owned) {
        return price <= 0 ? "1" : owned ? "3" : "2";
    }

    static boolean owns(Store.User u, String type, int id) {
        return u != null && u.bought.contains(type + ":" + id);
    }

    static boolean collected(Store.User u, String type, int id) {
        return u != null && u.collects.contains(type + ":" + id);
    }

    static boolean isMember(Store s, Store.User u, JsonObject radio) {
        if (u == null) {
            return false;
        }
        int radioId = radio.get("radioId").getAsInt();
        return (radio.has("_owner") && radio.get("_owner").getAsInt() == u.id())
                || s.radioMembers.get(radioId).containsKey(u.id());
    }

    static JsonObject album(JsonObject a, Store.User u) {
        JsonObject o = a.deepCopy();
        int id = a.get("albumId").getAsInt();
        o.remove("musicDto");
        o.addProperty("musicTotal", a.getAsJsonArray("musicDto").size());
        o.addProperty("status", cardStatus(a.get("price").getAsDouble(), owns(u, "1", id)));
        o.addProperty("isCollect", flag(collected(u, "1", id)));
        return o;
    }

    /** An album with one page of its tracks under "musicDto". */
    static JsonObject albumDetail(JsonObject a, Store.User u, int start, int limit) {
        JsonObject o = album(a, u);
        JsonArray tracks = new JsonArray();
        for (JsonObject m : page(objects(a.getAsJsonArray("musicDto")), start, limit)) {
            tracks.add(music(m, u));
        }
        o.add("musicDto", tracks);
        return o;
    }

    static JsonObject music(JsonObject m, Store.User u) {
        JsonObject o = m.deepCopy();
        o.addProperty("status", flag(owns(u, "1", m.get("albumId").getAsInt())));
        return o;
    }

    static JsonObject book(JsonObject b, Store.User u) {
        JsonObject o = b.deepCopy();
        o.remove("bookDetailList");
        o.addProperty("status", cardStatus(b.get("price").getAsDouble(), owns(u, "3", b.get("bookId").getAsInt())));
        return o;
    }

    static JsonArray bookChapters(JsonObject b, Store.User u) {
        String status = flag(owns(u, "3", b.get("bookId").getAsInt()));
        JsonArray out = new JsonArray();
        for (JsonObject c : objects(b.getAsJsonArray("bookDetailList"))) {
            JsonObject o = c.deepCopy();
            o.addProperty("status", status);
            out.add(o);
        }
        return out;
    }

    static JsonObject video(JsonObject v, Store.User u, boolean withEpisodes) {
        JsonObject o = v.deepCopy();
        int id = v.get("videoId").getAsInt();
        boolean owned = owns(u, "2", id);
        o.addProperty("status", cardStatus(v.get("price").getAsDouble(), owned));
        o.addProperty("isCollect", flag(collected(u, "2", id)));
        if (withEpisodes) {
            for (JsonObject e : objects(o.getAsJsonArray("videoDetailList"))) {
                e.addProperty("status", flag(owned));
            }
        } else {
            o.remove("videoDetailList");
        }
        return o;
    }

    static JsonObject radio(Store s, JsonObject r, Store.User u, boolean withPrograms) {
        JsonObject o = r.deepCopy();
        boolean member = isMember(s, u, r);
        o.addProperty("status", cardStatus(r.get("yearPrice").getAsDouble(), member));
        o.addProperty("isSubscribe", flag(u != null && u.subscribes.contains(r.get("radioId").getAsInt())));
        if (withPrograms) {
            for (JsonObject p : objects(o.getAsJsonArray("programList"))) {
                p.addProperty("status", flag(member));
            }
        } else {
            o.remove("programList");
        }
        return o;
    }

    static JsonObject program(Store s, JsonObject radio, JsonObject p, Store.User u) {
        JsonObject o = p.deepCopy();
        o.addProperty("status", flag(isMember(s, u, radio)));
        return o;
    }

    static JsonObject article(JsonObject a, Store.User u) {
        JsonObject o = a.deepCopy();
        o.addProperty("isCollect", flag(collected(u, "4", a.get("articleId").getAsInt())));
        return o;
    }

    // ---- lists ----

    static List<JsonObject> objects(JsonArray arr) {
        List<JsonObject> out = new ArrayList<>();
        if (arr != null) {
            for (JsonElement e : arr) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The page at offset start of at most limit items (limit below 1 = the rest). */
    static <T> List<T> page(List<T> list, int start, int limit) {
        if (start >= list.size()) {
            return new ArrayList<>();
        }
        int end = limit < 1 ? list.size() : (int) Math.min(list.size(), (long) start + limit);
        return new ArrayList<>(list.subList(start, end));
    }

    /** type "2" = hottest (playCount down), anything else = newest (addTime down). */
    static List<JsonObject> sorted(List<JsonObject> list, String type) {
        return sortedBy(list, "2".equals(type) ? "playCount" : "addTime");
    }

    /** Largest first by the number under key. */
    static List<JsonObject> sortedBy(List<JsonObject> list, String key) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparingLong((JsonObject o) -> o.has(key) ? o.get(key).getAsLong() : 0).reversed());
        return out;
    }

    static JsonArray arr(Collection<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject o : items) {
            out.add(o);
        }
        return out;
    }

    /** A payload of one field. */
    static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static JsonObject ok() {
        return new JsonObject();
    }
}
