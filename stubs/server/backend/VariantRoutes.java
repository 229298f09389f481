// Backend stand-in: the calls of the other variants' screens (the MIDH credit ranking; the PYCF TEI
// count and the YIXIN plan categories and plans are GenericRoutes' calls).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class VariantRoutes {

    private final BackendServer s;
    private final JsonObject data;
    /** Credits and TEI per account name. */
    private final JsonObject credits;

    private VariantRoutes(BackendServer s) throws IOException {
        this.s = s;
        data = BackendServer.load("variants.json");
        credits = data.getAsJsonObject("credits");
    }

    static void register(BackendServer s) {
        try {
            new VariantRoutes(s).routes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void routes() {
        // MIDH: the user's credits and TEI with their ranks, and the credit ranking
        s.on("GET", "user/midh/credit/rank/", true, r -> {
            String me = r.user.get("account_name").getAsString();
            List<String> names = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : credits.entrySet()) {
                names.add(e.getKey());
            }
            names.sort((a, b) -> value(b, "total_credit") - value(a, "total_credit"));
            JsonArray rankings = new JsonArray();
            for (String n : names) {
                JsonObject u = s.users.get(n);
                rankings.add(BackendServer.obj("account_name", n, "real_name",
                        u == null ? n : u.get("real_name").getAsString(), "total_credit", value(n, "total_credit")));
            }
            int teiRank = 1;
            for (String n : names) {
                if (value(n, "tei") > value(me, "tei")) {
                    teiRank++;
                }
            }
            return BackendServer.ok(BackendServer.obj("code", 0, "detail", BackendServer.obj(
                    "total_credit", value(me, "total_credit"), "my_credit_rank", names.indexOf(me) + 1,
                    "tei", value(me, "tei"), "my_tei_rank", teiRank, "credit_rankings", rankings)));
        });
    }

    private int value(String account, String key) {
        JsonObject c = credits.getAsJsonObject(account);
        return c == null ? 0 : c.get(key).getAsInt();
    }
}
