// user_relation.php of the backend stand-in (stubs/server): who the viewer follows (table "follows": uid, touid).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class UserRelationScript extends Script {
    UserRelationScript(Backend b) {
        super(b, "/app/user_relation.php");
        on("myfollowall", this::myfollowall);
    }

    /** token → list [{id, nickname, avatar}]: everyone the viewer follows (the @-mention picker) */
    JsonObject myfollowall(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonArray list = new JsonArray();
        for (JsonObject f : store.select("follows", f -> Store.num(f, "uid") == Store.num(me, "id"))) {
            JsonObject u = store.user(Store.num(f, "touid"));
            if (u != null) list.add(store.relation(u, me));
        }
        return ok("list", list);
    }
}
