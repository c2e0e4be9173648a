package com.talviren.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * All the server's state, in memory: users and their tokens, SMS codes, the catalogue read from the
 * seed file, and what users do to it (collects, purchases, ledgers, devices, groups, orders...).
 * Catalogue items and records are kept as JSON objects shaped like the app's DTOs; keys starting
 * with "_" are the server's own and never leave it. Callers hold the Store's lock.
 */
final class Store {

    /** A user account with everything that hangs on it. */
    static final class User {
        /** The UserInfoDto fields except the token. */
        final JsonObject info;
        String pwd;
        double points;
        String clientId;
        final LinkedHashSet<String> collects = new LinkedHashSet<>();
        final LinkedHashSet<Integer> subscribes = new LinkedHashSet<>();
        final Set<String> bought = new HashSet<>();
        final List<JsonObject> playlist = new ArrayList<>();
        final LinkedList<Integer> history = new LinkedList<>();
        final List<JsonObject> goldRows = new ArrayList<>();
        final List<JsonObject> pointRows = new ArrayList<>();
        final List<JsonObject> spendRows = new ArrayList<>();
        final List<JsonObject> messages = new ArrayList<>();
        /** "thirdType:thirdId" -> the name shown for that account. */
        final Map<String, String> thirds = new LinkedHashMap<>();

        User(JsonObject info) {
            this.info = info;
        }

        int id() {
            return info.get("userId").getAsInt();
        }

        String phone() {
            return info.get("phone").getAsString();
        }

        String nick() {
            return info.has("nickName") ? info.get("nickName").getAsString() : "";
        }

        String head() {
            return info.has("headImgUrl") ? info.get("headImgUrl").getAsString() : null;
        }

        double gold() {
            return info.get("gold").getAsDouble();
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** "http://127.0.0.1:port", the root that file and page URLs hang on. */
    final String host;
    final Path filesDir;

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    /** "phone:codeType" -> the code waiting to be used. */
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    /** "thirdType:thirdId" -> userId. */
    final Map<String, Integer> thirdLinks = new HashMap<>();
    /** The profile a third-party login brought along, kept for the registration that follows. */
    final Map<String, JsonObject> pendingThirds = new HashMap<>();

    final List<JsonObject> categories;
    final List<JsonObject> labels;
    final List<JsonObject> banners;
    final List<JsonObject> albums;
    final List<JsonObject> books;
    final List<JsonObject> videos;
    final List<JsonObject> articles;
    final List<JsonObject> radios;
    final List<JsonObject> fms;
    final List<JsonObject> goods;
    final List<JsonObject> sysMessages;
    final Map<String, Integer> hotWords = new LinkedHashMap<>();
    final JsonObject version;
    final JsonObject about;
    final JsonObject contents;
    final Map<Integer, JsonObject> musicById = new HashMap<>();
    final Map<Integer, JsonObject> albumOfMusic = new HashMap<>();

    /** radioId -> (userId -> joined at), the VIP members. */
    final Map<Integer, Map<Integer, Long>> radioMembers = new HashMap<>();
    /** "type:id" -> reward rows, newest first. */
    final Map<String, List<JsonObject>> rewards = new HashMap<>();
    final List<JsonObject> devices = new ArrayList<>();
    final List<JsonObject> groups = new ArrayList<>();
    /** groupId -> (userId -> unread message count). */
    final Map<Long, Map<Integer, Integer>> groupMembers = new HashMap<>();
    final List<JsonObject> groupMessages = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> recharges = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final Map<Integer, JsonObject> radioApplications = new HashMap<>();

    private int nextId;

    Store(String host, Path filesDir, String seedText) throws IOException {
        this.host = host;
        this.filesDir = filesDir;
        writePlaceholders();
        JsonObject seed = JsonParser.parseString(seedText.replace("{base}", host)).getAsJsonObject();
        nextId = maxId(seed) + 1;
        categories = list(seed, "categories");
        labels = list(seed, "labels");
        banners = list(seed, "banners");
        albums = list(seed, "albums");
        books = list(seed, "books");
        videos = list(seed, "videos");
        articles = list(seed, "articles");
        radios = list(seed, "radios");
        fms = list(seed, "fms");
        goods = list(seed, "goods");
        sysMessages = list(seed, "sysMessages");
        version = seed.getAsJsonObject("version");
        about = seed.getAsJsonObject("about");
        contents = seed.getAsJsonObject("contents");
        for (JsonObject word : list(seed, "hotWords")) {
            hotWords.put(word.get("name").getAsString(), word.get("count").getAsInt());
        }
        for (JsonObject album : albums) {
            for (JsonElement e : album.getAsJsonArray("musicDto")) {
                JsonObject m = e.getAsJsonObject();
                m.addProperty("albumId", album.get("albumId").getAsInt());
                m.addProperty("albumTitle", album.get("title").getAsString());
                m.addProperty("albumPrice", album.get("price").getAsDouble());
                if (!m.has("imgUrl")) {
                    m.add("imgUrl", album.get("coverImgUrl"));
                }
                musicById.put(m.get("musicId").getAsInt(), m);
                albumOfMusic.put(m.get("musicId").getAsInt(), album);
            }
        }
        for (JsonObject o : list(seed, "users")) {
            User u = new User(o);
            u.pwd = o.remove("_pwd").getAsString();
            u.points = o.has("_points") ? o.remove("_points").getAsDouble() : 0;
            users.put(u.id(), u);
            welcome(u);
        }
        for (JsonObject radio : radios) {
            radioMembers.put(radio.get("radioId").getAsInt(), new LinkedHashMap<>());
            if (radio.has("_owner")) {
                User owner = users.get(radio.get("_owner").getAsInt());
                owner.info.addProperty("radioStatus", "3");
                owner.info.addProperty("radioId", radio.get("radioId").getAsInt());
            }
        }
        // seeded intercom groups: "_members" is userId -> unread count; messages are listed oldest first
        for (JsonObject group : list(seed, "groups")) {
            Map<Integer, Integer> members = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> m : group.remove("_members").getAsJsonObject().entrySet()) {
                members.put(Integer.valueOf(m.getKey()), m.getValue().getAsInt());
            }
            groups.add(group);
            groupMembers.put(group.get("groupId").getAsLong(), members);
        }
        groupMessages.addAll(list(seed, "groupMessages"));
    }

    int nextId() {
        return nextId++;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    // ---- users ----

    User userByToken(String token) {
        Integer id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone().equals(phone)) {
                return u;
            }
        }
        return null;
    }

    User newUser(String phone, String pwd) {
        JsonObject info = new JsonObject();
        info.addProperty("userId", nextId());
        info.addProperty("phone", phone);
        info.addProperty("nickName", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        info.addProperty("gender", "1");
        info.addProperty("level", 1);
        info.addProperty("radioStatus", "1");
        info.addProperty("radioId", 0);
        info.addProperty("gold", 0.0);
        User u = new User(info);
        u.pwd = pwd;
        users.put(u.id(), u);
        welcome(u);
        return u;
    }

    /** A new user gets the standing system messages, unread. */
    private void welcome(User u) {
        for (JsonObject m : sysMessages) {
            message(u, "2", m.get("content").getAsString());
        }
    }

    String newToken(User u) {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        tokens.put(sb.toString(), u.id());
        return sb.toString();
    }

    String newCode(String phone, String type) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone + ":" + type, code);
        lastCodes.put(phone, code);
        return code;
    }

    /** The UserInfoDto of this user, with the counts worked out and the given token. */
    JsonObject userInfo(User u, String token) {
        JsonObject o = u.info.deepCopy();
        o.addProperty("id", u.id());
        o.addProperty("token", token);
        o.addProperty("subscibeCount", u.subscribes.size());
        o.addProperty("collectCount", u.collects.size());
        o.addProperty("historyCount", u.history.size());
        if (!u.thirds.isEmpty()) {
            String link = u.thirds.keySet().iterator().next();
            o.addProperty("thirdType", link.substring(0, link.indexOf(':')));
            o.addProperty("thirdId", link.substring(link.indexOf(':') + 1));
        }
        return o;
    }

    // ---- money and records (every list newest first) ----

    /** Takes amount gold from the user, or refuses when the balance is short. */
    void spend(User u, double amount, String remarks) {
        if (amount <= 0) {
            throw Call.fail("金额有误");
        }
        if (u.gold() < amount) {
            throw Call.fail("金币余额不足，请先充值");
        }
        u.info.addProperty("gold", round(u.gold() - amount));
        u.goldRows.add(0, row("balance", amount, "2", remarks));
        JsonObject spent = new JsonObject();
        spent.addProperty("addTime", now());
        spent.addProperty("amount", text(amount));
        spent.addProperty("remarks", remarks);
        u.spendRows.add(0, spent);
    }

    void addGold(User u, double amount, String remarks) {
        u.info.addProperty("gold", round(u.gold() + amount));
        u.goldRows.add(0, row("balance", amount, "1", remarks));
    }

    void addPoints(User u, double amount, String type, String remarks) {
        u.points = round(u.points + ("1".equals(type) ? amount : -amount));
        u.pointRows.add(0, row("points", amount, type, remarks));
    }

    private static JsonObject row(String field, double amount, String type, String remarks) {
        JsonObject o = new JsonObject();
        o.addProperty(field, amount);
        o.addProperty("type", type);
        o.addProperty("remarks", remarks);
        o.addProperty("addTime", now());
        return o;
    }

    /** Adds an unread message of the type ("1" order, "2" system) to the user's inbox. */
    void message(User u, String type, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("messageId", nextId());
        m.addProperty("type", type);
        m.addProperty("content", content);
        m.addProperty("addTime", now());
        m.addProperty("isRead", "1");
        u.messages.add(0, m);
    }

    static double round(double v) {
        return BigDecimal.valueOf(v).setScale(2, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    /** An amount as plain text: 6.0 -> "6", 9.9 -> "9.9". */
    static String text(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    // ---- lookups ----

    static JsonObject find(List<JsonObject> list, String idKey, long id) {
        for (JsonObject o : list) {
            if (o.get(idKey).getAsLong() == id) {
                return o;
            }
        }
        return null;
    }

    static final String[] KIND_NAMES = {"", "专辑", "视频", "有声书", "文章", "电台"};

    /** A catalogue item by the app's content type: "1" album, "2" video, "3" book, "4" article, "5" radio. */
    JsonObject item(String type, int id) {
        switch (type == null ? "" : type) {
            case "1":
                return find(albums, "albumId", id);
            case "2":
                return find(videos, "videoId", id);
            case "3":
                return find(books, "bookId", id);
            case "4":
                return find(articles, "articleId", id);
            case "5":
                return find(radios, "radioId", id);
            default:
                return null;
        }
    }

    JsonObject order(int orderId) {
        return find(orders, "orderId", orderId);
    }

    JsonObject radioOf(User u) {
        return find(radios, "radioId", u.info.get("radioId").getAsInt());
    }

    // ---- files ----

    /** Keeps an uploaded file in the served folder and returns its URL. */
    String saveFile(Params.Upload upload, String fallbackExt) throws IOException {
        String ext = fallbackExt;
        if (upload.fileName != null && upload.fileName.matches(".*\\.[A-Za-z0-9]{1,5}")) {
            ext = upload.fileName.substring(upload.fileName.lastIndexOf('.')).toLowerCase(Locale.ROOT);
        } else if (upload.contentType != null && upload.contentType.contains("png")) {
            ext = ".png";
        }
        String name = "u" + nextId() + ext;
        Files.write(filesDir.resolve(name), upload.data);
        return host + "/files/" + name;
    }

    /** The files the seed's URLs point at: the images, a short silent WAV, a video stub and the update APK. */
    private void writePlaceholders() throws IOException {
        writePng("seed-cover.png", 120, 120, 0x3F7FD0);
        writePng("seed-head.png", 64, 64, 0xE09030);
        writePng("seed-banner.png", 320, 120, 0x40A070);
        int samples = 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) 128);
        }
        Files.write(filesDir.resolve("seed-audio.wav"), wav.array());
        ByteBuffer mp4 = ByteBuffer.allocate(24);
        mp4.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(512).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        Files.write(filesDir.resolve("seed-video.mp4"), mp4.array());
        // the app's update package (version.versionUrl): an empty zip archive stands for the APK
        ByteBuffer apk = ByteBuffer.allocate(22).put(new byte[]{'P', 'K', 5, 6});
        Files.write(filesDir.resolve("app.apk"), apk.array());
    }

    /** A plain one-colour RGB PNG, written by hand (no AWT needed). */
    private void writePng(String name, int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteBuffer header = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2);
        chunk(png, "IHDR", header.array());
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        Files.write(filesDir.resolve(name), png.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- seed helpers ----

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray arr = seed.getAsJsonArray(key);
        if (arr != null) {
            for (JsonElement e : arr) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The largest number under any key ending in "Id", so new ids never clash with seeded ones. */
    private static int maxId(JsonElement e) {
        int max = 0;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                max = Math.max(max, maxId(x));
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                JsonElement v = x.getValue();
                if (x.getKey().endsWith("Id") && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                    max = Math.max(max, v.getAsInt());
                } else {
                    max = Math.max(max, maxId(v));
                }
            }
        }
        return max;
    }
}
