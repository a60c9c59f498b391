/*
 * Opens the sign-in screen and opens one of its three boxes to sign in for the day. It then checks
 * the status line, the checked day marks, the points added to the user and the signins rows in the
 * backend store. The helpers read the box row and the day row at even child positions, because
 * spacers sit between the items. After a sign-in no box is clickable, on the same visit or the
 * next.
 */
package com.welvivik.cigar.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.welvivik.cigar.ui.SignActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;

import java.util.List;

/** The daily sign-in: opening a box earns the day's points. */
public class SignInTest extends WalletTestBase {

    private SignActivity open() {
        ActivityNavigator.openSign(host());
        SignActivity sign = next(SignActivity.class);
        run(1000);
        return sign;
    }

    /** The three boxes (the box row holds spacers between them). */
    private static ViewGroup box(SignActivity sign, int n) {
        // Box n is at child 2*(n-1): box 1 at 0, box 2 at 2, box 3 at 4, which skips the spacers
        // at odd positions.
        return (ViewGroup) ((ViewGroup) sign.findViewById(R.id.box)).getChildAt(2 * (n - 1));
    }

    private static int checkedDays(SignActivity sign) {
        ViewGroup days = sign.findViewById(R.id.sign_day_wrap);
        int n = 0;
        // Counts only the day items at even positions, each holding a CheckBox tagged check.
        for (int i = 0; i < days.getChildCount(); i += 2) if (((CheckBox) days.getChildAt(i).findViewWithTag("check")).isChecked()) n++;
        return n;
    }

    @Test
    public void openingABoxSignsInForTheDayAndAddsItsPoints() throws Exception {
        login("雪茄客");
        SignActivity sign = open();
        assertEquals("已连续签到2天 累计获得10积分", text(sign, R.id.status_txt));
        assertEquals(2, checkedDays(sign));
        assertEquals(View.GONE, sign.findViewById(R.id.titlebar).getVisibility());

        box(sign, 2).performClick();
        run(1000);
        assertEquals(View.VISIBLE, sign.findViewById(R.id.success_tip_box).getVisibility());
        assertEquals("+10积分", text(sign, R.id.success_txt));
        sign.findViewById(R.id.success_tip_box_close).performClick();
        assertEquals(View.GONE, sign.findViewById(R.id.success_tip_box).getVisibility());
        assertEquals("已连续签到3天 累计获得20积分", text(sign, R.id.status_txt));
        assertEquals(3, checkedDays(sign));
        assertFalse(box(sign, 1).hasOnClickListeners());

        // Box 2 added 10 points to the user's 1200, giving 1210.
        assertEquals(1210, user(1).get("integral").getAsInt());
        List<JsonObject> rows = backend.store.select("signins", s -> s.get("uid").getAsInt() == 1);
        assertEquals(3, rows.size());
        // The third row is the new one, and it records that box 2 was opened.
        assertEquals(2, rows.get(2).get("click_focus").getAsInt());
    }

    @Test
    public void aSecondVisitOffersNoBoxAndANewRunStartsAtDayOne() throws Exception {
        login("茄友小王");
        SignActivity sign = open();
        assertEquals("已连续签到0天 累计获得0积分", text(sign, R.id.status_txt));
        assertEquals(0, checkedDays(sign));
        assertTrue(box(sign, 3).hasOnClickListeners());
        box(sign, 3).performClick();
        run(1000);
        assertEquals("+5积分", text(sign, R.id.success_txt));
        // A new run at day one earns 5 points here, where the user above on a two-day run earned
        // 10.
        assertEquals(155, user(2).get("integral").getAsInt());

        sign = open();
        assertEquals("已连续签到1天 累计获得5积分", text(sign, R.id.status_txt));
        for (int n = 1; n <= 3; n++) assertFalse(box(sign, n).hasOnClickListeners());
        assertEquals(1, backend.store.count("signins", s -> s.get("uid").getAsInt() == 2));
    }
}
