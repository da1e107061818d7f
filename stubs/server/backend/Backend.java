// Stands in for the app's server (api.service.example, api.booking.example, api.app.example) on port 80 of the address stubs/hosts gives them.
package backend;

/*
 * State lives in memory, seeded from stubs/server/seed.json (dir overridable by -Dbackend.dir); images from
 * stubs/server/img. Wire: para = Base64(JSON) whose values are Base64; reply = Base64({"code":"100","result":..})
 * with every scalar except code Base64-encoded.
 *   Backend.start()                       start once on port 80 and seed
 *   Backend.stop()                        free port 80 (e.g. for a start() from another class loader)
 *   Backend.reset()                       reseed the state
 *   Backend.state()                       the live state (JSONObject of tables; see seed.json)
 *   Backend.lastCode(tel)                 last verify code sent to tel, or null
 *   Backend.setLatestVersion(code, name)  what checksoftversion answers
 *   Backend.paid(sn)                      the outside pay service reports order_sn / recharge order_no as paid
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

    static final String BASE = "http://api.service.example/";
    static final File DIR = new File(System.getProperty("backend.dir", "stubs/server"));
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    interface Handler { JSONObject run(Params p) throws Exception; }
    interface RowMapper { JSONObject map(JSONObject row) throws Exception; }

    /** Request parameters: absent, null and "null" read as "". */
    static class Params extends HashMap<String, String> {
        byte[] file;
        String fileName = "";
        String value(String k) { String v = get(k); return v == null || v.equals("null") ? "" : v; }
        int intValue(String k) { try { return Integer.parseInt(value(k).trim()); } catch (NumberFormatException e) { return 0; } }
    }

    static final Map<String, Handler> API = new HashMap<String, Handler>();
    private static JSONObject tables;
    private static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private static final Random rnd = new Random();
    private static HttpServer server;

    public static synchronized void start() {
        if (server != null) return;
        reset();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.service.example"), 80), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        server.createContext("/", Backend::serve);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static synchronized void reset() {
        try {
            tables = new JSONObject(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        uploads.clear();
        for (JSONObject c : rows("coupons"))
            if (c.has("days")) put(c, "expire", LocalDate.now().plusDays(c.optInt("days")).toString()).remove("days");
    }

    public static synchronized JSONObject state() { return tables; }

    public static synchronized String lastCode(String tel) {
        JSONObject c = tables.optJSONObject("codes").optJSONObject(tel);
        return c == null ? null : c.optString("code");
    }

    public static synchronized void setLatestVersion(int code, String name) {
        put(put(tables.optJSONObject("version"), "version_num", "" + code), "version_name", name);
    }

    // ---------------------------------------------------------------- transport

    static synchronized void serve(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        String type = "text/plain; charset=utf-8";
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            Handler h = API.get(path);
            if (h != null) {
                Params p = params(ex);
                JSONObject r;
                try {
                    r = h.run(p);
                } catch (Exception e) {
                    e.printStackTrace();
                    r = code(102);
                }
                System.out.println("[backend] " + path + " " + p + " -> " + r.optString("code"));
                out = b64(wire(r).toString()).getBytes(StandardCharsets.UTF_8);
            } else {
                out = staticFile(path);
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                } else if (path.endsWith(".html")) {
                    type = "text/html; charset=utf-8";
                } else {
                    type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : path.endsWith(".png") ? "image/png" : "image/jpeg";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        }
        ex.close();
    }

    static byte[] staticFile(String path) throws IOException {
        JSONObject pages = tables.optJSONObject("pages");
        String page = null;
        if (path.equals("aboutmicrodoctor.html")) page = pages.optString("about");
        else if (path.equals("download/1.html")) page = pages.optString("download");
        else if (path.startsWith("page/") && path.endsWith(".html")) page = pages.optString(path.substring(5, path.length() - 5), null);
        if (page != null)
            return ("<html><head><meta charset=\"utf-8\"></head><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8);
        if (path.equals("download/MicroDoctor.apk")) // a stand-in for the package of the newest version
            return ("MicroDoctor " + tables.optJSONObject("version").optString("version_name")).getBytes(StandardCharsets.UTF_8);
        if (path.startsWith("upload/")) return uploads.get(path.substring(7));
        if (path.startsWith("img/") && path.indexOf("..") < 0) {
            File f = new File(DIR, path);
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        }
        return null;
    }

    static Params params(HttpExchange ex) throws Exception {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> form = new HashMap<String, String>();
        urlencoded(ex.getRequestURI().getRawQuery(), form);
        Params p = new Params();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase(Locale.US).startsWith("multipart/form-data")) {
            String b = ct.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + java.util.regex.Pattern.quote(b))) {
                int i = part.indexOf("\r\n\r\n");
                if (i < 0) continue;
                String head = part.substring(0, i), content = part.substring(i + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
                String name = head.replaceFirst("(?s).*?name=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) {
                    p.file = content.getBytes(StandardCharsets.ISO_8859_1);
                    p.fileName = head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
                } else {
                    form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            urlencoded(new String(body, StandardCharsets.UTF_8), form);
        }
        String para = form.get("para");
        if (para != null && !para.trim().isEmpty()) {
            JSONObject j = new JSONObject(unb64(para.trim().replace(' ', '+')));
            for (Iterator<String> it = j.keys(); it.hasNext();) {
                String k = it.next();
                Object v = j.opt(k);
                p.put(k, v == null || v == JSONObject.NULL ? "" : unb64(v.toString()));
            }
        }
        return p;
    }

    static void urlencoded(String s, Map<String, String> form) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) form.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    static String unb64(String s) {
        try {
            return new String(Base64.getDecoder().decode(s.replaceAll("\\s", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Encodes every scalar (except the top-level code) with Base64; containers stay plain. */
    static JSONObject wire(JSONObject r) {
        JSONObject w = (JSONObject) enc(r);
        return put(w, "code", r.optString("code"));
    }

    static Object enc(Object v) {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v, r = new JSONObject();
            for (Iterator<String> it = o.keys(); it.hasNext();) {
                String k = it.next();
                put(r, k, enc(o.opt(k)));
            }
            return r;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v, r = new JSONArray();
            for (int i = 0; i < a.length(); i++) r.put(enc(a.opt(i)));
            return r;
        }
        return b64(v == null || v == JSONObject.NULL ? "" : String.valueOf(v));
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            return o.put(k, v);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    static JSONObject code(int c) { return put(new JSONObject(), "code", "" + c); }

    static JSONObject ok(Object result) { return put(code(100), "result", result); }

    static JSONObject ok() { return ok(new JSONObject()); }

    /** Builds an object from key/value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject r = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(r, (String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return r;
    }

    /** Copies the space-separated keys of src (missing ones as ""), then the extra key/value pairs. */
    static JSONObject pick(JSONObject src, String keys, Object... kv) {
        JSONObject r = obj(kv);
        for (String k : keys.split(" ")) if (!r.has(k)) put(r, k, src.optString(k));
        return r;
    }

    static JSONObject merge(JSONObject a, JSONObject b) {
        for (Iterator<String> it = b.keys(); it.hasNext();) {
            String k = it.next();
            put(a, k, b.opt(k));
        }
        return a;
    }

    static List<JSONObject> rows(String table) {
        JSONArray a = tables.optJSONArray(table);
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    static List<JSONObject> rows(String table, Predicate<JSONObject> f) {
        List<JSONObject> l = rows(table);
        l.removeIf(f.negate());
        return l;
    }

    static JSONObject one(String table, String k, String v) {
        for (JSONObject r : rows(table)) if (r.optString(k).equals(v) && !v.isEmpty()) return r;
        return null;
    }

    static int count(String table, Predicate<JSONObject> f) { return rows(table, f).size(); }

    static void add(String table, JSONObject r) { tables.optJSONArray(table).put(r); }

    static boolean remove(String table, Predicate<JSONObject> f) {
        JSONArray a = tables.optJSONArray(table);
        boolean any = false;
        for (int i = a.length() - 1; i >= 0; i--) if (f.test(a.optJSONObject(i))) { a.remove(i); any = true; }
        return any;
    }

    static JSONArray map(List<JSONObject> l, RowMapper f) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject r : l) a.put(f.map(r));
        return a;
    }

    /** One page (page from 1, page_size default 30) when the request sends a page, else the whole list. */
    static List<JSONObject> page(List<JSONObject> l, Params p) {
        if (p.value("page").isEmpty()) return l;
        int size = p.intValue("page_size") > 0 ? p.intValue("page_size") : 30, from = (Math.max(p.intValue("page"), 1) - 1) * size;
        return from >= l.size() ? new ArrayList<JSONObject>() : l.subList(from, Math.min(l.size(), from + size));
    }

    static boolean in(String v, String... set) {
        for (String s : set) if (s.equals(v)) return true;
        return false;
    }

    static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String money(double v) { return String.format(Locale.US, "%.2f", Math.max(v, 0) + 1e-9); }

    static String now() { return LocalDateTime.now().format(MINUTE); }

    static String nextId() {
        int n = tables.optInt("next_id", 1000);
        put(tables, "next_id", n + 1);
        return "" + n;
    }

    static String sn(String id) { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id; }

    static String img(String name) { return name.isEmpty() || name.startsWith("http") ? name : BASE + "img/" + name + ".png"; }

    static boolean isTel(String t) { return t.matches("1\\d{10}"); }

    /** Distance from the request's la/lo ("" when the caller has no location). */
    static String distance(Params p, JSONObject o) {
        double la = toDouble(p.value("latitude")), lo = toDouble(p.value("longitude")), la2 = toDouble(o.optString("latitude")), lo2 = toDouble(o.optString("longitude"));
        if (la == 0 && lo == 0) return "";
        double r = Math.toRadians(1), a = Math.pow(Math.sin((la2 - la) * r / 2), 2)
                + Math.cos(la * r) * Math.cos(la2 * r) * Math.pow(Math.sin((lo2 - lo) * r / 2), 2);
        return String.format(Locale.US, "%.1fkm", 12742 * Math.asin(Math.sqrt(a)));
    }

    // ---------------------------------------------------------------- catalogue

    static {
        API.put("citylist", p -> ok(map(rows("cities"), c -> pick(c, "city_id city_name chinese_spell telphone"))));
        API.put("advertlist", p -> ok(map(rows("adverts", a -> a.optString("city_id").equals(p.value("city_id"))
                && a.optString("module_id").equals(p.value("module_id"))), Backend::advert)));
    }

    static JSONObject advert(JSONObject a) {
        return pick(a, "advert_id advert_title type key_id advert_content", "source_img", img(a.optString("source_img")));
    }

    static JSONObject user(Params p) { return one("users", "user_id", p.value("user_id")); }

    static JSONObject codes() { return tables.optJSONObject("codes"); }

    /** 0 right, 1 wrong, 2 expired (a code lives 10 minutes). */
    static int checkCode(String tel, String code) {
        JSONObject c = codes().optJSONObject(tel);
        if (c == null || !c.optString("code").equals(code)) return 1;
        return System.currentTimeMillis() - c.optLong("time") > 600000 ? 2 : 0;
    }

    static String couponState(JSONObject c) {
        String st = c.optString("state");
        return st.equals("1") && LocalDate.parse(c.optString("expire")).isBefore(LocalDate.now()) ? "3" : st;
    }

    /** Usable coupons of a user; type "" = all kinds. */
    static int coupons(String uid, String type) {
        return count("coupons", c -> c.optString("user_id").equals(uid) && couponState(c).equals("1")
                && (type.isEmpty() || c.optString("type").equals(type)));
    }

    static JSONObject userInfo(JSONObject u) {
        return pick(u, "user_id nick_name user_fees use_score user_type sex", "head_img", img(u.optString("head_img")),
                "user_tel", u.optString("login_name"), "coupon_count", "" + coupons(u.optString("user_id"), ""));
    }

    // ---------------------------------------------------------------- account

    static {
        API.put("login", p -> {
            JSONObject u = one("users", "login_name", p.value("login_name"));
            if (u == null) return code(103);
            if (!u.optString("login_pwd").equalsIgnoreCase(p.value("login_pwd"))) return code(104);
            put(u, "device_token", p.value("device_token"));
            return ok(userInfo(u));
        });
        API.put("getverifycode", p -> {
            String tel = p.value("user_tel"), c = String.format("%06d", rnd.nextInt(1000000));
            if (!isTel(tel)) return code(103);
            put(codes(), tel, obj("code", c, "time", System.currentTimeMillis()));
            // No message is sent to the phone; the code is seen only in this console line and
            // through lastCode.
            System.out.println("[backend] verify code for " + tel + ": " + c);
            return ok();
        });
        API.put("regist", p -> {
            String tel = p.value("login_name");
            if (!isTel(tel) || one("users", "login_name", tel) != null) return code(103);
            int c = checkCode(tel, p.value("verify_code"));
            if (c > 0) return code(104 + c);
            codes().remove(tel);
            JSONObject u = obj("user_id", nextId(), "login_name", tel, "login_pwd", p.value("login_pwd"), "nick_name", "用户" + tel.substring(7),
                    "sex", "1", "head_img", "grey", "user_fees", "0.00", "use_score", "0", "user_type", "1", "device_token", p.value("device_token"));
            add("users", u);
            return ok(userInfo(u));
        });
        API.put("updatepwd", p -> {
            String tel = p.value("login_name");
            JSONObject u = one("users", "login_name", tel);
            if (!isTel(tel)) return code(103);
            if (u == null) return code(104);
            int c = checkCode(tel, p.value("verify_code"));
            if (c > 0) return code(104 + c);
            codes().remove(tel);
            put(u, "login_pwd", p.value("new_pwd"));
            return ok();
        });
        API.put("updateoldpwd", p -> {
            JSONObject u = user(p);
            if (u == null) return code(101);
            if (!u.optString("login_pwd").equalsIgnoreCase(p.value("old_pwd"))) return code(103);
            put(u, "login_pwd", p.value("new_pwd"));
            return ok();
        });
        API.put("userinfo", p -> user(p) == null ? code(101) : ok(userInfo(user(p))));
        API.put("userinfoedit", p -> {
            JSONObject u = user(p);
            String v = p.value("name_or_sex").trim();
            if (u == null) return code(101);
            if (p.value("mark").equals("1") && !v.isEmpty()) put(u, "nick_name", v);
            else if (p.value("mark").equals("2") && in(v, "1", "2")) put(u, "sex", v);
            else return code(102);
            return ok();
        });
        API.put("updateuserimg", p -> {
            JSONObject u = user(p);
            if (u == null) return code(101);
            if (p.file == null || p.file.length == 0) return code(102);
            String name = "head" + u.optString("user_id") + "_" + nextId() + (p.fileName.toLowerCase(Locale.US).endsWith(".png") ? ".png" : ".jpg");
            uploads.put(name, p.file);
            put(u, "head_img", BASE + "upload/" + name);
            return ok();
        });
        API.put("verifyloginname", p -> {
            JSONObject u = user(p);
            String tel = p.value("user_tel");
            if (u == null) return code(105);
            if (!u.optString("login_name").equals(tel)) return code(103);
            int c = checkCode(tel, p.value("verify_code"));
            if (c > 0) return code(c == 1 ? 101 : 104);
            codes().remove(tel);
            return ok();
        });
        API.put("updateloginname", p -> {
            JSONObject u = user(p), other = one("users", "login_name", p.value("user_tel"));
            String tel = p.value("user_tel");
            if (u == null) return code(105);
            if (!isTel(tel) || other != null && other != u) return code(103);
            int c = checkCode(tel, p.value("verify_code"));
            if (c > 0) return code(c == 1 ? 101 : 104);
            codes().remove(tel);
            put(u, "login_name", tel);
            return ok();
        });
        API.put("updatedevicestate", p -> {
            String token = p.value("device_token");
            for (JSONObject u : rows("users", u -> !token.isEmpty() && u.optString("device_token").equals(token))) put(u, "device_token", "");
            if (user(p) != null) put(user(p), "device_token", token);
            return ok();
        });
        API.put("addfeedback", p -> {
            if (p.value("content").trim().isEmpty()) return code(102);
            add("feedback", obj("user_id", p.value("user_id"), "content", p.value("content"), "add_time", now()));
            return ok();
        });
        API.put("gethelperinfo", p -> tables.optJSONObject("pages").has("help" + p.value("helper_id"))
                ? ok(obj("url", BASE + "page/help" + p.value("helper_id") + ".html")) : code(101));
        API.put("checksoftversion", p -> ok(pick(tables.optJSONObject("version"), "version_num version_name address update_time update_content")));
    }

    // ---------------------------------------------------------------- shops, masters, services

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    static boolean has(JSONArray a, String v) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(v)) return true;
        return false;
    }

    /** Service items an owner (shop or master) offers. */
    static List<JSONObject> itemsOf(JSONObject owner) { return rows("items", it -> has(owner.optJSONArray("items"), it.optString("item_id"))); }

    static boolean anyCity(String city) { return city.isEmpty() || city.equals("0"); }

    static boolean live(JSONObject o) { return in(o.optString("state"), "1", "2", "3", "4", "5") && !o.optBoolean("deleted"); }

    /** An appointment of that type (1 visit/master, 2 shop) already holds key at time. */
    static boolean busy(String type, String key, String time) {
        return count("appoint_orders", o -> o.optString("type").equals(type) && o.optString("key_id").equals(key)
                && o.optString("time").equals(time) && live(o)) > 0;
    }

    /** Seeded count plus paid appointments (by type and key, or by item when type is ""). */
    static String booked(String type, String key, int base) {
        return "" + (base + count("appoint_orders", o -> in(o.optString("state"), "2", "3", "4", "5")
                && (type.isEmpty() ? o.optString("item_id").equals(key) : o.optString("type").equals(type) && o.optString("key_id").equals(key))));
    }

    static boolean collected(String uid, String type, String key) {
        return count("collects", c -> c.optString("user_id").equals(uid) && c.optString("type").equals(type) && c.optString("key_id").equals(key)) > 0;
    }

    static int commentCount(String mark, String key) {
        return count("comments", c -> c.optString("mark").equals(mark) && c.optString("key_id").equals(key));
    }

    static JSONArray photos(String mark, String key, String small) throws Exception {
        return map(rows("photos", ph -> ph.optString("mark").equals(mark) && ph.optString("key_id").equals(key)),
                ph -> obj("photo_id", ph.optString("photo_id"), small, img(ph.optString("img")), "big_img", img(ph.optString("img"))));
    }

    static JSONObject item(JSONObject it) {
        return pick(it, "item_id item_name item_desc service_time original_price present_price", "item_img", img(it.optString("item_img")),
                "appointment_count", booked("", it.optString("item_id"), it.optInt("appointment_count")));
    }

    static JSONObject shop(JSONObject s, Params p) {
        double min = -1;
        for (JSONObject it : itemsOf(s)) if (min < 0 || toDouble(it.optString("present_price")) < min) min = toDouble(it.optString("present_price"));
        JSONObject area = one("areas", "area_id", s.optString("area_id"));
        return pick(s, "shop_id shop_name is_can_appointment is_can_use_coupon", "shop_img", img(s.optString("shop_img")),
                "area_name", area == null ? "" : area.optString("area_name"), "distance", distance(p, s), "min_price", money(min),
                "appointment_count", booked("2", s.optString("shop_id"), s.optInt("appointment_count")));
    }

    static JSONObject master(JSONObject m, Params p) {
        return pick(m, "master_id real_name work_year native_place profession_title work_place traffic_fees free_distance",
                "master_photo", img(m.optString("master_photo")), "distance", distance(p, m),
                "order_count", booked("1", m.optString("master_id"), m.optInt("order_count")));
    }

    static JSONObject goods(JSONObject g) {
        return pick(g, "goods_id goods_name present_price original_price", "goods_img", img(g.optString("goods_img")));
    }

    static JSONArray arr(List<JSONObject> l) {
        JSONArray a = new JSONArray();
        for (JSONObject r : l) a.put(r);
        return a;
    }

    static boolean validTime(String t) {
        try {
            LocalDateTime.parse(t, MINUTE);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static {
        API.put("arealist", p -> ok(map(rows("areas", a -> a.optString("city_id").equals(p.value("city_id"))), a -> pick(a, "area_id area_name"))));
        API.put("getarrivalshoplist", p -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject s : rows("shops", s -> s.optString("class_id").equals(p.value("class_id"))
                    && (anyCity(p.value("city_id")) || s.optString("city_id").equals(p.value("city_id")))
                    && (anyCity(p.value("area_id")) || s.optString("area_id").equals(p.value("area_id")))
                    && (!p.value("is_can_use_coupon").equals("1") || s.optString("is_can_use_coupon").equals("1"))
                    && (!p.value("is_can_appointment").equals("1") || s.optString("is_can_appointment").equals("1")))) l.add(shop(s, p));
            if (p.intValue("order_mark") == 1) l.sort(Comparator.comparingDouble(r -> toDouble(r.optString("distance").replace("km", ""))));
            if (p.intValue("order_mark") == 2) l.sort(Comparator.comparingInt(r -> -r.optInt("appointment_count")));
            if (p.intValue("order_mark") == 3) l.sort(Comparator.comparingDouble(r -> toDouble(r.optString("min_price"))));
            JSONArray ads = map(rows("adverts", a -> a.optString("module_id").equals("2") && a.optString("city_id").equals(p.value("city_id"))
                    && in(a.optString("class_id"), "0", p.value("class_id"))), Backend::advert);
            return ok(obj("advertlist", ads, "arrivalshoplist", arr(page(l, p))));
        });
        API.put("getarrivalshopinfo", p -> {
            JSONObject s = one("shops", "shop_id", p.value("shop_id"));
            if (s == null) return code(101);
            String id = s.optString("shop_id");
            return ok(pick(s, "shop_id shop_name tel_phone shop_address latitude longitude is_can_appointment is_can_use_coupon",
                    "distance", distance(p, s), "comment_count", "" + commentCount("1", id), "is_collect", collected(p.value("user_id"), "1", id) ? "1" : "0",
                    "photolist", photos("shop", id, "source_img"), "serviceitemlist", map(itemsOf(s), Backend::item), "couponlist", new JSONArray()));
        });
        API.put("getmassagemasterlist", p -> {
            String t = p.value("appoint_time"), item = p.value("item_id");
            List<JSONObject> l = rows("masters", m -> (p.value("class_id").isEmpty() || m.optString("class_id").equals(p.value("class_id")))
                    && (anyCity(p.value("city_id")) || m.optString("city_id").equals(p.value("city_id")))
                    && (anyCity(item) || has(m.optJSONArray("items"), item)) && (t.isEmpty() || !busy("1", m.optString("master_id"), t)));
            return ok(map(page(l, p), m -> master(m, p)));
        });
        API.put("getmassagemasterinfo", p -> {
            JSONObject m = one("masters", "master_id", p.value("master_id"));
            if (m == null) return code(101);
            String id = m.optString("master_id");
            return ok(merge(master(m, p), pick(m, "speciality master_desc", "comment_count", "" + commentCount("2", id),
                    "is_collect", collected(p.value("user_id"), "0", id) ? "1" : "0", "serviceitemlist", map(itemsOf(m), Backend::item),
                    "photolist", photos("master", id, "source_img"))));
        });
        API.put("getserviceitemlist", p -> {
            List<JSONObject> l = rows("items", it -> it.optString("class_id").equals(p.value("class_id")));
            return ok(map(page(l, p), Backend::item));
        });
        API.put("getserviceiteminfo", p -> {
            JSONObject it = one("items", "item_id", p.value("item_id"));
            return it == null ? code(101) : ok(merge(item(it), pick(it, "item_detail special_warn order_infomation")));
        });
        API.put("getcommentlist", p -> {
            List<JSONObject> l = rows("comments", c -> c.optString("mark").equals(p.value("mark")) && c.optString("key_id").equals(p.value("key_id")));
            l.sort(Comparator.comparing((JSONObject c) -> c.optString("add_time")).reversed());
            return ok(map(page(l, p), c -> {
                JSONObject u = one("users", "user_id", c.optString("user_id"));
                return pick(c, "add_time score comment", "nick_name", u == null ? "" : u.optString("nick_name"), "head_img", u == null ? "" : img(u.optString("head_img")));
            }));
        });
        API.put("addcollect", p -> {
            String uid = p.value("user_id"), t = p.value("type"), k = p.value("key_id");
            if (user(p) == null || !in(t, "0", "1")) return code(102);
            if (one(t.equals("0") ? "masters" : "shops", t.equals("0") ? "master_id" : "shop_id", k) == null) return code(101);
            if (collected(uid, t, k)) return code(103);
            add("collects", obj("user_id", uid, "type", t, "key_id", k));
            return ok();
        });
        API.put("deletecollect", p -> remove("collects", c -> c.optString("user_id").equals(p.value("user_id"))
                && c.optString("type").equals(p.value("type")) && c.optString("key_id").equals(p.value("key_id"))) ? ok() : code(101));
        API.put("getusetimelist", p -> {
            String date = p.value("appoint_time"), key = p.value("key_id"), mark = p.value("mark");
            LocalDate.parse(date);
            JSONObject owner = mark.equals("1") ? one("shops", "shop_id", key) : mark.equals("2") ? one("masters", "master_id", key) : one("items", "item_id", key);
            JSONArray a = new JSONArray(), slots = tables.optJSONArray("slots");
            List<JSONObject> masters = rows("masters", m -> has(m.optJSONArray("items"), key));
            for (int i = 0; owner != null && i < slots.length(); i++) {
                String t = date + " " + slots.optString(i);
                boolean free = LocalDateTime.parse(t, MINUTE).isAfter(LocalDateTime.now());
                if (mark.equals("1")) free &= !busy("2", key, t);
                else if (mark.equals("2")) free &= !busy("1", key, t);
                else free &= masters.stream().anyMatch(m -> !busy("1", m.optString("master_id"), t));
                a.put(obj("use_time", slots.optString(i), "is_use", free ? "1" : "0"));
            }
            return ok(a);
        });
    }

    // ---------------------------------------------------------------- appointments, payment, records

    static final String[][] APPT_TABS = {{}, {"1"}, {"2", "3"}, {"4"}}, GOODS_TABS = {{}, {"1"}, {"2", "4"}, {"5"}};

    static boolean tab(String[][] tabs, String mark, String state) {
        int m = mark.matches("[0-3]") ? Integer.parseInt(mark) : 0;
        return m == 0 || in(state, tabs[m]);
    }

    static Comparator<JSONObject> newest(String id) { return Comparator.comparingInt((JSONObject r) -> -r.optInt(id)); }

    static void fees(JSONObject u, double delta, String type, String key, String detail) {
        double v = toDouble(u.optString("user_fees")) + delta;
        put(u, "user_fees", money(v));
        add("fees_records", obj("record_id", nextId(), "user_id", u.optString("user_id"), "key_id", key, "add_time", now(),
                "account_fees", money(v), "receive_fees", money(Math.abs(delta)), "change_type", type, "record_detail", detail));
    }

    static void score(JSONObject u, int delta, String type, String key, String detail) {
        int v = u.optInt("use_score") + delta;
        put(u, "use_score", "" + v);
        add("score_records", obj("record_id", nextId(), "user_id", u.optString("user_id"), "key_id", key, "add_time", now(),
                "use_score", "" + v, "receive_score", "" + Math.abs(delta), "change_type", type, "record_detail", detail));
    }

    static JSONObject apptKey(JSONObject o) {
        return o.optString("type").equals("1") ? one("masters", "master_id", o.optString("key_id")) : one("shops", "shop_id", o.optString("key_id"));
    }

    static JSONObject appt(JSONObject o) {
        JSONObject k = apptKey(o), it = one("items", "item_id", o.optString("item_id"));
        return pick(o, "order_id order_sn type state is_complaint time address total_fees traffic_fees", "item_name", it == null ? "" : it.optString("item_name"),
                "name", k == null ? "" : k.optString(o.optString("type").equals("1") ? "real_name" : "shop_name"));
    }

    static String newAppt(JSONObject u, String type, String key, JSONObject it, int n, String time, String addr, String who, String tel, String memo, double fee) {
        String id = nextId(), sn = sn(id);
        add("appoint_orders", obj("order_id", id, "order_sn", sn, "type", type, "user_id", u.optString("user_id"), "key_id", key,
                "item_id", it.optString("item_id"), "buy_num", "" + n, "time", time, "add_time", now(), "address", addr, "consignee", who,
                "telphone", tel, "memo", memo, "traffic_fees", money(fee), "total_fees", money(toDouble(it.optString("present_price")) * n + fee),
                "amount_paid", "0.00", "state", "1", "is_complaint", "0"));
        return sn;
    }

    static JSONObject order(String table, Params p) {
        JSONObject o = one(table, "order_id", p.value("order_id"));
        return o == null || o.optBoolean("deleted") ? null : o;
    }

    static {
        API.put("addvisitappointmentorder", p -> {
            JSONObject u = user(p), m = one("masters", "master_id", p.value("master_id")), it = one("items", "item_id", p.value("item_id")),
                    a = one("addresses", "address_id", p.value("address_id"));
            String t = p.value("visit_time");
            if (u == null || m == null || it == null || a == null || !a.optString("user_id").equals(p.value("user_id"))
                    || !has(m.optJSONArray("items"), p.value("item_id")) || p.intValue("buy_num") < 1 || !validTime(t)) return code(102);
            if (busy("1", p.value("master_id"), t)) return code(105);
            return ok(obj("order_sn", newAppt(u, "1", p.value("master_id"), it, p.intValue("buy_num"), t, a.optString("address") + a.optString("house_number"),
                    a.optString("consignee"), a.optString("tel_phone"), p.value("memo"), toDouble(m.optString("traffic_fees")))));
        });
        API.put("addarrivalappointmentorder", p -> {
            JSONObject u = user(p), s = one("shops", "shop_id", p.value("shop_id")), it = one("items", "item_id", p.value("item_id"));
            String t = p.value("arrival_time");
            if (u == null || s == null || it == null || !has(s.optJSONArray("items"), p.value("item_id")) || p.intValue("buy_num") < 1 || !validTime(t)
                    || p.value("tel_phone").isEmpty()) return code(102);
            if (!s.optString("is_can_appointment").equals("1") || busy("2", p.value("shop_id"), t)) return code(105);
            return ok(obj("order_sn", newAppt(u, "2", p.value("shop_id"), it, p.intValue("buy_num"), t, s.optString("shop_address"),
                    p.value("consignee"), p.value("tel_phone"), "", 0)));
        });
        API.put("payappointmentorder", p -> {
            JSONObject o = one("appoint_orders", "order_sn", p.value("order_sn")), u = user(p), c = null;
            if (o == null || o.optBoolean("deleted") || !o.optString("state").equals("1")) return code(103);
            if (u == null || !o.optString("user_id").equals(u.optString("user_id"))) return code(104);
            if (!in(p.value("coupon_id"), "", "0")) {
                c = one("coupons", "coupon_id", p.value("coupon_id"));
                if (c == null || !c.optString("user_id").equals(u.optString("user_id")) || !couponState(c).equals("1")
                        || !c.optString("type").equals(o.optString("type").equals("2") ? "0" : "1")) return code(105);
            }
            double due = apptDue(o, c);
            double bal = p.value("is_use_user_fees").equals("1") ? toDouble(u.optString("user_fees")) : 0;
            if (bal + 0.001 < due) { // kept until the outside pay service reports the rest paid
                put(put(o, "pay_coupon_id", c == null ? "" : c.optString("coupon_id")), "pay_fees", money(bal));
                return ok(obj("need_pay_amount", money(due - bal)));
            }
            payAppt(o, c, due);
            return ok(obj("need_pay_amount", "0.00"));
        });
        API.put("getmyorderlist", p -> {
            List<JSONObject> l = rows("appoint_orders", o -> o.optString("user_id").equals(p.value("user_id")) && !o.optBoolean("deleted")
                    && tab(APPT_TABS, p.value("order_mark"), o.optString("state")));
            l.sort(newest("order_id"));
            return ok(map(page(l, p), Backend::appt));
        });
        API.put("getappointmentorderinfo", p -> {
            JSONObject o = order("appoint_orders", p), k, it;
            if (o == null) return code(101);
            k = apptKey(o);
            it = one("items", "item_id", o.optString("item_id"));
            boolean visit = o.optString("type").equals("1");
            return ok(pick(o, "order_id order_sn type state is_complaint add_time time address consignee telphone buy_num total_fees amount_paid traffic_fees",
                    "shopormasterinfo", obj("key_id", o.optString("key_id"), "key_name", k == null ? "" : k.optString(visit ? "real_name" : "shop_name"),
                            "key_address", k == null ? "" : k.optString(visit ? "work_place" : "shop_address")),
                    "serviceiteminfo", it == null ? new JSONObject() : pick(it, "item_id item_name item_desc service_time original_price present_price")));
        });
        API.put("updateappointmentorderstate", p -> {
            JSONObject o = order("appoint_orders", p);
            String st = o == null ? "" : o.optString("state"), to = p.value("order_state");
            if (o == null) return code(101);
            if (!(to.equals("6") && st.equals("1") || to.equals("4") && st.equals("3"))) return code(105);
            put(o, "state", to);
            return ok();
        });
        API.put("deleteappointmentorder", p -> {
            JSONObject o = order("appoint_orders", p);
            if (o == null) return code(101);
            if (!in(o.optString("state"), "1", "4", "5", "6", "7")) return code(105);
            put(o, "deleted", true);
            return ok();
        });
        API.put("addcomment", p -> {
            JSONObject o = order("appoint_orders", p);
            if (o == null) return code(101);
            if (!o.optString("user_id").equals(p.value("user_id")) || p.value("comment").trim().isEmpty()) return code(102);
            if (o.optString("state").equals("5")) return code(103);
            if (!o.optString("state").equals("4")) return code(105);
            add("comments", obj("comment_id", nextId(), "mark", o.optString("type").equals("1") ? "2" : "1", "key_id", o.optString("key_id"),
                    "user_id", p.value("user_id"), "order_id", o.optString("order_id"), "score", p.value("score"), "comment", p.value("comment"), "add_time", now()));
            put(o, "state", "5");
            return ok();
        });
        API.put("addcomplaintmasterinfo", p -> {
            JSONObject o = order("appoint_orders", p);
            if (o == null) return code(101);
            if (!o.optString("user_id").equals(p.value("user_id")) || p.value("content").trim().isEmpty()) return code(102);
            add("complaints", obj("user_id", p.value("user_id"), "order_id", o.optString("order_id"), "type", p.value("type"), "content", p.value("content"), "add_time", now()));
            put(o, "is_complaint", "1");
            return ok();
        });
        API.put("getcouponlist", p -> {
            String type = p.value("type"), state = p.value("state");
            List<JSONObject> l = rows("coupons", c -> c.optString("user_id").equals(p.value("user_id")) && (in(type, "", "2") || c.optString("type").equals(type))
                    && (state.isEmpty() || couponState(c).equals(state)));
            return ok(map(page(l, p), c -> pick(c, "coupon_id coupon_name coupon_amount type", "state", couponState(c),
                    "validity_period", "" + Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(c.optString("expire")))))));
        });
        API.put("getuserfeesandscoreandcount", p -> {
            JSONObject u = user(p);
            if (u == null) return code(101);
            String t = p.value("mark").equals("1") ? "0" : p.value("mark").equals("2") ? "1" : "";
            return ok(obj("coupon_count", "" + coupons(u.optString("user_id"), t), "use_score", "" + u.optInt("use_score"), "user_fees", money(toDouble(u.optString("user_fees")))));
        });
        API.put("userfeesrecordlist", p -> {
            List<JSONObject> l = rows("fees_records", r -> r.optString("user_id").equals(p.value("user_id")));
            l.sort(newest("record_id"));
            return ok(map(page(l, p), r -> pick(r, "record_id key_id add_time account_fees receive_fees change_type record_detail")));
        });
        API.put("usescorerecordlist", p -> {
            List<JSONObject> l = rows("score_records", r -> r.optString("user_id").equals(p.value("user_id")));
            l.sort(newest("record_id"));
            return ok(map(page(l, p), r -> pick(r, "record_id key_id add_time use_score receive_score change_type record_detail")));
        });
        API.put("recharge", p -> {
            JSONObject u = user(p);
            if (u == null || toDouble(p.value("recharge_amount")) <= 0) return code(102);
            String no = "R" + sn(nextId());
            add("recharges", obj("order_no", no, "user_id", u.optString("user_id"), "amount", money(toDouble(p.value("recharge_amount"))), "paid", "0", "add_time", now()));
            return ok(obj("order_no", no));
        });
    }

    static double apptDue(JSONObject o, JSONObject c) {
        return Math.max(toDouble(o.optString("total_fees")) - (c == null ? 0 : toDouble(c.optString("coupon_amount"))), 0);
    }

    /** Pays the appointment with the coupon c and fee of the user's balance. */
    static void payAppt(JSONObject o, JSONObject c, double fee) {
        if (c != null) put(c, "state", "2");
        if (fee > 0) fees(one("users", "user_id", o.optString("user_id")), -fee, "3", o.optString("order_sn"), "预约订单支付");
        put(put(o, "amount_paid", money(apptDue(o, c))), "state", "2");
    }

    /** Pays the goods order with sc points and fee of the user's balance. */
    static void payGoods(JSONObject o, int sc, double fee) {
        JSONObject u = one("users", "user_id", o.optString("user_id"));
        if (sc > 0) score(u, -sc, "2", o.optString("order_sn"), "商品订单抵扣");
        if (fee > 0) fees(u, -fee, "2", o.optString("order_sn"), "商品订单支付");
        put(o, "order_state", "2");
    }

    /**
     * The outside pay service reports a recharge order_no or an unpaid order's order_sn as paid; the coupon, points
     * and balance part that the order's last pay request chose are taken then.
     */
    public static synchronized boolean paid(String sn) {
        JSONObject r = one("recharges", "order_no", sn), o = one("goods_orders", "order_sn", sn), a = one("appoint_orders", "order_sn", sn);
        if (r != null && r.optString("paid").equals("0")) {
            put(r, "paid", "1");
            fees(one("users", "user_id", r.optString("user_id")), toDouble(r.optString("amount")), "1", sn, "余额充值");
        } else if (o != null && o.optString("order_state").equals("1")) {
            payGoods(o, o.optInt("pay_score"), toDouble(o.optString("pay_fees")));
        } else if (a != null && a.optString("state").equals("1")) {
            payAppt(a, one("coupons", "coupon_id", a.optString("pay_coupon_id")), toDouble(a.optString("pay_fees")));
        } else {
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- goods, cart, goods orders

    static int cartCount(String uid) { return count("cart", c -> c.optString("user_id").equals(uid)); }

    static JSONObject goodsOrder(JSONObject o) throws Exception {
        return pick(o, "order_id order_sn add_time order_state goods_count order_amount", "ordergoodslist",
                map(list(o.optJSONArray("ordergoodslist")), g -> pick(g, "goods_id goods_name price buy_num", "goods_img", img(g.optString("goods_img")))));
    }

    static JSONObject line(JSONObject g, int n) {
        return obj("goods_id", g.optString("goods_id"), "goods_name", g.optString("goods_name"), "goods_img", g.optString("goods_img"),
                "price", g.optString("present_price"), "buy_num", "" + n);
    }

    /** Moves stock for every line of an order (-1 reserves, +1 releases). */
    static void stock(JSONArray lines, int sign) {
        for (JSONObject l : list(lines)) {
            JSONObject g = one("goods", "goods_id", l.optString("goods_id"));
            if (g != null) put(g, "stock", "" + (g.optInt("stock") + sign * l.optInt("buy_num")));
        }
    }

    static String newGoodsOrder(JSONObject u, JSONObject a, JSONArray lines, String memo) {
        int n = 0;
        double amount = 0;
        for (JSONObject l : list(lines)) {
            n += l.optInt("buy_num");
            amount += toDouble(l.optString("price")) * l.optInt("buy_num");
        }
        stock(lines, -1);
        String id = nextId(), sn = sn(id);
        add("goods_orders", obj("order_id", id, "order_sn", sn, "user_id", u.optString("user_id"), "order_state", "1", "add_time", now(), "memo", memo,
                "goods_count", "" + n, "order_amount", money(amount), "ordergoodslist", lines, "addressinfo",
                obj("consignee", a.optString("consignee"), "address", a.optString("address") + a.optString("house_number"), "tel_phone", a.optString("tel_phone"))));
        return sn;
    }

    static JSONObject address(Params p) {
        JSONObject a = one("addresses", "address_id", p.value("address_id"));
        return a == null || !a.optString("user_id").equals(p.value("user_id")) ? null : a;
    }

    static {
        API.put("getgoodslist", p -> {
            String city = p.value("city_id"), kw = p.value("key_word").trim();
            List<JSONObject> l = rows("goods", g -> (anyCity(city) || in(g.optString("city_id"), "0", city)) && g.optString("goods_name").contains(kw));
            return put(ok(map(page(l, p), Backend::goods)), "shop_car_count", "" + cartCount(p.value("user_id")));
        });
        API.put("goodsdetail", p -> {
            JSONObject g = one("goods", "goods_id", p.value("goods_id"));
            if (g == null) return code(101);
            int sold = g.optInt("sales");
            for (JSONObject o : rows("goods_orders", o -> in(o.optString("order_state"), "2", "4", "5")))
                for (JSONObject l : list(o.optJSONArray("ordergoodslist"))) if (l.optString("goods_id").equals(g.optString("goods_id"))) sold += l.optInt("buy_num");
            return ok(pick(g, "goods_id goods_name present_price original_price freight stock goods_detail", "sales", "" + sold,
                    "goodsphotoslist", photos("goods", g.optString("goods_id"), "soure_img")));
        });
        API.put("addshopcar", p -> {
            JSONObject g = one("goods", "goods_id", p.value("goods_id")), u = user(p);
            if (g == null || u == null) return code(102);
            List<JSONObject> c = rows("cart", r -> r.optString("user_id").equals(p.value("user_id")) && r.optString("goods_id").equals(p.value("goods_id")));
            int n = c.isEmpty() ? 1 : c.get(0).optInt("buy_num") + 1;
            if (n > g.optInt("stock")) return code(103);
            if (c.isEmpty()) add("cart", obj("shop_car_id", nextId(), "user_id", p.value("user_id"), "goods_id", p.value("goods_id"), "buy_num", "1"));
            else put(c.get(0), "buy_num", "" + n);
            return ok(obj("shop_car_count", "" + cartCount(p.value("user_id"))));
        });
        API.put("getshopcarlist", p -> ok(map(rows("cart", c -> c.optString("user_id").equals(p.value("user_id"))
                && one("goods", "goods_id", c.optString("goods_id")) != null), c -> {
                    JSONObject g = one("goods", "goods_id", c.optString("goods_id"));
                    return pick(c, "shop_car_id goods_id buy_num", "goods_name", g.optString("goods_name"), "goods_img", img(g.optString("goods_img")),
                            "price", g.optString("present_price"));
                })));
        API.put("updateshopcarcount", p -> {
            JSONObject c = one("cart", "shop_car_id", p.value("shop_car_id")), g = c == null ? null : one("goods", "goods_id", c.optString("goods_id"));
            if (g == null) return code(101);
            if (p.intValue("buy_num") < 1) return code(102);
            if (p.intValue("buy_num") > g.optInt("stock")) return code(103);
            put(c, "buy_num", "" + p.intValue("buy_num"));
            return ok();
        });
        API.put("delshopcar", p -> remove("cart", c -> c.optString("shop_car_id").equals(p.value("shop_car_id"))) ? ok() : code(101));
        API.put("addshopcarorder", p -> {
            JSONObject u = user(p), a = address(p);
            List<String> ids = java.util.Arrays.asList(p.value("shop_car_id").split("\\|"));
            List<JSONObject> rs = rows("cart", c -> c.optString("user_id").equals(p.value("user_id")) && ids.contains(c.optString("shop_car_id")));
            if (u == null || a == null || rs.isEmpty()) return code(102);
            JSONArray lines = new JSONArray();
            for (JSONObject c : rs) {
                JSONObject g = one("goods", "goods_id", c.optString("goods_id"));
                if (g == null || c.optInt("buy_num") > g.optInt("stock")) return code(103);
                lines.put(line(g, c.optInt("buy_num")));
            }
            String sn = newGoodsOrder(u, a, lines, p.value("memo"));
            remove("cart", rs::contains);
            return ok(obj("order_sn", sn));
        });
        API.put("addordernow", p -> {
            JSONObject u = user(p), a = address(p), g = one("goods", "goods_id", p.value("goods_id"));
            if (u == null || a == null || g == null || p.intValue("buy_num") < 1) return code(102);
            if (p.intValue("buy_num") > g.optInt("stock")) return code(103);
            return ok(obj("order_sn", newGoodsOrder(u, a, new JSONArray().put(line(g, p.intValue("buy_num"))), p.value("memo"))));
        });
        API.put("getmygoodsorderlist", p -> {
            List<JSONObject> l = rows("goods_orders", o -> o.optString("user_id").equals(p.value("user_id")) && !o.optBoolean("deleted")
                    && tab(GOODS_TABS, p.value("order_mark"), o.optString("order_state")));
            l.sort(newest("order_id"));
            return ok(map(page(l, p), Backend::goodsOrder));
        });
        API.put("getgoodsorderinfo", p -> {
            JSONObject o = order("goods_orders", p);
            return o == null ? code(101) : ok(merge(goodsOrder(o), pick(o, "memo", "addressinfo", o.optJSONObject("addressinfo"))));
        });
        API.put("updategoodsorderstate", p -> {
            JSONObject o = order("goods_orders", p);
            if (o == null) return code(101);
            String st = o.optString("order_state"), to = p.value("order_state");
            if (to.equals("3") && st.equals("1")) put(o, "order_state", "3");
            else if (to.equals("4") && st.equals("4")) put(o, "order_state", "5");
            else if (to.equals("6") && in(st, "1", "3", "5")) put(o, "deleted", true);
            else return code(105);
            if (st.equals("1")) stock(o.optJSONArray("ordergoodslist"), 1);
            return ok();
        });
        API.put("paygoodsorder", p -> {
            JSONObject o = one("goods_orders", "order_sn", p.value("order_sn")), u = user(p);
            if (o == null || o.optBoolean("deleted") || !o.optString("order_state").equals("1")) return code(103);
            if (u == null || !o.optString("user_id").equals(u.optString("user_id"))) return code(104);
            int sc = p.intValue("use_score");
            if (sc < 0 || sc > u.optInt("use_score")) return code(105);
            double due = Math.max(toDouble(o.optString("order_amount")) - sc / 1000.0, 0);
            double bal = p.value("is_use_user_fees").equals("1") ? toDouble(u.optString("user_fees")) : 0;
            if (bal + 0.001 < due) { // kept until the outside pay service reports the rest paid
                put(put(o, "pay_score", sc), "pay_fees", money(bal));
                return ok(obj("need_pay_amount", money(due - bal)));
            }
            payGoods(o, sc, due);
            return ok(obj("need_pay_amount", "0.00"));
        });
    }

    // ---------------------------------------------------------------- addresses, collects, messages

    static JSONObject addressRow(JSONObject a) { return pick(a, "address_id consignee tel_phone address house_number is_default latitude longitude"); }

    static void clearDefault(String uid) {
        for (JSONObject a : rows("addresses", a -> a.optString("user_id").equals(uid))) put(a, "is_default", "0");
    }

    static {
        API.put("receiveaddresslist", p -> {
            List<JSONObject> l = rows("addresses", a -> a.optString("user_id").equals(p.value("user_id")));
            l.sort(Comparator.comparing((JSONObject a) -> !a.optString("is_default").equals("1")));
            return ok(map(l, Backend::addressRow));
        });
        API.put("receiveaddressinfo", p -> {
            JSONObject a = one("addresses", "address_id", p.value("address_id"));
            return a == null ? code(101) : ok(addressRow(a));
        });
        API.put("getdefault", p -> {
            List<JSONObject> l = rows("addresses", a -> a.optString("user_id").equals(p.value("user_id")) && a.optString("is_default").equals("1"));
            return l.isEmpty() ? code(101) : ok(addressRow(l.get(0)));
        });
        API.put("addreceiveaddress", p -> {
            String uid = p.value("user_id");
            if (user(p) == null || p.value("consignee").trim().isEmpty() || p.value("address").trim().isEmpty()) return code(102);
            if (!isTel(p.value("tel_phone"))) return code(103);
            if (count("addresses", a -> a.optString("user_id").equals(uid)) >= 10) return code(104);
            if (p.value("is_default").equals("1")) clearDefault(uid);
            String id = nextId();
            JSONObject a = obj("address_id", id, "user_id", uid, "is_default", p.value("is_default").equals("1") ? "1" : "0");
            for (String k : "consignee tel_phone address house_number latitude longitude".split(" ")) put(a, k, p.value(k));
            add("addresses", a);
            return ok(obj("address_id", id));
        });
        API.put("updatedefaultaddress", p -> {
            JSONObject a = address(p);
            if (a == null) return code(101);
            if (p.containsKey("consignee") || p.containsKey("tel_phone")) {
                if (!isTel(p.value("tel_phone"))) return code(103);
                if (p.value("consignee").trim().isEmpty() || p.value("address").trim().isEmpty()) return code(102);
                for (String k : "consignee tel_phone address house_number latitude longitude".split(" ")) put(a, k, p.value(k));
            }
            if (p.value("is_default").equals("1")) clearDefault(p.value("user_id"));
            put(a, "is_default", p.value("is_default").equals("1") ? "1" : "0");
            return ok();
        });
        API.put("deletereceiveaddress", p -> remove("addresses", a -> a.optString("address_id").equals(p.value("address_id"))) ? ok() : code(101));
        API.put("getcollectshoplist", p -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject c : rows("collects", c -> c.optString("user_id").equals(p.value("user_id")) && c.optString("type").equals("1"))) {
                JSONObject s = one("shops", "shop_id", c.optString("key_id"));
                if (s != null) l.add(0, s);
            }
            return ok(map(page(l, p), s -> shop(s, p)));
        });
        API.put("getcollectmasterlist", p -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject c : rows("collects", c -> c.optString("user_id").equals(p.value("user_id")) && c.optString("type").equals("0"))) {
                JSONObject m = one("masters", "master_id", c.optString("key_id"));
                if (m != null) l.add(0, m);
            }
            return ok(map(page(l, p), m -> master(m, p)));
        });
        API.put("systemlist", p -> {
            List<JSONObject> l = rows("messages", m -> !has(m.optJSONArray("deleted_by"), p.value("user_id")));
            l.sort(newest("system_id"));
            return ok(map(page(l, p), m -> pick(m, "system_id title type add_time")));
        });
        API.put("delsinglesystemuser", p -> {
            JSONObject m = one("messages", "system_id", p.value("system_id"));
            if (m == null || has(m.optJSONArray("deleted_by"), p.value("user_id"))) return code(101);
            m.optJSONArray("deleted_by").put(p.value("user_id"));
            return ok();
        });
        API.put("systeminfo", p -> {
            JSONObject m = one("messages", "system_id", p.value("system_id"));
            return m == null ? code(101) : ok(pick(m, "system_id title add_time content"));
        });
    }
}
