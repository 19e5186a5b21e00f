package com.cynerel.newsserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
import java.net.URLEncoder;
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
 * tokens, SMS codes, comments, favourites, diggs and points are kept in memory.
 * Tests call start(), reset() and lastSmsCode(phone); main() runs it standalone.
 */
public class NewsServer {
    static final String DIR = "stubs/server/";
    static final String SECOND_KEY = "YOUR_SECOND_KEY";
    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();
    private static boolean started;

    static JsonObject data;
    static Map<Integer, JsonObject> articles;
    static Map<String, JsonObject> byLink;
    static List<User> users;
    static List<Cmt> comments;
    static Map<String, List<JsonObject>> rewards;
    static Map<String, String> smsCodes;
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
        boolean held, reported;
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

    /** Back to the state of data.json: no new accounts, comments, favourites, points or SMS codes. */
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
        publicSalt = hex(16);
    }

    /** The SMS code last made for this phone (no SMS is sent), or null. */
    public static synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---- transport ----

    static void serve(HttpExchange ex) throws IOException {
        Object reply;
        try {
            Map<String, byte[]> files = new HashMap<>();
            Map<String, String> p = params(ex, files);
            synchronized (NewsServer.class) {
                reply = route(ex.getRequestURI().getPath(), p, files);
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

    // ---- endpoints ----

    static Object route(String path, Map<String, String> p, Map<String, byte[]> files) {
        User u = auth(p);
        JsonObject a = art(p.get("link_id") != null ? p.get("link_id") : p.get("id"));
        int start = num(p.get("start"), 0), count = num(p.get("count"), 10);
        switch (path) {
            case "/mobile/get_public_salt":
                return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root salt=\"" + publicSalt + "\"/>";
            case "/mobile/get_categories_list":
                return data.get("categories");
            case "/mobile/get_source_list":
                return obj("sources", data.get("sources"));
            case "/mobile/get_list_by_cat_ids":
            case "/mobile/get_list_by_source":
            case "/mobile/search_tag": {
                if (!hashOk(p)) return "www.newsreader.example";
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject x : articles.values()) {
                    if (path.endsWith("cat_ids") ? inCats(x, List.of(num(p.get("cat_id"), 0)))
                            : path.endsWith("source") ? s(x, "source_id").equals(p.get("source_id"))
                            : (" " + s(x, "tag") + " ").contains(" " + p.get("tag") + " ")) found.add(x);
                }
                return listXml(page(found, start, count), u, "");
            }
            case "/mobile/search": {
                if (!hashOk(p)) return "www.news-portal.example";
                String k = p.getOrDefault("keyword", "").trim().toLowerCase();
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject x : articles.values()) {
                    String text = (s(x, "subject") + s(x, "short_subject") + s(x, "introtext") + s(x, "tag")).toLowerCase();
                    if (!k.isEmpty() && text.contains(k)) found.add(x);
                }
                found = page(found, start, count);
                return listXml(found, u, found.isEmpty() ? " status=\"false\" message=\"没有找到相关内容\"" : "");
            }
            case "/mobile/get_list_by_sub": {
                JsonArray list = new JsonArray();
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject x : articles.values()) if (u != null && inCats(x, u.subs)) found.add(x);
                for (JsonObject x : page(found, start, count)) {
                    list.add(obj("id", x.get("id"), "link_id", s(x, "link_id"), "short_subject", s(x, "short_subject"),
                            "media", s(x, "media"), "modified", s(x, "publish_time"), "source", s(x, "source"),
                            "content_type", s(x, "content_type"), "template", s(x, "template"),
                            "comment_count", commentCount(x), "share_count", x.get("share_count"), "author_avatar", ""));
                }
                return list;
            }
            case "/mobile/get_contents":
                if (a == null) return null;
                if (!hashOk(p)) return "4".equals(s(a, "content_type")) ? "www.reader.example" : "www.news.example";
                if (u != null && task(u, "read")) u.points++;
                return detailXml(a, u);
            case "/mobile/get_rewards": {
                if (a == null) return null;
                JsonArray list = GSON.toJsonTree(rewards.get(s(a, "link_id"))).getAsJsonArray();
                return obj("reward_total", String.valueOf(list.size()), "rewards", list);
            }
            case "/mobile/digg_link":
                if (u == null) return notLogged();
                if (a == null) return fail(3002, "文章不存在");
                if ("1".equals(p.get("flag"))) u.diggs.add(s(a, "link_id"));
                else u.diggs.remove(s(a, "link_id"));
                return obj("status", "true", "ding_count", dingCount(a));
            case "/mobile/get_comments": {
                if (a == null) return null;
                List<Cmt> latest = new ArrayList<>(), hot = new ArrayList<>();
                for (Cmt c : comments) if (c.linkId.equals(s(a, "link_id")) && !c.held) latest.add(0, c);
                for (Cmt c : latest) if (c.seedDing + c.diggers.size() >= 3 && hot.size() < 3) hot.add(c);
                hot.sort((x, y) -> (y.seedDing + y.diggers.size()) - (x.seedDing + x.diggers.size()));
                JsonObject r = obj("comments", cmtList(page(latest, start, count), u));
                if (start == 0) r.add("hot_comments", cmtList(hot, u));
                return r;
            }
            case "/mobile/send_comment": {
                if (u == null) return notLogged();
                String text = p.getOrDefault("comment_content", "").trim();
                if (a == null) return fail(3002, "文章不存在");
                if (text.isEmpty()) return fail(3001, "评论内容不能为空");
                String parent = p.getOrDefault("parent_id", "0");
                if (!"0".equals(parent) && cmt(parent) == null) return fail(3003, "回复的评论不存在");
                Cmt c = new Cmt();
                c.id = String.valueOf(comments.size() + 1);
                c.linkId = s(a, "link_id");
                c.userId = u.id;
                c.userName = u.username;
                c.avatar = u.avatar;
                c.content = text;
                c.parentId = parent;
                c.date = System.currentTimeMillis() / 1000;
                c.held = text.contains("http://") || text.contains("https://");
                comments.add(c);
                if (c.held) return fail(3317, "评论含有链接，等待审核");
                if ("0".equals(parent) && task(u, "comment")) u.points++;
                return fail(0, "");
            }
            case "/mobile/digg_comment":
            case "/mobile/report_comment": {
                if (u == null) return notLogged();
                Cmt c = cmt(p.get("comment_id"));
                if (c == null) return null;
                if (path.endsWith("report_comment")) c.reported = true;
                else if ("1".equals(p.get("flag"))) c.diggers.add(u.id);
                else c.diggers.remove(u.id);
                return obj("status", true);
            }
            case "/mobile/get_user_comments": {
                if (u == null) return notLogged();
                List<Cmt> mine = new ArrayList<>();
                for (Cmt c : comments) if (u.id.equals(c.userId) && !c.held) mine.add(0, c);
                return obj("comments", cmtList(page(mine, start, count), u));
            }
            case "/mobile/get_collections": {
                if (u == null) return listXml(new ArrayList<JsonObject>(), null, " status=\"false\" message=\"请先登录\"");
                List<JsonObject> favs = new ArrayList<>();
                for (String link : u.favs) favs.add(0, byLink.get(link));
                return listXml(page(favs, start, 1000), u, "");
            }
            case "/mobile/set_collections":
                if (u == null) return notLogged();
                if (a == null) return fail(3002, "文章不存在");
                if ("1".equals(p.get("status"))) u.favs.add(s(a, "link_id"));
                else u.favs.remove(s(a, "link_id"));
                return obj("status", "true");
            case "/mobile/update_sns_share":
                if (a == null) return fail(3002, "文章不存在");
                a.addProperty("share_count", a.get("share_count").getAsInt() + 1);
                if (u != null && task(u, "share")) u.points += 2;
                return obj("status", true, "share_count", a.get("share_count"));

            // accounts
            case "/mobile/send_sms": {
                String phone = p.getOrDefault("phone", "");
                String type = p.getOrDefault("type", "1");
                if (!phone.matches("1\\d{10}")) return fail(1003, "手机号格式不正确");
                User owner = find(phone);
                if ("1".equals(type) && owner != null) return fail(14, "手机号已注册");
                if ("2".equals(type) && owner == null) return fail(6, "手机号未注册");
                if ("3".equals(type) && owner != null) return fail(2015, "手机号已绑定其他账号");
                smsCodes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
                return obj("status", true);
            }
            case "/mobile/get_salt": {
                User v = find(p.get("user"));
                return v == null || v.pw == null ? fail(2008, "用户不存在") : obj("salt", v.salt);
            }
            case "/mobile/login": {
                User v = find(p.get("user"));
                if (v == null || v.pw == null || !md5(p.get("user") + v.pw + v.salt).equalsIgnoreCase(p.get("token")))
                    return fail(2002, "账号或密码错误，或邮箱未激活");
                return account(v);
            }
            case "/mobile/register":
            case "/mobile/register_by_phone": {
                boolean byPhone = path.endsWith("phone");
                String name = p.getOrDefault(byPhone ? "phone" : "email", ""), pw = b64(p.get("password"));
                if (pw == null || !md5(name + pw + SECOND_KEY).equalsIgnoreCase(p.get("token"))) return fail(1001, "客户端校验失败");
                if (byPhone) {
                    if (!name.matches("1\\d{10}")) return fail(1003, "手机号格式不正确");
                    if (find(name) != null) return fail(14, "手机号已注册");
                    if (!checkSms(name, p.get("code"))) return fail(1005, "验证码错误");
                } else {
                    if (!name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(2, "邮箱格式不正确");
                    if (find(name) != null) return fail(3, "邮箱已注册");
                }
                if (pw.length() < 6 || pw.length() > 32) return fail(2007, "密码长度不正确");
                User v = newUser(name, byPhone ? p.getOrDefault("username", name) : name.substring(0, name.indexOf('@')), md5(pw));
                if (byPhone) v.phone = name;
                else v.email = name;
                return account(v);
            }
            case "/mobile/get_user_by_sns": {
                String sns = p.get("sns"), id = p.get("sns_id");
                if (sns == null || id == null || id.isEmpty()) return fail(1001, "登录失败");
                User v = null;
                for (User x : users) if ((sns + ":" + id).equals(x.sns)) v = x;
                if (v == null) {
                    v = newUser(sns + "_" + id, p.getOrDefault("sns_loginname", ""), null);
                    v.sns = sns + ":" + id;
                    v.snsToken = hex(16);
                    v.avatar = p.getOrDefault("sns_avatar", "");
                }
                return account(v);
            }
            case "/mobile/get_user_properties":
                if (u == null) return notLogged();
                return obj("status", true, "id", u.id, "loginname", u.loginname, "username", u.username, "email", u.email,
                        "phone", u.phone, "location", u.location, "sex", u.sex, "intro", u.intro, "habit", u.habit,
                        "avatar_url", u.avatar, "subscription", obj("sub_cat_ids", u.subs));
            case "/mobile/set_user_properties":
                if (u == null) return notLogged();
                if (p.containsKey("username")) {
                    String n = p.get("username").trim();
                    if (n.length() < 2 || n.length() > 20) return fail(3101, "昵称长度为2到20个字");
                    u.username = n;
                } else if (p.containsKey("sex")) {
                    if (!p.get("sex").matches("[12]")) return fail(3102, "性别不正确");
                    u.sex = Integer.parseInt(p.get("sex"));
                } else if (p.containsKey("location")) {
                    u.location = p.get("location");
                } else if (p.containsKey("intro") || p.containsKey("habit")) {
                    String v = p.containsKey("intro") ? p.get("intro").trim() : p.get("habit").trim();
                    if (v.length() > 30) return fail(3103, "不能超过30个字");
                    if (p.containsKey("intro")) u.intro = v;
                    else u.habit = v;
                } else {
                    return fail(3100, "没有要修改的内容");
                }
                return obj("status", true);
            case "/change_avatar.php":
                if (u == null) return notLogged();
                if (files.get("file") == null || files.get("file").length == 0) return fail(3104, "没有收到图片");
                u.avatar = "http://images.newsreader.example/users/" + u.id + ".jpg?v=" + System.currentTimeMillis();
                return obj("status", true, "avatar_url", u.avatar);
            case "/mobile/bind_phone": {
                if (u == null) return notLogged();
                String phone = p.getOrDefault("phone", "");
                if (find(phone) != null) return fail(2015, "手机号已绑定其他账号");
                if (!checkSms(phone, p.get("code"))) return fail(1005, "验证码错误");
                u.phone = phone;
                return obj("status", true, "phone", phone);
            }
            case "/mobile/reset_password":
                return find(p.get("email")) == null || !p.get("email").contains("@") ? fail(1, "邮箱未注册") : obj("status", true);
            case "/mobile/repwd_by_phone": {
                String phone = p.getOrDefault("phone", ""), pw = b64(p.get("password"));
                User v = find(phone);
                if (v == null || !phone.equals(v.phone)) return fail(6, "手机号未注册");
                if (!checkSms(phone, p.get("code"))) return fail(1005, "验证码错误");
                if (pw == null || pw.length() < 6 || pw.length() > 32) return fail(2007, "重置密码失败");
                v.pw = md5(pw);
                return obj("status", true);
            }
            case "/mobile/repwd_by_password": {
                if (u == null) return notLogged();
                String old = b64(p.get("old_password")), pw = b64(p.get("new_password"));
                if (old == null || u.pw == null || !md5(old).equals(u.pw)) return fail(2002, "原密码错误");
                if (pw == null || pw.length() < 6 || pw.length() > 32) return fail(2007, "密码长度不正确");
                u.pw = md5(pw);
                return obj("status", true);
            }

            // points
            case "/mobile/get_user_profile":
                if (u == null) return notLogged();
                task(u, "");
                return obj("code", 1000, "last_sign", u.lastSign, "pumpkin_point", u.points, "sign_keep", u.signKeep,
                        "task_data", obj("today_count", u.today, "read_content", u.read, "comment_content", u.comment,
                                "share_content", u.share));
            case "/mobile/sign_in": {
                if (u == null) return notLogged();
                long now = System.currentTimeMillis() / 1000;
                String last = u.lastSign == 0 ? "" : day(u.lastSign);
                if (last.equals(day(now)))
                    return obj("code", 2030, "message", "今天已经签到过了", "last_sign", u.lastSign, "sign_keep", u.signKeep, "pumpkin_point", u.points);
                u.signKeep = last.equals(day(now - 86400)) ? u.signKeep + 1 : 1;
                int add = Math.min(5, (u.signKeep - 1) / 7 + 1);
                u.lastSign = now;
                u.points += add;
                task(u, "");
                u.today += add;
                return obj("code", 1000, "last_sign", now, "sign_keep", u.signKeep, "pumpkin_add", add, "pumpkin_point", u.points);
            }
            case "/mobile/pay_pumpkin": {
                if (u == null) return notLogged();
                int n = num(p.get("count"), 0);
                if (a == null) return fail(3002, "文章不存在");
                if (n < 1) return fail(4001, "打赏数量不正确");
                if (n > u.points) return fail(4002, "南瓜不足");
                u.points -= n;
                rewards.get(s(a, "link_id")).add(obj("user_id", u.id, "avatar", u.avatar, "username", u.username,
                        "pay_type", "pumpkin", "amount", n, "created_at", System.currentTimeMillis() / 1000));
                return obj("status", "true", "pumpkin_point", u.points);
            }

            // pay orders: created here, paid (or not) in the payment SDK
            case "/wechat/unifiedorder":
            case "/alipay/pay": {
                int yuan = num(p.get("amount"), 0);
                if (a == null) return fail(3002, "文章不存在");
                if (yuan < 1 || yuan > 256) return fail(4003, "打赏金额应为1到256元");
                String order = "T" + System.currentTimeMillis() + nextId++;
                long now = System.currentTimeMillis() / 1000;
                if (path.startsWith("/wechat")) {
                    String prepay = "wx" + hex(12), nonce = hex(8);
                    String sign = md5("appid=YOUR_WX_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=YOUR_WX_PARTNER_ID&prepayid="
                            + prepay + "&timestamp=" + now + "&key=YOUR_WX_API_KEY").toUpperCase();
                    return obj("order_id", order, "prepayid", prepay, "noncestr", nonce, "timestamp", String.valueOf(now), "sign", sign);
                }
                String biz = obj("out_trade_no", order, "total_amount", yuan + ".00", "subject", "打赏：" + s(a, "short_subject"),
                        "passback_params", s(a, "link_id") + ":" + p.getOrDefault("user_id", ""), "product_code", "QUICK_MSECURITY_PAY").toString();
                String q = "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                        + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + now + "&version=1.0";
                return obj("order_id", order, "orderStr", q + "&sign=" + md5(q));
            }

            // config, ads, update, feedback, logs, pages
            case "/mobile/get_app_config":
                return data.get("app_config");
            case "/mobile/get_ad_config":
                return data.get("ads");
            case "/mobilesource/goal/app.config.php":
            case "/mobilesource/goal/android_ireader_config.json":
                return data.get("update");
            case "/resources/feedback.php":
                if (p.getOrDefault("content", "").trim().isEmpty()) return obj("rtcode", 0, "source", "android", "message", "反馈内容不能为空");
                return obj("rtcode", 1, "source", "android");
            case "/analysis/feedback":
                return files.get("file") == null || files.get("file").length == 0 ? fail(5001, "没有日志文件") : obj("status", true);
            default:
                JsonElement page = data.getAsJsonObject("pages").get(path);
                if (page != null) return page.getAsString();
                for (JsonElement e : data.getAsJsonObject("update").getAsJsonObject("andorid_ireader_list").getAsJsonArray("release_package")) {
                    if (s(e.getAsJsonObject(), "update_url").endsWith(path)) return apk(path);
                }
                return null;
        }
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

    static JsonArray cmtList(List<Cmt> list, User u) {
        JsonArray r = new JsonArray();
        for (Cmt c : list) {
            JsonObject a = byLink.get(c.linkId);
            JsonObject o = obj("id", c.id, "user_id", c.userId, "user_name", c.userName, "user_avatar", c.avatar,
                    "link_id", c.linkId, "content_id", s(a, "id"), "content_type", s(a, "content_type"),
                    "link_url_title", s(a, "subject"), "comment_content", c.content, "comment_date", String.valueOf(c.date),
                    "comment_time", time(c.date), "ding_count", String.valueOf(c.seedDing + c.diggers.size()),
                    "isDigg", u != null && c.diggers.contains(u.id) ? 1 : 0, "parent_id", c.parentId);
            Cmt parent = cmt(c.parentId);
            if (parent != null) o.add("parent_comment", obj("user", parent.userName, "comment_content", parent.content));
            r.add(o);
        }
        return r;
    }

    static <T> List<T> page(List<T> list, int start, int count) {
        return new ArrayList<>(list.subList(Math.min(start, list.size()), Math.min(start + count, list.size())));
    }

    static String listXml(List<JsonObject> list, User u, String rootAttrs) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><items" + rootAttrs + ">");
        for (JsonObject a : list) {
            String link = s(a, "link_id");
            b.append("<item").append(attrs(a, "id", "link_id", "subject", "short_subject", "sub_subject", "tag", "source",
                    "author", "content_type", "template", "media", "publish_time"));
            b.append(attr("cat_id", a.getAsJsonArray("cat_ids").get(0).getAsString())).append(attr("status", "1"))
                    .append(attrs(a, "ordering"))
                    .append(attr("created", s(a, "publish_time"))).append(attr("modified", s(a, "publish_time")))
                    .append(attr("comment_count", String.valueOf(commentCount(a)))).append(attrs(a, "share_count"))
                    .append(attr("ding_count", String.valueOf(dingCount(a))))
                    .append(attr("is_fav", u != null && u.favs.contains(link) ? "1" : "0"))
                    .append(attr("is_digg", u != null && u.diggs.contains(link) ? "1" : "0")).append(attr("author_avatar", ""));
            b.append("><introtext>").append(esc(s(a, "introtext"))).append("</introtext>");
            if (a.has("abstract_medias")) {
                b.append("<abstract_medias>");
                for (JsonElement m : a.getAsJsonArray("abstract_medias")) b.append("<item").append(attr("path", m.getAsString())).append("/>");
                b.append("</abstract_medias>");
            }
            b.append("</item>");
        }
        return b.append("</items>").toString();
    }

    static String detailXml(JsonObject a, User u) {
        String link = s(a, "link_id");
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><item");
        b.append(attrs(a, "id", "link_id", "subject", "short_subject", "sub_subject", "author", "source", "source_id",
                "content_type", "template", "media", "publish_time", "tag", "share_count"));
        b.append(attr("created", s(a, "publish_time"))).append(attr("modified", s(a, "publish_time"))).append(attr("status", "1"))
                .append(attr("comment_count", String.valueOf(commentCount(a)))).append(attr("ding_count", String.valueOf(dingCount(a))))
                .append(attr("isDigg", u != null && u.diggs.contains(link) ? "1" : "0"))
                .append(attr("is_fav", u != null && u.favs.contains(link) ? "1" : "0")).append(attr("author_avatar", ""))
                .append(attr("content_network_editor", s(a, "author"))).append(attr("content_charge_editor", s(a, "author")));
        b.append("><introtext>").append(esc(s(a, "introtext"))).append("</introtext>");
        b.append("<fulltext>").append(esc(s(a, "fulltext"))).append("</fulltext><content_medias>");
        for (JsonElement m : a.getAsJsonArray("medias")) b.append("<media").append(attrs(m.getAsJsonObject(), "file_path", "description", "author")).append("/>");
        b.append("</content_medias><snsShare").append(attr("url", "http://www.newsreader.example/content/" + s(a, "id") + ".html")).append("/>");
        if (a.has("relations")) {
            b.append("<content_relations>");
            for (JsonElement r : a.getAsJsonArray("relations")) {
                b.append("<rel_content").append(attrs(articles.get(r.getAsInt()), "id", "short_subject", "introtext", "publish_time", "media")).append("/>");
            }
            b.append("</content_relations>");
        }
        if (a.has("submodules")) {
            b.append("<submodules>");
            for (JsonElement e : a.getAsJsonArray("submodules")) {
                JsonObject m = e.getAsJsonObject();
                b.append("<submodule").append(attrs(m, "id", "title")).append(">");
                for (JsonElement c : m.getAsJsonArray("contents")) {
                    JsonObject x = articles.get(c.getAsInt());
                    b.append("<content").append(attrs(x, "id", "link_id", "media", "subject", "short_subject", "source", "author",
                            "content_type", "share_count", "publish_time"))
                            .append(attr("comment_count", String.valueOf(commentCount(x))))
                            .append(attr("created", s(x, "publish_time"))).append(attr("modified", s(x, "publish_time"))).append(">");
                    if (!s(x, "media").isEmpty()) b.append("<media_list").append(attr("medias", s(x, "media"))).append("/>");
                    b.append("</content>");
                }
                b.append("</submodule>");
            }
            b.append("</submodules>");
        }
        return b.append("</item></root>").toString();
    }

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
