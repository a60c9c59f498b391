// order.php of the backend stand-in (stubs/server): orders (table "orders": uid the buyer, seller_uid,
// order_status 0 unpaid, 2 closed, 3 refunding, 4 refund refused, 5 paid/to ship, 6 shipped, 7 done; is_appraise), and the
// freight of a checkout (shippingFee: a seller's dearest fee per seller, with the buyer's coupons the goods total reaches).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

final class OrderScript extends Script {
    OrderScript(Backend b) {
        super(b, "/app/order.php");
        on("countOrder", this::countOrder);
        on("shippingFee", this::shippingFee);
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

    /** q: goods (JSON [«Goods»]: goods_id, goods_number), token → shipping_fee, myCouponList, feeList, feeNote */
    JsonObject shippingFee(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id");
        Map<Integer, Double> perSeller = new HashMap<Integer, Double>();
        double total = 0;
        for (JsonElement e : new JsonParser().parse(r.str("goods")).getAsJsonArray()) {
            JsonObject g = e.getAsJsonObject(), c = store.find("content", Store.num(g, "goods_id"));
            if (c == null) return fail("商品不存在");
            int seller = Store.num(c, "uid");
            double price = Store.num(c, "contype") == 7 ? Store.dbl(AuctionScript.view(store, c, me), "price") : Store.dbl(c, "price");
            total += price * Math.max(1, Store.num(g, "goods_number"));
            perSeller.put(seller, Math.max(perSeller.containsKey(seller) ? perSeller.get(seller) : 0, Store.dbl(c, "shipping_fee")));
        }
        double fee = 0;
        for (double f : perSeller.values()) fee += f;
        JsonObject out = ok();
        out.addProperty("shipping_fee", fee);
        JsonArray cards = new JsonArray();
        for (JsonObject got : store.select("couponsGot", g -> Store.num(g, "uid") == uid && Store.num(g, "use_time") == 0)) {
            JsonObject coupon = store.find("coupons", Store.num(got, "couponId"));
            if (coupon == null || Store.dbl(coupon, "use_cond") > total) continue;
            JsonObject card = coupon.deepCopy();
            card.addProperty("couponGotId", Store.num(got, "id"));
            card.addProperty("isGot", 1);
            card.addProperty("get_time", Store.num(got, "get_time"));
            cards.add(card);
        }
        out.add("myCouponList", cards);
        JsonArray feeList = new JsonArray();
        JsonObject paid = new JsonObject();
        paid.addProperty("title", "快递 ￥" + AuctionScript.fmt(fee));
        paid.addProperty("money", fee);
        paid.addProperty("shippingFeeCollect", 0);
        feeList.add(paid);
        JsonObject collect = new JsonObject();
        collect.addProperty("title", "运费到付");
        collect.addProperty("money", 0);
        collect.addProperty("shippingFeeCollect", 1);
        feeList.add(collect);
        out.add("feeList", feeList);
        out.addProperty("feeNote", "每位卖家按其商品中最高的运费收取");
        return out;
    }
}
