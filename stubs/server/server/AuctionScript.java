// auction.php of the backend stand-in (stubs/server): auction lots are content rows of contype 7 (starttime, overtime,
// base_price, markup, reserve_price, cashDeposit, phaseId, cate, enable_anonymous); bids, proxy bids, deposits and
// reminders are tables of their own. The rules run here for real: a bid must reach the current price plus the
// markup, lands only between starttime and overtime, not on one's own lot nor over one's own top bid, freezes the
// lot's deposit from the balance on the first bid, and then the proxy bids (setAutoBid ceilings) answer one markup
// at a time until one ceiling is left. A lot that ends with its top bid at or above the reserve price is won by the
// top bidder (success_uid).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class AuctionScript extends Script {
    AuctionScript(Backend b) {
        super(b, "/app/auction.php");
        on("setremind", this::setremind);
        on("bidding", this::bidding);
        on("setAutoBid", this::setAutoBid);
        on("huandeng", this::huandeng);
        on("biddingList", this::biddingList);
        on("getCate", this::getCate);
        on("getPhaseList", this::getPhaseList);
    }

    /** q: cid or phaseId, remind=add|del, token */
    JsonObject setremind(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id"), cid = r.num("cid", 0), phase = r.num("phaseId", 0);
        if (cid > 0 && lot(cid) == null || phase > 0 && store.find("auctionPhases", phase) == null) return fail("拍品不存在");
        store.table("reminds").removeIf(m -> Store.num(m, "uid") == uid && Store.num(m, "cid") == cid && Store.num(m, "phaseId") == phase);
        if (!r.str("remind").equals("del")) {
            JsonObject m = new JsonObject();
            m.addProperty("uid", uid);
            m.addProperty("cid", cid);
            m.addProperty("phaseId", phase);
            m.addProperty("posttime", Store.now());
            store.table("reminds").add(m);
        }
        return ok(r.str("remind").equals("del") ? "已取消提醒" : "已设置提醒");
    }

    /** q: cid, price, anonymous, token */
    JsonObject bidding(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject lot = lot(r.num("cid", 0));
        String why = canBid(lot, me);
        if (why != null) return fail(why);
        double price = amount(r);
        double min = minBid(lot);
        if (price < min) return fail("出价不能低于" + fmt(min) + "元");
        JsonObject top = topBid(Store.num(lot, "id"));
        if (top != null && Store.num(top, "uid") == Store.num(me, "id")) return fail("您已是当前最高出价者");
        why = freezeDeposit(lot, me);
        if (why != null) return fail(why);
        addBid(lot, Store.num(me, "id"), price, r.num("anonymous", 0), false);
        runProxyBids(lot);
        return ok("出价成功");
    }

    /** q: cid, price (the ceiling; 0 withdraws it), anonymous, token: the stand-in bids for the user up to the ceiling. */
    JsonObject setAutoBid(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject lot = lot(r.num("cid", 0));
        String why = canBid(lot, me);
        if (why != null) return fail(why);
        final int uid = Store.num(me, "id"), cid = Store.num(lot, "id");
        double max = amount(r);
        if (max <= 0) { // a ceiling of 0 withdraws the proxy bid
            store.table("autobids").removeIf(a -> Store.num(a, "cid") == cid && Store.num(a, "uid") == uid);
            return ok("删除成功");
        }
        JsonObject top = topBid(cid);
        boolean leading = top != null && Store.num(top, "uid") == uid;
        if (max < (leading ? Store.dbl(top, "price") + Store.dbl(lot, "markup") : minBid(lot))) {
            return fail("最高出价不能低于" + fmt(leading ? Store.dbl(top, "price") + Store.dbl(lot, "markup") : minBid(lot)) + "元");
        }
        why = freezeDeposit(lot, me);
        if (why != null) return fail(why);
        JsonObject set = autoBid(cid, uid);
        if (set == null) {
            set = new JsonObject();
            set.addProperty("cid", cid);
            set.addProperty("uid", uid);
            set.addProperty("bid_num", 0);
            store.table("autobids").add(set);
        }
        set.addProperty("max_price", max);
        set.addProperty("anonymous", r.num("anonymous", 0));
        set.addProperty("edittime", Store.now());
        runProxyBids(lot);
        return ok("设置成功");
    }

    /** q: time_status=current|notstart|isover → list: banners of the lots in that state, phaseData: the session then */
    JsonObject huandeng(Req r) {
        JsonObject me = viewer(r);
        String status = r.str("time_status").equals("current") ? "notover" : r.str("time_status");
        JsonArray list = new JsonArray();
        for (JsonObject c : store.select("content", c -> Store.num(c, "contype") == 7 && inState(c, status))) {
            JsonObject f = new JsonObject();
            f.addProperty("title", Store.str(c, "title"));
            f.addProperty("title2", Store.str(c, "title2"));
            f.addProperty("picurl", Store.str(c, "litpic"));
            f.addProperty("exectype", "cid");
            f.addProperty("execcmd", String.valueOf(Store.num(c, "id")));
            f.addProperty("contype", "7");
            f.addProperty("timeStatus", status.equals("notstart") ? "预展中" : status.equals("isover") ? "已结束" : "拍卖中");
            list.add(f);
        }
        JsonObject out = ok("list", list);
        long now = Store.now();
        for (JsonObject p : store.table("auctionPhases")) {
            String ps = now < Store.num(p, "starttime") ? "notstart" : now < Store.num(p, "overtime") ? "current" : "isover";
            if (!ps.equals(r.str("time_status"))) continue;
            JsonObject d = new JsonObject();
            d.addProperty("id", Store.num(p, "id"));
            d.addProperty("title", Store.str(p, "name") + " " + Store.str(p, "auctionTimeStr"));
            d.addProperty("timeStatus", ps);
            d.addProperty("isRemind", reminded(me, 0, Store.num(p, "id")) ? 1 : 0);
            out.add("phaseData", d);
            break;
        }
        return out;
    }

    /** q: cid → list: the bids, highest first (anonymous ones masked for others) */
    JsonObject biddingList(Req r) {
        return store.page(Store.asList(bidViews(store, bids(store, r.num("cid", 0)), viewer(r))), r.page());
    }

    /** → data: [{index, title, list:[{name, litpic, title}]}] the auction categories */
    JsonObject getCate(Req r) {
        JsonArray data = new JsonArray();
        for (JsonObject c : store.table("auctionCates")) data.add(c);
        JsonObject out = ok("data", data);
        out.addProperty("maxpage", 1);
        return out;
    }

    /** → list: the auction sessions «AuctionSet», maxpage */
    JsonObject getPhaseList(Req r) {
        return store.page(store.table("auctionPhases"), r.page());
    }

    // ---- the lot as the app reads it (lists and content.php conview) ---------------------------------------------

    /** A lot with its live state: price (top bid or base price), bids, winner, the viewer's deposit, bid, reminder, proxy bid and order. */
    static JsonObject view(Store store, JsonObject c, JsonObject viewer) {
        JsonObject o = store.contentView(c, viewer);
        final int cid = Store.num(c, "id"), me = Store.num(viewer, "id");
        List<JsonObject> bids = bids(store, cid);
        JsonObject top = bids.isEmpty() ? null : bids.get(0);
        o.addProperty("price", top == null ? Store.dbl(c, "base_price") : Store.dbl(top, "price"));
        o.addProperty("bid_num", bids.size());
        o.addProperty("last_bid_uid", Store.num(top, "uid"));
        boolean sold = top != null && Store.num(c, "overtime") <= Store.now() && Store.dbl(top, "price") >= Store.dbl(c, "reserve_price");
        o.addProperty("success_uid", sold ? Store.num(top, "uid") : 0);
        if (sold) o.add("successUserData", store.relation(store.user(Store.num(top, "uid")), viewer));
        double mine = 0;
        for (JsonObject b : bids) if (Store.num(b, "uid") == me) mine = Math.max(mine, Store.dbl(b, "price"));
        o.addProperty("myBidPrice", mine);
        o.addProperty("myCashDeposit", store.count("deposits", d -> Store.num(d, "cid") == cid && Store.num(d, "uid") == me) > 0 ? Store.dbl(c, "cashDeposit") : 0);
        o.addProperty("isRemind", viewer != null && store.count("reminds", m -> Store.num(m, "cid") == cid && Store.num(m, "uid") == me) > 0 ? 1 : 0);
        o.addProperty("remind_num", store.count("reminds", m -> Store.num(m, "cid") == cid));
        int order = 0;
        for (JsonObject ord : store.table("orders")) {
            if (Store.num(ord, "uid") == me && me > 0 && (Store.num(ord, "cid") == cid || Store.str(ord, "goodsList").contains("\"goods_id\":" + cid))) order = Store.num(ord, "id");
        }
        o.addProperty("order_id", order);
        o.add("biddingList", bidViews(store, bids.subList(0, Math.min(3, bids.size())), viewer));
        for (JsonObject a : store.table("autobids")) {
            if (Store.num(a, "cid") == cid && Store.num(a, "uid") == me) o.add("autoBidSet", a.deepCopy());
        }
        return o;
    }

    /** Bids as «AuctionPrice»; an anonymous bidder is shown as such to everyone but himself. */
    static JsonArray bidViews(Store store, List<JsonObject> bids, JsonObject viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject b : bids) {
            JsonObject v = new JsonObject();
            for (String k : new String[]{"id", "cid", "price", "anonymous", "posttime"}) v.add(k, b.get(k));
            JsonObject u = store.user(Store.num(b, "uid"));
            if (Store.num(b, "anonymous") == 1 && Store.num(viewer, "id") != Store.num(b, "uid") || u == null) {
                JsonObject anon = new JsonObject();
                anon.addProperty("id", 0);
                anon.addProperty("uid", 0);
                anon.addProperty("nickname", "匿名用户");
                anon.addProperty("avatar", "");
                v.add("userData", anon);
            } else {
                v.add("userData", store.relation(u, viewer));
            }
            out.add(v);
        }
        return out;
    }

    // ---- rules --------------------------------------------------------------------------------------------------

    private JsonObject lot(int cid) {
        JsonObject c = store.find("content", cid);
        return c != null && Store.num(c, "contype") == 7 ? c : null;
    }

    /** Why the user may not bid on the lot now (null: he may). */
    private String canBid(JsonObject lot, JsonObject me) {
        if (lot == null) return "拍品不存在";
        long now = Store.now();
        if (now < Store.num(lot, "starttime")) return "拍卖还未开始";
        if (now >= Store.num(lot, "overtime")) return "拍卖已结束";
        if (Store.num(lot, "uid") == Store.num(me, "id")) return "不能对自己的拍品出价";
        return null;
    }

    /** The least next bid: the top bid (or the base price while there is none) plus the markup. */
    private double minBid(JsonObject lot) {
        JsonObject top = topBid(Store.num(lot, "id"));
        return (top == null ? Store.dbl(lot, "base_price") : Store.dbl(top, "price")) + Store.dbl(lot, "markup");
    }

    /** On the first bid on a lot the deposit moves from the balance to frozen_money; null when done or not needed. */
    private String freezeDeposit(JsonObject lot, JsonObject me) {
        final int cid = Store.num(lot, "id"), uid = Store.num(me, "id");
        double deposit = Store.dbl(lot, "cashDeposit");
        if (deposit <= 0 || store.count("deposits", d -> Store.num(d, "cid") == cid && Store.num(d, "uid") == uid) > 0) return null;
        if (Store.dbl(me, "money") < deposit) return "余额不足，需缴纳" + fmt(deposit) + "元保证金";
        me.addProperty("money", Store.dbl(me, "money") - deposit);
        me.addProperty("frozen_money", Store.dbl(me, "frozen_money") + deposit);
        JsonObject d = new JsonObject();
        d.addProperty("cid", cid);
        d.addProperty("uid", uid);
        d.addProperty("money", deposit);
        store.table("deposits").add(d);
        return null;
    }

    private void addBid(JsonObject lot, int uid, double price, int anonymous, boolean auto) {
        JsonObject b = new JsonObject();
        b.addProperty("cid", Store.num(lot, "id"));
        b.addProperty("uid", uid);
        b.addProperty("price", price);
        b.addProperty("anonymous", anonymous);
        b.addProperty("auto", auto ? 1 : 0);
        b.addProperty("posttime", Store.now());
        store.insert("bids", b);
    }

    /** The proxy ceilings answer the top bid one markup at a time (the higher ceiling first) until none can. */
    private void runProxyBids(JsonObject lot) {
        final int cid = Store.num(lot, "id");
        double markup = Store.dbl(lot, "markup");
        for (int guard = 0; guard < 10000; guard++) {
            JsonObject top = topBid(cid);
            final int leader = Store.num(top, "uid");
            final double next = top == null ? Store.dbl(lot, "base_price") + markup : Store.dbl(top, "price") + markup;
            JsonObject best = null;
            for (JsonObject a : store.table("autobids")) {
                if (Store.num(a, "cid") != cid || Store.num(a, "uid") == leader || Store.dbl(a, "max_price") < next) continue;
                if (best == null || Store.dbl(a, "max_price") > Store.dbl(best, "max_price")) best = a;
            }
            if (best == null) return;
            addBid(lot, Store.num(best, "uid"), next, Store.num(best, "anonymous"), true);
            best.addProperty("bid_num", Store.num(best, "bid_num") + 1);
        }
    }

    private JsonObject topBid(int cid) {
        List<JsonObject> bids = bids(store, cid);
        return bids.isEmpty() ? null : bids.get(0);
    }

    /** The bids on a lot, highest (then latest) first. */
    static List<JsonObject> bids(Store store, final int cid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : store.select("bids", b -> Store.num(b, "cid") == cid)) out.add(b);
        Store.sortDesc(out, "price", "id");
        return out;
    }

    private JsonObject autoBid(int cid, int uid) {
        for (JsonObject a : store.table("autobids")) if (Store.num(a, "cid") == cid && Store.num(a, "uid") == uid) return a;
        return null;
    }

    private boolean reminded(JsonObject me, int cid, int phase) {
        final int uid = Store.num(me, "id");
        return me != null && store.count("reminds", m -> Store.num(m, "uid") == uid && Store.num(m, "cid") == cid && Store.num(m, "phaseId") == phase) > 0;
    }

    /** time_status of the lists: notover (running), notstart, isover. */
    static boolean inState(JsonObject c, String status) {
        long now = Store.now();
        boolean started = Store.num(c, "starttime") <= now, over = Store.num(c, "overtime") <= now;
        if (status.equals("notstart")) return !started;
        if (status.equals("isover")) return over;
        if (status.equals("notover")) return started && !over;
        return true;
    }

    private static double amount(Req r) {
        try {
            return Double.parseDouble(r.str("price").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String fmt(double d) {
        return d == Math.floor(d) ? String.valueOf((long) d) : String.valueOf(d);
    }
}
