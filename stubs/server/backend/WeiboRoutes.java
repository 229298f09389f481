// Stand-in for Sina Weibo's OAuth and user API (api.weibo.com), which can't be reached here: it hands out
// access tokens to the Weibo users of weibo.json and answers users/show.json for the tokens it handed out.
// The app and the Weibo SDK stand-in reach it through the `weibo.api` setting (http://127.0.0.1:<port>/api/v1/weibo/).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class WeiboRoutes {

    static void register(BackendServer s) {
        Map<String, JsonObject> users = new ConcurrentHashMap<>();
        try {
            for (JsonElement e : BackendServer.load("weibo.json").getAsJsonArray("users")) {
                users.put(e.getAsJsonObject().get("idstr").getAsString(), e.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // access token → the Weibo user id it was handed out to
        Map<String, String> tokens = new ConcurrentHashMap<>();
        // The sign-in of a Weibo user (the SDK's SSO): a new access token for that user.
        s.on("POST", "weibo/oauth2/access_token", false, r -> {
            String uid = String.valueOf(r.b("uid"));
            if (!users.containsKey(uid)) {
                return error(400, 20003, "User does not exists!");
            }
            String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, uid);
            return BackendServer.ok(BackendServer.obj("access_token", token, "expires_in", 157679999, "uid", uid));
        });
        // A Weibo user's profile, for a token handed out above.
        s.on("GET", "weibo/2/users/show.json", false, r -> {
            if (!tokens.containsKey(String.valueOf(r.q("access_token")))) {
                return error(401, 21332, "invalid_access_token");
            }
            JsonObject u = users.get(String.valueOf(r.q("uid")));
            return u == null ? error(400, 20003, "User does not exists!") : BackendServer.ok(u);
        });
    }

    private static BackendServer.Resp error(int status, int code, String message) {
        return new BackendServer.Resp(status, BackendServer.obj("error", message, "error_code", code));
    }
}
