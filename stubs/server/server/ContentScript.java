// content.php of the backend stand-in (stubs/server): one content record's detail (conview) and its comments
// (commentlist), the publish permission (getAddCfg) and a new cigar for the catalogue (saveBaike).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

final class ContentScript extends Script {
    ContentScript(Backend b) {
        super(b, "/app/content.php");
        on("conview", this::conview);
        on("commentlist", this::commentlist);
        on("getAddCfg", this::getAddCfg);
        on("saveBaike", this::saveBaike);
    }

    /** q: cid, token? → data: the record (a cigar with its averaged scores and the viewer's rating); the viewer's history records it. */
    JsonObject conview(Req r) {
        JsonObject me = viewer(r);
        JsonObject c = store.find("content", r.num("cid", 0));
        if (c == null) return fail("内容不存在或已删除");
        c.addProperty("hits", Store.num(c, "hits") + 1);
        if (me != null) {
            final int uid = Store.num(me, "id"), cid = Store.num(c, "id");
            store.table("history").removeIf(h -> Store.num(h, "uid") == uid && Store.num(h, "cid") == cid);
            JsonObject h = new JsonObject();
            h.addProperty("uid", uid);
            h.addProperty("cid", cid);
            h.addProperty("seeTime", Store.now());
            store.insert("history", h);
        }
        JsonObject v = Store.num(c, "contype") == 3 ? BaikeScript.cigarView(store, c, me) : store.contentView(c, me);
        return ok("data", v);
    }

    /** q: cid, token?, page → the comments on it (oldest first) with userData, imglist and their replies (repList). */
    JsonObject commentlist(Req r) {
        JsonObject me = viewer(r);
        final int cid = r.num("cid", 0);
        JsonObject c = store.find("content", cid);
        List<JsonObject> rows = store.select("comments", m -> Store.num(m, "cid") == cid && Store.num(m, "repid") == 0);
        JsonArray out = new JsonArray();
        for (JsonObject m : rows) {
            JsonObject e = comment(m, c, me);
            final int id = Store.num(m, "id");
            JsonArray reps = new JsonArray();
            for (JsonObject rep : store.select("comments", x -> Store.num(x, "repid") == id)) reps.add(comment(rep, c, me));
            e.add("repList", reps);
            e.addProperty("reptimes", reps.size());
            out.add(e);
        }
        return store.page(Store.asList(out), r.page());
    }

    private JsonObject comment(JsonObject m, JsonObject c, JsonObject me) {
        final int id = Store.num(m, "id");
        JsonObject e = m.deepCopy();
        JsonObject u = store.user(Store.num(m, "uid"));
        e.add("userData", u == null ? new JsonObject() : store.relation(u, me));
        e.addProperty("con_uid", Store.num(c, "uid"));
        if (!e.has("imglist")) e.add("imglist", new JsonArray());
        List<JsonObject> praises = store.select("praises", p -> Store.num(p, "commentid") == id);
        e.addProperty("praisetimes", praises.size());
        e.addProperty("isPraise", me != null && praises.stream().anyMatch(p -> Store.num(p, "uid") == Store.num(me, "id")) ? 1 : 0);
        return e;
    }

    /** q: contype, token → data{canAdd, canSendNum, surplusSendNum, sendMinLevel, sendNeedPhone, sendNeedWeixin, timeLimit,
     * sendRule, myUserInfo}: the rules of setting addCfg (per contype) against the viewer and what he sent today. */
    JsonObject getAddCfg(Req r) {
        final JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int contype = r.num("contype", 1);
        JsonObject cfg = store.setting("addCfg").has(String.valueOf(contype))
                ? store.setting("addCfg").getAsJsonObject(String.valueOf(contype)) : new JsonObject();
        final long today = Store.now() - Store.now() % 86400;
        int perDay = cfg.has("canSendNum") ? Store.num(cfg, "canSendNum") : 10;
        int sent = store.count("content", x -> Store.num(x, "uid") == Store.num(me, "id") && Store.num(x, "contype") == contype
                && Store.num(x, "posttime") >= today);
        JsonObject d = new JsonObject();
        d.addProperty("canSendNum", perDay);
        d.addProperty("surplusSendNum", Math.max(0, perDay - sent));
        d.addProperty("sendMinLevel", Store.num(cfg, "sendMinLevel"));
        d.addProperty("sendNeedPhone", Store.num(cfg, "sendNeedPhone"));
        d.addProperty("sendNeedWeixin", Store.num(cfg, "sendNeedWeixin"));
        d.addProperty("timeLimit", 0);
        d.addProperty("sendRule", Store.str(cfg, "sendRule"));
        d.add("myUserInfo", store.userView(me, me));
        boolean can = Store.num(me, "userlock") == 0 && perDay > sent
                && Store.num(me, "vip_level") >= Store.num(cfg, "sendMinLevel")
                && (Store.num(cfg, "sendNeedPhone") == 0 || !Store.str(me, "phone").isEmpty())
                && (Store.num(cfg, "sendNeedWeixin") == 0 || Store.num(me, "bindWx") > 0);
        d.addProperty("canAdd", can ? 1 : 0);
        return ok("data", d);
    }

    /** q: token, title, brand, region, length, diameter, inches, ring_diameter, attrList?, upfiles, rtype=addnew → msg:
     * the cigar joins the catalogue (content of contype 3) at once. */
    JsonObject saveBaike(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        if (r.str("title").trim().isEmpty()) return fail("请填写标题");
        if (store.count("brands", br -> Store.str(br, "name").equals(r.str("brand"))) == 0) return fail("请选择品牌");
        final String title = r.str("title").trim();
        if (store.count("content", x -> Store.num(x, "contype") == 3 && Store.str(x, "title").equals(title)) > 0) return fail("百科中已有该雪茄");
        JsonObject c = baikeFields(r);
        c.addProperty("contype", 3);
        c.addProperty("uid", Store.num(me, "id"));
        c.addProperty("posttime", Store.now());
        c.addProperty("hits", 0);
        JsonArray imgs = c.getAsJsonArray("imgdatalist");
        if (imgs.size() > 0) c.addProperty("litpic", Store.str(imgs.get(0).getAsJsonObject(), "filepath"));
        store.insert("content", c);
        return ok("提交成功");
    }

    /** The catalogue fields of saveBaike and saveAmend. */
    static JsonObject baikeFields(Req r) {
        JsonObject c = new JsonObject();
        for (String k : new String[]{"title", "brand", "region", "length", "diameter", "inches", "ring_diameter", "rtype", "cfrom"}) {
            c.addProperty(k, r.str(k));
        }
        c.add("attrList", r.str("attrList").isEmpty() ? new JsonArray() : new JsonParser().parse(r.str("attrList")));
        c.add("imgdatalist", upfiles(r.str("upfiles")));
        return c;
    }

    /** The upfiles JSON ([{filepath}]) as an imgdatalist (with sizes), leaving out entries without a path. */
    static JsonArray upfiles(String json) {
        JsonArray out = new JsonArray();
        if (json.isEmpty()) return out;
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
            String path = Store.str(e.getAsJsonObject(), "filepath");
            if (path.isEmpty()) continue;
            JsonObject img = new JsonObject();
            img.addProperty("filepath", path);
            img.addProperty("imgwidth", 600);
            img.addProperty("imgheight", 600);
            out.add(img);
        }
        return out;
    }
}
