/*
 * The seller ships a paid order. The detail button opens the send screen, which shows the
 * consignee and buyer. Tapping the courier row starts the courier list; the test opens that list
 * from the same intent, lays it out and taps its first row. That row finishes the list with a
 * result, which is handed back to the send screen. With a tracking number entered, sending stores
 * the courier and number and moves the order to 6.
 */
package com.welvivik.cigar.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.welvivik.cigar.ui.ExpressListActivity;
import com.welvivik.cigar.ui.OrderDetailActivity;
import com.welvivik.cigar.ui.OrderSendActivity;
import com.yzl.ciger.R;

import org.junit.Test;

import server.Store;

/** Ship a paid order: pick the courier, enter the tracking number. */
public class ShipTest extends OrdersTestBase {

    @Test
    public void theSellerShipsAPaidOrderWithACourierAndATrackingNumber() throws Exception {
        login(SELLER);
        OrderDetailActivity detail = openOrder(OrderDetailActivity.class, PAID);
        click(detail, "立即发货");
        OrderSendActivity send = then(OrderSendActivity.class);
        assertEquals("收货人: 王阿明", str(send, R.id.name));
        assertEquals("买家: 买家阿明", str(send, R.id.user));

        click(send, R.id.express_wrap);
        Intent pick = started();
        // The intent the send screen started is used to build the courier list, so the list gets
        // the extras it was asked with.
        ExpressListActivity couriers = open(ExpressListActivity.class, pick);
        RecyclerView list = (RecyclerView) couriers.findViewById(R.id.list);
        // The list is laid out so that its first row exists as a child that can be read and
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 360, 640);
        assertEquals("顺丰速运", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.txt)).getText().toString());
        list.getChildAt(0).performClick();
        assertTrue(couriers.isFinishing());
        // The list's result goes back under the send screen's own request intent, which fills the
        // courier text.
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(couriers).getResultIntent());
        assertEquals("顺丰速运", str(send, R.id.express_txt));

        text(send, R.id.express_sn).setText("SF9988776655");
        click(send, "发货");
        assertEquals("发货成功", tip());
        // The order moves from paid, 5, to shipped, 6.
        assertEquals(6, status(PAID));
        assertEquals("顺丰速运", Store.str(order(PAID), "shipping_name"));
        assertEquals("SF9988776655", Store.str(order(PAID), "shipping_sn"));
    }
}
