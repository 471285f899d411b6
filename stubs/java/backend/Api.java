// Stand-in for the app's backend server (see Backend): the state, loaded from the seed file, and
// every endpoint that CommenUrl names. Replies are the envelope {code, message, data}; lists page
// (10 a page) and filter what is stored; writes change it. User "66" (or none) is a guest.
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.google.gson.JsonParser;

public class Api {
    static final int PAGE = 10;

    interface Endpoint {
        Object run(Req q) throws Exception;
    }

    /** Seed settings: names of codes, recharge packages, banners, version, help page, texts. */
    public final Rec seed;
    public final List<Rec> dicts, users, experts, channels, lectures, products;
    public final List<Rec> subs = new ArrayList<Rec>(), joins = new ArrayList<Rec>(), history = new ArrayList<Rec>(),
            comments = new ArrayList<Rec>(), orders = new ArrayList<Rec>(), recharges = new ArrayList<Rec>(),
            ledger = new ArrayList<Rec>(), heads = new ArrayList<Rec>(), invoices = new ArrayList<Rec>();
    /** Uploaded files by path. */
    public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Set<String> named = new HashSet<String>();
    private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
    private final Random random = new Random();
    private int seq;

    static Api load(File seedFile) throws IOException {
        String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        return new Api((Rec) Rec.of(JsonParser.parseString(text)));
    }

    Api(Rec seed) {
        this.seed = seed;
        dicts = table("dicts");
        users = table("people");
        experts = table("experts");
        channels = table("channels");
        lectures = table("lectures");
        products = table("products");
        collectPaths(seed);
        Rec version = (Rec) seed.get("version");
        if (version != null) named.add("/" + version.s("url")); // the app download
        routes();
    }

    private List<Rec> table(String key) {
        List<Rec> l = new ArrayList<Rec>();
        for (Object o : seed.list(key)) l.add((Rec) o);
        return l;
    }

    private void collectPaths(Object o) {
        if (o instanceof Rec) for (Object v : ((Rec) o).values()) collectPaths(v);
        else if (o instanceof List) for (Object v : (List<?>) o) collectPaths(v);
        else if (o instanceof String && ((String) o).startsWith("/")) named.add((String) o);
    }

    synchronized Object call(String name, Req q) throws Exception {
        Endpoint e = routes.get(name);
        return e == null ? null : e.run(q);
    }

    synchronized byte[] file(String path) {
        return uploads.get(path);
    }

    /** Whether the data names this path (an image, a handout, a recording, the app download). */
    synchronized boolean names(String path) {
        return named.contains(path);
    }

    // ------------------------------------------------------------------ envelope, paging, lookups

    static Rec out(int code, String message) {
        return new Rec().with("code", code).with("message", message);
    }

    static Rec ok(Object data) {
        return out(1, "成功").with("data", data);
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * PAGE);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    static List<Rec> where(List<Rec> l, Predicate<Rec> p) {
        return l.stream().filter(p).collect(Collectors.toList());
    }

    static Rec find(List<Rec> l, String key, Object value) {
        for (Rec r : l) if (r.s(key).equals(String.valueOf(value))) return r;
        return null;
    }

    static int nextId(List<Rec> l) {
        int max = 0;
        for (Rec r : l) max = Math.max(max, r.i("id"));
        return max + 1;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** A user by id; null for a guest ("", "66") or an unknown id. */
    Rec user(String id) {
        return id.isEmpty() || id.equals("66") ? null : find(users, "id", id);
    }

    Rec lecture(String lidOrId) {
        Rec l = find(lectures, "lid", lidOrId);
        return l != null ? l : find(lectures, "id", lidOrId);
    }

    String name(String group, int code) {
        Object g = seed.get("names");
        return g instanceof Rec && ((Rec) g).get(group) instanceof Rec ? ((Rec) ((Rec) g).get(group)).s(String.valueOf(code)) : "";
    }

    String dicname(Object dicid) {
        Rec d = find(dicts, "dicid", dicid);
        return d == null ? "" : d.s("dicname");
    }

    private String smsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        Backend.sms(phone, code);
        return code;
    }

    private boolean smsOk(Req q) {
        String code = Backend.SMS.get(q.s("phone"));
        return code != null && code.equals(q.s("yzm"));
    }

    private static boolean phoneOk(String phone) {
        return phone.matches("1\\d{10}");
    }

    private String digest(String text) throws Exception {
        byte[] h = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(h);
    }

    private String tradeNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + String.format("%04d", ++seq % 10000);
    }

    private String upload(String folder, String key, byte[] bytes) {
        String path = "/upload/" + folder + "/" + key + "-" + (++seq) + ".jpg";
        uploads.put(path, bytes);
        return path;
    }

    // ------------------------------------------------------------------ replies of the shared models

    Rec userOut(Rec u) {
        Rec r = u.copy("id", "mid", "tid", "phone", "name", "sex", "city", "email", "qq", "wechat", "yqm", "account");
        if (u.s("logo").length() >= 4) r.put("logo", u.s("logo"));
        return r;
    }

    Rec expertOf(int userId) {
        return find(experts, "uid", userId);
    }

    String fieldNames(String field) {
        List<String> names = new ArrayList<String>();
        for (String f : field.split(",")) if (!f.trim().isEmpty()) names.add(dicname(Integer.parseInt(f.trim())));
        return String.join("、", names);
    }

    Rec expertOut(Rec e) {
        Rec u = find(users, "id", e.i("uid"));
        Rec r = new Rec().with("id", e.i("id")).with("mid", u.i("id")).with("tid", u.s("tid")).with("name", u.s("name"))
                .with("employer", e.s("employer")).with("position", e.s("position")).with("brief", e.s("brief"))
                .with("field", e.s("field")).with("fieldName", fieldNames(e.s("field")));
        if (u.s("logo").length() >= 4) r.put("logo", u.s("logo"));
        return r;
    }

    int subscribers(int type, int id) {
        return where(subs, s -> s.i("subType") == type && s.i("subId") == id).size();
    }

    boolean subscribed(Rec viewer, int type, int id) {
        return viewer != null && !where(subs, s -> s.i("uid") == viewer.i("id") && s.i("subType") == type && s.i("subId") == id).isEmpty();
    }

    Rec channelOut(Rec c, Rec viewer) {
        Rec r = c.copy("id", "cid", "mid", "name", "description", "logo", "label", "type", "ischeck", "status", "city", "contact", "phone", "agency");
        r.with("labelName", dicname(c.get("label"))).with("typeName", name("ctype", c.i("type")))
                .with("checkName", name("ischeck", c.i("ischeck")));
        if (subscribed(viewer, 2, c.i("id"))) r.put("cIsSubscribe", 1);
        return r;
    }

    boolean open(Rec c) {
        return c.i("status") == 3 && c.i("ischeck") == 19;
    }

    List<Rec> joinsOf(String kind, int lectureId) {
        return where(joins, j -> j.s("kind").equals(kind) && j.i("lid") == lectureId);
    }

    Rec join(String kind, Rec l, Rec u) {
        if (u == null) return null;
        for (Rec j : joinsOf(kind, l.i("id"))) if (j.i("uid") == u.i("id")) return j;
        return null;
    }

    List<Integer> ids(Rec r, String key) {
        List<Integer> l = new ArrayList<Integer>();
        for (Object o : r.list(key)) l.add(((Number) o).intValue());
        return l;
    }

    Rec lectureOut(Rec l) {
        Rec r = l.copy("id", "lid", "mid", "chid", "label", "name", "outline", "logo", "bgImg", "file", "path", "stime", "lstatus", "ptype",
                "payment", "price", "point", "lecattr", "miketype", "type", "pstatus", "ischeck");
        r.with("idString", l.i("id")).with("lstatusName", name("lstatus", l.i("lstatus"))).with("ptypeName", name("ptype", l.i("ptype")))
                .with("ischeckName", name("ischeck", l.i("ischeck")))
                .with("count", joinsOf(l.i("lstatus") == 21 ? "yy" : "zb", l.i("id")).size());
        Rec creator = find(users, "id", l.i("mid"));
        r.put("mUid", creator == null ? "" : creator.s("tid"));
        Rec c = find(channels, "id", l.i("chid"));
        if (c != null) r.with("cid", c.s("cid")).with("cName", c.s("name")).with("cTypeName", name("ctype", c.i("type")))
                .with("cDescription", c.s("description")).with("cLogo", c.s("logo")).with("clabelName", dicname(c.get("label")));
        Rec e = find(experts, "id", l.i("expert"));
        if (e != null) {
            Rec t = expertOut(e);
            r.with("tid", t.s("tid")).with("tMid", t.i("mid")).with("tUserId", e.i("id")).with("tName", t.s("name"))
                    .with("tEmployer", t.s("employer")).with("tFieldName", t.s("fieldName")).with("tBrief", t.s("brief"))
                    .with("tLogo", t.s("logo")).with("tPosition", t.s("position"));
        }
        List<String> admin = new ArrayList<String>(), adminId = new ArrayList<String>();
        for (int id : ids(l, "admins")) {
            Rec a = find(users, "id", id);
            if (a != null) {
                admin.add(a.s("tid"));
                adminId.add(a.s("id"));
            }
        }
        return r.with("admin", String.join(",", admin)).with("adminId", String.join(",", adminId));
    }

    /** Whether the user owns, speaks in or manages the lecture. */
    boolean staff(Rec l, Rec u) {
        if (u == null) return false;
        Rec e = find(experts, "id", l.i("expert"));
        return l.i("mid") == u.i("id") || (e != null && e.i("uid") == u.i("id")) || ids(l, "admins").contains(u.i("id"));
    }

    boolean paidFor(Rec l, Rec u) {
        if (u == null) return false;
        long now = System.currentTimeMillis();
        for (Rec o : orders) {
            if (o.i("uid") != u.i("id") || o.i("status") != 1 || Long.parseLong(o.s("until")) < now) continue;
            Rec p = find(products, "id", o.i("pid"));
            if (p != null && ids(p, "lectures").contains(l.i("id"))) return true;
        }
        return false;
    }

    int ystatus(Rec l, Rec u) {
        Rec j = join("yy", l, u);
        return j == null ? 2 : j.i("ystatus");
    }

    /** 44 = no access; anything else = access. */
    int authority(Rec l, Rec u) {
        if (staff(l, u)) return 43;
        switch (l.i("ptype")) {
            case 11:
            case 12:
                return paidFor(l, u) || ystatus(l, u) == 1 ? 43 : 44;
            case 46:
                return ystatus(l, u) == 1 ? 43 : 44;
            default:
                return 43;
        }
    }

    Rec productOut(Rec p) {
        Rec r = p.copy("id", "pid", "name", "cover", "description", "price", "point", "payment", "property", "typeid", "label2", "status",
                "ischeck", "rejectReason", "edate", "creationdate");
        r.with("propertyName", name("property", p.i("property"))).with("typeName", name("typeid", p.i("typeid")))
                .with("ischeckName", name("ischeck", p.i("ischeck")));
        Rec c = find(channels, "id", p.i("chid"));
        if (c != null) r.with("cid", c.s("cid")).with("cName", c.s("name"));
        List<Rec> ls = new ArrayList<Rec>();
        for (int id : ids(p, "lectures")) {
            Rec l = find(lectures, "id", id);
            if (l != null) ls.add(lectureOut(l));
        }
        return r.with("lectureList", ls);
    }

    boolean onSale(Rec p) {
        return p.i("ischeck") == 19 && p.i("status") != 5;
    }

    Rec orderOut(Rec o) {
        Rec p = find(products, "id", o.i("pid"));
        Rec c = find(channels, "id", p.i("chid"));
        Rec buyer = find(users, "id", o.i("uid"));
        return new Rec().with("id", p.s("id")).with("oid", o.s("oid")).with("orderId", o.s("orderId")).with("pid", p.s("pid"))
                .with("cName", c == null ? "" : c.s("name")).with("titleString", p.s("name")).with("name", p.s("name"))
                .with("typeName", name("typeid", p.i("typeid"))).with("sDate", o.s("sDate")).with("eDate", o.s("eDate"))
                .with("payStyle", o.i("paystyle")).with("price", o.s("price")).with("point", o.s("point"))
                .with("imageString", p.s("cover")).with("cover", p.s("cover")).with("mid", buyer.s("mid")).with("terminal", o.s("terminal"));
    }

    List<Rec> lectureList(List<Rec> l) {
        return l.stream().map(this::lectureOut).collect(Collectors.toList());
    }

    Rec lectures(Req q, List<Rec> all) {
        return ok(lectureList(page(all, q.i("page"))));
    }

    List<Rec> listed(List<Rec> l) {
        List<Rec> r = where(l, x -> x.i("ischeck") == 19);
        r.sort(Comparator.comparingInt((Rec x) -> x.i("id")).reversed());
        return r;
    }

    static boolean contains(String text, String word) {
        return word.isEmpty() || text.contains(word);
    }

    /** Creates a user with new codes and the sign-up points of the seed. */
    public Rec newUser(String phone, String password, Rec inviter, String regType) {
        int id = nextId(users);
        if (id == 66) id++; // 66 is the guest sentinel
        String yqm;
        do {
            yqm = Integer.toString(36 * 36 * 36 + random.nextInt(35 * 36 * 36 * 36), 36).toUpperCase();
        } while (find(users, "yqm", yqm) != null);
        Rec u = new Rec().with("id", id).with("mid", "M" + (10000 + id)).with("tid", "T" + (10000 + id)).with("yqm", yqm)
                .with("phone", phone).with("password", password).with("name", "").with("sex", 0).with("city", "").with("email", "")
                .with("qq", "").with("wechat", "").with("logo", "").with("account", 0).with("inviter", inviter == null ? 0 : inviter.i("id"))
                .with("regType", regType).with("time", now());
        users.add(u);
        int points = seed.i("signupPoints");
        if (points > 0) income(u, points, "注册赠送");
        return u;
    }

    void income(Rec u, int points, String what) {
        u.put("account", u.i("account") + points);
        ledger.add(new Rec().with("id", nextId(ledger)).with("uid", u.i("id")).with("kind", "get").with("record", points)
                .with("name", what).with("pname", "").with("createTime", now()));
    }

    static Rec login(Rec u) {
        return ok(new Rec().with("id", u.s("id")).with("mid", u.s("mid")));
    }

    // ------------------------------------------------------------------ endpoints

    private void routes() {
        // ---- user / account
        routes.put("getRegister", q -> {
            String phone = q.s("phone");
            if (!phoneOk(phone)) return out(2, "手机号输入有误");
            if (find(users, "phone", phone) != null) return out(2, "该手机号已注册");
            if (!q.has("password")) {
                smsCode(phone);
                return out(0, "验证码已发送");
            }
            if (!smsOk(q)) return out(2, "验证码错误");
            if (q.s("password").length() < 6 || q.s("password").length() > 20) return out(2, "密码长度为6-20位");
            Rec inviter = null;
            if (q.has("yqm")) {
                inviter = find(users, "yqm", q.s("yqm").toUpperCase());
                if (inviter == null) return out(3, "邀请码不存在");
            }
            newUser(phone, q.s("password"), inviter, q.s("type"));
            Backend.SMS.remove(phone);
            return out(1, "注册成功，请登录");
        });
        routes.put("getLogin", q -> {
            Rec u = find(users, "phone", q.s("phone"));
            if (u == null || u.s("password").isEmpty()) return out(3, "该手机号未注册");
            if (!u.s("password").equals(q.s("password"))) return out(2, "账号或密码错误");
            return login(u).with("message", "登录成功");
        });
        routes.put("getChangPWD", q -> {
            Rec u = phoneOk(q.s("phone")) ? find(users, "phone", q.s("phone")) : null;
            if (u == null) return out(2, "该手机号未注册");
            if (q.has("mid") && !q.s("mid").equals(u.s("id"))) return out(3, "手机号与当前账号不符");
            if (!q.has("password")) {
                smsCode(q.s("phone"));
                return out(0, "验证码已发送");
            }
            if (!smsOk(q)) return out(2, "验证码错误");
            if (q.s("password").length() < 6 || q.s("password").length() > 20) return out(2, "密码长度为6-20位");
            u.put("password", q.s("password"));
            Backend.SMS.remove(q.s("phone"));
            return out(1, "密码修改成功");
        });
        routes.put("getTiedCaptcha", q -> {
            if (!phoneOk(q.s("phone"))) return out(2, "手机号输入有误");
            smsCode(q.s("phone"));
            return out(0, "验证码已发送");
        });
        routes.put("getTiedOldAccount", q -> {
            Rec u = find(users, "phone", q.s("phone"));
            if (u == null || u.s("password").isEmpty()) return out(3, "该手机号未注册");
            if (!u.s("password").equals(q.s("password"))) return out(2, "账号或密码错误");
            u.with("unionid", q.s("unionid")).with("openid", q.s("openid"));
            return login(u).with("message", "绑定成功");
        });
        routes.put("getTiedNewAccount", q -> {
            if (!phoneOk(q.s("phone"))) return out(3, "手机号输入有误");
            if (find(users, "phone", q.s("phone")) != null) return out(2, "该手机号已注册");
            if (!smsOk(q)) return out(3, "验证码错误");
            if (q.s("password").length() < 6 || q.s("password").length() > 20) return out(3, "密码长度为6-20位");
            Rec inviter = null;
            if (q.s("type").equals("2")) {
                inviter = find(users, "yqm", q.s("yqm").toUpperCase());
                if (inviter == null) return out(3, "邀请码不存在");
            }
            Rec u = newUser(q.s("phone"), q.s("password"), inviter, q.s("type"));
            u.with("unionid", q.s("unionid")).with("openid", q.s("openid")).with("name", q.s("name")).with("logo", q.s("logo"))
                    .with("sex", q.s("sex").equals("1") ? 25 : q.s("sex").equals("2") ? 26 : 0);
            Backend.SMS.remove(q.s("phone"));
            return login(u).with("message", "注册成功");
        });
        routes.put("getUserInfo", q -> {
            Rec u = user(q.s("id"));
            return u == null ? out(2, "用户不存在") : ok(userOut(u));
        });
        routes.put("getEditInfoURL", q -> {
            Rec u = user(q.s("id"));
            if (u == null) return out(2, "用户不存在");
            if (!q.has("name")) return out(2, "姓名不能为空");
            for (String k : new String[]{"name", "city", "email", "qq", "wechat"}) if (q.fields.containsKey(k)) u.put(k, q.s(k));
            if (q.i("sex") == 25 || q.i("sex") == 26) u.put("sex", q.i("sex"));
            return out(1, "保存成功");
        });
        routes.put("getDakaInfo", q -> {
            Rec u = user(q.s("mid"));
            if (u == null) return out(2, "用户不存在");
            Rec r = userOut(u).with("field", "").with("fieldName", "").with("brief", "").with("position", "");
            Rec e = expertOf(u.i("id"));
            if (e != null) r.putAll(expertOut(e).copy("employer", "position", "brief", "field", "fieldName"));
            return ok(r);
        });
        routes.put("getChangeDakaInfo", q -> {
            Rec u = user(q.s("mid"));
            if (u == null) return out(2, "用户不存在");
            if (!q.has("employer")) return out(2, "所在单位不能为空");
            List<String> field = new ArrayList<String>();
            for (String f : q.s("field").split(",")) {
                Rec d = find(dicts, "dicid", f.trim());
                if (d != null && d.i("dicmainid") == 1 && !field.contains(f.trim())) field.add(f.trim());
            }
            if (field.size() > 3) return out(2, "擅长领域最多选择3个");
            Rec e = expertOf(u.i("id"));
            if (e == null) experts.add(e = new Rec().with("id", nextId(experts)).with("uid", u.i("id")));
            e.with("employer", q.s("employer")).with("position", q.s("position")).with("field", String.join(",", field)).with("brief", q.s("brief"));
            return out(1, "大咖信息保存成功");
        });
        routes.put("getField", q -> ok(dict(1)));
        routes.put("updateHeadicon", q -> {
            Rec u = user(q.s("mid"));
            byte[] pic = q.files.get("logoPic");
            if (u == null) return out(2, "用户不存在");
            if (pic == null || pic.length == 0) return out(2, "请选择头像");
            u.put("logo", upload("head", u.s("tid"), pic));
            return out(1, "头像上传成功");
        });

        // ---- speakers and subscriptions
        routes.put("getHotDaKa", q -> {
            String word = q.s("params");
            List<Rec> all = new ArrayList<Rec>();
            for (Rec e : experts) {
                Rec r = expertOut(e);
                if (contains(r.s("name") + r.s("employer") + r.s("fieldName"), word)) all.add(r);
            }
            all.sort(Comparator.comparingInt((Rec r) -> -subscribers(3, r.i("id"))).thenComparingInt(r -> r.i("id")));
            return ok(page(all, q.i("page")));
        });
        routes.put("getDakaDetil", q -> {
            Rec e = expertOf(q.i("mid"));
            if (e == null) return out(2, "该大咖不存在");
            Rec r = expertOut(e);
            if (subscribed(user(q.s("uid")), 3, e.i("id"))) r.put("tIsSubscribe", 1);
            r.put("getLectureList", lectureList(page(where(listed(lectures), l -> l.i("expert") == e.i("id")), q.i("paging"))));
            return ok(Collections.singletonList(r));
        });
        routes.put("getSub", q -> {
            Rec u = user(q.s("mid"));
            if (u == null) return out(3, "请先登录");
            int type = q.i("subType"), id = q.i("subId");
            Rec target = find(type == 1 ? lectures : type == 2 ? channels : experts, "id", id);
            if (type < 1 || type > 3 || target == null) return out(4, "订阅对象不存在");
            int owner = type == 3 ? target.i("uid") : target.i("mid");
            String what = type == 1 ? "收藏" : "订阅";
            subs.removeIf(s -> s.i("uid") == u.i("id") && s.i("subType") == type && s.i("subId") == id);
            if (q.s("isSubscribe").equals("1")) return out(2, "取消" + what + "成功");
            subs.add(new Rec().with("id", nextId(subs)).with("uid", u.i("id")).with("subType", type).with("subId", id)
                    .with("owner", owner).with("time", now()));
            return out(1, what + "成功");
        });
        routes.put("getMySubChannel", q -> ok(page(mySubs(q, 2, channels).stream().map(c -> channelOut(c, null))
                .collect(Collectors.toList()), q.i("page"))));
        routes.put("getMySubDaka", q -> ok(page(mySubs(q, 3, experts).stream().map(this::expertOut)
                .collect(Collectors.toList()), q.i("page"))));
        routes.put("getSubMe", q -> {
            Rec me = user(q.s("mid"));
            List<Rec> all = new ArrayList<Rec>();
            Set<Integer> seen = new HashSet<Integer>();
            for (int i = subs.size() - 1; i >= 0; i--) {
                Rec s = subs.get(i);
                if (me == null || s.i("subType") == 1 || s.i("owner") != me.i("id") || !seen.add(s.i("uid"))) continue;
                Rec u = find(users, "id", s.i("uid"));
                all.add(userOut(u).copy("id", "mid", "name", "logo", "city", "phone"));
            }
            return ok(page(all, q.i("page")));
        });

        // ---- lectures
        routes.put("getlectureList", q -> {
            Rec c = find(channels, "cid", q.s("cid"));
            return lectures(q, where(listed(lectures), l -> (!q.has("label") || l.s("label").equals(q.s("label")))
                    && (!q.has("cid") || (c != null && l.i("chid") == c.i("id")))));
        });
        routes.put("getLectureLab", q -> ok(dict(2)));
        routes.put("getHotLecture", q -> {
            List<Rec> all = listed(lectures);
            all.sort(Comparator.comparingInt((Rec l) -> -(joinsOf("yy", l.i("id")).size() + joinsOf("zb", l.i("id")).size())));
            return lectures(q, all);
        });
        routes.put("getSearchLecture", q -> lectures(q, where(listed(lectures), l -> {
            Rec r = lectureOut(l);
            return contains(r.s("name") + r.s("outline") + r.s("tName") + r.s("cName"), q.s("params"));
        })));
        routes.put("getLectureDetil", q -> {
            Rec l = lecture(q.s("lid"));
            if (l == null) return out(2, "讲座不存在");
            Rec u = user(q.s("uid"));
            int auth = authority(l, u);
            Rec r = lectureOut(l).with("isAuthority", auth).with("ystatus", ystatus(l, u))
                    .with("lIsSubscribe", subscribed(u, 1, l.i("id")) ? 0 : 1);
            if (subscribed(u, 3, l.i("expert"))) r.put("tIsSubscribe", 1);
            if (subscribed(u, 2, l.i("chid"))) r.put("cIsSubscribe", 1);
            String why = l.i("ptype") == 11 ? "该讲座为收费讲座，请购买后观看" : l.i("ptype") == 12 ? "该讲座为加密讲座，获得授权后方可观看" : "请您先报名,等待管理员审核";
            return ok(r).with("message", auth == 44 ? why : "成功");
        });
        routes.put("getLectureState", q -> {
            Rec l = find(lectures, "id", q.s("id"));
            if (l == null) return out(2, "讲座不存在");
            if (q.i("lstatus") < 21 || q.i("lstatus") > 24) return out(2, "状态有误");
            l.put("lstatus", q.i("lstatus"));
            return out(1, "状态已更新");
        });
        routes.put("getLectureZb", q -> participants(q, "zb"));
        routes.put("getLectureYy", q -> participants(q, "yy"));
        routes.put("setLectureYy", q -> {
            Rec u = user(q.s("mid"));
            Rec l = lecture(q.s("lid"));
            if (u == null) return out(3, "请先登录");
            if (l == null) return out(2, "讲座不存在");
            if (join("yy", l, u) != null) return out(2, l.i("ptype") == 46 ? "您已经报名过该讲座" : "您已经预约过该讲座，请勿重复预约！");
            if ((l.i("ptype") == 11 || l.i("ptype") == 12) && !paidFor(l, u)) return out(2, "请先购买该讲座所属的产品");
            joins.add(new Rec().with("id", nextId(joins)).with("kind", "yy").with("lid", l.i("id")).with("uid", u.i("id"))
                    .with("ystatus", l.i("ptype") == 46 ? 3 : 1).with("canTalk", 1).with("time", now()));
            return out(1, l.i("ptype") == 46 ? "报名信息已提交" : "预约成功");
        });
        routes.put("addLive", q -> {
            Rec u = user(q.s("mid"));
            Rec l = lecture(q.s("lid"));
            if (u == null || l == null) return out(2, "未记录");
            if (join("zb", l, u) == null) joins.add(new Rec().with("id", nextId(joins)).with("kind", "zb").with("lid", l.i("id"))
                    .with("uid", u.i("id")).with("ystatus", 1).with("canTalk", 1).with("time", now()));
            return out(1, "成功");
        });
        routes.put("addHistory", q -> {
            Rec u = user(q.s("mid"));
            Rec l = lecture(q.s("lid"));
            if (u == null || l == null) return out(2, "未记录");
            history.removeIf(h -> h.i("uid") == u.i("id") && h.i("lid") == l.i("id"));
            history.add(new Rec().with("id", nextId(history)).with("uid", u.i("id")).with("lid", l.i("id")).with("time", now()));
            return out(1, "成功");
        });
        routes.put("getHisList", q -> {
            List<Rec> all = new ArrayList<Rec>();
            for (int i = history.size() - 1; i >= 0; i--)
                if (history.get(i).s("uid").equals(q.s("mid"))) all.add(find(lectures, "id", history.get(i).i("lid")));
            return lectures(q, all);
        });
        routes.put("getCreateLectureList", q -> lectures(q, where(lectures, l -> l.s("mid").equals(q.s("mid")))));
        routes.put("getGuestLectureList", q -> {
            Rec e = expertOf(q.i("tid"));
            return lectures(q, where(lectures, l -> e != null && l.i("expert") == e.i("id")));
        });
        routes.put("getManageLectureList", q -> {
            Rec u = find(users, "mid", q.s("admin"));
            return lectures(q, where(lectures, l -> u != null && ids(l, "admins").contains(u.i("id"))));
        });
        routes.put("getCollectLectureList", q -> lectures(q, mySubs(q, 1, lectures)));
        routes.put("getAppointLectureList", q -> {
            List<Rec> all = new ArrayList<Rec>();
            for (int i = joins.size() - 1; i >= 0; i--) {
                Rec j = joins.get(i);
                if (j.s("kind").equals("yy") && j.s("uid").equals(q.s("mid")))
                    all.add(lectureOut(find(lectures, "id", j.i("lid"))).with("status", j.i("ystatus") == 1 ? "报名成功" : "审核中"));
            }
            return ok(page(all, q.i("page")));
        });
        routes.put("getAuthorityLectureList", q -> {
            Rec u = user(q.s("mid"));
            return lectures(q, where(lectures, l -> (l.i("ptype") == 11 || l.i("ptype") == 12) && authority(l, u) != 44 && !staff(l, u)));
        });
        routes.put("getMyBoundLecture", q -> {
            Rec u = user(q.s("mid"));
            return lectures(q, where(lectures, l -> paidFor(l, u)));
        });
        routes.put("getStopTalk", q -> {
            Rec j = find(joins, "id", q.s("id"));
            if (j == null) return out(2, "参与者不存在");
            if (q.i("status") != 1 && q.i("status") != 2) return out(2, "状态有误");
            j.put("canTalk", q.i("status"));
            return out(1, q.i("status") == 2 ? "已禁言" : "已允许发言");
        });
        routes.put("addComment", q -> {
            Rec u = user(q.s("mid"));
            Rec l = lecture(q.s("lid"));
            if (u == null) return out(3, "请先登录");
            if (l == null) return out(2, "讲座不存在");
            if (!q.has("content")) return out(2, "评论内容不能为空");
            comments.add(new Rec().with("id", nextId(comments)).with("lid", l.i("id")).with("uid", u.i("id"))
                    .with("content", q.s("content")).with("time", now()));
            return out(1, "评论成功");
        });

        // ---- channels
        routes.put("getChannelList", q -> {
            Rec viewer = user(q.s("uid"));
            List<Rec> all = where(channels, c -> open(c) && (!q.has("label") || c.s("label").equals(q.s("label"))));
            return ok(page(all, q.i("page")).stream().map(c -> channelOut(c, viewer)).collect(Collectors.toList()))
                    .with("pages", Math.max(1, (all.size() + PAGE - 1) / PAGE));
        });
        routes.put("getChannelLab", q -> ok(dict(4)));
        routes.put("getHotChannel", q -> {
            Rec viewer = user(q.s("uid"));
            List<Rec> all = where(channels, this::open);
            all.sort(Comparator.comparingInt((Rec c) -> -subscribers(2, c.i("id"))).thenComparingInt(c -> c.i("id")));
            return ok(page(all, q.i("page")).stream().map(c -> channelOut(c, viewer)).collect(Collectors.toList()));
        });
        routes.put("getSearchChannel", q -> {
            Rec viewer = user(q.s("uid"));
            List<Rec> all = where(channels, c -> open(c) && contains(c.s("name") + c.s("description"), q.s("params")));
            return ok(page(all, q.i("page")).stream().map(c -> channelOut(c, viewer)).collect(Collectors.toList()));
        });
        routes.put("getChannelDetil", q -> {
            Rec c = find(channels, "cid", q.s("cid"));
            if (c == null) return out(2, "频道不存在");
            List<Rec> ps = where(products, p -> p.i("chid") == c.i("id") && onSale(p));
            return ok(Collections.singletonList(channelOut(c, user(q.s("uid")))
                    .with("productList", page(ps, q.i("paging")).stream().map(this::productOut).collect(Collectors.toList()))
                    .with("getLectureList", lectureList(page(where(listed(lectures), l -> l.i("chid") == c.i("id")), q.i("paging"))))));
        });
        routes.put("getMyChannel", q -> {
            Rec c = find(channels, "mid", q.s("mid"));
            return c == null || user(q.s("mid")) == null ? out(2, "您还没有创建频道") : ok(Collections.singletonList(channelOut(c, null)));
        });
        routes.put("getCreateChannel", q -> {
            Rec u = user(q.s("mid"));
            if (u == null) return out(3, "请先登录");
            if (find(channels, "mid", u.i("id")) != null) return out(2, "您已经创建过频道");
            if (!q.has("name")) return out(2, "频道名称不能为空");
            if (!phoneOk(q.s("phone"))) return out(2, "联系电话有误");
            int id = nextId(channels);
            Rec c = new Rec().with("id", id).with("cid", "C" + (1000 + id)).with("mid", u.i("id")).with("ischeck", 1).with("time", now());
            channels.add(editChannel(c, q).with("status", q.i("status") == 5 ? 5 : 3));
            return out(1, "频道创建成功，请等待审核");
        });
        routes.put("getEditMyChannel", q -> {
            Rec c = find(channels, "mid", q.s("mid"));
            if (c == null || user(q.s("mid")) == null) return out(2, "您还没有创建频道");
            if (q.fields.containsKey("name") && !q.has("name")) return out(2, "频道名称不能为空");
            editChannel(c, q);
            return out(1, "频道信息修改成功");
        });
        routes.put("getChannelState", q -> {
            Rec c = find(channels, "mid", q.s("mid"));
            if (c == null || user(q.s("mid")) == null) return out(2, "您还没有创建频道");
            if (q.i("status") != 3 && q.i("status") != 5) return out(2, "状态有误");
            c.put("status", q.i("status"));
            return out(1, q.i("status") == 3 ? "频道已开启" : "频道已关闭");
        });

        // ---- products
        routes.put("getHotProduct", q -> {
            if (q.has("id")) {
                Rec p = find(products, "id", q.s("id"));
                return p == null ? out(2, "产品不存在") : ok(Collections.singletonList(productOut(p)));
            }
            Rec c = find(channels, "cid", q.s("cid"));
            List<Rec> all = where(products, p -> onSale(p) && (!q.has("cid") || (c != null && p.i("chid") == c.i("id")))
                    && (!q.has("typeid") || p.s("typeid").equals(q.s("typeid"))) && (!q.has("label") || p.s("label2").equals(q.s("label"))));
            return ok(page(all, q.i("page")).stream().map(this::productOut).collect(Collectors.toList()));
        });
        routes.put("getHotLable", q -> ok(dict(q.has("dicmainid") ? q.i("dicmainid") : 3)));
        routes.put("getProductInfo", q -> {
            Rec p = find(products, "id", q.s("id"));
            return p == null ? out(2, "产品不存在") : ok(Collections.singletonList(productOut(p)));
        });
        routes.put("getProductId", q -> {
            Rec l = lecture(q.s("lid"));
            for (Rec p : products) if (l != null && onSale(p) && ids(p, "lectures").contains(l.i("id"))) return ok(p.s("id"));
            return out(2, "该讲座暂无可购买的产品");
        });
        routes.put("getPaidState", q -> {
            Rec u = user(q.s("mid"));
            Rec p = find(products, "id", q.s("pid"));
            if (u == null) return out(3, "请先登录");
            if (p == null || !onSale(p)) return out(2, "产品不存在");
            if (p.i("property") != 11) return out(4, "该产品无需购买");
            long now = System.currentTimeMillis();
            for (Rec o : orders)
                if (o.i("uid") == u.i("id") && o.i("pid") == p.i("id") && o.i("status") == 1 && Long.parseLong(o.s("until")) > now)
                    return out(2, "您已购买过该产品，无需重复购买");
            return out(1, "可以购买");
        });
        routes.put("getBuyProduct", q -> {
            List<Rec> all = new ArrayList<Rec>();
            Set<Integer> seen = new HashSet<Integer>();
            for (int i = orders.size() - 1; i >= 0; i--) {
                Rec o = orders.get(i);
                if (o.s("uid").equals(q.s("mid")) && o.i("status") == 1 && seen.add(o.i("pid")))
                    all.add(productOut(find(products, "id", o.i("pid"))).with("creationdate", o.s("eDate"))); // shown as 到期日
            }
            return ok(page(all, q.i("page")));
        });
        routes.put("getPublishProduct", q -> {
            Rec c = find(channels, "mid", q.s("mid"));
            List<Rec> all = where(products, p -> c != null && p.i("chid") == c.i("id"));
            return ok(page(all, q.i("page")).stream().map(this::productOut).collect(Collectors.toList()))
                    .with("page", new Rec().with("pageNo", Math.max(1, q.i("page"))).with("pageSize", PAGE).with("totalRecord", all.size())
                            .with("totalPage", (all.size() + PAGE - 1) / PAGE));
        });

        // ---- orders, payments, points
        routes.put("getOutTradeNo", q -> {
            Rec u = user(q.s("mid"));
            Rec p = find(products, "id", q.s("pid"));
            if (u == null) return out(3, "请先登录");
            if (p == null || !onSale(p) || p.i("property") != 11) return out(2, "产品不可购买");
            int style = q.i("paystyle") == 1 ? 1 : 2;
            if ((style == 1 && p.i("payment") == 2) || (style == 2 && p.i("payment") == 1)) return out(2, "该产品不支持此付款方式");
            Rec o = new Rec().with("oid", nextOid()).with("orderId", tradeNo()).with("uid", u.i("id")).with("pid", p.i("id"))
                    .with("chid", p.i("chid")).with("paystyle", style).with("price", style == 1 ? p.s("price") : p.s("point")).with("point", p.i("point"))
                    .with("edate", p.i("edate")).with("terminal", q.s("terminal")).with("status", 0).with("invoiced", 0)
                    .with("sDate", now()).with("eDate", "").with("until", "0");
            orders.add(o);
            return out(1, "下单成功").with("out_trade_no", o.s("orderId"));
        });
        routes.put("getAddPay", q -> {
            Rec o = find(orders, "orderId", q.s("orderId"));
            Rec u = user(q.s("mid"));
            if (o == null || u == null || o.i("uid") != u.i("id") || o.i("paystyle") != 2) return out(3, "订单不存在");
            if (o.i("status") == 1) return out(2, "订单已支付");
            if (u.i("account") < o.i("point")) return out(2, "积分不足");
            Rec p = find(products, "id", o.i("pid"));
            u.put("account", u.i("account") - o.i("point"));
            ledger.add(new Rec().with("id", nextId(ledger)).with("uid", u.i("id")).with("kind", "cost").with("record", o.i("point"))
                    .with("name", "积分购买").with("pname", p.s("name")).with("createTime", now()));
            long until = System.currentTimeMillis() + Math.max(1, o.i("edate")) * 86400000L;
            o.with("status", 1).with("sDate", now()).with("until", String.valueOf(until))
                    .with("eDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(until)));
            return out(1, "支付成功");
        });
        // Alipay requires an RSA signature over the order string. Here the sign is a Base64
        // SHA-256 digest of only the trade number and fee, so the Alipay SDK could not verify it.
        routes.put("getAlipaySign", q -> sign(q).with("sign", digest("alipay&" + q.s("out_trade_no") + "&" + q.s("total_fee"))));
        routes.put("getPointZhiSigh", q -> sign(q).with("sign", digest("alipay&" + q.s("out_trade_no") + "&" + q.s("total_fee"))));
        routes.put("getWeiSign", q -> {
            Rec r = sign(q);
            if (r.i("code") != 1) return r;
            String nonce = Long.toHexString(random.nextLong());
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            // WeChat Pay issues prepayid from its own order API, and it checks the sign against
            // the merchant key. Here the appid and partnerid are fixed, the prepayid is "wx" plus
            // the trade number, and the sign is a SHA-256 digest, so none of these would pass
            // WeChat's checks.
            return r.with("data", new Rec().with("appid", "wxbackendstandin").with("partnerid", "1900000109")
                    .with("prepayid", "wx" + q.s("out_trade_no")).with("package", "Sign=WXPay").with("noncestr", nonce)
                    .with("timestamp", time).with("sign", digest("wx&" + q.s("out_trade_no") + "&" + nonce + "&" + time)));
        });
        routes.put("getQueryOrder", q -> {
            Rec o = find(orders, "orderId", q.s("out_trade_no"));
            return o == null ? out(3, "订单不存在") : o.i("status") == 1 ? out(1, "支付成功") : out(2, "订单未支付");
        });
        routes.put("getQueryOrderPoint", q -> {
            Rec o = find(recharges, "orderId", q.s("out_trade_no"));
            return o == null ? out(3, "订单不存在") : o.i("status") == 1 ? out(1, "充值成功") : out(2, "订单未支付");
        });
        routes.put("getPointRecharge", q -> ok(seed.list("packages")));
        routes.put("getProductDescrib", q -> ok(seed.s("productDescrib")));
        routes.put("getPointOrderNum", q -> {
            Rec u = user(q.s("mid"));
            if (u == null) return out(3, "请先登录");
            Rec pack = null;
            for (Object o : seed.list("packages")) if (((Rec) o).s("point").equals(q.s("point"))) pack = (Rec) o;
            if (pack == null) return out(2, "充值套餐不存在");
            Rec r = new Rec().with("orderId", tradeNo()).with("uid", u.i("id")).with("price", q.s("price")).with("point", pack.i("point"))
                    .with("terminal", q.s("terminal")).with("status", 0).with("time", now());
            recharges.add(r);
            return out(1, "下单成功").with("out_trade_no", r.s("orderId"));
        });
        routes.put("getGetAccount", q -> ledgerOf(q, "get"));
        routes.put("getCostAccount", q -> ledgerOf(q, "cost"));
        routes.put("getMyOrder", q -> {
            Rec c = find(channels, "cid", q.s("cid"));
            List<Rec> all = new ArrayList<Rec>();
            for (int i = orders.size() - 1; i >= 0; i--) {
                Rec o = orders.get(i);
                if (!o.s("uid").equals(q.s("mid")) || o.i("status") != 1) continue;
                if (q.has("cid") && (c == null || o.i("chid") != c.i("id"))) continue;
                if (q.s("paystyle").equals("1") && (o.i("paystyle") != 1 || o.i("invoiced") != 0)) continue;
                all.add(orderOut(o));
            }
            return ok(page(all, q.i("page")));
        });
        routes.put("getMyOrderChannel", q -> {
            List<Rec> all = new ArrayList<Rec>();
            Set<Integer> seen = new HashSet<Integer>();
            for (Rec o : orders) {
                Rec c = find(channels, "id", o.i("chid"));
                if (o.s("uid").equals(q.s("mid")) && o.i("status") == 1 && c != null && seen.add(c.i("id")))
                    all.add(new Rec().with("cid", c.s("cid")).with("cName", c.s("name")));
            }
            return ok(all);
        });
        routes.put("getMySale", q -> {
            Rec c = find(channels, "mid", q.s("mid"));
            List<Rec> all = new ArrayList<Rec>();
            for (int i = orders.size() - 1; i >= 0; i--)
                if (c != null && orders.get(i).i("chid") == c.i("id") && orders.get(i).i("status") == 1) all.add(orderOut(orders.get(i)));
            return ok(page(all, q.i("page")));
        });

        // ---- invoices
        routes.put("getUserHqfp", q -> ok(page(where(heads, h -> h.s("uid").equals(q.s("mid"))).stream()
                .map(h -> h.copy("id", "title", "contact", "way", "address")).collect(Collectors.toList()), q.i("page"))));
        routes.put("getUserFptj", q -> {
            Rec u = user(q.s("mid"));
            if (u == null) return out(3, "请先登录");
            Rec bad = checkHead(q);
            if (bad != null) return bad;
            heads.add(new Rec().with("id", nextId(heads)).with("uid", u.i("id")).with("title", q.s("title"))
                    .with("contact", q.s("contact")).with("way", q.s("way")).with("address", q.s("address")));
            return out(1, "添加成功");
        });
        routes.put("getUserFpxg", q -> {
            Rec h = find(heads, "id", q.s("id"));
            if (h == null) return out(2, "发票信息不存在");
            Rec bad = checkHead(q);
            if (bad != null) return bad;
            h.with("title", q.s("title")).with("contact", q.s("contact")).with("way", q.s("way")).with("address", q.s("address"));
            return out(1, "修改成功");
        });
        routes.put("getUserFpsc", q -> heads.removeIf(h -> h.s("id").equals(q.s("id"))) ? out(1, "删除成功") : out(2, "发票信息不存在"));
        routes.put("getUserFpkj", q -> {
            Rec u = user(q.s("mid"));
            Rec h = find(heads, "id", q.s("iid"));
            if (u == null || h == null || h.i("uid") != u.i("id")) return out(2, "请选择发票!");
            List<Rec> picked = new ArrayList<Rec>();
            double total = 0;
            for (String oid : q.s("oids").split(",")) {
                if (oid.trim().isEmpty()) continue;
                Rec o = find(orders, "oid", oid.trim());
                if (o == null || o.i("uid") != u.i("id") || o.i("status") != 1 || o.i("paystyle") != 1 || o.i("invoiced") != 0)
                    return out(2, "订单不可开具发票");
                picked.add(o);
                total += Double.parseDouble(o.s("price"));
            }
            if (picked.isEmpty()) return out(2, "请您至少选择一个产品！");
            int id = nextId(invoices);
            for (Rec o : picked) o.put("invoiced", id);
            invoices.add(h.copy("title", "contact", "way", "address").with("id", id).with("uid", u.i("id")).with("name", "技术服务费")
                    .with("invoice", String.format("%.2f", total)).with("inum", "FP" + tradeNo()).with("applydate", now()));
            return out(1, "发票开具成功");
        });
        routes.put("getFpList", q -> {
            List<Rec> all = where(invoices, v -> v.s("uid").equals(q.s("mid")));
            Collections.reverse(all);
            return ok(page(all.stream().map(v -> v.copy("id", "name", "invoice", "inum", "applydate", "title", "contact", "way", "address"))
                    .collect(Collectors.toList()), q.i("page")));
        });
        routes.put("getFpDetal", q -> ok(page(where(orders, o -> o.s("uid").equals(q.s("mid")) && o.i("invoiced") != 0
                && o.s("invoiced").equals(q.s("iid"))).stream().map(this::orderOut).collect(Collectors.toList()), q.i("page"))));

        // ---- version and pages
        routes.put("getVersion", q -> {
            Rec v = (Rec) seed.get("version");
            return v.s("number").equals(q.s("Number")) ? out(2, "当前已是最新版本") : ok(v.copy("number", "content", "updateTime", "url"));
        });
        routes.put("getViewPagerPics", q -> ok(seed.list("banners")));
        routes.put("getUserHelp", q -> seed.s("help"));
    }

    private List<Rec> dict(int main) {
        return where(dicts, d -> d.i("dicmainid") == main).stream().map(d -> d.copy("dicid", "dicname")).collect(Collectors.toList());
    }

    /** The user's subscriptions of one type, newest first, as the stored records. */
    private List<Rec> mySubs(Req q, int type, List<Rec> table) {
        List<Rec> all = new ArrayList<Rec>();
        for (int i = subs.size() - 1; i >= 0; i--) {
            Rec s = subs.get(i);
            Rec r = find(table, "id", s.i("subId"));
            if (s.s("uid").equals(q.s("mid")) && s.i("subType") == type && r != null) all.add(r);
        }
        return all;
    }

    /** Bookings ("yy") or live viewers ("zb") of a lecture: the count, and one page of participants. */
    private Rec participants(Req q, String kind) {
        Rec l = lecture(q.s("lid"));
        if (l == null) return out(2, "讲座不存在");
        List<Rec> all = joinsOf(kind, l.i("id"));
        List<Rec> data = new ArrayList<Rec>();
        for (Rec j : page(all, q.i("page"))) {
            Rec u = find(users, "id", j.i("uid"));
            data.add(new Rec().with("id", j.s("id")).with("canTalk", j.i("canTalk")).with("namePerson", u.s("name"))
                    .with("picPerson", u.s("logo")).with("sexPerson", u.s("sex")));
        }
        return ok(data).with("count", all.size());
    }

    private Rec editChannel(Rec c, Req q) {
        for (String k : new String[]{"name", "description", "city", "contact", "phone", "agency"}) if (q.fields.containsKey(k)) c.put(k, q.s(k));
        if (q.i("type") == 1 || q.i("type") == 2) c.put("type", q.i("type"));
        Rec d = find(dicts, "dicid", q.s("label"));
        if (d != null && d.i("dicmainid") == 4) c.put("label", d.i("dicid"));
        byte[] logo = q.files.get("logoPic");
        if (logo != null && logo.length > 0) c.put("logo", upload("channel", c.s("cid"), logo));
        return c;
    }

    private Rec sign(Req q) {
        boolean known = find(orders, "orderId", q.s("out_trade_no")) != null || find(recharges, "orderId", q.s("out_trade_no")) != null;
        return known ? out(1, "成功") : out(2, "订单不存在");
    }

    private Rec ledgerOf(Req q, String kind) {
        List<Rec> all = where(ledger, r -> r.s("uid").equals(q.s("mid")) && r.s("kind").equals(kind));
        Collections.reverse(all);
        return ok(page(all.stream().map(r -> r.copy("record", "name", "pname", "createTime")).collect(Collectors.toList()), q.i("page")));
    }

    private Rec checkHead(Req q) {
        for (String k : Arrays.asList("title", "contact", "way", "address")) if (!q.has(k)) return out(2, "发票信息不完整");
        return null;
    }

    private String nextOid() {
        int max = 0;
        for (Rec o : orders) max = Math.max(max, o.i("oid"));
        return String.valueOf(max + 1);
    }
}
