/*
 * Drives the order-confirm screen against the stub backend and checks each refusal twice, once on
 * screen and once in the backend's store. A buyer with no address sees the empty-address view,
 * gets an address prompt on confirming, and no unpaid order is written. Choosing freight on
 * delivery lowers the total and stores an order with no shipping fee, while a quantity beyond
 * stock is refused and the orders table keeps its size. The seller is stopped before any screen
 * starts when he tries to buy his own listing.
 */
package com.welvivik.cigar.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.welvivik.cigar.model.CartItem;
import com.welvivik.cigar.ui.OrderConfirmActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import server.Store;

/** Confirming an order: the address it needs, the freight choice, stock and one's own goods. */
public class OrderConfirmRulesTest extends OrdersTestBase {

    @Test
    public void withNoAddressNothingIsOrderedAndAnAddressIsAskedFor() throws Exception {
        login(NEW_BUYER);
        OrderConfirmActivity confirm = open(OrderConfirmActivity.class, BuyAndPayTest.confirmIntent(11002, 1));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.empty_address).getVisibility());
        click(confirm, R.id.confirm);
        assertTrue(dialogSays("还没有收获地址?"));
        // Counts unpaid orders (status 0) stored for uid 11003; zero shows the refused confirm
        // wrote nothing.
        assertEquals(0, backend.store.count("orders", o -> Store.num(o, "uid") == 11003 && Store.num(o, "order_status") == 0));
    }

    @Test
    public void freightOnDeliveryDropsTheFreightAndTooManyIsRefused() throws Exception {
        login(BUYER);
        giveBuyerACoupon();
        OrderConfirmActivity confirm = open(OrderConfirmActivity.class, BuyAndPayTest.confirmIntent(11002, 1));
        RecyclerView freights = (RecyclerView) confirm.findViewById(R.id.freightlist);
        // A RecyclerView only creates its row views when it is laid out, so measuring and laying
        // it out lets click() find the freight-on-delivery row.
        freights.measure(0, 0);
        freights.layout(0, 0, 720, 100);
        click(confirm, "运费到付");
        assertEquals("合计：￥110.0", str(confirm, R.id.bar_txt_hint)); // 120 - 10 coupon, no freight
        click(confirm, R.id.confirm);
        // Exactly one order of this buyer must carry shippingFeeCollect 1, and its stored
        // shipping_fee must be 0.
        List<JsonObject> made = backend.store.select("orders", o -> Store.num(o, "uid") == BUYER_ID && Store.num(o, "shippingFeeCollect") == 1);
        assertEquals(1, made.size());
        assertEquals(0.0, Store.dbl(made.get(0), "shipping_fee"), 0.001);

        // The table size is taken before the oversized order so that, after the stock refusal, an
        // equal size proves no order was inserted.
        int orders = backend.store.table("orders").size();
        confirm = open(OrderConfirmActivity.class, BuyAndPayTest.confirmIntent(11002, 30));
        click(confirm, R.id.confirm);
        assertEquals("「蒙特克里斯托2号 单支」库存不足", tip());
        assertEquals(orders, backend.store.table("orders").size());
    }

    @Test
    public void theSellerCannotBuyHisOwnGoods() throws Exception {
        login(SELLER);
        // A bare activity serves only as the context the navigator starts from.
        Activity from = open(Activity.class, null);
        Intent own = BuyAndPayTest.confirmIntent(11002, 1);
        ActivityNavigator.openOrderConfirm(from, (ArrayList<CartItem>) own.getSerializableExtra("cartItems"), SELLER_ID, SELLER, "");
        assertEquals("你不能购买自己发布的商品", tip());
        // started() consumes the last started intent, so null means the navigator opened no
        // confirm screen at all.
        assertNull(started());
    }
}
