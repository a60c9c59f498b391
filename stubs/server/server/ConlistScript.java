// conlist.php of the backend stand-in (stubs/server): the paged content lists ({list, maxpage}, pages from 1) of the
// community feed and the news: by contype/cate/uid/keywords with a sort, and the viewer's follows, comments,
// favourites and history. Content of every kind (posts 1, trades 2, cigars 3, news 5, auctions 7) shares the
// "content" table and its ids (cid).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ConlistScript extends Script {
    ConlistScript(Backend b) {
        super(b, "/app/conlist.php");
        on("conlist", this::conlist);
        on("search", this::conlist);
        on("followslist", this::followslist);
        on("mycomment", this::mycomment);
        on("favlist", this::favlist);
        on("seeHistory", this::seeHistory);
        on("only_me", this::onlyMe);
        on("photoList", this::photoList);
        on("topiclist", this::topiclist);
        on("hotlist", this::hotlist);
        on("partakeauctionlist", this::partakeauctionlist);
    }

    /** q: contype (a number; else posts and news), cate, uid, keywords, sort=hits|posttime|iscommend|price_desc|price_asc,
     *  trades: goodsType, priceRange=low-high; lots: time_status, phaseId; token, page (+ serverTime for the countdowns);
     *  sort=hits with no contype: this week's posts (本周热门) */
    JsonObject conlist(Req r) {
        JsonObject me = viewer(r);
        boolean hotWeek = r.str("contype").isEmpty() && r.str("sort").equals("hits");
        List<JsonObject> rows = !hotWeek ? store.table("content")
                : store.select("content", c -> Store.num(c, "contype") == 1 && Store.num(c, "posttime") > Store.now() - 7 * 86400);
        JsonObject out = store.page(Store.asList(views(filter(rows, r, me), me)), r.page());
        out.addProperty("serverTime", Store.now());
        return out;
    }

    /** The mall's hot goods (contype=flashbuy; onlySvip=yes: those with a member price), with the mall banners and entries. */
    JsonObject hotlist(Req r) {
        JsonObject me = viewer(r);
        final boolean svip = r.str("onlySvip").equals("yes");
        List<JsonObject> rows = store.select("content", c -> Store.num(c, "contype") == 2 && (!svip || Store.dbl(c, "svip_price") > 0));
        Store.sortDesc(rows, "hits", "posttime");
        JsonObject out = store.page(Store.asList(views(rows, me)), r.page());
        out.addProperty("serverTime", Store.now());
        JsonArray banners = new JsonArray(), entries = new JsonArray();
        for (JsonObject f : store.table("focus")) {
            if (Store.str(f, "place").equals("trade")) banners.add(f);
            if (!Store.str(f, "place").equals("tradeEntry")) continue;
            JsonObject entry = new JsonObject(), data = f.deepCopy();
            data.addProperty("litpic", Store.str(f, "picurl"));
            entry.addProperty("type", "relate");
            entry.add("data", data);
            entries.add(entry);
        }
        out.add("huandengList", banners);
        out.add("mixList", entries);
        return out;
    }

    /** The lots the viewer has bid on, latest bid first. */
    JsonObject partakeauctionlist(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return emptyList(NEED_LOGIN);
        final int id = Store.num(me, "id");
        List<JsonObject> bids = store.select("bids", b -> Store.num(b, "uid") == id);
        Store.sortDesc(bids, "posttime", "id");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject b : bids) {
            JsonObject c = store.find("content", Store.num(b, "cid"));
            if (c != null && !rows.contains(c)) rows.add(c);
        }
        JsonObject out = store.page(Store.asList(views(rows, me)), r.page());
        out.addProperty("serverTime", Store.now());
        return out;
    }

    /** Content as the lists read it; auction lots with their live price and bids. */
    private JsonArray views(List<JsonObject> rows, JsonObject me) {
        JsonArray a = new JsonArray();
        for (JsonObject c : rows) a.add(Store.num(c, "contype") == 7 ? AuctionScript.view(store, c, me) : store.contentView(c, me));
        return a;
    }

    /** q: topic (id or name), iscommend=1, contype: the content filed under the topic */
    JsonObject topiclist(Req r) {
        JsonObject me = viewer(r);
        final String topic = Store.str(TopicScript.topic(store, r.str("topic")), "topicname");
        final boolean commend = r.num("iscommend", 0) == 1;
        List<JsonObject> rows = store.select("content", c -> !topic.isEmpty() && topic.equals(Store.str(c, "topic"))
                && (!commend || Store.num(c, "iscommend") == 1));
        return store.page(Store.asList(store.contentViews(filter(rows, r, me), me)), r.page());
    }

    /** Posts of the users the viewer follows. */
    JsonObject followslist(Req r) {
        final JsonObject me = viewer(r);
        if (me == null) return emptyList(NEED_LOGIN);
        final int id = Store.num(me, "id");
        List<JsonObject> rows = store.select("content", c -> store.follows(id, Store.num(c, "uid")));
        return store.page(Store.asList(store.contentViews(filter(rows, r, me), me)), r.page());
    }

    /** With uid: that user's comments with the title of what they are on; else the content the viewer commented on. */
    JsonObject mycomment(Req r) {
        JsonObject me = viewer(r);
        final int uid = r.num("uid", 0) > 0 ? r.num("uid", 0) : Store.num(me, "id");
        if (uid == 0) return emptyList(NEED_LOGIN);
        List<JsonObject> comments = store.select("comments", m -> Store.num(m, "uid") == uid);
        Store.sortDesc(comments, "posttime");
        if (r.num("uid", 0) > 0) {
            JsonArray out = new JsonArray();
            for (JsonObject m : comments) {
                JsonObject e = new JsonObject();
                e.addProperty("commentid", Store.num(m, "id"));
                e.addProperty("cid", Store.num(m, "cid"));
                e.addProperty("title", Store.str(store.find("content", Store.num(m, "cid")), "title"));
                e.addProperty("comment_body", Store.str(m, "comment_body"));
                e.addProperty("posttime", Store.str(m, "posttime"));
                out.add(e);
            }
            return store.page(Store.asList(out), r.page());
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject m : comments) {
            JsonObject c = store.find("content", Store.num(m, "cid"));
            if (c != null && !rows.contains(c) && matches(c, r, me)) rows.add(c);
        }
        return store.page(Store.asList(store.contentViews(rows, me)), r.page());
    }

    /** The favourites of uid (or of the viewer), newest first. */
    JsonObject favlist(Req r) {
        JsonObject me = viewer(r);
        final int uid = r.num("uid", 0) > 0 ? r.num("uid", 0) : Store.num(me, "id");
        if (uid == 0) return emptyList(NEED_LOGIN);
        return joined(store.select("favs", f -> Store.num(f, "uid") == uid), "posttime", r, me);
    }

    /** What the viewer has looked at (content.php conview records it), last seen first, with seeTime. */
    JsonObject seeHistory(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return emptyList(NEED_LOGIN);
        final int uid = Store.num(me, "id");
        return joined(store.select("history", h -> Store.num(h, "uid") == uid), "seeTime", r, me);
    }

    /** The viewer's own posts that only he can see. */
    JsonObject onlyMe(Req r) {
        final JsonObject me = viewer(r);
        if (me == null) return emptyList(NEED_LOGIN);
        List<JsonObject> rows = store.select("content", c -> Store.num(c, "only_me") == 1 && Store.num(c, "uid") == Store.num(me, "id"));
        Store.sortDesc(rows, "posttime");
        return store.page(Store.asList(store.contentViews(rows, me)), r.page());
    }

    /** q: uid → his posts with pictures, newest first: {id, posttime, imgList [{filepath}]} (the album). */
    JsonObject photoList(Req r) {
        final JsonObject me = viewer(r);
        final int uid = r.num("uid", 0);
        List<JsonObject> rows = store.select("content", c -> Store.num(c, "uid") == uid && Store.num(c, "contype") == 1
                && c.has("imgdatalist") && c.getAsJsonArray("imgdatalist").size() > 0 && matches(c, r, me));
        Store.sortDesc(rows, "posttime");
        JsonArray out = new JsonArray();
        for (JsonObject c : rows) {
            JsonObject e = new JsonObject();
            e.addProperty("id", Store.num(c, "id"));
            e.addProperty("posttime", Store.num(c, "posttime"));
            e.add("imgList", c.getAsJsonArray("imgdatalist").deepCopy());
            out.add(e);
        }
        return store.page(Store.asList(out), r.page());
    }

    /** The content that the link rows (cid, time) point at, in the order of their time. */
    private JsonObject joined(List<JsonObject> links, String timeKey, Req r, JsonObject me) {
        Store.sortDesc(links, timeKey);
        JsonArray out = new JsonArray();
        for (JsonObject l : links) {
            JsonObject c = store.find("content", Store.num(l, "cid"));
            if (c == null || !matches(c, r, me)) continue;
            JsonObject v = store.contentView(c, me);
            v.addProperty("seeTime", Store.num(l, timeKey));
            out.add(v);
        }
        return store.page(Store.asList(out), r.page());
    }

    private JsonObject emptyList(String msg) {
        JsonObject o = store.page(new ArrayList<JsonObject>(), 1);
        o.addProperty("msg", msg);
        return o;
    }

    /** The rows that match the request's filters, sorted by its sort. */
    List<JsonObject> filter(List<JsonObject> rows, Req r, JsonObject me) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : rows) if (matches(c, r, me)) out.add(c);
        String sort = r.str("sort");
        if (sort.equals("hits")) Store.sortDesc(out, "hits", "posttime");
        else if (sort.equals("posttime")) Store.sortDesc(out, "posttime");
        else if (sort.equals("iscommend")) Store.sortDesc(out, "iscommend", "posttime");
        else if (sort.equals("price_desc")) Store.sortDesc(out, "price");
        else if (sort.equals("price_asc")) { Store.sortDesc(out, "price"); java.util.Collections.reverse(out); }
        else Store.sortDesc(out, "isontop", "posttime");
        return out;
    }

    static boolean matches(JsonObject c, Req r, JsonObject me) {
        String contype = r.str("contype"), cate = r.str("cate"), keywords = r.str("keywords");
        int type = Store.num(c, "contype");
        if (contype.matches("\\d+") ? type != Integer.parseInt(contype) : type != 1 && type != 5) return false;
        if (!cate.isEmpty() && !cate.equals(Store.str(c, "cate"))) return false;
        if (r.action().equals("conlist") && r.num("uid", 0) > 0 && Store.num(c, "uid") != r.num("uid", 0)) return false;
        if (r.str("sort").equals("iscommend") && Store.num(c, "iscommend") != 1) return false;
        if (!r.str("goodsType").isEmpty() && !r.str("goodsType").equalsIgnoreCase(Store.str(c, "goodsType"))) return false;
        if (r.str("priceRange").matches("\\d*-\\d*") && !inRange(Store.dbl(c, "price"), r.str("priceRange"))) return false;
        if (type == 7 && (!AuctionScript.inState(c, r.str("time_status")) || !Store.str(c, "audit").matches("|pass"))) return false;
        if (r.num("phaseId", 0) > 0 && Store.num(c, "phaseId") != r.num("phaseId", 0)) return false;
        if (!keywords.isEmpty() && !Store.str(c, "title").contains(keywords) && !Store.str(c, "content_body").contains(keywords)) return false;
        return Store.num(c, "only_me") != 1 || Store.num(c, "uid") == Store.num(me, "id");
    }

    /** priceRange "low-high" (either end may be empty). */
    private static boolean inRange(double price, String range) {
        String[] lh = (range + " ").split("-");
        return (lh[0].trim().isEmpty() || price >= Double.parseDouble(lh[0].trim())) && (lh[1].trim().isEmpty() || price < Double.parseDouble(lh[1].trim()));
    }
}
