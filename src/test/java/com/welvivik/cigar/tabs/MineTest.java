/*
 * Checks MainActivity's Mine tab against backend.store. For a logged-in user it checks the profile
 * texts, the four counters and six badges, with some expected values computed from the notices,
 * chats and content tables. It also checks that every id in ENTRIES starts an activity when
 * tapped. It then covers a token the server refuses (the stored user is dropped and entries ask to
 * log in), the logged-out login panel, and the order of the weekly hot article list. openMine
 * hides the coupon card and switches to the tab before each check.
 */
package com.welvivik.cigar.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.ui.ArticleListActivity;
import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.MineFragmentV2;
import com.welvivik.cigar.ui.utils.Prefs;
import com.yzl.ciger.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

/** The Mine tab: the user from the stand-in with counts and badges, each entry opening its screen, and logged out. */
public class MineTest extends TabsTestBase {

    /**
     * The entries of MineFragmentV2 expected to start an activity when a logged-in user taps them;
     * an entry left out of this array goes untested.
     */
    private static final int[] ENTRIES = {R.id.mine_scan, R.id.mine_famous, R.id.mine_recommend, R.id.mine_help,
            R.id.mine_setting, R.id.mine_message, R.id.mine_user_wrap, R.id.mine_edit_info, R.id.mine_posts,
            R.id.mine_focus, R.id.mine_fans, R.id.mine_points, R.id.mine_orders_buy, R.id.mine_order_unpaid,
            R.id.mine_order_unsent, R.id.mine_order_unreceived, R.id.mine_order_unrated, R.id.mine_order_refund,
            R.id.mine_orders_sell, R.id.mine_rates, R.id.mine_auction_published, R.id.mine_auction_joined,
            R.id.mine_wallet, R.id.mine_withdraw, R.id.mine_credit_card, R.id.mine_pay_password, R.id.mine_sign,
            R.id.mine_coupons, R.id.mine_invite, R.id.mine_my_posts, R.id.mine_comments, R.id.mine_album,
            R.id.mine_onlyme, R.id.mine_history, R.id.mine_collect, R.id.mine_likes, R.id.mine_topics,
            R.id.mine_blacklist, R.id.mine_neglect, R.id.mine_qrcode, R.id.mine_address, R.id.mine_addv,
            R.id.mine_feedback, R.id.mine_solds, R.id.mine_wants, R.id.mine_hot_users,
            R.id.mine_hot_articles, R.id.mine_app_recommend};

    /**
     * Saves today as the last card time so the coupon card does not cover the tab, then waits 2 s
     * for the tab's requests to answer.
     */
    private MainActivity openMine() {
        Prefs.SignInPrefs.saveLastCardTime(app, System.currentTimeMillis());
        MainActivity main = openMain();
        main.findViewById(R.id.index_tab_mine).performClick();
        run(2000);
        return main;
    }

    /**
     * A hidden view reads as "" whatever text it still holds, so hidden and empty badges compare
     * the same.
     */
    private static String text(MainActivity main, int id) {
        TextView t = (TextView) inFragment(main, MineFragmentV2.class, id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    @Test
    public void showsTheUserWithCountsAndBadgesAndEachEntryOpensItsScreen() throws Exception {
        login("雪茄客");
        MainActivity main = openMine();
        shot(main, "tabs-mine");
        assertTrue(shows(main, "雪茄客"));
        assertTrue(shows(main, "一支好茄，一段时光"));
        // posts, follows, fans, points; then the unread messages (notices + chats) and the buyer's orders by state
        int unread = backend.store.count("notices", n -> Store.num(n, "touid") == 1 && Store.num(n, "isread") == 0)
                + backend.store.count("chats", c -> Store.num(c, "touid") == 1 && Store.num(c, "isread") == 0);
        // Only the rows of uid 1 with contype 1 count as the user's posts, so the expected posts
        // number follows whatever backend.store holds.
        int posts = backend.store.count("content", c -> Store.num(c, "uid") == 1 && Store.num(c, "contype") == 1);
        // Joining the four texts with spaces gives one assertion whose failure shows every
        // counter, for example "5 1 2 1200" for a user with 5 posts.
        assertEquals(posts + " 1 2 1200", text(main, R.id.mine_posts_num) + " " + text(main, R.id.mine_focus_num) + " "
                + text(main, R.id.mine_fans_num) + " " + text(main, R.id.mine_points_num));
        assertEquals(unread + " 1 2 1 1 1", text(main, R.id.mine_msg_badge) + " " + text(main, R.id.mine_order_unpaid_badge) + " "
                + text(main, R.id.mine_order_unsent_badge) + " " + text(main, R.id.mine_order_unreceived_badge) + " "
                + text(main, R.id.mine_order_unrated_badge) + " " + text(main, R.id.mine_order_refund_badge));

        // Collects the resource names of entries that started nothing, so a failure lists all of
        // them instead of stopping at the first.
        List<String> unopened = new ArrayList<String>();
        for (int id : ENTRIES) {
            inFragment(main, MineFragmentV2.class, id).performClick();
            if (started() == null) unopened.add(main.getResources().getResourceEntryName(id));
        }
        assertEquals(new ArrayList<String>(), unopened);
    }

    @Test
    public void loggedOutOrWithATokenTheServerRefusesTheEntriesAskToLogIn() throws Exception {
        // Builds the user from the backend's own JSON for 雪茄客 but with the token "not-a-token", so
        // the server refuses its requests.
        User stale = User.parseJson(app.gson, "not-a-token", new JSONObject(backend.userJson("雪茄客").toString()));
        app.getAccessTokenManager().saveUser(stale);
        MainActivity main = openMine(); // member.php answers 请先登录: the stored user is dropped
        assertFalse(app.isLogin());
        // Once the user is dropped, both badges read "" in text().
        assertEquals("", text(main, R.id.mine_msg_badge) + text(main, R.id.mine_order_unpaid_badge));

        inFragment(main, MineFragmentV2.class, R.id.mine_orders_buy).performClick();
        assertTrue(dialogShows("该操作需要登录，是否现在登录？"));
        dialog().dismiss();
        // Clearing the user and reopening gives the plain logged-out case, which differs from the
        // refused-token case above.
        app.getAccessTokenManager().clearUser();
        MainActivity loggedOut = openMine();
        assertEquals(View.VISIBLE, inFragment(loggedOut, MineFragmentV2.class, R.id.mine_login_wrap).getVisibility());
        assertEquals(View.GONE, inFragment(loggedOut, MineFragmentV2.class, R.id.mine_user_wrap).getVisibility());
        inFragment(loggedOut, MineFragmentV2.class, R.id.mine_login_wrap).performClick();
        assertEquals("LoginByPhoneCodeActivity", started());
    }

    /** 本周热门, open to everyone: this week's posts, most read first. */
    @Test
    public void weeklyHotListsThisWeeksPostsMostReadFirst() throws Exception {
        MainActivity main = openMine();
        inFragment(main, MineFragmentV2.class, R.id.mine_hot_articles).performClick();
        ArticleListActivity hot = next(ArticleListActivity.class);
        run(2000);
        assertEquals("本周热门", ((TextView) hot.findViewById(R.id.title_title)).getText().toString());
        ListAdapter rows = ((HeaderViewListAdapter) ((ListView) hot.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
        List<String> titles = new ArrayList<String>();
        // Only the first four rows are compared, in order, because this is where the most-read
        // ranking is decided.
        for (int i = 0; i < 4; i++) titles.add(((Article) rows.getItem(i)).getTitle());
        assertEquals(Arrays.asList("社区周末雪茄沙龙报名开启", "高希霸贝伊可52品鉴笔记", "三支古巴茄横评", "帕特加斯D4，老味道"), titles);
    }
}
