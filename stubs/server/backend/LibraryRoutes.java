// Backend stand-in, the open-course library and the study areas: the catalogue's courses filed in a category
// (CourseRoutes keeps the catalogue and the purchases), categories and levels, study areas and each user's own
// set (seed: stubs/server/library.json).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the open-course library and the study areas from a JSON seed loaded once at registration,
 * which also fills each account's own area set and a map from sub-category to parent category. The
 * course list and the ongoing plans take their courses and purchases from the CourseRoutes
 * instance registered under "courses", then filter, sort and page them. page caps count at the
 * seed's max_page_size and builds next from the request's own query with page set to page+1: an
 * absolute URL for courses and plans, a bare path for areas. media deep-copies an answer and turns
 * each string starting with "media/" into a URL on this server's port. Adding an area changes the
 * same per-account set that the area lists read; that set is created empty on first use, and areas
 * are looked up by comparing their ids as strings.
 */
class LibraryRoutes {

    /** A plain text answer (the app compares some bodies with "success"). */
    static class Text extends JsonElement {
        private final String text;

        Text(String text) {
            this.text = text;
        }

        @Override
        public JsonElement deepCopy() {
            return this;
        }

        /**
         * Gives the bare text, unquoted, whereas Gson's own JsonElement.toString writes JSON and
         * throws for a subclass that is none of its four element kinds, as this one is.
         */
        @Override
        public String toString() {
            return text;
        }
    }

    private final BackendServer server;
    private final JsonObject seed;
    private final int maxPageSize;
    /** account name → ids of the areas in the user's own set. */
    private final Map<String, Set<Long>> myAreas = new ConcurrentHashMap<>();
    /** Sub-category id → its category id. */
    private final Map<String, String> parents = new LinkedHashMap<>();

    private LibraryRoutes(BackendServer server) throws IOException {
        this.server = server;
        seed = BackendServer.load("library.json");
        maxPageSize = seed.get("max_page_size").getAsInt();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("my_areas").entrySet()) {
            Set<Long> ids = new LinkedHashSet<>();
            for (JsonElement id : e.getValue().getAsJsonArray()) {
                ids.add(id.getAsLong());
            }
            myAreas.put(e.getKey(), ids);
        }
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            for (JsonElement child : e.getAsJsonObject().getAsJsonArray("children")) {
                parents.put(child.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("id").getAsString());
            }
        }
    }

    static void register(BackendServer s) {
        LibraryRoutes lib;
        try {
            lib = new LibraryRoutes(s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.on("GET", "course/category/", true, r -> "plan".equals(r.q("content_type")) ? null : BackendServer.ok(BackendServer.obj("count",
                lib.seed.getAsJsonArray("categories").size(), "next", null, "results", lib.seed.getAsJsonArray("categories"))));
        s.on("GET", "course/open_course_category/", true, r -> {
            JsonArray levels = lib.seed.getAsJsonObject("levels").getAsJsonArray(r.q("language"));
            if (levels == null) {
                levels = lib.seed.getAsJsonObject("levels").getAsJsonArray("en");
            }
            return BackendServer.ok(BackendServer.obj("code", 0, "detail", levels));
        });
        s.on("GET", "course/", true, lib::courses);
        // the tasks bought in the library (create_from=1); the other task lists are the task areas'
        s.on("GET", "notification/learner/usertask/ongoing-plan/", true, r -> "1".equals(r.q("create_from")) ? lib.plans(r) : null);
        s.on("GET", "learning/AllCourse/", true, r -> lib.areas(r, false));
        s.on("GET", "learning/MyCourseSet/", true, r -> lib.areas(r, true));
        s.on("GET", "learning/Add/", true, r -> {
            JsonObject a = lib.area(r.q("id"));
            if (a == null) {
                return BackendServer.status(404, "Not found.");
            }
            if (!lib.mine(r).contains(a.get("id").getAsLong())) {
                return BackendServer.status(403, "This area is not in your set.");
            }
            return BackendServer.ok(lib.media(a));
        });
        s.on("GET", "learning/AddToMyCourse/", true, r -> {
            JsonObject a = lib.area(r.q("id"));
            if (a == null) {
                return BackendServer.ok(new Text("failed"));
            }
            lib.mine(r).add(a.get("id").getAsLong());
            return BackendServer.ok(new Text("success"));
        });
    }

    private JsonObject area(String id) {
        for (JsonElement e : seed.getAsJsonArray("areas")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private CourseRoutes catalogue() {
        return (CourseRoutes) server.areas.get("courses");
    }

    private Set<Long> mine(BackendServer.Req r) {
        return myAreas.computeIfAbsent(r.user.get("account_name").getAsString(), k -> new LinkedHashSet<>());
    }

    /** Course list (custom API): the catalogue's courses filed in a category; filters category (with its
     *  sub-categories), level, q; order; pages with an absolute `next`. */
    private BackendServer.Resp courses(BackendServer.Req r) {
        List<JsonObject> list = new ArrayList<>();
        String account = r.user.get("account_name").getAsString();
        Map<Integer, JsonObject> bought = catalogue().bought(account);
        for (JsonObject c : catalogue().catalogue()) {
            String category = c.has("category") ? c.get("category").getAsString() : null;
            if (category == null
                    || r.q("category") != null && !r.q("category").equals(category) && !r.q("category").equals(parents.get(category))
                    || r.q("level") != null && !r.q("level").equals(c.get("level").getAsString())
                    || r.q("q") != null && !c.get("name").getAsString().toLowerCase().contains(r.q("q").toLowerCase())) {
                continue;
            }
            JsonObject task = bought.get(c.get("id").getAsInt());
            list.add(BackendServer.obj("id", c.get("id"), "object_id", task == null ? null : task.get("id"),
                    "name", c.get("name"), "description", c.get("description"), "big_cover", c.get("big_cover"),
                    "category", c.get("category"), "level", c.get("level"), "create_time", c.get("create_time"),
                    "click_num", c.get("click_num"), "buy_status", task == null ? 0 : 1, "ratio", catalogue().ratio(account, c)));
        }
        String order = r.q("order");
        if (order != null) {
            String key = order.replace("-", "");
            Comparator<JsonObject> by = Comparator.comparing(o -> o.get(key).getAsString());
            if ("click_num".equals(key)) {
                by = Comparator.comparingInt(o -> o.get(key).getAsInt());
            }
            list.sort(order.startsWith("-") ? by.reversed() : by);
        }
        return BackendServer.ok(media(page(r, list, "http://127.0.0.1:" + server.port() + "/api/" + r.api + "/")));
    }

    /** The user's ongoing plans made from the library (create_from=1): one course task each. */
    private BackendServer.Resp plans(BackendServer.Req r) {
        List<JsonObject> list = new ArrayList<>();
        String account = r.user.get("account_name").getAsString();
        for (JsonObject task : catalogue().bought(account).values()) {
            JsonObject c = catalogue().course(task.get("course").getAsInt());
            int ratio = catalogue().ratio(account, c);
            JsonObject content = BackendServer.obj("id", c.get("id"), "name", c.get("name"), "big_cover", c.get("big_cover"),
                    "description", c.get("description"), "buy_status", 1);
            list.add(0, BackendServer.obj("id", task.get("id"), "title", c.get("name"), "status", ratio == 100 ? 3 : 2, "ratio", ratio,
                    "content", new JsonObject[]{BackendServer.obj("id", c.get("id"), "type", "course", "status", ratio == 100 ? 3 : 2,
                            "ratio", ratio, "content", content)}));
        }
        return BackendServer.ok(media(page(r, list, "http://127.0.0.1:" + server.port() + "/api/" + r.api + "/")));
    }

    /** Study areas, all or the user's own set; `next` is a path starting with /api/v1/, as the app reads it. */
    private BackendServer.Resp areas(BackendServer.Req r, boolean onlyMine) {
        Set<Long> mine = mine(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("areas")) {
            JsonObject a = e.getAsJsonObject();
            boolean isMine = mine.contains(a.get("id").getAsLong());
            if (!onlyMine || isMine) {
                list.add(BackendServer.obj("id", a.get("id"), "name", a.get("name"), "description", a.get("description"),
                        "screenshot", a.get("screenshot"), "course_code", a.get("course_code"), "is_mycourse", isMine));
            }
        }
        return BackendServer.ok(media(page(r, list, "/api/" + r.api + "/")));
    }

    /** One page (`page`, `count` up to the server's maximum) with count, next and previous. */
    private JsonObject page(BackendServer.Req r, List<JsonObject> list, String base) {
        int count = Math.min(r.q("count") == null ? maxPageSize : Integer.parseInt(r.q("count")), maxPageSize);
        int page = r.q("page") == null ? 1 : Integer.parseInt(r.q("page"));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(list.size(), page * count); i++) {
            results.add(list.get(i));
        }
        String next = null;
        if (page * count < list.size()) {
            Map<String, String> q = new LinkedHashMap<>(r.query);
            q.put("page", String.valueOf(page + 1));
            StringBuilder sb = new StringBuilder(base).append(r.path).append('?');
            for (Map.Entry<String, String> e : q.entrySet()) {
                sb.append(e.getKey()).append('=').append(enc(e.getValue())).append('&');
            }
            next = sb.substring(0, sb.length() - 1);
        }
        return BackendServer.obj("count", list.size(), "next", next, "previous", null, "results", results);
    }

    private static String enc(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The seed names media as "media/<file>": answers give them as URLs of this server. */
    private JsonObject media(JsonObject o) {
        return rewrite(o.deepCopy()).getAsJsonObject();
    }

    private JsonElement rewrite(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                m.setValue(rewrite(m.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, rewrite(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("media/")) {
            return new com.google.gson.JsonPrimitive("http://127.0.0.1:" + server.port() + "/api/v1/" + e.getAsString());
        }
        return e;
    }
}
