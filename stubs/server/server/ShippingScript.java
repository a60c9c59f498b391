// shipping.php of the backend stand-in (stubs/server): the couriers a seller ships with (table "express").
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class ShippingScript extends Script {
    ShippingScript(Backend b) {
        super(b, "/app/shipping.php");
        on("getlist", this::getlist);
    }

    /** → {status, list «Express»} */
    JsonObject getlist(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject e : store.table("express")) list.add(e.deepCopy());
        return ok("list", list);
    }
}
