// order.php of the backend stand-in (stubs/server): orders (table "orders": uid the buyer, seller_uid,
// order_status 0 unpaid, 2 closed, 3 refunding, 4 refund refused, 5 paid/to ship, 6 shipped, 7 done; is_appraise).
package server;

import com.google.gson.JsonObject;

final class OrderScript extends Script {
    OrderScript(Backend b) {
        super(b, "/app/order.php");
        on("countOrder", this::countOrder);
    }

    /** q: role=buyer|seller, token → data{status0, status3, status4, status5, status6, appraise (done, not rated)} */
    JsonObject countOrder(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id");
        final String who = r.str("role").equals("seller") ? "seller_uid" : "uid";
        JsonObject data = new JsonObject();
        for (final int s : new int[]{0, 3, 4, 5, 6}) {
            data.addProperty("status" + s, store.count("orders", o -> Store.num(o, who) == uid && Store.num(o, "order_status") == s));
        }
        data.addProperty("appraise", store.count("orders", o -> Store.num(o, who) == uid && Store.num(o, "order_status") == 7 && Store.num(o, "is_appraise") == 0));
        return ok("data", data);
    }
}
