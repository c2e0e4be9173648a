/*
 * Registers the content paths into the route map. Each handler reads its parameters through Call,
 * reads the shared in-memory Store, and builds its reply from the Store's JsonObjects through
 * Views. Catalogue reads get the caller from optUser, so they answer without a token. The playlist
 * and reward paths use user(), which refuses with the token-expired code. Lists are paged by start
 * and limit, and counted adds totalCount, the size before paging. Some calls change the Store: an
 * article detail adds a view, a first-page search counts the word, adding tracks puts them first
 * in the history and adds plays, and a reward records a row and spends gold.
 */
package com.talviren.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import static com.talviren.stubserver.Call.fail;
import static com.talviren.stubserver.Views.with;

/**
 * The paths of ContentRequest: the catalogue (home, listen, rankings, lists, details, search, FM),
 * the user's playlist and rewards. The token is optional on catalogue reads and fills the per-user
 * flags when valid.
 */
final class ContentApi {

    private ContentApi() {
    }

    static void register(Map<String, Call.Route> r) {
        r.put("/app/index", ContentApi::home);
        r.put("/app/index/listen", c -> {
            JsonObject out = with("categoryList", Views.arr(c.store.categories));
            out.add("labelList", Views.arr(c.store.labels));
            return out;
        });
        r.put("/app/index/recommend", ContentApi::recommend);
        r.put("/app/index/top/category", c -> with("categoryList", Views.arr(c.store.categories)));
        r.put("/app/index/top", ContentApi::rank);
        r.put("/app/album/list", ContentApi::albumList);
        r.put("/app/listen/album/detail", ContentApi::albumDetail);
        r.put("/app/book/list", c -> counted(c, "bookList", Views.sorted(c.store.books, c.str("type")),
                b -> Views.book(b, c.optUser())));
        r.put("/app/book/detail", ContentApi::bookDetail);
        r.put("/app/video/list", c -> counted(c, "videoList", Views.sorted(c.store.videos, c.str("type")),
                v -> Views.video(v, c.optUser(), false)));
        r.put("/app/video/detail", ContentApi::videoDetail);
        r.put("/app/radio/list", c -> {
            Store.User u = c.optUser();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject radio : Views.page(c.store.radios, c.start(), c.limit())) {
                list.add(Views.radio(c.store, radio, u, false));
            }
            return with("radioList", Views.arr(list));
        });
        r.put("/app/radio/detail", ContentApi::radioDetail);
        r.put("/app/article/list", c -> {
            Store.User u = c.optUser();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : Views.page(Views.sorted(c.store.articles, "1"), c.start(), c.limit())) {
                list.add(Views.article(a, u));
            }
            return with("articleList", Views.arr(list));
        });
        r.put("/app/article/detail", ContentApi::articleDetail);
        r.put("/app/boutique", ContentApi::boutique);
        r.put("/app/search", ContentApi::search);
        r.put("/app/hot/search", ContentApi::hotSearch);
        r.put("/app/fm", c -> c.store.fms.isEmpty() ? Views.ok() : with("fmInfo", c.store.fms.get(0)));
        r.put("/app/fm/next", ContentApi::nextFm);
        r.put("/app/playList", ContentApi::playlist);
        r.put("/app/playList/add", ContentApi::playlistAdd);
        r.put("/app/playList/remove", ContentApi::playlistRemove);
        r.put("/app/reward/pay", ContentApi::rewardPay);
        r.put("/app/reward/list", c -> {
            List<JsonObject> rows = c.store.rewards.getOrDefault(c.str("type") + ":" + c.integer("id", -1),
                    Collections.emptyList());
            return with("rewardList", Views.arr(Views.page(rows, c.start(), c.limit())));
        });
    }

    /** One page of a list under key, with totalCount (the count before paging). */
    private static JsonObject counted(Call c, String key, List<JsonObject> all, Function<JsonObject, JsonObject> view) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : Views.page(all, c.start(), c.limit())) {
            list.add(view.apply(o));
        }
        JsonObject out = with(key, Views.arr(list));
        out.addProperty("totalCount", all.size());
        return out;
    }

    private static JsonObject home(Call c) {
        Store.User u = c.optUser();
        Store s = c.store;
        JsonObject out = with("bannerList", Views.arr(s.banners));
        JsonArray albums = new JsonArray();
        Views.page(Views.sorted(s.albums, "1"), 0, 6).forEach(a -> albums.add(Views.album(a, u)));
        out.add("albumList", albums);
        JsonArray books = new JsonArray();
        Views.page(Views.sorted(s.books, "1"), 0, 6).forEach(b -> books.add(Views.book(b, u)));
        out.add("bookList", books);
        JsonArray videos = new JsonArray();
        Views.page(Views.sorted(s.videos, "1"), 0, 6).forEach(v -> videos.add(Views.video(v, u, false)));
        out.add("videoList", videos);
        JsonArray radios = new JsonArray();
        Views.page(s.radios, 0, 6).forEach(r -> radios.add(Views.radio(s, r, u, false)));
        out.add("radioList", radios);
        JsonArray articles = new JsonArray();
        Views.page(Views.sorted(s.articles, "1"), 0, 6).forEach(a -> articles.add(Views.article(a, u)));
        out.add("articleList", articles);
        return out;
    }

    /** Recommended tracks: those of the newest albums first. */
    private static JsonObject recommend(Call c) {
        Store.User u = c.optUser();
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject album : Views.sorted(c.store.albums, "1")) {
            all.addAll(Views.objects(album.getAsJsonArray("musicDto")));
        }
        List<JsonObject> list = new ArrayList<>();
        Views.page(all, c.start(), c.limit()).forEach(m -> list.add(Views.music(m, u)));
        return with("musicList", Views.arr(list));
    }

    /** The ranking: tracks by play count, of one category (id) or of all. */
    private static JsonObject rank(Call c) {
        Store.User u = c.optUser();
        int categoryId = c.integer("id", -1);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject album : c.store.albums) {
            if (categoryId == -1 || album.get("_categoryId").getAsInt() == categoryId) {
                all.addAll(Views.objects(album.getAsJsonArray("musicDto")));
            }
        }
        return counted(c, "musicList", Views.sorted(all, "2"), m -> Views.music(m, u));
    }

    private static JsonObject albumList(Call c) {
        Store.User u = c.optUser();
        String label = c.str("content");
        int categoryId = c.integer("id", -1);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject album : Views.sorted(c.store.albums, c.str("type"))) {
            boolean labelOk = label == null || (album.has("label") && album.get("label").getAsString().contains(label));
            boolean categoryOk = categoryId == -1 || album.get("_categoryId").getAsInt() == categoryId;
            if (labelOk && categoryOk) {
                all.add(album);
            }
        }
        return counted(c, "albumList", all, a -> Views.album(a, u));
    }

    private static JsonObject albumDetail(Call c) {
        JsonObject album = Store.find(c.store.albums, "albumId", c.integer("albumId", -1));
        if (album == null) {
            throw fail("专辑不存在");
        }
        return with("albumInfo", Views.albumDetail(album, c.optUser(), c.start(), c.integer("limit", 100)));
    }

    private static JsonObject bookDetail(Call c) {
        Store.User u = c.optUser();
        JsonObject book = Store.find(c.store.books, "bookId", c.integer("bookId", -1));
        if (book == null) {
            throw fail("有声书不存在");
        }
        JsonObject out = with("bookDetailList", Views.bookChapters(book, u));
        out.addProperty("isCollect", Views.flag(Views.collected(u, "3", book.get("bookId").getAsInt())));
        return out;
    }

    private static JsonObject videoDetail(Call c) {
        JsonObject video = Store.find(c.store.videos, "videoId", c.integer("videoId", -1));
        if (video == null) {
            throw fail("视频不存在");
        }
        return with("videoInfo", Views.video(video, c.optUser(), true));
    }

    private static JsonObject radioDetail(Call c) {
        JsonObject radio = Store.find(c.store.radios, "radioId", c.integer("radioId", -1));
        if (radio == null) {
            throw fail("电台不存在");
        }
        return with("radioInfo", Views.radio(c.store, radio, c.optUser(), true));
    }

    /** An article; reading it counts a view. */
    private static JsonObject articleDetail(Call c) {
        JsonObject article = Store.find(c.store.articles, "articleId", c.integer("articleId", -1));
        if (article == null) {
            throw fail("文章不存在");
        }
        article.addProperty("viewCount", article.get("viewCount").getAsInt() + 1);
        return with("articleInfo", Views.article(article, c.optUser()));
    }

    /** The paid items of one kind: "1" albums, "2" radios, "3" books, "4" videos. */
    private static JsonObject boutique(Call c) {
        Store.User u = c.optUser();
        Store s = c.store;
        String type = c.str("type");
        List<JsonObject> list = new ArrayList<>();
        if ("2".equals(type)) {
            for (JsonObject r : s.radios) {
                if (r.get("yearPrice").getAsDouble() > 0) {
                    list.add(Views.radio(s, r, u, false));
                }
            }
            return with("radioList", Views.arr(Views.page(list, c.start(), c.limit())));
        }
        List<JsonObject> source = "1".equals(type) ? s.albums : "3".equals(type) ? s.books : "4".equals(type) ? s.videos : null;
        if (source == null) {
            throw fail("类型有误");
        }
        for (JsonObject o : Views.sorted(source, "2")) {
            if (o.get("price").getAsDouble() > 0) {
                list.add("1".equals(type) ? Views.album(o, u) : "3".equals(type) ? Views.book(o, u) : Views.video(o, u, false));
            }
        }
        String key = "1".equals(type) ? "albumList" : "3".equals(type) ? "bookList" : "videoList";
        return with(key, Views.arr(Views.page(list, c.start(), c.limit())));
    }

    /** Searches titles (and authors/anchors) of one kind: "1" albums, "2" tracks, "3" radios, "4" videos. */
    private static JsonObject search(Call c) {
        Store.User u = c.optUser();
        Store s = c.store;
        String word = c.str("search");
        String type = c.str("type");
        List<JsonObject> list = new ArrayList<>();
        if (word != null) {
            if (c.start() == 0) {
                s.hotWords.merge(word, 1, Integer::sum);
            }
            if ("1".equals(type)) {
                s.albums.stream().filter(a -> matches(word, a, "title", "label", "desc")).forEach(a -> list.add(Views.album(a, u)));
            } else if ("2".equals(type)) {
                s.musicById.values().stream().filter(m -> matches(word, m, "title", "author"))
                        .sorted((a, b) -> a.get("musicId").getAsInt() - b.get("musicId").getAsInt())
                        .forEach(m -> list.add(Views.music(m, u)));
            } else if ("3".equals(type)) {
                s.radios.stream().filter(r -> matches(word, r, "title", "anchor")).forEach(r -> list.add(Views.radio(s, r, u, false)));
            } else if ("4".equals(type)) {
                s.videos.stream().filter(v -> matches(word, v, "title", "desc")).forEach(v -> list.add(Views.video(v, u, false)));
            } else {
                throw fail("类型有误");
            }
        }
        String[] keys = {"albumList", "musicList", "radioList", "videoList"};
        String key = type != null && type.matches("[1-4]") ? keys[Integer.parseInt(type) - 1] : "albumList";
        return with(key, Views.arr(Views.page(list, c.start(), c.limit())));
    }

    private static boolean matches(String word, JsonObject o, String... fields) {
        String w = word.toLowerCase(Locale.ROOT);
        for (String f : fields) {
            if (o.has(f) && o.get(f).getAsString().toLowerCase(Locale.ROOT).contains(w)) {
                return true;
            }
        }
        return false;
    }

    /** The hot search words, most searched first (searches count). */
    private static JsonObject hotSearch(Call c) {
        List<Map.Entry<String, Integer>> words = new ArrayList<>(c.store.hotWords.entrySet());
        words.sort((a, b) -> b.getValue() - a.getValue());
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : Views.page(words, c.start(), c.limit())) {
            JsonObject o = new JsonObject();
            o.addProperty("name", e.getKey());
            list.add(o);
        }
        return with("searchHisList", Views.arr(list));
    }

    /** The FM item after fmId, wrapping round to the first. */
    private static JsonObject nextFm(Call c) {
        List<JsonObject> fms = c.store.fms;
        if (fms.isEmpty()) {
            throw fail("暂无FM");
        }
        int fmId = c.integer("fmId", -1);
        int i = 0;
        while (i < fms.size() && fms.get(i).get("fmId").getAsInt() != fmId) {
            i++;
        }
        return with("fmInfo", fms.get(i >= fms.size() ? 0 : (i + 1) % fms.size()));
    }

    // ---- playlist (adding a track is playing it: it goes into the history and counts a play) ----

    private static JsonObject playlist(Call c) {
        Store.User u = c.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject entry : Views.page(u.playlist, c.start(), c.limit())) {
            JsonObject m = c.store.musicById.get(entry.get("musicId").getAsInt());
            JsonObject o = new JsonObject();
            o.add("listId", entry.get("listId"));
            o.add("musicId", m.get("musicId"));
            o.add("musicUrl", m.get("musicUrl"));
            o.add("title", m.get("title"));
            o.add("musicLength", m.get("musicLength"));
            o.add("imgUrl", m.get("imgUrl"));
            list.add(o);
        }
        return with("musicList", Views.arr(list));
    }

    private static List<Integer> musicIds(Call c) {
        List<Integer> ids = new ArrayList<>();
        for (String part : c.need("musicIds", "请选择歌曲").split(",")) {
            try {
                int id = Integer.parseInt(part.trim());
                if (!c.store.musicById.containsKey(id)) {
                    throw fail("歌曲不存在");
                }
                ids.add(id);
            } catch (NumberFormatException e) {
                throw fail("歌曲不存在");
            }
        }
        return ids;
    }

    private static JsonObject playlistAdd(Call c) {
        Store.User u = c.user();
        for (int id : musicIds(c)) {
            if (u.playlist.stream().noneMatch(e -> e.get("musicId").getAsInt() == id)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("listId", c.store.nextId());
                entry.addProperty("musicId", id);
                u.playlist.add(entry);
            }
            u.history.remove((Integer) id);
            u.history.addFirst(id);
            JsonObject m = c.store.musicById.get(id);
            m.addProperty("playCount", m.get("playCount").getAsInt() + 1);
            JsonObject album = c.store.albumOfMusic.get(id);
            album.addProperty("playCount", album.get("playCount").getAsInt() + 1);
        }
        return Views.ok();
    }

    private static JsonObject playlistRemove(Call c) {
        Store.User u = c.user();
        List<Integer> ids = musicIds(c);
        u.playlist.removeIf(e -> ids.contains(e.get("musicId").getAsInt()));
        return Views.ok();
    }

    // ---- rewards ----

    /** Rewards an item with gold; a reward to a radio goes to its host's points. */
    private static JsonObject rewardPay(Call c) {
        Store.User u = c.user();
        String type = c.str("type");
        JsonObject item = c.store.item(type, c.integer("id", -1));
        if (item == null) {
            throw fail("内容不存在");
        }
        double price = c.dbl("price");
        c.store.spend(u, price, "打赏" + Store.KIND_NAMES[Integer.parseInt(type)] + "《" + item.get("title").getAsString() + "》");
        JsonObject row = new JsonObject();
        row.addProperty("addTime", Store.now());
        row.addProperty("amount", price);
        row.addProperty("imgUrl", u.head());
        row.addProperty("nickName", u.nick());
        row.addProperty("remarks", "打赏了" + Store.text(price) + "金币");
        c.store.rewards.computeIfAbsent(type + ":" + c.integer("id", -1), k -> new ArrayList<>()).add(0, row);
        if ("5".equals(type) && item.has("_owner")) {
            Store.User owner = c.store.users.get(item.get("_owner").getAsInt());
            c.store.addPoints(owner, price, "1", u.nick() + " 打赏了电台");
            item.addProperty("totalAmount", Store.round(item.get("totalAmount").getAsDouble() + price));
        }
        JsonObject out = new JsonObject();
        out.addProperty("reMsg", "打赏成功");
        return out;
    }
}
