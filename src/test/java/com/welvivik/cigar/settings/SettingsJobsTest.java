/*
 * Each test starts at a settings or system screen (help, feedback, about, web pages, start, the
 * update download, the token service). It acts through views, dialogs or direct calls, then checks
 * the backend's store, the shared preferences or what Robolectric's shadows recorded (started
 * activities and services, broadcasts, toasts, notifications). login, open, next, nextWeb, page,
 * inDialog, click and tip come from SettingsTest. picture writes small files to the cache
 * directory for upload. The update test writes to a static download percentage, which it resets to
 * 0 before starting.
 */
package com.welvivik.cigar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.tencent.android.tpush.XGPushConfig;
import com.welvivik.cigar.model.JsCallback;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.service.DownloadAPKService;
import com.welvivik.cigar.service.LoginService;
import com.welvivik.cigar.ui.FeedbackActivity;
import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.MemberHomeNewActivity;
import com.welvivik.cigar.ui.MessagePageNewActivity;
import com.welvivik.cigar.ui.MultiImageSelectorActivity;
import com.welvivik.cigar.ui.SettingAboutActivity;
import com.welvivik.cigar.ui.SettingHelpActivity;
import com.welvivik.cigar.ui.SettingRecommendActivity;
import com.welvivik.cigar.ui.StartActivity;
import com.welvivik.cigar.ui.WebViewActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.AppUpdateManager;
import com.welvivik.cigar.ui.utils.Prefs;
import com.welvivik.cigar.ui.utils.StorageUtils;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Store;

/** The settings and system jobs, each from its screen to the stand-in and back. */
public class SettingsJobsTest extends SettingsTest {

    /** The help page from the stand-in; 联系客服 opens the chat with customer service (888). */
    @Test
    public void helpPageAndCustomerService() throws Exception {
        login("雪茄客");
        ActivityNavigator.openHelp(host());
        // nextWeb takes the expected page address, and page(url) returns that page's content from
        // the backend.
        SettingHelpActivity a = nextWeb(SettingHelpActivity.class, "https://www.cigarapp.example/help/");
        String url = "https://www.cigarapp.example/help/";
        assertEquals("反馈与帮助", text(a, R.id.title_title));
        assertTrue(page(url).contains("常见问题"));
        // the page's JsCallback is not offered to plain-http scripts inside an https page
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) a.findViewById(R.id.webview)).getSettings().getMixedContentMode());

        // title_save is the help page's customer-service button; it starts the chat with user 888
        // as the toUserId extra.
        click(a.findViewById(R.id.title_save));
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(MessagePageNewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(888, chat.getIntExtra("toUserId", 0));
    }

    /** A reason and one picture from the picker: the picture is uploaded, then the feedback is kept with its URL. */
    @Test
    public void sendsFeedbackWithOnePicture() throws Exception {
        login("雪茄客");
        FeedbackActivity a = open(FeedbackActivity.class);
        assertEquals("意见反馈", text(a, R.id.title_title));
        ViewGroup pics = (ViewGroup) a.findViewById(R.id.pic_wrap);
        // The first child of pic_wrap is the add tile, which starts the image picker for a result.
        click(pics.getChildAt(0));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<TagPic> chosen = new ArrayList<TagPic>();
        // Two pictures are returned from the picker, but the screen keeps only one.
        for (int i = 0; i < 2; i++) {
            TagPic p = new TagPic();
            p.setMinDir(picture("shot" + i + ".png"));
            chosen.add(p);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("select_result_tagpic", chosen));
        assertEquals(2, pics.getChildCount()); // one picture kept, the add tile hidden
        assertEquals(View.GONE, pics.getChildAt(1).getVisibility());

        ((android.widget.EditText) a.findViewById(R.id.reason)).setText("搜索结果不准");
        click(a.findViewById(R.id.finish));
        assertEquals("提交成功", tip());
        // The first feedback row in the store must hold the reason, uid 1 and an image URL under
        // /uploads/image_, so the upload finished before the feedback was stored.
        JsonObject row = backend.store.table("feedback").get(0);
        assertEquals("搜索结果不准", Store.str(row, "content"));
        assertEquals(1, Store.num(row, "uid"));
        assertTrue(Store.str(row, "imgurl").contains("/uploads/image_"));
        // The screen finishes only after a delay following the success tip, hence the wait.
        run(2500);
        assertTrue(a.isFinishing());
    }

    /** The cache size cleared, "already newest" from update.php, log out: the user is dropped,
     * the login-state broadcast goes out and the token service stops. */
    @Test
    public void aboutClearsCacheChecksUpdateAndLogsOut() throws Exception {
        login("雪茄客");
        File cached = new File(StorageUtils.getCacheDir(app), "img.cache");
        FileOutputStream out = new FileOutputStream(cached);
        // 300 × 1024 = 307200 bytes; divided by 1024 × 1024 that is 0.293, which the about screen
        // shows as "0.29M".
        out.write(new byte[300 * 1024]);
        out.close();
        // An empty file in a subfolder adds no bytes, but its deletion checks that clearing also
        // reaches nested folders.
        File inFolder = new File(StorageUtils.getCacheDir(app), "glide/img.cache");
        inFolder.getParentFile().mkdirs();
        new FileOutputStream(inFolder).close();
        SettingAboutActivity a = open(SettingAboutActivity.class);
        assertEquals("0.29M", text(a, R.id.about_cache_size));

        click(a.findViewById(R.id.about_clear_cache));
        assertEquals("0.00M", text(a, R.id.about_cache_size));
        assertFalse(cached.exists());
        assertFalse(inFolder.exists());
        click(a.findViewById(R.id.about_check_update));
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        // The counts are set to non-zero first, so the zeros checked after logout show that logout
        // reset them.
        Prefs.MsgNotifyPrefs.saveCount(app, Prefs.MsgNotifyPrefs.messageMsg, 3);
        Prefs.MsgNotifyPrefs.saveCount(app, Prefs.MsgNotifyPrefs.tradeMsg, 2);
        click(a.findViewById(R.id.about_logout));
        click(inDialog("确定"));
        assertFalse(app.isLogin());
        assertEquals(0, Prefs.MsgNotifyPrefs.getCount(app, Prefs.MsgNotifyPrefs.messageMsg));
        assertEquals(0, Prefs.MsgNotifyPrefs.getCount(app, Prefs.MsgNotifyPrefs.tradeMsg));
        assertTrue(a.isFinishing());
        boolean sent = false;
        // Every broadcast sent is scanned, because other broadcasts may come before or after the
        // login-state one.
        for (Intent i : shadowOf(app).getBroadcastIntents()) sent |= "com.welvivik.cigar.loginStateChange.broadcast".equals(i.getAction());
        assertTrue(sent);
        // The next stopped service must be LoginService.
        assertEquals(LoginService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** The message options and "find me by phone" switch on the about screen reach the stand-in and the stored user. */
    @Test
    public void notificationAndPrivacySwitches() throws Exception {
        login("雪茄客");
        SettingAboutActivity a = open(SettingAboutActivity.class);
        // The switches are found by tag inside about_switches; all three start checked for this
        // user.
        ViewGroup switches = (ViewGroup) a.findViewById(R.id.about_switches);
        CheckBox push = (CheckBox) switches.findViewWithTag("receiveMsg");
        CheckBox comment = (CheckBox) switches.findViewWithTag("comment");
        CheckBox find = (CheckBox) switches.findViewWithTag("phone_find");
        assertTrue(push.isChecked() && comment.isChecked() && find.isChecked());

        click(push);
        click(comment);
        click(find);
        JsonObject u = backend.store.userByLogin("雪茄客");
        assertEquals(0, u.getAsJsonObject("msgSet").get("receiveMsg").getAsInt());
        assertEquals(0, u.getAsJsonObject("msgSet").get("comment").getAsInt());
        // chat was not touched, so it stays 1; only the clicked options drop to 0.
        assertEquals(1, u.getAsJsonObject("msgSet").get("chat").getAsInt());
        assertEquals(0, Store.num(u, "phone_find"));
        assertFalse(Prefs.SettingPrefs.isMessagePushOn(app));
        assertEquals(0, app.getCurrentUser().getComment());
        // A freshly opened about screen shows comment unchecked, so the switch reads its state
        // from what was stored.
        assertFalse(((CheckBox) open(SettingAboutActivity.class).findViewById(R.id.about_switches).findViewWithTag("comment")).isChecked());
    }

    /** 应用推荐 and a banner's html link open the stand-in's page; its script's JS calls set the share button
     * and open the author's page, closing the web page. */
    @Test
    public void webPageWithShareAndJsActions() throws Exception {
        // The recommend screen loads a fixed page and closes on title_finish. A share action of
        // type "html" with the same address opens WebViewActivity with its title, and the share
        // button stays hidden until the page's script calls the bridge.
        String url = "http://data.appsite.example/update/app-recommend/donghua.html";
        SettingRecommendActivity recommend = Robolectric.buildActivity(SettingRecommendActivity.class).setup().get();
        assertEquals("应用推荐", text(recommend, R.id.title_title));
        assertEquals(url, shadowOf((WebView) recommend.findViewById(R.id.setting_recommend_webview)).getLastLoadedUrl());
        click(recommend.findViewById(R.id.title_finish));
        assertTrue(recommend.isFinishing());
        ActivityNavigator.routeShareAction(host(), "html", url, "", "新版动画", "");
        WebViewActivity a = nextWeb(WebViewActivity.class, url);
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertEquals("新版动画", text(a, R.id.title_title));
        assertEquals(View.GONE, a.findViewById(R.id.title_right).getVisibility());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // The test gets the object registered on the web view under the name "JsCallback" and
        // calls it directly, in place of the page's script.
        JsCallback bridge = (JsCallback) shadowOf(web).getJavascriptInterface("JsCallback");
        // The lazy group stops at the first "')", so each call in the page source matches
        // separately and in order. For example, "JsCallback.callback('{a:1}')" yields "{a:1}".
        Matcher calls = Pattern.compile("JsCallback\\.callback\\('(.*?)'\\)").matcher(page(url));
        assertTrue(calls.find());
        // Escaped quotes in the script literal are turned back into plain quotes before the text
        // goes to the bridge.
        bridge.callback(calls.group(1).replace("\\'", "'")); // the page's script on load: webIniShare
        assertEquals(View.VISIBLE, a.findViewById(R.id.title_right).getVisibility());
        click(a.findViewById(R.id.title_right));
        assertNotNull(inDialog("取消"));

        // The second call in the page opens the member home for id 1 and finishes the web screen.
        assertTrue(calls.find());
        bridge.callback(calls.group(1).replace("\\'", "'")); // the "看看作者" link: uid 1, close=1
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MemberHomeNewActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("id", 0));
        assertTrue(a.isFinishing());
    }

    /** The start screen registers for push and binds the device token to the signed-in account. */
    @Test
    public void bindsThePushTokenAtStart() throws Exception {
        login("茄友小王");
        // Only the start screen is built; the token and device OS are checked in the store after
        // the wait.
        Robolectric.buildActivity(StartActivity.class, new Intent(app, StartActivity.class)).setup();
        run(1500);
        String token = XGPushConfig.getToken(app);
        assertNotNull(token);
        JsonObject u = backend.store.userByLogin("茄友小王");
        assertEquals(token, Store.str(u, "devicetoken"));
        assertEquals("android", Store.str(u, "deviceos"));
    }

    /** A start-image / push relate goes through MainActivity, which routes it to its screen. */
    @Test
    public void routesAStartRelateThroughMain() throws Exception {
        login("雪茄客");
        // A relate of type "uid" with command "2" goes first to MainActivity, which then opens the
        // member home with id 2.
        NotifyMsg.Relate relate = new NotifyMsg.Relate();
        relate.setExectype("uid");
        relate.setExeccmd("2");
        ActivityNavigator.openNotifyRelate(host(), relate);
        MainActivity main = next(MainActivity.class);
        run(500);
        Intent target = null;
        // Every queued started intent is drained, and the last one for MemberHomeNewActivity is
        // kept, because MainActivity may start other screens too.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MemberHomeNewActivity.class.getName())) target = i;
        }
        assertNotNull(target);
        assertEquals(2, target.getIntExtra("id", 0));
        // The stored start relate is cleared after routing, so it is not routed again.
        assertNull(Prefs.SettingPrefs.getStartRelate(main, app.gson)); // routed once
    }

    /** Update.php offers 2.9; "立即更新" downloads the stand-in's APK with progress, "后台下载" hands the progress
     * to DownloadAPKService's notification; the APK isn't signed as this app, so it is deleted and not installed. */
    @Test
    public void downloadsTheUpdateAndChecksItsSignature() throws Exception {
        // The update setting in the store is changed to offer version 2.9; its content uses "|" to
        // separate lines, and the dialog shows them as newlines.
        JsonObject update = backend.store.setting("update");
        update.addProperty("versionName", 2.9);
        update.addProperty("updatecontent", "修复已知问题|优化体验");
        update.addProperty("updateurl", "http://data.appsite.example/update/cigar_2.9.apk");
        SettingAboutActivity a = open(SettingAboutActivity.class);
        click(a.findViewById(R.id.about_check_update));
        assertNotNull(inDialog("修复已知问题\n优化体验"));

        // downloadPercent is static and outlives a test, so it is reset to 0 before the download
        // starts.
        AppUpdateManager.downloadPercent = 0;
        // External storage is marked mounted, because the download is expected to write to
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        inDialog("立即更新").performClick();
        android.app.AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在下载新版本", shadowOf(progress).getTitle().toString());
        // The progress dialog's positive button is 后台下载; it starts DownloadAPKService.
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 后台下载
        run(50);
        assertEquals(DownloadAPKService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The shadow only records the service start, so the service is built and given a start
        // command here.
        DownloadAPKService service = Robolectric.buildService(DownloadAPKService.class).create().startCommand(0, 1).get();
        run(2000);
        // At 100 the shared percentage, the dialog's progress bar and the dialog's percent text
        // all agree, and the first notification reads "下载完成".
        assertEquals(100, AppUpdateManager.downloadPercent);
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress_bar)).getProgress());
        assertTrue(((TextView) progress.findViewById(R.id.progress_percent)).getText().toString().startsWith("100%"));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("下载完成", shadowOf(n).getContentText());

        // The downloaded APK is gone from the APK directory, and no installer screen was started.
        assertFalse(new File(StorageUtils.getApkDir(app), "cigar_2.9.apk").exists()); // downloaded, then dropped by the signer check
        assertNull(shadowOf(app).getNextStartedActivity()); // no installer
    }

    /** The token refresh service renews the session's token at the stand-in. */
    @Test
    public void refreshesTheToken() throws Exception {
        // The token from login is kept, then the refresh service is created. The renewed token
        // must differ from the old one and map to the same user in the store.
        String old = login("雪茄客").getToken();
        Robolectric.buildService(LoginService.class).create();
        run(1500);
        String renewed = app.getAccessTokenManager().getToken();
        assertFalse(old.equals(renewed));
        assertEquals("雪茄客", Store.str(backend.store.userByToken(renewed), "nickname"));
    }

    /**
     * Writes a small file under the app's cache directory and returns its absolute path.
     */
    private String picture(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(server.Backend.class.getName().getBytes()); // any bytes: the stand-in keeps what it gets
        out.close();
        return f.getAbsolutePath();
    }
}
