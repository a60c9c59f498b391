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
