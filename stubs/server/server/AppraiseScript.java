// appraise.php of the backend stand-in (stubs/server): the ratings buyers gave (table "rates", written by order.php
// appraiseorder), received by a seller or given to an item.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

final class AppraiseScript extends Script {
    AppraiseScript(Backend b) {
        super(b, "/app/appraise.php");
        on("appraiseme", r -> list(r, f -> Store.num(f, "seller_uid") == r.num("uid", 0)));
        on("appraiselist", r -> list(r, f -> Store.num(f, "cid") == r.num("cid", 0)));
    }

    /** q: uid (appraiseme) or cid (appraiselist), token?, page → {status, list «Rate» (with buyer), maxpage}, newest first */
    JsonObject list(Req r, Predicate<JsonObject> which) {
        JsonObject me = viewer(r);
        List<JsonObject> rows = store.select("rates", which);
        Store.sortDesc(rows, "add_time", "id");
        List<JsonElement> out = new ArrayList<JsonElement>();
        for (JsonObject f : rows) {
            JsonObject v = f.deepCopy();
            JsonObject buyer = store.user(Store.num(f, "buyer_uid"));
            if (buyer != null) v.add("buyer", store.relation(buyer, me));
            out.add(v);
        }
        return store.page(out, r.page());
    }
}
