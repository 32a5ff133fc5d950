// Stand-in for the forum's HTTP server, used by the app's tests and start command.
// This file maps every API path to its work on the Store and builds the JSON "data" the app's beans read
// (key names and value types as the beans parse them).
package forum;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import forum.Store.Item;
import forum.Store.Letter;
import forum.Store.Notice;
import forum.Store.Post;
import forum.Store.Rule;
import forum.Store.Topic;
import forum.Store.User;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Api {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Escapes < > & = ' as \\u sequences, for JSON placed inside an HTML page. */
    private static final Gson HTML_SAFE_GSON = new Gson();

    /** Ends a request with an error code in "err". */
    static final class Fail extends RuntimeException {
        final String code;
        Fail(String code) {
            super(code, null, false, false);
            this.code = code;
        }
    }

    /** Answers a JsonElement ("data" of the envelope) or a String (an HTML page). */
    interface Handler { Object run(Req r); }

    private static final String ABOUT = "本社区是新人备婚交流的城市论坛：分享经验、提问求助、结识同城的朋友。";
    private static final Pattern PAGE = Pattern.compile("/(topic|ask)/(\\d+)\\.html"),
            OAUTH = Pattern.compile("/oauth/(\\w+)/(authorize|callback)"),
            DATAS = Pattern.compile("datas\\[(\\d+)]"),
            NAME = Pattern.compile("[\\w\\u4e00-\\u9fa5]{2,20}"),
            EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Comparator<Topic> NEWEST =
            Comparator.comparingLong((Topic t) -> t.time).thenComparingInt(t -> t.id).reversed();
    /** Extra unreadcnt entry: unread private letters. */
    private static final int LETTERS = 3;

    private final Store s;
    private final Map<String, Handler> routes = new HashMap<>();

    Api(Store s) {
        this.s = s;
        appAndAccount();
        topics();
        publishing();
        mine();
        activities();
        ask();
    }

    /** The answer for path, or null when no such path exists. */
    Object call(String path, Req r) {
        Handler h = routes.get(path);
        if (h != null) return h.run(r);
        Matcher m = PAGE.matcher(path);
        if (m.matches()) return html(topic(Integer.parseInt(m.group(2))));
        m = OAUTH.matcher(path);
        if (m.matches()) return m.group(2).equals("authorize") ? authorize(m.group(1)) : callback(m.group(1), r);
        return null;
    }

    private void on(String path, Handler h) { routes.put(path, h); }

    // ---- JSON helpers ----

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            j.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(kv[i + 1]));
        }
        return j;
    }

    static <T> JsonArray arr(Collection<T> items, Function<T, ? extends JsonElement> f) {
        JsonArray a = new JsonArray();
        for (T t : items) a.add(f.apply(t));
        return a;
    }

    private static int size(Req r) {
        int sz = r.i("_sz", r.i("_sn", 20));
        return sz > 0 ? sz : 20;
    }

    /** {total, list} of page _pn (0-based) of size _sz. */
    private static <T> JsonObject page(List<T> all, Req r, Function<T, ? extends JsonElement> f) {
        long from = (long) Math.max(0, r.i("_pn", 0)) * size(r);
        List<T> part = from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + size(r)));
        return o("total", all.size(), "list", arr(part, f));
    }

    private JsonObject pics(String img) {
        return o("small", s.url(img, "_s"), "medium", s.url(img, "_m"), "origin", s.url(img, ""));
    }

    /** U: read by UserBean (ints, bool) and, through Gson, by UserResult (strings). */
    private JsonObject user(User u) {
        int today = s.todayScore(u);
        return o("uid", u.uid, "uname", u.name, "honor_level", u.honor, "all_score", u.score, "bwc_score", u.bwc,
                "yc_score", u.yc, "bw_yc_score", u.bwYc, "today_score", today, "today_bwc_score", 0, "today_yc_score", 0,
                "today_all_score", today, "today_bw_yc_score", 0, "qiandao", u.signDays, "bind_status", s.bound(u),
                "avatar", pics(u.avatar), "ubg", arr(List.of(u.ubg), this::pics));
    }

    private User author(Topic t) { return s.users.get(t.uid); }

    /** C: a content block of a topic. */
    private JsonObject item(Item it) {
        if (it.type() == 1) return o("type", "1", "content", it.text());
        Store.Img im = s.images.get(it.img());
        return o("type", "2", "url", s.url(it.img(), ""), "res_id", it.img(), "origin_url", s.url(it.img(), ""),
                "small_url", s.url(it.img(), "_s"), "medium_url", s.url(it.img(), "_m"), "origin_width", "" + im.w(),
                "origin_height", "" + im.h(), "medium_width", im.w(), "medium_height", im.h());
    }

    /** TL row. */
    private JsonObject row(Topic t) {
        return o("topic_id", t.id, "topic_title", t.title, "create_time", "" + t.time, "reply_num", t.posts.size(),
                "cate_id", t.cate, "user", user(author(t)));
    }

    /** RL row. */
    private JsonObject reply(Post p) {
        return o("topic_id", p.topic.id, "topic_title", p.topic.title, "is_best", p.accept, "is_recommend", false,
                "is_accept", p.accept, "is_top", false, "is_ontime", p.ontime, "create_time", "" + p.time,
                "post_id", "" + p.id, "post_status", "1", "user", user(s.users.get(p.uid)),
                "content", arr(List.of(Item.text(p.text)), this::item));
    }

    private static String plain(Topic t) {
        return t.content.stream().filter(i -> i.type() == 1).map(i -> i.text().replaceAll("<[^>]*>", ""))
                .collect(Collectors.joining("\n"));
    }

    private String shareText(Topic t) { return t.title + " " + s.base + (t.ask ? "/ask/" : "/topic/") + t.id + ".html"; }

    // ---- lookups ----

    private Topic topic(int id) {
        Topic t = s.topics.get(id);
        if (t == null || t.draft) throw new Fail("hapn.u_topicNotFound");
        return t;
    }

    private Topic topic(Req r) { return topic(r.i("topic_id", 0)); }

    private Topic askTopic(Req r) {
        Topic t = topic(r);
        if (!t.ask) throw new Fail("hapn.u_topicNotFound");
        return t;
    }

    private Topic draft(User u, int id) {
        Topic t = s.topics.get(id);
        if (t == null || !t.draft || t.uid != u.uid) throw new Fail("hapn.u_topicNotFound");
        return t;
    }

    private User userParam(Req r, String key) {
        User u = s.users.get(r.i(key, 0));
        if (u == null) throw new Fail("user.u_not_exists");
        return u;
    }

    /** Published topics matching p, newest first. */
    private List<Topic> topicsWhere(Predicate<Topic> p) {
        return s.topics.values().stream().filter(t -> !t.draft && p.test(t)).sorted(NEWEST).toList();
    }

    // ---- app, cities, categories, accounts ----

    private void appAndAccount() {
        on("/app/_install", r -> o("client_id", "cg" + Store.token(), "about_us", ABOUT));
        on("/app/info", r -> o("about_us", ABOUT, "version", newest()));
        on("/app/newest_version", r -> {
            String v = newest();
            return o("version", v, "down_url", s.base + "/download/forum-" + v + ".apk", "is_force", false,
                    "msg", "<p>版本 " + v + "：修复已知问题，提升稳定性。</p>",
                    "update", String.valueOf(compareVersions(r.p("client_version", "0"), v) < 0));
        });
        on("/city/lists", r -> o("list", arr(Arrays.asList(Store.CITIES), c -> o("city_id", c[0], "name", c[1],
                "sname", c[1], "mark", c[2].substring(0, 1).toUpperCase(), "host", s.base, "logo", s.url(s.cityLogo, "")))));
        on("/bbs/cate/lists", r -> {
            if (!"1".equals(r.p("group"))) return arr(cates(0), this::cate);
            JsonArray a = new JsonArray();
            for (int g = 1; g < Store.GROUPS.length; g++) {
                a.add(o("group_id", g, "group_name", Store.GROUPS[g], "list", arr(cates(g), this::cate)));
            }
            return a;
        });

        on("/account/_login", r -> {
            User u = s.byName(r.p("username", ""));
            if (u == null || u.psw == null || !u.psw.equalsIgnoreCase(r.p("password", ""))) throw new Fail("user.u_account_error");
            return o("access_token", s.login(u), "token_expire_time", Store.now() + Store.TOKEN_LIFE, "user", user(u));
        });
        on("/account/_logout", r -> {
            r.all("access_token").forEach(s.sessions::remove);
            return o();
        });
        on("/my/account/info", r -> user(r.user()));
        on("/user/info", r -> user(userParam(r, "uid")));
        on("/user/getShare", r -> {
            User u = userParam(r, "uid");
            return page(topicsWhere(t -> t.uid == u.uid), r, this::share);
        });
        on("/my/account/_avatar", r -> {
            User u = r.user();
            u.avatar = s.addImage(r.file());
            return user(u);
        });
        on("/my/account/_bgImg", r -> {
            User u = r.user();
            u.ubg = s.addImage(r.file());
            return user(u);
        });

        on("/account/third_login", r -> arr(Arrays.asList(Store.PLATFORMS), p -> o("name", p[1],
                "logo", s.url(s.logos.get(p[0]), ""), "url", s.base + "/oauth/" + p[0] + "/authorize")));
        on("/my/account/_updatethirduser", r -> {
            String token = r.pendingToken();
            String[] p = fromCheck(r, token);
            String name = r.p("user_name", "").trim(), email = r.p("email", "").trim();
            if (!NAME.matcher(name).matches()) throw new Fail("user.u_illegal");
            if (s.byName(name) != null) throw new Fail("user.u_name_exists");
            if (!EMAIL.matcher(email).matches()) throw new Fail("user.u_email_error");
            if (s.byName(email) != null) throw new Fail("user.u_email_exists");
            return bind(token, p, s.addUser(name, null, email, "新手上路", 0x90a4ae));
        });
        on("/my/account/_bindmalluser", r -> {
            String token = r.pendingToken();
            String[] p = fromCheck(r, token);
            User u = s.byName(r.p("user_name", ""));
            if (u == null || u.psw == null || !u.psw.equalsIgnoreCase(r.p("psw", ""))) throw new Fail("user.u_account_error");
            return bind(token, p, u);
        });
    }

    private static String newest() { return System.getProperty("forum.newest_version", "1.0"); }

    /** Numeric, part by part ("1.10" > "1.9"); missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(num(i < x.length ? x[i] : "0"), num(i < y.length ? y[i] : "0"));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long num(String part) {
        String d = part.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Long.parseLong(d.length() > 18 ? d.substring(0, 18) : d);
    }

    private List<Integer> cates(int group) {
        List<Integer> l = new ArrayList<>();
        for (int c = 1; c < Store.CATES.length; c++) if (group == 0 || Store.CATE_GROUP[c] == group) l.add(c);
        return l;
    }

    private JsonObject cate(int id) { return o("cate_id", id, "cate_name", Store.CATES[id]); }

    private JsonObject share(Topic t) {
        List<String> imgs = t.content.stream().filter(i -> i.type() == 2).map(Item::img).toList();
        return o("ushare_id", "" + t.id, "ushare_type", t.ask ? "2" : "1", "ushare_time", "" + t.time,
                "origin", o("origin_id", "" + t.id, "title", t.title, "content", plain(t), "post_num", "" + t.posts.size(),
                        "pics", arr(imgs, id -> o("img_id", id, "origin", s.url(id, ""), "small", s.url(id, "_s")))));
    }

    private String[] fromCheck(Req r, String token) {
        String[] p = s.pending.get(token);
        if (!p[0].equals(r.p("from", p[0]))) throw new Fail("user.u_from_error");
        return p;
    }

    /** The outside sign-in's token becomes the user's session token. */
    private JsonObject bind(String token, String[] p, User u) {
        s.pending.remove(token);
        s.bindings.put(p[0] + ":" + p[2], u.uid);
        s.sessions.put(token, u.uid);
        return o("token_expire_time", Store.now() + Store.TOKEN_LIFE, "access_token", token, "user", user(u));
    }

    private String[] platform(String code) {
        for (String[] p : Store.PLATFORMS) if (p[0].equals(code)) return p;
        throw new Fail("user.u_from_error");
    }

    private String authorize(String code) {
        String[] p = platform(code);
        String c = Store.token();
        s.codes.put(c, p);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p[1] + "</title></head><body>"
                + "<p>论坛申请使用你的 " + p[1] + " 账号（" + p[3] + "）登录。</p><p><a id=\"authorize\" href=\"" + s.base
                + "/oauth/" + p[0] + "/callback?code=" + c + "\">同意并登录</a></p></body></html>";
    }

    /** The final page: its body is the sign-in result JSON, keys in the order ThirdLoginResultBean reads them. */
    private String callback(String code, Req r) {
        String[] p = s.codes.remove(r.p("code", ""));
        JsonObject result;
        if (p == null || !p[0].equals(code)) {
            result = o("err", "user.u_illegal", "_time", "" + Store.now(), "data", o());
        } else {
            Integer uid = s.bindings.get(p[0] + ":" + p[2]);
            String token = uid == null ? Store.token() : s.login(s.users.get(uid));
            if (uid == null) s.pending.put(token, p);
            JsonObject u = uid == null ? o("uid", 0, "uname", p[3], "avatar", pics(s.logos.get(p[0]))) : user(s.users.get(uid));
            result = o("err", "hapn.ok", "_time", "" + Store.now(), "data", o("user_mark_name", p[3], "from", p[0],
                    "perfect_bind", uid != null, "token_expire_time", Store.now() + Store.TOKEN_LIFE, "access_token", token, "user", u));
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + (p == null ? "" : p[1]) + "</title></head><body>"
                + HTML_SAFE_GSON.toJson(result) + "</body></html>";
    }

    // ---- reading topics and replies ----

    private void topics() {
        on("/bbs/topic/lists", r -> {
            int cate = r.i("cate_id", 0);
            String city = r.p("city_id", "");
            return page(topicsWhere(t -> (cate == 0 || t.cate == cate) && (city.isEmpty() || t.city.equals(city))), r, this::row);
        });
        on("/bbs/topic/search", r -> {
            String k = r.p("keyword", "").trim().toLowerCase();
            List<Topic> hits = k.isEmpty() ? List.of() : topicsWhere(t -> (t.title + "\n" + plain(t)).toLowerCase().contains(k));
            return page(hits, r, this::row);
        });
        on("/bbs/topic/info", r -> {
            Topic t = topic(r);
            User me = r.userOrNull();
            t.views++;
            return o("topic_id", t.id, "topic_title", t.title, "create_time", "" + t.time, "reply_num", t.posts.size(),
                    "share_content", shareText(t), "is_essense", t.essence ? 1 : 0, "is_follow", me != null && me.collects.contains(t.id),
                    "is_up", me != null && t.ups.contains(me.uid), "is_creative", t.creative ? 1 : 0, "up_num", t.ups.size(),
                    "creative_score", t.creative ? 10 : 0, "essense_score", t.essence ? 20 : 0, "user", user(author(t)),
                    "content", arr(t.content, this::item));
        });
        on("/bbs/topic/info.html", r -> html(topic(r)));
        // Replies of any topic, oldest first.
        on("/ask/topic/replys", r -> page(topic(r).posts, r, this::reply));
        // Replies next to the anchor post_id: up=1 newer than it, up=0 older (eq=1 takes the anchor in).
        // The app prepends the up=1 answer above its first row and appends the up=0 answer below its
        // last row, so both answers run newest first: each is the _sz replies nearest the anchor.
        on("/bbs/topic/new_replys", r -> {
            Topic t = topic(r);
            boolean up = "1".equals(r.p("up")), eq = "1".equals(r.p("eq"));
            int anchor = r.i("post_id", up ? 0 : Integer.MAX_VALUE);
            Comparator<Post> byId = Comparator.comparingInt(p -> p.id);
            List<Post> near = t.posts.stream()
                    .filter(p -> up ? p.id > anchor || eq && p.id == anchor : p.id < anchor || eq && p.id == anchor)
                    .sorted(up ? byId : byId.reversed()).limit(size(r)).sorted(byId.reversed()).toList();
            return o("total", t.posts.size(), "list", arr(near, this::reply));
        });
        on("/bbs/topic/_post", r -> {
            User u = r.user();
            Topic t = topic(r);
            String text = r.p("rr_content_ss", "");
            if (text.trim().isEmpty()) throw new Fail("bbs.u_contentEmpty");
            if (t.photoEnd > 0 && Store.now() > t.photoEnd) throw new Fail("bbs.u_photo_outtime");
            return o("post_id", "" + s.reply(t, u, text, r.i("reply_uid", 0), Store.now()).id);
        });
        on("/bbs/topic/_up_topic", r -> {
            User u = r.user();
            return o("status", topic(r).ups.add(u.uid) ? "ok" : "has_up");
        });
        on("/my/bbs/topic/_addCollect", r -> {
            User u = r.user();
            Topic t = topic(r);
            if (u.collects.contains(t.id)) return o("status", "has_collect");
            u.collects.add(t.id);
            return o("status", "ok");
        });
        on("/my/bbs/topic/_delCollect", r -> {
            User u = r.user();
            return o("status", u.collects.remove(Integer.valueOf(r.i("topic_id", 0))) ? "ok" : "not_collect");
        });
    }

    private String html(Topic t) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(Store.esc(t.title)).append("</title></head><body><h1>").append(Store.esc(t.title))
                .append("</h1><p>").append(Store.esc(author(t).name)).append("</p>");
        for (Item it : t.content) {
            b.append(it.type() == 1 ? "<p>" + Store.esc(it.text()) + "</p>" : "<p><img src=\"" + s.url(it.img(), "_m") + "\"></p>");
        }
        for (Post p : t.posts) {
            b.append("<p>").append(Store.esc(s.users.get(p.uid).name)).append("：").append(Store.esc(p.text)).append("</p>");
        }
        return b.append("</body></html>").toString();
    }

    // ---- posting topics and drafts ----

    private void publishing() {
        on("/bbs/topic/_upload_pic", r -> {
            r.user();
            return o("img_id", s.addImage(r.file()));
        });
        on("/bbs/topic/check_add_topic", r -> {
            quota(r.user());
            return o();
        });
        on("/bbs/topic/_add_multi_topic", r -> {
            User u = r.user();
            int cate = r.i("cate_id", 0);
            String title = r.p("topic_title_ss", "").trim();
            List<Item> items = datas(r);
            checkPublishable(u, cate, title, items);
            return o("topic_id", "" + s.addTopic(u, cate, r.p("city_id", "110100"), title, items, Store.now(), false).id);
        });
        on("/bbs/topic/_draft_topic", r -> {
            User u = r.user();
            int id = r.i("topic_id", 0);
            Topic t = id > 0 ? draft(u, id) : s.addTopic(u, 0, r.p("city_id", "110100"), "", List.of(), 0, true);
            t.cate = r.i("cate_id", 0);
            t.title = r.p("topic_title_ss", "").trim();
            t.content = datas(r);
            t.time = Store.now();
            return o("topic_id", "" + t.id);
        });
        on("/bbs/topic/draft", r -> {
            Topic t = draft(r.user(), r.i("topic_id", 0));
            boolean known = t.cate > 0 && t.cate < Store.CATES.length;
            return o("topic_id", "" + t.id, "topic_title", t.title, "fcate_id", "" + (known ? t.cate : 0),
                    "fcate_name", known ? Store.CATES[t.cate] : "", "content", arr(t.content, this::draftItem));
        });
        on("/bbs/topic/_publishtopic", r -> {
            User u = r.user();
            Topic t = draft(u, r.i("topic_id", 0));
            checkPublishable(u, t.cate, t.title, t.content);
            s.publish(t, Store.now());
            return o("topic_id", "" + t.id);
        });
    }

    private void quota(User u) {
        if (s.postedToday(u) >= Store.MAX_TOPICS_PER_DAY) throw new Fail("bbs.u_topicIsMaxToday");
    }

    private void checkPublishable(User u, int cate, String title, List<Item> items) {
        if (cate <= 0 || cate >= Store.CATES.length) throw new Fail("bbs.u_cateNotFound");
        if (title.isEmpty()) throw new Fail("bbs.u_titleEmpty");
        if (items.isEmpty()) throw new Fail("bbs.u_contentEmpty");
        quota(u);
    }

    /** datas[1..n]: "type:1,content:<text>" (text is all after the first "content:") or "type:2,res_id:<img_id>". */
    private List<Item> datas(Req r) {
        TreeMap<Integer, String> byIndex = new TreeMap<>();
        r.params.forEach((k, v) -> {
            Matcher m = DATAS.matcher(k);
            if (m.matches() && !v.isEmpty()) byIndex.put(Integer.parseInt(m.group(1)), v.get(v.size() - 1));
        });
        List<Item> items = new ArrayList<>();
        for (String v : byIndex.values()) {
            int comma = v.indexOf(','), text = v.indexOf("content:"), res = v.indexOf("res_id:");
            String type = v.startsWith("type:") ? v.substring(5, comma < 0 ? v.length() : comma).trim() : "1";
            if (type.equals("2")) {
                String id = res < 0 ? "" : v.substring(res + 7).trim();
                if (s.images.containsKey(id)) items.add(Item.img(id));
            } else if (text >= 0 && !v.substring(text + 8).trim().isEmpty()) {
                items.add(Item.text(v.substring(text + 8)));
            }
        }
        return items;
    }

    /** An editor block (the app's ImageTextBean, read by Gson). */
    private JsonObject draftItem(Item it) {
        if (it.type() == 1) return o("type", 1, "content", it.text());
        Store.Img im = s.images.get(it.img());
        return o("type", 2, "id", it.img(), "img_id", it.img(), "origin_url", s.url(it.img(), ""),
                "medium_url", s.url(it.img(), "_m"), "small_url", s.url(it.img(), "_s"), "origin_width", im.w(),
                "origin_height", im.h(), "medium_width", im.w(), "medium_height", im.h());
    }

    // ---- the user's lists, notices and letters ----

    private void mine() {
        on("/my/bbs/topic/lists", r -> {
            User u = r.user();
            List<Topic> l = new ArrayList<>();
            for (int i = u.collects.size() - 1; i >= 0; i--) {
                Topic t = s.topics.get(u.collects.get(i));
                if (t != null && !t.draft) l.add(t);
            }
            return page(l, r, this::row);
        });
        on("/my/bbs/topic/my_posts", r -> {
            User u = r.user();
            return page(topicsWhere(t -> t.uid == u.uid), r, this::row);
        });
        // Followed: topics the user collected or replied to.
        on("/my/bbs/topic/follows", r -> {
            User u = r.user();
            return page(topicsWhere(t -> u.collects.contains(t.id) || t.posts.stream().anyMatch(p -> p.uid == u.uid)), r, this::row);
        });
        Handler drafts = r -> {
            User u = r.user();
            return page(s.topics.values().stream().filter(t -> t.draft && t.uid == u.uid).sorted(NEWEST).toList(), r, this::row);
        };
        on("/my/bbs/topic/my_draft", drafts);
        on("/my/bbs/topic/manuscript", drafts);

        // One entry per item type: 0 system, 1 topic, 2 Q&A, 3 letters.
        on("/my/notice/unreadcnt", r -> {
            User u = r.user();
            JsonArray a = new JsonArray();
            for (int type : new int[]{0, 1, 2, LETTERS}) {
                long cnt = type == LETTERS ? s.letters.stream().filter(l -> l.to == u.uid && !l.read).count()
                        : s.notices.stream().filter(n -> n.uid == u.uid && n.type == type && !n.read).count();
                a.add(o("cnt", cnt, "item_type", type));
            }
            return a;
        });
        // unread: "1" unread only, "0" read only, anything else ("2") all; item_type optional; newest first.
        on("/my/notice/lists", r -> {
            User u = r.user();
            String unread = r.p("unread", "2");
            int type = r.i("item_type", -1);
            List<Notice> l = new ArrayList<>();
            for (int i = s.notices.size() - 1; i >= 0; i--) {
                Notice n = s.notices.get(i);
                boolean readOk = "1".equals(unread) ? !n.read : !"0".equals(unread) || n.read;
                if (n.uid == u.uid && (type < 0 || n.type == type) && readOk) l.add(n);
            }
            return page(l, r, n -> o("notice_id", "" + n.id, "send_uname", n.from, "send_time", "" + n.time,
                    "content", n.content, "is_read", String.valueOf(n.read), "item_id", n.item, "item_type", n.type));
        });
        // With notice_id: that notice; without: every notice of item_type (all of them when no type is given).
        on("/my/notice/_read", r -> {
            User u = r.user();
            int id = r.i("notice_id", 0), type = r.i("item_type", -1);
            for (Notice n : s.notices) {
                if (n.uid == u.uid && (id > 0 ? n.id == id : type < 0 || n.type == type)) n.read = true;
            }
            return o();
        });

        on("/my/letter/lists", r -> {
            User u = r.user();
            Map<Integer, Letter> latest = new LinkedHashMap<>();
            for (int i = s.letters.size() - 1; i >= 0; i--) {
                Letter l = s.letters.get(i);
                if (l.from == u.uid || l.to == u.uid) latest.putIfAbsent(l.from == u.uid ? l.to : l.from, l);
            }
            return page(new ArrayList<>(latest.entrySet()), r, e -> o("user", user(s.users.get(e.getKey())),
                    "send_time", "" + e.getValue().time, "content", e.getValue().content,
                    "is_read", s.letters.stream().noneMatch(l -> l.to == u.uid && l.from == e.getKey() && !l.read)));
        });
        on("/my/letter/dialog", r -> {
            User u = r.user(), peer = userParam(r, "to_uid");
            List<Letter> l = s.letters.stream().filter(x -> x.from == u.uid && x.to == peer.uid || x.from == peer.uid && x.to == u.uid).toList();
            JsonObject pg = page(l, r, x -> o("from_uid", "" + x.from, "send_time", "" + x.time, "content", x.content));
            return o("total", pg.get("total"), "user", user(peer), "list", pg.get("list"));
        });
        on("/my/letter/_send_letter", r -> {
            User u = r.user(), peer = userParam(r, "to_uid");
            String text = r.p("content_ss", "");
            if (text.trim().isEmpty()) throw new Fail("letter.u_contentEmpty");
            if (peer == u) throw new Fail("letter.u_toSelf");
            s.letters.add(new Letter(u.uid, peer.uid, text, Store.now()));
            return o();
        });
        on("/my/letter/_read", r -> {
            User u = r.user();
            int peer = r.i("dialog_uid", 0);
            s.letters.stream().filter(l -> l.to == u.uid && l.from == peer).forEach(l -> l.read = true);
            return o();
        });
    }

    // ---- sign-in, photo event, scores ----

    private void activities() {
        // Photo windows are the clock hours: the current one holds now, the next one follows it.
        // No value here may be "": the app rewrites every "" in this body before parsing it.
        on("/bbs/topic/sign_photo", r -> {
            User u = r.userOrNull();
            long slot = Store.now() / 3600, next = (slot + 1) * 3600;
            DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());
            return o("sign_name", u != null && Store.today().equals(u.signDay) ? "今日已签到" : "每日签到",
                    "photo", o("active_id", 2, "active_type", 2, "active_time_id", (int) slot,
                            "start_time", "" + slot * 3600, "end_time", "" + next),
                    "next_photo", o("active_id", 2, "actpive_type", 2, "active_time_id", (int) slot + 1,
                            "start_time", "" + next, "end_time", "" + (next + 3600),
                            "active_time", hm.format(Instant.ofEpochSecond(next)) + "-" + hm.format(Instant.ofEpochSecond(next + 3600))));
        });
        on("/bbs/topic/_active_sign", r -> {
            User u = r.user();
            if (Store.today().equals(u.signDay)) throw new Fail("active.u_userHasLog");
            u.signDay = Store.today();
            u.signDays++;
            s.score(u, Rule.SIGN, Rule.SIGN.points, Store.now());
            return o("sign_tip", "签到成功，积分+" + Rule.SIGN.points);
        });
        on("/bbs/topic/_active_photo", r -> {
            User u = r.user();
            if (!s.photoJoins.add(u.uid + ":" + Store.now() / 3600)) throw new Fail("active.u_userHasLog");
            s.score(u, Rule.PHOTO, Rule.PHOTO.points, Store.now());
            return o();
        });
        on("/my/score/getTodayScore", r -> {
            User u = r.user();
            String d = Store.today();
            JsonObject j = o("view", arr(List.of(
                    o("name", "今日积分", "score", s.todayScore(u)), o("name", "累计积分", "score", u.score),
                    o("name", "原创积分", "score", u.yc), o("name", "精华积分", "score", u.bwc)), x -> x));
            for (String group : List.of("bbs", "ask", "other")) {
                j.add(group, arr(Arrays.stream(Rule.values()).filter(x -> x.group.equals(group)).toList(), rule -> o("name", rule.title,
                        "score", u.log.stream().filter(x -> x.day().equals(d) && x.rule() == rule).mapToInt(Store.Score::points).sum())));
            }
            j.addProperty("seltime", d);
            return j;
        });
    }

    // ---- Q&A ----

    private void ask() {
        on("/ask/topic/info", r -> {
            Topic t = askTopic(r);
            User me = r.userOrNull();
            t.views++;
            return o("topic_id", "" + t.id, "topic_title", t.title, "create_time", "" + t.time, "reply_num", "" + t.posts.size(),
                    "share_content", shareText(t), "view_num", "" + t.views, "share_num", "0",
                    "is_follow", me != null && me.collects.contains(t.id), "have_accept", t.posts.stream().anyMatch(p -> p.accept),
                    "have_top", false, "have_recommend", false, "user", user(author(t)), "content", arr(t.content, this::item));
        });
        // asktype "": the accepted answer when there is one, else page _pn of the normal answers;
        // asktype "normal": page _pn of the answers that are not accepted. Page size is _sn.
        on("/ask/topic/ask_replys", r -> {
            Topic t = askTopic(r);
            List<Post> accepted = t.posts.stream().filter(p -> p.accept).toList();
            if (r.p("asktype", "").isEmpty() && !accepted.isEmpty()) {
                return o("total", accepted.size(), "list", arr(accepted, this::answer));
            }
            return page(t.posts.stream().filter(p -> !p.accept).toList(), r, this::answer);
        });
        on("/ask/other/_accept_post", r -> {
            User u = r.user();
            Post p = s.posts.get(r.i("post_id", 0));
            if (p == null || !p.topic.ask || p.topic.draft) throw new Fail("ask.u_postNotFound");
            Topic t = p.topic;
            if (t.uid != u.uid) throw new Fail("hapn.u_power");
            if (p.uid == u.uid) throw new Fail("ask.u_acceptSelf");
            if (t.posts.stream().anyMatch(x -> x.accept)) throw new Fail("ask.u_hasAccepted");
            p.accept = true;
            User answerer = s.users.get(p.uid);
            s.score(answerer, Rule.ACCEPTED, t.reward, Store.now());
            s.notify(answerer.uid, 2, t.id, u.name, u.name + " 采纳了你在 " + s.link(t) + " 中的回答", Store.now());
            return o();
        });
    }

    private JsonObject answer(Post p) {
        User u = s.users.get(p.uid);
        return o("reply_type", p.accept ? "accept" : "normal", "post_id", "" + p.id, "post_status", "1",
                "post_score", "" + (p.accept ? p.topic.reward : 0), "post_uname", u.name, "uid_honor_value", u.honor,
                "create_time", "" + p.time, "topic_id", "" + p.topic.id, "is_best", p.accept, "is_recommend", false,
                "is_accept", p.accept, "is_top", false, "is_ontime", p.ontime, "user", user(u),
                "content", arr(List.of(p.text), text -> o("type", "1", "content", text)), "store_info", o());
    }
}
