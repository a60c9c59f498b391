/*
 * Opens the balance history for the logged-in user and checks its four log rows. They must appear
 * in the order withdrawal, income, purchase, recharge, each marked 成功, and match the moneylog rows
 * in the backend store. The test then clicks the purchase row and checks that it starts the order
 * detail screen for order 12001.
 */
package com.welvivik.cigar.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welvivik.cigar.ui.MoneyDetailListActivity;
import com.welvivik.cigar.ui.OrderDetailActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;

import java.util.List;

/** The wallet's balance history. */
public class MoneyDetailTest extends WalletTestBase {

    @Test
    public void balanceHistoryShowsTheLogNewestFirstAndAnOrderRowOpensItsOrder() throws Exception {
        login("雪茄客");
        ActivityNavigator.openMoneyDetails(host());
        MoneyDetailListActivity list = next(MoneyDetailListActivity.class);
        run(1500);

        assertEquals("资金明细", text(list, R.id.title_title));
        List<String> shown = texts(list.findViewById(R.id.list));
        int withdraw = shown.indexOf("提现 -100.0"), earn = shown.indexOf("商品收入 +520.0"),
                buy = shown.indexOf("购买商品 -120.0"), recharge = shown.indexOf("充值 +200.0");
        assertTrue(shown.toString(), withdraw >= 0 && withdraw < earn && earn < buy && buy < recharge);
        assertEquals(4, shown.stream().filter("成功"::equals).count());
        // The four rows on screen equal the number of moneylog rows for user 1, so no log row is
        // hidden or repeated.
        assertEquals(backend.store.count("moneylog", l -> l.get("uid").getAsInt() == 1), 4);

        ((android.view.View) viewWithText(list.findViewById(R.id.list), "购买商品 -120.0").getParent()).performClick();
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(12001, order.getIntExtra("id", 0));
    }
}
