/*
 * Exercises three pay-password screens. Setting one takes a phone check and two equal entries,
 * changing one takes the old password first, and recovering one goes through the phone from the
 * change screen's forget link. Each step types six digits and reads the prompt title to learn
 * which stage the screen is on. Results are checked in the tip shown and in the user's
 * pay_password in the backend store.
 */
package com.welvivik.cigar.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.welvivik.cigar.ui.SettingEditPayPasswordActivity;
import com.welvivik.cigar.ui.SettingFindPayPasswordActivity;
import com.welvivik.cigar.ui.SettingSetPayPasswordActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;

/** Setting, changing and recovering the pay password. */
public class PayPasswordTest extends WalletTestBase {

    @Test
    public void settingThePayPasswordChecksThePhoneThenTakesItTwice() throws Exception {
        login("茄友小王");
        ActivityNavigator.openSetPayPasswordPage(host());
        SettingSetPayPasswordActivity set = next(SettingSetPayPasswordActivity.class);
        assertEquals("设置支付密码", text(set, R.id.title_title));
        verifyPhone(set, "13800000002");

        assertEquals("输入支付密码", text(set, R.id.title));
        typePassword(set, "246810");
        assertEquals("重复输入支付密码", text(set, R.id.title));
        typePassword(set, "246810");
        run(1500);
        assertEquals("设置支付密码成功", tip());
        run(2500);
        assertTrue(set.isFinishing());
        // The current user's pay_pwd flag becomes 1 once a pay password is set.
        assertEquals(1, app.getCurrentUser().getPay_pwd());
        assertEquals("246810", user(2).get("pay_password").getAsString());
    }

    @Test
    public void changingTakesTheOldPasswordAndForgettingItGoesThroughThePhone() throws Exception {
        login("雪茄客");
        ActivityNavigator.openEditPayPassword(host());
        SettingEditPayPasswordActivity edit = next(SettingEditPayPasswordActivity.class);
        assertEquals("修改支付密码", text(edit, R.id.title_title));
        assertEquals("输入旧支付密码", text(edit, R.id.title));
        typePassword(edit, "654321");
        run(1500);
        assertEquals("输入新支付密码", text(edit, R.id.title));
        typePassword(edit, "135790");
        // The new password is typed twice, and the title between the two entries is not checked.
        typePassword(edit, "135790");
        run(1500);
        assertEquals("修改成功", tip());
        assertEquals("135790", user(1).get("pay_password").getAsString());
        run(2500);
        assertTrue(edit.isFinishing());

        ActivityNavigator.openEditPayPassword(host());
        edit = next(SettingEditPayPasswordActivity.class);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.forget).getVisibility());
        edit.findViewById(R.id.forget).performClick();
        // The forget link closes the change screen before the recovery screen opens.
        assertTrue(edit.isFinishing());
        SettingFindPayPasswordActivity find = next(SettingFindPayPasswordActivity.class);
        assertEquals("找回支付密码", text(find, R.id.title_title));
        verifyPhone(find, "13800000001");
        typePassword(find, "975310");
        typePassword(find, "975310");
        run(1500);
        assertEquals("重置支付密码成功", tip());
        assertEquals("975310", user(1).get("pay_password").getAsString());
    }

    @Test
    public void aWrongOldPasswordOrAMismatchedRepeatStartsOver() throws Exception {
        login("雪茄客");
        ActivityNavigator.openEditPayPassword(host());
        SettingEditPayPasswordActivity edit = next(SettingEditPayPasswordActivity.class);
        typePassword(edit, "111111");
        run(1500);
        assertEquals("支付密码错误", tip());
        run(2500);
        assertEquals("输入旧支付密码", text(edit, R.id.title));

        typePassword(edit, "654321");
        run(1500);
        typePassword(edit, "222222");
        typePassword(edit, "333333");
        // The mismatch is caught on the second entry with no wait. The screen then goes back to
        // asking for the old password, not the new one.
        assertEquals("重复密码不一致", tip());
        assertEquals("输入旧支付密码", text(edit, R.id.title));
        // After both failures the stored password is still the seeded 654321.
        assertEquals("654321", user(1).get("pay_password").getAsString());
    }
}
