// baike.php of the backend stand-in (stubs/server): the cigar encyclopedia: the cigar ranking home (shouye) and the
// brands grouped by initial letter (getBrand). Cigars are "content" rows of contype 3; brands are the "brands" table.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class BaikeScript extends Script {
    BaikeScript(Backend b) {
        super(b, "/app/baike.php");
        on("shouye", this::shouye);
        on("getBrand", this::getBrand);
        on("brandView", this::brandView);
        on("saveCritics", this::saveCritics);
        on("saveAmend", this::saveAmend);
    }

    /** q: sort=rmtj (hot: recommended, most viewed) | xpfb (newest) | rpb (best rated), region → list, huandengList, brandList, maxpage */
    JsonObject shouye(Req r) {
        JsonObject me = viewer(r);
        final String region = r.str("region");
        List<JsonObject> cigars = store.select("content", c -> Store.num(c, "contype") == 3 && inRegion(Store.str(c, "region"), region));
        String sort = r.str("sort");
        if (sort.equals("xpfb")) Store.sortDesc(cigars, "posttime");
        else if (sort.equals("rpb")) Store.sortDesc(cigars, "colligate_score", "posttime");
        else Store.sortDesc(cigars, "iscommend", "hits", "posttime");
        JsonObject o = store.page(Store.asList(store.contentViews(cigars, me)), r.page());
        o.add("huandengList", SundryScript.focus(store, "baike"));
        o.add("brandList", brands(store.select("brands", br -> Store.num(br, "iscommend") == 1 && inRegion(Store.str(br, "region"), region))));
        return o;
    }

    /** q: region?, keywords? → data{letterList [{index, title, list [brand]}], commendList{list}, maxpage} (one page) */
    JsonObject getBrand(Req r) {
        final String region = r.str("region"), keywords = r.str("keywords");
        List<JsonObject> rows = store.select("brands", br -> inRegion(Store.str(br, "region"), region)
                && (keywords.isEmpty() || Store.str(br, "name").contains(keywords)
                || Store.str(br, "name_en").toLowerCase().contains(keywords.toLowerCase())));
        Map<String, JsonArray> byLetter = new TreeMap<String, JsonArray>((a, b) -> a.equals("#") ? 1 : b.equals("#") ? -1 : a.compareTo(b));
        for (JsonObject br : rows) {
            String name = Store.str(br, "name_en").toUpperCase();
            String letter = !name.isEmpty() && name.charAt(0) >= 'A' && name.charAt(0) <= 'Z' ? name.substring(0, 1) : "#";
            if (!byLetter.containsKey(letter)) byLetter.put(letter, new JsonArray());
            byLetter.get(letter).add(br.deepCopy());
        }
        JsonArray letterList = new JsonArray();
        if (r.page() == 1) {
            for (Map.Entry<String, JsonArray> e : byLetter.entrySet()) {
                JsonObject set = new JsonObject();
                set.addProperty("index", e.getKey());
                set.addProperty("title", e.getKey());
                set.add("list", e.getValue());
                letterList.add(set);
            }
        }
        JsonObject commend = new JsonObject();
        commend.add("list", brands(store.select("brands", br -> Store.num(br, "iscommend") == 1 && inRegion(Store.str(br, "region"), region))));
        JsonObject data = new JsonObject();
        data.add("letterList", letterList);
        data.add("commendList", commend);
        data.addProperty("maxpage", 1);
        return ok("data", data);
    }

    /** q: brand (its name), token? → data{name, name_en, litpic, content, logoList, subBaikeList [{brandSub{name}, list [cigar]}]}:
     * the brand's cigars grouped by their series (those without one under 其他雪茄). */
    JsonObject brandView(Req r) {
        final String name = r.str("brand");
        List<JsonObject> found = store.select("brands", br -> Store.str(br, "name").equals(name));
        if (found.isEmpty()) return fail("品牌不存在");
        JsonObject me = viewer(r);
        JsonObject data = found.get(0).deepCopy();
        List<JsonObject> cigars = store.select("content", c -> Store.num(c, "contype") == 3 && Store.str(c, "brand").equals(name));
        Store.sortDesc(cigars, "hits", "posttime");
        Map<String, JsonArray> bySeries = new java.util.LinkedHashMap<String, JsonArray>();
        for (JsonObject c : cigars) {
            String series = Store.str(c, "series").isEmpty() ? "其他雪茄" : Store.str(c, "series");
            if (!bySeries.containsKey(series)) bySeries.put(series, new JsonArray());
            bySeries.get(series).add(cigarView(store, c, me));
        }
        JsonArray sets = new JsonArray();
        for (Map.Entry<String, JsonArray> e : bySeries.entrySet()) {
            JsonObject set = new JsonObject(), sub = new JsonObject();
            sub.addProperty("name", e.getKey());
            set.add("brandSub", sub);
            set.add("list", e.getValue());
            sets.add(set);
        }
        data.add("subBaikeList", sets);
        return ok("data", data);
    }

    /** A cigar as its detail reads it: the scores are the averages of its ratings (comments with scores), when it has any. */
    static JsonObject cigarView(Store store, JsonObject c, JsonObject me) {
        final int cid = Store.num(c, "id");
        JsonObject o = store.contentView(c, me);
        List<JsonObject> rates = store.select("comments", m -> Store.num(m, "cid") == cid && Store.dbl(m, "colligate_score") > 0);
        if (!rates.isEmpty()) {
            for (String k : SCORES) {
                double sum = 0;
                for (JsonObject m : rates) sum += Store.dbl(m, k);
                o.addProperty(k, Math.round(sum / rates.size() * 10) / 10.0);
            }
            double sum = 0;
            for (String k : SCORES) sum += Store.dbl(o, k);
            o.addProperty("colligate_score", Math.round(sum / SCORES.length * 10) / 10.0);
        }
        for (JsonObject m : rates) {
            if (me != null && Store.num(m, "uid") == Store.num(me, "id")) {
                JsonObject mine = myCritics(m);
                mine.addProperty("baike_id", cid);
                o.add("myCritics", mine);
            }
        }
        return o;
    }

    static final String[] SCORES = {"exterior_score", "resistance_score", "burn_score", "taste_score", "aroma_score"};

    /** q: token, baike_id, the five scores (1-5), content?, upfiles? (JSON [{filepath}]), cfrom → msg. One rating per user
     * and cigar; it is kept as a comment on the cigar carrying the scores (so it shows among the cigar's comments). */
    JsonObject saveCritics(Req r) {
        final JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int cid = r.num("baike_id", 0);
        JsonObject cigar = store.find("content", cid);
        if (cigar == null || Store.num(cigar, "contype") != 3) return fail("雪茄不存在");
        if (store.count("comments", m -> Store.num(m, "cid") == cid && Store.num(m, "uid") == Store.num(me, "id")
                && Store.dbl(m, "colligate_score") > 0) > 0) return fail("您已经点评过了");
        JsonObject m = new JsonObject();
        m.addProperty("cid", cid);
        m.addProperty("uid", Store.num(me, "id"));
        m.addProperty("repid", 0);
        m.addProperty("comment_body", r.str("content"));
        String why = saveRating(r, m, SCORES);
        return why != null ? fail(why) : ok("点评成功");
    }

    /** q: token, baike_id, title, brand, region, length, diameter, inches, ring_diameter, attrList?, upfiles?, rtype=correct
     * → msg. The correction is kept for the editors (table amends); the cigar itself is unchanged. */
    JsonObject saveAmend(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject cigar = store.find("content", r.num("baike_id", 0));
        if (cigar == null || Store.num(cigar, "contype") != 3) return fail("雪茄不存在");
        JsonObject a = ContentScript.baikeFields(store, r);
        a.addProperty("baike_id", Store.num(cigar, "id"));
        a.addProperty("uid", Store.num(me, "id"));
        a.addProperty("posttime", Store.now());
        store.insert("amends", a);
        return ok("纠错已提交，感谢您的反馈");
    }

    private static JsonArray brands(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject br : rows) a.add(br.deepCopy());
        return a;
    }

    /** The app's region tabs: "" all, 古巴 Cuban, 中国 Chinese, 非古 neither. */
    static boolean inRegion(String region, String tab) {
        if (tab.isEmpty()) return true;
        if (tab.equals("非古")) return !region.equals("古巴") && !region.equals("中国");
        return tab.equals(region);
    }
}
