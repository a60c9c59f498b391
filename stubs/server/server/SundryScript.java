// _sundry.php of the backend stand-in (stubs/server): the floating promotion on the main screen (levitate), the hot
// search words (hotsearch: the keywords searched most, counted by Backend from every request's "keywords") and the
// banners heading each news category (huandeng).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class SundryScript extends Script {
    SundryScript(Backend b) {
        super(b, "/app/_sundry.php");
        on("levitate", this::levitate);
        on("hotsearch", this::hotsearch);
        on("huandeng", this::huandeng);
    }

    /** q: connector (a news category), sort=hits? → list: that category's banners (the most read articles first) */
    JsonObject huandeng(Req r) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject f : store.select("focus", f -> Store.str(f, "place").equals(r.str("connector")))) {
            JsonObject c = store.find("content", Integer.parseInt(Store.str(f, "execcmd")));
            rows.add(f.deepCopy());
            rows.get(rows.size() - 1).addProperty("hits", c == null ? 0 : Store.num(c, "hits"));
        }
        if (r.str("sort").equals("hits")) Store.sortDesc(rows, "hits");
        JsonArray list = new JsonArray();
        for (JsonObject f : rows) list.add(f);
        return ok("list", list);
    }

    /** q: token → data: a NotifyMsg.Relate (none when the data holds no promotion) */
    JsonObject levitate(Req r) {
        JsonObject relate = store.setting("levitate");
        return relate.size() == 0 ? ok() : ok("data", relate.deepCopy());
    }

    /** q: token? → list [{keyword}], the ten most searched */
    JsonObject hotsearch(Req r) {
        List<JsonObject> rows = store.select("hotsearch", h -> true);
        Store.sortDesc(rows, "times");
        JsonArray list = new JsonArray();
        for (int i = 0; i < rows.size() && i < 10; i++) {
            JsonObject e = new JsonObject();
            e.addProperty("keyword", Store.str(rows.get(i), "keyword"));
            list.add(e);
        }
        return ok("list", list);
    }

    /** The banners (FocusItem) of one place of the app ("zixun", "baike", ...). */
    static JsonArray focus(Store store, final String place) {
        JsonArray a = new JsonArray();
        for (JsonObject f : store.select("focus", f -> place.equals(Store.str(f, "place")))) a.add(f.deepCopy());
        return a;
    }
}
