/*
 * The seller agrees to the buyer's seeded refund of 100 on a 250 order and the order closes. The
 * agree dialog names the sum that goes to the buyer. The order ends at status 2 with pay_status 4.
 * The buyer gets 100, and the seller gets the remaining 150 while his frozen money drops by the
 * full 250.
 */
package com.welvivik.cigar.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvivik.cigar.ui.OrderDetailActivity;
import com.welvivik.cigar.ui.RefundListActivity;
import com.yzl.ciger.R;

import org.junit.Test;

import server.Store;

/** The seller agrees to the buyer's refund: the refund goes to the buyer, the rest to the seller. */
public class RefundSellerTest extends OrdersTestBase {

    @Test
    public void theSellerAgreesToTheRefundAndTheOrderCloses() throws Exception {
        login(SELLER);
        OrderDetailActivity detail = openOrder(OrderDetailActivity.class, REFUNDING);
        assertEquals("退款/退货中", str(detail, R.id.order_state));
        click(detail, "查看进度");
        RefundListActivity progress = then(RefundListActivity.class);
        assertEquals("等待卖家确认", str(progress, R.id.order_state));
        assertEquals("不同意", str(progress, R.id.btn1));

        click(progress, "同意协议");
        // The confirm dialog states the 100.0 that will be paid to the buyer.
        assertTrue(dialogSays("同意后￥100.0将打入买家帐号"));
        click(progress, "确定");
        assertEquals("同意协商成功", tip());
        assertEquals(2, status(REFUNDING));
        assertEquals(4, Store.num(order(REFUNDING), "pay_status"));
        assertEquals(1000.0 + 100, money(BUYER_ID, "money"), 0.001);
        // 250 paid minus 100 refunded leaves 150 for the seller, and his frozen money loses the
        // whole 250.
        assertEquals(200.0 + 150, money(SELLER_ID, "money"), 0.001);
        assertEquals(1020.0 - 250, money(SELLER_ID, "frozen_money"), 0.001);
        // The progress screen either finishes or shows the order as closed.
        assertTrue(progress.isFinishing() || "订单关闭".equals(str(progress, R.id.order_state)));
    }
}
