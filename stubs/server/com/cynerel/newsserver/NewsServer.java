package com.cynerel.newsserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in replacement for the app's news server, which can't be had. It answers the app's own
 * hosts (mapped to 127.0.0.1 by stubs/hosts) on port 80 and, for the https URLs, 443 with the
 * certificate in keystore.p12. Articles, categories, ads and config come from data.json; accounts,
 * tokens, SMS codes, comments, favourites, diggs, points, feedback and uploaded crash logs are kept
 * in memory. Tests call start(), reset(), lastSmsCode(phone), feedback() and logs(); main() runs it
 * standalone.
 */
public class NewsServer {
    static final String DIR = "stubs/server/";
    static final String SECOND_KEY = "YOUR_SECOND_KEY";
    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();
    private static boolean started;
    /** When the last request came in; tests wait for a quiet moment before they reset the state. */
    public static volatile long lastRequest;

    static JsonObject data;
    static Map<Integer, JsonObject> articles;
    static Map<String, JsonObject> byLink;
    static List<User> users;
    static List<Cmt> comments;
    static Map<String, List<JsonObject>> rewards;
    static Map<String, String> smsCodes;
    static List<Map<String, String>> feedback;
    static List<String> logs;
    static String publicSalt;
    static int nextId;

    static class User {
        String id, loginname, email = "", phone = "", username, pw, salt, sns, snsToken;
        String location = "", intro = "", habit = "", avatar = "", day = "";
        int sex, points, signKeep, read, comment, share, today;
        long lastSign;
        List<Integer> subs = new ArrayList<>();
        Set<String> favs = new LinkedHashSet<>(), diggs = new LinkedHashSet<>();

        String token() {
            return pw == null ? snsToken : md5(loginname + pw + salt);
        }
    }

    static class Cmt {
        String id, linkId, userId, userName, avatar = "", content, parentId = "0";
        long date;
        int seedDing;
        boolean held;
        Set<String> reporters = new LinkedHashSet<>();
        Set<String> diggers = new LinkedHashSet<>();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("News server on 127.0.0.1:80 (http) and :443 (https)");
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (started) return;
        try {
            reset();
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(DIR + "keystore.p12")) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange ex) throws IOException {
                        serve(ex);
                    }
                });
                s.setExecutor(Executors.newCachedThreadPool());
                s.start();
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("news server could not start", e);
        }
    }

    /** Back to the state of data.json: no new accounts, comments, favourites, points, SMS codes, feedback or logs. */
    public static synchronized void reset() {
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(DIR + "data.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        articles = new LinkedHashMap<>();
        byLink = new HashMap<>();
        rewards = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("ordering", articles.size());
            articles.put(a.get("id").getAsInt(), a);
            byLink.put(s(a, "link_id"), a);
            List<JsonObject> list = new ArrayList<>();
            if (a.has("rewards")) for (JsonElement r : a.getAsJsonArray("rewards")) list.add(r.getAsJsonObject());
            rewards.put(s(a, "link_id"), list);
        }
        nextId = 10001;
        users = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            String phone = s(o, "phone"), email = s(o, "email");
            User u = newUser(phone.isEmpty() ? email : phone, s(o, "username"), md5(s(o, "password")));
            u.phone = phone;
            u.email = email;
            u.points = o.get("pumpkin_point").getAsInt();
            for (JsonElement c : o.getAsJsonArray("sub_cat_ids")) u.subs.add(c.getAsInt());
        }
        comments = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Cmt c = new Cmt();
            c.id = String.valueOf(comments.size() + 1);
            c.linkId = s(o, "link_id");
            c.userId = s(o, "user_id");
            c.userName = s(o, "user_name");
            c.content = s(o, "content");
            c.seedDing = o.get("ding_count").getAsInt();
            c.date = o.get("date").getAsLong();
            comments.add(c);
        }
        smsCodes = new HashMap<>();
        feedback = new ArrayList<>();
        logs = new ArrayList<>();
        publicSalt = hex(16);
    }

    /** The SMS code last made for this phone (no SMS is sent), or null. */
    public static synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The feedback received, each as its form fields (contact, content, device_info). */
    public static synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The crash logs uploaded, as text. */
    public static synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    // ---- transport ----

    static void serve(HttpExchange ex) throws IOException {
        lastRequest = System.currentTimeMillis();
        Object reply;
        try {
            Map<String, byte[]> files = new HashMap<>();
            Map<String, String> p = params(ex, files);
            synchronized (NewsServer.class) {
                reply = Endpoints.route(ex.getRequestURI().getPath(), p, files);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = null;
        }
        String type = "application/octet-stream";
        byte[] body;
        if (reply instanceof byte[]) {
            body = (byte[]) reply;
        } else {
            String text = reply == null ? "" : reply.toString();
            type = reply instanceof JsonElement ? "application/json" : text.startsWith("<?xml") ? "text/xml"
                    : text.startsWith("<html") ? "text/html" : "text/plain";
            type += "; charset=utf-8";
            body = text.getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> params(HttpExchange ex, Map<String, byte[]> files) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split("--" + Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (h < 0 || !m.find()) continue;
                byte[] value = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, h).contains("filename=")) files.put(m.group(1), value);
                else p.put(m.group(1), new String(value, StandardCharsets.UTF_8));
            }
        } else {
            form(body, p);
        }
        return p;
    }

    static void form(String s, Map<String, String> p) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---- accounts and points ----

    static User newUser(String loginname, String username, String pw) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.loginname = loginname;
        u.username = username;
        u.pw = pw;
        u.salt = hex(8);
        users.add(u);
        return u;
    }

    static User find(String name) {
        if (name == null || name.isEmpty()) return null;
        for (User u : users) if (name.equals(u.loginname) || name.equals(u.email) || name.equals(u.phone)) return u;
        return null;
    }

    static User auth(Map<String, String> p) {
        String t = p.get("token");
        for (User u : users) if (t != null && u.loginname.equals(p.get("user")) && t.equalsIgnoreCase(u.token())) return u;
        return null;
    }

    static boolean checkSms(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    static JsonObject account(User u) {
        return obj("status", true, "id", u.id, "loginname", u.loginname, "token", u.token(), "username", u.username,
                "email", u.email, "phone", u.phone, "avatar_url", u.avatar);
    }

    /** Rolls the daily task counters over; counts one more task of the kind while under its cap. */
    static boolean task(User u, String kind) {
        String today = day(System.currentTimeMillis() / 1000);
        if (!today.equals(u.day)) {
            u.day = today;
            u.read = u.comment = u.share = u.today = 0;
        }
        if (kind.equals("read") && u.read < 3) {
            u.read++;
            u.today++;
        } else if (kind.equals("comment") && u.comment < 5) {
            u.comment++;
            u.today++;
        } else if (kind.equals("share") && u.share < 5) {
            u.share++;
            u.today += 2;
        } else {
            return false;
        }
        return true;
    }

    // ---- articles and comments ----

    static JsonObject art(String id) {
        if (id == null) return null;
        JsonObject a = byLink.get(id);
        return a != null ? a : articles.get(num(id, 0));
    }

    static boolean hashOk(Map<String, String> p) {
        return md5(publicSalt.substring(5, 21)).equalsIgnoreCase(p.get("hash"));
    }

    static boolean inCats(JsonObject a, List<Integer> cats) {
        for (JsonElement c : a.getAsJsonArray("cat_ids")) if (cats.contains(c.getAsInt())) return true;
        return false;
    }

    static int commentCount(JsonObject a) {
        int n = 0;
        for (Cmt c : comments) if (c.linkId.equals(s(a, "link_id")) && !c.held) n++;
        return n;
    }

    static int dingCount(JsonObject a) {
        int n = a.get("ding_count").getAsInt();
        for (User u : users) if (u.diggs.contains(s(a, "link_id"))) n++;
        return n;
    }

    static Cmt cmt(String id) {
        for (Cmt c : comments) if (c.id.equals(id)) return c;
        return null;
    }

    /**
     * The download is 64 KiB of pseudo-random bytes seeded from the path's hash, so each path
     * always gets the same bytes, but they are not an installable package.
     */
    static byte[] apk(String path) {
        byte[] b = new byte[64 * 1024];
        new java.util.Random(path.hashCode()).nextBytes(b);
        return b;
    }

    // ---- small helpers ----

    static Object notLogged() {
        return fail(1002, "请先登录");
    }

    static JsonObject fail(int code, String message) {
        return obj("status", false, "code", code, "message", message);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static String s(JsonObject o, String key) {
        return o == null || !o.has(key) ? "" : o.get(key).getAsString();
    }

    static String attrs(JsonObject o, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) b.append(attr(k, s(o, k)));
        return b.toString();
    }

    static String attr(String k, String v) {
        return " " + k + "=\"" + esc(v) + "\"";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String b64(String s) {
        try {
            return new String(Base64.getMimeDecoder().decode(s.trim()), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String day(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(sec * 1000));
    }

    static String time(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sec * 1000));
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder r = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) r.append(String.format("%02x", x));
            return r.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
