// Stands in for the app's backend: the in-memory state and the api.php / wap.php handlers.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Keeps every account, session, balance and upload in the memory of one process, so all of it is
 * lost on restart. Verification codes are printed to standard output instead of being texted. A
 * recharge order adds coins only when markPaid is called, not on a payment notice.
 */
class Backend {
    static final String BASE = "http://api.example";
    static final int PAGE = 10;
    static final String[] GIFTS = {"鲜花", "飞吻", "热气球", "瓜念你", "生日蛋糕", "999玫瑰", "红酒", "蕾丝勾花包", "水晶鞋", "礼服",
            "钻石手包", "求爱直升机", "总统套房", "爱神", "金牌男友", "房车", "豪华跑车", "泳池别墅", "豪华游艇", "雅典娜"};
    static final int[] GIFT_PRICES = {1, 5, 20, 50, 80, 99, 180, 388, 399, 480, 488, 500, 666, 676, 750, 999, 1314, 1616, 1818, 2000};
    static final int[] LEVELS = {0, 100, 500, 2000, 5000, 10000};
    static final int HD_EXTRA = 120, COINS_PER_YUAN = 10;
    // id, coins, fee (yuan), bonus coins
    static final int[][] ITEMS = {{6, 60, 6, 0}, {7, 300, 30, 0}, {8, 990, 99, 100}, {9, 1980, 198, 200}, {10, 4990, 499, 600}, {11, 9980, 998, 1500}};
    static final String[] BANKS = {"中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "招商银行"};
    static final String[] WORDS = {"有故事的人，等一个愿意听的人", "声音好听，性格更好", "陪你聊天，听你倾诉", "深夜电台，只为你开",
            "温柔是我的底色", "一起聊聊生活里的小确幸"};

    static class User {
        int id, balance, income, cashed, recharged, spent, exp, calls, callHours;
        String mobile, password, inviteCode, nickname = "", headPic = "", sex = "", birth = "", constellation = "", sexLike = "",
                character = "", province = "", city = "", userWords = "", userAudio = "", audioSecond = "", price = "",
                hourPrice = "", tag1 = "", tag2 = "", reason = "", open = "0", openApply = "0", pause = "0", msgId = "", msgTitle = "";
        long lastTime;
        Integer inviter, openInviter;
        final LinkedHashMap<Integer, Long> follows = new LinkedHashMap<>(), visitors = new LinkedHashMap<>();
        final Set<Integer> black = new LinkedHashSet<>();
        final Map<Integer, Integer> gifts = new LinkedHashMap<>();
    }

    static class Dyn {
        int did, uid;
        String content;
        List<String> pics = new ArrayList<>();
        long time;
    }

    static class Photo {
        int id, uid;
        String src;
        long time;
    }

    static class Entry {
        int id, uid, other, amount;
        String item;
        long time;
        boolean income;
    }

    static class Order {
        String id;
        int uid, coins, fee;
        boolean paid;
        long payTime;
    }

    static class Upload {
        byte[] data;
        String type;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final List<Dyn> dyns = new ArrayList<>();
    final List<Photo> photos = new ArrayList<>();
    final List<Entry> ledger = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final List<String> reports = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    String version = "1.0";
    int nextUser = 10001, nextId = 1;

    // ---- test hooks (called through StubServer) ----

    synchronized String smsCode(String mobile) {
        return sms.get(mobile);
    }

    synchronized boolean markPaid(String orderId) {
        for (Order o : orders) {
            if (o.id.equals(orderId) && !o.paid) {
                User u = users.get(o.uid);
                o.paid = true;
                o.payTime = System.currentTimeMillis();
                u.balance += o.coins;
                u.recharged += o.coins;
                return true;
            }
        }
        return false;
    }

    synchronized String lastOrderId() {
        return orders.isEmpty() ? "" : orders.get(orders.size() - 1).id;
    }

    synchronized String userId(String mobile) {
        User u = byMobile(mobile);
        return u == null ? "" : "" + u.id;
    }

    synchronized void setVersion(String v) {
        version = v;
    }

    synchronized String review(String userid, String title) {
        User u = users.get(num(userid, 0));
        if (u == null) return "";
        u.msgId = "" + nextId++;
        u.msgTitle = title;
        u.openApply = "0";
        return u.msgId;
    }

    synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    synchronized String store(byte[] data, String filename, String type) {
        int dot = filename.lastIndexOf('.');
        String ext = dot >= 0 ? filename.substring(dot + 1).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "") : "";
        if (ext.isEmpty()) ext = "bin";
        String name = (uploads.size() + 1) + "." + ext;
        Upload u = new Upload();
        u.data = data;
        u.type = ext.matches("jpe?g") ? "image/jpeg" : ext.equals("png") ? "image/png" : ext.equals("amr") ? "audio/amr"
                : !type.isEmpty() ? type : "application/octet-stream";
        uploads.put(name, u);
        return BASE + "/upload/" + name;
    }

    synchronized Upload upload(String name) {
        return uploads.get(name);
    }

    synchronized void seed(String json) {
        try {
            JSONArray a = new JSONObject(json).getJSONArray("users");
            long now = System.currentTimeMillis();
            for (int i = 0; i < a.length(); i++) {
                JSONObject s = a.getJSONObject(i);
                User u = newUser(s.getString("mobile"), s.getString("password"));
                u.nickname = s.optString("nickname");
                u.headPic = s.optString("headPic");
                u.sex = s.optString("sex");
                u.birth = s.optString("birth");
                u.constellation = s.optString("constellation");
                u.sexLike = s.optString("sexLike");
                u.character = s.optString("character");
                u.province = s.optString("province");
                u.city = s.optString("city");
                u.userWords = s.optString("userWords");
                u.audioSecond = s.optString("audioSecond");
                u.open = s.optString("open", "0");
                u.price = s.optString("price");
                u.hourPrice = s.optString("hourPrice");
                u.reason = s.optString("reason");
                u.exp = s.optInt("exp");
                setTags(u, s.optString("tags"));
                u.lastTime = now - i * 60000L;
                JSONArray d = s.optJSONArray("dynamics");
                for (int j = 0; d != null && j < d.length(); j++) addDyn(u, d.getString(j), "", now - (i * 10 + j) * 3600000L);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- plumbing ----

    static JSONObject json(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return j;
    }

    static JSONArray arr(List<JSONObject> l) {
        JSONArray a = new JSONArray();
        for (JSONObject j : l) a.put(j);
        return a;
    }

    static JSONObject reply(int code, String message) {
        return json("code", code, "message", message);
    }

    static JSONObject ok(String message, Object data) {
        return json("code", 200, "message", message, "data", data);
    }

    static Fail fail(String message) {
        return new Fail(400, message);
    }

    static String param(Map<String, String> p, String k) {
        String s = p.get(k);
        return s == null || s.equals("null") ? "" : s.trim();
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String time(long t, String fmt) {
        return t == 0 ? "" : new SimpleDateFormat(fmt, Locale.CHINA).format(t);
    }

    User me(Map<String, String> p) {
        User u = opt(p);
        if (u == null) throw new Fail(403, "请先登录");
        return u;
    }

    User opt(Map<String, String> p) {
        Integer id = sessions.get(param(p, "key"));
        return id == null ? null : users.get(id);
    }

    User user(String id) {
        User u = users.get(num(id, 0));
        if (u == null) throw fail("用户不存在");
        return u;
    }

    User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    User byInvite(String code) {
        for (User u : users.values()) if (u.inviteCode.equalsIgnoreCase(code)) return u;
        throw fail("邀请码不存在");
    }

    User newUser(String mobile, String password) {
        User u = new User();
        u.id = nextUser++;
        u.mobile = mobile;
        u.password = password;
        u.inviteCode = "Y" + u.id;
        u.nickname = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        users.put(u.id, u);
        return u;
    }

    Dyn addDyn(User u, String content, String pic, long time) {
        Dyn d = new Dyn();
        d.did = nextId++;
        d.uid = u.id;
        d.content = content;
        if (!pic.isEmpty()) d.pics.add(pic);
        d.time = time;
        dyns.add(d);
        return d;
    }

    static void setTags(User u, String tags) {
        String[] t = tags.isEmpty() ? new String[0] : tags.split(",");
        if (t.length > 2) throw fail("最多选择两个服务");
        for (String s : t) if (!s.trim().matches("[0-8]")) throw fail("服务类型不正确");
        u.tag1 = t.length > 0 ? t[0].trim() : "";
        u.tag2 = t.length > 1 ? t[1].trim() : "";
    }

    static String age(String birth) {
        try {
            Calendar b = Calendar.getInstance(), now = Calendar.getInstance();
            b.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birth));
            int a = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) a--;
            return "" + Math.max(a, 0);
        } catch (ParseException e) {
            return "";
        }
    }

    static int grade(User u) {
        int exp = u.exp + u.spent + u.income, g = 0;
        while (g + 1 < LEVELS.length && exp >= LEVELS[g + 1]) g++;
        return g;
    }

    static int gradePrice(int g) {
        return 10 * (g + 1);
    }

    void sms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(mobile, code);
        System.out.println("[sms] " + mobile + " " + code);
    }

    void checkCode(Map<String, String> p) {
        String code = sms.get(param(p, "mobile"));
        if (code == null || !code.equals(param(p, "code"))) throw fail("验证码错误");
    }

    static void checkPassword(String pw) {
        if (pw.length() < 6 || pw.length() > 16 || pw.contains(" ")) throw fail("密码为6-16位，不能含空格");
    }

    List<User> fans(User u) {
        List<User> l = new ArrayList<>();
        for (User x : users.values()) if (x.follows.containsKey(u.id)) l.add(x);
        l.sort(Comparator.comparingLong((User x) -> -x.follows.get(u.id)));
        return l;
    }

    List<Dyn> dyns(User u) {
        List<Dyn> l = new ArrayList<>();
        for (Dyn d : dyns) if (d.uid == u.id) l.add(d);
        l.sort(Comparator.comparingLong((Dyn d) -> -d.time));
        return l;
    }

    List<Photo> photos(User u) {
        List<Photo> l = new ArrayList<>();
        for (Photo x : photos) if (x.uid == u.id) l.add(0, x);
        return l;
    }

    List<User> byIds(Iterable<Integer> ids, boolean newestFirst) {
        List<User> l = new ArrayList<>();
        for (Integer id : ids) l.add(users.get(id));
        if (newestFirst) Collections.reverse(l);
        return l;
    }

    JSONObject info(User u) {
        int g = grade(u);
        return json("userid", "" + u.id, "targetId", "" + u.id, "nickname", u.nickname, "headPic", u.headPic, "sex", u.sex,
                "age", age(u.birth), "birth", u.birth, "constellation", u.constellation, "sexLike", u.sexLike,
                "character", u.character, "province", u.province, "city", u.city, "userWords", u.userWords,
                "userAudio", u.userAudio, "audioSecond", u.audioSecond, "price", u.price, "hourPrice", u.hourPrice,
                "open", u.open, "pause", u.pause, "lastTime", time(u.lastTime, "yyyy-MM-dd HH:mm"),
                "lineStatus", sessions.containsValue(u.id) ? "1" : "0", "grade", "" + g, "gradeText", "" + g,
                "gradePrice", "" + gradePrice(g), "follow", "" + u.follows.size(), "fans", "" + fans(u).size(),
                "dynamic", "" + dyns(u).size(), "visitors", "" + u.visitors.size());
    }

    static JSONObject page(List<JSONObject> all, Map<String, String> p) {
        // without a "p" param the whole list comes back
        int n = Math.max(1, num(param(p, "p"), 1)), from = p.containsKey("p") ? (n - 1) * PAGE : 0;
        int to = p.containsKey("p") ? n * PAGE : all.size();
        return json("count", (all.size() + PAGE - 1) / PAGE, "total", "" + all.size(),
                "list", arr(all.subList(Math.min(all.size(), from), Math.min(all.size(), to))));
    }

    JSONObject users(List<User> l, Map<String, String> p) {
        List<JSONObject> r = new ArrayList<>();
        for (User u : l) r.add(info(u));
        return page(r, p);
    }

    JSONObject dynJson(Dyn d) {
        List<JSONObject> pics = new ArrayList<>();
        for (String s : d.pics) pics.add(json("src", s));
        return json("did", "" + d.did, "userid", "" + d.uid, "content", d.content,
                "addTime", time(d.time, "yyyy-MM-dd HH:mm"), "pics", arr(pics));
    }

    JSONObject dynList(User u, Map<String, String> p) {
        List<JSONObject> r = new ArrayList<>();
        for (Dyn d : dyns(u)) r.add(dynJson(d));
        return page(r, p);
    }

    JSONObject album(User u, Map<String, String> p) {
        List<JSONObject> r = new ArrayList<>();
        for (Photo x : photos(u)) r.add(json("id", "" + x.id, "src", x.src, "addTime", time(x.time, "yyyy-MM-dd HH:mm")));
        return page(r, p);
    }

    void pay(User from, User to, long cost, String item) {
        if (from.balance < cost) throw new Fail(301, "余额不足，请先充值");
        from.balance -= cost;
        from.spent += cost;
        to.income += cost;
        long now = System.currentTimeMillis();
        for (int i = 0; i < 2; i++) {
            Entry e = new Entry();
            e.id = nextId++;
            e.uid = i == 0 ? from.id : to.id;
            e.other = i == 0 ? to.id : from.id;
            e.income = i == 1;
            e.amount = (int) cost;
            e.item = item;
            e.time = now;
            ledger.add(e);
        }
    }

    User callee(User me, Map<String, String> p, String idKey) {
        User t = user(param(p, idKey));
        if (t == me) throw fail("不能呼叫自己");
        if (!t.open.equals("1")) throw fail("该用户没有开通花鹿！");
        if (t.pause.equals("1")) throw fail("对方已暂停接听");
        if (t.black.contains(me.id)) throw fail("对方拒绝了你的呼叫");
        return t;
    }

    void call(User me, Map<String, String> p, int extra, String kind) {
        User t = callee(me, p, "userid");
        int hours = Math.max(1, num(param(p, "hour"), 1));
        pay(me, t, (num(t.hourPrice, 0) + extra) * (long) hours, kind + hours + "小时");
        t.calls++;
        t.callHours += hours;
    }

    JSONObject days(User u, boolean income, Map<String, String> p) {
        LinkedHashMap<String, Integer> days = new LinkedHashMap<>();
        for (int i = ledger.size() - 1; i >= 0; i--) {
            Entry e = ledger.get(i);
            if (e.uid == u.id && e.income == income) days.merge(time(e.time, "yyyy-MM-dd"), e.amount, Integer::sum);
        }
        List<JSONObject> r = new ArrayList<>();
        for (Map.Entry<String, Integer> d : days.entrySet())
            r.add(json("id", d.getKey().replace("-", ""), "start", d.getKey(), "amount", "" + d.getValue()));
        return page(r, p);
    }

    JSONObject detail(User u, boolean income, Map<String, String> p) {
        List<JSONObject> r = new ArrayList<>();
        for (int i = ledger.size() - 1; i >= 0; i--) {
            Entry e = ledger.get(i);
            if (e.uid == u.id && e.income == income && time(e.time, "yyyy-MM-dd").equals(param(p, "date")))
                r.add(json("id", "" + e.id, "nickname", users.get(e.other).nickname, "start", time(e.time, "HH:mm:ss"),
                        "amount", "" + e.amount, "item", e.item));
        }
        return page(r, new HashMap<>()); // the client asks for page 1 only: the whole day
    }

    JSONObject openMessage(User u) {
        return json("id", u.msgId, "title", u.msgTitle);
    }

    static int[] range(String s) {
        String[] a = s.replaceAll("[^0-9-]", "").split("-");
        int lo = num(a.length > 0 ? a[0] : "", -1);
        if (lo < 0) return null;
        return new int[]{lo, a.length > 1 ? num(a[1], Integer.MAX_VALUE) : Integer.MAX_VALUE};
    }

    static boolean in(int[] r, String value) {
        int x = num(value, -1);
        return r == null || x >= r[0] && x <= r[1];
    }

    void prices(User u, String price, String hourPrice) {
        int pr = num(price, -1), hp = num(hourPrice, -1), max = gradePrice(grade(u));
        if (pr <= 0 || hp <= 0) throw fail("请填写正确的价格");
        if (pr > max) throw fail("您当前等级最高可设置" + max + "H币/分钟");
        if (hp < 30 * pr || hp > 60 * pr) throw fail("小时价格应在分钟价格的30到60倍之间");
        u.price = "" + pr;
        u.hourPrice = "" + hp;
    }

    // ---- the API ----

    synchronized JSONObject api(String route, Map<String, String> p) {
        try {
            return handle(route, p);
        } catch (Fail f) {
            return reply(f.code, f.getMessage());
        }
    }

    JSONObject handle(String route, Map<String, String> p) {
        String mobile = param(p, "mobile");
        User me, t;
        switch (route) {
            case "Privilege/getRegisterCode":
                if (!mobile.matches("1\\d{10}")) throw fail("请输入正确的手机号");
                if (byMobile(mobile) != null) throw fail("该手机号已注册");
                sms(mobile);
                return reply(200, "验证码已发送");
            case "Privilege/checkRegisterCode":
            case "Privilege/checkForgetCode":
                checkCode(p);
                return reply(200, "验证成功");
            case "Privilege/register": {
                checkCode(p);
                if (byMobile(mobile) != null) throw fail("该手机号已注册");
                checkPassword(param(p, "password"));
                User inviter = param(p, "invite").isEmpty() ? null : byInvite(param(p, "invite"));
                User u = newUser(mobile, param(p, "password"));
                u.inviter = inviter == null ? null : inviter.id;
                sms.remove(mobile);
                return reply(200, "注册成功");
            }
            case "Privilege/login": {
                User u = byMobile(mobile);
                if (u == null || !u.password.equals(param(p, "password"))) throw fail("手机号或密码错误");
                String key = String.format("%032x", new java.math.BigInteger(128, random));
                sessions.put(key, u.id);
                u.lastTime = System.currentTimeMillis();
                return ok("登录成功", json("key", key, "token", "imtoken-" + u.id, "userid", "" + u.id,
                        "first", u.sex.isEmpty() ? "1" : "0"));
            }
            case "Privilege/getForgetCode":
                if (byMobile(mobile) == null) throw fail("该手机号未注册");
                sms(mobile);
                return reply(200, "验证码已发送");
            case "Privilege/getBack": {
                checkCode(p);
                User u = byMobile(mobile);
                if (u == null) throw fail("该手机号未注册");
                checkPassword(param(p, "password"));
                u.password = param(p, "password");
                sms.remove(mobile);
                return reply(200, "密码重置成功");
            }
            case "User/logout":
                me(p);
                sessions.remove(param(p, "key"));
                return reply(200, "已退出登录");
            case "User/modifyPwd":
                me = me(p);
                if (!me.password.equals(param(p, "oldpwd"))) throw fail("原密码错误");
                checkPassword(param(p, "newpwd"));
                me.password = param(p, "newpwd");
                return reply(200, "密码修改成功");
            case "Index/version":
                return ok("获取成功", json("version", version, "url", BASE + "/download/YChat.apk", "size", "8.6",
                        "comment", "修复已知问题，体验更流畅"));

            case "User/myhome":
                me = me(p);
                return ok("获取成功", json("openApply", me.openApply, "openMessage", openMessage(me),
                        "inviteCode", me.inviteCode, "baseInfo", info(me)));
            case "User/setSex":
                me = me(p);
                if (!param(p, "sex").matches("[01]")) throw fail("请选择性别");
                me.sex = param(p, "sex");
                return reply(200, "设置成功");
            case "User/setCharacter":
                me = me(p);
                if (param(p, "character").isEmpty()) throw fail("请选择个性标签");
                me.character = param(p, "character");
                return reply(200, "设置成功");
            case "User/setUserHN":
                me = me(p);
                if (param(p, "headerPic").isEmpty() && param(p, "nickname").isEmpty()) throw fail("请选择头像或填写昵称");
                if (!param(p, "headerPic").isEmpty()) me.headPic = param(p, "headerPic");
                if (!param(p, "nickname").isEmpty()) me.nickname = param(p, "nickname");
                return reply(200, "修改成功");
            case "User/setPersonInfo":
            case "User/updatePersonInfo": {
                me = me(p);
                boolean all = route.equals("User/setPersonInfo");
                String birth = param(p, "birth"), like = param(p, "sexLike");
                if (all && (birth.isEmpty() || param(p, "city").isEmpty())) throw fail("请完善资料");
                if (!birth.isEmpty() && age(birth).isEmpty()) throw fail("生日格式不正确");
                if (!like.isEmpty() && !like.matches("[012]")) like = "0";
                if (!birth.isEmpty()) me.birth = birth;
                if (!like.isEmpty()) me.sexLike = like;
                if (!param(p, "constellation").isEmpty()) me.constellation = param(p, "constellation");
                if (!param(p, "province").isEmpty()) me.province = param(p, "province");
                if (!param(p, "city").isEmpty()) me.city = param(p, "city");
                return reply(200, "保存成功");
            }
            case "User/gradeProgress": {
                me = me(p);
                int g = grade(me), exp = me.exp + me.spent + me.income;
                int all = g + 1 < LEVELS.length ? LEVELS[g + 1] - LEVELS[g] : 1;
                int cur = g + 1 < LEVELS.length ? exp - LEVELS[g] : 1;
                return ok("获取成功", json("current", cur, "need", all - cur, "all", all));
            }
            case "Tool/presetUserWords": {
                List<JSONObject> l = new ArrayList<>();
                for (String w : WORDS) l.add(json("text", w));
                return ok("获取成功", arr(l));
            }

            case "Index/index": {
                me = opt(p);
                String sex = param(p, "sex"), ch = param(p, "character"), tag = param(p, "tag"), kw = param(p, "keyword");
                int[] price = range(param(p, "price")), age = range(param(p, "age"));
                List<User> l = new ArrayList<>();
                for (User u : users.values()) {
                    if (!u.open.equals("1") || me != null && (u == me || me.black.contains(u.id))) continue;
                    if (!sex.isEmpty() && !sex.equals(u.sex) || !ch.isEmpty() && !ch.equals(u.character)) continue;
                    if (!tag.isEmpty() && !tag.equals("-1") && !tag.equals(u.tag1) && !tag.equals(u.tag2)) continue;
                    if (!kw.isEmpty() && !u.nickname.contains(kw) && !kw.equals("" + u.id)) continue;
                    if (!in(price, u.price) || !in(age, age(u.birth))) continue;
                    if (param(p, "city").equals("1") && me != null && !me.city.equals(u.city)) continue;
                    l.add(u);
                }
                Map<User, Integer> fans = new HashMap<>();
                for (User u : l) fans.put(u, fans(u).size());
                l.sort(Comparator.comparingInt((User u) -> -fans.get(u)).thenComparingLong(u -> -u.lastTime));
                JSONObject d = users(l, p);
                int online = 0;
                for (User u : l) if (sessions.containsValue(u.id)) online++;
                return ok("获取成功", put(d, "linestatus", "" + online));
            }
            case "Visitor/home": {
                me = opt(p);
                t = user(param(p, "userid"));
                if (me != null && me != t) {
                    t.visitors.remove(me.id);
                    t.visitors.put(me.id, System.currentTimeMillis());
                }
                List<JSONObject> gifts = new ArrayList<>(), albums = new ArrayList<>(), visitors = new ArrayList<>();
                for (Map.Entry<Integer, Integer> g : t.gifts.entrySet())
                    gifts.add(json("item", GIFTS[g.getKey()], "gift", g.getKey(), "count", "" + g.getValue()));
                List<Photo> ph = photos(t);
                for (Photo x : ph.subList(0, Math.min(4, ph.size()))) albums.add(json("id", "" + x.id, "src", x.src));
                List<User> vs = byIds(t.visitors.keySet(), true);
                for (User x : vs.subList(0, Math.min(6, vs.size()))) visitors.add(json("userid", "" + x.id, "headPic", x.headPic));
                List<Dyn> ds = dyns(t);
                Dyn last = ds.isEmpty() ? null : ds.get(0);
                JSONObject base = info(t);
                put(base, "callTime", t.callHours + "小时");
                put(base, "praise", t.calls > 0 ? "100%" : "0%");
                put(base, "success", t.calls > 0 ? "100%" : "0%");
                put(base, "stars", t.calls >= 20 ? "3" : t.calls >= 5 ? "2" : "1");
                return ok("获取成功", json("isFollow", me != null && me.follows.containsKey(t.id) ? "1" : "0",
                        "amount", me == null ? "0" : "" + me.balance, "baseInfo", base, "gifts", arr(gifts),
                        "album", json("count", "" + ph.size(), "albums", arr(albums)),
                        "dynamic", json("count", "" + ds.size(), "dynamic", last == null
                                ? json("did", "", "content", "", "addTime", "") : dynJson(last)),
                        "visitor", arr(visitors)));
            }
            case "Visitor/getUserInfoByTarget":
                t = user(param(p, "targetId"));
                return ok("获取成功", json("userid", "" + t.id, "targetId", "" + t.id, "nickname", t.nickname, "headPic", t.headPic));
            case "User/visitors":
                me = me(p);
                return ok("获取成功", users(byIds(me.visitors.keySet(), true), p));
            case "User/fans":
                me = me(p);
                return ok("获取成功", users(fans(me), p));
            case "User/follow": {
                me = me(p);
                JSONObject d = users(byIds(me.follows.keySet(), true), p);
                JSONArray l = d.optJSONArray("list");
                for (int i = 0; i < l.length(); i++) {
                    JSONObject j = l.optJSONObject(i);
                    put(j, "addTime", time(me.follows.get(num(j.optString("userid"), 0)), "yyyy-MM-dd HH:mm"));
                    put(j, "did", "");
                    put(j, "content", "");
                    put(j, "pics", new JSONArray());
                }
                return ok("获取成功", d);
            }
            case "Visitor/visitors":
                return ok("获取成功", users(byIds(user(param(p, "userid")).visitors.keySet(), true), p));
            case "Visitor/fans":
                return ok("获取成功", users(fans(user(param(p, "userid"))), p));
            case "Visitor/follows":
                return ok("获取成功", users(byIds(user(param(p, "userid")).follows.keySet(), true), p));

            case "Visitor/follow":
                me = me(p);
                t = user(param(p, "userid"));
                if (t == me) throw fail("不能关注自己");
                if (param(p, "act").equals("cancle")) {
                    me.follows.remove(t.id);
                    return reply(200, "已取消关注");
                }
                me.follows.putIfAbsent(t.id, System.currentTimeMillis());
                return reply(200, "关注成功");
            case "Visitor/pullBlack":
                me = me(p);
                t = user(param(p, "userid"));
                if (t == me) throw fail("不能拉黑自己");
                me.black.add(t.id);
                return reply(200, "已加入黑名单");
            case "User/blackList": {
                me = me(p);
                List<JSONObject> l = new ArrayList<>();
                for (User u : byIds(me.black, true)) l.add(info(u));
                return ok("获取成功", page(l, p));
            }
            case "User/removeBlack":
                me = me(p);
                if (!me.black.remove(num(param(p, "userid"), 0))) throw fail("该用户不在黑名单中");
                return reply(200, "已移出黑名单");
            case "Visitor/report": {
                me = me(p);
                String did = param(p, "did"), uid = param(p, "userId");
                if (param(p, "content").isEmpty()) throw fail("请填写举报内容");
                boolean found = !uid.isEmpty() && users.containsKey(num(uid, 0));
                for (Dyn d : dyns) found |= ("" + d.did).equals(did);
                if (!found) throw fail("举报对象不存在");
                reports.add(me.id + "|" + uid + "|" + did + "|" + param(p, "content"));
                return reply(200, "举报成功，我们会尽快处理");
            }

            case "User/dynamic":
                return ok("获取成功", dynList(me(p), p));
            case "Visitor/dynamic":
                return ok("获取成功", dynList(user(param(p, "userid")), p));
            case "Visitor/dynamicDetail":
                for (Dyn d : dyns) {
                    if (!("" + d.did).equals(param(p, "did"))) continue;
                    User u = users.get(d.uid);
                    return ok("获取成功", put(put(put(put(put(dynJson(d), "targetId", "" + u.id), "nickname", u.nickname),
                            "headPic", u.headPic), "sex", u.sex), "age", age(u.birth)));
                }
                throw fail("动态不存在");
            case "User/addDynamic": {
                me = me(p);
                if (param(p, "content").isEmpty() && param(p, "pic").isEmpty()) throw fail("请输入动态内容");
                Dyn d = addDyn(me, param(p, "content"), param(p, "pic"), System.currentTimeMillis());
                return ok("发布成功", json("did", "" + d.did));
            }
            case "User/delDynamic":
                me = me(p);
                for (Dyn d : dyns) {
                    if (!("" + d.did).equals(param(p, "id"))) continue;
                    if (d.uid != me.id) throw fail("只能删除自己的动态");
                    dyns.remove(d);
                    return reply(200, "删除成功");
                }
                throw fail("动态不存在");
            case "User/album":
                return ok("获取成功", album(me(p), p));
            case "Visitor/album":
                return ok("获取成功", album(user(param(p, "userid")), p));
            case "User/uploadAlbum": {
                me = me(p);
                if (param(p, "pic").isEmpty()) throw fail("请选择图片");
                Photo x = new Photo();
                x.id = nextId++;
                x.uid = me.id;
                x.src = param(p, "pic");
                x.time = System.currentTimeMillis();
                photos.add(x);
                return ok("上传成功", json("id", "" + x.id, "src", x.src));
            }
            case "User/delAlbum":
                me = me(p);
                for (Photo x : photos) {
                    if (!("" + x.id).equals(param(p, "id"))) continue;
                    if (x.uid != me.id) throw fail("只能删除自己的照片");
                    photos.remove(x);
                    return reply(200, "删除成功");
                }
                throw fail("照片不存在");

            case "User/beforeOpen": {
                me = me(p);
                int g = grade(me);
                return ok("获取成功", json("openApply", me.openApply, "openMessage", openMessage(me), "openInfo",
                        json("gradePrice", "" + gradePrice(g), "gradeText", "" + g, "userWords", me.userWords, "price", me.price,
                                "hourPrice", me.hourPrice, "userAudio", me.userAudio, "audioSecond", me.audioSecond,
                                "open", me.open, "reason", me.reason, "tag_1", me.tag1, "tag_2", me.tag2)));
            }
            case "User/open": {
                me = me(p);
                String audio = param(p, "audio"), price = param(p, "price"), hour = param(p, "hourPrice"), tags = param(p, "tags");
                if (audio.isEmpty() && me.userAudio.isEmpty()) throw fail("请录制语音介绍");
                if (param(p, "words").isEmpty()) throw fail("请填写个性签名");
                User inviter = param(p, "invite").isEmpty() ? null : byInvite(param(p, "invite"));
                if (inviter == me) throw fail("不能填写自己的邀请码");
                User copy = new User();
                setTags(copy, tags);
                if (tags.matches(".*[4-8].*") && param(p, "reason").isEmpty()) throw fail("请填写申请理由");
                if (!price.isEmpty() || !hour.isEmpty() || !me.open.equals("1")) prices(me, price, hour);
                me.tag1 = copy.tag1;
                me.tag2 = copy.tag2;
                me.reason = param(p, "reason");
                me.userWords = param(p, "words");
                if (!audio.isEmpty()) {
                    me.userAudio = audio;
                    me.audioSecond = "" + Math.max(0, num(param(p, "second"), 0));
                }
                if (inviter != null) me.openInviter = inviter.id;
                boolean wasOpen = me.open.equals("1");
                me.open = "1";
                me.openApply = "0";
                me.msgId = "";
                me.msgTitle = "";
                return reply(200, wasOpen ? "修改成功" : "开通成功");
            }
            case "User/updatePrice":
                me = me(p);
                if (!me.open.equals("1")) throw fail("请先开通");
                prices(me, param(p, "price"), param(p, "hourPrice"));
                return reply(200, "修改成功");
            case "User/pause":
                me = me(p);
                if (!param(p, "act").matches("[01]")) throw fail("参数错误");
                me.pause = param(p, "act");
                return reply(200, me.pause.equals("1") ? "已暂停接听" : "已开始接听");

            case "User/wallet":
                return ok("获取成功", me(p).balance);
            case "User/walletList":
                me = me(p);
                return ok("获取成功", json("amount", "" + me.recharged, "income", "" + me.income, "frozen", "0",
                        "balance", "" + me.balance, "cash", "" + me.cashed, "vail", "" + me.spent));
            case "Recharge/items": {
                List<JSONObject> l = new ArrayList<>();
                for (int[] i : ITEMS) l.add(json("id", "" + i[0], "amount", "" + i[1], "fee", "" + i[2], "reward", "" + i[3]));
                return ok("获取成功", arr(l));
            }
            case "Recharge/recharge": {
                me = me(p);
                for (int[] i : ITEMS) {
                    if (!("" + i[0]).equals(param(p, "id"))) continue;
                    Order od = new Order();
                    od.id = "" + (100000 + nextId++);
                    od.uid = me.id;
                    od.coins = i[1] + i[3];
                    od.fee = i[2];
                    orders.add(od);
                    // The prepay id is built locally rather than obtained from WeChat Pay's
                    // unified order. The MD5 sign also leaves out the merchant API key that WeChat
                    // Pay's signing rule appends before hashing.
                    String nonce = String.format("%016x", random.nextLong()), ts = "" + System.currentTimeMillis() / 1000;
                    String prepay = "wx" + ts + od.id;
                    String sign = md5("appid=YOUR_WECHAT_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1000000001"
                            + "&prepayid=" + prepay + "&timestamp=" + ts);
                    return ok("订单已创建", json("orderId", od.id, "appid", "YOUR_WECHAT_APP_ID", "partnerid", "1000000001",
                            "prepayid", prepay, "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts, "sign", sign));
                }
                throw fail("充值项目不存在");
            }
            case "User/rechargeLog": {
                me = me(p);
                List<JSONObject> l = new ArrayList<>();
                for (Order od : orders)
                    if (od.uid == me.id && od.paid)
                        l.add(0, json("payTime", time(od.payTime, "yyyy-MM-dd HH:mm"), "fee", "" + od.fee, "amount", "" + od.coins));
                return ok("获取成功", page(l, p));
            }
            case "User/consumeLog":
                return ok("获取成功", days(me(p), false, p));
            case "User/incomeLog":
                return ok("获取成功", days(me(p), true, p));
            case "User/consumeDetail":
                return ok("获取成功", detail(me(p), false, p));
            case "User/incomeDetail":
                return ok("获取成功", detail(me(p), true, p));
            case "User/cashApply": {
                me = me(p);
                List<JSONObject> l = new ArrayList<>();
                for (int i = 0; i < BANKS.length; i++) l.add(json("id", "" + (i + 1), "bank", BANKS[i]));
                int avail = me.income - me.cashed;
                return ok("获取成功", json("income", "" + avail, "amount", "" + avail / COINS_PER_YUAN, "list", arr(l)));
            }
            case "User/doCashApply": {
                me = me(p);
                int yuan = num(param(p, "amount"), 0), bank = num(param(p, "bankId"), 0);
                if (yuan <= 0) throw fail("请输入提现金额");
                if (param(p, "card").isEmpty() || param(p, "user").isEmpty()) throw fail("请填写银行卡号和开户人");
                if (bank < 1 || bank > BANKS.length) throw fail("请选择银行");
                if ((long) yuan * COINS_PER_YUAN > me.income - me.cashed) throw fail("可提现金额不足");
                me.cashed += yuan * COINS_PER_YUAN;
                return reply(200, "提现申请已提交");
            }
            case "Visitor/gift": {
                me = me(p);
                t = user(param(p, "userid"));
                int id = num(param(p, "id"), -1), count = Math.max(1, num(param(p, "count"), 1));
                if (t == me) throw fail("不能给自己送礼物");
                if (id < 0 || id >= GIFTS.length) throw fail("请选择礼物");
                pay(me, t, GIFT_PRICES[id] * (long) count, GIFTS[id] + (count > 1 ? "x" + count : ""));
                t.gifts.merge(id, count, Integer::sum);
                return reply(200, "赠送成功");
            }
            case "Visitor/callBefore":
                me = me(p);
                t = callee(me, p, "targetId");
                return ok("获取成功", json("price", num(t.hourPrice, 0), "userid", "" + t.id, "username", t.nickname,
                        "targetId", "" + t.id));
            case "Visitor/callCheck":
                call(me(p), p, 0, "语音通话");
                return reply(200, "正在呼叫");
            case "Visitor/callByQing":
                call(me(p), p, HD_EXTRA, "高清通话");
                return reply(200, "正在呼叫");
            default:
                return reply(404, "接口不存在");
        }
    }

    static JSONObject put(JSONObject j, String k, Object value) {
        try {
            return j.put(k, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02X", x));
            return b.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---- wap.php share pages and the guide ----

    synchronized String htmlPage(String path, Map<String, String> p) {
        String[] seg = path.split("/");
        for (int i = 4; i + 1 < seg.length; i += 2) p.put(seg[i], seg[i + 1]);
        String action = seg.length > 3 && seg[1].equals("wap.php") ? seg[3] : "guide";
        User u = users.get(num(param(p, "userid"), 0));
        switch (action) {
            case "invite_my":
                return html("邀请好友注册", u == null ? "<p>用户不存在</p>" : "<p>" + esc(u.nickname)
                        + " 邀请你注册。注册时填写邀请码：</p><h2>" + u.inviteCode + "</h2>");
            case "invite_code":
                return html("邀请好友开通", u == null ? "<p>用户不存在</p>" : "<p>开通时填写邀请码：</p><h2>"
                        + u.inviteCode + "</h2><p>邀请人：" + esc(u.nickname) + "</p>");
            case "share":
                return html("来聊天吧", u == null ? "<p>用户不存在</p>" : (u.headPic.isEmpty() ? "" : "<img src=\""
                        + esc(u.headPic) + "\" width=\"120\">") + "<h2>" + esc(u.nickname) + "</h2><p>" + esc(u.character)
                        + " " + esc(u.province) + esc(u.city) + "</p><p>" + esc(u.userWords) + "</p>"
                        + (u.open.equals("1") ? "<p>" + u.price + "H币/分钟</p>" : ""));
            case "grade": {
                StringBuilder b = new StringBuilder("<table><tr><th>等级</th><th>经验值</th><th>最高价格</th></tr>");
                for (int g = 0; g < LEVELS.length; g++)
                    b.append("<tr><td>").append(g).append("级</td><td>").append(LEVELS[g]).append("</td><td>")
                            .append(gradePrice(g)).append("H币/分钟</td></tr>");
                return html("会员等级", "<p>消费和收入的每个H币计1点经验值。</p>" + b + "</table>");
            }
            default:
                return html("新手指导", "<ol><li>注册并完善资料</li><li>在首页挑选感兴趣的人，听听TA的语音介绍</li>"
                        + "<li>充值H币后即可送礼物、发起语音通话</li><li>在“我的”里申请开通，设置价格，接听赚取收入</li></ol>");
        }
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
