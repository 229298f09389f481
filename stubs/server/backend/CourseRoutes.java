// Backend stand-in: courses, their sections (chapters) with each user's progress, and the course "check" (purchase).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class CourseRoutes {

    private final BackendServer server;
    private final Map<Integer, JsonObject> courses = new ConcurrentHashMap<>();
    /** Section id (also the user-task id of the chapter) to its course. */
    private final Map<Integer, JsonObject> sections = new ConcurrentHashMap<>();
    /** account -> user-task id -> ratio. */
    final Map<String, Map<Integer, Integer>> progress = new ConcurrentHashMap<>();
    /** account -> purchased course ids. */
    final Map<String, Set<Integer>> purchased = new ConcurrentHashMap<>();

    private CourseRoutes(BackendServer server) throws java.io.IOException {
        this.server = server;
        JsonObject seed = BackendServer.load("courses.json");
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            courses.put(c.get("id").getAsInt(), c);
            for (JsonElement s : c.getAsJsonArray("sections")) {
                sections.put(s.getAsJsonObject().get("id").getAsInt(), c);
            }
        }
        for (Map.Entry<String, JsonElement> u : seed.getAsJsonObject("progress").entrySet()) {
            for (Map.Entry<String, JsonElement> p : u.getValue().getAsJsonObject().entrySet()) {
                ratios(u.getKey()).put(Integer.valueOf(p.getKey()), p.getValue().getAsInt());
            }
        }
        for (Map.Entry<String, JsonElement> u : seed.getAsJsonObject("purchased").entrySet()) {
            for (JsonElement id : u.getValue().getAsJsonArray()) {
                bought(u.getKey()).add(id.getAsInt());
            }
        }
    }

    static void register(BackendServer s) {
        CourseRoutes c;
        try {
            c = new CourseRoutes(s);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        s.on("GET", "notification/user-task-for-mobile/", true, r -> {
            if (!"section".equals(r.q("type"))) {
                return null;
            }
            JsonObject course = c.courses.get(parseId(r.q("parent")));
            return course == null ? null : BackendServer.ok(c.sectionList(course, r.user, "1".equals(r.q("description"))));
        });
        s.on("GET", "course/detail/(\\d+)", true, r -> {
            JsonObject course = c.courses.get(Integer.valueOf(r.match.group(1)));
            return course == null ? null : BackendServer.ok(c.sectionList(course, r.user, true));
        });
        s.on("PUT", "notification/user-task/(\\d+)/", true, r -> {
            int id = Integer.parseInt(r.match.group(1));
            if (!c.sections.containsKey(id)) {
                return null;    // not a chapter: another area's user task
            }
            if (r.b("ratio") == null) {
                return BackendServer.status(400, "ratio is required");
            }
            Map<Integer, Integer> mine = c.ratios(account(r.user));
            int ratio = Math.max(0, Math.min(100, (int) Double.parseDouble(r.b("ratio"))));
            mine.merge(id, ratio, Math::max);
            return BackendServer.ok(BackendServer.obj("id", id, "ratio", mine.get(id)));
        });
        s.on("POST", "trade/course/purchase/", true, r -> {
            Integer id = parseId(r.b("course"));
            if (id == null || !c.courses.containsKey(id)) {
                return null;    // a library course
            }
            if (!c.bought(account(r.user)).add(id)) {
                return BackendServer.ok(BackendServer.obj("code", 40409, "msg", "already checked"));
            }
            return BackendServer.ok(BackendServer.obj("code", 0, "course", id));
        });
    }

    /** The user-task rows of a course's sections, as the chapter lists read them. */
    private JsonObject sectionList(JsonObject course, JsonObject user, boolean withDescription) {
        JsonArray results = new JsonArray();
        Map<Integer, Integer> mine = ratios(account(user));
        for (JsonElement e : course.getAsJsonArray("sections")) {
            JsonObject s = e.getAsJsonObject();
            int id = s.get("id").getAsInt();
            JsonObject section = BackendServer.obj("id", id, "title", s.get("title").getAsString(),
                    "media_type", s.get("media_type").getAsInt(), "quiz", s.get("quiz").getAsInt(),
                    "url", server.host() + "media/" + s.get("file").getAsString());
            if (withDescription) {
                section.addProperty("description", s.get("description").getAsString());
            }
            JsonObject row = BackendServer.obj("id", id, "object_id", id, "type", "section",
                    "ratio", mine.getOrDefault(id, 0), "media_type", s.get("media_type").getAsInt());
            row.add("section", section);
            results.add(row);
        }
        return BackendServer.obj("count", results.size(), "results", results,
                "buy_status", bought(account(user)).contains(course.get("id").getAsInt()) ? 1 : 0);
    }

    Map<Integer, Integer> ratios(String account) {
        return progress.computeIfAbsent(account, k -> new ConcurrentHashMap<>());
    }

    Set<Integer> bought(String account) {
        return purchased.computeIfAbsent(account, k -> java.util.Collections.synchronizedSet(new HashSet<>()));
    }

    static String account(JsonObject user) {
        return user.get("account_name").getAsString();
    }

    static Integer parseId(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
