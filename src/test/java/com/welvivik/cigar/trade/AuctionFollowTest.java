/*
 * Watches a running lot change while it is open, then pays for a lot the user has won. The running
 * lot's countdown must tick between two reads. A bid row inserted straight into the backend store
 * must reach the screen on the next poll, with no user action. A separate activity on the ended,
 * won lot checks the win notice, and checks that its pay button starts the order confirm screen
 * with that lot as the first cart item.
 */
package com.welvivik.cigar.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvivik.cigar.model.CartItem;
import com.welvivik.cigar.ui.AuctionDetailActivity;
import com.welvivik.cigar.ui.OrderConfirmActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** A running lot followed live (countdown, a new bid shows on the next poll); a won lot is paid (to the order confirm screen). */
public class AuctionFollowTest extends TradeTestBase {

    @Test
    public void followRunningLotThenPayForWonLot() throws Exception {
        login("雪茄客");
        AuctionDetailActivity lot = Robolectric.buildActivity(AuctionDetailActivity.class, new Intent().putExtra("id", 10101)).setup().get();
        run(2000);
        shot(lot, "trade-lot-running");
        // Both views are kept and read again later, so the same instances must show the poll's
        // updates.
        TextView price = (TextView) lot.findViewById(R.id.price), seconds = (TextView) lot.findViewById(R.id.end_time_seconds);
        assertEquals("3100", price.getText().toString());
        assertTrue(shows(root(lot), "茄友小王"));
        assertTrue(shows(root(lot), "评论 3条")); // the comment preview, each with its author
        assertTrue(shows(lot.findViewById(R.id.comment_list), "这批保存得很好"));
        assertTrue(shows(lot.findViewById(R.id.comment_list), "小雨"));
        String before = seconds.getText().toString();
        run(1500);
        assertNotEquals(before, seconds.getText().toString()); // the countdown runs

        JsonObject bid = new JsonObject(); // another bidder meanwhile
        bid.addProperty("cid", 10101);
        bid.addProperty("uid", 3);
        bid.addProperty("price", 3300);
        // Stored in seconds since the epoch, not milliseconds.
        bid.addProperty("posttime", System.currentTimeMillis() / 1000);
        backend.store.insert("bids", bid);
        run(6000); // the next poll (every 5 s)
        assertEquals("3300", price.getText().toString());
        // The one bid already on the lot plus the inserted one makes the count 2.
        assertEquals("出价次数:2", ((TextView) lot.findViewById(R.id.price_add_times)).getText().toString());

        AuctionDetailActivity won = Robolectric.buildActivity(AuctionDetailActivity.class, new Intent().putExtra("id", 10104)).setup().get();
        run(2000);
        shot(won, "trade-lot-won");
        assertTrue(shows(won.findViewById(R.id.lv_alert_wrap), "成功拍得此商品"));
        won.findViewById(R.id.ic_lv_btn).performClick(); // 马上去支付
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        CartItem item = ((ArrayList<CartItem>) confirm.getSerializableExtra("cartItems")).get(0);
        assertEquals(10104, item.getCid());
        assertEquals(600f, item.getPrice(), 0.001);
    }
}
