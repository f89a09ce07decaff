// Stand-in for the app's backend server (service/api/ddm/content/app.example), which can't be had.
// A small in-memory HTTP server on a loopback port that the app reaches as its HTTP proxy: it keeps
// users, sessions, SMS codes, questions with pictures, replies, payments, in-person tasks, emergency
// contacts and rewards, and computes each answer from that state. The SMS gateway and
// the push service it would use are stand-ins too: codes go to its log, pushes to a per-user list.
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    /** The URL QRActivity encodes and the helper's ActivityNav calls: mid of the task, uid of the helper. */
    public static final String FINISH_URL = "http://api.example/index.php/Home/Msg/finishMsg/mid/%d/uid/%d";
    static final String UPLOADS = "http://content.example/uploads/";
    static final int PAGE = 10;
    static final double NEAR_KM = 10;
    static final Pattern NAME = Pattern.compile("(?<![a-zA-Z])name=\"([^\"]*)\""),
            FILE = Pattern.compile("filename=\"([^\"]*)\""), CHARSET = Pattern.compile("charset=\"?([\\w.:-]+)");

    static class User { int uid; String user, password, nickname, head = "", sms = "", recode; Double lat, lng; }
    static class Q { int mid, uid, mtype, distance, wtime, adopt, guid; String content, citycode, time; BigDecimal money;
        double lng, lat; boolean paid, done, cancelled; final List<String> pics = new ArrayList<>(); }
    static class R { int rid, mid, uid, radopt; String rcontent, time; }
    static class Contact { int hid, uid; String truename, mobile; }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Random rnd = new Random();
    private final List<String> log = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>(), sent = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<Integer, List<String>> pushes = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<Q> qs = new ArrayList<>();
    private final List<R> rs = new ArrayList<>();
    private final List<Contact> contacts = new ArrayList<>();
    private final List<Map<String, Object>> rewards = new ArrayList<>(), articles;
    private int nextId = 1;

    private BackendServer() throws IOException {
        articles = gson.fromJson(new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/articles.json"), UTF_8),
                new TypeToken<List<Map<String, Object>>>() {}.getType());
        uploads.put("notice.png", Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAE0lEQVR4XmMw3v0OK2LAFBrMEgBQuncB+ixwQwAAAABJRU5ErkJggg=="));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free loopback port. */
    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Points this JVM's HTTP proxy settings (honoured by the app's HTTP client) at this server. */
    public BackendServer useAsProxy() {
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The newest code the SMS stand-in sent to this mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return sent.get(mobile);
    }

    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** JSON texts (model.Message) the push service would have delivered to this user, oldest first. */
    public synchronized List<String> pushes(int uid) {
        return new ArrayList<>(pushes.getOrDefault(uid, List.of()));
    }

    public static String finishUrl(int mid, int uid) {
        return String.format(FINISH_URL, mid, uid);
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object o;
            synchronized (this) {
                o = answer(ex);
            }
            if (o == null) {
                code = 404;
                out = "not found".getBytes(UTF_8);
                type = "text/plain; charset=utf-8";
            } else if (o instanceof byte[]) {
                out = (byte[]) o;
                type = ex.getRequestURI().getPath().endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (o instanceof String) {
                out = ((String) o).getBytes(UTF_8);
                type = (((String) o).startsWith("<") ? "text/html" : "text/plain") + "; charset=utf-8";
            } else {
                out = gson.toJson(o).getBytes(UTF_8);
            }
        } catch (Exception e) {
            synchronized (this) {
                log("error on " + ex.getRequestURI() + ": " + e);
            }
            code = 500;
            out = String.valueOf(e).getBytes(UTF_8);
            type = "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    /** One request: its parameters (path pairs, query, form or multipart body), files and user. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        User me;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean has(String k) {
            return !s(k).isEmpty();
        }
    }

    private Object answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        String[] seg = path.split("/");
        Req q = new Req();
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        form(ex.getRequestURI().getRawQuery(), q.p);
        if (ct.startsWith("multipart/form-data")) multipart(body, ct, q);
        else form(new String(body, charset(ct)), q.p);
        for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String kv : c.split(";"))
                if (kv.trim().startsWith("PHPSESSID=")) q.me = user(sessions.get(kv.trim().substring(10)));
        if (path.equalsIgnoreCase("/app.html")) return page("关于帮帮喵", "<p>帮帮喵：身边的人互相帮助。线上提问、见面帮忙、一键紧急求助。</p>");
        if (seg.length == 3 && seg[1].equalsIgnoreCase("uploads")) return uploads.get(seg[2]);
        int at = 0;
        while (at < seg.length && !seg[at].equalsIgnoreCase("index.php")) at++;
        if (at + 3 >= seg.length) return null;
        for (int k = at + 4; k + 1 < seg.length; k += 2) q.p.putIfAbsent(dec(seg[k]), dec(seg[k + 1]));
        String route = (seg[at + 2] + "/" + seg[at + 3]).toLowerCase(Locale.ROOT);
        log(ex.getRequestMethod() + " " + route + (q.me == null ? "" : " by uid " + q.me.uid));
        return call(route, q, ex);
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, UTF_8);
    }

    private static Charset charset(String head) {
        Matcher m = CHARSET.matcher(head);
        return m.find() ? Charset.forName(m.group(1)) : UTF_8;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) p.put(dec(kv.substring(0, e)), dec(kv.substring(e + 1)));
        }
    }

    /** Minimal multipart/form-data: text fields into the parameters, file parts kept as bytes. */
    private static void multipart(byte[] body, String ct, Req q) {
        String b = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            Matcher n = NAME.matcher(head), f = FILE.matcher(head);
            if (!n.find()) continue;
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            byte[] bytes = data.getBytes(ISO_8859_1);
            if (f.find()) {
                q.files.put(n.group(1), bytes);
                q.fileNames.put(n.group(1), f.group(1));
            } else {
                q.p.put(n.group(1), new String(bytes, charset(head)));
            }
        }
    }

    // ---- calls ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static Map<String, Object> st(int status, String info) {
        return map("status", status, "info", info);
    }

    private static final Map<String, Object> NO_USER = st(0, "-1");

    private Object call(String route, Req q, HttpExchange ex) {
        User me = q.me;
        switch (route) {
            case "mobileapi/sentcode": {
                String m = q.s("mobile");
                if (!m.matches("1\\d{10}")) return st(0, m.isEmpty() ? "请输入手机号" : "手机号格式不正确");
                String c = String.valueOf(100000 + rnd.nextInt(900000));
                codes.put(m, c);
                sent.put(m, c);
                log("SMS to " + m + ": 您的验证码是 " + c);
                return st(1, "验证码已发送");
            }
            case "user/registers": {
                String u = q.s("user"), pw = q.s("password"), inc = q.s("incode");
                if (u.isEmpty() || pw.isEmpty() || !q.has("nickname") || !q.has("ecm")) return st(0, "请填写手机号、密码、昵称和验证码");
                if (!pw.equals(q.s("repassword"))) return st(0, "两次输入的密码不一致");
                if (user(u) != null) return st(0, "该手机号已注册");
                if (!inc.isEmpty() && users.stream().noneMatch(x -> x.recode.equalsIgnoreCase(inc))) return st(0, "邀请码无效");
                if (!code(u, q.s("ecm"))) return st(0, "验证码错误");
                User n = new User();
                n.uid = users.size() + 1;
                n.user = u;
                n.password = pw;
                n.nickname = q.s("nickname");
                n.recode = "ddm" + n.uid;
                users.add(n);
                return st(1, "注册成功");
            }
            case "user/login": {
                User u = user(q.s("user"));
                if (u == null) return st(0, "用户不存在");
                if (!u.password.equals(q.s("password"))) return st(0, "密码错误");
                String sid = UUID.randomUUID().toString().replace("-", "");
                sessions.put(sid, u.uid);
                // Domain=example: one session for all five host names (Apache HttpClient accepts and sends it).
                ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; Path=/; Domain=example");
                return st(1, gson.toJson(map("uid", u.uid, "user", u.user, "nickname", u.nickname, "head", u.head,
                        "sms", u.sms, "recode", u.recode)));
            }
            case "user/resetpassword":
            case "user/modifypassword": {
                boolean modify = route.endsWith("modifypassword");
                if (modify && me == null) return NO_USER;
                User t = user(q.s("user"));
                if (t == null) return st(0, "用户不存在");
                if (modify && t != me) return st(0, "只能修改自己的密码");
                if (!q.has("password")) return st(0, "请输入新密码");
                if (!q.s("password").equals(q.s("repassword"))) return st(0, "两次输入的密码不一致");
                if (!code(t.user, q.s("ecm"))) return st(0, "验证码错误");
                t.password = q.s("password");
                return st(1, modify ? "密码已修改" : "密码已重置，请登录");
            }
            case "user/resetmobile": {
                if (me == null) return NO_USER;
                String nu = q.s("mobile");
                if (!me.user.equals(q.s("user"))) return st(0, "原手机号不正确");
                if (!nu.matches("1\\d{10}")) return st(0, "新手机号格式不正确");
                if (user(nu) != null) return st(0, "该手机号已注册");
                if (!code(nu, q.s("ecm"))) return st(0, "验证码错误");
                me.user = nu;
                return st(1, "手机号已修改");
            }
            case "user/savesms":
                if (me == null) return NO_USER;
                me.sms = q.s("SMS");
                return st(1, "求救短信已保存");
            case "user/getuserinfo": {
                User u = user(q.i("uid"));
                return u == null ? st(0, "用户不存在") : map("uid", u.uid, "head", u.head, "nickname", u.nickname, "recode", u.recode);
            }
            case "user/searchuser": {
                double la = q.d("latitude"), lo = q.d("longitude");
                if (me != null) {
                    me.lat = la;
                    me.lng = lo;
                }
                return users.stream().filter(u -> u != me && u.lat != null && km(la, lo, u.lat, u.lng) <= NEAR_KM)
                        .map(u -> map("uid", u.uid, "head", u.head, "nickname", u.nickname, "latitude", u.lat, "longitude", u.lng))
                        .collect(Collectors.toList());
            }
            case "user/getrewardlist":
                return me == null ? List.of() : rewards.stream().filter(r -> r.get("uid").equals(me.uid))
                        .map(r -> map("dealmoney", r.get("dealmoney"), "time", r.get("time"))).collect(Collectors.toList());
            case "facebook/add":
                if (!q.has("content")) return st(0, "请填写您的意见");
                if (!q.s("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return st(0, "邮箱格式不正确");
                log("feedback from " + q.s("email") + ": " + q.s("content"));
                return st(1, "感谢您的反馈");

            // emergency
            case "user/sethelpmember": {
                if (me == null) return NO_USER;
                String name = q.s("truename"), m = q.s("mobile");
                if (name.isEmpty() || m.isEmpty()) return st(0, "请输入联系人姓名和手机号");
                if (contacts.stream().anyMatch(c -> c.uid == me.uid && c.mobile.equals(m))) return st(0, "该联系人已添加");
                if (!code(m, q.s("verify"))) return st(0, "验证码错误");
                Contact c = new Contact();
                c.hid = nextId++;
                c.uid = me.uid;
                c.truename = name;
                c.mobile = m;
                contacts.add(c);
                return st(1, "添加成功");
            }
            case "msg/gethelpmemberlist":
                return me == null ? List.of() : mine(me).stream().map(c -> map("hid", c.hid, "truename", c.truename, "mobile", c.mobile))
                        .collect(Collectors.toList());
            case "msg/delmembercontact":
                if (me == null) return NO_USER;
                return contacts.removeIf(c -> c.uid == me.uid && c.hid == q.i("id")) ? st(1, "删除成功") : st(0, "联系人不存在");
            case "msg/addpushmsg": {
                if (me == null) return NO_USER;
                List<Contact> mine = mine(me);
                if (mine.isEmpty()) return st(0, "请先添加紧急联系人");
                double la = q.d("latitude"), lo = q.d("longitude");
                me.lat = la;
                me.lng = lo;
                for (User u : users)
                    if (u != me && u.lat != null && km(la, lo, u.lat, u.lng) <= NEAR_KM)
                        push(u.uid, 1, q.s("message"), me, "latitude", q.s("latitude"), "longitude", q.s("longitude"),
                                "description", q.s("description"));
                log("emergency from uid " + me.uid + ": " + q.s("message"));
                return st(1, mine.stream().map(c -> c.mobile).collect(Collectors.joining(",")));
            }

            // questions and help
            case "msg/add": {
                if (me == null) return NO_USER;
                if (!q.has("content")) return st(0, "请输入问题内容");
                BigDecimal money;
                try {
                    money = new BigDecimal(q.has("money") ? q.s("money") : "0").setScale(2, RoundingMode.HALF_UP);
                } catch (NumberFormatException e) {
                    money = null;
                }
                if (money == null || money.signum() < 0) return st(0, "悬赏金额有误");
                Q m = new Q();
                m.mtype = q.p.containsKey("distance") ? 2 : 1;
                m.distance = q.i("distance");
                m.wtime = q.i("wtime");
                if (m.mtype == 2 && (m.distance <= 0 || m.wtime <= 0)) return st(0, "请选择响应距离和等待时间");
                m.mid = nextId++;
                m.uid = me.uid;
                m.content = q.s("content");
                m.money = money;
                m.citycode = q.s("citycode");
                m.lng = q.d("longitude");
                m.lat = q.d("latitude");
                m.time = now();
                for (int k = 0; k < 3; k++) {
                    byte[] f = q.files.get("photo" + k);
                    if (f == null) continue;
                    String fn = q.fileNames.get("photo" + k), name = "m" + m.mid + "_" + k
                            + (fn.toLowerCase(Locale.ROOT).endsWith(".png") ? ".png" : ".jpg");
                    uploads.put(name, f);
                    m.pics.add(UPLOADS + name);
                }
                qs.add(m);
                return st(1, String.valueOf(m.mid));
            }
            case "msg/getmsglist":
            case "msg/getmsglists": {
                boolean ended = route.endsWith("s");
                String city = q.s("citycode");
                return page(q, newest(m -> ended(m) == ended && (city.isEmpty() || city.equals(m.citycode)))).stream()
                        .map(m -> msg(m, q)).collect(Collectors.toList());
            }
            case "msg/getmsg": {
                Q m = q(q.i("mid"));
                return m == null ? st(0, "问题不存在") : msg(m, q);
            }
            case "msg/getimgs": {
                Q m = q(q.i("id"));
                return m == null ? "" : String.join(",", m.pics);
            }
            case "rmsg/getrmsgdlist": {
                Q m = q(q.i("mid"));
                if (m == null) return st(0, "问题不存在");
                String state = ended(m) ? "已结束" : me != null && me.uid == m.uid && m.money.signum() > 0 && !m.paid ? "没付钱，请先付款" : "进行中";
                return map("status", 1, "info", map("info", state, "message", replies(m.mid).stream().map(this::rmsg).collect(Collectors.toList())));
            }
            case "rmsg/add": {
                // Both callers read only an RMsg: a refusal is an empty body, which Gson reads as null.
                Q m = q(q.i("mid"));
                if (me == null || m == null || !q.has("rcontent")) return "";
                R r = new R();
                r.rid = nextId++;
                r.mid = m.mid;
                r.uid = me.uid;
                r.rcontent = q.s("rcontent");
                r.time = now();
                rs.add(r);
                return rmsg(r);
            }
            case "rmsg/reply_del": {
                if (me == null) return NO_USER;
                R r = rs.stream().filter(x -> x.rid == q.i("id")).findFirst().orElse(null);
                if (r == null) return st(0, "回复不存在");
                if (r.uid != me.uid && q(r.mid).uid != me.uid) return st(0, "只能删除自己的回复");
                if (r.radopt == 1) return st(0, "已采纳的回复不能删除");
                rs.remove(r);
                return st(1, "删除成功");
            }
            case "msg/paymsg": {
                if (me == null) return NO_USER;
                Q m = q(q.i("mid"));
                if (m == null) return st(0, "问题不存在");
                if (m.uid != me.uid) return st(0, "只能为自己的问题付款");
                if (m.money.signum() == 0) return st(0, "该问题无需付款");
                if (m.paid) return st(0, "已付款");
                m.paid = true;
                log("payment " + m.money + " by uid " + me.uid + " for mid " + m.mid);
                return st(1, "支付成功");
            }
            case "msg/grabmsg": {
                if (me == null) return NO_USER;
                Q m = q(q.i("mid"));
                if (m == null) return st(0, "问题不存在");
                if (m.mtype != 2) return st(0, "这不是见面帮");
                if (m.uid == me.uid) return st(0, "不能接自己的求助");
                if (ended(m)) return st(0, "求助已结束");
                if (m.guid != 0) return st(0, "已有人接单");
                double la = q.d("latitude"), lo = q.d("longitude");
                if (km(la, lo, m.lat, m.lng) > m.distance) return st(0, "您不在响应距离内");
                m.guid = me.uid;
                me.lat = la;
                me.lng = lo;
                push(m.uid, 100, q.s("longitude") + "," + q.s("latitude"), me);
                return st(1, "接单成功");
            }
            case "msg/cancelgrabmsg": {
                if (me == null) return NO_USER;
                Q m = newest(x -> x.uid == me.uid && x.mtype == 2 && !ended(x)).stream().findFirst().orElse(null);
                if (m == null) return st(1, "没有等待中的求助");
                if (m.guid != 0) return st(1, "已有人接单，无法取消");
                m.cancelled = true;
                return st(0, "已取消");
            }
            case "msg/finishmsg": {
                if (me == null) return NO_USER;
                Q m = q(q.i("mid"));
                if (m == null || m.mtype != 2 || m.guid == 0 || m.guid != q.i("uid")) return st(0, "二维码无效");
                if (me.uid != m.guid) return st(0, "请用接单人的账号扫码");
                if (m.done) return st(0, "任务已完成");
                if (m.cancelled) return st(0, "求助已取消");
                m.done = true;
                reward(m.guid, m.money);
                return st(1, "任务完成");
            }
            case "msg/getmymsg":
            case "msg/getmyrmsg": {
                if (me == null) return List.of();
                boolean asked = route.equals("msg/getmymsg");
                return page(q, newest(m -> asked ? m.uid == me.uid : rs.stream().anyMatch(r -> r.mid == m.mid && r.uid == me.uid)))
                        .stream().map(m -> {
                            User u = user(m.uid);
                            return map("mid", m.mid, "uid", m.uid, "nickname", u.nickname, "head", u.head, "content", m.content,
                                    "time", m.time, "lists", replies(m.mid).stream().map(this::rmsg).collect(Collectors.toList()));
                        }).collect(Collectors.toList());
            }
            case "msg/getmyrmsglist":
                return page(q, replies(q.i("mid"))).stream().map(this::rmsg).collect(Collectors.toList());
            case "msg/adoptmsg": {
                if (me == null) return NO_USER;
                R r = rs.stream().filter(x -> x.rid == q.i("rid")).findFirst().orElse(null);
                if (r == null) return st(0, "回复不存在");
                Q m = q(r.mid);
                if (m.uid != me.uid) return st(0, "只能采纳自己问题的回复");
                if (r.uid == me.uid) return st(0, "不能采纳自己的回复");
                if (m.adopt == 1) return st(0, "该问题已采纳过回复");
                if (m.money.signum() > 0 && !m.paid) return st(0, "请先支付悬赏");
                r.radopt = 1;
                m.adopt = 1;
                reward(r.uid, m.money);
                return st(1, "采纳成功");
            }
            case "user/gethotmsg":
                return newest(m -> true).stream().sorted(Comparator.comparingInt((Q m) -> -replies(m.mid).size())).limit(PAGE)
                        .map(m -> msg(m, q)).collect(Collectors.toList());
            case "user/searchmsg": {
                String k = q.s("keyword").toLowerCase(Locale.ROOT);
                return k.isEmpty() ? List.of() : newest(m -> m.content.toLowerCase(Locale.ROOT).contains(k)).stream()
                        .map(m -> msg(m, q)).collect(Collectors.toList());
            }
            case "msg/chatsend": {
                if (me == null) return NO_USER;
                User to = user(q.i("com_uid"));
                if (to == null) return st(0, "用户不存在");
                if (q.p.getOrDefault("content", "").isEmpty()) return st(0, "请输入要发送内容");
                push(to.uid, 2, q.p.get("content"), me);
                return st(1, "发送成功");
            }

            // content
            case "article/getlist":
                return page(q, articles);
            case "article/content":
                for (Map<String, Object> a : articles)
                    if (String.valueOf(a.get("aid")).equals(q.s("id")))
                        return page(String.valueOf(a.get("title")), String.valueOf(a.get("content")));
                return null;
            default:
                return null;
        }
    }

    // ---- state helpers ----

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private User user(String mobile) {
        return users.stream().filter(u -> u.user.equals(mobile)).findFirst().orElse(null);
    }

    private User user(Integer uid) {
        return uid == null ? null : users.stream().filter(u -> u.uid == uid).findFirst().orElse(null);
    }

    private Q q(int mid) {
        return qs.stream().filter(m -> m.mid == mid).findFirst().orElse(null);
    }

    private List<Q> newest(Predicate<Q> which) {
        List<Q> l = qs.stream().filter(which).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    private List<R> replies(int mid) {
        return rs.stream().filter(r -> r.mid == mid).collect(Collectors.toList());
    }

    private List<Contact> mine(User me) {
        return contacts.stream().filter(c -> c.uid == me.uid).collect(Collectors.toList());
    }

    private static boolean ended(Q m) {
        return m.adopt == 1 || m.done || m.cancelled;
    }

    /** Checks a code sent to this mobile and uses it up when right. */
    private boolean code(String mobile, String ecm) {
        return !ecm.isEmpty() && ecm.equals(codes.get(mobile)) && codes.remove(mobile) != null;
    }

    private void reward(int uid, BigDecimal money) {
        if (money.signum() > 0) rewards.add(0, map("uid", uid, "dealmoney", money.toPlainString(),
                "time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
    }

    private void push(int uid, int mtype, String message, User from, Object... extra) {
        Map<String, Object> m = map("mtype", mtype, "message", message, "userId", String.valueOf(from.uid),
                "nickname", from.nickname, "timeSamp", System.currentTimeMillis());
        for (int k = 0; k < extra.length; k += 2) m.put((String) extra[k], extra[k + 1]);
        pushes.computeIfAbsent(uid, k -> new ArrayList<>()).add(gson.toJson(m));
        log("push to uid " + uid + ": " + gson.toJson(m));
    }

    private static <T> List<T> page(Req q, List<T> all) {
        int from = (Math.max(q.i("p"), 1) - 1) * PAGE;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private Map<String, Object> msg(Q m, Req q) {
        User u = user(m.uid);
        double km = 0;
        if (q.has("longitude") && q.has("latitude")) km = km(q.d("latitude"), q.d("longitude"), m.lat, m.lng);
        else if (q.me != null && q.me.lat != null) km = km(q.me.lat, q.me.lng, m.lat, m.lng);
        return map("mid", m.mid, "uid", m.uid, "mtype", m.mtype, "head", u.head, "nickname", u.nickname, "content", m.content,
                "money", m.money.toPlainString(), "rcount", replies(m.mid).size(), "time", m.time, "pic", String.join(",", m.pics),
                "distance", String.valueOf(m.distance), "wtime", String.valueOf(m.wtime), "adopt", m.adopt, "longitude", m.lng, "latitude", m.lat,
                "citycode", m.citycode, "juli", Math.round(km * 1000) / 1000.0);
    }

    private Map<String, Object> rmsg(R r) {
        User u = user(r.uid);
        return map("rid", r.rid, "mid", r.mid, "uid", r.uid, "nickname", u.nickname, "head", u.head,
                "rcontent", r.rcontent, "time", r.time, "radopt", r.radopt);
    }

    /** Great-circle distance in km (haversine). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
                + "</h2>" + body + "</body></html>";
    }
}
