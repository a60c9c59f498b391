/*
 * Checks the refusals around the catalogue jobs. Each refusal is read from the tip dialog the
 * screen shows, then confirmed in the backend's store, where the refused action must leave no
 * trace. Users are switched with login between steps, so one test can see the same screens as a
 * user who has rated and one who has not, or as a user without the rights to publish and one with
 * them.
 */
package com.welvivik.cigar.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.cigar.model.CigarBrand;
import com.welvivik.cigar.ui.CigarBrandDetailActivity;
import com.welvivik.cigar.ui.CigarDetailActivity;
import com.welvivik.cigar.ui.PublishCigarActivity;
import com.welvivik.cigar.ui.PublishCigarRateActivity;
import com.welvivik.cigar.ui.PublishVerifyActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** The rules the catalogue jobs rest on: one rating per user, every score given, who may add a cigar, a complete form, no duplicates, and missing records. */
public class CatalogueRulesTest extends CatalogueTestBase {

    /** The text of the tip that shows within a few seconds (its message stays up two seconds), or null. */
    static String tip(String expected) {
        // Polls the latest dialog every 100 ms for up to 5000 ms and returns as soon as it shows
        // the expected text; the null it returns otherwise makes assertEquals report the expected
        // text against null.
        for (int t = 0; t < 5000; t += 100) {
            run(100);
            Dialog d = ShadowDialog.getLatestDialog();
            // A dialog that has closed counts as nothing shown.
            String shown = d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.tipdialog_txt)).getText().toString();
            if (expected.equals(shown)) return shown;
        }
        return null;
    }

    @Test
    public void aRatingIsGivenOnceAndNeedsEveryScore() throws Exception {
        // who has rated sees his rating read-only
        login("古巴老李");
        ActivityNavigator.openCigarDetailById(host(), 301);
        CigarDetailActivity detail = next(CigarDetailActivity.class);
        run(2000);
        // 古巴老李 has already rated cigar 301, so the page marks it rated.
        assertEquals("已点评", ((TextView) detail.findViewById(R.id.txt_rate)).getText().toString());
        detail.findViewById(R.id.btn_rate).performClick();
        PublishCigarRateActivity mine = next(PublishCigarRateActivity.class);
        // Opening one's own rating is read-only: no publish button, and a disabled text field
        // filled with the saved text and score.
        assertEquals(View.GONE, mine.findViewById(R.id.title_edit).getVisibility());
        EditText text = (EditText) mine.findViewById(R.id.title);
        assertFalse(text.isEnabled());
        assertTrue(text.getText().toString().startsWith("贝伊可52的油润度极高"));
        // 4.0 is the same block score the cigar page shows in CigarDetailTest.
        assertEquals("4.0分", ((TextView) mine.findViewById(R.id.scoreBlock).findViewWithTag("score")).getText().toString());

        // a score left at no stars is refused, and the screen stays for another try
        login("茄友小王");
        ActivityNavigator.openCigarDetailById(host(), 302);
        detail = next(CigarDetailActivity.class);
        run(2000);
        detail.findViewById(R.id.btn_rate).performClick();
        PublishCigarRateActivity rate = next(PublishCigarRateActivity.class);
        // The other four rows keep their starting stars (the burn row opens at 4.0 in
        // RateCigarTest), so one row at zero is enough for a refusal.
        RateCigarTest.score(rate, R.id.scoreSmell, 0);
        rate.findViewById(R.id.title_edit).performClick();
        assertEquals("请为每一项打分", tip("请为每一项打分"));
        assertFalse(rate.isFinishing());
        // Nothing may reach the store for 302 when the check fails on the screen.
        assertEquals(0, backend.store.count("comments", m -> Store.num(m, "cid") == 302));
    }

    @Test
    public void addingACigarNeedsTheRightsACompleteFormAndANewName() throws Exception {
        // no phone and level 0: the checklist, not the form
        login("小雨");
        ActivityNavigator.openPublishVerify(host(), PublishVerifyActivity.TYPE_CIGAR);
        PublishVerifyActivity verify = next(PublishVerifyActivity.class);
        run(1500);
        // A user without the rights keeps the verify screen open and no form is started, unlike in
        // AddCigarTest, where the screen closes at once.
        assertFalse(verify.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("发布百科", ((TextView) verify.findViewById(R.id.title_title)).getText().toString());
        assertEquals("去升级", ((TextView) verify.findViewById(R.id.btn_update)).getText().toString());
        assertEquals("去绑定", ((TextView) verify.findViewById(R.id.phone_txt)).getText().toString());
        assertEquals("今日可发5贴", ((TextView) verify.findViewById(R.id.count_all_txt)).getText().toString());

        // the form: publish stays off until the fields and a picture are there
        login("雪茄客");
        // The form is opened directly, past the verify screen, to test its own checks.
        ActivityNavigator.openPublishCigar(host(), null);
        PublishCigarActivity form = next(PublishCigarActivity.class);
        View publish = form.findViewById(R.id.title_edit);
        AddCigarTest.type(form, R.id.title, "高希霸 罗布图");
        ((TextView) form.findViewById(R.id.area)).setText("古巴");
        ((TextView) form.findViewById(R.id.brand)).setText("高希霸");
        AddCigarTest.type(form, R.id.length, "124");
        AddCigarTest.type(form, R.id.width, "19.84");
        AddCigarTest.type(form, R.id.size, "4 7/8");
        // Area and brand were set as text above instead of through the pickers; even with every
        // field filled, the button stays off until a picture is picked.
        assertFalse(publish.isEnabled());
        pickPicture(form, R.id.pic_wrap, "robusto");
        assertTrue(publish.isEnabled());

        // a cigar already in the catalogue is refused with the server's word
        int before = backend.store.count("content", c -> Store.num(c, "contype") == 3);
        publish.performClick();
        // The tip carries the server's refusal text, and the form stays open for changes.
        assertEquals("百科中已有该雪茄", tip("百科中已有该雪茄"));
        assertFalse(form.isFinishing());
        assertEquals(before, backend.store.count("content", c -> Store.num(c, "contype") == 3));
    }

    @Test
    public void aMissingBrandOrCigarShowsTheFailure() throws Exception {
        // No login is needed to reach a missing record's failure view.
        CigarBrand gone = new CigarBrand();
        gone.setTitle("不存在的品牌");
        ActivityNavigator.openBrandDetail(host(), gone);
        CigarBrandDetailActivity brand = next(CigarBrandDetailActivity.class);
        run(1500);
        // The failure text comes from the server's answer and replaces the brand content.
        assertEquals("品牌不存在", ((TextView) brand.findViewById(R.id.loadableFailedText)).getText().toString());
        assertEquals(View.VISIBLE, brand.findViewById(R.id.loadableFailed).getVisibility());
        assertEquals(View.GONE, brand.findViewById(R.id.brand_content).getVisibility());

        ActivityNavigator.openCigarDetailById(host(), 99999);
        CigarDetailActivity detail = next(CigarDetailActivity.class);
        run(1500);
        // An unknown id shows the same failure view in place of the list.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.loadableFailed).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.list).getVisibility());
    }
}
