// content.php of the backend stand-in (stubs/server): one content record's detail (conview; auction lots with their live
// state, goods and lots with serverTime) and its comments (commentlist), the publish permission (getAddCfg), a new cigar
// for the catalogue (saveBaike) and a consigned auction lot (saveauction); what users do with
// content: a comment's thread (commentView), comment or reply (commentsave; repid: the top comment a reply belongs to),
// like a content or a comment (praise, a toggle; "praises" rows with commentid 0 for the content itself), collect
// (addfav/delfav), delete own content (del), report (inform, kept in "informs"), count a share (upShareCount).
// Publishing: a post (save: new, the user's own edited, or a forward with retid) and the topic names offered as
// picture tags (optionaltopic).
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
        on("criticsList", this::criticsList);
        on("save", this::save);
        on("optionaltopic", this::optionaltopic);
        on("commentView", this::commentView);
        on("commentsave", this::commentsave);
        on("praise", this::praise);
        on("addfav", r -> fav(r, true));
        on("delfav", r -> fav(r, false));
        on("del", this::del);
        on("inform", this::inform);
        on("upShareCount", this::upShareCount);
        on("saveauction", this::saveauction);
    }

    /** q: cid, token? → data: the record (a cigar with its averaged scores and the viewer's rating); the viewer's history records it. */
    JsonObject conview(Req r) {
        JsonObject me = viewer(r);
        JsonObject c = store.find("content", r.num("cid", 0));
        if (c == null) return fail("内容不存在或已删除");
        if (!r.str("qType").equals("refresh")) c.addProperty("hits", Store.num(c, "hits") + 1); // not the auction detail's polls
        if (me != null && !r.str("qType").equals("refresh")) {
            final int uid = Store.num(me, "id"), cid = Store.num(c, "id");
            store.table("history").removeIf(h -> Store.num(h, "uid") == uid && Store.num(h, "cid") == cid);
            JsonObject h = new JsonObject();
            h.addProperty("uid", uid);
            h.addProperty("cid", cid);
            h.addProperty("seeTime", Store.now());
            store.insert("history", h);
        }
        JsonObject v = Store.num(c, "contype") == 3 ? BaikeScript.cigarView(store, c, me)
                : Store.num(c, "contype") == 7 ? AuctionScript.view(store, c, me) : store.contentView(c, me);
        JsonObject cigar = store.find("content", Store.num(c, "baike_id"));
        if (cigar != null) v.add("baikeData", store.contentView(cigar, me)); // a post's linked cigar
        JsonObject out = ok("data", v);
        out.addProperty("serverTime", Store.now());
        return out;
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

    /** q: uid, token?, page → the cigar ratings (comments with a score, not on a bar) that user gave, newest first, with the cigar's title and picture (baikeTitle, baikeLitpic). */
    JsonObject criticsList(Req r) {
        JsonObject me = viewer(r);
        final int uid = r.num("uid", 0);
        List<JsonObject> rows = store.select("comments", m -> Store.num(m, "uid") == uid && Store.dbl(m, "colligate_score") > 0
                && Store.num(m, "bar_id") == 0);
        Store.sortDesc(rows, "posttime");
        JsonArray out = new JsonArray();
        for (JsonObject m : rows) {
            JsonObject c = store.find("content", Store.num(m, "cid"));
            JsonObject e = comment(m, c, me);
            e.addProperty("baikeTitle", Store.str(c, "title"));
            e.addProperty("baikeLitpic", Store.str(c, "litpic"));
            e.addProperty("scoreTotal", Store.dbl(m, "colligate_score"));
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

    /** q: commentid ("<cid>-<commentid>" or the id), token, page → data: the comment, list: its replies */
    JsonObject commentView(Req r) {
        JsonObject me = viewer(r);
        String id = r.str("commentid");
        JsonObject m = store.find("comments", Integer.parseInt(id.substring(id.lastIndexOf('-') + 1).trim()));
        if (m == null) return fail("评论不存在或已删除");
        final int mid = Store.num(m, "id");
        List<JsonObject> replies = store.select("comments", x -> Store.num(x, "repid") == mid);
        replies.sort((a, b) -> Integer.compare(Store.num(a, "id"), Store.num(b, "id")));
        JsonArray out = new JsonArray();
        for (JsonObject x : replies) out.add(comment(x, store.find("content", Store.num(x, "cid")), me));
        JsonObject o = store.page(Store.asList(out), r.page());
        o.add("data", thread(m, me));
        return o;
    }

    /** q: cid, repid (the top comment replied to, or 0), content, imglist ([{filepath}]), score?, token → data: the comment */
    JsonObject commentsave(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject c = store.find("content", r.num("cid", 0));
        if (c == null) return fail("内容不存在或已删除");
        if (r.str("content").trim().isEmpty()) return fail("内容不能为空");
        JsonObject m = new JsonObject();
        m.addProperty("cid", Store.num(c, "id"));
        m.addProperty("uid", Store.num(me, "id"));
        m.addProperty("repid", r.num("repid", 0));
        m.addProperty("comment_body", r.str("content"));
        m.addProperty("posttime", Store.now());
        if (r.num("score", 0) > 0) m.addProperty("score", r.num("score", 0));
        JsonArray imgs = new JsonArray();
        if (!r.str("imglist").isEmpty()) {
            for (JsonElement e : new JsonParser().parse(r.str("imglist")).getAsJsonArray()) {
                imgs.add(store.image(Store.str(e.getAsJsonObject(), "filepath")));
            }
        }
        m.add("imglist", imgs);
        store.insert("comments", m);
        return ok("data", thread(m, me));
    }

    /** q: cid, commentid? (a comment's like), token → toggles the viewer's like */
    JsonObject praise(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id"), cid = r.num("cid", 0), commentid = r.num("commentid", 0);
        if (store.find("content", cid) == null) return fail("内容不存在或已删除");
        if (commentid > 0 && store.find("comments", commentid) == null) return fail("评论不存在或已删除");
        boolean removed = store.table("praises").removeIf(p -> Store.num(p, "uid") == uid && Store.num(p, "cid") == cid
                && Store.num(p, "commentid") == commentid);
        if (removed) return ok("已取消");
        JsonObject p = new JsonObject();
        p.addProperty("uid", uid);
        p.addProperty("cid", cid);
        p.addProperty("commentid", commentid);
        p.addProperty("posttime", Store.now());
        store.insert("praises", p);
        return ok("点赞成功");
    }

    /** q: cid, token → adds or removes the viewer's favourite */
    JsonObject fav(Req r, boolean add) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id"), cid = r.num("cid", 0);
        if (store.find("content", cid) == null) return fail("内容不存在或已删除");
        store.table("favs").removeIf(f -> Store.num(f, "uid") == uid && Store.num(f, "cid") == cid);
        if (!add) return ok("已取消收藏");
        JsonObject f = new JsonObject();
        f.addProperty("uid", uid);
        f.addProperty("cid", cid);
        f.addProperty("posttime", Store.now());
        store.insert("favs", f);
        return ok("收藏成功");
    }

    /** q: cid, token → deletes the viewer's own content with its comments, likes and favourites */
    JsonObject del(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int cid = r.num("cid", 0);
        JsonObject c = store.find("content", cid);
        if (c == null) return fail("内容不存在或已删除");
        if (Store.num(c, "uid") != Store.num(me, "id")) return fail("只能删除自己的内容");
        store.table("content").remove(c);
        for (String t : new String[]{"comments", "praises", "favs"}) store.table(t).removeIf(x -> Store.num(x, "cid") == cid);
        return ok("删除成功");
    }

    /** q: cid, cause, token → a report kept for the managers */
    JsonObject inform(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        if (store.find("content", r.num("cid", 0)) == null) return fail("内容不存在或已删除");
        if (r.str("cause").trim().isEmpty()) return fail("请选择举报类型");
        JsonObject i = new JsonObject();
        i.addProperty("uid", Store.num(me, "id"));
        i.addProperty("cid", r.num("cid", 0));
        i.addProperty("cause", r.str("cause"));
        i.addProperty("posttime", Store.now());
        store.insert("informs", i);
        return ok("举报成功");
    }

    /** q: cid, token? → counts a share of the content, or of the bar: a bar's share sends only its id (bar and content ids differ) */
    JsonObject upShareCount(Req r) {
        JsonObject c = store.find("content", r.num("cid", 0));
        if (c == null) c = store.find("bars", r.num("cid", 0));
        if (c == null) return fail("内容不存在或已删除");
        c.addProperty("sharetimes", Store.num(c, "sharetimes") + 1);
        return ok();
    }

    /** A comment with the count of its replies (the head of a thread, a new comment). */
    private JsonObject thread(JsonObject m, JsonObject me) {
        final int id = Store.num(m, "id");
        JsonObject e = comment(m, store.find("content", Store.num(m, "cid")), me);
        e.addProperty("reptimes", store.count("comments", x -> Store.num(x, "repid") == id));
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
        JsonObject c = baikeFields(store, r);
        c.addProperty("contype", 3);
        c.addProperty("uid", Store.num(me, "id"));
        c.addProperty("posttime", Store.now());
        c.addProperty("hits", 0);
        for (String k : BaikeScript.SCORES) c.addProperty(k, 0); // no ratings yet
        c.addProperty("colligate_score", 0);
        JsonArray imgs = c.getAsJsonArray("imgdatalist");
        if (imgs.size() > 0) c.addProperty("litpic", Store.str(imgs.get(0).getAsJsonObject(), "filepath"));
        store.insert("content", c);
        return ok("提交成功");
    }

    /** A consigned lot: q: title, year, pack_date, alcoholic, wine_type, region_name, post_note, chateau_name, barrel_shaped,
     *  wine_note, reserve_price, starttime, overtime (s), base_price, markup, upfiles (JSON [{filepath}]), token. It waits
     *  for the platform's audit (audit=wait) before it shows in the lists. */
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
        JsonArray imgs = upfiles(store, r.str("upfiles"));
        lot.add("imgdatalist", imgs);
        if (imgs.size() > 0) lot.addProperty("litpic", Store.str(imgs.get(0).getAsJsonObject(), "filepath"));
        store.insert("content", lot);
        return ok("提交成功，等待审核");
    }

    /** A time the app sends in seconds (DateTimeUtils.normalizeToMillis turns milliseconds into seconds) or milliseconds. */
    private static long seconds(String t) {
        long v = Long.parseLong("0" + t.replaceAll("\\D", ""));
        return v > 10000000000L ? v / 1000 : v;
    }

    /** The catalogue fields of saveBaike and saveAmend. */
    static JsonObject baikeFields(Store store, Req r) {
        JsonObject c = new JsonObject();
        for (String k : new String[]{"title", "brand", "region", "length", "diameter", "inches", "ring_diameter", "rtype", "cfrom"}) {
            c.addProperty(k, r.str(k));
        }
        c.add("attrList", r.str("attrList").isEmpty() ? new JsonArray() : new JsonParser().parse(r.str("attrList")));
        c.add("imgdatalist", upfiles(store, r.str("upfiles")));
        return c;
    }

    /** The upfiles JSON ([{filepath}]) as an imgdatalist (with sizes), leaving out entries without a path. */
    static JsonArray upfiles(Store store, String json) {
        JsonArray out = new JsonArray();
        if (json.isEmpty()) return out;
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
            String path = Store.str(e.getAsJsonObject(), "filepath");
            if (path.isEmpty()) continue;
            out.add(store.image(path));
        }
        return out;
    }

    /**
     * q/b: title, content, cid (edit own post), baike_id, cate, upfiles [{filepath, imgtags}], videopath, videolitpic,
     * retid (forward; counts a share of that post), only_me, cfrom, token → status, msg
     */
    JsonObject save(Req r) {
        JsonObject u = viewer(r);
        if (u == null) return fail(NEED_LOGIN);
        int uid = Store.num(u, "id");
        JsonObject c;
        if (r.num("cid", 0) > 0) {
            c = store.find("content", r.num("cid", 0));
            if (c == null || Store.num(c, "uid") != uid) return fail("只能编辑自己的帖子");
        } else {
            c = new JsonObject();
            c.addProperty("contype", 1);
            c.addProperty("conformat", 1);
            c.addProperty("uid", uid);
            c.addProperty("posttime", Store.now());
            c.addProperty("hits", 0);
            c.addProperty("cate", r.str("cate").isEmpty() ? "交流" : r.str("cate"));
        }
        c.addProperty("title", r.str("title"));
        c.addProperty("content_body", r.str("content"));
        c.addProperty("cfrom", r.str("cfrom"));
        c.addProperty("only_me", r.num("only_me", 0));
        JsonArray imgs = new JsonArray();
        if (!r.str("upfiles").isEmpty()) {
            for (JsonElement e : new JsonParser().parse(r.str("upfiles")).getAsJsonArray()) {
                JsonObject f = e.getAsJsonObject(), img = store.image(Store.str(f, "filepath"));
                img.add("imgtags", f.has("imgtags") ? f.get("imgtags") : new JsonArray());
                imgs.add(img);
                // a picture tagged with a topic's name files the post under that topic
                for (JsonElement t : img.getAsJsonArray("imgtags")) {
                    String name = Store.str(t.getAsJsonObject(), "name");
                    if (!c.has("topic") && !store.select("topics", tp -> name.equals(Store.str(tp, "topicname"))).isEmpty()) {
                        c.addProperty("topic", name);
                    }
                }
            }
        }
        c.add("imgdatalist", imgs);
        c.remove("video");
        if (!r.str("videopath").isEmpty()) {
            JsonObject v = new JsonObject();
            v.addProperty("filepath", r.str("videopath"));
            v.addProperty("litpic", r.str("videolitpic"));
            c.add("video", v);
        }
        c.remove("baikeData");
        JsonObject cigar = store.find("content", r.num("baike_id", 0));
        if (cigar != null) {
            c.addProperty("baike_id", Store.num(cigar, "id"));
            JsonObject b = new JsonObject();
            for (String k : new String[]{"id", "title", "title2", "litpic", "colligate_score"}) b.add(k, cigar.get(k));
            c.add("baikeData", b);
        }
        JsonObject orig = store.find("content", r.num("retid", 0));
        if (orig != null) {
            c.addProperty("retid", Store.num(orig, "id"));
            orig.addProperty("sharetimes", Store.num(orig, "sharetimes") + 1);
        }
        if (!c.has("id")) store.insert("content", c);
        return ok("发布成功");
    }

    /** → list [{topicname}]: the topics, recommended first */
    JsonObject optionaltopic(Req r) {
        java.util.List<JsonObject> topics = store.select("topics", t -> true);
        Store.sortDesc(topics, "iscommend");
        JsonArray list = new JsonArray();
        for (JsonObject t : topics) {
            JsonObject o = new JsonObject();
            o.addProperty("topicname", Store.str(t, "topicname"));
            list.add(o);
        }
        return ok("list", list);
    }
}
