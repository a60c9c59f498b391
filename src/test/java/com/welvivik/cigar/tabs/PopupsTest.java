/*
 * Covers MainActivity's three popups. The coupon card shows when the last card time saved in Prefs
 * is not today; it claims coupons for a user with a bound phone and otherwise asks to bind a phone
 * or log in. The floating ad depends on the levitate setting in backend.store. The level card
 * compares the level saved in Prefs with the user's level once the Mine tab refreshes it, then
 * saves the new level.
 */
package com.welvivik.cigar.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.utils.Prefs;
import com.yzl.ciger.R;

import org.junit.Test;

/** The main screen's popups: the new-user coupon card, the floating ad after 5 s, the level-up card. */
public class PopupsTest extends TabsTestBase {

    @Test
    public void couponCardClaimsTheCouponsAdOpensItsPostLevelCardShowsTheRise() throws Exception {
        login("雪茄客");
        // With 2 saved as the last seen level, the backend user's level 3 counts as a rise once
        // the Mine tab refreshes the user.
        Prefs.SignInPrefs.saveCurrentLevel(app, 2); // the level last seen; the stand-in's user is at 3
        MainActivity main = openMain();
        shot(main, "tabs-popup-coupon");
        assertEquals(View.VISIBLE, main.findViewById(R.id.get_new_card_wrap).getVisibility());
        main.findViewById(R.id.get_new_card_img).performClick();
        run(1500);
        assertEquals(View.GONE, main.findViewById(R.id.get_new_card_wrap).getVisibility());
        assertTrue(dialogShows("领取成功"));
        synchronized (backend.store) {
            // The claim adds two rows for uid 1 to couponsGot, counted while holding the store's
            // lock.
            assertEquals(2, backend.store.count("couponsGot", g -> g.get("uid").getAsInt() == 1));
        }

        // The 1500 ms already run plus these 3500 ms reach the 5 s after opening at which the ad
        // shows.
        run(3500); // 5 s after the start
        View ad = main.findViewById(R.id.main_ad_wrap);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        assertEquals("PostDetailActivity", started());

        main.findViewById(R.id.index_tab_mine).performClick(); // the Mine tab refreshes the user: level 3 now
        run(2000);
        shot(main, "tabs-popup-level");
        assertEquals(View.VISIBLE, main.findViewById(R.id.lv_alert_wrap).getVisibility());
        assertTrue(shows(main, "V3资深茄友"));
        assertEquals(3, Prefs.SignInPrefs.getCurrentLevel(app));
        main.findViewById(R.id.ic_lv_close).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.lv_alert_wrap).getVisibility());
    }

    @Test
    public void couponCardAsksForABoundPhoneOrALoginAndShowsOncePerDay() throws Exception {
        // 小雨 has no bound phone, so the claim stops at the bind dialog and couponsGot stays empty.
        login("小雨"); // no phone bound
        MainActivity main = openMain();
        main.findViewById(R.id.get_new_card_img).performClick();
        assertTrue(dialogShows("您需要绑定手机才能领取优惠券"));
        clickText(dialog().getWindow().getDecorView(), "立即绑定");
        assertEquals("BindMobileActivity", started());
        synchronized (backend.store) {
            assertEquals(0, backend.store.count("couponsGot", g -> true));
        }
        main.finish();

        // The first opening already used up today's card, so the card stays hidden on this second
        // opening.
        MainActivity again = openMain(); // the same day: no card
        assertEquals(View.GONE, again.findViewById(R.id.get_new_card_wrap).getVisibility());

        app.getAccessTokenManager().clearUser();
        // Resetting the card time to 0 makes the card show again, this time for a guest whose tap
        // goes to the login screen.
        Prefs.SignInPrefs.saveLastCardTime(app, 0);
        MainActivity loggedOut = openMain();
        loggedOut.findViewById(R.id.get_new_card_img).performClick();
        assertEquals("LoginByPhoneCodeActivity", started());
    }

    @Test
    public void noAdWithoutAPromotionAndNoLevelCardTheFirstTime() throws Exception {
        synchronized (backend.store) {
            com.google.gson.JsonObject levitate = backend.store.setting("levitate");
            // The keys are copied before removal, since removing while iterating keySet would
            // throw ConcurrentModificationException; an empty levitate setting means no ad.
            for (String k : new java.util.ArrayList<String>(levitate.keySet())) levitate.remove(k);
        }
        login("雪茄客");
        MainActivity main = openMain();
        main.findViewById(R.id.index_tab_mine).performClick();
        run(5000);
        assertEquals(View.GONE, main.findViewById(R.id.main_ad_wrap).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lv_alert_wrap).getVisibility());
        // With no level saved before, no card is shown, but level 3 is still saved so that a later
        // rise can be compared against it.
        assertEquals(3, Prefs.SignInPrefs.getCurrentLevel(app)); // remembered for the next rise
        assertNull(started());
    }
}
