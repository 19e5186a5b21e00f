/*
 * Answers each request path: route first resolves the caller, the article (by link_id, else id)
 * and the paging window (start 0, count 10 unless given), then its switch returns an XML string, a
 * Gson tree, or null when the target is missing; other paths fall back to a stored page or a
 * release package. Cases read and change NewsServer's shared collections, so comments, favourites,
 * diggs and points show up in later replies. page clips start and start+count to the list, so a
 * start past the end gives an empty page. Pay cases only build and sign an order; nothing here
 * records payment.
 */
package com.cynerel.newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.cynerel.newsserver.NewsServer.*;

/** The endpoints of the stand-in news server (see NewsServer): each checks what the app's server would. */
class Endpoints {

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
                if (path.endsWith("report_comment")) c.held |= c.reporters.add(u.id) && c.reporters.size() >= 3;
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
                } else if (p.containsKey("sub_cat_ids")) {
                    u.subs.clear();
                    for (JsonElement c : GSON.fromJson(p.get("sub_cat_ids"), JsonArray.class)) u.subs.add(c.getAsInt());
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
                feedback.add(p);
                return obj("rtcode", 1, "source", "android");
            case "/analysis/feedback":
                if (files.get("file") == null || files.get("file").length == 0) return fail(5001, "没有日志文件");
                logs.add(new String(files.get("file"), StandardCharsets.UTF_8));
                return obj("status", true);
            default:
                JsonElement page = data.getAsJsonObject("pages").get(path);
                if (page != null) return page.getAsString();
                for (JsonElement e : data.getAsJsonObject("update").getAsJsonObject("andorid_ireader_list").getAsJsonArray("release_package")) {
                    if (s(e.getAsJsonObject(), "update_url").endsWith(path)) return apk(path);
                }
                return null;
        }
    }

    // ---- replies ----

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
}
