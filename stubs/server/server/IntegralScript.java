// integral.php of the backend stand-in (stubs/server): the points mall. The user's points are users' integral; the
// gifts (table gifts: integral price, goods_num in stock, limit_num per user, overtime = redeem deadline, 0 none) are
// bought with points into gift orders (table giftorders, order_status 0 under review, 5 approved, 6 shipped); the
// earning rules are table pointRules, the rules page setting pointsHome.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class IntegralScript extends Script {
    IntegralScript(Backend b) {
        super(b, "/app/integral.php");
        on("shouye", this::shouye);
        on("giftlist", this::giftlist);
        on("viewgift", this::viewgift);
        on("giftorder", this::giftorder);
        on("giftorderlist", this::giftorderlist);
    }

    /** q: token → data{user «User», integralStandard [«PointRule»], giftList [«Gift»: up to four commended], RuleUrl} */
    JsonObject shouye(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject data = new JsonObject();
        data.add("user", store.userView(me, me));
        JsonArray rules = new JsonArray();
        for (JsonObject rule : store.table("pointRules")) rules.add(rule.deepCopy());
        data.add("integralStandard", rules);
        JsonArray gifts = new JsonArray();
        for (JsonObject g : store.select("gifts", g -> Store.num(g, "iscommend") == 1)) if (gifts.size() < 4) gifts.add(giftView(g));
        data.add("giftList", gifts);
        data.addProperty("RuleUrl", Store.str(store.setting("pointsHome"), "RuleUrl"));
        return ok("data", data);
    }

    /** q: token?, page → list «Gift» */
    JsonObject giftlist(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject g : store.table("gifts")) list.add(giftView(g));
        return store.page(Store.asList(list), r.page());
    }

    /** q: id, token? → data «Gift» */
    JsonObject viewgift(Req r) {
        JsonObject g = store.find("gifts", r.num("id", 0));
        return g == null ? fail("礼品不存在") : ok("data", giftView(g));
    }

    /** q: gid, consignee, province, city, address, zipcode, tel, token → status, msg; the points go, the stock drops, an order is made */
    JsonObject giftorder(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject g = store.find("gifts", r.num("gid", 0));
        if (g == null) return fail("礼品不存在");
        if (isOver(g)) return fail("该礼品已过期");
        if (Store.num(g, "goods_num") <= 0) return fail("该礼品已兑完");
        final int uid = Store.num(me, "id"), gid = Store.num(g, "id");
        if (Store.num(g, "limit_num") > 0
                && store.count("giftorders", o -> Store.num(o, "uid") == uid && Store.num(o, "gid") == gid) >= Store.num(g, "limit_num")) {
            return fail("该礼品每人限兑" + Store.num(g, "limit_num") + "个");
        }
        if (r.str("consignee").trim().isEmpty() || r.str("address").trim().isEmpty() || r.str("tel").trim().isEmpty()) return fail("请填写收货地址");
        if (Store.num(me, "integral") < Store.num(g, "integral")) return fail("积分不足");
        me.addProperty("integral", Store.num(me, "integral") - Store.num(g, "integral"));
        g.addProperty("goods_num", Store.num(g, "goods_num") - 1);
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("gid", gid);
        o.addProperty("order_status", 0);
        o.addProperty("add_time", Store.now());
        o.addProperty("sum_integral", Store.num(g, "integral"));
        o.addProperty("goods_name", Store.str(g, "title"));
        o.addProperty("goods_litpic", Store.str(g, "litpic"));
        for (String k : new String[]{"consignee", "province", "city", "address", "zipcode", "tel"}) o.addProperty(k, r.str(k));
        store.insert("giftorders", o);
        return ok("兑换成功");
    }

    /** q: token, page → list «GiftDetail», newest first */
    JsonObject giftorderlist(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id");
        List<JsonObject> rows = store.select("giftorders", o -> Store.num(o, "uid") == uid);
        Store.sortDesc(rows, "add_time", "id");
        JsonArray list = new JsonArray();
        for (JsonObject o : rows) list.add(o.deepCopy());
        return store.page(Store.asList(list), r.page());
    }

    private static boolean isOver(JsonObject g) {
        double over = Store.dbl(g, "overtime");
        return over > 0 && over < Store.now();
    }

    private static JsonObject giftView(JsonObject g) {
        JsonObject o = g.deepCopy();
        o.addProperty("isover", isOver(g) ? 1 : 0);
        return o;
    }
}
