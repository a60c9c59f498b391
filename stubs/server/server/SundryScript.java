// _sundry.php of the backend stand-in (stubs/server): the floating promotion on the main screen (levitate) and the hot
// search words (hotsearch: the keywords searched most, counted by Backend from every request's "keywords").
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class SundryScript extends Script {
    SundryScript(Backend b) {
        super(b, "/app/_sundry.php");
        on("levitate", this::levitate);
        on("hotsearch", this::hotsearch);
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
