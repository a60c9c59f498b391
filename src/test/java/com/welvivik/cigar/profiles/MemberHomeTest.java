/*
 * Drives the member home screen as a signed-in user sees it. Each test logs in, opens another
 * user's page through the navigator and takes the started screen with next. It then reads the
 * visible texts of the post or rate container, or clicks the follow button and waits on the
 * backend store. Each wait is followed by the same check as an assertion, so the test fails if the
 * wait ends without the condition holding.
 */
package com.welvivik.cigar.profiles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.welvivik.cigar.ui.MemberHomeNewActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;

/** A user's home page with its posts, cigars and ratings tabs; following and unfollowing him there. */
public class MemberHomeTest extends ProfilesTestBase {

    @Test
    public void showsAUsersPostsRatingsAndShop() throws Exception {
        login("雪茄客");
        ActivityNavigator.openMemberPosts(host(), 3, "古巴老李");
        MemberHomeNewActivity home = next(MemberHomeNewActivity.class);
        assertTrue(showsSoon(home, "高希霸贝伊可52品鉴笔记")); // his post
        View page = home.findViewById(R.id.fragment_post_container);
        assertTrue(shows(page, "古巴老李"));
        assertTrue(shows(page, "抽了二十年古巴茄"));
        assertTrue(showsSoon(home, "老李雪茄铺")); // his shop card
        tap(text(page, "评分"));
        View rates = home.findViewById(R.id.fragment_cigar_rate_container);
        assertTrue(rates.getVisibility() == View.VISIBLE);
        // The rate container is visible right after the tap, but its rows may come later, so the
        // texts are read only once 4.8分 appears.
        runUntil(() -> shows(rates, "4.8分"));
        assertTrue(shows(rates, "4.8分")); // his rating of 高希霸 贝伊可52, with the cigar's name
        assertTrue(shows(rates, "高希霸 贝伊可52"));
        assertFalse(shows(rates, "4.7分")); // his rating of a bar is not a cigar's
    }

    @Test
    public void followsAndUnfollowsFromTheHomePage() throws Exception {
        login("雪茄客");
        // Unlike openMemberPosts, this entry takes two more arguments: a null and the starting
        // type typePost.
        ActivityNavigator.openMemberHome(host(), 2, "茄友小王", null, "typePost");
        MemberHomeNewActivity home = next(MemberHomeNewActivity.class);
        assertTrue(showsSoon(home, "茄友小王"));
        View page = home.findViewById(R.id.fragment_post_container);
        page.findViewById(R.id.add_focus).performClick();
        // In these tests 雪茄客 is user 1 and 茄友小王 user 2, so this waits until the click has reached
        // the backend as a follow.
        runUntil(() -> backend.store.follows(1, 2));
        assertTrue(backend.store.follows(1, 2));
        // The store check comes first so the button's label is read only after the backend
        // recorded the follow.
        assertTrue(shows(page.findViewById(R.id.add_focus), "已关注"));
        page.findViewById(R.id.add_focus).performClick();
        runUntil(() -> !backend.store.follows(1, 2));
        assertFalse(backend.store.follows(1, 2));
        assertTrue(shows(page.findViewById(R.id.add_focus), "关注"));
    }
}
