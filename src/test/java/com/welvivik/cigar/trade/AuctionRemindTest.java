/*
 * Toggles a reminder on a lot that has not started, from two different screens, and checks the
 * remind rows in the backend store each time. Setting it from the lot detail adds one row for user
 * 1 and lot 10103. The switch on the session's lot list removes that row again, so the count goes
 * from 1 to 0.
 */
package com.welvivik.cigar.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.welvivik.cigar.ui.AuctionDetailActivity;
import com.welvivik.cigar.ui.AuctionListActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Remind me of a lot from its detail, and take the reminder back from the session's lot list. */
public class AuctionRemindTest extends TradeTestBase {

    @Test
    public void remindLotThenCancelFromSessionList() throws Exception {
        login("雪茄客");
        AuctionDetailActivity lot = Robolectric.buildActivity(AuctionDetailActivity.class, new Intent().putExtra("id", 10103)).setup().get();
        run(2000);
        lot.findViewById(R.id.notice).performClick();
        run(1500);
        assertEquals("已关注", tip());
        assertEquals("已关注", ((TextView) lot.findViewById(R.id.notice_txt)).getText().toString());
        assertEquals(1, backend.store.count("reminds", m -> m.get("uid").getAsInt() == 1 && m.get("cid").getAsInt() == 10103));

        // The session is opened by its name and id. Its notice_wrap is expected to act on lot
        // 10103, as the count afterwards shows.
        ActivityNavigator.openAuctionPhase(lot, "第13期 新世界专场", 10202);
        AuctionListActivity session = next(AuctionListActivity.class);
        run(2500);
        shot(session, "trade-session-lots");
        assertTrue(shows(root(session), "富恩特 OpusX 珍藏盒"));
        session.findViewById(R.id.notice_wrap).performClick();
        run(1500);
        assertEquals("取消关注", tip());
        assertEquals(0, backend.store.count("reminds", m -> m.get("uid").getAsInt() == 1 && m.get("cid").getAsInt() == 10103));
    }
}
