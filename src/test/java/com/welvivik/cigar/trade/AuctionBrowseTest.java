/*
 * Opens the main screen's auction tab and checks that running lots show with their current price.
 * It then switches to the sessions sub-tab and opens one session into its own lot list. The
 * session's title bar and its lots are read from the activity that next() returns.
 */
package com.welvivik.cigar.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.welvivik.cigar.ui.AuctionListActivity;
import com.welvivik.cigar.ui.MainActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The auction tab of the main screen: running lots with their price, the sessions, a session's lots. */
public class AuctionBrowseTest extends TradeTestBase {

    @Test
    public void auctionTabShowsRunningLotsAndSessions() throws Exception {
        login("雪茄客");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.index_tab_auction).performClick();
        run(3000);
        shot(main, "trade-auction-tab");
        View tab = main.findViewById(R.id.fragment_auction_home_container);
        assertTrue(shows(tab, "1999年 高希霸 Esplendidos 木盒"));
        assertTrue(shows(tab, "￥3100"));
        assertTrue(shows(tab, "帕特加斯 Lusitanias 2010"));

        ((ViewGroup) tab.findViewById(R.id.tab_wrap)).getChildAt(3).performClick(); // the sessions
        run(2500);
        // The session title can appear more than once inside the tab. Only a match whose parent
        // has the wrap id is clicked, and every other match is skipped.
        for (android.widget.TextView t : shown(tab, "第13期 新世界专场")) { // the session row, not the upcoming tab's alert
            if (((View) t.getParent()).getId() == R.id.wrap) ((View) t.getParent()).performClick();
        }
        AuctionListActivity session = next(AuctionListActivity.class);
        run(2500);
        assertEquals("第13期 新世界专场", ((android.widget.TextView) session.findViewById(R.id.title_title)).getText().toString());
        assertTrue(shows(root(session), "富恩特 OpusX 珍藏盒"));
    }
}
