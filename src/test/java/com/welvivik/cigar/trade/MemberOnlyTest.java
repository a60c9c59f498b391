/*
 * Drives the app from the main screen's Mine tab to the members-only goods list. It checks by
 * visible text that the list holds the member-priced goods and leaves the other goods out, and it
 * saves a screenshot of the list.
 */
package com.welvivik.cigar.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.TradeListActivity;
import com.welvivik.cigar.ui.utils.Prefs;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The members-only goods from the Mine tab's entry: only the goods with a member price. */
public class MemberOnlyTest extends TradeTestBase {

    @Test
    public void mineEntryListsOnlyMembersGoods() throws Exception {
        // The card time is saved before the main screen is built, so it is already in place when
        // the screen sets itself up.
        Prefs.SignInPrefs.saveLastCardTime(app, System.currentTimeMillis()); // no sign-in card over the tab
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.index_tab_mine).performClick();
        run(2000);
        main.findViewById(R.id.mine_member_only).performClick();
        TradeListActivity list = next(TradeListActivity.class);
        run(3000);
        shot(list, "trade-member-only");
        assertEquals("会员专享", ((TextView) list.findViewById(R.id.title_title)).getText().toString());
        assertTrue(shows(root(list), "乌普曼 1844 IB 限量"));
        // TradeBrowseTest shows these two goods in the full list, so their absence here checks the
        // filter and not an empty list.
        assertFalse(shows(root(list), "高希霸 世纪6号"));
        assertFalse(shows(root(list), "帕特加斯 D4"));
    }
}
