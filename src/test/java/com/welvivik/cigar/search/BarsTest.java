package com.welvivik.cigar.search;

import static com.welvivik.cigar.search.SearchTest.firstRow;
import static com.welvivik.cigar.search.SearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvivik.cigar.AppTestBase;
import com.welvivik.cigar.ui.BarTopActivity;
import com.welvivik.cigar.ui.LocationEditActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** B1-B3 (issue 15): the cigar bars. */
public class BarsTest extends AppTestBase {

    /** B1: all cities first; a city picked in the city picker lists its bars; the sort "距离最近" orders them by distance. */
    @Test
    public void findsBarsByCityAndSort() throws Exception {
        login("雪茄客");
        app.setLatitude(39.90);
        app.setLongitude(116.40);
        BarTopActivity top = Robolectric.buildActivity(BarTopActivity.class, new Intent(app, BarTopActivity.class)).setup().get(); // as ActivityNavigator.openBarTop
        run(1500);
        CheckBox area = (CheckBox) top.findViewById(R.id.select_area);
        assertEquals("全部城市", area.getText().toString());
        assertEquals(3, bars(top).getAdapter().getCount() - bars(top).getHeaderViewsCount() - bars(top).getFooterViewsCount());

        area.performClick();
        LocationEditActivity picker = next(LocationEditActivity.class);
        run(1500);
        ListView cities = (ListView) picker.findViewById(R.id.list);
        View beijing = null;
        for (int i = cities.getHeaderViewsCount(); i < cities.getAdapter().getCount() - cities.getFooterViewsCount(); i++) {
            View row = cities.getAdapter().getView(i, null, cities);
            if (text(row, R.id.city).equals("北京")) beijing = row;
        }
        beijing.findViewById(R.id.wrap).performClick();
        assertTrue(picker.isFinishing());
        ShadowActivity sp = shadowOf(picker);
        shadowOf(top).receiveResult(shadowOf(top).getNextStartedActivityForResult().intent, sp.getResultCode(), sp.getResultIntent());
        run(1500);
        assertEquals("北京", area.getText().toString());
        ListView list = bars(top);
        assertEquals("北京雪茄会所", text(firstRow(list), R.id.title));
        assertEquals(1, countRows(list));

        ((CheckBox) top.findViewById(R.id.select_type)).setChecked(true);
        assertEquals(View.VISIBLE, top.findViewById(R.id.select_wrap).getVisibility());
        RadioGroup sorts = (RadioGroup) top.findViewById(R.id.type_radio);
        for (int i = 0; i < sorts.getChildCount(); i++) {
            if (((RadioButton) sorts.getChildAt(i)).getText().toString().equals("距离最近")) sorts.getChildAt(i).performClick();
        }
        run(1500);
        assertEquals("距离最近", ((CheckBox) top.findViewById(R.id.select_type)).getText().toString());
        assertTrue(text(firstRow(bars(top)), R.id.distance).startsWith("离你"));
    }

    static ListView bars(Activity a) {
        return (ListView) a.findViewById(R.id.fragment_bar_top_list_container).findViewById(R.id.list);
    }

    static int countRows(ListView l) {
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }
}
