// sign.php of the backend stand-in (stubs/server): the account actions. A login answers
// {status, msg, token, tokenExpDay, data: the user}; the token then rides along as the "token" parameter.
package server;

import com.google.gson.JsonObject;

final class SignScript extends Script {
    SignScript(Backend b) {
        super(b, "/app/sign.php");
        on("login", this::login);
        on("loginMobile", this::loginMobile);
        on("bindpush", this::bindpush);
        on("checksms", this::checksms);
    }

    /** q: loginname (nickname or phone), password, deviceos, devicetoken */
    JsonObject login(Req r) {
        if (!r.str("logintype").isEmpty()) return fail("暂不支持第三方登录");
        JsonObject u = store.userByLogin(r.str("loginname"));
        if (u == null || !Store.str(u, "password").equals(r.str("password"))) return fail("用户名或密码错误");
        return loggedIn(u, r);
    }

    /** q: phone, smscon (the code sendsms.php sent), deviceos, devicetoken */
    JsonObject loginMobile(Req r) {
        if (!store.checkSms(r.str("phone"), r.str("smscon"))) return fail("验证码错误");
        JsonObject u = store.userByPhone(r.str("phone"));
        if (u == null) return fail("该手机号尚未注册");
        return loggedIn(u, r);
    }

    private JsonObject loggedIn(JsonObject u, Req r) {
        if (Store.num(u, "userlock") == 1) return fail("账号已被锁定");
        if (!r.str("devicetoken").isEmpty()) u.addProperty("devicetoken", r.str("devicetoken"));
        JsonObject o = ok("登录成功");
        // the session's own token stays (the account calls answer like a login for the user they change)
        o.addProperty("token", viewer(r) == u ? r.str("token") : store.issueToken(Store.num(u, "id")));
        o.addProperty("tokenExpDay", Store.TOKEN_DAYS);
        o.add("data", store.userView(u, u));
        return o;
    }

    /** q: ver, deviceos, devicetoken (push), token */
    JsonObject bindpush(Req r) {
        JsonObject u = viewer(r);
        if (u == null) return fail(NEED_LOGIN);
        u.addProperty("devicetoken", r.str("devicetoken"));
        u.addProperty("deviceos", r.str("deviceos"));
        return ok();
    }

    /** q: phone, smscon, token? → the code is right (the signed-in user comes back as a login does) */
    JsonObject checksms(Req r) {
        if (!store.checkSms(r.str("phone"), r.str("smscon"))) return fail("验证码错误");
        JsonObject me = viewer(r);
        return me == null ? ok("验证成功") : loggedIn(me, r);
    }
}
