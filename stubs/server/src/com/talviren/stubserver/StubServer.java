/*
 * Stand-in for the app's backend (the server behind http://<host>/app that the httplib request
 * classes talk to), which can't be had here. It answers every path of
 * com.talviren.httplib.own.request.* on loopback, in the flat {"reCode","reMsg", payload...}
 * envelope BaseResponse reads, keeping real state in memory seeded from stubserver-seed.json.
 * Things only a third party could do (send an SMS, complete a payment, approve a radio, ship an
 * order) are the test hooks below, plain Java methods never reachable over HTTP.
 */
package com.talviren.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * The stand-in server: start(port), baseUrl() for HttpController.init, stop(), and the test hooks.
 */
public final class StubServer {
    static final String SEED_RESOURCE = "/stubserver-seed.json";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Call.Route> routes = new HashMap<>();

    private StubServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        UserApi.register(routes);
        ContentApi.register(routes);
        DeviceApi.register(routes);
        GoodsApi.register(routes);
        OtherApi.register(routes);
        RadioApi.register(routes);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1 at this port (0 = any free one) with the seed from the class path. */
    public static StubServer start(int port) throws IOException {
        return start(port, null);
    }

    /** Starts with the seed read from this file (null = the class-path seed). */
    public static StubServer start(int port, Path seedFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        String host = "http://127.0.0.1:" + http.getAddress().getPort();
        String seed;
        if (seedFile != null) {
            seed = Files.readString(seedFile, StandardCharsets.UTF_8);
        } else {
            try (InputStream in = StubServer.class.getResourceAsStream(SEED_RESOURCE)) {
                if (in == null) {
                    throw new IOException(SEED_RESOURCE + " is not on the class path");
                }
                seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        StubServer server = new StubServer(http, new Store(host, Files.createTempDirectory("stubserver-files"), seed));
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL to give HttpController.init: the web-app context "/app" on this host. */
    public String baseUrl() {
        return store.host + "/app";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (Stream<Path> files = Files.walk(store.filesDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // a temp folder left behind does no harm
        }
    }

    /** Starts the server on the port given (default 8080), with an optional seed file, and prints its base URL. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port, args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("Stub server: " + server.baseUrl());
    }

    // ---- test hooks ----

    /** The SMS code last sent to this phone (any type), or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.lastCodes.get(phone);
        }
    }

    /** Approves this user's radio application (RadioStatus 2 -> 3) and gives the user a new radio. */
    public void approveRadio(String phone) {
        synchronized (store) {
            RadioApi.approve(store, hookUser(phone));
        }
    }

    /** Completes the payment of an unpaid order (status 1 -> 2). */
    public void markPaid(int orderId) {
        synchronized (store) {
            GoodsApi.markPaid(store, orderId);
        }
    }

    /** Completes this user's recharges still waiting for payment: the gold is credited. */
    public void markRechargePaid(String phone) {
        synchronized (store) {
            UserApi.rechargePaid(store, hookUser(phone));
        }
    }

    /** Ships a paid order: status 5, with logistics to query. */
    public void shipOrder(int orderId) {
        synchronized (store) {
            GoodsApi.ship(store, orderId);
        }
    }

    /** Publishes a new app version under this number and name; its file stays the seed's /files/app.apk. */
    public void setVersion(int versionNo, String versionName) {
        synchronized (store) {
            store.version.addProperty("versionNo", versionNo);
            store.version.addProperty("versionName", versionName);
        }
    }

    /** The push client id this user's app registered (/app/user/clientId/add), or null. */
    public String clientId(String phone) {
        synchronized (store) {
            return hookUser(phone).clientId;
        }
    }

    private Store.User hookUser(String phone) {
        Store.User u = store.userByPhone(phone);
        if (u == null) {
            throw new IllegalArgumentException("no user with phone " + phone);
        }
        return u;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (!"GET".equals(method) && !"POST".equals(method)) {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/share/html/")) {
                sharePage(ex, path.substring("/share/html/".length()), ex.getRequestURI().getRawQuery());
            } else {
                api(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject err = new JsonObject();
            err.addProperty("reCode", "500");
            err.addProperty("reMsg", "服务器异常");
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(err).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws Exception {
        // The client posts to baseUrl + "/app/...": strip the web-app context "/app" once.
        String route = path.startsWith("/app/") ? path.substring("/app".length()) : path;
        Call.Route handler = routes.get(route);
        if (handler == null) {
            handler = routes.get(path);
        }
        JsonObject reply = new JsonObject();
        if (handler == null) {
            reply.addProperty("reCode", "404");
            reply.addProperty("reMsg", "接口不存在：" + path);
            send(ex, 404, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Params params = Params.read(ex.getRequestURI().getRawQuery(),
                ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
        synchronized (store) {
            try {
                // a copy: the payload may hold stored objects, which must not be stripped or change while sent
                JsonObject payload = handler.handle(new Call(store, params)).deepCopy();
                JsonElement msg = payload.remove("reMsg");
                reply.addProperty("reCode", "0");
                reply.addProperty("reMsg", msg != null ? msg.getAsString() : "成功");
                for (Map.Entry<String, JsonElement> e : payload.entrySet()) {
                    reply.add(e.getKey(), e.getValue());
                }
            } catch (Call.Fail f) {
                reply.addProperty("reCode", f.code);
                reply.addProperty("reMsg", f.getMessage());
            }
            stripPrivate(reply);
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** Removes the server's own "_" keys, at any depth, from a reply. */
    private static void stripPrivate(JsonElement e) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(StubServer::stripPrivate);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            List<String> keys = new ArrayList<>(o.keySet());
            for (String k : keys) {
                if (k.startsWith("_")) {
                    o.remove(k);
                } else {
                    stripPrivate(o.get(k));
                }
            }
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path file = store.filesDir.resolve(name);
        if (!name.matches("[A-Za-z0-9._-]+") || name.startsWith(".") || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "wav", "audio/wav",
                "mp3", "audio/mpeg", "amr", "audio/amr", "mp4", "video/mp4").getOrDefault(ext, "application/octet-stream");
        send(ex, 200, type, Files.readAllBytes(file));
    }

    /** The share pages the app links to: music.html?id=musicId and tip.html?id=articleId. */
    private void sharePage(HttpExchange ex, String page, String rawQuery) throws IOException {
        int id = -1;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith("id=")) {
                    try {
                        id = Integer.parseInt(URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8));
                    } catch (NumberFormatException ignored) {
                        // stays -1: not found
                    }
                }
            }
        }
        String title = null;
        String body = "";
        synchronized (store) {
            if ("music.html".equals(page) && store.musicById.containsKey(id)) {
                JsonObject m = store.musicById.get(id);
                title = m.get("title").getAsString();
                body = "<p>" + m.get("albumTitle").getAsString() + "</p><audio controls src=\""
                        + m.get("musicUrl").getAsString() + "\"></audio>";
            } else if ("tip.html".equals(page) && Store.find(store.articles, "articleId", id) != null) {
                JsonObject a = Store.find(store.articles, "articleId", id);
                title = a.get("title").getAsString();
                body = a.get("content").getAsString();
            }
        }
        if (title == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
