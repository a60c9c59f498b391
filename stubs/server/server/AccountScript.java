// account.php of the backend stand-in (stubs/server): the wallet. The balance log (table moneylog, rows as MoneyDetail
// reads them), the user's withdrawal (Alipay) account (table bankaccounts, phone-verified by the SMS code), the
// withdrawal settings (setting withdrawCfg) and the withdrawal itself (encrypted: Backend.decrypt), which takes the
// money off the balance at once and logs it as in progress (log_status 0) until it is paid out.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class AccountScript extends Script {
    static final int TYPE_WITHDRAW = 12;

    AccountScript(Backend b) {
        super(b, "/app/account.php");
        on("accountloglist", this::accountloglist);
        on("mybanklist", this::mybanklist);
        on("addbank", this::addbank);
        on("editbank", this::editbank);
        on("withdrawCFG", this::withdrawCfg);
        on("withdraw", this::withdraw);
    }

    /** q: token, page → list «MoneyDetail», newest first */
    JsonObject accountloglist(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id");
        List<JsonObject> rows = store.select("moneylog", l -> Store.num(l, "uid") == uid);
        Store.sortDesc(rows, "change_time", "id");
        return store.page(Store.asList(copies(rows)), r.page());
    }

    /** q: token → list «MoneyAccount» (the app uses the first) */
    JsonObject mybanklist(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id");
        return ok("list", copies(store.select("bankaccounts", a -> Store.num(a, "uid") == uid)));
    }

    /** q: payment_id, true_name, account_num, phone, smscon (the bindbank code sent to the user's phone), token → list [the account] */
    JsonObject addbank(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        String bad = badAccount(me, r);
        if (bad != null) return fail(bad);
        JsonObject a = new JsonObject();
        a.addProperty("uid", Store.num(me, "id"));
        store.insert("bankaccounts", fill(a, r));
        return accountList(a);
    }

    /** q: id (the user's account), payment_id, true_name, account_num, phone, smscon, token → list [the account] */
    JsonObject editbank(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject a = store.find("bankaccounts", r.num("id", 0));
        if (a == null || Store.num(a, "uid") != Store.num(me, "id")) return fail("提现帐号不存在");
        String bad = badAccount(me, r);
        if (bad != null) return fail(bad);
        return accountList(fill(a, r));
    }

    private String badAccount(JsonObject me, Req r) {
        if (!r.str("phone").equals(Store.str(me, "phone"))) return "请使用绑定的手机号";
        if (!store.checkSms(r.str("phone"), r.str("smscon"))) return "验证码错误";
        if (r.str("account_num").trim().isEmpty()) return "请输入帐号";
        if (r.str("true_name").trim().isEmpty()) return "请输入姓名";
        return null;
    }

    private JsonObject fill(JsonObject a, Req r) {
        JsonObject cfg = store.setting("withdrawCfg");
        a.addProperty("payment_acronym", r.str("payment_id").isEmpty() ? "alipay" : r.str("payment_id"));
        a.addProperty("pay_name", Store.str(cfg, "pay_name"));
        a.addProperty("pay_logo", Store.str(cfg, "pay_logo"));
        a.addProperty("account_num", r.str("account_num").trim());
        a.addProperty("true_name", r.str("true_name").trim());
        return a;
    }

    private JsonObject accountList(JsonObject a) {
        JsonArray list = new JsonArray();
        list.add(a.deepCopy());
        return ok("list", list);
    }

    /** q: token → data{withdraw_rates, withdraw_min, withdraw_max, withdraw_fee_max, withdrawRule} */
    JsonObject withdrawCfg(Req r) {
        if (viewer(r) == null) return fail(NEED_LOGIN);
        JsonObject cfg = store.setting("withdrawCfg"), data = new JsonObject();
        for (String k : new String[]{"withdraw_rates", "withdraw_min", "withdraw_max", "withdraw_fee_max", "withdrawRule"}) data.add(k, cfg.get(k));
        return ok("data", data);
    }

    /** q: token, ekey, edata{password (pay), money, mybankid, change_desc} → data «MoneyDetail» of the withdrawal (subtotal_money: the balance left) */
    JsonObject withdraw(Req r) throws Exception {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject e = backend.decrypt(r), cfg = store.setting("withdrawCfg");
        if (Store.str(me, "pay_password").isEmpty()) return fail("请先设置支付密码");
        if (!Store.str(me, "pay_password").equals(Store.str(e, "password"))) return fail("支付密码错误");
        JsonObject account = store.find("bankaccounts", Store.num(e, "mybankid"));
        if (account == null || Store.num(account, "uid") != Store.num(me, "id")) return fail("提现帐号不存在");
        double money = Math.round(Store.dbl(e, "money") * 100) / 100.0, balance = Store.dbl(me, "money");
        if (money < Store.dbl(cfg, "withdraw_min")) return fail("请输入不低于￥" + Store.str(cfg, "withdraw_min") + "金额");
        if (money > Store.dbl(cfg, "withdraw_max")) return fail("请输入不高于￥" + Store.str(cfg, "withdraw_max") + "金额");
        if (money > balance) return fail("余额不足");
        double left = Math.round((balance - money) * 100) / 100.0;
        double fee = Math.min(Store.dbl(cfg, "withdraw_fee_max"), Math.round(money * Store.dbl(cfg, "withdraw_rates") * 100) / 100.0);
        me.addProperty("money", left);
        me.addProperty("frozen_money", Store.dbl(me, "frozen_money") + money);
        JsonObject log = new JsonObject();
        log.addProperty("uid", Store.num(me, "id"));
        log.addProperty("change_type", TYPE_WITHDRAW);
        log.addProperty("add_money", 0);
        log.addProperty("reduce_money", money);
        log.addProperty("money", left);
        log.addProperty("subtotal_money", left);
        log.addProperty("fee", fee);
        log.addProperty("bankid", Store.num(account, "id"));
        log.addProperty("change_desc", "提现到" + Store.str(account, "pay_name") + " " + Store.str(account, "account_num"));
        log.addProperty("change_time", Store.now());
        log.addProperty("log_status", 0);
        log.addProperty("order_id", 0);
        return ok("data", store.insert("moneylog", log).deepCopy());
    }

    private static JsonArray copies(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o.deepCopy());
        return a;
    }
}
