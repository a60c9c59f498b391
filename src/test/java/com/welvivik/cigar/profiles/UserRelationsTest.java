/*
 * Covers a user's social links from his home page and the Mine tab. These are the fans and follows
 * lists, the more-sheet that blocks, hides and reports, the blacklist and hidden-user lists, and
 * the famous-users list. Actions are clicks, dialogs taken from ShadowDialog and row taps through
 * tap. Their effect is checked in the backend store's follows, blacks, neglects and reports
 * tables. 雪茄客 is user 1 throughout, with two fans, one blocked user 小雨 and one hidden user 官方账号.
 */
package com.welvivik.cigar.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;

import com.welvivik.cigar.ui.MemberHomeNewActivity;
import com.welvivik.cigar.ui.ReportUserActivity;
import com.welvivik.cigar.ui.UserListActivity;
import com.welvivik.cigar.ui.MineFansActivity;
import com.welvivik.cigar.ui.UserFamousListActivity;
import com.welvivik.cigar.ui.AddVRulesActivity;
import com.welvivik.cigar.ui.UserListEditActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** Fans and following of a user; blocking, hiding and reporting a user from his home page. */
public class UserRelationsTest extends ProfilesTestBase {

    @Test
    public void listsMyFansFromMyHomePage() throws Exception {
        login("雪茄客");
        ActivityNavigator.openMemberPosts(host(), 1, "雪茄客");
        MemberHomeNewActivity home = next(MemberHomeNewActivity.class);
        // The fan count and its label share one text view split by a newline; here there are 2
        // fans.
        assertTrue(showsSoon(home, "2\n粉丝"));
        // text returns the first visible view in layout order whose text contains 粉丝, and clicking
        // it opens the fans list.
        text(home.findViewById(R.id.fragment_post_container), "粉丝").performClick();
        UserListActivity fans = next(UserListActivity.class);
        assertTrue(showsSoon(fans, "古巴老李"));
        assertTrue(shows(fans.getWindow().getDecorView(), "茄友小王"));
        // 我的粉丝 is the list's title, as the page is his own.
        assertTrue(shows(fans.getWindow().getDecorView(), "我的粉丝"));

        ActivityNavigator.openMyFans(host()); // the Mine tab's fans and follows
        MineFansActivity mine = next(MineFansActivity.class);
        assertTrue(showsSoon(mine, "古巴老李")); // whom I follow
        // tap climbs from the tab's label to the first ancestor with a click listener, switching
        // the screen to the fans list.
        tap(text(mine.getWindow().getDecorView(), "粉丝"));
        assertTrue(showsSoon(mine, "茄友小王"));
    }

    @Test
    public void blocksHidesAndReportsAUser() throws Exception {
        login("雪茄客");
        ActivityNavigator.openMemberPosts(host(), 2, "茄友小王");
        MemberHomeNewActivity home = next(MemberHomeNewActivity.class);
        assertTrue(showsSoon(home, "茄友小王"));
        home.findViewById(R.id.btn_more).performClick();
        // The more button opens a dialog, and the latest dialog shown is that sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_blacklist).performClick();
        // Waits for exactly one block row from user 1 to user 2, so a duplicate row would fail the
        // count.
        runUntil(() -> backend.store.count("blacks", b -> Store.num(b, "uid") == 1 && Store.num(b, "touid") == 2) == 1);
        assertEquals(1, backend.store.count("blacks", b -> Store.num(b, "uid") == 1 && Store.num(b, "touid") == 2));

        home.findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_not_view).performClick();
        // The wait matches on touid only; the assertion below also ties the row to user 1.
        runUntil(() -> backend.store.count("neglects", b -> Store.num(b, "touid") == 2) == 1);
        assertEquals(1, backend.store.count("neglects", b -> Store.num(b, "uid") == 1 && Store.num(b, "touid") == 2));

        home.findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_report).performClick();
        ReportUserActivity report = next(ReportUserActivity.class);
        report.findViewById(R.id.submit).performClick(); // no reason: the screen asks for one
        assertEquals(0, backend.store.table("reports").size());
        ((RadioButton) report.findViewById(R.id.profiles_report_ad)).setChecked(true);
        report.findViewById(R.id.submit).performClick();
        runUntil(() -> backend.store.table("reports").size() == 1);
        // The ad reason is stored as its label text.
        assertEquals("垃圾广告", Store.str(backend.store.table("reports").get(0), "cause"));
        assertEquals(2, Store.num(backend.store.table("reports").get(0), "touid"));
    }

    @Test
    public void removesUsersFromMyBlacklistAndListsMyHiddenUsers() throws Exception {
        login("雪茄客");
        ActivityNavigator.openBlacklist(host());
        UserListEditActivity black = next(UserListEditActivity.class);
        assertTrue(showsSoon(black, "小雨"));
        black.findViewById(R.id.list_btn_delete_wrap).performClick(); // nothing checked: nothing sent
        // title_edit puts the list in edit mode so a row can be checked.
        black.findViewById(R.id.title_edit).performClick();
        tap(text(black.getWindow().getDecorView(), "小雨"));
        // Lets the tap's change settle before delete is clicked.
        run(300);
        black.findViewById(R.id.list_btn_delete_wrap).performClick();
        // 小雨 is the only blocked row, so removing it empties the table.
        runUntil(() -> backend.store.table("blacks").isEmpty());
        assertTrue(backend.store.table("blacks").isEmpty());

        ActivityNavigator.openNeglectList(host());
        UserListEditActivity hidden = next(UserListEditActivity.class);
        assertTrue(showsSoon(hidden, "官方账号"));
        // The hidden list labels its rows with 不看他的帖子.
        assertTrue(shows(hidden.getWindow().getDecorView(), "不看他的帖子"));
    }

    @Test
    public void followsAFamousUserFromTheListAndGoesOnToApplyForV() throws Exception {
        login("雪茄客");
        ActivityNavigator.openFamousUsers(host());
        UserFamousListActivity famous = next(UserFamousListActivity.class);
        assertTrue(showsSoon(famous, "雪茄品鉴师"));
        assertTrue(shows(famous.getWindow().getDecorView(), "高希霸贝伊可52品鉴笔记")); // his latest post
        // text gives the name's text view; the loop climbs its parents until one contains the
        // follow button, which is that row.
        android.view.View row = text(famous.getWindow().getDecorView(), "官方账号");
        while (row.findViewById(R.id.follow) == null) row = (android.view.View) row.getParent();
        row.findViewById(R.id.follow).performClick();
        // 888 is 官方账号's id, so this waits for user 1 to follow him.
        runUntil(() -> backend.store.follows(1, 888));
        assertTrue(backend.store.follows(1, 888));
        famous.findViewById(R.id.title_edit).performClick(); // 申请认证
        next(AddVRulesActivity.class);
    }
}
