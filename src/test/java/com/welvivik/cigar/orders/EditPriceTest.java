/*
 * Robolectric test in which the seller edits an unpaid order's price and freight in
 * OrderEditPriceActivity, and both the store and the detail page show the new total.
 */
package com.welvivik.cigar.orders;

import static org.junit.Assert.assertEquals;

import com.welvivik.cigar.ui.OrderDetailActivity;
import com.welvivik.cigar.ui.OrderEditPriceActivity;
import com.yzl.ciger.R;

import org.junit.Test;

import server.Store;

/** The seller changes an unpaid order's price and freight. */
public class EditPriceTest extends OrdersTestBase {

    @Test
    public void theSellerLowersThePriceAndDropsTheFreight() throws Exception {
        login(SELLER);
        OrderDetailActivity detail = openOrder(OrderDetailActivity.class, UNPAID);
        click(detail, "修改价格");
        OrderEditPriceActivity edit = then(OrderEditPriceActivity.class);
        // The form shows the old total and freight, and saving 350 with 0 freight makes
        // goods_amount and pay_money both 350.
        assertEquals("原价格为380.0", str(edit, R.id.old_price));
        assertEquals("10.0", str(edit, R.id.shipping_fee));
        text(edit, R.id.price).setText("350");
        text(edit, R.id.shipping_fee).setText("0");
        click(edit, R.id.title_right);

        assertEquals("修改价格成功", tip());
        assertEquals(350.0, Store.dbl(order(UNPAID), "goods_amount"), 0.001);
        assertEquals(350.0, Store.dbl(order(UNPAID), "pay_money"), 0.001);
        assertEquals("共1件商品 合计: ￥350.0 (含运费0.0)", str(detail, R.id.freight)); // the detail reloads
    }
}
