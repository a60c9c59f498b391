/*
 * Exercises the owner's QR code screen, the scanner launch, a seller's shop profile and the V
 * verification form. Screens open through the navigator or by a click and are taken with next.
 * Results are read from the started intent, the latest toast, the next started activity or the
 * backend's auths table. User 3, 古巴老李, is the seller with a shop, and 茄友小王, user 2, is the
 * applicant.
 */
package com.welvivik.cigar.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.example.qr_readerexample.DecoderActivity;
import com.welvivik.cigar.ui.AddVActivity;
import com.welvivik.cigar.ui.AddVRulesActivity;
import com.welvivik.cigar.ui.Mine2vmActivity;
import com.welvivik.cigar.ui.MemberHomeNewActivity;
import com.welvivik.cigar.ui.SellerProfileActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** My QR code (saved), the scanner; a seller's shop profile; applying for V verification. */
public class QrShopVerifyTest extends ProfilesTestBase {

    @Test
    public void showsAndSavesMyQrCodeAndOpensTheScanner() throws Exception {
        login("雪茄客");
        ActivityNavigator.openMemberPosts(host(), 1, "雪茄客");
        MemberHomeNewActivity home = next(MemberHomeNewActivity.class);
        // Waiting for 二维码 lets the owner's page finish loading before its QR button is clicked.
        assertTrue(showsSoon(home, "二维码"));
        home.findViewById(R.id.member_mine_2vm).performClick();
        Mine2vmActivity qr = next(Mine2vmActivity.class);
        // The QR screen gets the image URL as an extra; only the end of its path is checked, not
        // the host.
        assertTrue(qr.getIntent().getStringExtra(Mine2vmActivity.EXTRA_IMG).endsWith("/images/qrcode1_420x618.png"));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // a phone with its storage
        qr.findViewById(R.id.save).performClick();
        // Saving ends in a toast, so the wait is on any toast and its text is checked after.
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is passed as the failure message so a failing run shows what it said.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));

        ActivityNavigator.openQrScanner(host());
        // The scanner is only started and never built, so the check reads the next started intent
        // from the application's shadow.
        assertEquals(DecoderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensASellersShopFromHisHomePage() throws Exception {
        login("雪茄客");
        ActivityNavigator.openMemberPosts(host(), 3, "古巴老李");
        MemberHomeNewActivity home = next(MemberHomeNewActivity.class);
        assertTrue(showsSoon(home, "老李雪茄铺"));
        // profile is the shop card on the seller's page, the same view that stays gone for a
        // non-seller.
        home.findViewById(R.id.fragment_post_container).findViewById(R.id.profile).performClick();
        SellerProfileActivity shop = next(SellerProfileActivity.class);
        assertTrue(showsSoon(shop, "古巴原装雪茄，二十年老店"));
        assertEquals("老李雪茄铺", ((TextView) shop.findViewById(R.id.seller_name)).getText().toString());
    }

    @Test
    public void appliesForVVerification() throws Exception {
        login("茄友小王");
        ActivityNavigator.openVRules(host());
        AddVRulesActivity rules = next(AddVRulesActivity.class);
        // The rules screen's button leads on to the form.
        rules.findViewById(R.id.button).performClick();
        AddVActivity form = next(AddVActivity.class);
        ((EditText) form.findViewById(R.id.name)).setText("王小明");
        ((EditText) form.findViewById(R.id.phone)).setText("13800000002");
        ((EditText) form.findViewById(R.id.location)).setText("上海市静安区");
        ((EditText) form.findViewById(R.id.title)).setText("雪茄侍茄师");
        ((TextView) form.findViewById(R.id.type)).setText("专家");
        form.findViewById(R.id.title_right).performClick(); // no picture yet: refused
        // Checked at once, since a refused form sends nothing to wait for.
        assertEquals(0, backend.store.table("auths").size());
        // Adds the picture the form needs before it can be sent.
        pickPicture(form, R.id.pic_wrap, "cert");
        form.findViewById(R.id.title_right).performClick();
        runUntil(() -> backend.store.table("auths").size() == 1);
        assertEquals(1, backend.store.table("auths").size());
        // The single auth row holds the form's fields under the server's names.
        com.google.gson.JsonObject auth = backend.store.table("auths").get(0);
        assertEquals("王小明", Store.str(auth, "realname"));
        assertEquals("专家", Store.str(auth, "auth_type"));
        // uid 2 is the logged-in 茄友小王, so the row belongs to the applicant and not to any typed
        // field.
        assertEquals(2, Store.num(auth, "uid"));
        // The picture was uploaded, so the row stores its uploaded path.
        assertTrue(Store.str(auth, "upfiles").contains("/uploads/userauth_"));
    }
}
