// Backend stand-in calls of the news: list, detail, praise, comments, and the share report.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps news items, comments, praise records and share reports in memory, seeded from news.json,
 * and gives each seeded comment its author's real_name from the server's users. Summaries count
 * comments and praises again on every call by scanning those collections. Opening an item's detail
 * raises its stored click_times and, the first time an account opens it, creates a praise record
 * whose id is 7100 plus the record count plus one. The praise route then finds that record by id
 * and accepts it only from the same account. Comments are stored oldest first and listed newest
 * first, and news lists are sorted by create_time as strings, newest first.
 */
class NewsRoutes {

    /** News by id, in seed order. */
    final Map<Integer, JsonObject> news = new LinkedHashMap<>();
    /** Comments, oldest first: {news, account_name, real_name, comment, create_time}. */
    final List<JsonObject> comments = new CopyOnWriteArrayList<>();
    /** Praise records by id: {id, news, account_name, praise}; one per user and news item. */
    final Map<Integer, JsonObject> praises = new LinkedHashMap<>();
    /** Share reports received: {account_name, object_id, content_type, platform}. */
    final List<JsonObject> shares = new CopyOnWriteArrayList<>();

    NewsRoutes(BackendServer s) {
        JsonObject seed;
        try {
            seed = BackendServer.load("news.json");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement e : seed.getAsJsonArray("news")) {
            news.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.add("real_name", s.users.get(c.get("account_name").getAsString()).get("real_name"));
            comments.add(c);
        }
    }

    static void register(BackendServer s) {
        NewsRoutes n = new NewsRoutes(s);
        s.on("GET", "news/", true, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject item : n.news.values()) {
                if (r.q("category_name") == null || r.q("category_name").equals(item.get("category_name").getAsString())) {
                    list.add(n.summary(item));
                }
            }
            list.sort((a, b) -> b.get("create_time").getAsString().compareTo(a.get("create_time").getAsString()));
            JsonArray results = new JsonArray();
            list.forEach(results::add);
            return BackendServer.ok(BackendServer.obj("count", list.size(), "next", null, "results", results));
        });
        s.on("GET", "news/(\\d+)/", true, r -> {
            JsonObject item = n.news.get(Integer.parseInt(r.match.group(1)));
            if (item == null) {
                return BackendServer.status(404, "Not found.");
            }
            synchronized (n) {
                item.addProperty("click_times", item.get("click_times").getAsInt() + 1);
            }
            JsonObject o = n.summary(item);
            o.add("content", item.get("content"));
            JsonObject praise = n.praiseOf(item.get("id").getAsInt(), r.user.get("account_name").getAsString());
            o.add("praise", BackendServer.obj("id", praise.get("id"), "praise", praise.get("praise")));
            return BackendServer.ok(o);
        });
        s.on("PUT", "news/praise/(\\d+)/", true, r -> {
            JsonObject praise = n.praises.get(Integer.parseInt(r.match.group(1)));
            if (praise == null || !praise.get("account_name").equals(r.user.get("account_name"))) {
                return BackendServer.status(404, "Not found.");
            }
            praise.addProperty("praise", "1".equals(r.b("praise")));
            return BackendServer.ok(BackendServer.obj("code", 0, "praise_num", n.praiseCount(praise.get("news").getAsInt())));
        });
        s.on("GET", "news/comment/", true, r -> {
            int id = Integer.parseInt(String.valueOf(r.q("news")));
            JsonArray results = new JsonArray();
            for (JsonObject c : n.comments) {
                if (c.get("news").getAsInt() == id) {
                    results.add(c);
                }
            }
            JsonArray newestFirst = new JsonArray();
            for (int i = results.size() - 1; i >= 0; i--) {
                newestFirst.add(results.get(i));
            }
            return BackendServer.ok(BackendServer.obj("count", results.size(), "next", null, "results", newestFirst));
        });
        s.on("POST", "news/comment/", true, r -> {
            String q = r.q("news");
            if (q == null || !n.news.containsKey(Integer.parseInt(q))) {
                return BackendServer.status(404, "Not found.");
            }
            String text = r.b("comment");
            if (text == null || text.trim().isEmpty()) {
                return BackendServer.status(400, "comment is required");
            }
            JsonObject c = BackendServer.obj("news", Integer.parseInt(q), "account_name", r.user.get("account_name"),
                    "real_name", r.user.get("real_name"), "comment", text,
                    "create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            n.comments.add(c);
            return BackendServer.ok(BackendServer.obj("code", 0, "comment_num", n.commentCount(Integer.parseInt(q))));
        });
        s.on("POST", "social/sharenotice/", true, r -> {
            n.shares.add(BackendServer.obj("account_name", r.user.get("account_name"), "object_id", r.b("object_id"),
                    "content_type", r.b("content_type"), "platform", r.b("platform")));
            return BackendServer.ok(BackendServer.obj("code", 0));
        });
    }

    JsonObject summary(JsonObject item) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "category", "category_name", "abstract", "name", "big_cover", "create_time", "click_times"}) {
            o.add(k, item.get(k));
        }
        o.add("last_update_time", item.get("create_time"));
        o.addProperty("comment_num", commentCount(item.get("id").getAsInt()));
        o.addProperty("praise_num", praiseCount(item.get("id").getAsInt()));
        o.addProperty("is_headliner", item.has("is_headliner") && item.get("is_headliner").getAsBoolean());
        return o;
    }

    synchronized JsonObject praiseOf(int newsId, String account) {
        for (JsonObject p : praises.values()) {
            if (p.get("news").getAsInt() == newsId && p.get("account_name").getAsString().equals(account)) {
                return p;
            }
        }
        int id = 7100 + praises.size() + 1;
        JsonObject p = BackendServer.obj("id", id, "news", newsId, "account_name", account, "praise", false);
        praises.put(id, p);
        return p;
    }

    synchronized int praiseCount(int newsId) {
        int count = 0;
        for (JsonObject p : praises.values()) {
            if (p.get("news").getAsInt() == newsId && p.get("praise").getAsBoolean()) {
                count++;
            }
        }
        return count;
    }

    int commentCount(int newsId) {
        int count = 0;
        for (JsonObject c : comments) {
            if (c.get("news").getAsInt() == newsId) {
                count++;
            }
        }
        return count;
    }
}
