// content.php of the backend stand-in (stubs/server): one content item (conview: posts, news, goods, cigars, auction
// lots with their live state; it counts the view and records the viewer's history) and its comments.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class ContentScript extends Script {
    ContentScript(Backend b) {
        super(b, "/app/content.php");
        on("conview", this::conview);
        on("commentlist", this::commentlist);
    }

    /** q: cid, token?, qType=refresh? → data: the item, serverTime */
    JsonObject conview(Req r) {
        JsonObject me = viewer(r);
        JsonObject c = store.find("content", r.num("cid", 0));
        if (c == null) return fail("内容不存在或已删除");
        if (!r.str("qType").equals("refresh")) {
            c.addProperty("hits", Store.num(c, "hits") + 1);
            if (me != null) {
                final int uid = Store.num(me, "id"), cid = Store.num(c, "id");
                store.table("history").removeIf(h -> Store.num(h, "uid") == uid && Store.num(h, "cid") == cid);
                JsonObject h = new JsonObject();
                h.addProperty("uid", uid);
                h.addProperty("cid", cid);
                h.addProperty("seeTime", Store.now());
                store.table("history").add(h);
            }
        }
        JsonObject out = ok("data", Store.num(c, "contype") == 7 ? AuctionScript.view(store, c, me) : store.contentView(c, me));
        out.addProperty("serverTime", Store.now());
        return out;
    }

    /** q: cid → list: its comments, newest first, each with userData and its replies (repList) */
    JsonObject commentlist(Req r) {
        final int cid = r.num("cid", 0);
        JsonObject me = viewer(r);
        List<JsonObject> rows = store.select("comments", m -> Store.num(m, "cid") == cid && Store.num(m, "repid") == 0);
        Store.sortDesc(rows, "posttime", "id");
        JsonArray list = new JsonArray();
        for (JsonObject m : rows) {
            final int id = Store.num(m, "id");
            JsonObject v = commentView(m, me);
            JsonArray reps = new JsonArray();
            for (JsonObject rep : store.select("comments", x -> Store.num(x, "repid") == id)) reps.add(commentView(rep, me));
            v.add("repList", reps);
            v.addProperty("reptimes", reps.size());
            list.add(v);
        }
        return store.page(Store.asList(list), r.page());
    }

    private JsonObject commentView(JsonObject m, JsonObject me) {
        JsonObject v = m.deepCopy();
        JsonObject u = store.user(Store.num(m, "uid"));
        v.add("userData", u == null ? new JsonObject() : store.relation(u, me));
        return v;
    }
}
