/*
 * Two seller forms refuse bad input. Shipping with a tracking number but no courier asks for a
 * courier, and the paid order stays at 5. A price of zero is refused, and goods_amount keeps 380.
 */
package com.welvivik.cigar.orders;

import static org.junit.Assert.assertEquals;

import com.welvivik.cigar.ui.OrderDetailActivity;
import com.welvivik.cigar.ui.OrderEditPriceActivity;
import com.welvivik.cigar.ui.OrderSendActivity;
import com.yzl.ciger.R;

import org.junit.Test;

import server.Store;

/** The seller's forms: shipping needs a courier and a number, a price must not be zero. */
public class ShipRulesTest extends OrdersTestBase {

    @Test
    public void shippingNeedsACourierAndATrackingNumberAndAPriceMustNotBeZero() throws Exception {
        login(SELLER);
        OrderSendActivity send = open(OrderSendActivity.class, new android.content.Intent().putExtra("id", PAID));
        // Only the tracking number is filled, so the missing courier is what triggers the refusal.
        text(send, R.id.express_sn).setText("SF1");
        click(send, "发货");
        assertEquals("请选择快递", tip());
        assertEquals(5, status(PAID));

        click(openOrder(OrderDetailActivity.class, UNPAID), "修改价格");
        OrderEditPriceActivity edit = then(OrderEditPriceActivity.class);
        text(edit, R.id.price).setText("0");
        click(edit, R.id.title_right);
        assertEquals("请输入正确的价格", tip());
        // The refused edit leaves the stored goods amount at 380.
        assertEquals(380.0, Store.dbl(order(UNPAID), "goods_amount"), 0.001);
    }
}
