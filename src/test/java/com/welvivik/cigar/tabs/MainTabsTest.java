/*
 * Walks through MainActivity's four tabs in order for a logged-in user, checking one known text
 * per tab and taking a screenshot of each. It then checks the publish button's first-time
 * disclaimer and the back key's exit prompt. On the news tab it inserts a news item into
 * backend.store and shows that it appears only after the current tab is tapped again.
 */
package com.welvivik.cigar.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.NewsTopListFragment;
import com.welvivik.cigar.ui.utils.Prefs;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The main screen's four tabs against the stand-in, a second tap reloading a tab, and back asking before exit. */
public class MainTabsTest extends TabsTestBase {

    @Test
    public void tabsShowTheirContentAndASecondTapReloads() throws Exception {
        login("雪茄客");
        Prefs.SignInPrefs.saveLastCardTime(app, System.currentTimeMillis()); // today's coupon card already seen
        MainActivity main = openMain();
        shot(main, "tabs-1-bbs");
        assertTrue(shows(main, "高希霸贝伊可52品鉴笔记"));

        main.findViewById(R.id.index_tab_baike).performClick();
        run(2000);
        shot(main, "tabs-2-baike");
        assertTrue(shows(main, "帕特加斯 D4"));

        main.findViewById(R.id.index_tab_news).performClick();
        run(2000);
        shot(main, "tabs-3-news");
        MainActivityLists lists = new MainActivityLists(main);
        assertTrue(listTexts(lists, NewsTopListFragment.class).contains("多米尼加雪茄出口量创新高"));
        JsonObject fresh = new JsonObject();
        fresh.addProperty("id", 5901);
        fresh.addProperty("contype", 5);
        fresh.addProperty("uid", 888);
        fresh.addProperty("title", "古巴雪茄新年限量版发布");
        fresh.addProperty("posttime", System.currentTimeMillis() / 1000);
        fresh.addProperty("iscommend", 1);
        synchronized (backend.store) {
            backend.store.insert("content", fresh);
        }
        // Before the second tap the list must not contain the new item yet, so its later
        // appearance can only come from the reload.
        assertFalse(listTexts(lists, NewsTopListFragment.class).contains("古巴雪茄新年限量版发布"));
        main.findViewById(R.id.index_tab_news).performClick(); // the second tap on the current tab reloads it
        run(2000);
        assertTrue(listTexts(lists, NewsTopListFragment.class).contains("古巴雪茄新年限量版发布"));

        main.findViewById(R.id.index_tab_mine).performClick();
        run(2000);
        shot(main, "tabs-4-mine");
        // The Mine tab shows the logged-in user's nickname, loaded from the backend.
        assertTrue(shows(main, "雪茄客"));

        main.findViewById(R.id.center_publisher_tv).performClick(); // first time: the disclaimer, then the publish menu
        clickText(dialog().getWindow().getDecorView(), "我知道了");
        run(500);
        // After 我知道了 the dialog shown last is the publish menu, recognised by its publish_post
        // view.
        assertTrue(dialog().findViewById(R.id.publish_post) != null);
        dialog().dismiss();

        // A single back press only shows the toast and leaves the activity running; a second press
        // is not sent here.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
