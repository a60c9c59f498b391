// flashbuy.php of the backend stand-in (stubs/server): the mall's brand categories (getcate), by letter, with the
// recommended ones and the price ranges; keywords narrows the letter list to the brands whose name holds them.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class FlashbuyScript extends Script {
    FlashbuyScript(Backend b) {
        super(b, "/app/flashbuy.php");
        on("getcate", this::getcate);
    }

    /** q: keywords? → data: {letterList:[{index, title, list:[{name, litpic}]}], commendList:{list}, priceList, maxpage} */
    JsonObject getcate(Req r) {
        JsonObject cfg = store.setting("tradeCates");
        String kw = r.str("keywords").trim();
        JsonArray letters = new JsonArray();
        if (cfg.has("letterList")) {
            for (JsonElement e : cfg.getAsJsonArray("letterList")) {
                JsonObject letter = e.getAsJsonObject().deepCopy();
                JsonArray brands = new JsonArray();
                for (JsonElement c : letter.getAsJsonArray("list")) {
                    if (Store.str(c.getAsJsonObject(), "name").contains(kw)) brands.add(c);
                }
                letter.add("list", brands);
                if (brands.size() > 0) letters.add(letter);
            }
        }
        JsonObject data = new JsonObject();
        data.add("letterList", letters);
        data.add("commendList", cfg.has("commendList") ? cfg.get("commendList") : new JsonObject());
        data.add("priceList", cfg.has("priceList") ? cfg.get("priceList") : new JsonArray());
        data.addProperty("maxpage", 1);
        JsonObject out = ok("data", data);
        out.addProperty("maxpage", 1);
        return out;
    }
}
