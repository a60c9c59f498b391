// coupon.php of the backend stand-in (stubs/server): the coupon pack offered at start (setting "couponStart": image,
// the action that claims it, the coupon ids) and that claim action itself; the coupons one can claim (table coupons,
// until their end_date, a day in China time), claiming one (getCoupon) and the user's claimed ones (table couponsGot:
// couponId, uid, get_time, use_time once used), valid or used/expired.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

final class CouponScript extends Script {
    CouponScript(Backend b) {
        super(b, "/app/coupon.php");
        on("start", this::start);
        String claim = Store.str(store.setting("couponStart"), "action");
        if (!claim.isEmpty()) on(claim, this::claimStart);
        on("cangetCoupon", this::cangetCoupon);
        on("getCoupon", this::getCoupon);
        on("gotList", this::gotList);
    }

    /** q: token?, page → list «Card» of the coupons still open, isGot 1 for those the viewer has */
    JsonObject cangetCoupon(Req r) {
        JsonObject me = viewer(r);
        final int uid = Store.num(me, "id");
        JsonArray list = new JsonArray();
        for (JsonObject c : store.table("coupons")) {
            if (expired(c)) continue;
            final int cid = Store.num(c, "couponId");
            JsonObject o = c.deepCopy();
            o.addProperty("isGot", store.count("couponsGot", g -> Store.num(g, "uid") == uid && Store.num(g, "couponId") == cid) > 0 ? 1 : 0);
            o.addProperty("invalid", 0);
            list.add(o);
        }
        return store.page(Store.asList(list), r.page());
    }

    /** q: couponId, token → status, msg; the coupon goes to the viewer */
    JsonObject getCoupon(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id"), cid = r.num("couponId", 0);
        JsonObject c = coupon(cid);
        if (c == null) return fail("优惠券不存在");
        if (expired(c)) return fail("优惠券已过期");
        if (store.count("couponsGot", g -> Store.num(g, "uid") == uid && Store.num(g, "couponId") == cid) > 0) return fail("您已领取过了");
        JsonObject got = new JsonObject();
        got.addProperty("couponId", cid);
        got.addProperty("uid", uid);
        got.addProperty("get_time", Store.now());
        store.insert("couponsGot", got);
        return ok("领取成功");
    }

    /** q: invalid=0 (usable) | 1 (used or expired), token, page → list «Card» with couponGotId, newest first */
    JsonObject gotList(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id");
        boolean invalid = r.num("invalid", 0) == 1;
        List<JsonObject> got = store.select("couponsGot", g -> Store.num(g, "uid") == uid);
        Store.sortDesc(got, "get_time", "id");
        JsonArray list = new JsonArray();
        for (JsonObject g : got) {
            JsonObject c = coupon(Store.num(g, "couponId"));
            if (c == null) continue;
            boolean gone = Store.num(g, "use_time") > 0 || expired(c);
            if (gone != invalid) continue;
            JsonObject o = c.deepCopy();
            o.addProperty("couponGotId", Store.num(g, "id"));
            o.addProperty("get_time", Store.num(g, "get_time"));
            o.addProperty("use_time", Store.num(g, "use_time"));
            o.addProperty("isGot", 1);
            o.addProperty("invalid", gone ? 1 : 0);
            list.add(o);
        }
        return store.page(Store.asList(list), r.page());
    }

    private JsonObject coupon(int couponId) {
        for (JsonObject c : store.table("coupons")) if (Store.num(c, "couponId") == couponId) return c;
        return null;
    }

    private static boolean expired(JsonObject c) {
        String end = Store.str(c, "end_date");
        return !end.isEmpty() && end.compareTo(LocalDate.now(ZoneOffset.ofHours(8)).toString()) < 0;
    }

    /** q: token → data{image, action, needBindPhone}; empty image/action once the viewer has the pack */
    JsonObject start(Req r) {
        JsonObject offer = store.setting("couponStart"), me = viewer(r);
        JsonObject data = new JsonObject();
        boolean open = offer.has("coupons") && (me == null || !claimed(offer, Store.num(me, "id")));
        data.addProperty("image", open ? Store.str(offer, "image") : "");
        data.addProperty("action", open ? Store.str(offer, "action") : "");
        data.addProperty("needBindPhone", me != null && Store.str(me, "phone").isEmpty() ? 1 : 0);
        return ok("data", data);
    }

    /** q: action (the one start named), token → status, msg; the pack's coupons go to the viewer */
    JsonObject claimStart(Req r) {
        JsonObject offer = store.setting("couponStart"), me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        if (Store.str(me, "phone").isEmpty()) return fail("您需要绑定手机才能领取优惠券");
        int uid = Store.num(me, "id");
        if (claimed(offer, uid)) return fail("您已领取过了");
        for (JsonElement id : offer.getAsJsonArray("coupons")) {
            JsonObject got = new JsonObject();
            got.addProperty("couponId", id.getAsInt());
            got.addProperty("uid", uid);
            got.addProperty("get_time", Store.now());
            got.addProperty("use_time", 0);
            store.insert("couponsGot", got);
        }
        return ok("领取成功");
    }

    private boolean claimed(JsonObject offer, final int uid) {
        for (JsonElement id : offer.getAsJsonArray("coupons")) {
            final int cid = id.getAsInt();
            if (store.count("couponsGot", g -> Store.num(g, "uid") == uid && Store.num(g, "couponId") == cid) == 0) return false;
        }
        return true;
    }
}
