// member.php of the backend stand-in (stubs/server): user profiles.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class MemberScript extends Script {
    MemberScript(Backend b) {
        super(b, "/app/member.php");
        on("getinfo", this::getinfo);
        on("search", this::search);
        on("getUserShop", this::getUserShop);
        on("list2", r -> users(r, "growth_value"));
        on("expertList", r -> users(r, "auth_expert"));
        on("inform", this::inform);
        on("submitauth", this::submitauth);
        on("praiselist", this::praiselist);
    }

    /** q: token, and uid or nickname for another user's page → data: the user (his own view for himself), isBlack/isNeglect by the viewer, his QR code card */
    JsonObject getinfo(Req r) {
        JsonObject me = viewer(r);
        JsonObject u = r.num("uid", 0) > 0 ? store.user(r.num("uid", 0))
                : !r.str("nickname").isEmpty() ? store.userByLogin(r.str("nickname")) : me;
        if (u == null) return fail(r.num("uid", 0) > 0 || !r.str("nickname").isEmpty() ? "用户不存在" : NEED_LOGIN);
        JsonObject o = store.userView(u, me);
        final int uid = Store.num(u, "id"), by = Store.num(me, "id");
        o.addProperty("isBlack", store.count("blacks", f -> Store.num(f, "uid") == by && Store.num(f, "touid") == uid));
        o.addProperty("shareQrcode", store.base + "/images/qrcode" + uid + "_420x618.png");
        o.addProperty("isNeglect", store.count("neglects", f -> Store.num(f, "uid") == by && Store.num(f, "touid") == uid));
        return ok("data", o);
    }

    /** q: uid → data{shop_name, shop_litpic, shop_about} of his shop; a user without a shop gets a fail. */
    JsonObject getUserShop(Req r) {
        final int uid = r.num("uid", 0);
        for (JsonObject s : store.select("shops", s -> Store.num(s, "uid") == uid)) return ok("data", s.deepCopy());
        return fail("该用户未开店");
    }

    /** Paged users (experts only when sorted by auth_expert), highest first, each with his two latest posts (conList). */
    JsonObject users(Req r, String sort) {
        JsonObject me = viewer(r);
        java.util.List<JsonObject> rows = store.select("users", u -> !sort.equals("auth_expert") || Store.num(u, "auth_expert") == 1);
        Store.sortDesc(rows, sort, "vip_level");
        com.google.gson.JsonArray out = new com.google.gson.JsonArray();
        for (JsonObject u : rows) {
            JsonObject o = store.relation(u, me);
            final int id = Store.num(u, "id");
            java.util.List<JsonObject> posts = store.select("content", c -> Store.num(c, "uid") == id && Store.num(c, "contype") == 1 && Store.num(c, "only_me") == 0);
            Store.sortDesc(posts, "posttime");
            com.google.gson.JsonArray conList = new com.google.gson.JsonArray();
            for (JsonObject c : posts.subList(0, Math.min(2, posts.size()))) {
                JsonObject a = new JsonObject();
                a.addProperty("id", Store.num(c, "id"));
                a.addProperty("title", Store.str(c, "title"));
                conList.add(a);
            }
            o.add("conList", conList);
            out.add(o);
        }
        return store.page(Store.asList(out), r.page());
    }

    /** q: uid, cause, token → a report kept in "reports". */
    JsonObject inform(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        if (store.user(r.num("uid", 0)) == null) return fail("用户不存在");
        if (r.str("cause").trim().isEmpty()) return fail("请填写举报原因");
        JsonObject row = new JsonObject();
        row.addProperty("uid", Store.num(me, "id"));
        row.addProperty("touid", r.num("uid", 0));
        row.addProperty("cause", r.str("cause"));
        row.addProperty("posttime", Store.now());
        store.insert("reports", row);
        return ok("举报成功");
    }

    /** q: realname, mobile, weixin, qq, address, auth_title, auth_type, upfiles, about_me, token → an application in "auths". */
    JsonObject submitauth(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        if (r.str("realname").isEmpty() || r.str("mobile").isEmpty()) return fail("请填写真实姓名和手机号");
        JsonObject row = new JsonObject();
        row.addProperty("uid", Store.num(me, "id"));
        for (String k : new String[]{"realname", "mobile", "weixin", "qq", "address", "auth_title", "auth_type", "upfiles", "about_me"})
            row.addProperty(k, r.str(k));
        row.addProperty("state", 0);
        row.addProperty("posttime", Store.now());
        store.insert("auths", row);
        return ok("提交成功，请等待审核");
    }

    /** q: keywords, token?, page → the users whose nickname holds the keywords, as list rows (Relation) */
    JsonObject search(Req r) {
        JsonObject me = viewer(r);
        JsonArray out = new JsonArray();
        for (JsonObject u : store.select("users", u -> Store.str(u, "nickname").contains(r.str("keywords")))) out.add(store.relation(u, me));
        return store.page(Store.asList(out), r.page());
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
