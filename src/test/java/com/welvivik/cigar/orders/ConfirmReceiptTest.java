/*
 * Robolectric test in which the buyer confirms receipt of a shipped order, passes the confirm
 * dialog and the pay password, and the store then shows the order finished. The 390 moves from the
 * seller's frozen money to his money, and the buyer gains 390 points.
 */
package com.welvivik.cigar.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvivik.cigar.ui.OrderDetailActivity;
import com.welvivik.cigar.ui.SettingPayPasswordActivity;
import com.yzl.ciger.R;

import org.junit.Test;

import server.Store;

/** Confirm receipt with the pay password: the held money goes to the seller. */
public class ConfirmReceiptTest extends OrdersTestBase {

    @Test
    public void confirmingReceiptPaysTheSellerAndFinishesTheOrder() throws Exception {
        login(BUYER);
        OrderDetailActivity detail = openOrder(OrderDetailActivity.class, SHIPPED);
        click(detail, "确认收货");
        assertTrue(dialogSays("确定要确认收货吗?确认后钱款将进入卖家账户。"));
        click(detail, "确定");

        SettingPayPasswordActivity pay = then(SettingPayPasswordActivity.class);
        typePayPassword(pay, "123456");
        assertEquals("确认收货成功", tip());
        // Order status 7 together with shipping status 2 mark the finished order.
        assertEquals(7, status(SHIPPED));
        assertEquals(2, Store.num(order(SHIPPED), "shipping_status"));
        assertEquals(200.0 + 390, money(SELLER_ID, "money"), 0.001);
        assertEquals(1020.0 - 390, money(SELLER_ID, "frozen_money"), 0.001);
        assertEquals(300 + 390, Store.num(backend.store.user(BUYER_ID), "integral"));
        // Either outcome passes: the detail has closed, or it has reloaded to the finished state.
        assertTrue(detail.isFinishing() || "交易完成".equals(str(detail, R.id.order_state)));
    }
}
