// district.php of the backend stand-in (stubs/server): the regions a user picks for his profile, from the "districts"
// table (provinces have upid 0, cities the id of their province).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class DistrictScript extends Script {
    DistrictScript(Backend b) {
        super(b, "/app/district.php");
        on("getall", r -> districts(-1));
        on("getson", r -> districts(r.num("id", 0)));
    }

    /** → data [{id, name, level, upid, findid, hassub}]: all of them (upid -1) or the children of upid. */
    JsonObject districts(final int upid) {
        JsonArray data = new JsonArray();
        for (JsonObject d : store.select("districts", d -> upid < 0 || Store.num(d, "upid") == upid)) {
            JsonObject o = d.deepCopy();
            final int id = Store.num(d, "id");
            o.addProperty("level", Store.num(d, "upid") == 0 ? 1 : 2);
            o.addProperty("findid", String.valueOf(id));
            o.addProperty("hassub", store.count("districts", c -> Store.num(c, "upid") == id) > 0 ? 1 : 0);
            data.add(o);
        }
        return ok("data", data);
    }
}
