/*
 * Covers the refund negotiation rules against the seed's paid and refunding orders. The buyer's
 * form is refused first without a refund type and then with an amount above the 250 paid, and it
 * stores nothing. The seller rejects a refund and counters with 50, which puts the order in state
 * 4 and appends a second refund step by the seller. The buyer then agrees, which closes the order
 * at 2 and splits the money. Mediation succeeds the first time and is refused as a repeat the
 * second time.
 */
package com.welvivik.cigar.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.welvivik.cigar.model.Refund;
import com.welvivik.cigar.ui.AddRefundBuyerActivity;
import com.welvivik.cigar.ui.AddRefundSellerActivity;
import com.welvivik.cigar.ui.OrderDetailActivity;
import com.welvivik.cigar.ui.RefundListActivity;
import com.welvivik.cigar.ui.utils.RefundActionHelper;
import com.yzl.ciger.R;

import org.junit.Test;

import java.util.List;

import server.Store;

/** Refund negotiation: the form's checks, the seller's counter-offer the buyer then agrees to, and mediation. */
public class RefundRulesTest extends OrdersTestBase {

    @Test
    public void aRefundNeedsATypeAndAnAmountWithinThePaidMoney() throws Exception {
        login(BUYER);
        click(openOrder(OrderDetailActivity.class, PAID), "退款");
        AddRefundBuyerActivity form = then(AddRefundBuyerActivity.class);
        text(form, R.id.reason).setText("不想要了");
        text(form, R.id.money).setText("100");
        // Reason and amount are filled but no type is picked, so the type check is the one that
        // fires.
        click(form, R.id.save);
        assertEquals("请选择退款类型", tip());

        click(form, R.id.negotiations_product);
        // 300 is more than the 250 paid, so the amount check refuses it.
        text(form, R.id.money).setText("300");
        click(form, R.id.save);
        assertEquals("请输入正确退款金额", tip());
        assertEquals(0, backend.store.count("refunds", f -> Store.num(f, "order_id") == PAID));
        assertEquals(5, status(PAID));
    }

    @Test
    public void theSellerCountersAndTheBuyerAgreesToTheCounterOffer() throws Exception {
        login(SELLER);
        click(openOrder(OrderDetailActivity.class, REFUNDING), "查看进度");
        RefundListActivity progress = then(RefundListActivity.class);
        click(progress, "不同意");
        AddRefundSellerActivity counter = then(AddRefundSellerActivity.class);
        assertEquals("最多￥250.0", str(counter, R.id.money_max));
        text(counter, R.id.reason).setText("已备货，只能退一半运费外的差价");
        text(counter, R.id.money).setText("50");
        // The title bar's right button submits the counter-offer.
        click(counter, R.id.title_right);
        assertEquals(4, status(REFUNDING));
        List<JsonObject> steps = backend.store.select("refunds", f -> Store.num(f, "order_id") == REFUNDING);
        // The buyer's seeded request and the seller's counter make two steps, and the second is
        // the seller's.
        assertEquals(2, steps.size());
        assertEquals(SELLER_ID, Store.num(steps.get(1), "action_uid"));

        login(BUYER);
        click(openOrder(OrderDetailActivity.class, REFUNDING), "查看进度");
        progress = then(RefundListActivity.class);
        assertEquals("等待买家确认", str(progress, R.id.order_state));
        assertTrue(contains(progress.findViewById(R.id.list), "卖家提出退款金额：￥50.0"));
        click(progress, "同意协议");
        click(progress, "确定");
        assertEquals(2, status(REFUNDING));
        // The buyer gets the agreed 50 on top of his 1000.
        assertEquals(1000.0 + 50, money(BUYER_ID, "money"), 0.001);
        // The seller gets the rest of the 250 paid: 250 minus 50 is 200, added to his 200.
        assertEquals(200.0 + 200, money(SELLER_ID, "money"), 0.001);
    }

    @Test
    public void eitherPartyMayAskForMediationOnce() throws Exception {
        login(BUYER);
        click(openOrder(OrderDetailActivity.class, REFUNDING), "查看进度");
        RefundListActivity progress = then(RefundListActivity.class);
        Refund refund = new Refund();
        refund.setOrder_id(REFUNDING);
        // The helper is called directly with a Refund that carries only the order id, which is all
        // the mediation request needs here.
        RefundActionHelper.requestMediation(progress, refund);
        click(progress, "确定");
        assertEquals("申请中介成功", tip());
        // Exactly one step with action_status 9 now exists for the order.
        assertEquals(1, backend.store.count("refunds", f -> Store.num(f, "order_id") == REFUNDING && Store.num(f, "action_status") == 9));

        run(2500);
        // A second request for the same order is refused as already applied.
        RefundActionHelper.requestMediation(progress, refund);
        click(progress, "确定");
        assertEquals("已申请中介处理", tip());
    }
}
