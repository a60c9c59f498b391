/*
 * Inserts two claimed coupons into the backend store and opens the coupon screen, then works its
 * three pager pages: claim, valid and expired. A page's list is found by clicking its tab and
 * taking the adapter's fragment view. A row's button is found by climbing from the row's title
 * text to the first ancestor that holds a card_btn. The tests check button state and text, the
 * tips, the couponsGot rows written, and the broadcast sent when a coupon is used.
 */
package com.welvivik.cigar.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.welvivik.cigar.adapter.FragmentAdapter;
import com.welvivik.cigar.service.BroadcastSender;
import com.welvivik.cigar.ui.CardStatusListActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Claiming coupons, the valid and the expired ones, using one. */
public class CouponTest extends WalletTestBase {

    /** The user got the coupon days ago (the seed has no claims: the start pack's tests count from none). */
    private void claimed(int couponId, int daysAgo) {
        JsonObject got = new JsonObject();
        got.addProperty("couponId", couponId);
        got.addProperty("uid", 1);
        // get_time is in seconds: the current millis divided by 1000, minus daysAgo times 86400.
        // For 7 days that is now minus 604800. The L suffix makes the product a long.
        got.addProperty("get_time", System.currentTimeMillis() / 1000 - daysAgo * 86400L);
        // The insert holds the store's lock, so it cannot interleave with other code that
        // synchronizes on the same store object.
        synchronized (backend.store) {
            backend.store.insert("couponsGot", got);
        }
    }

    private CardStatusListActivity open() {
        claimed(12002, 7);   // valid
        claimed(12003, 90);  // expired since
        // opened as the Mine tab opens it
        CardStatusListActivity cards = Robolectric.buildActivity(CardStatusListActivity.class,
                new Intent(app, CardStatusListActivity.class)).setup().get();
        run(1500);
        return cards;
    }

    /** The list of the pager's page (claim 0, valid 1, expired 2), once shown. */
    private static View page(CardStatusListActivity cards, int tab) {
        ViewPager pager = cards.findViewById(R.id.card_viewpager);
        ((ViewGroup) cards.findViewById(R.id.tab_wrap)).getChildAt(tab).performClick();
        run(1500);
        // The list is reached through the adapter's fragment rather than the pager's children.
        // getView() has a result only once that fragment's view exists, which is why the tab click
        // and the wait come first.
        return ((FragmentAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.list);
    }

    /** The claim / use button of the coupon row titled so. */
    private static View rowButton(View list, String title) {
        View desc = viewWithText(list, title);
        assertNotNull(title + " is listed", desc);
        View row = desc;
        while (row.findViewById(R.id.card_btn) == null) row = (View) row.getParent();
        return row.findViewById(R.id.card_btn);
    }

    @Test
    public void claimingACouponMovesItToTheValidOnesWhereUsingItGoesToTrade() throws Exception {
        login("雪茄客");
        CardStatusListActivity cards = open();
        View claim = page(cards, 0);
        List<String> shown = texts(claim);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("满200减20", "满200使用", "有效期至2099-12-31", "无门槛5元券", "无门槛使用")));
        assertTrue(!shown.contains("中秋满500减50"));
        assertEquals(View.GONE, rowButton(claim, "无门槛5元券").getVisibility()); // already claimed

        View button = rowButton(claim, "满200减20");
        assertEquals("领取", ((android.widget.TextView) button).getText().toString());
        button.performClick();
        run(1000);
        assertEquals("领取成功", tip());
        assertEquals(View.GONE, rowButton(claim, "满200减20").getVisibility());
        // Coupon 12001 is the one titled 满200减20 on this screen, and the claim writes exactly one
        // couponsGot row for it.
        assertEquals(1, backend.store.count("couponsGot", g -> g.get("uid").getAsInt() == 1 && g.get("couponId").getAsInt() == 12001));

        View valid = page(cards, 1);
        run(1000);
        shown = texts(valid);
        assertTrue(shown.toString(), shown.contains("满200减20") && shown.contains("无门槛5元券") && !shown.contains("中秋满500减50"));
        View use = rowButton(valid, "满200减20");
        assertEquals("立即使用", ((android.widget.TextView) use).getText().toString());
        use.performClick();
        // Using a coupon closes this screen. The loop then scans every recorded broadcast for the
        // go-to-trade action.
        assertTrue(cards.isFinishing());
        boolean toTrade = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) toTrade |= BroadcastSender.GO_TO_TRADE_ACTION.equals(i.getAction());
        assertTrue("asks the main screen for the trade tab", toTrade);
    }

    @Test
    public void expiredCouponsAreStampedAndAClaimTheServerRefusesIsShown() throws Exception {
        login("雪茄客");
        CardStatusListActivity cards = open();
        View claim = page(cards, 0);
        // This is written after the page has loaded, so the row still shows its claim button while
        // the store already holds the claim.
        claimed(12001, 0);  // meanwhile, on another device: the server refuses the second claim
        rowButton(claim, "满200减20").performClick();
        run(1000);
        assertEquals("您已领取过了", tip());

        View expired = page(cards, 2);
        View button = rowButton(expired, "中秋满500减50");
        assertEquals(View.GONE, button.getVisibility());
        View row = button;
        while (row.findViewById(R.id.card_status) == null) row = (View) row.getParent();
        assertEquals(View.VISIBLE, row.findViewById(R.id.card_status).getVisibility());
        // 满200减20 counts as claimed, so it must not appear among the expired coupons.
        assertNull(viewWithText(expired, "满200减20"));
    }
}
