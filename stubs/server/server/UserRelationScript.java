// user_relation.php of the backend stand-in (stubs/server): follows, the blacklist and the hidden ("don't see his
// posts") list, each a table of (uid, touid, posttime) rows; the user lists are paged {status, list, maxpage} of users
// as list rows show them (Store.relation); everyone the viewer follows for the @-mention picker (myfollowall).
// Invites: each user has an invitecode; a user may once enter someone else's code, which makes that one his inviter
// (users' inviteuid) and gives the inviter the reward points of setting "invite" (with the share link, title and text).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class UserRelationScript extends Script {
    UserRelationScript(Backend b) {
        super(b, "/app/user_relation.php");
        on("addfollows", r -> link(r, "follows", r.str("adduid"), true));
        on("delfollows", r -> link(r, "follows", r.str("deluid"), false));
        on("addblack", r -> link(r, "blacks", r.str("adduid"), true));
        on("delblack", r -> link(r, "blacks", r.str("deluid"), false));
        on("setNeglect", r -> link(r, "neglects", r.str("uid"), r.num("setVal", 0) == 1));
        on("myfollow", r -> users(r, "follows", false));
        on("followme", r -> users(r, "follows", true));
        on("myblack", r -> users(r, "blacks", false));
        on("myNeglect", r -> users(r, "neglects", false));
        on("commendfollows", this::commendfollows);
        on("mypraise", this::mypraise);
        on("myfollowall", this::myfollowall);
        on("myinvitecode", this::myinvitecode);
        on("inputinvitecode", this::inputinvitecode);
    }

    /** Adds or removes the viewer's rows (uid = viewer, touid) in the table; ids: one user id or several, comma-separated (the list screens' removal). */
    JsonObject link(Req r, String table, String ids, boolean add) {
        final JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id");
        for (String id : ids.split(",")) {
            final int touid = id.trim().matches("\\d+") ? Integer.parseInt(id.trim()) : 0;
            if (store.user(touid) == null) return fail("用户不存在");
            if (touid == uid) return fail("不能对自己操作");
        }
        for (String id : ids.split(",")) {
            final int touid = Integer.parseInt(id.trim());
            List<JsonObject> rows = store.select(table, f -> Store.num(f, "uid") == uid && Store.num(f, "touid") == touid);
            store.table(table).removeAll(rows);
            if (add) {
                JsonObject row = new JsonObject();
                row.addProperty("uid", uid);
                row.addProperty("touid", touid);
                row.addProperty("posttime", Store.now());
                store.table(table).add(row);
            }
        }
        return ok();
    }

    /** The users that uid (or the viewer) links to in the table, or with fans=true the users linking to him; newest first. */
    JsonObject users(Req r, String table, final boolean fans) {
        JsonObject me = viewer(r);
        final int uid = r.num("uid", 0) > 0 ? r.num("uid", 0) : Store.num(me, "id");
        if (uid == 0) return empty();
        List<JsonObject> rows = store.select(table, f -> Store.num(f, fans ? "touid" : "uid") == uid);
        Store.sortDesc(rows, "posttime");
        JsonArray out = new JsonArray();
        for (JsonObject f : rows) {
            JsonObject u = store.user(Store.num(f, fans ? "uid" : "touid"));
            if (u != null) out.add(store.relation(u, me));
        }
        return store.page(Store.asList(out), r.page());
    }

    /** Users the viewer does not follow yet, experts first. */
    JsonObject commendfollows(Req r) {
        final JsonObject me = viewer(r);
        final int uid = Store.num(me, "id");
        List<JsonObject> rows = store.select("users", u -> Store.num(u, "id") != uid && !store.follows(uid, Store.num(u, "id")));
        Store.sortDesc(rows, "auth_expert", "vip_level");
        JsonArray out = new JsonArray();
        for (JsonObject u : rows) out.add(store.relation(u, me));
        return store.page(Store.asList(out), r.page());
    }

    /** The authors of the content the viewer liked. */
    JsonObject mypraise(Req r) {
        final JsonObject me = viewer(r);
        if (me == null) return empty();
        JsonArray out = new JsonArray();
        for (JsonObject p : store.select("praises", p -> Store.num(p, "uid") == Store.num(me, "id") && Store.num(p, "commentid") == 0)) {
            JsonObject u = store.user(Store.num(store.find("content", Store.num(p, "cid")), "uid"));
            if (u != null && !out.contains(store.relation(u, me))) out.add(store.relation(u, me));
        }
        return store.page(Store.asList(out), r.page());
    }

    private JsonObject empty() {
        JsonObject o = store.page(new java.util.ArrayList<JsonObject>(), 1);
        o.addProperty("msg", NEED_LOGIN);
        return o;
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

    /** q: token → data «InviteData»{inviteuid, invitecode, shareurl, inviteTitle, inviteContent, integral (won by inviting), invitenum} */
    JsonObject myinvitecode(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id");
        JsonObject cfg = store.setting("invite"), data = new JsonObject();
        int invited = store.count("users", u -> Store.num(u, "inviteuid") == uid);
        data.addProperty("inviteuid", Store.num(me, "inviteuid"));
        data.addProperty("invitecode", Store.str(me, "invitecode"));
        data.addProperty("shareurl", Store.str(cfg, "shareurl") + "?code=" + Store.str(me, "invitecode"));
        data.addProperty("inviteTitle", Store.str(cfg, "inviteTitle"));
        data.addProperty("inviteContent", Store.str(cfg, "inviteContent") + "：" + Store.str(me, "invitecode"));
        data.addProperty("integral", invited * Store.num(cfg, "reward"));
        data.addProperty("invitenum", invited);
        return ok("data", data);
    }

    /** q: invitecode, token → status, msg; the code's owner becomes the viewer's inviter and wins the reward */
    JsonObject inputinvitecode(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        if (Store.num(me, "inviteuid") != 0) return fail("您已经填写过邀请码了");
        String code = r.str("invitecode").trim();
        JsonObject inviter = null;
        for (JsonObject u : store.table("users")) if (!code.isEmpty() && code.equalsIgnoreCase(Store.str(u, "invitecode"))) inviter = u;
        if (inviter == null) return fail("邀请码不存在");
        if (inviter == me) return fail("不能填写自己的邀请码");
        me.addProperty("inviteuid", Store.num(inviter, "id"));
        inviter.addProperty("integral", Store.num(inviter, "integral") + Store.num(store.setting("invite"), "reward"));
        return ok("填写成功");
    }
}
