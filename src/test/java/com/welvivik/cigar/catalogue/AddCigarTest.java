/*
 * Drives the catalogue's publish form end to end and checks what lands in the backend's store. The
 * first test follows a user's route: the publish check lets the signed-in user through, and the
 * form is filled from typed text, two picker screens and a picture. Publishing then writes one
 * content record, which the brand's page lists. The second test opens the form from a cigar's
 * page, where it comes prefilled, and shows that publishing files a correction beside the record
 * without changing the record. pick hands a picker's result back by hand, because Robolectric does
 * not pass results between activities on its own.
 */
package com.welvivik.cigar.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvivik.cigar.model.CigarBrand;
import com.welvivik.cigar.ui.CigarAreaSelectActivity;
import com.welvivik.cigar.ui.CigarBrandDetailActivity;
import com.welvivik.cigar.ui.CigarBrandSelectActivity;
import com.welvivik.cigar.ui.CigarDetailActivity;
import com.welvivik.cigar.ui.PublishCigarActivity;
import com.welvivik.cigar.ui.PublishVerifyActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import server.Store;

/** Adding a cigar to the catalogue (through the publish check, the area and brand pickers) and correcting one. */
public class AddCigarTest extends CatalogueTestBase {

    /** Taps the field that opens a picker, taps the row with the text in it, and hands its answer back. */
    static void pick(Activity form, int fieldId, Class<? extends Activity> pickerClass, String row) {
        // Clicking the field must start the picker for a result, and the assertion fails at once
        // if some other screen was started.
        form.findViewById(fieldId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(pickerClass.getName(), started.intent.getComponent().getClassName());
        // The picker is built from the intent the form sent, so it gets any extras the form put
        // in.
        Activity picker = Robolectric.buildActivity(pickerClass, started.intent).setup().get();
        // Lets the picker's list load before its rows are searched.
        run(1500);
        ListView list = (ListView) picker.findViewById(R.id.list);
        layoutList(list);
        layoutList(list);
        // text throws when no visible row contains the text, so a missing choice fails here.
        View choice = text(list, row);
        while (!choice.hasOnClickListeners()) choice = (View) choice.getParent();
        // The loop above climbs from the matched text view to the first ancestor with a click
        // listener, because the row's handler may sit on a container instead of on the text.
        choice.performClick();
        // A pick must close the picker; its result code and intent are then given to the form,
        // which fills the field as it would in onActivityResult.
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Kept here as a static helper so CatalogueRulesTest, in the same package, can reuse it.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void addsACigarThroughThePublishCheckAndThePickers() throws Exception {
        login("雪茄客");
        ActivityNavigator.openPublishVerify(host(), PublishVerifyActivity.TYPE_CIGAR); // the publish sheet's "cigar"
        PublishVerifyActivity verify = next(PublishVerifyActivity.class);
        run(1500);
        // The verify screen closes itself and starts the form only when the user may publish;
        // CatalogueRulesTest covers a user who may not.
        assertTrue(verify.isFinishing()); // allowed: straight on to the form
        PublishCigarActivity form = next(PublishCigarActivity.class);
        assertEquals("发百科", ((TextView) form.findViewById(R.id.title_title)).getText().toString());

        type(form, R.id.title, "帕德龙 1964 周年");
        pick(form, R.id.area, CigarAreaSelectActivity.class, "非古");
        pick(form, R.id.brand, CigarBrandSelectActivity.class, "帕德龙");
        assertEquals("非古", ((TextView) form.findViewById(R.id.area)).getText().toString());
        assertEquals("帕德龙", ((TextView) form.findViewById(R.id.brand)).getText().toString());
        type(form, R.id.length, "140");
        type(form, R.id.width, "19.8");
        type(form, R.id.size, "5 1/2");
        type(form, R.id.mark, "50");
        ((EditText) form.findViewById(R.id.v2).findViewWithTag("t2")).setText("尼加拉瓜");
        // Without a picture the publish button stays off, as CatalogueRulesTest checks.
        pickPicture(form, R.id.pic_wrap, "padron");
        assertTrue(form.findViewById(R.id.title_edit).isEnabled());

        form.findViewById(R.id.title_edit).performClick();
        // Waits for the upload and the publish call; the form closes after a successful publish,
        // and on a refusal it stays open.
        runUntil(form::isFinishing);
        assertTrue(form.isFinishing());

        // Exactly one record with the typed title shows the publish was sent once.
        List<JsonObject> added = backend.store.select("content", c -> Store.str(c, "title").equals("帕德龙 1964 周年"));
        assertEquals(1, added.size());
        JsonObject c = added.get(0);
        // contype 3 is the kind CatalogueRulesTest counts as cigars, and the uid ties the record
        // to the signed-in user.
        assertEquals(3, Store.num(c, "contype"));
        assertEquals(1, Store.num(c, "uid"));
        // Brand and region come from the two pickers, and diameter keeps the width field's text
        // "19.8" as typed.
        assertEquals("帕德龙", Store.str(c, "brand"));
        assertEquals("非古", Store.str(c, "region"));
        assertEquals("19.8", Store.str(c, "diameter"));
        // The first attribute's key comes from the extra field tagged t2 that was typed above.
        assertEquals("茄衣", Store.str(c.getAsJsonArray("attrList").get(0).getAsJsonObject(), "k"));
        // A path under the uploads folder shows the picked picture was uploaded with the record.
        assertTrue(Store.str(c, "litpic").contains("/uploads/baikeimg_"));

        // The page is looked up by title alone. The new cigar must appear in the group opened by
        // the 其他雪茄 row, and with no ratings its score must not show as NaN, the floating-point
        // result of averaging zero scores.
        CigarBrand brand = new CigarBrand(); // on its brand's page, not yet rated
        brand.setTitle("帕德龙");
        ActivityNavigator.openBrandDetail(host(), brand);
        CigarBrandDetailActivity page = next(CigarBrandDetailActivity.class);
        run(1500);
        View root = page.getWindow().getDecorView();
        layout(root);
        text(root, "其他雪茄").performClick();
        run(200);
        layout(root);
        assertTrue(shows(root, "帕德龙 1964 周年"));
        assertFalse(shows(root, "NaN"));
    }

    @Test
    public void correctsACigarFromItsPage() throws Exception {
        login("雪茄客");
        // Cigar 303 must exist in the store with length 156 for the prefill check below.
        ActivityNavigator.openCigarDetailById(host(), 303);
        CigarDetailActivity detail = next(CigarDetailActivity.class);
        run(2000);
        detail.findViewById(R.id.btn_correct).performClick();
        PublishCigarActivity form = next(PublishCigarActivity.class);
        assertEquals("百科纠错", ((TextView) form.findViewById(R.id.title_title)).getText().toString());
        assertEquals("156", ((EditText) form.findViewById(R.id.length)).getText().toString()); // filled from the cigar
        // The publish button is on before any picture is picked, because the cigar's own picture
        // fills the picture area.
        assertTrue(form.findViewById(R.id.title_edit).isEnabled()); // its own picture counts

        type(form, R.id.length, "155");
        form.findViewById(R.id.title_edit).performClick();
        runUntil(form::isFinishing);
        assertTrue(form.isFinishing());

        // The correction is stored as one amends record keyed by baike_id, while the content
        // record keeps its old length.
        List<JsonObject> amends = backend.store.select("amends", a -> Store.num(a, "baike_id") == 303);
        assertEquals(1, amends.size());
        assertEquals("155", Store.str(amends.get(0), "length"));
        assertEquals("correct", Store.str(amends.get(0), "rtype"));
        assertEquals("156", Store.str(backend.store.find("content", 303), "length")); // the editors decide
    }
}
