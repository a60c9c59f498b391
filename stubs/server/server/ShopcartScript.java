// shopcart.php of the backend stand-in (stubs/server): the user's cart (table cart: uid, cid, buy_num), kept within
// the goods' stock and only for goods on sale.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

final class ShopcartScript extends Script {
    ShopcartScript(Backend b) {
        super(b, "/app/shopcart.php");
        on("addCart", r -> change(r, 1));
        on("reduceCart", r -> change(r, -1));
        on("getCart", this::getCart);
        on("delCart", this::delCart);
    }

    /** q: cid, num, token: adds (sign 1) or takes away (-1) num of the goods. */
    JsonObject change(Req r, int sign) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id"), cid = r.num("cid", 0);
        JsonObject goods = store.find("content", cid);
        if (goods == null || Store.num(goods, "contype") != 2) return fail("商品不存在");
        JsonObject row = row(uid, cid);
        int n = (row == null ? 0 : Store.num(row, "buy_num")) + sign * Math.max(1, r.num("num", 1));
        if (sign > 0) {
            if (Store.num(goods, "starttime") > Store.now()) return fail("商品还未开售");
            if (Store.num(goods, "uid") == uid) return fail("不能购买自己的商品");
            if (n > Store.num(goods, "goods_num")) return fail("库存不足");
        } else if (row == null || n < 1) {
            return fail("已经是最少数量了");
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("cid", cid);
            row.addProperty("posttime", Store.now());
            store.insert("cart", row);
        }
        row.addProperty("buy_num", n);
        return ok(sign > 0 ? "已加入购物车" : "");
    }

    /** → list «CartItem», maxpage */
    JsonObject getCart(Req r) {
        JsonObject me = viewer(r);
        if (me == null) {
            JsonObject out = store.page(new java.util.ArrayList<JsonObject>(), 1);
            out.addProperty("msg", NEED_LOGIN);
            return out;
        }
        final int uid = Store.num(me, "id");
        List<JsonObject> rows = store.select("cart", c -> Store.num(c, "uid") == uid);
        Store.sortDesc(rows, "posttime", "id");
        JsonArray list = new JsonArray();
        for (JsonObject c : rows) {
            JsonObject g = store.find("content", Store.num(c, "cid"));
            if (g == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.num(c, "id"));
            item.addProperty("cid", Store.num(g, "id"));
            item.addProperty("contype", Store.num(g, "contype"));
            item.addProperty("title", Store.str(g, "title"));
            item.addProperty("litpic", Store.str(g, "litpic"));
            item.addProperty("price", Store.dbl(g, "price"));
            item.addProperty("buy_num", Store.num(c, "buy_num"));
            item.addProperty("goods_num", Store.num(g, "goods_num"));
            item.addProperty("shipping_fee", Store.dbl(g, "shipping_fee"));
            JsonObject seller = store.relation(store.user(Store.num(g, "uid")), me);
            item.add("seller", seller);
            list.add(item);
        }
        return store.page(Store.asList(list), r.page());
    }

    /** q: cid (comma-joined goods ids), token */
    JsonObject delCart(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id");
        final List<String> cids = Arrays.asList(r.str("cid").split(","));
        if (r.str("cid").trim().isEmpty()) return fail("请选择要删除的商品");
        store.table("cart").removeIf(c -> Store.num(c, "uid") == uid && cids.contains(String.valueOf(Store.num(c, "cid"))));
        return ok("删除成功");
    }

    private JsonObject row(int uid, int cid) {
        for (JsonObject c : store.table("cart")) if (Store.num(c, "uid") == uid && Store.num(c, "cid") == cid) return c;
        return null;
    }
}
