// pay.php of the backend stand-in (stubs/server): the user's pay password (users' pay_password; six digits), every
// field encrypted (ekey/edata: Backend.decrypt). Setting it (first time or forgotten) takes the setpaypwd SMS code
// sent to the user's own phone; changing it takes the old one.
package server;

import com.google.gson.JsonObject;

final class PayScript extends Script {
    PayScript(Backend b) {
        super(b, "/app/pay.php");
        on("setpaypassword", this::setpaypassword);
        on("verifypassword", this::verifypassword);
        on("editpaypassword", this::editpaypassword);
    }

    /** q: token, ekey, edata{password, smscon, phone} */
    JsonObject setpaypassword(Req r) throws Exception {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject e = backend.decrypt(r);
        if (Store.str(me, "phone").isEmpty() || !Store.str(me, "phone").equals(Store.str(e, "phone"))) return fail("请使用绑定的手机号");
        if (!store.checkSms(Store.str(e, "phone"), Store.str(e, "smscon"))) return fail("验证码错误");
        return setPassword(me, Store.str(e, "password"), "设置成功");
    }

    /** q: token, ekey, edata{password} → success when it is the user's pay password */
    JsonObject verifypassword(Req r) throws Exception {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        if (Store.str(me, "pay_password").isEmpty()) return fail("请先设置支付密码");
        return Store.str(me, "pay_password").equals(Store.str(backend.decrypt(r), "password")) ? ok("验证成功") : fail("支付密码错误");
    }

    /** q: token, ekey, edata{oldpassword, password} */
    JsonObject editpaypassword(Req r) throws Exception {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject e = backend.decrypt(r);
        if (!Store.str(me, "pay_password").equals(Store.str(e, "oldpassword"))) return fail("原支付密码错误");
        return setPassword(me, Store.str(e, "password"), "修改成功");
    }

    private JsonObject setPassword(JsonObject me, String password, String msg) {
        if (!password.matches("\\d{6}")) return fail("支付密码须为6位数字");
        me.addProperty("pay_password", password);
        return ok(msg);
    }
}
