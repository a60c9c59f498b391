// _zixun.php of the backend stand-in (stubs/server): the news home tab: its banners, the news (recommended first)
// paged, and the bars shown in its header.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class ZixunScript extends Script {
    ZixunScript(Backend b) {
        super(b, "/app/_zixun.php");
        on("", this::home);
    }

    /** q: ver, token, page → status, huandengList, list, barList, maxpage */
    JsonObject home(Req r) {
        JsonObject me = viewer(r);
        List<JsonObject> news = store.select("content", c -> Store.num(c, "contype") == 5);
        Store.sortDesc(news, "iscommend", "posttime");
        JsonObject o = store.page(Store.asList(store.contentViews(news, me)), r.page());
        o.add("huandengList", SundryScript.focus(store, "zixun"));
        List<JsonObject> bars = store.select("bars", bar -> Store.num(bar, "iscommend") == 1);
        JsonArray barList = new JsonArray();
        for (JsonObject bar : bars) barList.add(bar.deepCopy());
        o.add("barList", barList);
        return o;
    }
}
