// Backend stand-in: the question-and-answer "planes" (questions with owner, text and pictures), their replies,
// and who follows which plane (the "parking apron"), per user. Seeded from stubs/server/planes.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

class PlaneRoutes {

    /** One user's follow of one plane; seen = how many of its replies the user has read. */
    static class Apron {
        int id;
        String user;
        JsonObject plane;
        int seen;
    }

    private final BackendServer server;
    final List<JsonObject> planes = new CopyOnWriteArrayList<>();
    final List<Apron> aprons = new CopyOnWriteArrayList<>();
    private int lastPlaneId;
    private int lastApronId = 850;
    private int lastReplyId = 870;

    private PlaneRoutes(BackendServer server) throws java.io.IOException {
        this.server = server;
        for (JsonElement e : BackendServer.load("planes.json").getAsJsonArray("planes")) {
            JsonObject p = e.getAsJsonObject();
            for (JsonElement reply : p.getAsJsonArray("replies")) {
                reply.getAsJsonObject().addProperty("id", ++lastReplyId);
            }
            p.addProperty("last_update_time", lastUpdate(p));
            planes.add(p);
            lastPlaneId = Math.max(lastPlaneId, p.get("id").getAsInt());
            for (Map.Entry<String, JsonElement> f : p.getAsJsonObject("followers").entrySet()) {
                follow(f.getKey(), p).seen = f.getValue().getAsInt();
            }
            p.remove("followers");
        }
    }

    static void register(BackendServer s) {
        PlaneRoutes c;
        try {
            c = new PlaneRoutes(s);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        s.on("GET", "social/plane/", true, r -> {
            String me = me(r);
            List<JsonObject> all = new ArrayList<>(c.planes);
            if (r.q("keyword") != null) {
                all.removeIf(p -> !p.get("content").getAsString().toLowerCase().contains(r.q("keyword").toLowerCase()));
            }
            all.sort(order(r.q("order"), "-create_time", p -> p));
            return c.page(r, "social/plane/", all, p -> c.planeJson(p, me));
        });
        s.on("POST", "social/plane/", true, r -> {
            String content = r.b("content");
            if (content == null || content.trim().isEmpty()) {
                return BackendServer.ok(BackendServer.obj("code", 40201, "msg", "The question is empty."));
            }
            JsonObject p = new JsonObject();
            synchronized (c) {
                p.addProperty("id", ++c.lastPlaneId);
            }
            p.addProperty("owner", me(r));
            p.addProperty("content", content.trim());
            p.addProperty("create_time", now());
            JsonArray images = new JsonArray();
            JsonElement sent = r.body.get("images");
            if (sent != null && sent.isJsonArray()) {
                for (JsonElement url : sent.getAsJsonArray()) {
                    images.add(url.getAsString());
                }
            }
            p.add("images", images);
            p.add("replies", new JsonArray());
            p.addProperty("last_update_time", lastUpdate(p));
            c.planes.add(p);
            // The asker follows the question, so its replies show in the asker's own list.
            c.follow(me(r), p);
            return BackendServer.ok(c.planeJson(p, me(r)));
        });
        s.on("GET", "social/plane/parking-apron/", true, r -> {
            String me = me(r);
            List<Apron> mine = new ArrayList<>();
            for (Apron a : c.aprons) {
                if (a.user.equals(me)) {
                    mine.add(a);
                }
            }
            mine.sort(order(r.q("order"), "-last_update_time", a -> a.plane));
            return c.page(r, "social/plane/parking-apron/", mine, a -> BackendServer.obj(
                    "id", a.id, "new_message_num", newReplies(a),
                    "last_update_time", a.plane.get("last_update_time").getAsString(),
                    "plane_info", c.planeJson(a.plane, me)));
        });
        s.on("POST", "social/plane/parking-apron/", true, r -> {
            JsonObject p = c.plane(r.b("plane"));
            if (p == null) {
                return BackendServer.status(404, "Not found.");
            }
            Apron a = c.follow(me(r), p);
            return BackendServer.ok(BackendServer.obj("id", a.id, "plane", p.get("id").getAsInt(), "user", a.user));
        });
        s.on("DELETE", "social/plane/parking-apron/(\\d+)/", true, r -> {
            for (Apron a : c.aprons) {
                if (String.valueOf(a.id).equals(r.match.group(1)) && a.user.equals(me(r))) {
                    c.aprons.remove(a);
                    return new BackendServer.Resp(204, null);
                }
            }
            return BackendServer.status(404, "Not found.");
        });
        s.on("GET", "social/plane/discuss/", true, r -> {
            JsonObject p = c.plane(r.q("plane"));
            if (p == null) {
                return BackendServer.status(404, "Not found.");
            }
            JsonArray results = new JsonArray();
            JsonArray replies = p.getAsJsonArray("replies");
            for (JsonElement e : replies) {
                JsonObject reply = e.getAsJsonObject();
                results.add(BackendServer.obj("id", reply.get("id").getAsInt(), "plane", p.get("id").getAsInt(),
                        "content", reply.get("content").getAsString(),
                        "create_time", reply.get("create_time").getAsString(),
                        "user_info", c.userInfo(reply.get("user").getAsString())));
            }
            // Reading the replies marks them read for a follower.
            Apron a = c.apron(me(r), p);
            if (a != null) {
                a.seen = replies.size();
            }
            JsonObject o = BackendServer.obj("count", replies.size(), "results", results);
            o.add("next", JsonNull.INSTANCE);
            return BackendServer.ok(o);
        });
        s.on("POST", "social/plane/discuss/", true, r -> {
            JsonObject p = c.plane(r.b("plane"));
            String content = r.b("content");
            if (p == null) {
                return BackendServer.status(404, "Not found.");
            }
            if (content == null || content.trim().isEmpty()) {
                return BackendServer.status(400, "The reply is empty.");
            }
            JsonObject reply;
            synchronized (c) {
                reply = BackendServer.obj("id", ++c.lastReplyId, "user", me(r), "content", content.trim(),
                        "create_time", now());
            }
            p.getAsJsonArray("replies").add(reply);
            p.addProperty("last_update_time", lastUpdate(p));
            Apron a = c.apron(me(r), p);
            if (a != null) {
                a.seen = p.getAsJsonArray("replies").size();
            }
            return BackendServer.ok(BackendServer.obj("id", reply.get("id").getAsInt(), "plane", p.get("id").getAsInt(),
                    "content", reply.get("content").getAsString(), "create_time", reply.get("create_time").getAsString(),
                    "user_info", c.userInfo(me(r))));
        });
    }

    static String me(BackendServer.Req r) {
        return r.user.get("account_name").getAsString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The time of the last reply, or of the question itself. */
    static String lastUpdate(JsonObject p) {
        JsonArray replies = p.getAsJsonArray("replies");
        return replies.size() == 0 ? p.get("create_time").getAsString()
                : replies.get(replies.size() - 1).getAsJsonObject().get("create_time").getAsString();
    }

    /** "-create_time" or "-last_update_time" (newest first) or without "-" (oldest first); ties by id. */
    static <T> Comparator<T> order(String order, String fallback, Function<T, JsonObject> plane) {
        String o = order == null || order.isEmpty() ? fallback : order;
        String field = o.startsWith("-") ? o.substring(1) : o;
        String key = "last_update_time".equals(field) ? "last_update_time" : "create_time";
        Comparator<T> c = Comparator.comparing((T t) -> plane.apply(t).get(key).getAsString())
                .thenComparing(t -> plane.apply(t).get("id").getAsInt());
        return o.startsWith("-") ? c.reversed() : c;
    }

    static int newReplies(Apron a) {
        int n = 0;
        JsonArray replies = a.plane.getAsJsonArray("replies");
        for (int i = a.seen; i < replies.size(); i++) {
            if (!a.user.equals(replies.get(i).getAsJsonObject().get("user").getAsString())) {
                n++;
            }
        }
        return n;
    }

    /** One page of rows: count, next (absolute, or null on the last page) and results. */
    <T> BackendServer.Resp page(BackendServer.Req r, String path, List<T> rows, Function<T, JsonObject> json) {
        int count = r.q("count") == null ? 20 : Integer.parseInt(r.q("count"));
        int page = r.q("page") == null ? 1 : Integer.parseInt(r.q("page"));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(rows.size(), page * count); i++) {
            results.add(json.apply(rows.get(i)));
        }
        JsonObject o = BackendServer.obj("count", rows.size(), "results", results);
        if (page * count < rows.size()) {
            String order = r.q("order") == null ? "" : "order=" + r.q("order") + "&";
            o.addProperty("next", server.host() + path + "?" + order + "count=" + count + "&page=" + (page + 1));
        } else {
            o.add("next", JsonNull.INSTANCE);
        }
        return BackendServer.ok(o);
    }

    JsonObject planeJson(JsonObject p, String user) {
        JsonArray images = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("images")) {
            // Seeded pictures are media files by name; uploaded ones come as the URLs the upload gave.
            String url = e.getAsString();
            images.add(BackendServer.obj("image", url.startsWith("http") ? url : server.host() + "media/" + url));
        }
        Apron a = apron(user, p);
        JsonObject o = BackendServer.obj("id", p.get("id").getAsInt(), "content", p.get("content").getAsString(),
                "create_time", p.get("create_time").getAsString(),
                "last_update_time", p.get("last_update_time").getAsString(),
                "owner_info", userInfo(p.get("owner").getAsString()), "images", images,
                "reply_count", p.getAsJsonArray("replies").size(),
                "is_inPlaneApron", a == null ? "false" : "true");
        if (a == null) {
            o.add("plane_apron_id", JsonNull.INSTANCE);
        } else {
            o.addProperty("plane_apron_id", a.id);
        }
        return o;
    }

    JsonObject userInfo(String account) {
        JsonObject u = server.users.get(account);
        return BackendServer.obj("account_name", account,
                "real_name", u == null ? "" : u.get("real_name").getAsString(),
                "icon", u == null ? "" : u.get("icon").getAsString());
    }

    JsonObject plane(String id) {
        for (JsonObject p : planes) {
            if (p.get("id").getAsString().equals(id)) {
                return p;
            }
        }
        return null;
    }

    Apron apron(String user, JsonObject plane) {
        for (Apron a : aprons) {
            if (a.user.equals(user) && a.plane == plane) {
                return a;
            }
        }
        return null;
    }

    /** The user's follow of the plane, made if there is none yet (its replies so far count as read). */
    synchronized Apron follow(String user, JsonObject plane) {
        Apron a = apron(user, plane);
        if (a == null) {
            a = new Apron();
            a.id = ++lastApronId;
            a.user = user;
            a.plane = plane;
            a.seen = plane.getAsJsonArray("replies").size();
            aprons.add(a);
        }
        return a;
    }
}
