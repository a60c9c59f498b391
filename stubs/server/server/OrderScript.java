// order.php of the backend stand-in (stubs/server): orders of trade goods (table "orders", goods rows in "content"),
// paid from the wallet (users.money; the paid money is held in the seller's frozen_money until the buyer confirms
// receipt or a refund is agreed), refund negotiations (table "refunds") and ratings (table "rates", read by appraise.php).
// States: order_status 0 unpaid, 2 closed, 3 refund asked by the buyer, 4 seller's counter-offer, 5 paid, 6 shipped,
// 7 done; pay_status 0 unpaid, 2 paid, 4 refunded; shipping_status 0 not sent, 1 sent, 2 received. The freight of a
// checkout (shippingFee) is each seller's dearest fee, with the buyer's coupons the goods total reaches.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OrderScript extends Script {
    static final long DAY = 86400;

    OrderScript(Backend b) {
        super(b, "/app/order.php");
        on("buylist", r -> list(r, "uid", "deleted_buyer"));
        on("selllist", r -> list(r, "seller_uid", "deleted_seller"));
        on("getorder", this::getorder);
        on("countOrder", this::countOrder);
        on("shippingFee", this::shippingFee);
        on("addorder", this::addorder);
        on("editorder", this::editorder);
        on("cancelorder", this::cancelorder);
        on("delorder", this::delorder);
        on("payorder", this::payorder);
        on("shippingorder", this::shippingorder);
        on("confirmorder", this::confirmorder);
        on("appraiseorder", this::appraiseorder);
        on("refundorder", this::refundorder);
        on("getrefundlist", this::getrefundlist);
        on("confirmrefundorder", this::confirmrefundorder);
        on("callservice", this::callservice);
    }

    // ---- views ----------------------------------------------------------------------------------------------------

    /** An order as the app reads it: the record with buyer, seller, couponData, refundList and serverTime. */
    JsonObject view(JsonObject o, JsonObject viewer) {
        final int id = Store.num(o, "id");
        JsonObject v = o.deepCopy();
        JsonObject buyer = store.user(Store.num(o, "uid")), seller = store.user(Store.num(o, "seller_uid"));
        if (buyer != null) v.add("buyer", store.relation(buyer, viewer));
        if (seller != null) v.add("seller", store.relation(seller, viewer));
        JsonObject got = store.find("couponsGot", Store.num(o, "couponGotId"));
        if (got != null) v.add("couponData", card(got));
        JsonArray refunds = new JsonArray();
        for (JsonObject f : store.select("refunds", f -> Store.num(f, "order_id") == id)) refunds.add(refundView(f, viewer));
        v.add("refundList", refunds);
        v.addProperty("serverTime", Store.now());
        if (!v.has("over_time")) { // the deadline: to pay a day after ordering, to confirm ten days after shipping
            long from = Store.num(o, "order_status") == 6 ? Store.num(o, "shipping_time") + 9 * DAY : Store.num(o, "add_time");
            v.addProperty("over_time", from + DAY);
        }
        return v;
    }

    JsonObject refundView(JsonObject f, JsonObject viewer) {
        JsonObject v = f.deepCopy();
        if (!v.has("end_time")) v.addProperty("end_time", Store.num(f, "start_time") + 3 * DAY);
        JsonObject u = store.user(Store.num(f, "action_uid"));
        if (u != null) v.add("action_user", store.relation(u, viewer));
        return v;
    }

    /** A got coupon as a Card (couponId, couponGotId, title, money, use_cond, ...). */
    JsonObject card(JsonObject got) {
        JsonObject c = store.find("coupons", Store.num(got, "couponId")).deepCopy();
        c.addProperty("couponGotId", Store.num(got, "id"));
        c.addProperty("get_time", Store.num(got, "get_time"));
        c.addProperty("use_time", Store.num(got, "use_time"));
        c.addProperty("isGot", 1);
        return c;
    }

    /** The viewer's order (as buyer or seller) named by orderid, or null. */
    JsonObject mine(Req r, JsonObject me) {
        JsonObject o = store.find("orders", r.num("orderid", 0));
        if (o == null || me == null) return null;
        int uid = Store.num(me, "id");
        return Store.num(o, "uid") == uid || Store.num(o, "seller_uid") == uid ? o : null;
    }

    static boolean isBuyer(JsonObject o, JsonObject me) {
        return Store.num(o, "uid") == Store.num(me, "id");
    }

    static void money(JsonObject u, String key, double delta) {
        u.addProperty(key, Math.round((Store.dbl(u, key) + delta) * 100) / 100.0);
    }

    /** A line of the wallet's balance log (table moneylog, as account.php accountloglist reads it): change_type 13 a
     *  purchase, 14 a sale's income, 15 a refund; money and subtotal_money are the balance after it. */
    void log(JsonObject u, int type, double delta, String desc, int orderId) {
        JsonObject l = new JsonObject();
        l.addProperty("uid", Store.num(u, "id"));
        l.addProperty("change_type", type);
        l.addProperty("add_money", delta > 0 ? delta : 0);
        l.addProperty("reduce_money", delta < 0 ? -delta : 0);
        l.addProperty("money", Store.dbl(u, "money"));
        l.addProperty("subtotal_money", Store.dbl(u, "money"));
        l.addProperty("change_desc", desc);
        l.addProperty("change_time", Store.now());
        l.addProperty("log_status", 1);
        l.addProperty("order_id", orderId);
        store.insert("moneylog", l);
    }

    /** The pay password in edata (ekey/edata as Backend.decrypt reads them) checked against the user's. */
    String checkPayPassword(Req r, JsonObject me) throws Exception {
        if (Store.str(me, "pay_password").isEmpty()) return "请先设置支付密码";
        String password;
        try {
            password = Store.str(backend.decrypt(r), "password");
        } catch (Exception e) {
            return "数据解密失败";
        }
        return password.equals(Store.str(me, "pay_password")) ? null : "支付密码错误";
    }

    // ---- lists and reads ------------------------------------------------------------------------------------------

    /** q: token, page, order_status? (one state or "3,4") → {status, list «Order», maxpage}, newest first */
    JsonObject list(Req r, String party, String deleted) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        int uid = Store.num(me, "id");
        List<String> states = new ArrayList<String>();
        for (String s : r.str("order_status").split(",")) if (!s.trim().isEmpty()) states.add(s.trim());
        List<JsonObject> rows = store.select("orders", o -> Store.num(o, party) == uid && Store.num(o, deleted) == 0
                && (states.isEmpty() || states.contains(String.valueOf(Store.num(o, "order_status")))));
        Store.sortDesc(rows, "add_time", "id");
        List<JsonElement> views = new ArrayList<JsonElement>();
        for (JsonObject o : rows) views.add(view(o, me));
        return store.page(views, r.page());
    }

    /** q: orderid, token → data «Order» */
    JsonObject getorder(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject o = mine(r, me);
        return o == null ? fail("订单不存在") : ok("data", view(o, me));
    }

    /** q: role=buyer|seller, token → data{status0, status3, status4, status5, status6, appraise (done, not rated)} ·
     *  the Mine tab's badges */
    JsonObject countOrder(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id");
        final String who = r.str("role").equals("seller") ? "seller_uid" : "uid";
        final String deleted = who.equals("uid") ? "deleted_buyer" : "deleted_seller";
        JsonObject d = new JsonObject();
        for (final int s : new int[]{0, 3, 4, 5, 6}) {
            d.addProperty("status" + s, store.count("orders", o -> Store.num(o, who) == uid && Store.num(o, deleted) == 0 && Store.num(o, "order_status") == s));
        }
        d.addProperty("appraise", store.count("orders", o -> Store.num(o, who) == uid && Store.num(o, "order_status") == 7
                && Store.num(o, "appraise_status") == 0 && Store.num(o, "is_appraise") == 0));
        return ok("data", d);
    }

    // ---- buying ---------------------------------------------------------------------------------------------------

    /** The goods lines of the request (goods: JSON [«Goods»]) with their trade items; fails on a missing item. */
    private List<JsonObject[]> lines(Req r) {
        List<JsonObject[]> out = new ArrayList<JsonObject[]>();
        for (JsonElement e : new JsonParser().parse(r.str("goods").isEmpty() ? "[]" : r.str("goods")).getAsJsonArray()) {
            JsonObject g = e.getAsJsonObject();
            out.add(new JsonObject[]{g, store.find("content", Store.num(g, "goods_id"))});
        }
        return out;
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

    /** q: consignee, province, city, address, zipcode, tel, shippingFeeCollect, postscript, couponGotId?, goods, token
     *  → list «Order» (one order per seller; the coupon goes to the first) */
    JsonObject addorder(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        int uid = Store.num(me, "id");
        if (r.str("consignee").isEmpty() || r.str("address").isEmpty() || r.str("tel").isEmpty()) return fail("请填写收货地址");
        List<JsonObject[]> lines = lines(r);
        if (lines.isEmpty()) return fail("请选择商品");
        Map<Integer, List<JsonObject[]>> bySeller = new LinkedHashMap<Integer, List<JsonObject[]>>();
        for (JsonObject[] l : lines) {
            if (l[1] == null) return fail("商品不存在");
            if (Store.num(l[1], "uid") == uid) return fail("你不能购买自己发布的商品");
            int n = Store.num(l[0], "goods_number");
            if (n < 1 || n > Store.num(l[1], "goods_num")) return fail("「" + Store.str(l[1], "title") + "」库存不足");
            int seller = Store.num(l[1], "uid");
            if (!bySeller.containsKey(seller)) bySeller.put(seller, new ArrayList<JsonObject[]>());
            bySeller.get(seller).add(l);
        }
        JsonObject coupon = null;
        if (r.num("couponGotId", 0) > 0) {
            coupon = store.find("couponsGot", r.num("couponGotId", 0));
            if (coupon == null || Store.num(coupon, "uid") != uid || Store.num(coupon, "use_time") != 0) return fail("优惠券不可用");
        }
        boolean collect = r.num("shippingFeeCollect", 0) == 1;
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, List<JsonObject[]>> e : bySeller.entrySet()) {
            JsonObject o = new JsonObject();
            JsonArray goods = new JsonArray();
            double amount = 0, fee = 0;
            for (JsonObject[] l : e.getValue()) {
                int n = Store.num(l[0], "goods_number");
                JsonObject g = new JsonObject();
                g.addProperty("id", goods.size() + 1);
                g.addProperty("goods_id", Store.num(l[1], "id"));
                g.addProperty("goods_name", Store.str(l[1], "title"));
                g.addProperty("goods_litpic", Store.str(l[1], "litpic"));
                g.addProperty("goods_number", n);
                double price = Store.num(l[1], "contype") == 7 ? Store.dbl(AuctionScript.view(store, l[1], me), "price") : Store.dbl(l[1], "price");
                g.addProperty("goods_price", price);
                g.addProperty("shipping_fee", Store.dbl(l[1], "shipping_fee"));
                g.addProperty("contype", Store.str(l[1], "contype"));
                goods.add(g);
                amount += price * n;
                fee = Math.max(fee, Store.dbl(l[1], "shipping_fee")); // as shippingFee: the seller's dearest fee
                l[1].addProperty("goods_num", Store.num(l[1], "goods_num") - n);
            }
            if (collect) fee = 0;
            double off = 0;
            if (coupon != null) {
                JsonObject c = store.find("coupons", Store.num(coupon, "couponId"));
                if (Store.dbl(c, "use_cond") > amount) return fail("未达到优惠券使用条件");
                off = Store.dbl(c, "money");
                coupon.addProperty("use_time", Store.now());
                o.addProperty("couponGotId", Store.num(coupon, "id"));
                coupon = null;
            }
            long now = Store.now();
            o.addProperty("sn", String.valueOf(now) + (store.table("orders").size() + 1));
            o.addProperty("uid", uid);
            o.addProperty("seller_uid", e.getKey());
            for (String k : new String[]{"consignee", "province", "city", "address", "zipcode", "tel", "postscript"}) o.addProperty(k, r.str(k));
            o.addProperty("order_status", 0);
            o.addProperty("pay_status", 0);
            o.addProperty("shipping_status", 0);
            o.addProperty("shippingFeeCollect", collect ? 1 : 0);
            o.addProperty("goods_amount", amount);
            o.addProperty("shipping_fee", fee);
            o.addProperty("pay_coupon", off);
            o.addProperty("add_time", now);
            o.addProperty("over_time", now + DAY);
            o.addProperty("appraise_status", 0);
            o.add("goodsList", goods);
            totals(o);
            store.insert("orders", o);
            out.add(view(o, me));
        }
        return ok("list", out);
    }

    /** order_amount = goods + freight; pay_money = that less the coupon. */
    static void totals(JsonObject o) {
        double amount = Store.dbl(o, "goods_amount") + Store.dbl(o, "shipping_fee");
        o.addProperty("order_amount", Math.round(amount * 100) / 100.0);
        o.addProperty("pay_money", Math.round(Math.max(0, amount - Store.dbl(o, "pay_coupon")) * 100) / 100.0);
    }

    /** q: orderid, goods_amount, shipping_fee, token · the seller reprices an unpaid order */
    JsonObject editorder(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject o = mine(r, me);
        if (o == null || isBuyer(o, me)) return fail("订单不存在");
        if (Store.num(o, "order_status") != 0) return fail("买家已付款，不能修改价格");
        double price, fee;
        try {
            price = Double.parseDouble(r.str("goods_amount"));
            fee = r.str("shipping_fee").isEmpty() ? 0 : Double.parseDouble(r.str("shipping_fee"));
        } catch (NumberFormatException e) {
            return fail("请输入正确的价格");
        }
        if (price <= 0 || fee < 0) return fail("请输入正确的价格");
        o.addProperty("goods_amount", price);
        o.addProperty("shipping_fee", fee);
        totals(o);
        return ok("修改价格成功");
    }

    /** q: orderid, token · either party cancels an unpaid order (its coupon comes back) */
    JsonObject cancelorder(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject o = mine(r, me);
        if (o == null) return fail("订单不存在");
        if (Store.num(o, "order_status") != 0) return fail("订单已付款，不能取消");
        o.addProperty("order_status", 2);
        JsonObject got = store.find("couponsGot", Store.num(o, "couponGotId"));
        if (got != null) got.addProperty("use_time", 0);
        for (JsonElement g : o.getAsJsonArray("goodsList")) { // the stock comes back
            JsonObject item = store.find("content", Store.num(g.getAsJsonObject(), "goods_id"));
            if (item != null) item.addProperty("goods_num", Store.num(item, "goods_num") + Store.num(g.getAsJsonObject(), "goods_number"));
        }
        return ok("取消订单成功");
    }

    /** q: orderid, token · a closed or finished order leaves the viewer's lists */
    JsonObject delorder(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject o = mine(r, me);
        if (o == null) return fail("订单不存在");
        int s = Store.num(o, "order_status");
        if (s != 2 && s != 7) return fail("订单进行中，不能删除");
        o.addProperty(isBuyer(o, me) ? "deleted_buyer" : "deleted_seller", 1);
        return ok("删除订单成功");
    }

    /** q: orderid, money, token, ekey, edata{password} · the buyer pays pay_money from his balance; the seller's
     *  frozen_money holds it */
    JsonObject payorder(Req r) throws Exception {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject o = mine(r, me);
        if (o == null || !isBuyer(o, me)) return fail("订单不存在");
        if (Store.num(o, "order_status") != 0) return fail("订单不是待付款状态");
        String bad = checkPayPassword(r, me);
        if (bad != null) return fail(bad);
        double pay = Store.dbl(o, "pay_money");
        if (Store.dbl(me, "money") < pay) return fail("余额不足");
        money(me, "money", -pay);
        log(me, 13, -pay, "购买商品", Store.num(o, "id"));
        money(store.user(Store.num(o, "seller_uid")), "frozen_money", pay);
        o.addProperty("order_status", 5);
        o.addProperty("pay_status", 2);
        o.addProperty("pay_id", 1);
        o.addProperty("pay_name", "余额支付");
        o.addProperty("pay_time", Store.now());
        return ok("付款成功");
    }

    /** q: orderid, shipping_id, shipping_name, shipping_sn, token · the seller ships a paid order */
    JsonObject shippingorder(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject o = mine(r, me);
        if (o == null || isBuyer(o, me)) return fail("订单不存在");
        if (Store.num(o, "order_status") != 5) return fail("订单不是待发货状态");
        if (r.str("shipping_name").isEmpty() || r.str("shipping_sn").trim().isEmpty()) return fail("请填写快递信息");
        o.addProperty("shipping_id", r.num("shipping_id", 0));
        o.addProperty("shipping_name", r.str("shipping_name"));
        o.addProperty("shipping_sn", r.str("shipping_sn").trim());
        o.addProperty("order_status", 6);
        o.addProperty("shipping_status", 1);
        o.addProperty("shipping_time", Store.now());
        o.addProperty("over_time", Store.now() + 10 * DAY);
        return ok("发货成功");
    }

    /** q: orderid, token, ekey, edata{password} · the buyer confirms receipt: the money goes to the seller */
    JsonObject confirmorder(Req r) throws Exception {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject o = mine(r, me);
        if (o == null || !isBuyer(o, me)) return fail("订单不存在");
        if (Store.num(o, "order_status") != 6) return fail("订单不是待收货状态");
        String bad = checkPayPassword(r, me);
        if (bad != null) return fail(bad);
        double pay = Store.dbl(o, "pay_money");
        JsonObject seller = store.user(Store.num(o, "seller_uid"));
        money(seller, "frozen_money", -pay);
        money(seller, "money", pay);
        log(seller, 14, pay, "商品收入", Store.num(o, "id"));
        int points = (int) pay;
        me.addProperty("integral", Store.num(me, "integral") + points);
        o.addProperty("returnIntegral", points);
        o.addProperty("order_status", 7);
        o.addProperty("shipping_status", 2);
        o.addProperty("confirm_time", Store.now());
        return ok("确认收货成功");
    }

    /** q: orderid, service_score, service_content, appraisegoods (JSON [Goods + quality_score, quality_content]), token */
    JsonObject appraiseorder(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject o = mine(r, me);
        if (o == null || !isBuyer(o, me)) return fail("订单不存在");
        if (Store.num(o, "order_status") != 7) return fail("交易完成后才能评价");
        if (Store.num(o, "appraise_status") != 0) return fail("您已评价过了");
        int score = Math.max(1, Math.min(5, r.num("service_score", 5)));
        JsonArray goods = r.str("appraisegoods").isEmpty() ? o.getAsJsonArray("goodsList")
                : new JsonParser().parse(r.str("appraisegoods")).getAsJsonArray();
        for (JsonElement e : goods) {
            JsonObject g = e.getAsJsonObject();
            JsonObject rate = new JsonObject();
            rate.addProperty("order_id", Store.num(o, "id"));
            rate.addProperty("buyer_uid", Store.num(me, "id"));
            rate.addProperty("seller_uid", Store.num(o, "seller_uid"));
            rate.addProperty("cid", Store.num(g, "goods_id"));
            rate.addProperty("quality_score", g.has("quality_score") ? Store.num(g, "quality_score") : score);
            rate.addProperty("quality_content", g.has("quality_content") ? Store.str(g, "quality_content") : r.str("service_content"));
            rate.addProperty("service_score", score);
            rate.addProperty("service_content", r.str("service_content"));
            rate.addProperty("add_time", Store.now());
            store.insert("rates", rate);
        }
        o.addProperty("appraise_status", 1);
        JsonObject seller = store.user(Store.num(o, "seller_uid"));
        int n = Store.num(seller, "appraise_num");
        seller.addProperty("appraise_score", Math.round((Store.dbl(seller, "appraise_score") * n + score) / (n + 1) * 10) / 10.0);
        seller.addProperty("appraise_num", n + 1);
        return ok("评价成功");
    }

    // ---- refunds --------------------------------------------------------------------------------------------------

    /** q: orderid, money, action_type (1 refund, 2 return and refund), action_note, upfiles (comma-joined urls), token
     *  · a proposal by either party: the buyer's puts the order in 3, the seller's counter-offer in 4 */
    JsonObject refundorder(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject o = mine(r, me);
        if (o == null) return fail("订单不存在");
        int s = Store.num(o, "order_status");
        boolean buyer = isBuyer(o, me);
        if (buyer ? s != 5 && s != 6 && s != 3 && s != 4 : s != 3 && s != 4) return fail("订单当前不能退款");
        double money;
        try {
            money = Double.parseDouble(r.str("money"));
        } catch (NumberFormatException e) {
            return fail("请输入正确退款金额");
        }
        if (money < 0 || money > Store.dbl(o, "pay_money")) return fail("请输入正确退款金额");
        if (r.str("action_note").trim().isEmpty()) return fail("请输入退款原因");
        int type = r.num("action_type", 0);
        if (buyer && type != 1 && type != 2) return fail("请选择退款类型");
        JsonObject f = new JsonObject();
        long now = Store.now();
        f.addProperty("order_id", Store.num(o, "id"));
        f.addProperty("seller_uid", Store.num(o, "seller_uid"));
        f.addProperty("action_uid", Store.num(me, "id"));
        f.addProperty("action_type", type);
        f.addProperty("action_note", r.str("action_note"));
        f.addProperty("action_status", 0);
        f.addProperty("start_time", now);
        f.addProperty("end_time", now + 3 * DAY);
        f.addProperty("osp_status", Store.num(o, "pay_status") + "," + Store.num(o, "shipping_status"));
        f.addProperty("refund_money", money);
        f.addProperty("order_amount", Store.dbl(o, "pay_money"));
        JsonArray imgs = new JsonArray();
        for (String url : r.str("upfiles").split(",")) {
            if (url.trim().isEmpty()) continue;
            JsonObject img = new JsonObject();
            img.addProperty("filepath", url.trim());
            imgs.add(img);
        }
        f.add("action_imgs", imgs);
        if (s == 5 || s == 6) o.addProperty("refund_from_status", s);
        o.addProperty("order_status", buyer ? 3 : 4);
        store.insert("refunds", f);
        return ok("提交申诉成功");
    }

    /** q: orderid, token, page → list «Refund» oldest first, serverTime, over_time (the answer's deadline) */
    JsonObject getrefundlist(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject o = mine(r, me);
        if (o == null) return fail("订单不存在");
        final int id = Store.num(o, "id");
        List<JsonObject> rows = store.select("refunds", f -> Store.num(f, "order_id") == id);
        List<JsonElement> views = new ArrayList<JsonElement>();
        long over = 0;
        for (JsonObject f : rows) {
            views.add(refundView(f, me));
            over = Math.max(over, views.get(views.size() - 1).getAsJsonObject().get("end_time").getAsLong());
        }
        JsonObject out = store.page(views, r.page());
        out.addProperty("serverTime", Store.now());
        out.addProperty("over_time", over);
        return out;
    }

    /** q: orderid, refundid, token · the party who did not make the proposal agrees: refund_money goes to the buyer,
     *  the rest to the seller, and the order closes */
    JsonObject confirmrefundorder(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject o = mine(r, me);
        if (o == null) return fail("订单不存在");
        JsonObject f = store.find("refunds", r.num("refundid", 0));
        if (f == null || Store.num(f, "order_id") != Store.num(o, "id") || Store.num(f, "action_status") != 0) return fail("协议不存在");
        if (Store.num(f, "action_uid") == Store.num(me, "id")) return fail("不能同意自己提出的协议");
        int s = Store.num(o, "order_status");
        if (s != 3 && s != 4) return fail("订单不在退款中");
        double pay = Store.dbl(o, "pay_money"), back = Store.dbl(f, "refund_money");
        JsonObject buyer = store.user(Store.num(o, "uid")), seller = store.user(Store.num(o, "seller_uid"));
        money(seller, "frozen_money", -pay);
        money(buyer, "money", back);
        log(buyer, 15, back, "订单退款", Store.num(o, "id"));
        if (pay - back > 0) {
            money(seller, "money", pay - back);
            log(seller, 14, pay - back, "商品收入", Store.num(o, "id"));
        }
        f.addProperty("action_status", 1);
        JsonObject done = new JsonObject();
        done.addProperty("order_id", Store.num(o, "id"));
        done.addProperty("seller_uid", Store.num(o, "seller_uid"));
        done.addProperty("action_uid", Store.num(me, "id"));
        done.addProperty("action_type", Store.num(f, "action_type"));
        done.addProperty("action_note", "同意协议");
        done.addProperty("action_status", 91);
        done.addProperty("start_time", Store.now());
        done.addProperty("end_time", Store.now());
        done.addProperty("osp_status", Store.str(f, "osp_status"));
        done.addProperty("refund_money", back);
        done.addProperty("order_amount", pay);
        done.add("action_imgs", new JsonArray());
        store.insert("refunds", done);
        o.addProperty("order_status", 2);
        o.addProperty("pay_status", 4);
        return ok("同意协议成功");
    }

    /** q: orderid, token · either party asks the platform to mediate a refund */
    JsonObject callservice(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject o = mine(r, me);
        if (o == null) return fail("订单不存在");
        int s = Store.num(o, "order_status");
        if (s != 3 && s != 4) return fail("订单不在退款中");
        if (Store.num(o, "intervene") == 1) return fail("已申请中介处理");
        JsonObject f = new JsonObject();
        f.addProperty("order_id", Store.num(o, "id"));
        f.addProperty("seller_uid", Store.num(o, "seller_uid"));
        f.addProperty("action_uid", Store.num(me, "id"));
        f.addProperty("action_note", "申请平台介入处理");
        f.addProperty("action_status", 9);
        f.addProperty("start_time", Store.now());
        f.addProperty("osp_status", Store.num(o, "pay_status") + "," + Store.num(o, "shipping_status"));
        f.add("action_imgs", new JsonArray());
        store.insert("refunds", f);
        o.addProperty("intervene", 1);
        return ok("申请中介成功");
    }
}
