/*
 * Walks the upcoming and history sub-tabs of the auction tab on the main screen and checks which
 * lots each list shows. On the upcoming list, the session's remind button adds a session-level
 * remind row keyed by phaseId 10202, then hides itself. The history list must hold the ended lots,
 * leave out upcoming ones and have no banner area.
 */
package com.welvivik.cigar.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.welvivik.cigar.ui.AuctionListFragment;
import com.welvivik.cigar.ui.MainActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The upcoming tab (lots, the coming session with "remind me") and the ended tab (ended lots, no banners). */
public class AuctionUpcomingEndedTest extends TradeTestBase {

    /** The view of the auction list fragment of that type. */
    private static View list(MainActivity main, String type) {
        // Several auction list fragments sit in the manager at once, one for each sub-tab. The
        // wanted one is picked by the type string in its arguments, and only if its view has been
        // created; otherwise the lookup fails with an assertion.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AuctionListFragment && type.equals(f.getArguments().getString("type")) && f.getView() != null) return f.getView();
        }
        throw new AssertionError("no list " + type);
    }

    @Test
    public void upcomingTabRemindsOfSessionEndedTabShowsEndedLots() throws Exception {
        login("雪茄客");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.index_tab_auction).performClick();
        run(3000);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.fragment_auction_home_container).findViewById(R.id.tab_wrap);
        tabs.getChildAt(1).performClick(); // 预展中
        run(3000);
        shot(main, "trade-auction-upcoming");
        View upcoming = list(main, "TYPE_NOTSTART");
        assertTrue(shows(upcoming, "富恩特 OpusX 珍藏盒"));
        assertFalse(shows(upcoming, "帕特加斯 Lusitanias 2010")); // running
        assertTrue(shows(upcoming, "第13期 新世界专场"));
        View remind = upcoming.findViewById(R.id.alert_follow);
        assertEquals(View.VISIBLE, remind.getVisibility());
        remind.performClick();
        run(1500);
        assertEquals("添加关注成功", tip());
        // After success the button is hidden, not switched to a cancel state.
        assertEquals(View.GONE, remind.getVisibility());
        assertEquals(1, backend.store.count("reminds", m -> m.get("uid").getAsInt() == 1 && m.get("phaseId").getAsInt() == 10202));

        tabs.getChildAt(2).performClick(); // 历史拍卖
        run(3000);
        shot(main, "trade-auction-ended");
        View ended = list(main, "TYPE_HISTORY");
        assertTrue(shows(ended, "蒙特克里斯托 A 2005"));
        assertTrue(shows(ended, "罗密欧与朱丽叶 短丘吉尔 2012"));
        assertFalse(shows(ended, "富恩特 OpusX 珍藏盒"));
        assertNull(ended.findViewById(R.id.foucs_wrap)); // no banners
    }
}
