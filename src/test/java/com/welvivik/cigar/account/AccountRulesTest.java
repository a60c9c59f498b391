/*
 * Checks that the account screens refuse bad input. Each step gives one kind of bad input and
 * checks the exact toast or tip text, then checks that the server record or the login state stayed
 * the same. Some screens report a problem with a toast and others with a tip, so each check reads
 * the one its screen uses. Checks made before any request come in a fixed order, and each test
 * feeds the bad inputs in that order.
 */
package com.welvivik.cigar.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.welvivik.cigar.model.LoginObject;
import com.welvivik.cigar.ui.BindMobileActivity;
import com.welvivik.cigar.ui.BindStep2Activity;
import com.welvivik.cigar.ui.ForgetActivity;
import com.welvivik.cigar.ui.LoginActivity;
import com.welvivik.cigar.ui.LoginByPhoneCodeActivity;
import com.welvivik.cigar.ui.RegistStep1Activity;
import com.welvivik.cigar.ui.RegistStep2Activity;
import com.welvivik.cigar.ui.SettingBindActivity;
import com.welvivik.cigar.ui.SettingModifyPasswordActivity;
import com.welvivik.cigar.ui.UnBindStep2Activity;
import com.yzl.ciger.R;

import org.junit.Test;

import server.Store;

/** The rules the account jobs rest on: empty fields, a bad phone, a wrong code or password, the server's refusals. */
public class AccountRulesTest extends AccountTest {

    @Test
    public void loginRefusesEmptyFieldsBadPhoneAndWrongCredentials() {
        // The empty name is refused first, then the empty password; a wrong password is refused by
        // the server, and the screen stays open.
        LoginActivity a = open(LoginActivity.class).get();
        click(a, R.id.login);
        assertEquals("请输入用户名", toast());
        type(a, R.id.et_username, "雪茄客");
        click(a, R.id.login);
        assertEquals("请输入密码", toast());
        type(a, R.id.et_password, "wrong1");
        click(a, R.id.login);
        assertEquals("用户名或密码错误", toast());
        assertFalse(a.isFinishing());

        LoginByPhoneCodeActivity code = open(LoginByPhoneCodeActivity.class).get();
        // The phone is checked before a code is requested: empty, then too short at 7 digits, then
        // well formed but not registered, which comes back as a tip.
        click(code, R.id.get_indetify);
        assertEquals("请输入手机号", toast());
        type(code, R.id.et_mobile, "1380000");
        click(code, R.id.get_indetify);
        assertEquals("请填写正确的手机号码", toast());
        type(code, R.id.et_mobile, "13911112222");
        click(code, R.id.get_indetify);
        assertEquals("该手机号尚未注册", tip());
        typeCode(code, "13800000001");
        // A wrong code is chosen to differ from the last SMS sent: 111111 if that was 000000,
        // otherwise 000000.
        String wrong = backend.lastSms("13800000001").equals("000000") ? "111111" : "000000";
        // Five digits leave login disabled, so the button needs the full six-digit code.
        type(code, R.id.et_identify, wrong.substring(1));
        assertFalse(code.findViewById(R.id.login).isEnabled());
        type(code, R.id.et_identify, wrong);
        click(code, R.id.login);
        assertEquals("验证码错误", toast());
        assertFalse(app.isLogin());
    }

    /** The code is only checked when the account is made; a taken phone or nickname is refused. */
    @Test
    public void registerRefusesTakenPhoneTakenNicknameAndWrongCode() {
        RegistStep1Activity step1 = open(RegistStep1Activity.class).get();
        type(step1, R.id.et_mobile, "13800000001");
        click(step1, R.id.get_indetify);
        assertEquals("该手机号已注册", tip());
        typeCode(step1, "13900005555");
        // Clearing the filled-in code tests the empty-code message.
        type(step1, R.id.et_identify, "");
        click(step1, R.id.next_step);
        assertEquals("请输入验证码", toast());

        // Step 2 takes its phone and code from the LoginObject extra. Here the code is not the one
        // sent by SMS, so step 2 is reached with a wrong code.
        Intent intent = new Intent(app, RegistStep2Activity.class).putExtra("LoginObject", new LoginObject("13900005555", "999999x"));
        RegistStep2Activity step2 = org.robolectric.Robolectric.buildActivity(RegistStep2Activity.class, intent).setup().get();
        type(step2, R.id.et_nickname, "雪茄客");
        run(1500);
        type(step2, R.id.et_password, "abc123");
        type(step2, R.id.et_repassword, "abc124");
        // Submit stays disabled while the two passwords differ.
        assertFalse(step2.findViewById(R.id.submit).isEnabled());
        type(step2, R.id.et_repassword, "abc123");
        click(step2, R.id.submit);
        // The taken nickname is refused first. The wrong code is only reported once the nickname
        // is free, and no account is made.
        assertEquals("用户名已被注册", toast());
        type(step2, R.id.et_nickname, "另一个茄友");
        run(1500);
        click(step2, R.id.submit);
        assertEquals("验证码错误", toast());
        assertEquals(null, user("13900005555"));
    }

    @Test
    public void passwordChangesRefuseWrongCodeWrongOldPasswordAndMismatch() throws Exception {
        ForgetActivity forget = open(ForgetActivity.class).get();
        typeCode(forget, "13800000002");
        // The same wrong-code choice as in the login test, this time for the forgotten-password
        // flow.
        type(forget, R.id.et_identify, backend.lastSms("13800000002").equals("000000") ? "111111" : "000000");
        click(forget, R.id.next_step);
        assertEquals("验证码错误", toast());

        login("雪茄客");
        SettingModifyPasswordActivity a = open(SettingModifyPasswordActivity.class).get();
        // The checks come in this order: empty old password, then the two new passwords not
        // matching, then the server's wrong-old-password refusal.
        type(a, R.id.et_old_password, "");
        click(a, R.id.account_modify_password_submit);
        assertEquals("请输入旧密码", tip());
        run(1000); // the tip closes before the next try
        type(a, R.id.et_old_password, "654321");
        type(a, R.id.et_password, "cigar88");
        type(a, R.id.et_password2, "cigar89");
        click(a, R.id.account_modify_password_submit);
        assertEquals("密码不一致", tip());
        run(1000);
        type(a, R.id.et_password2, "cigar88");
        click(a, R.id.account_modify_password_submit);
        assertEquals("旧密码错误", tip());
        // After all three refusals, the stored password is still 123456.
        assertEquals("123456", Store.str(user("雪茄客"), "password"));
    }

    /** A user who signed in with WeChat has no login password: the screen sets one without asking for an old one. */
    @Test
    public void userWithoutPasswordSetsOne() throws Exception {
        login("微信茄友");
        SettingModifyPasswordActivity a = open(SettingModifyPasswordActivity.class).get();
        // For a user without a password, the title changes and the old-password row is hidden.
        assertEquals("设置登录密码", text(a, R.id.title_title));
        assertEquals(View.GONE, a.findViewById(R.id.oldpassword_layout).getVisibility());
        type(a, R.id.et_password, "first1");
        type(a, R.id.et_password2, "first1");
        click(a, R.id.account_modify_password_submit);
        assertEquals("修改成功", tip());
        assertEquals("first1", Store.str(user("微信茄友"), "password"));
    }

    /** Without a login password, unbinding WeChat and binding a phone go through a step that sets one; a taken phone is refused. */
    @Test
    public void bindingsWithoutPasswordSetOneOnTheWay() throws Exception {
        login("微信茄友");
        SettingBindActivity bind = open(SettingBindActivity.class).get();
        run(1500);
        // Unbinding WeChat for this user opens a step that sets a password; finishing it both
        // unbinds and stores the password.
        click(bind, R.id.setting_btn_bind_weixin);
        UnBindStep2Activity unbind = next(UnBindStep2Activity.class);
        type(unbind, R.id.et_password, "wxpass");
        click(unbind, R.id.complete);
        assertEquals("解绑成功", tip());
        assertEquals(0, Store.num(user("微信茄友"), "bindWx"));
        assertEquals("wxpass", Store.str(user("微信茄友"), "password"));

        // Logging in a second user replaces the first, so the bind below is done for 微博茄友.
        login("微博茄友");
        BindMobileActivity mobile = open(BindMobileActivity.class).get();
        type(mobile, R.id.et_mobile, "13800000003");
        click(mobile, R.id.get_indetify);
        // 13800000003 belongs to another account, so the code request is refused.
        assertEquals("该手机号已被绑定", tip());
        typeCode(mobile, "13900006003");
        click(mobile, R.id.next_step);
        // Without a password, next_step goes on to BindStep2Activity, where the password is set
        // and the bind completes.
        BindStep2Activity step2 = next(BindStep2Activity.class);
        type(step2, R.id.et_password, "wbpass");
        click(step2, R.id.complete);
        assertEquals("绑定成功", tip());
        assertEquals("13900006003", Store.str(user("微博茄友"), "phone"));
        assertEquals("wbpass", Store.str(user("微博茄友"), "password"));
        assertTrue(app.isLogin());
    }
}
