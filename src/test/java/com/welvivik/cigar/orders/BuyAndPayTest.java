/*
 * Robolectric tests of buying. confirmIntent builds the cart extras the confirm page reads, and
 * AddressRulesTest uses it too. The confirm test checks the shown name, coupon and total against
 * the stored order, the used coupon and the stock. The pay test enters the pay password on an
 * unpaid order and checks how the wallets move.
 */
package com.welvivik.cigar.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.welvivik.cigar.model.CartItem;
import com.welvivik.cigar.ui.OrderConfirmActivity;
import com.welvivik.cigar.ui.OrderDetailActivity;
import com.welvivik.cigar.ui.SettingPayPasswordActivity;
import com.yzl.ciger.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import server.Store;

/** Confirm an order (address, coupon, freight, note) and pay it from the wallet with the pay password. */
public class BuyAndPayTest extends OrdersTestBase {

    /**
     * One cart line at 120 each with 10 freight and 20 in stock, where cid picks the goods row and
     * count is the quantity; the extras name the seller.
     */
    static Intent confirmIntent(int cid, int count) {
        CartItem item = new CartItem();
        item.setCid(cid);
        item.setTitle("蒙特克里斯托2号 单支");
        item.setPrice(120);
        item.setBuy_num(count);
        item.setGoods_num(20);
        item.setShipping_fee(10);
        ArrayList<CartItem> items = new ArrayList<CartItem>();
        items.add(item);
        return new Intent().putExtra("cartItems", items).putExtra("id", SELLER_ID).putExtra("nickname", SELLER).putExtra("avatar", "");
    }

    @Test
    public void confirmingAnOrderStoresItWithTheDefaultAddressAndTheCouponAndOpensThePayment() throws Exception {
        login(BUYER);
        giveBuyerACoupon();
        OrderConfirmActivity confirm = open(OrderConfirmActivity.class, confirmIntent(11002, 2));

        assertEquals("王阿明", str(confirm, R.id.name));
        assertEquals("省10元：满100使用", str(confirm, R.id.card_first_txt));
        assertEquals("合计：￥240.0", str(confirm, R.id.bar_txt_hint)); // 2 x 120 + 10 freight - 10 coupon
        text(confirm, R.id.message).setText("请用礼盒包装");
        click(confirm, R.id.confirm);

        List<JsonObject> mine = backend.store.select("orders", o -> Store.num(o, "uid") == BUYER_ID && Store.str(o, "postscript").equals("请用礼盒包装"));
        assertEquals(1, mine.size());
        JsonObject order = mine.get(0);
        assertEquals(0, Store.num(order, "order_status"));
        assertEquals(240.0, Store.dbl(order, "pay_money"), 0.001);
        assertEquals("西湖区文三路100号", Store.str(order, "address"));
        // The coupon gets a use time, and the goods row's stock reads 18 after buying two.
        assertTrue(Store.num(backend.store.find("couponsGot", 11001), "use_time") > 0);
        assertEquals(18, Store.num(backend.store.find("content", 11002), "goods_num"));

        // Confirming finishes the page and starts the pay-password screen with the new order's id
        // and the 240 to pay.
        Intent pay = started();
        assertEquals(SettingPayPasswordActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(Store.num(order, "id"), pay.getIntExtra("id", 0));
        assertEquals(240f, pay.getFloatExtra("money", 0), 0.001);
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void payingFromTheOrderTakesTheWalletMoneyWithThePayPassword() throws Exception {
        login(BUYER);
        OrderDetailActivity detail = openOrder(OrderDetailActivity.class, UNPAID);
        assertEquals("立即付款", str(detail, R.id.confirm));
        click(detail, "立即付款");

        SettingPayPasswordActivity pay = then(SettingPayPasswordActivity.class);
        assertEquals("输入支付密码", str(pay, R.id.title));
        typePayPassword(pay, "123456");

        assertEquals("付款成功", tip());
        // The paid order has status 5, the buyer's money reads 610, and the seller's frozen money
        // rises by the 390 paid.
        assertEquals(5, status(UNPAID));
        assertEquals(610.0, money(BUYER_ID, "money"), 0.001);
        assertEquals(1020.0 + 390, money(SELLER_ID, "frozen_money"), 0.001);
        assertEquals(1, backend.store.count("moneylog", l -> Store.num(l, "uid") == BUYER_ID && Store.num(l, "order_id") == UNPAID));
        // run(2500) lets the pay screen close after its success tip.
        run(2500);
        assertTrue(pay.isFinishing());
        assertEquals("买家已付款，等待卖家发货", str(detail, R.id.order_state)); // the detail reloads on the order's broadcast
    }
}
