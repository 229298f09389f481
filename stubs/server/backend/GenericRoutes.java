// Backend stand-in: the generic app's calls (password help, register, password change, ...).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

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
}
