// address.php of the backend stand-in (stubs/server): the user's shipping addresses (table "addresses"; one is_default).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists, adds, edits and deletes the caller's shipping addresses in the store's "addresses" table,
 * and picks which one is the default; each row carries its owner's uid. Every action first
 * resolves the token through viewer and fails with NEED_LOGIN when there is no user. mine limits
 * reads to that uid, and edit, del and setdefault reject an id owned by another user with the same
 * "not found" message. is_default changes in three places: the first address added becomes the
 * default, a deleted default passes to a remaining address, and setdefault clears it on all the
 * others.
 */
final class AddressScript extends Script {
    AddressScript(Backend b) {
        super(b, "/app/address.php");
        on("getlist", this::getlist);
        on("add", this::save);
        // add and edit share save, which tells them apart by r.action().
        on("edit", this::save);
        on("del", this::del);
        on("setdefault", this::setdefault);
    }

    private List<JsonObject> mine(JsonObject me) {
        final int uid = Store.num(me, "id");
        return store.select("addresses", a -> Store.num(a, "uid") == uid);
    }

    /** q: token, page? → {status, list «Address», maxpage}, the default first */
    JsonObject getlist(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        List<JsonObject> rows = mine(me);
        // Sorted descending on is_default, then on id: rows (is_default, id) (0,3), (1,1), (0,5)
        // come out as (1,1), (0,5), (0,3), that is the default first, then the newest.
        Store.sortDesc(rows, "is_default", "id");
        List<JsonElement> out = new ArrayList<JsonElement>(rows);
        return store.page(out, r.page());
    }

    /** q: id (edit), consignee, province, city, address, zipcode, tel, token · a user's first address is his default */
    JsonObject save(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        if (r.str("consignee").trim().isEmpty()) return fail("请输入收件人");
        // After trimming, the number must be exactly eleven digits, so a "+86" prefix, an inner
        // space or dashes fail.
        if (!r.str("tel").trim().matches("\\d{11}")) return fail("请输入正确手机号");
        if (r.str("city").trim().isEmpty()) return fail("请选择地区");
        if (r.str("address").trim().isEmpty()) return fail("请输入详细地址");
        JsonObject a;
        if (r.action().equals("edit")) {
            a = store.find("addresses", r.num("id", 0));
            if (a == null || Store.num(a, "uid") != Store.num(me, "id")) return fail("地址不存在");
        } else {
            a = new JsonObject();
            a.addProperty("uid", Store.num(me, "id"));
            // mine is read before the insert, so the new row is not yet counted.
            a.addProperty("is_default", mine(me).isEmpty() ? 1 : 0);
            store.insert("addresses", a);
        }
        for (String k : new String[]{"consignee", "province", "city", "address", "zipcode", "tel"}) a.addProperty(k, r.str(k).trim());
        return ok("保存成功");
    }

    /** q: id (one or comma-joined), token */
    JsonObject del(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        List<JsonObject> gone = new ArrayList<JsonObject>();
        // Every id is checked before anything is removed. One unknown, foreign or non-numeric id,
        // an empty id included, fails the whole request and deletes nothing.
        for (String id : r.str("id").split(",")) {
            JsonObject a = id.trim().matches("\\d+") ? store.find("addresses", Integer.parseInt(id.trim())) : null;
            if (a == null || Store.num(a, "uid") != Store.num(me, "id")) return fail("地址不存在");
            gone.add(a);
        }
        boolean hadDefault = false;
        for (JsonObject a : gone) {
            hadDefault |= Store.num(a, "is_default") == 1;
            store.table("addresses").remove(a);
        }
        List<JsonObject> left = mine(me);
        // When a default was among the deleted rows, the first remaining row in select order
        // becomes the default.
        if (hadDefault && !left.isEmpty()) left.get(0).addProperty("is_default", 1);
        return ok("删除成功");
    }

    /** q: id, token · the only default of the user */
    JsonObject setdefault(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject a = store.find("addresses", r.num("id", 0));
        if (a == null || Store.num(a, "uid") != Store.num(me, "id")) return fail("地址不存在");
        // The comparison is by identity, so a must be the very object that mine returns for that
        // row.
        for (JsonObject o : mine(me)) o.addProperty("is_default", o == a ? 1 : 0);
        return ok("设置成功");
    }
}
