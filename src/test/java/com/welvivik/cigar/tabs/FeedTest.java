/*
 * Exercises the community feed on the first tab of MainActivity: the newest list, the recommended
 * tab, and the avatar and search buttons. It also covers paging through the list footer and a
 * pull-down refresh simulated with raw touch events. A final test checks the login prompt a guest
 * gets on tapping the avatar. New posts are put straight into backend.store's content table,
 * holding the store's lock, so the app's next request finds them.
 */
package com.welvivik.cigar.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.welvivik.cigar.ui.BBSListNewFragment;
import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.utils.Prefs;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The community feed, its newest and recommended lists, and the avatar's way to the user's own posts. */
public class FeedTest extends TabsTestBase {

    @Test
    public void feedListsThePostsAndTheRecommendedTabOnlyRecommendedOnes() throws Exception {
        login("雪茄客");
        Prefs.SignInPrefs.saveLastCardTime(app, System.currentTimeMillis());
        MainActivity main = openMain();
        MainActivityLists lists = new MainActivityLists(main);
        // The feed is the first tab, so its newest list is already loaded when openMain returns
        // and no tab click is needed.
        List<String> newest = listTexts(lists, BBSListNewFragment.class);
        assertTrue(newest.containsAll(Arrays.asList("社区周末雪茄沙龙报名开启", "高希霸贝伊可52品鉴笔记", "新手第一支茄抽什么好？",
                "保湿盒湿度调到多少合适", "帕特加斯D4，老味道", "古巴老李")));

        ((ViewGroup) main.findViewById(R.id.tab_wrap)).getChildAt(2).performClick(); // 推荐
        run(2000);
        shot(main, "tabs-feed-recommend");
        List<String> recommended = listTexts(lists, BBSListNewFragment.class);
        assertTrue(recommended.containsAll(Arrays.asList("高希霸贝伊可52品鉴笔记", "帕特加斯D4，老味道", "社区周末雪茄沙龙报名开启")));
        // 保湿盒湿度调到多少合适 is in the newest list but not here, which shows the recommended tab filters
        // rather than repeating the newest list.
        assertFalse(recommended.contains("保湿盒湿度调到多少合适"));

        main.findViewById(R.id.title_avatar).performClick();
        assertEquals("MemberHomeNewActivity", started());
        main.findViewById(R.id.bbs_search).performClick();
        assertEquals("SearchActivity", started());
    }

    @Test
    public void theFooterLoadsTheNextPageAndPullingDownReloads() throws Exception {
        Prefs.SignInPrefs.saveLastCardTime(app, System.currentTimeMillis());
        MainActivity main = openMain();
        MainActivityLists lists = new MainActivityLists(main);
        XListView list = lists.list(BBSListNewFragment.class);
        // The wrapped adapter is read because the HeaderViewListAdapter around it also counts the
        // header and footer; the first load holds exactly 10 rows.
        assertEquals(10, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount()); // a page
        assertFalse(listTexts(lists, BBSListNewFragment.class).contains("雪茄旅行收纳经验"));
        // Scrolls to the last row so the footer showing 查看更多 is laid out and can be clicked.
        list.setSelection(list.getCount() - 1);
        run(200);
        clickRow(list, "查看更多");
        run(2000);
        assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 10); // page 2 added
        assertTrue(listTexts(lists, BBSListNewFragment.class).contains("雪茄旅行收纳经验"));

        JsonObject post = new JsonObject();
        post.addProperty("id", 5902);
        post.addProperty("contype", 1);
        post.addProperty("uid", 2);
        post.addProperty("title", "刚到的一盒好友");
        post.addProperty("posttime", System.currentTimeMillis() / 1000);
        post.add("imgdatalist", new JsonArray());
        // The insert holds the store's lock, as the other store accesses in these tests do,
        // because the app's requests read the same store while the test runs.
        synchronized (backend.store) {
            backend.store.insert("content", post);
        }
        list.setSelection(0);
        run(100);
        // One down, two moves of 200 px each and an up, 150 ms in all and sharing down time t,
        // drag the list 400 px down from the top to trigger the refresh.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 500, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 500, 0));
        run(2000);
        List<String> reloaded = listTexts(lists, BBSListNewFragment.class);
        assertTrue(reloaded.contains("刚到的一盒好友"));
        // A reload starts again from page 1, so the page-2 post 雪茄旅行收纳经验 is gone while the newly
        // inserted post appears.
        assertFalse(reloaded.contains("雪茄旅行收纳经验")); // back to the first page
    }

    @Test
    public void loggedOutTheAvatarAsksToLogIn() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.title_avatar).performClick();
        // Without a login, the avatar shows a confirm dialog instead of the member screen, and its
        // 去登录 button leads to the login screen.
        assertTrue(dialogShows("该操作需要登录，是否现在登录？"));
        clickText(dialog().getWindow().getDecorView(), "去登录");
        assertEquals("LoginByPhoneCodeActivity", started());
    }
}
