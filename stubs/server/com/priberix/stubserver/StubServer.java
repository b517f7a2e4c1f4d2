/*
 * Stand-in for the app's servers, served on loopback (127.0.0.1) over HTTP and HTTPS:
 *  - lighthouse.example: hot update (POST /reports/add, POST /lighthouse/charts, GET /bundles/<id>.zip)
 *  - update.example: app version check (POST /version/checkUpdate, GET /apk/<name>)
 *  - tracking.retail.example (+ test-): tracking upload (POST /track/upload) and the Version B "brt"
 *    API (POST /version/checkUpdate, POST /common/yxtLogin, GET /apk/<name>)
 *  - api.retail.example, test-api.retail.example: the Version B API under /app/
 * The host is picked from the Host header (by path when the Host is not one of these). State is kept
 * in memory, accounts are seeded from accounts.json (system property stub.accounts, default
 * stubs/server/accounts.json); the TLS key comes from the PKCS12 keystore named by stub.keystore
 * (default target/stub-tls/keystore.p12, password "changeit"; see make-tls.sh).
 */
package com.priberix.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();

    public final Lighthouse lighthouse = new Lighthouse();
    public final AppUpdate appUpdate = new AppUpdate();
    public final Tracking tracking = new Tracking();
    public final RetailApi api = new RetailApi();
    /** APK files served at /apk/<name> by update.example and the brt host. */
    final Map<String, byte[]> apks = new HashMap<>();

    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    public static void main(String[] args) throws Exception {
        new StubServer().start(80, 443);
        Thread.currentThread().join();
    }

    /** Starts both listeners on 127.0.0.1; a port of 0 picks a free one, a negative port skips it. */
    public synchronized void start(int httpPort, int httpsPort) throws Exception {
        if (api.accounts.isEmpty()) api.loadAccounts(System.getProperty("stub.accounts", "stubs/server/accounts.json"));
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        InetAddress lo = InetAddress.getLoopbackAddress();
        if (httpPort >= 0) {
            http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
            http.createContext("/", ex -> dispatch(ex, "http"));
            http.setExecutor(pool);
            http.start();
        }
        if (httpsPort >= 0) {
            https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", ex -> dispatch(ex, "https"));
            https.setExecutor(pool);
            https.start();
        }
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        https = null;
    }

    public int httpPort() { return http == null ? -1 : http.getAddress().getPort(); }

    public int httpsPort() { return https == null ? -1 : https.getAddress().getPort(); }

    static SSLContext sslContext() throws Exception {
        char[] pass = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls/keystore.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void dispatch(HttpExchange ex, String scheme) {
        try {
            Req r = new Req(ex, scheme);
            switch (r.host) {
                case "lighthouse.example": lighthouse.handle(r); break;
                case "update.example": appUpdate.handle(r); break;
                case "tracking.retail.example": case "test-tracking.retail.example": tracking.handle(r); break;
                case "api.retail.example": case "test-api.retail.example": api.handle(r); break;
                default: // reached by address (e.g. a link to 127.0.0.1:port): pick the host by path
                    if (r.path.startsWith("/app/")) api.handle(r);
                    else if (r.path.startsWith("/track/") || r.path.startsWith("/common/")
                            || r.header("businessMethodCode") != null) tracking.handle(r);
                    else if (r.path.startsWith("/version/") || r.path.startsWith("/apk/")) appUpdate.handle(r);
                    else lighthouse.handle(r);
            }
        } catch (Throwable t) {
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                ex.close();
            }
        }
    }

    // ---------------------------------------------------------------- request / response helpers

    /** One request: host (without port), path, query, form fields and headers. */
    static final class Req {
        final HttpExchange ex;
        final String scheme, method, host, path;
        final Map<String, String> query, form;

        Req(HttpExchange ex, String scheme) throws IOException {
            this.ex = ex;
            this.scheme = scheme;
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            path = ex.getRequestURI().getPath();
            query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            form = parseForm(new String(body, StandardCharsets.UTF_8));
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        /** scheme://Host as the client addressed this server (keeps a non-default port). */
        String base() { return scheme + "://" + ex.getRequestHeaders().getFirst("Host"); }

        /** The form field "param", parsed as a JSON object (empty when absent). */
        JsonObject param() {
            String p = form.get("param");
            if (p == null || p.trim().isEmpty()) return new JsonObject();
            return new JsonParser().parse(p).getAsJsonObject();
        }
    }

    static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    static void json(Req r, JsonElement body) throws IOException {
        send(r.ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The {code,result,data} envelope; "0000" is success. */
    static void envelope(Req r, String code, String result, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("result", result);
        if (data != null) o.add("data", data);
        json(r, o);
    }

    static void ok(Req r, JsonElement data) throws IOException { envelope(r, "0000", "ok", data == null ? new JsonObject() : data); }

    static void notFound(Req r) throws IOException {
        send(r.ex, 404, "text/plain; charset=utf-8", ("no " + r.method + " " + r.path + " on " + r.host).getBytes(StandardCharsets.UTF_8));
    }

    static void html(Req r, String title, String text) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>";
        send(r.ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int integer(JsonObject o, String k, int def) {
        try { String s = str(o, k); return s == null ? def : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    static String md5Hex(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void serveApk(Req r) throws IOException {
        byte[] b;
        synchronized (apks) { b = apks.get(r.path.substring("/apk/".length())); }
        if (b == null || !"GET".equals(r.method)) notFound(r);
        else send(r.ex, 200, "application/vnd.android.package-archive", b);
    }

    /** A held APK: what the version checks offer. */
    static final class Apk {
        int versionCode, forcedUpdate, isSilence;
        String versionName, info, name;
    }

    Apk holdApk(String prefix, int versionCode, String versionName, int forcedUpdate, int isSilence, String info, byte[] bytes) {
        Apk a = new Apk();
        a.versionCode = versionCode; a.versionName = versionName; a.forcedUpdate = forcedUpdate; a.isSilence = isSilence;
        a.info = info;
        a.name = prefix + "-" + versionCode + ".apk";
        synchronized (apks) { apks.put(a.name, bytes); }
        return a;
    }

    static int intHeader(Req r, String name) {
        try { return Integer.parseInt(r.header(name).trim()); } catch (RuntimeException e) { return 0; }
    }

    // ---------------------------------------------------------------- lighthouse.example

    /** A module the app reported as unzipped ({id,version} in TowerPostRequestParams.modules). */
    public static final class Module {
        public String id, version;

        @Override public String toString() { return id + "@" + version; }
    }

    /** A hot-update bundle the lighthouse holds; the public fields may be changed before the next charts request. */
    public static final class Bundle {
        public String id, name, url, dir, delPath, version, unzipTime = "0";
        public int type, innerBlock = 0, useOld = 1, block = 0, isDeleteOrigin = 0, isBlock = 0, unzipType = 0, unzipMethod = 1;
        byte[] zip;

        String fileName() { return id + ".zip"; }

        JsonObject toJson(String base) {
            JsonObject unzip = new JsonObject();
            unzip.addProperty("time", unzipTime); unzip.addProperty("isUnzip", false);
            unzip.addProperty("isDeleteOrigin", isDeleteOrigin); unzip.addProperty("isBlock", isBlock);
            unzip.addProperty("type", unzipType); unzip.addProperty("unzipMethod", unzipMethod);
            JsonObject update = new JsonObject();
            update.addProperty("block", block);
            JsonObject setting = new JsonObject();
            setting.add("unzip", unzip);
            setting.add("update", update);
            JsonObject s = new JsonObject();
            s.addProperty("id", id);
            s.addProperty("name", name);
            s.addProperty("type", type);
            s.addProperty("version", version);
            s.addProperty("url", url);
            s.addProperty("link", base + "/bundles/" + fileName());
            s.addProperty("dir", dir);
            s.addProperty("delPath", delPath);
            s.addProperty("innerBlock", innerBlock);
            s.addProperty("useOld", useOld);
            s.addProperty("isDownload", false);
            s.add("setting", setting);
            return s;
        }
    }

    /** lighthouse.example: charts built from the held bundles and each uuid's last report. */
    public final class Lighthouse {
        private final Map<String, Bundle> bundles = new LinkedHashMap<>();
        private final Map<String, List<Module>> reports = new HashMap<>();
        private final List<String> chartsRequests = new ArrayList<>();
        private final JsonObject storageSet = new JsonObject();
        private final JsonArray storageDelete = new JsonArray();
        private Integer pollTime;
        private long pollInterval;

        /** Holds (or replaces) a bundle; its version is the MD5 hex of the zip, its link /bundles/<id>.zip. */
        public synchronized Bundle addBundle(String id, String name, int type, String dir, String url, byte[] zip) {
            Bundle b = new Bundle();
            b.id = id; b.name = name; b.type = type; b.dir = dir; b.delPath = dir; b.url = url;
            b.zip = zip;
            b.version = md5Hex(zip);
            bundles.put(id, b);
            return b;
        }

        public synchronized void removeBundle(String id) { bundles.remove(id); }

        /** The modules last reported by /reports/add for this uuid (empty when none). */
        public synchronized List<Module> reportedModules(String uuid) {
            List<Module> l = reports.get(uuid);
            return l == null ? new ArrayList<>() : new ArrayList<>(l);
        }

        public synchronized Map<String, List<Module>> reportedModules() { return new HashMap<>(reports); }

        /** The `param` JSON of every charts request received, oldest first. */
        public synchronized List<String> chartsRequests() { return new ArrayList<>(chartsRequests); }

        /** Adds the poll "setting" {time,timeInterval} to the charts (omitted until set). */
        public synchronized void setPoll(int time, long timeIntervalSeconds) {
            pollTime = time;
            pollInterval = timeIntervalSeconds;
        }

        /** Adds act.storage.set[key]=value to the charts. */
        public synchronized void putStorage(String key, String value) { storageSet.addProperty(key, value); }

        /** Adds key to act.storage.delete in the charts. */
        public synchronized void deleteStorage(String key) { storageDelete.add(key); }

        synchronized void handle(Req r) throws IOException {
            if ("POST".equals(r.method) && r.path.equals("/reports/add")) reportsAdd(r);
            else if ("POST".equals(r.method) && r.path.equals("/lighthouse/charts")) charts(r);
            else if ("GET".equals(r.method) && r.path.startsWith("/bundles/")) bundleFile(r);
            else notFound(r);
        }

        private void reportsAdd(Req r) throws IOException {
            JsonObject p = r.param();
            List<Module> mods = new ArrayList<>();
            if (p.get("modules") != null && p.get("modules").isJsonArray()) {
                for (JsonElement e : p.getAsJsonArray("modules")) mods.add(GSON.fromJson(e, Module.class));
            }
            reports.put(String.valueOf(str(p, "uuid")), mods);
            ok(r, null);
        }

        private void charts(Req r) throws IOException {
            JsonObject p = r.param();
            chartsRequests.add(p.toString());
            List<Module> have = reports.get(String.valueOf(str(p, "uuid")));
            String url = str(p, "url");
            JsonArray list = new JsonArray();
            for (Bundle b : bundles.values()) {
                if (url != null && !url.isEmpty() && (b.url == null || !url.contains(b.url))) continue; // single-source request
                boolean current = false;
                if (have != null) for (Module m : have) current |= b.id.equals(m.id) && b.version.equalsIgnoreCase(m.version);
                if (!current) list.add(b.toJson(r.base()));
            }
            JsonObject sources = new JsonObject();
            sources.add("list", list);
            JsonObject chart = new JsonObject();
            chart.add("sources", sources);
            if (pollTime != null) {
                JsonObject setting = new JsonObject();
                setting.addProperty("time", pollTime);
                setting.addProperty("timeInterval", pollInterval);
                chart.add("setting", setting);
            }
            if (storageSet.size() > 0 || storageDelete.size() > 0) {
                JsonObject storage = new JsonObject();
                if (storageSet.size() > 0) storage.add("set", storageSet.deepCopy());
                if (storageDelete.size() > 0) storage.add("delete", storageDelete.deepCopy());
                JsonObject act = new JsonObject();
                act.add("storage", storage);
                chart.add("act", act);
            }
            json(r, chart);
        }

        private void bundleFile(Req r) throws IOException {
            String file = r.path.substring("/bundles/".length()), v = r.query.get("version");
            for (Bundle b : bundles.values()) {
                if (b.fileName().equals(file) && (v == null || v.equalsIgnoreCase(b.version))) {
                    send(r.ex, 200, "application/zip", b.zip);
                    return;
                }
            }
            notFound(r);
        }
    }

    // ---------------------------------------------------------------- update.example

    /** update.example: the Version A app version check against the held APK. */
    public final class AppUpdate {
        private Apk held;

        /** Holds the APK offered to apps whose versionCode header is lower; served at /apk/pop-<versionCode>.apk. */
        public synchronized void setApk(int versionCode, String versionName, int forcedUpdate, int isSilence, byte[] bytes) {
            held = holdApk("pop", versionCode, versionName, forcedUpdate, isSilence, null, bytes);
        }

        synchronized void handle(Req r) throws IOException {
            if (r.path.startsWith("/apk/")) { serveApk(r); return; }
            if (!"POST".equals(r.method) || !r.path.equals("/version/checkUpdate")) { notFound(r); return; }
            JsonObject data = new JsonObject();
            boolean has = held != null && held.versionCode > intHeader(r, "versionCode");
            data.addProperty("hasUpdate", has);
            if (has) {
                JsonObject v = new JsonObject();
                v.addProperty("platform", r.header("platform") == null ? "ANDROID" : r.header("platform"));
                v.addProperty("versionCode", held.versionCode);
                v.addProperty("versionName", held.versionName);
                v.addProperty("forcedUpdate", held.forcedUpdate);
                v.addProperty("isSilence", held.isSilence);
                v.addProperty("downloadPath", r.base() + "/apk/" + held.name);
                v.addProperty("versionStatus", 0);
                v.addProperty("appCode", r.header("appCode"));
                data.add("versionInfo", v);
            }
            ok(r, data);
        }
    }

    // ---------------------------------------------------------------- tracking.retail.example (+ brt)

    /** tracking.retail.example: the tracking upload, and the Version B "brt" API. */
    public final class Tracking {
        private final List<String> records = new ArrayList<>();
        private boolean failing;
        private Apk versionB;

        /** The tracking records received (one JSON object string each), oldest first. */
        public synchronized List<String> records() { return new ArrayList<>(records); }

        public synchronized void clearRecords() { records.clear(); }

        /** While true, uploads are answered with HTTP 500 and nothing is kept. */
        public synchronized void setFailing(boolean fail) { failing = fail; }

        /** Holds the Version B APK offered by brt version/checkUpdate; served at /apk/popb-<versionCode>.apk. */
        public synchronized void setVersionBApk(int versionCode, String versionName, int forcedUpdate, int isSilence, String info, byte[] bytes) {
            versionB = holdApk("popb", versionCode, versionName, forcedUpdate, isSilence, info, bytes);
        }

        void handle(Req r) throws IOException {
            if (r.path.startsWith("/apk/")) serveApk(r);
            else if (!"POST".equals(r.method)) notFound(r);
            else if (r.path.equals("/track/upload")) upload(r);
            else if (r.path.equals("/version/checkUpdate")) checkUpdate(r);
            else if (r.path.equals("/common/yxtLogin")) yxtLogin(r);
            else notFound(r);
        }

        private void upload(Req r) throws IOException {
            synchronized (this) {
                if (failing) { send(r.ex, 500, "text/plain", "failing on purpose".getBytes(StandardCharsets.UTF_8)); return; }
            }
            String data = r.form.get("data");
            List<String> got = new ArrayList<>();
            try {
                String text = data;
                if ("1".equals(r.form.get("gzip"))) {
                    byte[] gz = Base64.getMimeDecoder().decode(data.replace(' ', '+'));
                    text = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(gz))), StandardCharsets.UTF_8);
                }
                JsonElement e = new JsonParser().parse(text);
                if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) got.add(x.toString());
                else got.add(e.toString());
            } catch (RuntimeException | IOException bad) {
                send(r.ex, 400, "text/plain", ("bad data: " + bad).getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (this) { records.addAll(got); }
            r.ex.getResponseHeaders().set("Cache-Control", "no-store");
            json(r, new JsonParser().parse("{\"code\":\"0000\",\"result\":\"ok\",\"data\":{}}"));
        }

        private synchronized void checkUpdate(Req r) throws IOException {
            if (!"checkUpdate".equals(r.header("businessMethodCode"))) { envelope(r, "0001", "未知的业务方法", null); return; }
            JsonObject data = new JsonObject();
            boolean has = versionB != null && versionB.versionCode > intHeader(r, "versionCode");
            data.addProperty("hasUpdate", has);
            if (has) {
                JsonObject v = new JsonObject();
                v.addProperty("info", versionB.info);
                v.addProperty("downloadPath", r.base() + "/apk/" + versionB.name);
                v.addProperty("versionName", versionB.versionName);
                v.addProperty("platform", r.header("platform") == null ? "ANDROID" : r.header("platform"));
                v.addProperty("appCode", r.header("appCode"));
                v.addProperty("versionStatus", 0);
                v.addProperty("versionCode", String.valueOf(versionB.versionCode));
                v.addProperty("isSilence", versionB.isSilence);
                v.addProperty("forcedUpdate", versionB.forcedUpdate);
                data.add("versionInfo", v);
            }
            ok(r, data);
        }

        private void yxtLogin(Req r) throws IOException {
            if (api.session(r) == null) { envelope(r, "0003", "登录已失效，请重新登录", null); return; }
            String phone = str(r.param(), "phoneNum");
            if (phone == null || api.accountByPhone(phone) == null) { envelope(r, "0001", "未找到该手机号的账号", null); return; }
            boolean test = r.host.startsWith("test-");
            int port = test ? httpPort() : httpsPort();
            String base = (test ? "http://test-api.retail.example" : "https://api.retail.example")
                    + (port == (test ? 80 : 443) ? "" : ":" + port);
            JsonObject data = new JsonObject();
            data.addProperty("url", base + "/app/learning?phone=" + phone);
            ok(r, data);
        }
    }

    // ---------------------------------------------------------------- api.retail.example (Version B)

    /** An account from accounts.json; password is plain there, the server compares MD5 hex. */
    static final class Account {
        String userId, phone, password, userName, storeId, storeName, venderId, venderName, idCard;
        boolean changeStore, mCardShow, wageAgreement;
        transient String pwdMd5;
    }

    /** A member bound to an account, with its operation records. */
    public static final class Member {
        public long id;
        public String phone, name, way, accountUserId, storeId;
        public long time;
        public boolean firstOrder;
        final List<JsonObject> records = new ArrayList<>();
    }

    /** api.retail.example / test-api.retail.example under /app/: accounts, sessions, members. */
    public final class RetailApi {
        private final List<Account> accounts = new ArrayList<>();
        private final Map<String, Account> sessions = new HashMap<>();
        private final Map<String, String> codes = new HashMap<>();
        private final List<Member> members = new ArrayList<>();
        private long nextMemberId = 1;

        synchronized void loadAccounts(String file) throws IOException {
            accounts.clear();
            try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                for (Account a : GSON.fromJson(in, Account[].class)) {
                    a.pwdMd5 = md5Hex(a.password.getBytes(StandardCharsets.UTF_8));
                    accounts.add(a);
                }
            }
        }

        /** The last code sent by user/identifyCode to this phone (null when none). */
        public synchronized String identifyCode(String phone) { return codes.get(phone); }

        /** Binds a member to the account with this phone at the given time (way: "scan", "phone", "register"). */
        public synchronized Member bind(String accountPhone, String memberPhone, String way, long time) {
            Account a = accountByPhone(accountPhone);
            if (a == null || memberByPhone(memberPhone) != null) return null;
            Member m = new Member();
            m.id = nextMemberId++; m.phone = memberPhone; m.way = way; m.time = time;
            m.accountUserId = a.userId;
            m.storeId = a.storeId;
            m.records.add(record(("scan".equals(way) ? "扫码绑定" : "register".equals(way) ? "注册会员" : "手机号绑定") + "，绑定人" + a.userName, time, 0, null, null));
            members.add(m);
            return m;
        }

        /** Records an order by a bound member; the first valid one completes its "首单" achievement. */
        public synchronized Member recordOrder(String memberPhone, String orderNo, String amount, String invalidReason) {
            Member m = memberByPhone(memberPhone);
            if (m == null) return null;
            List<String[]> detail = new ArrayList<>();
            detail.add(new String[]{"订单号", orderNo});
            detail.add(new String[]{"订单金额", amount});
            boolean first = invalidReason == null && !m.firstOrder;
            m.firstOrder |= invalidReason == null;
            m.records.add(record(first ? "完成APP首单" : invalidReason == null ? "APP下单" : "订单无效", System.currentTimeMillis(),
                    invalidReason == null ? 1 : 2, invalidReason, detail));
            return m;
        }

        /** The phones of the members bound to the account with this phone. */
        public synchronized List<String> boundPhones(String accountPhone) {
            Account a = accountByPhone(accountPhone);
            List<String> l = new ArrayList<>();
            for (Member m : members) if (a != null && a.userId.equals(m.accountUserId)) l.add(m.phone);
            return l;
        }

        synchronized Account accountByPhone(String phone) {
            for (Account a : accounts) if (a.phone.equals(phone)) return a;
            return null;
        }

        private Member memberByPhone(String phone) {
            for (Member m : members) if (m.phone.equals(phone)) return m;
            return null;
        }

        private String token(Req r) {
            String t = r.header("token");
            if (t == null || t.isEmpty()) t = r.header("ticket");
            String cookie = r.header("Cookie");
            if ((t == null || t.isEmpty()) && cookie != null) {
                for (String c : cookie.split(";")) if (c.trim().startsWith("ticket=")) t = c.trim().substring(7);
            }
            return t;
        }

        synchronized Account session(Req r) {
            String t = token(r);
            return t == null ? null : sessions.get(t);
        }

        synchronized void handle(Req r) throws IOException {
            if (!r.path.startsWith("/app/")) { notFound(r); return; }
            String ep = r.path.substring("/app/".length());
            if ("GET".equals(r.method)) { page(r, ep); return; }
            if (!"POST".equals(r.method)) { notFound(r); return; }
            JsonObject p = r.param();
            switch (ep) {
                case "user/login": login(r, p); return;
                case "user/identifyCode": getCode(r, p); return;
                case "user/resetPwd": resetPwd(r, p); return;
                default:
            }
            Account a = session(r);
            if (a == null) { envelope(r, "041000", "登录已失效，请重新登录", null); return; }
            String base = r.base() + "/app/";
            JsonObject d = new JsonObject();
            switch (ep) {
                case "user/resetPassword":
                    if (!a.pwdMd5.equalsIgnoreCase(String.valueOf(str(p, "originalPass")))) { envelope(r, "0001", "原密码错误", null); return; }
                    if (str(p, "newPass") == null || str(p, "newPass").isEmpty()) { envelope(r, "0001", "新密码不能为空", null); return; }
                    a.pwdMd5 = str(p, "newPass").toLowerCase();
                    break;
                case "user/checkChangeStore": d.addProperty("changeStore", a.changeStore); break;
                case "user/userInfo": d = userInfo(a, token(r)); break;
                case "user/wageUrl":
                    d.addProperty("wageAgreement", a.wageAgreement);
                    d.addProperty("wageAgreementUrl", base + "wage?userId=" + a.userId);
                    break;
                case "user/wageAccept": a.wageAgreement = true; break;
                case "common/info":
                    JsonObject card = new JsonObject();
                    card.addProperty("mCardShow", a.mCardShow);
                    card.addProperty("mCardUrl", base + "mcard?storeId=" + a.storeId);
                    d.add("mCardInfo", card);
                    break;
                case "user/logout": sessions.remove(token(r)); break;
                case "mkt/userAdd": bindRequest(r, a, str(p, "phone"), "register", str(p, "name")); return;
                case "bind/inputPhoneBind": bindRequest(r, a, str(p, "phone"), "phone", null); return;
                case "bind/scanCodeBind": bindRequest(r, a, str(p, "barCode"), "scan", null); return;
                case "achievement/rankForOrder": d = rank(a, integer(p, "range", 1)); break;
                case "metric/statistics": d = statistics(a, integer(p, "range", 0)); break;
                case "metric/bindRecordList": d = bindRecordList(a, p); break;
                case "metric/showUserRecord": showUserRecord(r, a, p); return;
                case "share/getConfig":
                    d.addProperty("orgSource", 1);
                    d.addProperty("shareLink", base + "mkt/regPage?erpUserId=" + a.userId);
                    d.addProperty("shareTitle", a.storeName + "邀请您注册会员");
                    d.addProperty("shareDesc", a.userName + "邀请您成为" + a.venderName + "会员");
                    break;
                default: notFound(r); return;
            }
            ok(r, d);
        }

        private JsonObject userInfo(Account a, String token) {
            JsonObject u = new JsonObject();
            u.addProperty("userId", a.userId);
            u.addProperty("userName", a.userName);
            u.addProperty("loginName", a.phone);
            u.addProperty("phone", a.phone);
            u.addProperty("storeId", a.storeId);
            u.addProperty("storeName", a.storeName);
            u.addProperty("venderId", a.venderId);
            u.addProperty("venderName", a.venderName);
            u.addProperty("vernderName", a.venderName);
            u.addProperty("idCard", a.idCard);
            u.addProperty("token", token);
            return u;
        }

        private void login(Req r, JsonObject p) throws IOException {
            Account a = accountByPhone(String.valueOf(str(p, "loginName")));
            if (a == null || !a.pwdMd5.equalsIgnoreCase(String.valueOf(str(p, "password")))) {
                envelope(r, "0001", "账号或密码错误", null);
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, a);
            ok(r, userInfo(a, token));
        }

        private void getCode(Req r, JsonObject p) throws IOException {
            String phone = str(p, "userPhone");
            if (phone == null || accountByPhone(phone) == null) { envelope(r, "0001", "该手机号未注册", null); return; }
            codes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
            ok(r, null);
        }

        private void resetPwd(Req r, JsonObject p) throws IOException {
            String phone = str(p, "userPhone"), code = str(p, "identifyCode"), pwd = str(p, "newPassword");
            Account a = phone == null ? null : accountByPhone(phone);
            if (a == null || code == null || !code.equals(codes.get(phone))) { envelope(r, "0001", "验证码错误", null); return; }
            if (pwd == null || pwd.isEmpty()) { envelope(r, "0001", "新密码不能为空", null); return; }
            codes.remove(phone);
            a.pwdMd5 = pwd.toLowerCase();
            ok(r, null);
        }

        private void bindRequest(Req r, Account a, String phone, String way, String name) throws IOException {
            boolean isPhone = phone != null && phone.matches("1\\d{10}");
            if (phone == null || phone.trim().isEmpty() || (!"scan".equals(way) && !isPhone)) {
                envelope(r, "0001", "scan".equals(way) ? "无效的会员码" : "手机号格式不正确", null);
                return;
            }
            Member m = bind(a.phone, phone, way, System.currentTimeMillis());
            if (m == null) { envelope(r, "0001", "该会员已被绑定，不能重复绑定", null); return; }
            m.name = name;
            if ("register".equals(way)) { ok(r, null); return; }
            JsonObject d = new JsonObject();
            d.addProperty("successMsg", "绑定成功：" + mask(phone));
            ok(r, d);
        }

        private JsonObject rank(Account me, int range) {
            List<Account> in = new ArrayList<>();
            for (Account a : accounts) if (range != 1 || a.storeId.equals(me.storeId)) in.add(a);
            Map<String, Integer> orders = new HashMap<>();
            for (Member m : members) if (m.firstOrder) orders.merge(m.accountUserId, 1, Integer::sum);
            in.sort((x, y) -> orders.getOrDefault(y.userId, 0) - orders.getOrDefault(x.userId, 0));
            JsonArray list = new JsonArray();
            JsonObject d = new JsonObject();
            for (int i = 0; i < in.size(); i++) {
                Account a = in.get(i);
                JsonObject it = new JsonObject();
                it.addProperty("id", a.userId);
                it.addProperty("name", a.userName);
                it.addProperty("tel", mask(a.phone));
                it.addProperty("bindCount", String.valueOf(orders.getOrDefault(a.userId, 0)));
                it.addProperty("rank", String.valueOf(i + 1));
                list.add(it);
                if (a == me) d.addProperty("myRank", String.valueOf(i + 1));
            }
            d.add("rankList", list);
            return d;
        }

        /** range: 0 today, 3 yesterday, 1 last 7 days, 2 last 30 days (the app's mapping). */
        private List<Member> mine(Account a, int range) {
            long day0 = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), day = 86400000L;
            long from = range == 3 ? day0 - day : range == 1 ? day0 - 6 * day : range == 2 ? day0 - 29 * day : day0;
            long to = range == 3 ? day0 : Long.MAX_VALUE;
            List<Member> l = new ArrayList<>();
            for (Member m : members) if (a.userId.equals(m.accountUserId) && m.time >= from && m.time < to) l.add(m);
            l.sort((x, y) -> Long.compare(y.time, x.time));
            return l;
        }

        private JsonObject statistics(Account a, int range) {
            int scan = 0, phone = 0, first = 0;
            List<Member> l = mine(a, range);
            for (Member m : l) {
                if ("scan".equals(m.way)) scan++; else phone++;
                if (m.firstOrder) first++;
            }
            JsonArray list = new JsonArray();
            list.add(metric("绑定会员数", "扫码与手机号", l.size()));
            list.add(metric("扫码绑定", "扫会员码", scan));
            list.add(metric("手机号绑定", "输入手机号或注册", phone));
            list.add(metric("APP首单用户数", "已完成首单", first));
            JsonObject d = new JsonObject();
            d.add("metricList", list);
            d.addProperty("statisticsTime", System.currentTimeMillis());
            return d;
        }

        private JsonObject metric(String name, String sub, int value) {
            JsonObject o = new JsonObject();
            o.addProperty("metricValue", value); o.addProperty("name", name); o.addProperty("subName", sub);
            return o;
        }

        private JsonObject bindRecordList(Account a, JsonObject p) {
            List<Member> l = mine(a, integer(p, "range", 0));
            int size = Math.max(1, integer(p, "pageSize", 20)), page = Math.max(1, integer(p, "pageNum", 1));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(l.size(), page * size); i++) {
                Member m = l.get(i);
                JsonObject it = new JsonObject();
                it.addProperty("userId", m.id);
                it.addProperty("phone", mask(m.phone));
                it.addProperty("click", true);
                it.addProperty("actionTimeLabel", "绑定时间 " + time(m.time));
                it.addProperty("actionTime", String.valueOf(m.time));
                JsonArray ach = new JsonArray();
                ach.add(achieve("绑定", "bind", true));
                ach.add(achieve("首单", "firstOrder", m.firstOrder));
                it.add("achieveList", ach);
                list.add(it);
            }
            JsonObject d = new JsonObject();
            d.add("bindList", list);
            return d;
        }

        private JsonObject achieve(String name, String code, boolean complete) {
            JsonObject o = new JsonObject();
            o.addProperty("name", name); o.addProperty("code", code); o.addProperty("complete", complete);
            return o;
        }

        private void showUserRecord(Req r, Account a, JsonObject p) throws IOException {
            String id = str(p, "priberixUserId");
            for (Member m : members) {
                if (String.valueOf(m.id).equals(id) && a.userId.equals(m.accountUserId)) {
                    JsonObject d = new JsonObject();
                    d.addProperty("phoneLabel", "会员：" + mask(m.phone));
                    JsonArray recs = new JsonArray();
                    for (int i = m.records.size() - 1; i >= 0; i--) recs.add(m.records.get(i).deepCopy());
                    d.add("records", recs);
                    ok(r, d);
                    return;
                }
            }
            envelope(r, "0001", "未找到该会员的记录", null);
        }

        private JsonObject record(String desc, long t, int highlight, String invalidReason, List<String[]> detail) {
            JsonObject o = new JsonObject();
            o.addProperty("desc", desc);
            o.addProperty("time", time(t));
            o.addProperty("highlight", highlight);
            if (invalidReason != null) o.addProperty("invalidReason", invalidReason);
            if (detail != null) {
                JsonArray rows = new JsonArray();
                for (String[] kv : detail) {
                    JsonObject row = new JsonObject();
                    row.addProperty("name", kv[0]); row.addProperty("value", kv[1]);
                    rows.add(row);
                }
                JsonObject info = new JsonObject();
                info.addProperty("btnValue", "查看订单");
                info.add("popupValue", rows);
                o.add("detailInfo", info);
            }
            return o;
        }

        /** GET pages the app opens in WebViews. */
        private void page(Req r, String ep) throws IOException {
            Map<String, String> q = r.query;
            Account a = null;
            for (Account x : accounts) {
                if (x.phone.equals(q.get("phone")) || x.userId.equals(q.get("userId")) || x.userId.equals(q.get("erpUserId"))
                        || x.userId.equals(q.get("mktUserId"))) a = x;
            }
            String who = a == null ? "" : a.userName + "（" + a.storeName + "）";
            switch (ep) {
                case "learning": html(r, "学习专区", a == null ? "未找到账号" : "欢迎，" + who); break;
                case "wage": html(r, "工资协议", a == null ? "未找到账号" : who + (a.wageAgreement ? " 已同意" : " 未同意")); break;
                case "mcard": html(r, "美通卡推广", "门店 " + q.get("storeId")); break;
                case "share/qrCodePage": html(r, "我的二维码", a == null ? "未找到账号" : who + " 的注册码：" + r.base() + "/app/mkt/regPage?erpUserId="
                        + a.userId + " 位置 " + q.get("longitude") + "," + q.get("latitude")); break;
                case "mkt/regPage": html(r, "会员注册", a == null ? "未找到推荐人" : "推荐人 " + who); break;
                default: notFound(r);
            }
        }
    }

    static String mask(String phone) {
        return phone != null && phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    static String time(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }
}
