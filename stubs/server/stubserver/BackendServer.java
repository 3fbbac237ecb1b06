package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the app's backend (DESIGN.md section 5): the JSON API that the business classes
 * call, the H5 pages EvNetworkConfig names, and (through OssStore) the OSS object store. It answers
 * from what it holds in memory, loaded from stubs/server/seed.json at every start.
 * Codes: 0 ok, 1000 unknown token, 2001 missing field, 2002 wrong password, 2003 no such user,
 * 2004 no such record, 2005 authorisation refused, 2006 unknown action or setting, 2007 user
 * mismatch.
 */
public class BackendServer {
    private final HttpServer http;
    private final OssStore oss;
    private final String base;
    private final JsonObject seed;
    private final long startMillis = System.currentTimeMillis();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Backend stand-in at " + server.base + ", OSS at " + server.oss.endpoint());
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(r).getAsJsonObject();
        }
        oss = new OssStore(seed.get("oss_bucket").getAsString());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.start();
    }

    /** Where it answers, e.g. http://127.0.0.1:8765. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        oss.stop();
    }

    /** Feedback received through /manager_app/issue, oldest first. */
    public List<JsonObject> feedback() {
        return Collections.unmodifiableList(feedback);
    }

    /** Objects put into the OSS store, by URL path ("/bucket/key"). */
    public Map<String, byte[]> objects() {
        return oss.objects();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        JsonElement title = seed.getAsJsonObject("pages").get(path);
        if (title != null) {
            type = "text/html; charset=utf-8";
            body = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title.getAsString()
                    + "</title></head><body><h1>" + title.getAsString() + "</h1></body></html>";
        } else {
            JsonObject answer;
            try {
                answer = answer(path, ex);
            } catch (RuntimeException e) {
                answer = fail(2001, "参数格式错误: " + e.getMessage());
            }
            if (answer == null) {
                status = 404;
                answer = fail(404, "no such path: " + path);
            }
            body = answer.toString();
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(String path, HttpExchange ex) throws IOException {
        JsonObject p = params(ex);
        String token = str(p, "token");
        if (token == null) {
            token = ex.getRequestHeaders().getFirst("x-auth-token");
        }
        String bearer = ex.getRequestHeaders().getFirst("Authorization");
        if ((token == null || token.isEmpty()) && bearer != null && bearer.startsWith("Bearer ")) {
            token = bearer.substring(7).trim();
        }
        JsonObject user = token == null ? null : tokens.get(token);
        String action = str(p, "action");
        switch (path) {
            case "/login/api/":
                if (action == null) return missing("action");
                if (action.equals("app_login")) return login(p);
                if (!action.equals("get_login_user")) return fail(2006, "未知操作: " + action);
                return user == null ? invalidToken() : ok("获取成功", session(token, user));
            case "/manager_app/version": {
                String os = str(p, "os");
                if (os == null) return missing("os");
                JsonElement v = seed.getAsJsonObject("versions").get(os);
                return v == null ? fail(2004, "没有该系统的版本: " + os) : ok("获取成功", v);
            }
            case "/manager_app/user/send_sms": {
                String phone = str(p, "phone");
                if (phone == null) return missing("phone");
                if (find("mobile", phone) == null) return fail(2003, "用户不存在");
                String code = String.format("%06d", new Random().nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return ok("验证码已发送", null);
            }
        }
        if (!path.startsWith("/manager_app/") && !path.equals("/uploader/api/") && !path.equals("/admin/logout")) {
            return null;
        }
        if (user == null) return invalidToken();
        String uid = str(user.getAsJsonObject("info"), "id");
        switch (path) {
            case "/uploader/api/":
                if (action == null) return missing("action");
                if (!action.equals("getStsToken")) return fail(2006, "未知操作: " + action);
                return ok("获取成功", oss.issue());
            case "/admin/logout":
                tokens.remove(token);
                return ok("已退出登录", null);
            case "/manager_app/user/confirm": {
                String name = str(p, "uid");
                if (name == null) return missing("uid");
                if (!name.equals(uid) && !name.equals(str(user, "mobile"))) return fail(2007, "用户不匹配");
                return ok("确认成功", null);
            }
            case "/manager_app/issue": {
                String content = str(p, "content");
                if (content == null) return missing("content");
                JsonObject item = new JsonObject();
                item.addProperty("uid", uid);
                item.addProperty("content", content);
                item.addProperty("pic", str(p, "pic"));
                feedback.add(item);
                return ok("感谢您的反馈", null);
            }
            case "/manager_app/auth/check":
                return authCheck(p);
            case "/manager_app/report/components":
                return ok("获取成功", withBase(seed.getAsJsonArray("reports")));
            case "/manager_app/settings/external_links":
                return ok("获取成功", withBase(seed.getAsJsonArray("external_links")));
            case "/manager_app/biz3/monthly":
                return ok("获取成功", user.get("biz"));
            case "/manager_app/user/settings":
                return settings(user.getAsJsonObject("settings"), p, ex.getRequestMethod());
            case "/manager_app/push/facade/type/info":
                return messageHome(uid);
            case "/manager_app/push/messages":
                return messagePage(uid, p);
            case "/manager_app/push/read": {
                String id = str(p, "message_id");
                if (id == null) return missing("message_id");
                for (JsonObject m : messages(uid, null)) {
                    if (sameId(m.get("id"), id)) {
                        m.addProperty("is_read", 1);
                        return ok("已读", null);
                    }
                }
                return fail(2004, "消息不存在: " + id);
            }
            case "/manager_app/push/remove": {
                if (!(p.get("messages") instanceof JsonArray)) return missing("messages");
                int removed = 0;
                for (JsonElement id : p.getAsJsonArray("messages")) {
                    removed += removeMessages(uid, null, id.getAsString());
                }
                return ok("已删除 " + removed + " 条消息", null);
            }
            case "/manager_app/push/message_count": {
                JsonObject data = new JsonObject();
                data.addProperty("count", unread(messages(uid, null)));
                return ok("获取成功", data);
            }
            case "/manager_app/push/type_clear":
            case "/manager_app/push/type_read": {
                String typeId = str(p, "type_id");
                if (typeId == null) return missing("type_id");
                if (path.endsWith("type_clear")) {
                    return ok("已清空 " + removeMessages(uid, typeId, null) + " 条消息", null);
                }
                for (JsonObject m : messages(uid, typeId)) {
                    m.addProperty("is_read", 1);
                }
                return ok("已全部标为已读", null);
            }
            case "/manager_app/article/read":
            case "/manager_app/article/zan":
                return articleAction(path, uid, p);
        }
        if (path.startsWith("/manager_app/article/")) {
            String id = path.substring("/manager_app/article/".length());
            JsonObject article = article(id);
            if (article == null) return fail(2004, "文章不存在: " + id);
            JsonObject data = article.deepCopy();
            data.remove("zan_users");
            data.addProperty("is_zan", likes(article).contains(new JsonPrimitive(uid)) ? 1 : 0);
            return ok("获取成功", data);
        }
        return null;
    }

    private JsonObject login(JsonObject p) {
        JsonObject user;
        if ("2".equals(str(p, "login_mode"))) {
            String code = str(p, "code");
            if (code == null) return missing("code");
            user = find("wechat_code", code);
            if (user == null) return fail(2003, "该微信未绑定账号");
        } else {
            String mobile = str(p, "mobile");
            String password = str(p, "password");
            if (mobile == null) return missing("mobile");
            if (password == null) return missing("password");
            user = find("mobile", mobile);
            if (user == null) return fail(2003, "用户不存在");
            if (!password.equals(str(user, "password")) && !password.equals(smsCodes.remove(mobile))) {
                return fail(2002, "密码错误");
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return ok("登录成功", session(token, user));
    }

    private JsonObject authCheck(JsonObject p) {
        String appid = str(p, "appid");
        String apptoken = str(p, "apptoken");
        if (appid == null) return missing("appid");
        if (apptoken == null) return missing("apptoken");
        for (JsonElement e : seed.getAsJsonArray("auth_apps")) {
            JsonObject app = e.getAsJsonObject();
            if (appid.equals(str(app, "appid")) && apptoken.equals(str(app, "apptoken"))) {
                long left = app.get("expire_in").getAsLong() - (System.currentTimeMillis() - startMillis) / 1000;
                JsonObject answer = ok(left > 0 ? "授权有效" : "授权已过期", null);
                answer.addProperty("company_id", str(app, "company_id"));
                answer.addProperty("expire", Math.max(0, left));
                return answer;
            }
        }
        return fail(2005, "应用授权无效");
    }

    private JsonObject settings(JsonObject settings, JsonObject p, String method) {
        if (method.equals("GET")) return ok("获取成功", settings);
        p.remove("token");
        if (p.size() == 0) return missing("settings");
        for (String key : p.keySet()) {
            if (!settings.has(key)) return fail(2006, "未知设置项: " + key);
        }
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            settings.add(e.getKey(), e.getValue());
        }
        return ok("设置已保存", settings);
    }

    private JsonObject messageHome(String uid) {
        JsonArray data = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("message_types")) {
            JsonObject type = e.getAsJsonObject().deepCopy();
            List<JsonObject> list = messages(uid, str(type, "type_id"));
            type.addProperty("unread_count", unread(list));
            type.addProperty("last_title", list.isEmpty() ? "" : str(list.get(0), "title"));
            type.addProperty("last_time", list.isEmpty() ? "" : str(list.get(0), "create_time"));
            data.add(type);
        }
        return ok("获取成功", data);
    }

    private JsonObject messagePage(String uid, JsonObject p) {
        String typeId = str(p, "type_id");
        if (typeId == null) return missing("type_id");
        int page = Math.max(1, p.has("message_page") ? p.get("message_page").getAsInt() : 1);
        int size = Math.max(1, p.has("message_size") ? p.get("message_size").getAsInt() : 20);
        List<JsonObject> list = messages(uid, typeId);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            data.add(list.get(i));
        }
        return ok("获取成功", data);
    }

    private JsonObject articleAction(String path, String uid, JsonObject p) {
        String id = str(p, "articleId");
        if (id == null) return missing("articleId");
        JsonObject article = article(id);
        if (article == null) return fail(2004, "文章不存在: " + id);
        if (path.endsWith("/read")) {
            article.addProperty("read_count", article.get("read_count").getAsInt() + 1);
            return ok("已阅读", null);
        }
        JsonArray likes = likes(article);
        JsonPrimitive me = new JsonPrimitive(uid);
        boolean cancel = p.has("cancel");
        boolean changed = cancel ? likes.remove(me) : !likes.contains(me);
        if (changed && !cancel) likes.add(me);
        if (changed) article.addProperty("zan_count", article.get("zan_count").getAsInt() + (cancel ? -1 : 1));
        JsonObject data = new JsonObject();
        data.add("zan_count", article.get("zan_count"));
        data.addProperty("is_zan", likes.contains(me) ? 1 : 0);
        return ok(cancel ? "已取消点赞" : "点赞成功", data);
    }

    private static JsonArray likes(JsonObject article) {
        if (!article.has("zan_users")) article.add("zan_users", new JsonArray());
        return article.getAsJsonArray("zan_users");
    }

    private JsonObject article(String id) {
        for (JsonElement e : seed.getAsJsonArray("articles")) {
            if (sameId(e.getAsJsonObject().get("id"), id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The user's messages, of one type when typeId is given, newest (highest id) first. */
    private List<JsonObject> messages(String uid, String typeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (uid.equals(str(m, "uid")) && (typeId == null || sameId(m.get("type_id"), typeId))) {
                list.add(m);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        return list;
    }

    private int removeMessages(String uid, String typeId, String id) {
        int removed = 0;
        for (Iterator<JsonElement> it = seed.getAsJsonArray("messages").iterator(); it.hasNext(); ) {
            JsonObject m = it.next().getAsJsonObject();
            if (uid.equals(str(m, "uid")) && (typeId == null || sameId(m.get("type_id"), typeId))
                    && (id == null || sameId(m.get("id"), id))) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    private static int unread(List<JsonObject> list) {
        int n = 0;
        for (JsonObject m : list) {
            n += m.get("is_read").getAsInt() == 0 ? 1 : 0;
        }
        return n;
    }

    private JsonObject find(String field, String value) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            if (value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject session(String token, JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("info", user.get("info"));
        return data;
    }

    /** A copy of the list whose relative urls point at this server. */
    private JsonArray withBase(JsonArray list) {
        JsonArray copy = list.deepCopy();
        for (JsonElement e : copy) {
            String url = str(e.getAsJsonObject(), "url");
            if (url != null && url.startsWith("/")) e.getAsJsonObject().addProperty("url", base + url);
        }
        return copy;
    }

    /**
     * Everything the request carries as one object: query fields (the GET's "param" JSON merged
     * in), form fields, or a JSON body (sent as text/html by the app).
     */
    private static JsonObject params(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
        }
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String form = contentType.contains("x-www-form-urlencoded") ? body : null;
        for (String fields : new String[]{ex.getRequestURI().getRawQuery(), form}) {
            if (fields == null || fields.isEmpty()) continue;
            for (String field : fields.split("&")) {
                int eq = field.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? field : field.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(field.substring(eq + 1), "UTF-8");
                if (key.equals("param")) {
                    merge(p, value);
                } else {
                    p.addProperty(key, value);
                }
            }
        }
        if (form == null) merge(p, body);
        return p;
    }

    private static void merge(JsonObject p, String json) {
        if (!json.trim().startsWith("{")) return;
        for (Map.Entry<String, JsonElement> e : new JsonParser().parse(json).getAsJsonObject().entrySet()) {
            p.add(e.getKey(), e.getValue());
        }
    }

    /** A non-empty text or number field, else null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) return null;
        String s = e.getAsString();
        return s.isEmpty() ? null : s;
    }

    private static boolean sameId(JsonElement a, String b) {
        try {
            return Double.parseDouble(a.getAsString()) == Double.parseDouble(b);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static JsonObject ok(String message, JsonElement data) {
        JsonObject o = fail(0, message);
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject missing(String field) {
        return fail(2001, "缺少参数: " + field);
    }

    private static JsonObject invalidToken() {
        return fail(1000, "登录已失效，请重新登录");
    }
}
