package com.welvivik.cigar.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvivik.cigar.ui.OrderDetailActivity;
import com.yzl.ciger.R;

import org.junit.Test;

import server.Store;

/** Cancel an unpaid order, then delete the closed one. */
public class CancelDeleteTest extends OrdersTestBase {

    @Test
    public void theBuyerCancelsAnUnpaidOrderAndThenDeletesIt() throws Exception {
        login(BUYER);
        OrderDetailActivity detail = openOrder(OrderDetailActivity.class, UNPAID);
        click(detail, "取消订单");
        assertTrue(dialogSays("确定取消订单吗?"));
        click(detail, "确定");
        assertEquals(2, status(UNPAID));
        assertEquals(6, Store.num(backend.store.find("content", 11001), "goods_num")); // the cancelled one is in stock again
        assertEquals("订单已取消", str(detail, R.id.order_state_tip)); // reloaded on the broadcast

        click(detail, "删除订单");
        click(detail, "确定");
        assertEquals(1, Store.num(order(UNPAID), "deleted_buyer"));
        assertTrue(detail.isFinishing());
    }
}
