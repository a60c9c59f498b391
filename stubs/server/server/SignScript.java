// sign.php of the backend stand-in (stubs/server): the account actions. A login answers
// {status, msg, token, tokenExpDay, data: the user}; the token then rides along as the "token" parameter.
package server;

import com.google.gson.JsonObject;

final class SignScript extends Script {
    SignScript(Backend b) {
        super(b, "/app/sign.php");
        on("edit", this::edit);
        on("login", this::login);
        on("loginMobile", this::loginMobile);
        on("bindpush", this::bindpush);
        on("reg", this::reg);
        on("canreg", this::canreg);
        on("checksms", this::checksms);
        on("resetpwd", this::resetpwd);
        on("editpassword", this::editpassword);
        on("bindphone", this::bindphone);
        on("unbindphone", this::unbindphone);
        on("bind", this::bind);
        on("unbind", this::unbind);
        on("setPhoneFind", this::setPhoneFind);
        on("editnickname", this::editnickname);
    }

    /** q: setVal (1: others may find me by my phone number), token */
    JsonObject setPhoneFind(Req r) {
        JsonObject u = viewer(r);
        if (u == null) return fail(NEED_LOGIN);
        u.addProperty("phone_find", r.num("setVal", 0) == 1 ? 1 : 0);
        return ok("设置成功");
    }

    /** The user's bind flag (the key getinfo sends) and the field keeping his openid, per logintype (wx, qq, sina). */
    static final String[][] THIRD = {{"wx", "bindWx", "openid_wx"}, {"qq", "bindQq", "openid_qq"}, {"sina", "bindWeibo", "openid_sina"}};

    static String[] third(String logintype) {
        for (String[] t : THIRD) if (t[0].equals(logintype)) return t;
        return null;
    }

    /** q: loginname (nickname or phone), password, deviceos, devicetoken */
    JsonObject login(Req r) {
        if (!r.str("logintype").isEmpty()) { // a third-party sign-in: the account that bound this openid
            String[] t = third(r.str("logintype"));
            for (JsonObject u : store.table("users")) {
                if (t != null && !r.str("openid").isEmpty() && r.str("openid").equals(Store.str(u, t[2]))) return loggedIn(u, r);
            }
            return fail("该账号尚未绑定，请用手机号登录后绑定");
        }
        JsonObject u = store.userByLogin(r.str("loginname"));
        if (u == null || !Store.str(u, "password").equals(r.str("password"))) return fail("用户名或密码错误");
        return loggedIn(u, r);
    }

    /** q: cityid (a city of district.php: sets city, province and location) or location, token · the area pickers;
     *  or sex (1 male, 2 female) / signature · the profile editors */
    JsonObject edit(Req r) {
        JsonObject u = viewer(r);
        if (u == null) return fail(NEED_LOGIN);
        if (r.params.containsKey("sex") || r.params.containsKey("signature")) {
            if (r.params.containsKey("sex")) u.addProperty("sex", r.num("sex", 0));
            if (r.params.containsKey("signature")) u.addProperty("signature", r.str("signature"));
            return ok("修改成功");
        }
        JsonObject city = store.find("districts", r.num("cityid", 0));
        if (city != null) {
            JsonObject province = store.find("districts", Store.num(city, "upid"));
            u.addProperty("cityid", Store.num(city, "id"));
            u.addProperty("city", Store.str(city, "name"));
            u.addProperty("provinceid", Store.num(province, "id"));
            u.addProperty("province", Store.str(province, "name"));
            u.addProperty("location", Store.str(province, "name") + " " + Store.str(city, "name"));
        } else if (!r.str("location").isEmpty()) {
            u.addProperty("location", r.str("location"));
        } else {
            return fail("请选择地区");
        }
        return ok("修改成功");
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

    /** q: phone, smscon, nickname, password, password2 → a login of the new user */
    JsonObject reg(Req r) {
        if (!store.checkSms(r.str("phone"), r.str("smscon"))) return fail("验证码错误");
        if (store.userByPhone(r.str("phone")) != null) return fail("该手机号已注册");
        String nickname = r.str("nickname").trim(), password = r.str("password");
        if (nickname.isEmpty()) return fail("请输入昵称");
        if (store.userByLogin(nickname) != null) return fail("该昵称已被注册");
        String bad = badPassword(password, r.str("password2"));
        if (bad != null) return fail(bad);
        JsonObject u = new JsonObject();
        u.addProperty("nickname", nickname);
        u.addProperty("password", password);
        u.addProperty("phone", r.str("phone"));
        u.addProperty("avatar", "");
        u.addProperty("sex", 0);
        u.addProperty("vip_level", 0);
        u.addProperty("money", 0);
        u.addProperty("integral", 0);
        u.addProperty("regtime", Store.now());
        u.addProperty("cfgPushmsg", 1);
        return loggedIn(store.insert("users", u), r);
    }

    /** q: nickname → nickname: "success" when nobody has it yet */
    JsonObject canreg(Req r) {
        JsonObject o = ok();
        o.addProperty("nickname", store.userByLogin(r.str("nickname").trim()) == null ? "success" : "fail");
        return o;
    }

    /** q: phone, smscon, token? → the code is right; answered as a login (the app keeps the user it gets) of the
     * signed-in user, else of the phone's owner */
    JsonObject checksms(Req r) {
        if (!store.checkSms(r.str("phone"), r.str("smscon"))) return fail("验证码错误");
        JsonObject u = viewer(r) != null ? viewer(r) : store.userByPhone(r.str("phone"));
        return u == null ? ok("验证成功") : loggedIn(u, r);
    }

    /** q: phone, smscon, password, password2 → the phone owner's new login password; he is signed in */
    JsonObject resetpwd(Req r) {
        if (!store.checkSms(r.str("phone"), r.str("smscon"))) return fail("验证码错误");
        JsonObject u = store.userByPhone(r.str("phone"));
        if (u == null) return fail("该手机号尚未注册");
        String bad = badPassword(r.str("password"), r.str("password2"));
        if (bad != null) return fail(bad);
        u.addProperty("password", r.str("password"));
        return loggedIn(u, r);
    }

    /** q: oldpassword (when one is set), password, password2, token */
    /** q: nickname, token → the nickname changed (unique, at most 20 characters) */
    JsonObject editnickname(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        String name = r.str("nickname").trim();
        if (name.isEmpty() || name.length() > 20) return fail("昵称为1到20个字");
        JsonObject other = store.userByLogin(name);
        if (other != null && other != me) return fail("该昵称已被使用");
        me.addProperty("nickname", name);
        return ok();
    }

    JsonObject editpassword(Req r) {
        JsonObject u = viewer(r);
        if (u == null) return fail(NEED_LOGIN);
        if (!Store.str(u, "password").isEmpty() && !Store.str(u, "password").equals(r.str("oldpassword"))) return fail("旧密码错误");
        String bad = badPassword(r.str("password"), r.str("password2"));
        if (bad != null) return fail(bad);
        u.addProperty("password", r.str("password"));
        return ok("修改成功");
    }

    /** q: phone, smscon, password (required when the user has none: it becomes his login password), token */
    JsonObject bindphone(Req r) {
        JsonObject u = viewer(r);
        if (u == null) return fail(NEED_LOGIN);
        JsonObject owner = store.userByPhone(r.str("phone"));
        if (owner != null && owner != u) return fail("该手机号已被绑定");
        if (!store.checkSms(r.str("phone"), r.str("smscon"))) return fail("验证码错误");
        if (!takePassword(u, r)) return fail("请设置登录密码");
        u.addProperty("phone", r.str("phone"));
        return loggedIn(u, r);
    }

    /** q: phone (the bound one), smscon, password (as bindphone), token */
    JsonObject unbindphone(Req r) {
        JsonObject u = viewer(r);
        if (u == null) return fail(NEED_LOGIN);
        if (Store.str(u, "phone").isEmpty() || !Store.str(u, "phone").equals(r.str("phone"))) return fail("请使用绑定的手机号");
        if (!store.checkSms(r.str("phone"), r.str("smscon"))) return fail("验证码错误");
        if (!takePassword(u, r)) return fail("您还没有设置密码，请先设置密码");
        u.addProperty("phone", "");
        return loggedIn(u, r);
    }

    /** q: logintype, openid, access_token, loginname, avatar, password (as bindphone), token */
    JsonObject bind(Req r) {
        JsonObject u = viewer(r);
        if (u == null) return fail(NEED_LOGIN);
        String[] t = third(r.str("logintype"));
        if (t == null || r.str("openid").isEmpty()) return fail("绑定失败");
        for (JsonObject o : store.table("users")) {
            if (o != u && r.str("openid").equals(Store.str(o, t[2]))) return fail("该账号已绑定其他用户");
        }
        if (!takePassword(u, r)) return fail("请设置登录密码");
        u.addProperty(t[1], 1);
        u.addProperty(t[2], r.str("openid"));
        return loggedIn(u, r);
    }

    /** q: logintype, password (as bindphone), token */
    JsonObject unbind(Req r) {
        JsonObject u = viewer(r);
        if (u == null) return fail(NEED_LOGIN);
        String[] t = third(r.str("logintype"));
        if (t == null || Store.num(u, t[1]) != 1) return fail("尚未绑定该账号");
        if (!takePassword(u, r)) return fail("您还没有设置密码，请先设置密码");
        u.addProperty(t[1], 0);
        u.remove(t[2]);
        return loggedIn(u, r);
    }

    /** A user without a login password gets the request's one (false when it sends none). */
    private static boolean takePassword(JsonObject u, Req r) {
        if (!Store.str(u, "password").isEmpty()) return true;
        if (r.str("password").length() < 6) return false;
        u.addProperty("password", r.str("password"));
        return true;
    }

    private static String badPassword(String password, String password2) {
        if (password.length() < 6) return "密码长度不能小于6";
        return password.equals(password2) ? null : "两次输入的密码不一致";
    }
}
