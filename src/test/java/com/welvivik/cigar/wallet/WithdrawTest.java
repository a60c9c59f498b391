/*
 * Tests the withdrawal screen: entering an amount, the payout hint, the pay-password step, and
 * what the backend store and the app's current user hold afterwards. open() logs in as a user with
 * a balance of 500, an Alipay account and the pay password 654321, then opens the screen and waits
 * for it to load. The password screen is opened for a result. Once its result is handed back with
 * returnResult, the withdrawal screen is expected to finish too. Refused amounts, a refused
 * balance and a wrong password must leave the balance and the log untouched.
 */
package com.welvivik.cigar.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.welvivik.cigar.model.MoneyAccount;
import com.welvivik.cigar.ui.AddCreditCardActivity;
import com.welvivik.cigar.ui.SettingPayPasswordActivity;
import com.welvivik.cigar.ui.SettingSetPayPasswordActivity;
import com.welvivik.cigar.ui.WithDrawActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** Withdrawing to the Alipay account, confirmed with the pay password. */
public class WithdrawTest extends WalletTestBase {

    /**
     * Every call logs in again and opens a fresh withdrawal screen, so the first test can run a
     * second withdrawal from the updated balance.
     */
    private WithDrawActivity open() throws Exception {
        login("雪茄客");
        ActivityNavigator.openWithdraw(host());
        WithDrawActivity draw = next(WithDrawActivity.class);
        run(1500);
        return draw;
    }

    @Test
    public void withdrawalTakesTheAmountOffTheBalanceAfterThePayPassword() throws Exception {
        WithDrawActivity draw = open();
        assertEquals("提现", text(draw, R.id.title_title));
        // The 500 balance is shown with one decimal place, as the hint below is.
        assertEquals("￥500.0", text(draw, R.id.account_money));
        assertEquals("13800000001 王雪茄", text(draw, R.id.creditCard_number));
        assertEquals("支付宝", text(draw, R.id.creditCard_bank));

        type(draw, R.id.value, "100");
        // Only the start of the hint is checked. For an amount of 100 the payout it names is 99.0.
        assertTrue(text(draw, R.id.hint).startsWith("提现￥100.0,可得￥99.0"));
        draw.findViewById(R.id.save).performClick();
        // This intent is taken before next() so the password screen's result can be paired with it
        // at returnResult.
        Intent payIntent = shadowOf(draw).peekNextStartedActivityForResult().intent;
        SettingPayPasswordActivity pay = next(SettingPayPasswordActivity.class);
        assertEquals("输入支付密码", text(pay, R.id.title));
        // Nothing is tapped after the six digits, so filling the grid is expected to submit the
        // password by itself.
        typePassword(pay, "654321");
        run(1500);
        assertEquals("您的提现已提交审核", tip());
        run(2500);
        assertTrue(pay.isFinishing());
        returnResult(draw, payIntent, pay);
        assertTrue(draw.isFinishing());

        JsonObject me = user(1);
        // The balance is checked in the store and on the app's current user, so both must drop by
        // 100, from 500 to 400.
        assertEquals(400.0, me.get("money").getAsDouble(), 0.001);
        assertEquals(400.0f, app.getCurrentUser().getMoney(), 0.001f);
        // Exactly one log entry with log_status 0 is expected for uid 1, carrying the 100 taken
        // and change_type 12.
        List<JsonObject> log = backend.store.select("moneylog", l -> l.get("uid").getAsInt() == 1 && l.get("log_status").getAsInt() == 0);
        assertEquals(1, log.size());
        assertEquals(100.0, log.get(0).get("reduce_money").getAsDouble(), 0.001);
        assertEquals(12, log.get(0).get("change_type").getAsInt());

        // the whole rest: the balance kept on the device drops to nothing too
        draw = open();
        // 400 is the whole remaining balance, and no result is handed back this time; the user
        // cached in the app is checked right after the password.
        type(draw, R.id.value, "400");
        draw.findViewById(R.id.save).performClick();
        pay = next(SettingPayPasswordActivity.class);
        typePassword(pay, "654321");
        run(1500);
        assertEquals(0f, app.getCurrentUser().getMoney(), 0.001f);
    }

    @Test
    public void amountsOutsideTheLimitsTheBalanceOrAWrongPasswordAreTurnedDown() throws Exception {
        WithDrawActivity draw = open();
        // 5 is under the minimum of 10.0 and 6000 is over the maximum of 5000.0. Both are refused
        // on the screen, before any password is asked.
        type(draw, R.id.value, "5");
        draw.findViewById(R.id.save).performClick();
        assertEquals("请输入不低于￥10.0金额", tip());
        type(draw, R.id.value, "6000");
        draw.findViewById(R.id.save).performClick();
        assertEquals("请输入不高于￥5000.0金额", tip());
        // The null shows that neither refused amount opened another activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        type(draw, R.id.value, "600");  // within the limits but above the balance of 500
        draw.findViewById(R.id.save).performClick();
        // 600 is within the limits, so the password screen opens; the balance is only checked
        // after the password.
        SettingPayPasswordActivity pay = next(SettingPayPasswordActivity.class);
        typePassword(pay, "654321");
        run(1500);
        assertEquals("余额不足", tip());
        run(2500);
        // After a refusal the password screen stays open for another try instead of finishing.
        assertFalse(pay.isFinishing());

        typePassword(pay, "123123");  // the grid was cleared for another try
        run(1500);
        assertEquals("支付密码错误", tip());
        // Neither the low-balance refusal nor the wrong password changed the 500 balance or wrote
        // a log entry with log_status 0.
        assertEquals(500.0, user(1).get("money").getAsDouble(), 0.001);
        assertEquals(0, backend.store.count("moneylog", l -> l.get("log_status").getAsInt() == 0));
    }

    @Test
    public void withoutAnAccountOrAPayPasswordTheScreenOffersToAddThemFirst() throws Exception {
        // This user has neither a withdrawal account nor a pay password, so the screen shows the
        // add-account entry.
        login("古巴老李");
        ActivityNavigator.openWithdraw(host());
        WithDrawActivity draw = next(WithDrawActivity.class);
        run(1500);
        assertEquals(View.VISIBLE, draw.findViewById(R.id.add_credit_card).getVisibility());
        type(draw, R.id.value, "100");
        draw.findViewById(R.id.save).performClick();
        clickInDialog("立即添加");
        // getNextStartedActivity takes the intent off the queue, so the later check at 345 sees
        // only what the second tap started.
        assertEquals(AddCreditCardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the account came back from the form; the pay password is still missing
        draw.onActivityResult(501, android.app.Activity.RESULT_OK, new Intent().putExtra("MoneyAccount",
                MoneyAccount.getMoneyAccountFromJSONObject(app.gson, new JSONObject("{\"id\":7,\"account_num\":\"lao.li@alipay.example\",\"true_name\":\"李古巴\",\"pay_name\":\"支付宝\"}"))));
        // The form's result is delivered by calling onActivityResult directly, with request code
        // 501 and a MoneyAccount built from JSON. The card line then shows the account number and
        // name.
        assertEquals("lao.li@alipay.example 李古巴", text(draw, R.id.creditCard_number));
        draw.findViewById(R.id.save).performClick();
        clickInDialog("立即添加");
        // With the account in place, the same tap and button now lead to setting a pay password.
        assertEquals(SettingSetPayPasswordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
