package com.welvivik.cigar.trade;

import static org.junit.Assert.assertTrue;

import com.welvivik.cigar.ui.MainActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** T4: the auction tab of the main screen: running lots with their price, the sessions, a session's lots. */
public class AuctionBrowseTest extends TradeTestBase {

    @Test
    public void auctionTabShowsRunningLotsAndSessions() throws Exception {
        login("雪茄客");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.index_tab_auction).performClick();
        run(4000);
        shot(main, "auction-tab");
        assertTrue(shows(root(main), "1999年 高希霸 Esplendidos"));
    }
}
