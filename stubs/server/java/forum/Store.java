// Stand-in for the forum's HTTP server, used by the app's tests and start command.
// This file holds the in-memory state (users, topics, replies, notices, letters, images, sessions)
// and the seed data loaded at start.
package forum;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

final class Store {
    static final int MAX_TOPICS_PER_DAY = 20, ASK_CATE = 7, ASK_REWARD = 20;
    static final long TOKEN_LIFE = 30L * 24 * 3600;
    static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";
    /** city_id, name (also sent as the short name the app shows), pinyin (its first letter is the mark). */
    static final String[][] CITIES = {{"110100", "北京", "bj"}, {"310100", "上海", "sh"}, {"420100", "武汉", "wh"},
            {"120300", "天津", "tj"}, {"440100", "广州", "gz"}};
    static final String[] GROUPS = {"", "备婚交流", "生活社区", "互助问答"};
    /** Category names by cate_id (index 0 unused) and the group each belongs to. */
    static final String[] CATES = {"", "婚纱摄影", "婚宴酒店", "婚礼策划", "装修家居", "闲聊灌水", "拍照晒图", "悬赏问答"};
    static final int[] CATE_GROUP = {0, 1, 1, 1, 2, 2, 2, 3};
    /** Outside sign-in platforms: code (the "from" value), display name, the one outside account, its nickname. */
    static final String[][] PLATFORMS = {{"alpha", "Alpha", "alpha-1001", "阿尔法网友"}, {"beta", "Beta", "beta-2002", "贝塔网友"}};

    enum Rule {
        TOPIC("bbs", "发表话题", 5), REPLY("bbs", "回复话题", 1), ANSWER("ask", "回答问题", 2), ACCEPTED("ask", "回答被采纳", 0),
        SIGN("other", "每日签到", 5), PHOTO("other", "拍照活动", 3);
        final String group, title;
        final int points;
        Rule(String group, String title, int points) { this.group = group; this.title = title; this.points = points; }
    }

    record Score(String day, Rule rule, int points) {}
    record Item(int type, String text, String img) {
        static Item text(String s) { return new Item(1, s, null); }
        static Item img(String id) { return new Item(2, null, id); }
    }
    record Img(byte[] data, int w, int h, String ext) {}

    static final class User {
        final int uid;
        final String name, psw, email;
        String honor, avatar, ubg, signDay = "";
        int score, yc, bwc, bwYc, signDays;
        final List<Integer> collects = new ArrayList<>();
        final List<Score> log = new ArrayList<>();
        User(int uid, String name, String psw, String email, String honor) {
            this.uid = uid; this.name = name; this.psw = psw; this.email = email; this.honor = honor;
        }
    }

    static final class Topic {
        final int id, uid;
        int cate, reward, views;
        String city, title;
        List<Item> content;
        long time, photoEnd;
        boolean draft, ask, essence, creative;
        final List<Post> posts = new ArrayList<>();
        final Set<Integer> ups = new HashSet<>();
        Topic(int id, int uid) { this.id = id; this.uid = uid; }
    }

    static final class Post {
        final int id, uid, replyUid;
        final Topic topic;
        final String text;
        final long time;
        final boolean ontime;
        boolean accept;
        Post(int id, Topic topic, int uid, String text, int replyUid, long time) {
            this.id = id; this.topic = topic; this.uid = uid; this.text = text; this.replyUid = replyUid; this.time = time;
            this.ontime = topic.ask && time - topic.time <= 15 * 60;
        }
    }

    static final class Notice {
        final int id, uid, type, item;
        final String from, content;
        final long time;
        boolean read;
        Notice(int id, int uid, int type, int item, String from, String content, long time) {
            this.id = id; this.uid = uid; this.type = type; this.item = item; this.from = from; this.content = content; this.time = time;
        }
    }

    static final class Letter {
        final int from, to;
        final String content;
        final long time;
        boolean read;
        Letter(int from, int to, String content, long time) { this.from = from; this.to = to; this.content = content; this.time = time; }
    }

    private static final Pattern IMG_PATH = Pattern.compile("/img/(\\d+)(?:_[ms])?\\.\\w+");

    final String base;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Topic> topics = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new HashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Letter> letters = new ArrayList<>();
    final Map<String, Img> images = new HashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    /** Tokens of outside sign-ins that are not bound to a forum user yet, with their platform row. */
    final Map<String, String[]> pending = new HashMap<>();
    /** One-time codes handed out by the authorise page, with their platform row. */
    final Map<String, String[]> codes = new HashMap<>();
    /** "platform:outside account" -> uid. */
    final Map<String, Integer> bindings = new HashMap<>();
    final Map<String, String> logos = new HashMap<>();
    final Set<String> photoJoins = new HashSet<>();
    String cityLogo;
    private int nextUid = 1, nextTid = 1, nextPid = 1, nextNid = 1, nextImg = 1;

    Store(String base) {
        this.base = base;
        seed();
    }

    static long now() { return System.currentTimeMillis() / 1000; }
    static String day(long t) { return LocalDate.ofInstant(Instant.ofEpochSecond(t), ZoneId.systemDefault()).toString(); }
    static String today() { return day(now()); }
    static long startOfToday() { return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond(); }
    static String token() { return UUID.randomUUID().toString().replace("-", ""); }
    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- images ----

    String addImage(byte[] data) {
        int w = 0, h = 0;
        try {
            BufferedImage im = ImageIO.read(new ByteArrayInputStream(data));
            if (im != null) { w = im.getWidth(); h = im.getHeight(); }
        } catch (IOException | RuntimeException ignored) {
            // not a decodable picture: kept and served as sent, with unknown size
        }
        boolean jpg = data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        boolean gif = data.length > 2 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
        return putImage(new Img(data, w, h, jpg ? "jpg" : gif ? "gif" : "png"));
    }

    /** A PNG of one solid colour. */
    String solid(int rgb, int w, int h) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) im.getRaster().getDataBuffer()).getData(), rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return putImage(new Img(out.toByteArray(), w, h, "png"));
    }

    private String putImage(Img img) {
        String id = String.valueOf(nextImg++);
        images.put(id, img);
        return id;
    }

    /** variant "" = origin, "_m" = medium, "_s" = small; all serve the same picture. */
    String url(String img, String variant) {
        Img i = images.get(img);
        return base + "/img/" + img + variant + "." + (i == null ? "png" : i.ext());
    }

    Img image(String path) {
        Matcher m = IMG_PATH.matcher(path);
        return m.matches() ? images.get(m.group(1)) : null;
    }

    // ---- users and sessions ----

    User addUser(String name, String psw, String email, String honor, int rgb) {
        User u = new User(nextUid++, name, psw, email, honor);
        u.avatar = solid(rgb, 120, 120);
        u.ubg = solid(rgb & 0x7f7f7f, 640, 320);
        users.put(u.uid, u);
        return u;
    }

    /** By user name or e-mail, ignoring case. */
    User byName(String n) {
        for (User u : users.values()) if (u.name.equalsIgnoreCase(n) || n.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    String login(User u) {
        String t = token();
        sessions.put(t, u.uid);
        return t;
    }

    boolean bound(User u) { return bindings.containsValue(u.uid); }

    void score(User u, Rule rule, int points, long time) {
        u.score += points;
        u.log.add(new Score(day(time), rule, points));
    }

    int todayScore(User u) {
        String d = today();
        return u.log.stream().filter(s -> s.day().equals(d)).mapToInt(Score::points).sum();
    }

    // ---- topics, replies, notices ----

    Topic addTopic(User u, int cate, String city, String title, List<Item> items, long time, boolean draft) {
        Topic t = new Topic(nextTid++, u.uid);
        t.cate = cate; t.city = city; t.title = title; t.content = items; t.time = time; t.draft = draft;
        topics.put(t.id, t);
        if (!draft) publish(t, time);
        return t;
    }

    void publish(Topic t, long time) {
        t.draft = false;
        t.time = time;
        t.ask = t.cate == ASK_CATE;
        t.reward = t.ask ? ASK_REWARD : 0;
        score(users.get(t.uid), Rule.TOPIC, Rule.TOPIC.points, time);
    }

    int postedToday(User u) {
        long start = startOfToday();
        return (int) topics.values().stream().filter(t -> t.uid == u.uid && !t.draft && t.time >= start).count();
    }

    /** Adds a reply (an answer on a Q&A topic), scores it, and notifies the topic's author and the user replied to. */
    Post reply(Topic t, User u, String text, int replyUid, long time) {
        Post p = new Post(nextPid++, t, u.uid, text, replyUid, time);
        t.posts.add(p);
        posts.put(p.id, p);
        Rule rule = t.ask ? Rule.ANSWER : Rule.REPLY;
        score(u, rule, rule.points, time);
        if (t.uid != u.uid) {
            notify(t.uid, t.ask ? 2 : 1, t.id, u.name, u.name + (t.ask ? " 回答了你的问题 " : " 回复了你的话题 ") + link(t), time);
        }
        if (replyUid != u.uid && replyUid != t.uid && users.containsKey(replyUid)) {
            notify(replyUid, 1, t.id, u.name, u.name + " 在 " + link(t) + " 中回复了你", time);
        }
        return p;
    }

    void notify(int uid, int type, int item, String from, String content, long time) {
        notices.add(new Notice(nextNid++, uid, type, item, from, content, time));
    }

    /** A link to the topic page; the client reads the topic id after "tid=" up to the next '&'. */
    String link(Topic t) {
        return "<a href=\"" + base + (t.ask ? "/ask/" : "/topic/") + t.id + ".html?tid=" + t.id + "&amp;from=notice\">"
                + esc(t.title) + "</a>";
    }

    // ---- seed ----

    /** cate|author uid|title|text; ids 1-24 are in 110100, 25-27 in 310100, 28-29 in 420100, 30 in 120300. */
    private static final String[] SEED = {
        "5|3|社区公约与发帖须知|欢迎来到本社区。请文明发言，不发广告，图片请注明来源。",
        "1|1|婚纱照外景地推荐，秋天拍最美|我们去了公园和老街，秋天的银杏特别出片。",
        "7|1|求助：婚宴酒店定金能退吗？|订了酒店后婚期改了，定金还能要回来吗？",
        "2|2|三环内性价比高的婚宴酒店汇总|整理了十几家酒店的桌数、价格和停车情况。",
        "6|2|晒晒我的婚戒，拍照帖|在活动时间内拍的戒指照片。",
        "3|3|婚礼策划公司怎么选？亲身经历分享|先看案例，再谈预算，合同一定写清楚细节。",
        "4|1|新房装修半年总结|水电一定要盯紧，瓷砖多买一箱备用。",
        "3|2|备婚清单大全（持续更新）|从提前一年到婚礼当天，按时间排好的清单。",
        "1|3|婚纱是买还是租？|主纱租、敬酒服买，是我们觉得最划算的方案。",
        "5|1|周末婚博会攻略|提前领票，带好预算表，别当场交全款。",
        "4|2|小户型婚房收纳心得|墙面柜和床下储物帮了大忙。",
        "3|3|婚礼当天流程表分享|从早上化妆到晚宴结束，每个时间点都列好了。",
        "1|1|求推荐靠谱的跟妆师|预算中等，希望妆面自然一点。",
        "2|2|婚宴菜单怎么定不踩雷|热菜别太多，凉菜要有特色，主食别忘了。",
        "6|3|晒晒我们的婚礼现场|草坪婚礼，布置花了不少心思。",
        "5|1|蜜月旅行去哪里好|想去海边，十天左右，求推荐路线。",
        "4|2|婚房软装配色参考|暖白加原木色，看起来很温馨。",
        "3|3|婚礼伴手礼准备了这些|喜糖、小香薰和手写卡片。",
        "1|1|拍婚纱照前一个月的护肤计划|早睡、补水、少吃辣，效果明显。",
        "2|2|婚宴酒店试菜记录|试了三家，口味差别挺大。",
        "5|3|领证那天的小惊喜|民政局门口有人送花，很感动。",
        "3|1|婚礼请柬自己设计的|用了简单的插画风格，朋友都说好看。",
        "4|2|装修预算超支怎么办|先砍软装，硬装不能省。",
        "1|3|今天去看了婚纱，纠结中|两件都喜欢，一件大拖尾一件简约款。",
        "1|2|上海婚纱摄影工作室对比|对比了五家工作室的样片和价格。",
        "2|1|上海婚宴酒店档期紧张吗|明年五月的档期现在订还来得及吗？",
        "5|3|上海备婚群组交流|一起备婚的朋友来这里交流吧。",
        "3|2|武汉婚礼策划推荐|本地策划公司的报价和服务对比。",
        "2|1|武汉江景婚宴|江边的酒店景色很好，价格也合适。",
        "4|3|天津婚房装修经验|老房翻新的一些经验。",
    };
    private static final String[] PHRASES = {"沙发！", "写得很详细，收藏了。", "请问大概花了多少钱？", "同城的可以交流一下。",
        "支持楼主！", "学到了，谢谢分享。", "我们也是这么做的。", "求后续更新～"};
    private static final int[] PALETTE = {0xe57373, 0x64b5f6, 0x81c784, 0xffb74d, 0xba68c8, 0x4db6ac};

    private void seed() {
        cityLogo = solid(0xd94c63, 64, 64);
        logos.put("alpha", solid(0x3b7dd8, 96, 96));
        logos.put("beta", solid(0x2fa86b, 96, 96));
        User xm = addUser("xiaoming", MD5_123456, "xiaoming@example.com", "三级会员", 0xf2a65a);
        User lili = addUser("lili", MD5_123456, "lili@example.com", "二级会员", 0xe87aa4);
        User dw = addUser("dawei", MD5_123456, "dawei@example.com", "四级会员", 0x6a9fd8);
        xm.score = 1280; xm.yc = 300; xm.bwc = 200; xm.bwYc = 120;
        lili.score = 860; lili.yc = 150; lili.bwc = 90; lili.bwYc = 60;
        dw.score = 2310; dw.yc = 520; dw.bwc = 410; dw.bwYc = 260;
        bindings.put("alpha:alpha-1001", xm.uid);
        User[] all = {xm, lili, dw};

        long day0 = startOfToday();
        for (int i = 0; i < SEED.length; i++) {
            String[] f = SEED[i].split("\\|");
            int id = i + 1;
            List<Item> items = new ArrayList<>(List.of(Item.text(f[3])));
            if (id % 3 == 2) items.add(Item.img(solid(PALETTE[id % PALETTE.length], 480, 320)));
            if (id == 5) items.add(Item.img(solid(0xfff176, 320, 480)));
            String city = id <= 24 ? "110100" : id <= 27 ? "310100" : id <= 29 ? "420100" : "120300";
            Topic t = addTopic(users.get(Integer.parseInt(f[1])), Integer.parseInt(f[0]), city, f[2], items,
                    day0 - (SEED.length + 1 - id) * 3600L, false);
            int replies = id == 1 ? 23 : id == 2 ? 2 : id % 4 == 0 ? 2 : 0;
            for (int k = 0, n = 0; n < replies; k++) {
                User u = all[k % 3];
                if (u.uid == t.uid) continue;
                reply(t, u, (n + 1) + "楼：" + PHRASES[n % PHRASES.length], 0, t.time + (n + 1) * 120L);
                n++;
            }
        }
        Topic ask = topics.get(3), photo = topics.get(5);
        reply(ask, lili, "一般定金不退，但可以和酒店协商改期，把定金转到新日期。", 0, ask.time + 600);
        reply(ask, dw, "看合同里的违约条款，有些酒店提前三个月通知可以退一半。", 0, ask.time + 1800);
        reply(ask, lili, "我朋友改期成功了，关键是早点去谈。", 0, ask.time + 3000);
        photo.photoEnd = photo.time + 1800;
        topics.get(6).essence = true;
        topics.get(6).creative = true;
        topics.get(2).creative = true;
        topics.get(2).ups.addAll(List.of(lili.uid, dw.uid));
        xm.collects.addAll(List.of(4, 6));
        lili.collects.add(2);

        letters.add(new Letter(lili.uid, xm.uid, "你好，请问你的婚纱照是在哪家拍的？", day0 - 5000));
        letters.add(new Letter(xm.uid, lili.uid, "在公园附近那家工作室，效果很好。", day0 - 4000));
        letters.add(new Letter(lili.uid, xm.uid, "谢谢！周末我也去看看。", day0 - 3000));
        letters.add(new Letter(dw.uid, xm.uid, "你好，想请教一下婚宴酒店定金的事。", day0 - 2000));
        letters.get(0).read = letters.get(1).read = true;
        notices.forEach(n -> n.read = true);

        long now = now();
        reply(topics.get(2), lili, "照片拍得真好，求摄影师联系方式！", 0, now);
        reply(ask, dw, "补充一下：记得保留付款凭证。", 0, now);
        for (User u : all) {
            notify(u.uid, 0, 0, "系统", "欢迎加入社区！发帖前请阅读<a href=\"" + base + "/topic/1.html\">社区公约</a>。", now);
        }
    }
}
