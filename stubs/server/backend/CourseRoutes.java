// Backend stand-in: the one course catalogue (stubs/server/courses.json: task courses and the open courses
// of the library), its sections (chapters) with each user's progress, and purchases ("check"), which the
// library and task areas read too.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class CourseRoutes {

    private final BackendServer server;
    private final Map<Integer, JsonObject> courses = new LinkedHashMap<>();
    /** Section id (also the user-task id of the chapter) to its course. */
    private final Map<Integer, JsonObject> sections = new ConcurrentHashMap<>();
    /** account -> user-task id -> ratio. */
    final Map<String, Map<Integer, Integer>> progress = new ConcurrentHashMap<>();
    /** account -> course id -> the user's task for it (id, course, children: the chapters' user tasks). */
    final Map<String, Map<Integer, JsonObject>> purchased = new ConcurrentHashMap<>();
    private int nextTaskId = 150;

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
                buy(u.getKey(), courses.get(id.getAsInt()));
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
        s.areas.put("courses", c);
        s.on("GET", "notification/user-task-for-mobile/", true, r -> {
            if (!"section".equals(r.q("type"))) {
                return null;
            }
            JsonObject course = c.course(c.named(r, parseId(r.q("parent"))));
            return course == null ? null : BackendServer.ok(c.sectionList(course, r.user, "1".equals(r.q("description"))));
        });
        // read as rows (results) by CourseDetailActivity and as {id, name, sections} by HUAWEI_LibCourseDetail
        s.on("GET", "course/detail/(\\d+)/?", true, r -> {
            JsonObject course = c.course(Integer.valueOf(r.match.group(1)));
            if (course == null) {
                return BackendServer.status(404, "Not found.");
            }
            JsonObject o = c.sectionList(course, r.user, true);
            JsonArray list = new JsonArray();
            for (JsonElement row : o.getAsJsonArray("results")) {
                list.add(row.getAsJsonObject().get("section"));
            }
            o.add("id", course.get("id"));
            o.add("name", course.get("name"));
            o.add("sections", list);
            return BackendServer.ok(o);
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
        // one answer for both callers: the library reads detail{usertask, parent, children}, the course page the code
        s.on("POST", "trade/course/purchase/", true, r -> {
            JsonObject course = c.course(parseId(r.b("course")));
            if (course == null) {
                return BackendServer.ok(BackendServer.obj("code", 40401, "detail", "No such course."));
            }
            if (course.has("closed") && course.get("closed").getAsBoolean()) {
                return BackendServer.ok(BackendServer.obj("code", 40301, "detail", "This course is closed for enrolment."));
            }
            JsonObject task = c.buy(account(r.user), course);
            return BackendServer.ok(BackendServer.obj("code", 0, "detail", BackendServer.obj(
                    "usertask", task.get("id"), "parent", course.get("id"), "children", task.get("children"))));
        });
    }

    JsonObject course(Integer id) {
        return id == null ? null : courses.get(id);
    }

    /** The course that the user's plan item (task area or generic plans) with this id names, else the course with the id. */
    private Integer named(BackendServer.Req r, Integer id) {
        if (id == null) {
            return null;
        }
        Integer of = ((TaskRoutes) server.areas.get("tasks")).courseOf(r, id);
        if (of == null) {
            of = ((GenericRoutes) server.areas.get("generic")).courseOf(id);
        }
        return of == null ? id : of;
    }

    Collection<JsonObject> catalogue() {
        return courses.values();
    }

    /** The user's task for the course, made at the first purchase: one child task (the chapter's) per section. */
    synchronized JsonObject buy(String account, JsonObject course) {
        return bought(account).computeIfAbsent(course.get("id").getAsInt(), k -> {
            JsonArray children = new JsonArray();
            for (JsonElement s : course.getAsJsonArray("sections")) {
                children.add(s.getAsJsonObject().get("id"));
            }
            return BackendServer.obj("id", nextTaskId++, "course", k, "children", children);
        });
    }

    /** The user's progress in a course: the mean of its chapters' ratios. */
    int ratio(String account, JsonObject course) {
        JsonArray list = course.getAsJsonArray("sections");
        int sum = 0;
        for (JsonElement s : list) {
            sum += ratios(account).getOrDefault(s.getAsJsonObject().get("id").getAsInt(), 0);
        }
        return list.size() == 0 ? 0 : sum / list.size();
    }

    /** The user-task rows of a course's sections, as the chapter lists read them. */
    private JsonObject sectionList(JsonObject course, JsonObject user, boolean withDescription) {
        JsonArray results = new JsonArray();
        Map<Integer, Integer> mine = ratios(account(user));
        for (JsonElement e : course.getAsJsonArray("sections")) {
            JsonObject s = e.getAsJsonObject();
            int id = s.get("id").getAsInt();
            JsonObject section = BackendServer.obj("id", id, "title", s.get("title").getAsString(),
                    "media_type", s.get("media_type").getAsInt(), "quiz", s.has("quiz") ? s.get("quiz").getAsInt() : 0,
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
                "buy_status", bought(account(user)).containsKey(course.get("id").getAsInt()) ? 1 : 0);
    }

    Map<Integer, Integer> ratios(String account) {
        return progress.computeIfAbsent(account, k -> new ConcurrentHashMap<>());
    }

    Map<Integer, JsonObject> bought(String account) {
        return purchased.computeIfAbsent(account, k -> new LinkedHashMap<>());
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
