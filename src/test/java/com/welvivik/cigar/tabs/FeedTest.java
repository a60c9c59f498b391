package com.welvivik.cigar.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.welvivik.cigar.ui.BBSListNewFragment;
import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.utils.Prefs;
import com.yzl.ciger.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** F1: the community feed, its newest and recommended lists, and the avatar's way to the user's own posts. */
public class FeedTest extends TabsTestBase {

    @Test
    public void feedListsThePostsAndTheRecommendedTabOnlyRecommendedOnes() throws Exception {
        login("雪茄客");
        Prefs.SignInPrefs.saveLastCardTime(app, System.currentTimeMillis());
        MainActivity main = openMain();
        MainActivityLists lists = new MainActivityLists(main);
        List<String> newest = listTexts(lists, BBSListNewFragment.class);
        assertTrue(newest.containsAll(Arrays.asList("社区周末雪茄沙龙报名开启", "高希霸贝伊可52品鉴笔记", "新手第一支茄抽什么好？",
                "保湿盒湿度调到多少合适", "帕特加斯D4，老味道", "古巴老李")));

        ((ViewGroup) main.findViewById(R.id.tab_wrap)).getChildAt(2).performClick(); // 推荐
        run(2000);
        shot(main, "feed-recommend");
        List<String> recommended = listTexts(lists, BBSListNewFragment.class);
        assertTrue(recommended.containsAll(Arrays.asList("高希霸贝伊可52品鉴笔记", "帕特加斯D4，老味道", "社区周末雪茄沙龙报名开启")));
        assertFalse(recommended.contains("保湿盒湿度调到多少合适"));

        main.findViewById(R.id.title_avatar).performClick();
        assertEquals("MemberHomeNewActivity", started());
    }

    @Test
    public void loggedOutTheAvatarAsksToLogIn() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.title_avatar).performClick();
        assertTrue(dialogShows("您还没有登录，请先登录"));
        clickText(dialog().getWindow().getDecorView(), "去登录");
        assertEquals("LoginByPhoneCodeActivity", started());
    }
}
