// bar.php of the backend stand-in (stubs/server): the cigar bars (table "bars"): lists by city and sort (barlist), by
// distance from the given position (nearbarlist), the cities that have bars (getcity), one bar (barview) and a rating of
// it (saveCritics: a comment on the bar, cid = the bar's id, with its three scores; the bar's scores become the averages).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class BarScript extends Script {
    static final String[] SCORES = {"environment_score", "service_score", "price_score"};

    BarScript(Backend b) {
        super(b, "/app/bar.php");
        on("barlist", this::barlist);
        on("nearbarlist", this::barlist);
        on("getcity", this::getcity);
        on("barview", this::barview);
        on("saveCritics", this::saveCritics);
    }

    /** q: city?, keywords?, sort=iscommend|avg_spend_desc|avg_spend_asc|nearbarlist, gps_lat, gps_lng, page → list of bars with distance (m) */
    JsonObject barlist(Req r) {
        final String city = r.str("city"), keywords = r.str("keywords");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject b : store.select("bars", b -> (city.isEmpty() || Store.str(b, "city").equals(city))
                && (keywords.isEmpty() || Store.str(b, "title").contains(keywords)))) {
            JsonObject v = b.deepCopy();
            v.addProperty("distance", distance(r, b));
            rows.add(v);
        }
        String sort = r.str("sort");
        if (sort.equals("nearbarlist")) rows.sort((a, b) -> Store.num(a, "distance") - Store.num(b, "distance"));
        else if (sort.startsWith("avg_spend")) {
            rows.sort((a, b) -> Store.num(a, "avg_spend") - Store.num(b, "avg_spend"));
            if (sort.endsWith("desc")) java.util.Collections.reverse(rows);
        } else Store.sortDesc(rows, "iscommend", "colligate_score");
        return store.page(rows, r.page());
    }

    /** Metres from the request's gps_lat/gps_lng to the bar (0 when the request has no position). */
    static int distance(Req r, JsonObject b) {
        double lat = num(r.str("gps_lat")), lng = num(r.str("gps_lng"));
        if (lat == 0 && lng == 0) return 0;
        double la = Math.toRadians(Store.dbl(b, "gps_lat")), lb = Math.toRadians(lat);
        double dl = Math.toRadians(Store.dbl(b, "gps_lng") - lng);
        double c = Math.sin(la) * Math.sin(lb) + Math.cos(la) * Math.cos(lb) * Math.cos(dl);
        return (int) Math.round(6371000 * Math.acos(Math.min(1, c)));
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** → data{allCity [name], hotCity [name]}: the cities with bars; hot ones have a recommended bar. */
    JsonObject getcity(Req r) {
        JsonArray all = new JsonArray(), hot = new JsonArray();
        for (JsonObject b : store.table("bars")) {
            com.google.gson.JsonPrimitive city = new com.google.gson.JsonPrimitive(Store.str(b, "city"));
            if (!all.contains(city)) all.add(city);
            if (Store.num(b, "iscommend") == 1 && !hot.contains(city)) hot.add(city);
        }
        JsonObject d = new JsonObject();
        d.add("allCity", all);
        d.add("hotCity", hot);
        return ok("data", d);
    }

    /** q: bid, token? → data: the bar with its detail (contentData), its share (shareData) and the viewer's rating (myCritics) */
    JsonObject barview(Req r) {
        JsonObject me = viewer(r);
        final int bid = r.num("bid", 0);
        JsonObject b = store.find("bars", bid);
        if (b == null) return fail("茄吧不存在或已删除");
        JsonObject v = b.deepCopy();
        JsonArray content = new JsonArray(); // the detail: its description, then its pictures
        content.add(pictxt("text", Store.str(b, "description"), 0, 0));
        if (b.has("imgdatalist")) for (com.google.gson.JsonElement e : b.getAsJsonArray("imgdatalist")) {
            JsonObject img = e.getAsJsonObject();
            content.add(pictxt("img", Store.str(img, "filepath"), Store.num(img, "imgwidth"), Store.num(img, "imgheight")));
        }
        v.add("contentData", content);
        JsonObject share = new JsonObject(); // what its share sheet shows (Bar reads shareData)
        share.addProperty("title", Store.str(b, "title"));
        share.addProperty("description", Store.str(b, "description"));
        share.addProperty("url", Store.str(b, "shareurl"));
        share.addProperty("litpic", Store.str(b, "litpic"));
        v.add("shareData", share);
        if (me != null) {
            for (JsonObject m : store.select("comments", m -> Store.num(m, "bar_id") == bid && Store.num(m, "uid") == Store.num(me, "id"))) {
                v.add("myCritics", myCritics(m));
            }
        }
        return ok("data", v);
    }

    private static JsonObject pictxt(String type, String con, int w, int h) {
        JsonObject p = new JsonObject();
        p.addProperty("type", type);
        p.addProperty("con", con);
        p.addProperty("w", w);
        p.addProperty("h", h);
        return p;
    }

    /** q: token, bar_id, content, environment_score, service_score, price_score, upfiles? → msg; one rating per user */
    JsonObject saveCritics(Req r) {
        final JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int bid = r.num("bar_id", 0);
        JsonObject bar = store.find("bars", bid);
        if (bar == null) return fail("茄吧不存在或已删除");
        if (store.count("comments", m -> Store.num(m, "bar_id") == bid && Store.num(m, "uid") == Store.num(me, "id")) > 0) return fail("您已经点评过了");
        JsonObject m = new JsonObject();
        m.addProperty("cid", bid);
        m.addProperty("bar_id", bid);
        m.addProperty("uid", Store.num(me, "id"));
        m.addProperty("repid", 0);
        m.addProperty("comment_body", r.str("content"));
        String why = saveRating(r, m, SCORES);
        if (why != null) return fail(why);
        List<JsonObject> rates = store.select("comments", x -> Store.num(x, "bar_id") == bid);
        for (String k : new String[]{"environment_score", "service_score", "price_score", "colligate_score"}) {
            double s = 0;
            for (JsonObject x : rates) s += Store.dbl(x, k);
            bar.addProperty(k, Math.round(s / rates.size() * 10) / 10.0);
        }
        return ok("点评成功");
    }
}
