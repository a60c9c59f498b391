// coupon.php of the backend stand-in (stubs/server): the coupon pack offered at start (setting "couponStart": image,
// the action that claims it, the coupon ids) and that claim action itself.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CouponScript extends Script {
    CouponScript(Backend b) {
        super(b, "/app/coupon.php");
        on("start", this::start);
        String claim = Store.str(store.setting("couponStart"), "action");
        if (!claim.isEmpty()) on(claim, this::claimStart);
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
