// user_relation.php of the backend stand-in (stubs/server): the invite actions. Each user has an invitecode; a user
// may once enter someone else's code, which makes that one his inviter (users' inviteuid) and gives the inviter the
// reward points of setting "invite" (with the share link, title and text).
package server;

import com.google.gson.JsonObject;

final class UserRelationScript extends Script {
    UserRelationScript(Backend b) {
        super(b, "/app/user_relation.php");
        on("myinvitecode", this::myinvitecode);
        on("inputinvitecode", this::inputinvitecode);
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
