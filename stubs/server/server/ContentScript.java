// content.php of the backend stand-in (stubs/server): one piece of content and what users do with it: view it (with its
// author, likers, counts; logged as history), its comments and reply threads, comment, like a content or a comment,
// collect, delete own content, report, count a share. Comments live in the "comments" table (repid: the top comment
// a reply belongs to, 0 for a top comment), likes in "praises" (commentid 0 for the content itself), favourites in
// "favs", reports in "informs".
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
        on("commentView", this::commentView);
        on("commentsave", this::commentsave);
        on("praise", this::praise);
        on("addfav", r -> fav(r, true));
        on("delfav", r -> fav(r, false));
        on("del", this::del);
        on("inform", this::inform);
        on("upShareCount", this::upShareCount);
    }

    /** q: cid, token? → data: the content (baikeData: the linked cigar); counts a hit and the viewer's history */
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
        JsonObject v = store.contentView(c, me);
        JsonObject cigar = store.find("content", Store.num(c, "baike_id"));
        if (cigar != null) v.add("baikeData", store.contentView(cigar, me));
        return ok("data", v);
    }

    /** q: cid, token, page → the top comments, oldest first, each with its replies (repList) */
    JsonObject commentlist(Req r) {
        JsonObject me = viewer(r);
        final int cid = r.num("cid", 0);
        List<JsonObject> top = store.select("comments", m -> Store.num(m, "cid") == cid && Store.num(m, "repid") == 0);
        top.sort((a, b) -> Integer.compare(Store.num(a, "id"), Store.num(b, "id")));
        JsonArray out = new JsonArray();
        for (JsonObject m : top) out.add(commentJson(m, me, true));
        return store.page(Store.asList(out), r.page());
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
        for (JsonObject x : replies) out.add(commentJson(x, me, false));
        JsonObject o = store.page(Store.asList(out), r.page());
        o.add("data", commentJson(m, me, false));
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
                JsonObject i = new JsonObject();
                i.addProperty("filepath", Store.str(e.getAsJsonObject(), "filepath"));
                i.addProperty("imgwidth", 400);
                i.addProperty("imgheight", 300);
                imgs.add(i);
            }
        }
        m.add("imglist", imgs);
        store.insert("comments", m);
        return ok("data", commentJson(m, me, false));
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

    /** q: cid, token? → counts a share of the content */
    JsonObject upShareCount(Req r) {
        JsonObject c = store.find("content", r.num("cid", 0));
        if (c == null) return fail("内容不存在或已删除");
        c.addProperty("sharetimes", Store.num(c, "sharetimes") + 1);
        return ok();
    }

    /** A comment as the lists read it: userData, counts, the viewer's like, imglist; with replies for a top comment. */
    private JsonObject commentJson(JsonObject m, JsonObject me, boolean withReplies) {
        final int id = Store.num(m, "id");
        JsonObject o = m.deepCopy();
        JsonObject author = store.user(Store.num(m, "uid"));
        o.add("userData", author == null ? new JsonObject() : store.relation(author, me));
        JsonObject c = store.find("content", Store.num(m, "cid"));
        o.addProperty("con_uid", Store.num(c, "uid"));
        List<JsonObject> praises = store.select("praises", p -> Store.num(p, "commentid") == id);
        o.addProperty("praisetimes", praises.size());
        o.addProperty("isPraise", me != null && praises.stream().anyMatch(p -> Store.num(p, "uid") == Store.num(me, "id")) ? 1 : 0);
        List<JsonObject> replies = store.select("comments", x -> Store.num(x, "repid") == id);
        replies.sort((a, b) -> Integer.compare(Store.num(a, "id"), Store.num(b, "id")));
        o.addProperty("reptimes", replies.size());
        if (!o.has("imglist")) o.add("imglist", new JsonArray());
        if (withReplies) {
            JsonArray reps = new JsonArray();
            for (JsonObject x : replies) reps.add(commentJson(x, me, false));
            o.add("repList", reps);
        }
        return o;
    }
}
