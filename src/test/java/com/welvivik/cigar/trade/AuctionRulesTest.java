/*
 * Checks that bids breaking the auction rules are refused, both by the detail screen before
 * anything is sent and by the server when it is called directly, and that refused bids leave no
 * rows. A second test opens ended lots and checks the result notice and the closed bid button each
 * viewer sees. The seeded lots set the cases: 10101 runs at 3100 with a step of 100, 10102 is the
 * user's own lot, 10103 has not started and 10104 has ended.
 */
package com.welvivik.cigar.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.welvivik.cigar.ui.AuctionDetailActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The auction rules the screens and the stand-in keep: increments, own lot, deposit, start and end, reserve price. */
public class AuctionRulesTest extends TradeTestBase {

    /**
     * This prefix holds no lot, price or token. Each call adds its own, and leaving out the token
     * is itself one of the checked cases.
     */
    static final String BID = "http://data.cigar-house.example/app/auction.php?action=bidding&anonymous=0";

    @Test
    public void bidsOutsideTheRulesAreRefused() throws Exception {
        login("雪茄客");
        AuctionDetailActivity lot = Robolectric.buildActivity(AuctionDetailActivity.class, new Intent().putExtra("id", 10101)).setup().get();
        run(2000);
        ((EditText) lot.findViewById(R.id.input_add_price)).setText("3150"); // below 3100 + the markup of 100
        lot.findViewById(R.id.input_add_price_submit).performClick();
        // The tip is read without running first, so this minimum is enforced on the screen before
        // any request.
        assertEquals("请出价不低于3200元", tip());

        AuctionDetailActivity own = Robolectric.buildActivity(AuctionDetailActivity.class, new Intent().putExtra("id", 10102)).setup().get();
        run(2000);
        ((EditText) own.findViewById(R.id.input_add_price)).setText("850");
        own.findViewById(R.id.input_add_price_submit).performClick(); // no deposit on this lot: straight to the server
        run(1500);
        assertEquals("不能对自己的拍品出价", tip());
        assertEquals(0, backend.store.count("bids", b -> b.get("cid").getAsInt() == 10102));

        String me = "&token=" + backend.tokenFor("雪茄客");
        assertTrue(call(BID + "&cid=10101&price=3150" + me).contains("出价不能低于3200元"));
        // The price is valid, but the second account's balance cannot cover the deposit of 100.
        assertTrue(call(BID + "&cid=10101&price=3200&token=" + backend.tokenFor("小雨")).contains("余额不足")); // deposit 100, balance 0
        assertTrue(call(BID + "&cid=10103&price=2100" + me).contains("拍卖还未开始"));
        assertTrue(call(BID + "&cid=10104&price=700" + me).contains("拍卖已结束"));
        assertTrue(call(BID + "&cid=10101&price=3200").contains("请先登录"));
        // Only the one bid already on the lot remains, so none of the refused calls added a row.
        assertEquals(1, backend.store.count("bids", b -> b.get("cid").getAsInt() == 10101));
    }

    @Test
    public void endedLotsShowTheirResult() throws Exception {
        login("雪茄客");
        AuctionDetailActivity unsold = Robolectric.buildActivity(AuctionDetailActivity.class, new Intent().putExtra("id", 10105)).setup().get();
        run(2000);
        shot(unsold, "trade-lot-unsold");
        assertTrue(shows(unsold.findViewById(R.id.lv_alert_wrap), "出价未达到保留价"));
        assertEquals("已结束", ((Button) unsold.findViewById(R.id.input_add_price_status_btn)).getText().toString());

        // Switching to the losing bidder shows the same ended lot from the other side: the
        // winner's name, and a dismiss button instead of payment.
        login("茄友小王"); // outbid on lot 10104, which 雪茄客 won
        AuctionDetailActivity lost = Robolectric.buildActivity(AuctionDetailActivity.class, new Intent().putExtra("id", 10104)).setup().get();
        run(2000);
        assertTrue(shows(lost.findViewById(R.id.lv_alert_wrap), "雪茄客"));
        assertEquals("知道了", ((android.widget.TextView) lost.findViewById(R.id.ic_lv_btn)).getText().toString());
        assertEquals("已结束", ((Button) lost.findViewById(R.id.input_add_price_status_btn)).getText().toString());
    }
}
