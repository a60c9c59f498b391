/*
 * Checks the guards around the profile screens. The first test covers a logged-out visitor's view
 * of a non-seller's page. The second builds the signature, sex and report forms straight from
 * intents that carry the extras they read. Each check compares the backend store or the screen's
 * state before and after a click, so a refusal shows as an unchanged table or a screen that stays
 * open.
 */
package com.welvivik.cigar.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.cigar.ui.MemberHomeNewActivity;
import com.welvivik.cigar.ui.MineEditSignatureActivity;
import com.welvivik.cigar.ui.MineEditSexActivity;
import com.welvivik.cigar.ui.ReportUserActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.Store;

/** The rules the profile jobs rest on: who may follow, whose page shows a shop or the owner's buttons, what the forms refuse. */
public class ProfilesRulesTest extends ProfilesTestBase {

    @Test
    public void aVisitorCannotFollowAndSeesNoOwnerButtonsOrShopOfANonSeller() throws Exception {
        ActivityNavigator.openMemberPosts(host(), 2, "茄友小王"); // logged out
        MemberHomeNewActivity home = next(MemberHomeNewActivity.class);
        assertTrue(showsSoon(home, "刚入门，多指教"));
        View page = home.findViewById(R.id.fragment_post_container);
        assertEquals(View.GONE, page.findViewById(R.id.member_mine_setting).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.chat_bar).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.profile).getVisibility()); // getUserShop: no shop
        // The follows table size is taken before the click so any row the click added would change
        // it.
        int follows = backend.store.table("follows").size();
        page.findViewById(R.id.add_focus).performClick(); // asks to log in instead
        // Gives any request the click might send one second to land before the table is counted
        // again.
        run(1000);
        assertEquals(follows, backend.store.table("follows").size());
        // Clicking follow must not close the page.
        assertFalse(home.isFinishing());
    }

    @Test
    public void editsTheSignatureButRefusesAnEmptyOneAndTheSexAndReportsShowTheServersRefusal() throws Exception {
        login("雪茄客");
        // The screen reads the user's id and current signature from these extras.
        Intent intent = new Intent(host(), MineEditSignatureActivity.class).putExtra("id", 1).putExtra("signature", "一支好茄，一段时光");
        MineEditSignatureActivity sign = Robolectric.buildActivity(MineEditSignatureActivity.class, intent).setup().get();
        ((EditText) sign.findViewById(R.id.mine_edit_signature_txt)).setText(" ");
        sign.findViewById(R.id.title_commit).performClick();
        // A single space counts as empty: the screen shows this warning in warn_view instead of
        // sending it.
        assertEquals("签名不能为空", ((TextView) sign.findViewById(R.id.warn_view)).getText().toString());
        ((EditText) sign.findViewById(R.id.mine_edit_signature_txt)).setText("慢慢抽，慢慢品");
        sign.findViewById(R.id.title_commit).performClick();
        // Store.str reads a field of user 1's stored record; the wait ends once the new signature
        // reached the backend.
        runUntil(() -> Store.str(backend.store.user(1), "signature").equals("慢慢抽，慢慢品"));
        assertEquals("慢慢抽，慢慢品", Store.str(backend.store.user(1), "signature"));

        MineEditSexActivity sex = Robolectric.buildActivity(MineEditSexActivity.class,
                new Intent(host(), MineEditSexActivity.class).putExtra("id", 1).putExtra("sex", "male")).setup().get();
        // The intent starts the form at male; choosing female should store sex as 2.
        sex.findViewById(R.id.mine_edit_sex_female).performClick();
        runUntil(() -> Store.num(backend.store.user(1), "sex") == 2);
        assertEquals(2, Store.num(backend.store.user(1), "sex"));

        ReportUserActivity report = Robolectric.buildActivity(ReportUserActivity.class,
                new Intent(host(), ReportUserActivity.class).putExtra("id", 99999)).setup().get(); // no such user
        ((EditText) report.findViewById(R.id.content)).setText("冒充官方");
        report.findViewById(R.id.submit).performClick();
        // There is nothing to wait on, so 1.5 s is given for a request and its reply before
        // checking that nothing was stored.
        run(1500);
        assertTrue(backend.store.table("reports").isEmpty());
        // The report screen stays open when the server refuses.
        assertFalse(report.isFinishing());
    }
}
