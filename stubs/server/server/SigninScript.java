// signin.php of the backend stand-in (stubs/server): the daily sign-in. One row a day per user (table signins: uid,
// signtime, click_focus = the box opened, integral won); days count in China time (UTC+8). The run of consecutive days
// sets the prize: day n of a 7-day cycle wins signinCfg.prizes[n-1] points, which go to the user's integral.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class SigninScript extends Script {
    SigninScript(Backend b) {
        super(b, "/app/signin.php");
        on("shouye", this::shouye);
        on("signin", this::signin);
    }

    /** q: token → data «SignData» */
    JsonObject shouye(Req r) {
        JsonObject me = viewer(r);
        return me == null ? fail(NEED_LOGIN) : ok("data", signData(Store.num(me, "id")));
    }

    /** q: click_focus (the box, 1..3), token → data «SignData» after signing in today */
    JsonObject signin(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        int uid = Store.num(me, "id"), box = r.num("click_focus", 0);
        if (box < 1 || box > 3) return fail("请选择宝箱");
        if (signedOn(uid, day(Store.now())) != null) return fail("今天已经签到过了");
        List<JsonElement> prizes = Store.asList(store.setting("signinCfg").getAsJsonArray("prizes"));
        int run = runEndingOn(uid, day(Store.now()) - 1) + 1;
        int prize = prizes.get((run - 1) % prizes.size()).getAsInt();
        JsonObject row = new JsonObject();
        row.addProperty("uid", uid);
        row.addProperty("signtime", Store.now());
        row.addProperty("click_focus", box);
        row.addProperty("integral", prize);
        store.insert("signins", row);
        me.addProperty("integral", Store.num(me, "integral") + prize);
        return ok("data", signData(uid));
    }

    private JsonObject signData(int uid) {
        long today = day(Store.now());
        JsonObject todays = signedOn(uid, today);
        long end = todays != null ? today : today - 1;
        int run = runEndingOn(uid, end), runIntegral = 0, last = 0;
        for (long d = end; d > end - run; d--) runIntegral += Store.num(signedOn(uid, d), "integral");
        if (run > 0) last = Store.num(signedOn(uid, end), "integral");
        int cycle = Store.asList(store.setting("signinCfg").getAsJsonArray("prizes")).size();
        JsonObject o = new JsonObject();
        o.addProperty("isSignin", todays != null ? 1 : 0);
        o.addProperty("click_focus", Store.num(todays, "click_focus"));
        o.addProperty("forDays", run);
        o.addProperty("forDaysIntegral", runIntegral);
        o.addProperty("lastIntegral", last);
        o.addProperty("signinLevel", run == 0 ? 0 : (run - 1) % cycle + 1);
        o.addProperty("tips", Store.str(store.setting("signinCfg"), "tips"));
        return o;
    }

    /** The number of consecutive signed days ending on the day. */
    private int runEndingOn(int uid, long day) {
        int n = 0;
        while (signedOn(uid, day - n) != null) n++;
        return n;
    }

    private JsonObject signedOn(int uid, long day) {
        for (JsonObject s : store.table("signins")) {
            if (Store.num(s, "uid") == uid && day((long) Store.dbl(s, "signtime")) == day) return s;
        }
        return null;
    }

    private static long day(long seconds) {
        return (seconds + 8 * 3600) / 86400;
    }
}
