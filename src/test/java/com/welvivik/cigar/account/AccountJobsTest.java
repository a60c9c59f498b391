/*
 * End-to-end tests of the account flows, run through the real screens against the backend. Each
 * test checks both the app's login state and the records in Store. A test opens a screen, types
 * and clicks, follows each started activity with next, and runs the looper where a screen waits on
 * the network or on a tip. Helpers such as open, type, typeCode, click, text, toast, signedIn and
 * user are inherited from AccountTest.
 */
package com.welvivik.cigar.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.welvivik.cigar.ui.ForgetActivity;
import com.welvivik.cigar.ui.ForgetStep2Activity;
import com.welvivik.cigar.ui.LoginActivity;
import com.welvivik.cigar.ui.LoginByPhoneCodeActivity;
import com.welvivik.cigar.ui.RegistStep1Activity;
import com.welvivik.cigar.ui.RegistStep2Activity;
import com.welvivik.cigar.ui.SettingAccountSecurityActivity;
import com.welvivik.cigar.ui.SettingBindActivity;
import com.welvivik.cigar.ui.SettingModifyPasswordActivity;
import com.welvivik.cigar.ui.BindMobileActivity;
import com.welvivik.cigar.ui.UnBindMobileActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import server.Store;

/** The account jobs, each from its screen to the stand-in and back. */
public class AccountJobsTest extends AccountTest {

    /** Phone + SMS code; the user and token are kept and ride along with the next call (bindpush). */
    @Test
    public void logsInWithPhoneAndSmsCode() {
        LoginByPhoneCodeActivity a = open(LoginByPhoneCodeActivity.class).get();
        // Login starts disabled on the empty form; the check after typeCode shows that it is
        // enabled once a phone and code are in.
        assertFalse(a.findViewById(R.id.login).isEnabled());
        typeCode(a, "13800000001");
        // Once a code is requested, the request button shows a countdown text ending in 秒后重发.
        assertTrue(text(a, R.id.get_indetify).endsWith("秒后重发"));
        assertTrue(a.findViewById(R.id.login).isEnabled());
        click(a, R.id.login);

        // A successful login closes the screen and leaves the user kept in the app.
        assertTrue(a.isFinishing());
        assertTrue(app.isLogin());
        assertEquals("雪茄客", app.getLoginUser().getNickname());
        // signedIn returns the server record that the latest call was signed for; Store.num and
        // Store.str read its fields.
        JsonObject u = signedIn();
        assertEquals(1, Store.num(u, "id"));
        assertEquals("android", Store.str(u, "deviceos"));
    }

    /** From the code login's link to name + password. */
    @Test
    public void logsInWithNameAndPassword() {
        click(open(LoginByPhoneCodeActivity.class).get(), R.id.login_by_username);
        // next fails unless LoginActivity was the next activity started, and builds it from that
        // intent.
        LoginActivity a = next(LoginActivity.class);
        type(a, R.id.et_username, "茄友小王");
        type(a, R.id.et_password, "123456");
        click(a, R.id.login);

        assertTrue(a.isFinishing());
        assertEquals("13800000002", app.getLoginUser().getPhone());
        // Both the phone and id 2 identify 茄友小王, the name typed above.
        assertEquals(2, Store.num(signedIn(), "id"));
    }

    /** WeChat, QQ and Weibo on both login screens: the sign-in stand-in answers "cancelled", which shows nothing. */
    @Test
    public void thirdPartySignInCancelledShowsNothing() {
        LoginByPhoneCodeActivity code = open(LoginByPhoneCodeActivity.class).get();
        // All three buttons are tapped on both screens; none of them may finish the screen, log
        // in, or leave a toast or tip.
        for (int id : new int[]{R.id.weixin, R.id.qq, R.id.sina_weibo}) click(code, id);
        click(code, R.id.login_by_username);
        LoginActivity a = next(LoginActivity.class);
        for (int id : new int[]{R.id.weixin, R.id.qq, R.id.sina_weibo}) click(a, id);

        assertFalse(a.isFinishing());
        assertFalse(app.isLogin());
        assertNull(toast());
        // tip() returns null when no tip dialog is showing.
        assertNull(tip());
    }

    /** Register link, phone + code, then nickname (checked as typed) and password; the new user is signed in. */
    @Test
    public void registersByPhoneCodeThenNicknameAndPassword() {
        // title_edit on the code login screen is the register link.
        click(open(LoginByPhoneCodeActivity.class).get(), R.id.title_edit);
        RegistStep1Activity step1 = next(RegistStep1Activity.class);
        typeCode(step1, "13900001234");
        click(step1, R.id.next_step);
        RegistStep2Activity step2 = next(RegistStep2Activity.class);
        type(step2, R.id.et_nickname, "新来的茄友");
        // Gives the nickname check time to answer before can_reg is read.
        run(1500);
        assertEquals(View.VISIBLE, step2.findViewById(R.id.can_reg).getVisibility());
        type(step2, R.id.et_password, "abc123");
        type(step2, R.id.et_repassword, "abc123");
        click(step2, R.id.submit);

        assertTrue(step2.isFinishing());
        JsonObject u = user("13900001234");
        assertEquals("新来的茄友", Store.str(u, "nickname"));
        assertEquals("abc123", Store.str(u, "password"));
        // The new record is also the one the next call signs in as, so registering also logs the
        // user in.
        assertEquals(u, signedIn());
        assertEquals("新来的茄友", app.getLoginUser().getNickname());
    }

    /** "forget" on the login screen, phone + code, then the new password twice; the user is signed in with it. */
    @Test
    public void resetsForgottenPassword() {
        click(open(LoginActivity.class).get(), R.id.forget);
        ForgetActivity step1 = next(ForgetActivity.class);
        typeCode(step1, "13800000002");
        click(step1, R.id.next_step);
        ForgetStep2Activity step2 = next(ForgetStep2Activity.class);
        type(step2, R.id.et_password, "newpass");
        type(step2, R.id.et_password2, "newpass");
        click(step2, R.id.submit);

        // The tip is read before time passes, because it closes after about two seconds; run(2500)
        // then waits past that and lets the screen finish.
        assertEquals("修改密码成功", tip());
        // user() is looked up by nickname here and by phone number elsewhere.
        assertEquals("newpass", Store.str(user("茄友小王"), "password"));
        assertEquals(2, Store.num(signedIn(), "id"));
        run(2500);
        assertTrue(step2.isFinishing());
    }

    /** Account security shows the password as set; its row opens the change screen, which changes it. */
    @Test
    public void changesPasswordFromAccountSecurity() throws Exception {
        login("雪茄客");
        SettingAccountSecurityActivity security = open(SettingAccountSecurityActivity.class).get();
        // Gives the screen's request time to fill its rows.
        run(1500);
        assertEquals("修改", text(security, R.id.security_login_password_state));
        assertEquals("13800000001", text(security, R.id.security_mobile_text));
        click(security, R.id.security_login_password);
        SettingModifyPasswordActivity a = next(SettingModifyPasswordActivity.class);
        assertEquals("修改登录密码", text(a, R.id.title_title));
        type(a, R.id.et_old_password, "123456");
        type(a, R.id.et_password, "cigar88 "); // a keyboard's trailing space, which the login trims too
        type(a, R.id.et_password2, "cigar88 ");
        click(a, R.id.account_modify_password_submit);

        assertEquals("修改成功", tip());
        // The stored value has no trailing space, so the typed space was trimmed before sending.
        assertEquals("cigar88", Store.str(user("雪茄客"), "password"));
    }

    /** Unbind QQ, unbind the phone with a code, bind it again; the buttons follow the stand-in's state. */
    @Test
    public void unbindsAndBindsAccounts() throws Exception {
        login("烟斗老周");
        // The controller is kept so the screen can later be paused and resumed.
        ActivityController<SettingBindActivity> c = open(SettingBindActivity.class);
        SettingBindActivity bind = c.get();
        run(1500);
        assertEquals("解绑", text(bind, R.id.setting_btn_bind_qq));
        assertEquals("绑定", text(bind, R.id.setting_btn_bind_weixin));
        click(bind, R.id.setting_btn_bind_qq);
        assertEquals("解绑成功", tip());
        assertEquals(0, Store.num(user("烟斗老周"), "bindQq"));
        // After the tip, the QQ button reads 绑定 again, following the new state.
        run(2500);
        assertEquals("绑定", text(bind, R.id.setting_btn_bind_qq));

        click(bind, R.id.setting_btn_bind_mobile);
        UnBindMobileActivity unbind = next(UnBindMobileActivity.class);
        typeCode(unbind, "13900006002");
        click(unbind, R.id.next_step);
        assertEquals("解绑成功", tip());
        // After the unbind, the phone field holds an empty string.
        assertEquals("", Store.str(user("烟斗老周"), "phone"));
        run(2500);
        assertTrue(unbind.isFinishing());

        // Pausing and resuming brings the user back to this screen; after it, the mobile button
        // offers to bind.
        c.pause().resume();
        run(1500);
        assertEquals("绑定", text(bind, R.id.setting_btn_bind_mobile));
        click(bind, R.id.setting_btn_bind_mobile);
        BindMobileActivity again = next(BindMobileActivity.class);
        // This user's bind finishes on this screen, unlike AccountRulesTest's user without a
        // password, who goes on to BindStep2Activity.
        assertEquals("完成", text(again, R.id.next_step));
        typeCode(again, "13900006002");
        click(again, R.id.next_step);
        assertEquals("绑定成功", tip());
        assertEquals("13900006002", Store.str(user("烟斗老周"), "phone"));
    }
}
