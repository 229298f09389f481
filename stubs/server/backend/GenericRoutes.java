// Backend stand-in: the generic app's calls (password help, register, password change, task
// centre and history, profile and TEI, ...).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class GenericRoutes {

    private final BackendServer s;
    private final JsonObject data;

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
        // the task centre (ongoing plans) and the history (status=2), filtered and paged
        s.on("GET", "notification/learner/usertask/ongoing-plan/", true, r -> {
            List<JsonElement> rows = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("plans")) {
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
                    return BackendServer.ok(e);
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
                return BackendServer.status(403, "Not yours.");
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
        // the news list: newest first, paged
        s.on("GET", "news/", true, r -> {
            List<JsonElement> rows = new ArrayList<>();
            data.getAsJsonArray("news").forEach(rows::add);
            return BackendServer.ok(page(r, rows));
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
            return BackendServer.ok(BackendServer.obj("code", 0));
        });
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
