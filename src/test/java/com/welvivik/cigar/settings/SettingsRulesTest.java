package com.welvivik.cigar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welvivik.cigar.model.JsCallback;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.ui.FeedbackActivity;
import com.welvivik.cigar.ui.LoginByPhoneCodeActivity;
import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.MessageActivityTop;
import com.welvivik.cigar.ui.OrderDetailActivity;
import com.welvivik.cigar.ui.SettingAboutActivity;
import com.welvivik.cigar.ui.WebViewActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** The rules, branches and error paths the settings and system jobs rest on. */
public class SettingsRulesTest extends SettingsTest {

    /** Feedback: no reason sends nothing; a blank one is refused by feedback.php and its msg shown; a guest's is kept. */
    @Test
    public void feedbackNeedsAReason() {
        FeedbackActivity a = open(FeedbackActivity.class);
        click(a.findViewById(R.id.finish));
        assertEquals("请输入反馈内容", tip());
        assertTrue(backend.store.table("feedback").isEmpty());
        ((EditText) a.findViewById(R.id.reason)).setText("   ");
        click(a.findViewById(R.id.finish));
        assertEquals("反馈内容不能为空", tip()); // from feedback.php
        assertTrue(backend.store.table("feedback").isEmpty());
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.reason)).setText("夜间模式太暗");
        click(a.findViewById(R.id.finish));
        assertEquals("提交成功", tip());
        assertEquals(0, Store.num(backend.store.table("feedback").get(0), "uid"));
        assertEquals("", Store.str(backend.store.table("feedback").get(0), "imgurl"));
    }

    /** Switches: hidden with log out when signed out; a refused change (the stand-in doesn't know the token)
     * turns the box back and shows the msg, the user's options unchanged. */
    @Test
    public void switchesNeedASignedInUser() throws Exception {
        SettingAboutActivity guest = open(SettingAboutActivity.class);
        assertEquals(View.GONE, guest.findViewById(R.id.about_switches).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.about_logout).getVisibility());

        User u = login("雪茄客");
        u.setToken("stale");
        app.getAccessTokenManager().saveUser(u, false);
        SettingAboutActivity a = open(SettingAboutActivity.class);
        CheckBox chat = (CheckBox) ((ViewGroup) a.findViewById(R.id.about_switches)).findViewWithTag("chat");
        CheckBox find = (CheckBox) ((ViewGroup) a.findViewById(R.id.about_switches)).findViewWithTag("phone_find");
        click(chat);
        assertTrue(chat.isChecked());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        click(find);
        assertTrue(find.isChecked());
        assertEquals(1, app.getCurrentUser().getChat());
        assertEquals(1, backend.store.userByLogin("雪茄客").getAsJsonObject("msgSet").get("chat").getAsInt());
    }

    /** Update: an answer without versionCode offers nothing; "稍后更新" outside start mode opens nothing. */
    @Test
    public void updateOnlyWhenOfferedAndAccepted() {
        backend.store.setting("update").remove("versionCode");
        SettingAboutActivity a = open(SettingAboutActivity.class);
        click(a.findViewById(R.id.about_check_update));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        backend.store.setting("update").addProperty("versionCode", 29);
        backend.store.setting("update").addProperty("versionName", 2.9);
        click(a.findViewById(R.id.about_check_update));
        click(inDialog("稍后更新"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Routes by exectype: order, chat, a shop page (logged out: to the login with the route kept); a missing or
     * unknown exectype and a page's malformed JS call open nothing. */
    @Test
    public void routesByExectype() {
        Activity host = host();
        ActivityNavigator.routeShareAction(host, "orderid", "16001", "", "", "");
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(16001, order.getIntExtra("id", 0));
        ActivityNavigator.routeShareAction(host, "chat", "", "", "", "");
        assertEquals(MessageActivityTop.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ActivityNavigator.routeShareAction(host, "html", "http://www.mainsite.example/shop/?token=", "", "商城", "");
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginByPhoneCodeActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("http://www.mainsite.example/shop/?token=", ((NotifyMsg.Relate) login.getSerializableExtra("relate")).getExeccmd());

        ActivityNavigator.routeShareAction(host, null, "1", "", "", "");
        ActivityNavigator.routeShareAction(host, "nosuch", "1", "", "", "");
        new JsCallback(host).callback("{not json");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(host.isFinishing());
    }

    /** Session: a token past its days makes the main screen ask to sign in again; 确定 opens the login. */
    @Test
    public void expiredTokenAsksToSignInAgain() throws Exception {
        User u = login("雪茄客");
        u.setTokenExpDay(30);
        u.setLoginTime(System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
        app.getAccessTokenManager().saveUser(u, false);
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        run(500);
        assertNotNull(inDialog("登录已过期，请重新登录"));
        click(inDialog("确定"));
        Intent i;
        boolean login = false;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) login |= i.getComponent().getClassName().equals(LoginByPhoneCodeActivity.class.getName());
        assertTrue(login);
    }
}
