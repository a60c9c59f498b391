// member.php of the backend stand-in (stubs/server): user profiles.
package server;

import com.google.gson.JsonObject;

final class MemberScript extends Script {
    MemberScript(Backend b) {
        super(b, "/app/member.php");
        on("getinfo", this::getinfo);
        on("praiselist", this::praiselist);
    }

    /** q: token, and uid or nickname for another user's page → data: the user (his own view for himself) */
    JsonObject getinfo(Req r) {
        JsonObject me = viewer(r);
        JsonObject u = r.num("uid", 0) > 0 ? store.user(r.num("uid", 0))
                : !r.str("nickname").isEmpty() ? store.userByLogin(r.str("nickname")) : me;
        if (u == null) return fail(r.num("uid", 0) > 0 || !r.str("nickname").isEmpty() ? "用户不存在" : NEED_LOGIN);
        return ok("data", store.userView(u, me));
    }

    /** q: cid, token, page → the users who liked the content, last like first */
    JsonObject praiselist(Req r) {
        JsonObject me = viewer(r);
        final int cid = r.num("cid", 0);
        java.util.List<JsonObject> praises = store.select("praises", p -> Store.num(p, "cid") == cid && Store.num(p, "commentid") == 0);
        Store.sortDesc(praises, "posttime", "id");
        com.google.gson.JsonArray out = new com.google.gson.JsonArray();
        for (JsonObject p : praises) {
            JsonObject u = store.user(Store.num(p, "uid"));
            if (u != null) out.add(store.relation(u, me));
        }
        return store.page(Store.asList(out), r.page());
    }
}
