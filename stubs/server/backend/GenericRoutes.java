// Backend stand-in: the generic app's calls (password help, register, password change, task
// centre and history, profile and TEI, news, plan tasks and invitations, ...). A plan item names its course,
// exam or survey by id and is filled as the task area fills its own (TaskRoutes.fill).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class GenericRoutes {

    private final BackendServer s;
    private final JsonObject data;
    private final Map<String, JsonObject> mobileTasks = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> coursePlans = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> materials = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(170);

    private GenericRoutes(BackendServer s) throws IOException {
        this.s = s;
        data = BackendServer.load("generic.json");
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            s.users.putIfAbsent(u.get("account_name").getAsString(), u);
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("tei").entrySet()) {
            if (s.users.containsKey(e.getKey())) {
                s.users.get(e.getKey()).add("tei", e.getValue());
            }
        }
    }

    static void register(BackendServer s) {
        GenericRoutes g;
        try {
            g = new GenericRoutes(s);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.areas.put("generic", g);
        g.routes();
    }

    private void routes() {
        // forgotten password: the new one goes to the phone (type 0) or, without one, to the email (type 1)
        s.on("POST", "user/forgetpwd/", false, r -> {
            JsonObject u = s.users.get(String.valueOf(r.b("username")));
            if (u == null) {
                return BackendServer.ok(BackendServer.obj("code", 4004));
            }
            int type = u.get("phone").getAsString().isEmpty() ? 1 : 0;
            return BackendServer.ok(BackendServer.obj("code", 0, "detail", BackendServer.obj("type", type)));
        });
        s.on("GET", "company/organization/", false, r -> BackendServer.ok(BackendServer.obj("results", data.get("organizations"))));
        s.on("GET", "user/attribute/", false, r -> BackendServer.ok(BackendServer.obj("results", data.get("attributes"))));
        // a new user logs in with the phone number; phone and email are each taken once
        s.on("POST", "user/user-register/", false, r -> {
            String phone = r.b("phone");
            String email = r.b("email");
            for (JsonObject u : s.users.values()) {
                if (phone.equals(u.get("phone").getAsString())) {
                    return BackendServer.ok(BackendServer.obj("code", 4001));
                }
                if (email.equals(u.get("email").getAsString())) {
                    return BackendServer.ok(BackendServer.obj("code", 4002));
                }
            }
            JsonObject u = BackendServer.obj("account_name", phone, "password", r.b("password"),
                    "u_id", 3000 + s.users.size(), "ue_id", 7000 + s.users.size(),
                    "nick_name", r.b("real_name"), "real_name", r.b("real_name"), "icon", "",
                    "phone", phone, "email", email, "province", "", "city", "", "gender", 0,
                    "role", "learner", "learner_permissions", new JsonArray(), "permissions", "TSKQUE",
                    "organization", r.b("organization"), "attribute", r.b("attribute"));
            s.users.put(phone, u);
            return BackendServer.ok(BackendServer.obj("code", 0));
        });
        // the task centre (ongoing plans) and the history (status=2) of this area's users, and the
        // plans of a category, filtered and paged; other users' plans are TaskRoutes' answers
        s.on("GET", "notification/learner/usertask/ongoing-plan/", true, r -> {
            if (!own(name(r)) && r.q("category") == null) {
                return null;
            }
            List<JsonElement> rows = new ArrayList<>();
            List<JsonElement> all = planTaskRows(name(r));
            data.getAsJsonArray("plans").forEach(p -> all.add(plan(p.getAsJsonObject(), name(r))));
            for (JsonElement e : all) {
                JsonObject p = e.getAsJsonObject();
                boolean done = p.get("status").getAsInt() == 2;
                if ("2".equals(r.q("status")) != done
                        || r.q("category") != null && !r.q("category").equals(p.get("category").getAsString())
                        || r.q("keyword") != null && !p.get("title").getAsString().contains(r.q("keyword"))
                        || r.q("content") != null && !p.toString().contains("\"type\":\"" + r.q("content") + "\"")) {
                    continue;
                }
                rows.add(p);
            }
            return BackendServer.ok(page(r, rows));
        });
        s.on("GET", "notification/learner/usertask/ongoing-plan/(\\d+)/", true, r -> {
            for (JsonElement e : data.getAsJsonArray("plans")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(r.match.group(1))) {
                    return BackendServer.ok(plan(e.getAsJsonObject(), name(r)));
                }
            }
            return BackendServer.status(404, "Not found.");
        });
        s.on("GET", "course/category/", true, r -> BackendServer.ok(BackendServer.obj("results",
                "plan".equals(r.q("content_type")) ? data.get("plan_categories") : new JsonArray())));
        // the profile (also the TEI screen's source): account, its attributes, TEI and rank
        s.on("GET", "user/account/flat/(\\d+)/", true, r -> {
            JsonObject u = byUeId(r.match.group(1));
            if (u == null) {
                return BackendServer.status(404, "Not found.");
            }
            JsonObject o = s.userJson(u, "");
            o.remove("token");
            o.add("attributes", data.get("account_attributes"));
            o.addProperty("tei", tei(u));
            o.addProperty("total_credit", tei(u));
            o.add("rank", rank(u));
            return BackendServer.ok(o);
        });
        s.on("PUT", "user/account/flat/(\\d+)/", true, r -> {
            JsonObject u = byUeId(r.match.group(1));
            if (u == null || u != r.user) {
                return BackendServer.status(400, "Not yours.");
            }
            for (String k : new String[]{"email", "phone", "icon"}) {
                if (r.b(k) != null) {
                    u.addProperty(k, r.b(k));
                }
            }
            return BackendServer.ok(BackendServer.obj("code", 0));
        });
        s.on("GET", "user/userex/check/", true, r -> {
            String key = r.q("email") != null ? "email" : "phone";
            for (JsonObject u : s.users.values()) {
                if (u != r.user && u.get(key).getAsString().equals(r.q(key))) {
                    return BackendServer.ok(BackendServer.obj("exist", true));
                }
            }
            return BackendServer.ok(BackendServer.obj("exist", false));
        });
        // plan tasks: created in four steps by a planner, sent to groups, done by their members
        s.on("GET", "user/groupex/", true, r -> BackendServer.ok(BackendServer.obj("results", data.get("groups"))));
        s.on("POST", "mobile/mobiletask/", true, r -> {
            JsonObject m = BackendServer.obj("id", ids.incrementAndGet(), "title", r.b("title"), "description", r.b("description"));
            mobileTasks.put(m.get("id").getAsString(), m);
            return BackendServer.ok(m);
        });
        s.on("POST", "course/plan/", true, r -> {
            if (!mobileTasks.containsKey(String.valueOf(r.b("mobiletask")))) {
                return BackendServer.status(400, "No such mobile task.");
            }
            JsonObject p = BackendServer.obj("id", ids.incrementAndGet(), "title", r.b("title"), "mobiletask", r.b("mobiletask"));
            coursePlans.put(p.get("id").getAsString(), p);
            return BackendServer.ok(p);
        });
        s.on("POST", "notification/task/", true, r -> {
            JsonObject p = coursePlans.get(String.valueOf(r.b("object_id")));
            if (p == null || !"plan".equals(r.b("content_type"))) {
                return BackendServer.status(400, "No such plan.");
            }
            JsonObject m = mobileTasks.get(p.get("mobiletask").getAsString());
            JsonObject t = BackendServer.obj("id", ids.incrementAndGet(), "title", r.b("title"),
                    "description", m.get("description"), "creator", name(r), "mobiletask", m.get("id"),
                    "expired_time", r.b("expired_time"), "create_time", "2026-12-17 09:00", "learners", new JsonArray());
            data.getAsJsonArray("plan_tasks").add(t);
            return BackendServer.ok(t);
        });
        s.on("POST", "notification/task/send/", true, r -> {
            JsonObject t = find("plan_tasks", r.b("task"));
            if (t == null || !name(r).equals(t.get("creator").getAsString())) {
                return BackendServer.status(404, "Not found.");
            }
            JsonArray learners = t.getAsJsonArray("learners");
            for (JsonElement g : r.body.getAsJsonArray("groups")) {
                JsonObject group = find("groups", g.getAsString());
                for (JsonElement member : group == null ? new JsonArray() : group.getAsJsonArray("members")) {
                    if (!learners.contains(member) && !member.getAsString().equals(name(r))) {
                        learners.add(member);
                    }
                }
            }
            return BackendServer.ok(BackendServer.obj("code", 0, "count", learners.size()));
        });
        // the planner's own plan tasks, newest first
        s.on("GET", "notification/task/", true, r -> {
            JsonArray mine = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("plan_tasks")) {
                if (name(r).equals(e.getAsJsonObject().get("creator").getAsString())) {
                    mine.add(e);
                }
            }
            JsonArray results = new JsonArray();
            for (int i = mine.size() - 1; i >= 0; i--) {
                results.add(mine.get(i));
            }
            return BackendServer.ok(BackendServer.obj("count", results.size(), "results", results));
        });
        s.on("GET", "notification/user-task-statistic-undone/", true, r -> {
            JsonObject t = find("plan_tasks", r.q("ut_id"));
            JsonArray undone = new JsonArray();
            for (JsonElement l : t == null ? new JsonArray() : t.getAsJsonArray("learners")) {
                JsonObject u = s.users.get(l.getAsString());
                if (u != null && work(t, l.getAsString()) == null) {
                    undone.add(BackendServer.obj("account_name", u.get("account_name"), "real_name", u.get("real_name"), "icon", u.get("icon")));
                }
            }
            return BackendServer.ok(BackendServer.obj("count", undone.size(), "results", undone));
        });
        s.on("GET", "mobile/learner/mobiletask/", true, r -> {
            JsonArray results = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("works")) {
                JsonObject w = e.getAsJsonObject();
                if (w.get("task").getAsString().equals(r.q("task")) && (!"1".equals(r.q("is_good")) || w.get("is_good").getAsBoolean())) {
                    JsonObject u = s.users.get(w.get("owner").getAsString());
                    JsonObject row = w.deepCopy();
                    row.add("owner_info", BackendServer.obj("account_name", u.get("account_name"), "real_name", u.get("real_name"), "icon", u.get("icon")));
                    row.addProperty("conf_url", s.host() + "mobile/mobiletaskwork/" + w.get("id").getAsString() + "/conf/");
                    results.add(row);
                }
            }
            return BackendServer.ok(BackendServer.obj("count", results.size(), "results", results));
        });
        s.on("GET", "mobile/mobiletaskwork/(\\d+)/conf/", true, r -> {
            JsonObject w = find("works", r.match.group(1));
            if (w == null) {
                return BackendServer.status(404, "Not found.");
            }
            return BackendServer.ok(BackendServer.obj("id", w.get("id"), "title", find("plan_tasks", w.get("task").getAsString()).get("title"),
                    "content", w.get("content"), "images", w.get("images"), "is_good", w.get("is_good")));
        });
        // only the planner of the task reviews its works
        s.on("POST", "mobile/mobiletaskworkreview/", true, r -> {
            JsonObject w = find("works", r.b("work"));
            if (w == null) {
                return BackendServer.status(404, "Not found.");
            }
            if (!name(r).equals(find("plan_tasks", w.get("task").getAsString()).get("creator").getAsString())) {
                return BackendServer.status(400, "Not your task.");
            }
            w.addProperty("is_good", r.body.get("is_good").getAsBoolean());
            w.getAsJsonArray("reviews").add(BackendServer.obj("content", r.b("content"), "reviewer", name(r)));
            return BackendServer.ok(BackendServer.obj("code", 0));
        });
        // a learner hands in a work: its text as a material, then the work of the sent task
        s.on("POST", "material/", true, r -> {
            JsonObject m = BackendServer.obj("id", ids.incrementAndGet(), "type", r.b("type"), "content", r.b("content"));
            materials.put(m.get("id").getAsString(), m);
            return BackendServer.ok(m);
        });
        s.on("POST", "mobile/mobiletaskwork/", true, r -> {
            JsonObject t = find("plan_tasks", r.b("task"));
            JsonObject m = materials.get(String.valueOf(r.b("material")));
            if (t == null || m == null || !t.getAsJsonArray("learners").contains(new JsonPrimitive(name(r)))) {
                return BackendServer.status(400, "No such task or material.");
            }
            if (work(t, name(r)) != null) {
                return BackendServer.status(409, "Handed in already.");
            }
            JsonObject w = BackendServer.obj("id", ids.incrementAndGet(), "task", t.get("id"), "owner", name(r),
                    "content", m.get("content"), "images", new JsonArray(), "is_good", false,
                    "create_time", "2026-12-17 09:30", "reviews", new JsonArray());
            data.getAsJsonArray("works").add(w);
            return BackendServer.ok(w);
        });
        // an invitation makes an account for the phone and gives the link to send by SMS
        s.on("POST", "user/account/", true, r -> {
            String phone = r.b("phone");
            if (phone == null || !phone.matches("\\+?[0-9]{5,15}")) {
                return BackendServer.status(400, "Bad phone.");
            }
            for (JsonObject u : s.users.values()) {
                if (phone.equals(u.get("phone").getAsString())) {
                    return BackendServer.status(409, "Exists.");
                }
            }
            String code = UUID.randomUUID().toString().substring(0, 8);
            String real = r.b("real_name") == null ? phone : r.b("real_name");
            s.users.put(phone, BackendServer.obj("account_name", phone, "password", code, "u_id", 3000 + s.users.size(),
                    "ue_id", 7000 + s.users.size(), "nick_name", real, "real_name", real, "icon", "", "phone", phone, "email", "",
                    "province", "", "city", "", "gender", 0, "role", "learner", "learner_permissions", new JsonArray(),
                    "permissions", "TSKQUE", "invited_by", name(r)));
            return BackendServer.ok(BackendServer.obj("link", "http://tenant21.platform.example/invite/" + code + "/"));
        });
        // both passwords come Blowfish-encrypted as at login
        s.on("POST", "user/new-password/", true, r -> {
            String name = r.user.get("account_name").getAsString();
            if (!r.user.get("password").getAsString().equals(BackendServer.decryptPassword(name, r.b("old_password")))) {
                return BackendServer.ok(BackendServer.obj("code", 4008));
            }
            String next = BackendServer.decryptPassword(name, r.b("new_password"));
            if (next == null || next.isEmpty()) {
                return BackendServer.ok(BackendServer.obj("code", 4008));
            }
            r.user.addProperty("password", next);
            r.user.remove("approved_status");
            return BackendServer.ok(BackendServer.obj("code", 0));
        });
    }
    private static String name(BackendServer.Req r) {
        return r.user.get("account_name").getAsString();
    }

    /** The entry of a data list with the id, or null. */
    private JsonObject find(String list, String id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The course that the course item of the plans with this id names, or null. */
    Integer courseOf(int item) {
        for (JsonElement p : data.getAsJsonArray("plans")) {
            for (JsonElement e : p.getAsJsonObject().getAsJsonArray("content")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("id").getAsInt() == item && "course".equals(c.get("type").getAsString())) {
                    return c.getAsJsonObject("content").get("id").getAsInt();
                }
            }
        }
        return null;
    }

    /** A plan as the user sees it: its items filled with the user's ratio, the plan's ratio their mean, status 2 once done. */
    private JsonObject plan(JsonObject p, String user) {
        JsonObject o = p.deepCopy();
        int sum = 0;
        for (JsonElement c : o.getAsJsonArray("content")) {
            sum += ((TaskRoutes) s.areas.get("tasks")).fill(c.getAsJsonObject(), user, 0);
        }
        o.addProperty("ratio", sum / Math.max(1, o.getAsJsonArray("content").size()));
        o.addProperty("status", o.get("ratio").getAsInt() == 100 ? 2 : 1);
        return o;
    }

    private JsonObject work(JsonObject task, String owner) {
        for (JsonElement e : data.getAsJsonArray("works")) {
            JsonObject w = e.getAsJsonObject();
            if (w.get("task").equals(task.get("id")) && w.get("owner").getAsString().equals(owner)) {
                return w;
            }
        }
        return null;
    }

    /** The plan tasks sent to the user, as task-centre rows: ongoing until a work is handed in. */
    /** Whether the user is one of this area's (generic.json). */
    private boolean own(String user) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("account_name").getAsString().equals(user)) {
                return true;
            }
        }
        return false;
    }

    private List<JsonElement> planTaskRows(String user) {
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("plan_tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (!t.getAsJsonArray("learners").contains(new JsonPrimitive(user))) {
                continue;
            }
            boolean done = work(t, user) != null;
            JsonObject content = BackendServer.obj("id", t.get("mobiletask"), "name", t.get("title"), "description", t.get("description"),
                    "big_cover", "", "status", done ? 3 : 1);
            JsonObject item = BackendServer.obj("id", t.get("mobiletask"), "type", "mobiletask", "ratio", done ? 100 : 0,
                    "status", done ? 3 : 1, "content", content);
            JsonArray contents = new JsonArray();
            contents.add(item);
            rows.add(BackendServer.obj("id", t.get("id"), "task", t.get("id"), "title", t.get("title"), "category", "",
                    "status", done ? 2 : 1, "ratio", done ? 100 : 0, "plan_type", 1, "invalid", "false", "order_control", "false",
                    "last_update_time", t.get("create_time"), "expired_time", t.get("expired_time"),
                    "depends", new JsonArray(), "content", contents));
        }
        return rows;
    }

    private JsonObject byUeId(String ueId) {
        for (JsonObject u : s.users.values()) {
            if (u.get("ue_id").getAsString().equals(ueId)) {
                return u;
            }
        }
        return null;
    }

    /** Rank by TEI among all users (company) and among those of the same organization. */
    private JsonObject rank(JsonObject me) {
        int company = 1;
        int org = 1;
        int orgTotal = 0;
        for (JsonObject u : s.users.values()) {
            boolean sameOrg = String.valueOf(u.get("organization")).equals(String.valueOf(me.get("organization")));
            orgTotal += sameOrg ? 1 : 0;
            if (tei(u) > tei(me)) {
                company++;
                org += sameOrg ? 1 : 0;
            }
        }
        return BackendServer.obj("rank_company", company, "total_company", s.users.size(), "rank_org", org, "total_org", orgTotal);
    }

    private int tei(JsonObject u) {
        return u.has("tei") ? u.get("tei").getAsInt() : 0;
    }

    /** One page of rows as the lists read it: count, results, and the absolute next URL or null. */
    private JsonObject page(BackendServer.Req r, List<JsonElement> rows) throws IOException {
        int count = r.q("count") == null ? 20 : Integer.parseInt(r.q("count"));
        int page = r.q("page") == null ? 1 : Integer.parseInt(r.q("page"));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(rows.size(), page * count); i++) {
            results.add(rows.get(i));
        }
        String next = null;
        if (page * count < rows.size()) {
            StringBuilder q = new StringBuilder();
            for (Map.Entry<String, String> e : r.query.entrySet()) {
                if (!e.getKey().equals("page")) {
                    q.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
                }
            }
            next = s.host().replace("/v1/", "/" + r.api + "/") + r.path + "?" + q + "page=" + (page + 1);
        }
        return BackendServer.obj("count", rows.size(), "next", next, "results", results);
    }
}
