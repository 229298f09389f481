// Backend stand-in area: task plans and their items (progress, sign-ups, live courses, notices and
// their survey answers, class binding), seeded from stubs/server/tasks.json. An item names what it holds by
// id: courses and their progress are read from the catalogue (CourseRoutes), exams, surveys and the user's
// results from ExamRoutes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class TaskRoutes {

    /** One user's state: plans, item progress (ratio) and update times, sign-ups, notice answers. */
    static class UserState {
        final List<Integer> plans = new ArrayList<>();
        final Map<Integer, Integer> ratios = new ConcurrentHashMap<>();
        final Map<Integer, String> updated = new ConcurrentHashMap<>();
        final Map<Integer, JsonObject> applies = new ConcurrentHashMap<>();
        final Map<Integer, String> answers = new ConcurrentHashMap<>();
    }

    private final BackendServer server;
    private final JsonObject seed;
    private final Map<Integer, JsonObject> plans = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> items = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> applySystems = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> liveCourses = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> notices = new LinkedHashMap<>();
    private final Map<String, UserState> users = new ConcurrentHashMap<>();

    private TaskRoutes(BackendServer server) throws IOException {
        this.server = server;
        seed = BackendServer.load("tasks.json");
        for (JsonElement e : seed.getAsJsonArray("plans")) {
            JsonObject p = e.getAsJsonObject();
            plans.put(p.get("id").getAsInt(), p);
            for (JsonElement c : p.getAsJsonArray("content")) {
                items.put(c.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject());
            }
        }
        index("applysystems", applySystems);
        index("livecourses", liveCourses);
        index("notices", notices);
    }

    private void index(String key, Map<Integer, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            into.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
    }

    static void register(BackendServer s) {
        TaskRoutes t;
        try {
            t = new TaskRoutes(s);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        s.areas.put("tasks", t);
        s.on("GET", "notification/learner/usertask/ongoing-plan/", true, t::planList);
        s.on("POST", "notification/user-task/(\\d+)/", true, t::progress);
        s.on("PUT", "notification/user-task/(\\d+)/", true, t::progress);
        s.on("POST", "user/bind-course/", true, r -> {
            JsonElement plan = t.seed.getAsJsonObject("classes").get(String.valueOf(r.b("class_code")).trim().toUpperCase());
            if (plan == null) {
                return BackendServer.ok(BackendServer.obj("code", 40208, "detail", "No class has this code."));
            }
            UserState u = t.state(r);
            if (!u.plans.contains(plan.getAsInt())) {
                u.plans.add(plan.getAsInt());
            }
            return BackendServer.ok(BackendServer.obj("code", 0, "detail", plan.getAsInt()));
        });
        s.on("GET", "survey/learner/applysystem/(\\d+)/", true, r -> {
            JsonObject a = t.applySystems.get(Integer.valueOf(r.match.group(1)));
            return a == null ? BackendServer.status(404, "Not found.") : BackendServer.ok(t.applyJson(a, t.state(r)));
        });
        s.on("POST", "survey/applysystem/learner/", true, t::apply);
        s.on("GET", "course/livecourse/(\\d+)/", true, r -> {
            JsonObject c = t.liveCourses.get(Integer.valueOf(r.match.group(1)));
            return c == null ? BackendServer.status(404, "Not found.") : BackendServer.ok(c);
        });
        s.on("GET", "survey/notice/(\\d+)/", true, t::notice);
        s.on("PUT", "survey/notice/noticeresult/(\\d+)/", true, t::answer);
    }

    private CourseRoutes courses() {
        return (CourseRoutes) server.areas.get("courses");
    }

    private ExamRoutes exams() {
        return (ExamRoutes) server.areas.get("exams");
    }

    private UserState state(BackendServer.Req r) {
        String name = r.user.get("account_name").getAsString();
        return users.computeIfAbsent(name, k -> {
            UserState u = new UserState();
            JsonElement assigned = seed.getAsJsonObject("assigned").get(k);
            if (assigned != null) {
                for (JsonElement e : assigned.getAsJsonArray()) {
                    u.plans.add(e.getAsInt());
                }
            }
            JsonElement done = seed.getAsJsonObject("done").get(k);
            if (done != null) {
                for (Map.Entry<String, JsonElement> e : done.getAsJsonObject().entrySet()) {
                    u.ratios.put(Integer.valueOf(e.getKey()), e.getValue().getAsInt());
                }
            }
            return u;
        });
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private void setRatio(UserState u, int item, int ratio) {
        u.ratios.put(item, ratio);
        u.updated.put(item, now());
    }

    /** The user's plan the item belongs to, or null. */
    private JsonObject planOf(UserState u, int item) {
        for (int id : u.plans) {
            for (JsonElement c : plans.get(id).getAsJsonArray("content")) {
                if (c.getAsJsonObject().get("id").getAsInt() == item) {
                    return plans.get(id);
                }
            }
        }
        return null;
    }

    /** The course that the user's course item with this id names, or null. */
    Integer courseOf(BackendServer.Req r, int item) {
        JsonObject c = items.get(item);
        return c == null || !"course".equals(c.get("type").getAsString()) || planOf(state(r), item) == null
                ? null : c.getAsJsonObject("content").get("id").getAsInt();
    }

    /** Fills a plan item from what it names (a course of the catalogue, an exam or survey with the user's result) and
     *  sets its ratio and status (3 done, 2 not): the user's ratio of it, or the given one for the other types. */
    int fill(JsonObject c, String account, int ratio) {
        int id = c.get("id").getAsInt();
        JsonObject inner = c.getAsJsonObject("content");
        String type = c.get("type").getAsString();
        int of = inner.get("id").getAsInt();
        if ("course".equals(type)) {
            JsonObject course = courses().course(of);
            for (String k : new String[]{"name", "description", "big_cover"}) {
                String v = course.has(k) ? course.get(k).getAsString() : "";
                inner.addProperty(k, v.startsWith("media/") ? server.host() + v : v);
            }
            ratio = courses().ratio(account, course);
        } else if ("exam".equals(type)) {
            JsonObject exam = exams().exams.get(of);
            JsonObject res = exams().resultOf(account, id, "exam", of);
            boolean passed = res.has("passed") && res.get("passed").getAsBoolean();
            int status = res.get("status").getAsInt();
            inner.add("name", exam.get("name"));
            inner.add("passmark", exam.get("passmark"));
            inner.add("show_answer", exam.get("show_answer"));
            inner.addProperty("exam_result", res.get("id").getAsString());
            inner.add("left_spent_time", res.get("left"));
            inner.addProperty("status", status);
            inner.addProperty("score", res.has("score") ? res.get("score").getAsInt() : 0);
            inner.addProperty("is_passed", passed);
            inner.addProperty("exam_time", res.has("exam_time") ? res.get("exam_time").getAsString() : "");
            // taken: done once passed or out of attempts, half done while attempts are left
            ratio = status == 0 ? 0 : passed || res.get("left").getAsInt() == 0 ? 100 : 50;
        } else if ("survey".equals(type)) {
            JsonObject res = exams().resultOf(account, id, "survey", of);
            inner.add("name", exams().surveys.get(of).get("name"));
            inner.addProperty("survey_result", res.get("id").getAsString());
            ratio = res.has("answers") ? 100 : 0;
        } else {
            Map<Integer, JsonObject> own = "notice".equals(type) ? notices : "applysystem".equals(type) ? applySystems : liveCourses;
            inner.add("name", own.get(of).get("name"));
        }
        c.addProperty("ratio", ratio);
        c.addProperty("status", ratio == 100 ? 3 : 2);
        return ratio;
    }

    /** A plan as the user sees it: items with their ratio and status, the plan's ratio, status (2 ongoing, 3 done, 4 expired) and depends. */
    private JsonObject planJson(JsonObject p, UserState u, String account) {
        JsonObject o = p.deepCopy();
        JsonArray content = new JsonArray();
        int sum = 0;
        String last = p.get("create_time").getAsString();
        for (JsonElement e : p.getAsJsonArray("content")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            int id = c.get("id").getAsInt();
            int ratio = fill(c, account, u.ratios.getOrDefault(id, 0));
            JsonObject inner = c.getAsJsonObject("content");
            if ("notice".equals(c.get("type").getAsString())) {
                JsonObject n = notices.get(inner.get("id").getAsInt());
                inner.addProperty("notice_result", n.get("feedback_question").getAsString().isEmpty() ? "" : String.valueOf(5000 + id));
            }
            content.add(c);
            sum += ratio;
            String t = u.updated.get(id);
            if (t != null && t.compareTo(last) > 0) {
                last = t;
            }
        }
        int ratio = content.size() == 0 ? 0 : sum / content.size();
        o.add("content", content);
        o.addProperty("ratio", ratio);
        o.addProperty("status", ratio == 100 ? 3 : p.get("expired_time").getAsString().compareTo(now()) < 0 ? 4 : 2);
        o.addProperty("last_update_time", last);
        JsonArray depends = new JsonArray();
        for (JsonElement d : p.getAsJsonArray("depends")) {
            JsonObject dp = plans.get(d.getAsInt());
            depends.add(BackendServer.obj("id", dp.get("id"), "name", dp.get("title"),
                    "status", planJson(dp, u, account).get("status")));
        }
        o.add("depends", depends);
        return o;
    }

    /** ongoing-plan/: the user's ongoing plans, or with status=2 the finished and expired ones; keyword, content type, order, count and page. */
    private BackendServer.Resp planList(BackendServer.Req r) {
        if (r.q("create_from") != null) {
            return null; // plans made from the course library: the library area answers
        }
        UserState u = state(r);
        boolean history = "2".equals(r.q("status"));
        String keyword = r.q("keyword") == null ? "" : r.q("keyword").toLowerCase();
        List<JsonObject> list = new ArrayList<>();
        for (int id : u.plans) {
            JsonObject p = planJson(plans.get(id), u, r.user.get("account_name").getAsString());
            int status = p.get("status").getAsInt();
            boolean hasType = r.q("content") == null;
            for (JsonElement c : p.getAsJsonArray("content")) {
                hasType |= c.getAsJsonObject().get("type").getAsString().equals(r.q("content"));
            }
            if (history == (status >= 3) && hasType && p.get("title").getAsString().toLowerCase().contains(keyword)) {
                list.add(p);
            }
        }
        String order = r.q("order");
        if (order != null) {
            String key = order.replace("-", "");
            Comparator<JsonObject> by = Comparator.comparing(p -> p.has(key) ? p.get(key).getAsString() : "");
            list.sort(order.startsWith("-") ? by.reversed() : by);
        }
        int count = r.q("count") == null ? 20 : Integer.parseInt(r.q("count"));
        int page = r.q("page") == null ? 1 : Integer.parseInt(r.q("page"));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(list.size(), page * count); i++) {
            results.add(list.get(i));
        }
        String next = null;
        if (page * count < list.size()) {
            StringBuilder url = new StringBuilder("http://127.0.0.1:" + server.port() + "/api/" + r.api + "/" + r.path + "?");
            for (Map.Entry<String, String> q : r.query.entrySet()) {
                if (!q.getKey().equals("page")) {
                    url.append(q.getKey()).append('=').append(q.getValue()).append('&');
                }
            }
            next = url.append("page=").append(page + 1).toString();
        }
        return BackendServer.ok(BackendServer.obj("count", list.size(), "next", next, "results", results));
    }

    /** notification/user-task/{id}/ {ratio}: the progress of one of the user's plan items (it only grows). */
    private BackendServer.Resp progress(BackendServer.Req r) {
        int id = Integer.parseInt(r.match.group(1));
        UserState u = state(r);
        if (planOf(u, id) == null || r.b("ratio") == null) {
            return null; // not a plan item of this user: course sections are another area's
        }
        int ratio = Math.max(0, Math.min(100, (int) Double.parseDouble(r.b("ratio"))));
        setRatio(u, id, Math.max(ratio, u.ratios.getOrDefault(id, 0)));
        return BackendServer.ok(BackendServer.obj("id", id, "ratio", u.ratios.get(id)));
    }

    /** A sign-up task as the user sees it: their apply state (0 none), audit levels, applied count. */
    private JsonObject applyJson(JsonObject a, UserState u) {
        JsonObject o = a.deepCopy();
        JsonObject mine = u.applies.get(a.get("id").getAsInt());
        o.addProperty("apply", mine == null ? 0 : mine.get("apply").getAsInt());
        o.add("apply_level_infos", mine == null ? new JsonArray() : mine.get("apply_level_infos"));
        o.addProperty("current_apply_user", applied(a));
        return o;
    }

    private int applied(JsonObject a) {
        int n = a.get("current_apply_user").getAsInt();
        for (UserState u : users.values()) {
            JsonObject mine = u.applies.get(a.get("id").getAsInt());
            if (mine != null && mine.get("apply").getAsInt() >= 100) {
                n++;
            }
        }
        return n;
    }

    /** survey/applysystem/learner/ {apply_system, usertask, apply_type}: 50 signs up (reviewing at level 1 when audited), 20 withdraws. */
    private BackendServer.Resp apply(BackendServer.Req r) {
        JsonObject a = applySystems.get(Integer.valueOf(String.valueOf(r.b("apply_system"))));
        if (a == null) {
            return BackendServer.status(404, "Not found.");
        }
        UserState u = state(r);
        int id = a.get("id").getAsInt();
        JsonObject mine = u.applies.get(id);
        int current = mine == null ? 0 : mine.get("apply").getAsInt();
        String type = r.b("apply_type");
        int item = Integer.parseInt(String.valueOf(r.b("usertask")));
        if ("50".equals(type)) {
            if (current >= 100) {
                return BackendServer.ok(BackendServer.obj("code", 40802, "detail", "You have already signed up."));
            }
            if (applied(a) >= a.get("max_user").getAsInt()) {
                return BackendServer.ok(BackendServer.obj("code", 40801, "detail", "No places left."));
            }
            boolean audit = a.get("is_audit").getAsBoolean();
            JsonArray levels = new JsonArray();
            if (audit) {
                levels.add(BackendServer.obj("level", "1", "apply_status", 100));
            }
            u.applies.put(id, BackendServer.obj("apply", audit ? 100 : 300, "apply_level_infos", levels));
            if (planOf(u, item) != null) {
                setRatio(u, item, audit ? 50 : 100);
            }
            return BackendServer.ok(BackendServer.obj("code", 0, "detail", "Success"));
        }
        if ("20".equals(type)) {
            u.applies.put(id, BackendServer.obj("apply", 20, "apply_level_infos", new JsonArray()));
            if (planOf(u, item) != null) {
                setRatio(u, item, 100);
            }
            return BackendServer.ok(BackendServer.obj("code", 0, "detail", "Success"));
        }
        return BackendServer.status(400, "Unknown apply_type.");
    }

    /** survey/notice/{id}/?task=: the notice, media as full URLs; a notice without a question counts as done once read. */
    private BackendServer.Resp notice(BackendServer.Req r) {
        JsonObject n = notices.get(Integer.valueOf(r.match.group(1)));
        if (n == null) {
            return BackendServer.status(404, "Not found.");
        }
        JsonObject o = n.deepCopy();
        for (String k : new String[]{"content_vid", "content_pdf", "content_pic"}) {
            String v = o.get(k).getAsString();
            if (!v.isEmpty() && !v.startsWith("http")) {
                o.addProperty(k, server.host() + v);
            }
        }
        UserState u = state(r);
        if (n.get("feedback_question").getAsString().isEmpty()) {
            for (Map.Entry<Integer, JsonObject> e : items.entrySet()) {
                if ("notice".equals(e.getValue().get("type").getAsString())
                        && e.getValue().getAsJsonObject("content").get("id").getAsInt() == n.get("id").getAsInt()
                        && planOf(u, e.getKey()) != null) {
                    setRatio(u, e.getKey(), 100);
                }
            }
        }
        return BackendServer.ok(o);
    }

    /** survey/notice/noticeresult/{id}/ {choice} or {answer}: the user's answer to the notice's question; done. */
    private BackendServer.Resp answer(BackendServer.Req r) {
        int item = Integer.parseInt(r.match.group(1)) - 5000;
        UserState u = state(r);
        JsonObject c = items.get(item);
        if (c == null || planOf(u, item) == null || !"notice".equals(c.get("type").getAsString())) {
            return BackendServer.status(404, "Not found.");
        }
        JsonObject n = notices.get(c.getAsJsonObject("content").get("id").getAsInt());
        String given = n.get("question_type").getAsInt() == 1 ? r.b("choice") : r.b("answer");
        boolean valid = given != null && !given.trim().isEmpty();
        if (valid && n.get("question_type").getAsInt() == 1) {
            valid = false;
            for (JsonElement f : n.getAsJsonArray("feedback_candidates")) {
                valid |= f.getAsJsonObject().get("order").getAsString().equals(given);
            }
        }
        if (!valid) {
            return BackendServer.status(400, "No valid answer.");
        }
        u.answers.put(item, given);
        setRatio(u, item, 100);
        return BackendServer.ok(BackendServer.obj("code", 0, "detail", "Success"));
    }
}
