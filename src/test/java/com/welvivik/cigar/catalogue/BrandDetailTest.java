/*
 * Opens a brand's page by title, as the brand lists do, and checks its header, its marks count and
 * its series groups. The groups start closed and open one at a time to list their cigars. Tapping
 * a cigar row starts the cigar page with that cigar's id.
 */
package com.welvivik.cigar.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.welvivik.cigar.model.CigarBrand;
import com.welvivik.cigar.ui.CigarBrandDetailActivity;
import com.welvivik.cigar.ui.CigarDetailActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;

/** A brand's page with its marks and its series, each series opening to its cigars. */
public class BrandDetailTest extends CatalogueTestBase {

    @Test
    public void showsTheBrandItsMarksAndSeriesAndOpensACigar() throws Exception {
        login("雪茄客");
        CigarBrand brand = new CigarBrand();
        brand.setTitle("高希霸");
        ActivityNavigator.openBrandDetail(host(), brand); // as the brand lists open it
        CigarBrandDetailActivity activity = next(CigarBrandDetailActivity.class);
        run(1500);

        View root = activity.getWindow().getDecorView();
        layout(root);
        // The title joins the brand's name with its Latin name.
        assertEquals("高希霸 Cohiba", ((android.widget.TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(shows(root, "古巴最负盛名"));
        assertEquals("1个", ((android.widget.TextView) activity.findViewById(R.id.mark_count)).getText().toString());
        // Series start closed, so none of their cigars show yet.
        assertFalse(shows(root, "高希霸 世纪6号"));

        CheckBox series = (CheckBox) text(root, "世纪系列");
        series.performClick();
        run(200);
        layout(root);
        View row = text(root, "高希霸 世纪6号");
        assertFalse(shows(root, "高希霸 罗布图")); // the other series stay closed

        ((View) row.getParent()).performClick();
        // The row's click handler sits on the parent of its text view, and the started activity is
        // read from the application's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CigarDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(9001, opened.getIntExtra("id", 0));
    }
}
