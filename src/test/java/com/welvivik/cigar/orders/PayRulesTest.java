/*
 * Checks payment and the order buttons against the seed's wallets. A wrong pay password and a
 * balance too small are each refused with a tip, and the order stays unpaid. The buyer and the
 * seller balances stay at their seed values, 1000 and 1020 frozen. A buyer without a pay password
 * who confirms receipt is sent to set one first, and the order stays shipped. The same unpaid
 * order shows the buyer pay buttons and the seller a price-change button, and a finished order
 * offers the seller no rating.
 */
package com.welvivik.cigar.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvivik.cigar.ui.OrderDetailActivity;
import com.welvivik.cigar.ui.SettingPayPasswordActivity;
import com.welvivik.cigar.ui.SettingSetPayPasswordActivity;
import com.yzl.ciger.R;

import org.junit.Test;

/** The pay password and the wallet: what pays and what doesn't; who sees which order buttons. */
public class PayRulesTest extends OrdersTestBase {

    @Test
    public void aWrongPayPasswordOrTooLittleMoneyPaysNothing() throws Exception {
        login(BUYER);
        click(openOrder(OrderDetailActivity.class, UNPAID), "立即付款");
        SettingPayPasswordActivity pay = then(SettingPayPasswordActivity.class);
        // typePayPassword fills all six boxes, which by itself makes the screen submit; no
        // separate click is needed.
        typePayPassword(pay, "000000");
        assertEquals("支付密码错误", tip());
        assertEquals(0, status(UNPAID));

        click(openOrder(OrderDetailActivity.class, UNPAID_TOO_DEAR), "立即付款");
        pay = then(SettingPayPasswordActivity.class);
        typePayPassword(pay, "123456");
        assertEquals("余额不足", tip());
        assertEquals(0, status(UNPAID_TOO_DEAR));
        // The wallets are unchanged: the buyer keeps 1000 and the seller's frozen money stays
        // 1020.
        assertEquals(1000.0, money(BUYER_ID, "money"), 0.001);
        assertEquals(1020.0, money(SELLER_ID, "frozen_money"), 0.001);
    }

    @Test
    public void aBuyerWithNoPayPasswordIsSentToSetOneBeforeConfirmingReceipt() throws Exception {
        login(NEW_BUYER);
        OrderDetailActivity detail = openOrder(OrderDetailActivity.class, SHIPPED_TO_NEW_BUYER);
        click(detail, "确认收货");
        assertTrue(dialogSays("还没有设置支付密码,立即设置？"));
        // Accepting the prompt must start the set-password screen, and the order stays at 6,
        // shipped, because receipt was never confirmed.
        click(detail, "确定");
        assertEquals(SettingSetPayPasswordActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(6, status(SHIPPED_TO_NEW_BUYER));
    }

    @Test
    public void theBuyerGetsTheBuyersButtonsAndTheSellerTheSellers() throws Exception {
        login(BUYER);
        OrderDetailActivity asBuyer = openOrder(OrderDetailActivity.class, UNPAID);
        // The three button texts are joined with spaces so one assertion checks their order on
        // both sides.
        assertEquals("联系卖家 取消订单 立即付款", str(asBuyer, R.id.btn1) + " " + str(asBuyer, R.id.btn2) + " " + str(asBuyer, R.id.confirm));
        assertNull(find(asBuyer.getWindow().getDecorView(), "修改价格"));

        login(SELLER);
        OrderDetailActivity asSeller = openOrder(OrderDetailActivity.class, UNPAID);
        assertEquals("联系买家 取消订单 修改价格", str(asSeller, R.id.btn1) + " " + str(asSeller, R.id.btn2) + " " + str(asSeller, R.id.confirm));
        assertNull(find(asSeller.getWindow().getDecorView(), "立即付款"));
        OrderDetailActivity done = openOrder(OrderDetailActivity.class, DONE);
        assertNull(find(done.getWindow().getDecorView(), "评价")); // only the buyer rates
    }
}
