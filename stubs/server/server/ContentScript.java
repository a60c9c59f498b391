// content.php of the backend stand-in (stubs/server): one content item (conview: posts, news, goods, cigars, auction
// lots with their live state; it counts the view and records the viewer's history), its comments, and consigned lots.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class ContentScript extends Script {
    ContentScript(Backend b) {
        super(b, "/app/content.php");
        on("conview", this::conview);
        on("commentlist", this::commentlist);
        on("saveauction", this::saveauction);
    }

    /** A consigned lot (content.php saveauction): q: title, year, pack_date, alcoholic, wine_type, region_name, post_note,
     *  chateau_name, barrel_shaped, wine_note, reserve_price, starttime, overtime (s), base_price, markup, upfiles (JSON
     *  [{filepath}]), token. It waits for the platform's audit (audit=wait) before it shows in the lists. */
    JsonObject saveauction(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        long start = seconds(r.str("starttime")), over = seconds(r.str("overtime"));
        if (r.str("title").trim().isEmpty()) return fail("请输入标题");
        if (over <= start || over <= Store.now()) return fail("结束时间必须晚于开始时间和现在");
        if (!r.str("base_price").matches("\\d+(\\.\\d+)?") || Double.parseDouble(r.str("base_price")) <= 0) return fail("请输入起拍价");
        JsonObject lot = new JsonObject();
        lot.addProperty("contype", 7);
        lot.addProperty("uid", Store.num(me, "id"));
        for (String k : new String[]{"title", "year", "pack_date", "alcoholic", "wine_type", "region_name", "post_note", "chateau_name", "barrel_shaped", "wine_note", "cfrom"}) {
            lot.addProperty(k, r.str(k));
        }
        lot.addProperty("surface", r.str("year"));
        lot.addProperty("content_body", r.str("post_note"));
        for (String k : new String[]{"base_price", "markup", "reserve_price"}) lot.addProperty(k, r.str(k).isEmpty() ? "0" : r.str(k));
        lot.addProperty("starttime", start);
        lot.addProperty("overtime", over);
        lot.addProperty("posttime", Store.now());
        lot.addProperty("audit", "wait");
        JsonArray imgs = new JsonArray();
        if (!r.str("upfiles").isEmpty()) {
            for (com.google.gson.JsonElement f : new com.google.gson.JsonParser().parse(r.str("upfiles")).getAsJsonArray()) {
                JsonObject img = new JsonObject();
                img.addProperty("filepath", Store.str(f.getAsJsonObject(), "filepath"));
                imgs.add(img);
            }
        }
        lot.add("imgdatalist", imgs);
        if (imgs.size() > 0) lot.addProperty("litpic", Store.str(imgs.get(0).getAsJsonObject(), "filepath"));
        store.insert("content", lot);
        return ok("提交成功，等待审核");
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

    /** A time the app sends in seconds (DateTimeUtils.normalizeToMillis turns milliseconds into seconds) or milliseconds. */
    private static long seconds(String t) {
        long v = Long.parseLong("0" + t.replaceAll("\\D", ""));
        return v > 10000000000L ? v / 1000 : v;
    }

    private JsonObject commentView(JsonObject m, JsonObject me) {
        JsonObject v = m.deepCopy();
        JsonObject u = store.user(Store.num(m, "uid"));
        v.add("userData", u == null ? new JsonObject() : store.relation(u, me));
        return v;
    }
}
