// district.php of the backend stand-in (stubs/server): provinces and their cities (table "districts": id, name,
// level 1 province / 2 city, upid the province's id, findid, hassub), for the area pickers.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class DistrictScript extends Script {
    DistrictScript(Backend b) {
        super(b, "/app/district.php");
        on("getall", r -> list(0));
        on("getson", r -> list(r.num("id", 0)));
    }

    /** getall → data: every district; getson q: id → data: the province's cities */
    JsonObject list(int upid) {
        JsonArray data = new JsonArray();
        for (JsonObject d : store.table("districts")) if (upid == 0 || Store.num(d, "upid") == upid) data.add(d.deepCopy());
        return ok("data", data);
    }
}
