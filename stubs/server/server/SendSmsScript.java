// sendsms.php of the backend stand-in (stubs/server), which is also the SMS gateway's stand-in: the code is kept per
// phone (Store.smsCodes, good for 10 minutes), printed to the log and read by tests with Backend.lastSms(phone).
package server;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;

final class SendSmsScript extends Script {
    static final String PACKAGE = "com.yzl.ciger"; // the app signs the phone with md5(package name + phone)

    SendSmsScript(Backend b) {
        super(b, "/app/sendsms.php");
        for (String action : new String[]{"reg", "login", "bindphone", "unbindphone", "resetpwd", "setpaypwd", "bindbank"}) {
            on(action, this::send);
        }
    }

    /** q: action, phone, ver, key, imei, token? → status, msg */
    JsonObject send(Req r) throws Exception {
        String phone = r.str("phone"), action = r.action();
        if (!phone.matches("1\\d{10}")) return fail("手机号码格式不正确");
        if (!md5(PACKAGE + phone).equals(r.str("key"))) return fail("非法请求");
        JsonObject owner = store.userByPhone(phone), me = viewer(r);
        if (action.equals("reg") && owner != null) return fail("该手机号已注册");
        if ((action.equals("login") || action.equals("resetpwd")) && owner == null) return fail("该手机号尚未注册");
        if (action.equals("bindphone") && owner != null) return fail("该手机号已被绑定");
        if (action.equals("unbindphone") || action.equals("setpaypwd") || action.equals("bindbank")) {
            if (me == null) return fail(NEED_LOGIN);
            if (owner != me) return fail("请使用绑定的手机号");
        }
        String code = store.sendSms(phone, action);
        Backend.log("SMS to " + phone + " (" + action + "): " + code);
        return ok("验证码已发送");
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
