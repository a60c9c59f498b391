/*
 * Drives one bidder through three ways of bidding on lot 10101 and checks each step against the
 * rows the backend stores, not only against the screen. A typed bid of 3200 first raises the
 * deposit dialog, and after confirming it the balance and the frozen money are read back. A direct
 * server call from a second account then outbids, so the quick bid from the joined-lots list
 * offers the next step. Last, a proxy limit is saved before the second account bids again, and
 * top() reads the leading bid after each step.
 */
package com.welvivik.cigar.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welvivik.cigar.ui.AuctionAutoAddPriceActivity;
import com.welvivik.cigar.ui.AuctionDetailActivity;
import com.welvivik.cigar.ui.AuctionSimpleListActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Bid (the deposit is frozen on the first bid), quick anonymous bid from "my lots", proxy bid that answers another bidder. */
public class AuctionBidTest extends TradeTestBase {

    /**
     * Request prefix for lot 10101 with the price left open. Callers append a price and a token,
     * so the same string serves any bidder.
     */
    static final String BID = "http://data.cigar-house.example/app/auction.php?action=bidding&cid=10101&anonymous=0&price=";

    @Test
    public void bidQuickBidAndProxyBid() throws Exception {
        login("雪茄客");
        AuctionDetailActivity lot = Robolectric.buildActivity(AuctionDetailActivity.class, new Intent().putExtra("id", 10101)).setup().get();
        run(2000);
        ((EditText) lot.findViewById(R.id.input_add_price)).setText("3200");
        lot.findViewById(R.id.input_add_price_submit).performClick();
        assertTrue(shows(dialog(), "需缴纳100元的保证金方可参加！"));
        clickInDialog("确定");
        run(1500);
        assertEquals("出价成功", tip());
        JsonObject me = backend.store.user(1);
        // The first bid freezes a deposit of 100, and the free balance then reads 400.
        assertEquals(400.0, me.get("money").getAsDouble(), 0.001);
        assertEquals(100.0, me.get("frozen_money").getAsDouble(), 0.001);
        assertEquals(3200.0, top().get("price").getAsDouble(), 0.001);

        call(BID + "3300&token=" + backend.tokenFor("茄友小王")); // outbid
        ActivityNavigator.openJoinedAuctions(lot);
        AuctionSimpleListActivity mine = next(AuctionSimpleListActivity.class);
        run(2500);
        shot(mine, "trade-lots-joined");
        mine.findViewById(R.id.addprice).performClick();
        // The outbid of 3300 plus the step of 100 gives 3400 as the one-hand offer.
        assertTrue(shows(dialog(), "是否加一手到 ￥3400 ?"));
        clickInDialog("匿名出价");
        run(1500);
        assertEquals(1, top().get("uid").getAsInt());
        assertEquals(1, top().get("anonymous").getAsInt());

        lot.findViewById(R.id.btn_auto_bid).performClick();
        AuctionAutoAddPriceActivity auto = next(AuctionAutoAddPriceActivity.class);
        run(2000);
        ((EditText) auto.findViewById(R.id.txt_input)).setText("3800");
        auto.findViewById(R.id.save_button).performClick();
        run(1500);
        shot(auto, "trade-proxy-bid");
        assertEquals("设置成功", tip());
        // The rival bids 3500, under the 3800 limit, so the proxy must answer at once with 3500 +
        // 100 = 3600. That row must belong to uid 1 and carry auto = 1.
        call(BID + "3500&token=" + backend.tokenFor("茄友小王"));
        assertEquals(3600.0, top().get("price").getAsDouble(), 0.001); // answered for 雪茄客 by his proxy
        assertEquals(1, top().get("uid").getAsInt());
        assertEquals(1, top().get("auto").getAsInt());
    }

    /**
     * Leading bid on lot 10101 is the highest price among its rows. With equal prices the earliest
     * listed row stays, because only a strictly greater price replaces it. An empty list makes
     * get(0) throw.
     */
    private JsonObject top() {
        List<JsonObject> bids = backend.store.select("bids", b -> b.get("cid").getAsInt() == 10101);
        JsonObject top = bids.get(0);
        for (JsonObject b : bids) if (b.get("price").getAsDouble() > top.get("price").getAsDouble()) top = b;
        return top;
    }
}
