/*
 * Drives the withdrawal-account screens from the account list through the form and the phone check
 * to saving, then checks both what the list shows and what the backend store kept. The two tests
 * log in as different users, so one starts from an empty list and the other from an existing
 * account to edit. Activities opened for a result get that result back only through
 * shadowOf(...).receiveResult, so each one is handed back explicitly with verifyPhone or
 * returnResult before the caller is checked.
 */
package com.welvivik.cigar.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.welvivik.cigar.ui.AddCreditCardActivity;
import com.welvivik.cigar.ui.MineCreditCardActivity;
import com.welvivik.cigar.ui.VerifyMobileActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The withdrawal (Alipay) account, added and edited after the phone check. */
public class WithdrawAccountTest extends WalletTestBase {

    @Test
    public void addingTheAccountChecksThePhoneThenShowsAndKeepsIt() throws Exception {
        // The stored row is looked up under uid 2 at the end, so this user is expected to have
        // that id and no account yet; that is why the empty view shows.
        login("茄友小王");
        ActivityNavigator.openCreditCards(host());
        MineCreditCardActivity cards = next(MineCreditCardActivity.class);
        run(1000);
        assertEquals("提现账户", text(cards, R.id.title_title));
        assertEquals(View.VISIBLE, cards.findViewById(R.id.empty_view).getVisibility());

        cards.findViewById(R.id.empty_view).performClick();
        // Peeking leaves the started intent in place; it is kept so that returnResult can pair the
        // form's result with this request later.
        Intent formIntent = shadowOf(cards).peekNextStartedActivityForResult().intent;
        AddCreditCardActivity form = next(AddCreditCardActivity.class);
        assertEquals("添加提现账户", text(form, R.id.title_title));
        // The form opens the phone check before its fields can be saved; verifyPhone ends by
        // handing the check's RESULT_OK back to the form.
        VerifyMobileActivity verify = verifyPhone(form, "13800000002");
        assertEquals("验证手机", text(verify, R.id.title_title));

        type(form, R.id.account, "wang2@alipay.example");
        type(form, R.id.name, "王小二");
        form.findViewById(R.id.save).performClick();
        run(1000);
        assertEquals("保存成功", tip());
        // The form is expected to close itself only some time after the tip appears, so the test
        // waits again before checking isFinishing.
        run(2500);
        assertTrue(form.isFinishing());
        // The checks below read the list only after the form's result has reached it.
        returnResult(cards, formIntent, form);

        assertEquals("wang2@alipay.example", text(cards, R.id.account));
        assertEquals("王小二", text(cards, R.id.name));
        // The edit button appears once an account exists; the second test opens the form through
        // it.
        assertEquals(View.VISIBLE, cards.findViewById(R.id.title_edit).getVisibility());
        List<JsonObject> stored = backend.store.select("bankaccounts", a -> a.get("uid").getAsInt() == 2);
        // Exactly one row means saving once did not store the account twice.
        assertEquals(1, stored.size());
        assertEquals("wang2@alipay.example", stored.get(0).get("account_num").getAsString());
        assertEquals("王小二", stored.get(0).get("true_name").getAsString());
    }

    @Test
    public void editingKeepsTheAccountAndTheFormTurnsDownAWrongCodeOrAnEmptyField() throws Exception {
        // This user already has an account: 13800000001 for 王雪茄, stored as bankaccounts row 12001
        // with uid 1, as the later lookups show.
        login("雪茄客");
        ActivityNavigator.openCreditCards(host());
        MineCreditCardActivity cards = next(MineCreditCardActivity.class);
        run(1000);
        assertEquals("13800000001", text(cards, R.id.account));

        cards.findViewById(R.id.title_edit).performClick();
        AddCreditCardActivity form = next(AddCreditCardActivity.class);
        // The same form serves editing, with a different title and the stored name filled in.
        assertEquals("编辑提现账户", text(form, R.id.title_title));
        assertEquals("王雪茄", text(form, R.id.name));

        // a wrong code keeps the phone check open; the right one lets it go on
        Intent verifyIntent = shadowOf(form).peekNextStartedActivityForResult().intent;
        // verifyPhone cannot be used here because it always types the right code at once.
        VerifyMobileActivity verify = next(VerifyMobileActivity.class);
        type(verify, R.id.et_mobile, "13800000001");
        verify.findViewById(R.id.get_indetify).performClick();
        run(1000);
        String code = backend.lastSms("13800000001");
        // This keeps the first five digits and raises the sixth by one, wrapping 9 to 0. For
        // example, 482719 becomes 482710. It assumes the SMS code has six digits.
        type(verify, R.id.et_identify, code.substring(0, 5) + (code.charAt(5) - '0' + 1) % 10);
        verify.findViewById(R.id.next_step).performClick();
        run(1000);
        // The wrong code is reported in a toast, not in the tip dialog that tip() reads.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());
        type(verify, R.id.et_identify, code);
        verify.findViewById(R.id.next_step).performClick();
        run(1000);
        assertTrue(verify.isFinishing());
        // The form has to get the check's result before the save below is allowed.
        returnResult(form, verifyIntent, verify);

        type(form, R.id.name, "");
        form.findViewById(R.id.save).performClick();
        // No run() comes between the tap and the check, so the empty field is expected to be
        // turned down at once, before any request.
        assertEquals("请输入 姓名", tip());

        type(form, R.id.name, "王大茄");
        form.findViewById(R.id.save).performClick();
        run(1000);
        assertEquals("保存成功", tip());
        // Editing changes row 12001 in place, and the count below shows that no second row was
        // added for uid 1.
        JsonObject stored = backend.store.find("bankaccounts", 12001);
        assertEquals("王大茄", stored.get("true_name").getAsString());
        assertEquals(1, backend.store.count("bankaccounts", a -> a.get("uid").getAsInt() == 1));
    }
}
