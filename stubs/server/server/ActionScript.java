// action.php of the backend stand-in (stubs/server): settoken renews a valid token at app start.
package server;

import com.google.gson.JsonObject;

final class ActionScript extends Script {
    ActionScript(Backend b) {
        super(b, "/app/action.php");
        on("settoken", this::settoken);
    }

    /** q: token → token, tokenExpDay (a new token; the old one stays good until it ages out) */
    JsonObject settoken(Req r) {
        JsonObject u = viewer(r);
        if (u == null) return fail(NEED_LOGIN);
        JsonObject o = ok();
        o.addProperty("token", store.issueToken(Store.num(u, "id")));
        o.addProperty("tokenExpDay", Store.TOKEN_DAYS);
        return o;
    }
}
