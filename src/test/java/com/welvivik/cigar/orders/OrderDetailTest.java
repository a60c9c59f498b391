/*
 * Opens order detail screens from the seed and follows their buttons out to other screens. A
 * shipped order shows its state, consignee, total with freight and order number, and its tracking
 * button starts the web view on the shipping page for that order and buyer. A paid order whose
 * stored record has lost its goods list still offers a working contact button, which starts a chat
 * with the seller.
 */
package com.welvivik.cigar.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welvivik.cigar.ui.MessagePageNewActivity;
import com.welvivik.cigar.ui.OrderDetailActivity;
import com.welvivik.cigar.ui.WebViewActivity;
import com.yzl.ciger.R;

import org.junit.Test;

/** View an order, contact the other party, track the shipment. */
public class OrderDetailTest extends OrdersTestBase {

    @Test
    public void theBuyerSeesTheShippedOrderTracksItAndContactsTheSeller() throws Exception {
        login(BUYER);
        OrderDetailActivity shipped = openOrder(OrderDetailActivity.class, SHIPPED);
        assertEquals("卖家已发货", str(shipped, R.id.order_state));
        assertEquals("收货人: 王阿明", str(shipped, R.id.name));
        // The total of 390.0 already includes the 10.0 freight shown in brackets.
        assertEquals("共1件商品 合计: ￥390.0 (含运费10.0)", str(shipped, R.id.freight));
        assertEquals("订单号: 2026121611004", str(shipped, R.id.order_number));

        click(shipped, "查看物流");
        Intent web = started();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The URL is passed as the failure message, so a mismatch prints the address that was
        // actually built.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/app/order_shipping.php?orderid=" + SHIPPED + "&uid=" + BUYER_ID));

        order(PAID).remove("goodsList"); // an order that comes without its goods list still gets its buttons
        OrderDetailActivity paid = openOrder(OrderDetailActivity.class, PAID);
        click(paid, "联系客服");
        Intent chat = started();
        assertEquals(MessagePageNewActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the seller's id, 11002, as the other party.
        assertEquals(SELLER_ID, chat.getIntExtra("toUserId", 0));
    }
}
