// Backend stand-in calls of the main pager's search: the course list filtered by keyword, and the purchase
// that gives the user a task for a course.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

class MainRoutes {

    /** Courses by id. */
    final Map<Integer, JsonObject> courses = new LinkedHashMap<>();
    /** The user's task of a course, by "account_name/course id". */
    final Map<String, Integer> tasks = new LinkedHashMap<>();

    static void register(BackendServer s) {
        MainRoutes m = new MainRoutes();
        try {
            for (JsonElement e : BackendServer.load("main.json").getAsJsonArray("courses")) {
                m.courses.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.on("GET", "course/", true, r -> {
            String q = r.q("q") == null ? "" : r.q("q").trim().toLowerCase();
            JsonArray results = new JsonArray();
            for (JsonObject c : m.courses.values()) {
                if (c.get("name").getAsString().toLowerCase().contains(q)
                        || c.get("description").getAsString().toLowerCase().contains(q)) {
                    results.add(c);
                }
            }
            return BackendServer.ok(BackendServer.obj("count", results.size(), "next", null, "results", results));
        });
        s.on("POST", "trade/course/purchase/", true, r -> {
            String course = r.b("course");
            if (course == null || !course.matches("\\d+") || !m.courses.containsKey(Integer.parseInt(course))) {
                return BackendServer.ok(BackendServer.obj("code", 40404, "detail", "No such course."));
            }
            String key = r.user.get("account_name").getAsString() + "/" + course;
            synchronized (m) {
                if (!m.tasks.containsKey(key)) {
                    m.tasks.put(key, 101 + m.tasks.size());
                }
            }
            return BackendServer.ok(BackendServer.obj("code", 0,
                    "detail", BackendServer.obj("usertask", m.tasks.get(key), "parent", Integer.parseInt(course))));
        });
    }
}
