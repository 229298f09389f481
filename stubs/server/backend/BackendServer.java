// Backend stand-in: a small working server for the app's learning platform API, which can't be had here.
// It keeps real state (users, tokens, ...) seeded from stubs/server/seed.json and answers from it.
// Run alone: java backend.BackendServer <port>
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    /** One request, as the routes see it. */
    public static class Req {
        public String method;
        public String api;          // "v1" or "custom"
        public String path;         // after /api/<api>/
        public Matcher match;
        public Map<String, String> query = new LinkedHashMap<>();
        public JsonObject body = new JsonObject();
        public String token;        // the token sent, or null
        public JsonObject user;     // the user of the token, or null
        public com.sun.net.httpserver.Headers headers;
        public byte[] raw;          // the body as sent (e.g. a multipart upload)

        public String q(String name) {
            return query.get(name);
        }

        public String b(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    /** An answer: status and JSON. */
    public static class Resp {
        final int status;
        final JsonElement json;
        byte[] bytes;               // a file answer instead of JSON
        String type;

        Resp(int status, JsonElement json) {
            this.status = status;
            this.json = json;
        }
    }

    /** A call's answer; null leaves the request to the next call on the same path. */
    interface Route {
        Resp handle(Req r) throws Exception;
    }

    private static class Entry {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Route route;

        Entry(String method, String path, boolean auth, Route route) {
            this.method = method;
            this.pattern = Pattern.compile(path);
            this.auth = auth;
            this.route = route;
        }
    }

    private final HttpServer server;
    private final List<Entry> routes = new ArrayList<>();
    final JsonObject seed;
    final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    /** Every request received, "METHOD path", for tests to check what the app sent. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** Each area's routes object by name, for tests to check the server state. */
    public final Map<String, Object> areas = new ConcurrentHashMap<>();

    public BackendServer(int port) throws IOException {
        seed = load("seed.json");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(u.get("account_name").getAsString(), u);
        }
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    static File dir() {
        return new File(System.getProperty("user.dir"), "stubs/server");
    }

    /** A seed data file of stubs/server. */
    static JsonObject load(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dir(), name).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The host the app is pointed at (the `app.host` setting). */
    public String host() {
        return "http://127.0.0.1:" + port() + "/api/v1/";
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8021).start();
        System.out.println("backend at " + s.host());
    }

    /** Adds a call: method, path after /api/<v1|custom>/ as a regex, whether it needs a token. */
    void on(String method, String path, boolean auth, Route route) {
        routes.add(new Entry(method, path, auth, route));
    }

    static Resp ok(JsonElement json) {
        return new Resp(200, json);
    }

    static Resp status(int status, String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", detail);
        return new Resp(status, o);
    }

    /** A file answer (media). */
    static Resp bytes(int status, byte[] data, String type) {
        Resp r = new Resp(status, null);
        r.bytes = data;
        r.type = type;
        return r;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        }
        return o;
    }

    // ---- routes -------------------------------------------------------------------------------

    private void routes() {
        on("POST", "user/huawei/login/", false, r -> {
            JsonObject u = users.get(String.valueOf(r.b("UserName")));
            if (u == null) {
                return ok(obj("code", 40305, "msg", "unknown user"));
            }
            return ok(obj("code", 0, "detail", userJson(u, issueToken(u)), "approved_status", approvedStatus(u)));
        });
        on("POST", "user/login/", false, r -> {
            String name = String.valueOf(r.b("username"));
            JsonObject u = users.get(name);
            if (u == null) {
                return ok(obj("code", 40305, "msg", "unknown user"));
            }
            if (!u.get("password").getAsString().equals(decryptPassword(name, r.b("password")))) {
                return ok(obj("code", 40306, "msg", "wrong password"));
            }
            JsonObject o = userJson(u, issueToken(u));
            o.addProperty("code", 0);
            o.addProperty("approved_status", approvedStatus(u));
            return ok(o);
        });
        on("POST", "user/social-login/", false, r -> {
            String openId = r.b("open_id");
            if (openId == null || openId.isEmpty()) {
                return ok(obj("code", 40305, "msg", "no open id"));
            }
            String name = "social_" + r.b("type") + "_" + openId;
            JsonObject u = users.get(name);
            if (u == null) {
                u = obj("account_name", name, "password", UUID.randomUUID().toString(),
                        "u_id", 2000 + users.size(), "ue_id", 6000 + users.size(),
                        "nick_name", r.b("FullName"), "real_name", r.b("FullName"),
                        "icon", r.b("user_image_url") == null ? "" : r.b("user_image_url"),
                        "phone", "", "email", "", "province", "", "city", "", "gender", 0,
                        "role", "learner", "learner_permissions", new String[0], "permissions", "TSKQUE");
                users.put(name, u);
            }
            return ok(obj("code", 0, "detail", userJson(u, issueToken(u))));
        });
        on("GET", "user/get-user-permissions", true, r -> {
            JsonObject u = users.get(String.valueOf(r.q("user_name")));
            if (u == null) {
                return ok(obj("code", 0, "detail", ""));
            }
            return ok(obj("code", 1, "detail", u.get("permissions").getAsString()));
        });
        on("POST", "user/logout/", true, r -> {
            tokens.remove(r.token);
            return ok(obj("code", 0));
        });
        PlaneRoutes.register(this);
        MediaRoutes.register(this);
        VariantRoutes.register(this);
        ExamRoutes.register(this);
        CourseRoutes.register(this);
        PdfRoutes.register(this);
        LibraryRoutes.register(this);
        NewsRoutes.register(this);
        GenericRoutes.register(this);
        TaskRoutes.register(this);
        WeiboRoutes.register(this);
    }

    /** 10 or 20 when the user's record asks for a new password at the next login, else 0. */
    static int approvedStatus(JsonObject u) {
        return u.has("approved_status") ? u.get("approved_status").getAsInt() : 0;
    }

    String issueToken(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    JsonObject userJson(JsonObject u, String token) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"u_id", "ue_id", "account_name", "nick_name", "real_name", "icon",
                "phone", "email", "province", "city", "gender", "role", "learner_permissions"}) {
            o.add(k, u.get(k));
        }
        o.add("company_id", seed.getAsJsonObject("company").get("company_id"));
        o.add("company_name", seed.getAsJsonObject("company").get("company_name"));
        o.addProperty("token", token);
        return o;
    }

    /** The app sends the password Blowfish-ECB encrypted with the key user name + "gikoo@2013". */
    static String decryptPassword(String username, String sent) {
        if (sent == null) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec((username + "gikoo@2013").getBytes(StandardCharsets.UTF_8), "Blowfish"));
            byte[] data = sent.matches("[0-9a-fA-F]+") && sent.length() % 2 == 0 ? hex(sent) : Base64.getDecoder().decode(sent.trim());
            return new String(c.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            resp = dispatch(ex);
        } catch (Exception e) {
            e.printStackTrace();
            resp = status(500, String.valueOf(e));
        }
        byte[] out = resp.bytes != null ? resp.bytes : resp.json == null ? new byte[0] : resp.json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", resp.bytes != null ? resp.type : "application/json; charset=utf-8");
        ex.sendResponseHeaders(resp.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Resp dispatch(HttpExchange ex) throws Exception {
        String full = ex.getRequestURI().getRawPath();
        Matcher m = Pattern.compile("^/api/(v1|custom)/(.*)$").matcher(full);
        if (!m.matches()) {
            return status(404, "not found");
        }
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.api = m.group(1);
        r.path = URLDecoder.decode(m.group(2), "UTF-8");
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String kv : rawQuery.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    r.query.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                } else if (!kv.isEmpty()) {
                    r.query.put(URLDecoder.decode(kv, "UTF-8"), "");
                }
            }
        }
        byte[] raw = readAll(ex.getRequestBody());
        r.raw = raw;
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (raw.length > 0 && (contentType == null || !contentType.startsWith("multipart/"))) {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                r.body = JsonParser.parseString(text).getAsJsonObject();
            } else {
                for (String kv : text.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) {
                        r.body.addProperty(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                    }
                }
            }
        }
        r.headers = ex.getRequestHeaders();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Token ")) {
            r.token = auth.substring(6).trim();
            r.user = tokens.get(r.token);
        }
        received.add(r.method + " " + r.path);
        for (Entry e : routes) {
            Matcher pm = e.pattern.matcher(r.path);
            if (e.method.equals(r.method) && pm.matches()) {
                if (e.auth && r.user == null) {
                    return status(401, "Invalid token.");
                }
                r.match = pm;
                Resp resp = e.route.handle(r);
                if (resp != null) {
                    return resp;
                }
            }
        }
        return status(404, "no such call: " + r.method + " " + r.path);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }
}
