/*
 * Tests the cigar bar screens: the bar list filtered by city and sort, a bar's details with its
 * map, ratings and share sheet, and publishing ratings that the store keeps and the detail screen
 * then shows. Child screens are reached by clicking and then taking the started activity with
 * next. The city picker's result is handed back through the list screen's shadow. The helpers at
 * the end open a bar by id, set a rating row's stars, read tagged texts and count list rows
 * without headers and footers.
 */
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
import android.widget.RatingBar;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.cigar.AppTestBase;
import com.google.gson.JsonObject;
import com.welvivik.cigar.ui.BarDetailNewActivity;
import com.welvivik.cigar.ui.BarTopActivity;
import com.welvivik.cigar.ui.PublishBarRateActivity;
import com.welvivik.cigar.ui.LocationEditActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.Store;

/** The cigar bars. */
public class BarsTest extends AppTestBase {

    /** All cities first; a city picked in the city picker lists its bars; the sort "价格由低" puts the cheaper first. */
    @Test
    public void findsBarsByCityAndSort() throws Exception {
        login("雪茄客");
        // A device position is set so the list rows show a distance, which is checked below by the
        // "离你" prefix.
        app.setLatitude(39.90);
        app.setLongitude(116.40);
        BarTopActivity top = Robolectric.buildActivity(BarTopActivity.class, new Intent(app, BarTopActivity.class)).setup().get(); // as ActivityNavigator.openBarTop
        run(1500);
        CheckBox area = (CheckBox) top.findViewById(R.id.select_area);
        assertEquals("全部城市", area.getText().toString());
        // With no city chosen, the list holds four bar rows.
        assertEquals(4, countRows(bars(top)));

        area.performClick();
        LocationEditActivity picker = next(LocationEditActivity.class);
        run(1500);
        ListView cities = (ListView) picker.findViewById(R.id.list);
        View beijing = null;
        // Only data rows are scanned, from the first row after the headers to the last row before
        // the footers.
        for (int i = cities.getHeaderViewsCount(); i < cities.getAdapter().getCount() - cities.getFooterViewsCount(); i++) {
            View row = cities.getAdapter().getView(i, null, cities);
            if (text(row, R.id.city).equals("北京")) beijing = row;
        }
        // If no row shows "北京", beijing stays null and this click throws.
        beijing.findViewById(R.id.wrap).performClick();
        assertTrue(picker.isFinishing());
        ShadowActivity sp = shadowOf(picker);
        // Robolectric does not deliver activity results on its own, so the picker's result code
        // and intent are passed to the list screen together with the intent it started for result.
        shadowOf(top).receiveResult(shadowOf(top).getNextStartedActivityForResult().intent, sp.getResultCode(), sp.getResultIntent());
        run(1500);
        assertEquals("北京", area.getText().toString());
        ListView list = bars(top);
        assertEquals("北京雪茄会所", text(firstRow(list), R.id.title));
        assertEquals(2, countRows(list));
        assertTrue(text(firstRow(list), R.id.distance).startsWith("离你"));

        ((CheckBox) top.findViewById(R.id.select_type)).setChecked(true);
        // Checking the sort box opens the panel of sort choices.
        assertEquals(View.VISIBLE, top.findViewById(R.id.select_wrap).getVisibility());
        RadioGroup sorts = (RadioGroup) top.findViewById(R.id.type_radio);
        for (int i = 0; i < sorts.getChildCount(); i++) {
            // Clicks the radio button whose text is "价格由低"; the sort box then takes that text and
            // the cheaper bar moves first.
            if (((RadioButton) sorts.getChildAt(i)).getText().toString().equals("价格由低")) sorts.getChildAt(i).performClick();
        }
        run(1500);
        assertEquals("价格由低", ((CheckBox) top.findViewById(R.id.select_type)).getText().toString());
        assertEquals("望京茄友会", text(firstRow(bars(top)), R.id.title));
    }

    /** The bar with its pictures, the map link, its ratings and the share sheet. */
    @Test
    public void viewsABarAndSharesIt() throws Exception {
        login("雪茄客");
        BarDetailNewActivity d = openBar(1);
        assertEquals("北京雪茄会所", text(d.getWindow().getDecorView(), R.id.title));
        assertEquals(View.VISIBLE, d.findViewById(R.id.banner_view_id).getVisibility());
        assertEquals("营业时间：14:00-02:00", text(d.getWindow().getDecorView(), R.id.bar_time));

        d.findViewById(R.id.bar_location).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        // The map screen gets a url extra whose query ends with the bar's longitude and latitude.
        assertTrue(map.getStringExtra("url").endsWith("mapview.php?gps_lng=116.4550&gps_lat=39.9340"));

        // comment_btn switches the detail screen to its ratings list, which shows the score block
        // and one rating.
        d.findViewById(R.id.comment_btn).performClick();
        run(500);
        ListView list = (ListView) d.findViewById(R.id.list);
        assertEquals(View.VISIBLE, d.findViewById(R.id.scoreWrap).getVisibility());
        assertEquals(1, countRows(list));
        assertEquals("环境安静，雪茄柜很全，服务周到。", text(SearchTest.firstRow(list), R.id.content));

        d.findViewById(R.id.title_bar_more).performClick();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The copy link button puts the bar's share address on the clipboard as the first clip
        // item.
        sheet.findViewById(R.id.btn_copy_link).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.appsite.example/share/bar1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        sheet.findViewById(R.id.btn_weixin).performClick();
        run(1500);
        synchronized (backend.store) {
            // The btn_weixin share raises the bar's sharetimes count in the store to 1, read under
            // the store's lock.
            assertEquals(1, Store.num(backend.store.find("bars", 1), "sharetimes"));
        }
    }

    /** From the bar's rate box: three scores, text and a picture (uploaded first); the stand-in keeps the rating and the bar's scores follow. */
    @Test
    public void ratesABar() throws Exception {
        login("雪茄客");
        BarDetailNewActivity d = openBar(1);
        assertEquals("发布你的评价:", text(d.getWindow().getDecorView(), R.id.btn_comment));
        d.findViewById(R.id.btn_comment).performClick();
        PublishBarRateActivity rate = next(PublishBarRateActivity.class);
        // Before any change, the service row shows "4.0分" in the view tagged score.
        assertEquals("4.0分", tagged(rate.findViewById(R.id.scoreService), "score"));
        score(rate, R.id.scoreEnvironment, 5);
        score(rate, R.id.scoreService, 3);
        score(rate, R.id.scorePrice, 4);
        ((EditText) rate.findViewById(R.id.title)).setText("酒单不错，服务稍慢");
        pickPicture(rate, R.id.pic_wrap, "bar1");
        run(100);
        rate.findViewById(R.id.title_edit).performClick();
        // Polls in steps of 100 while the rate screen is still open, at most 100 times for a total
        // of 10000; if the screen has not finished by then, the next assertion fails.
        for (int t = 0; t < 10000 && !rate.isFinishing(); t += 100) run(100);

        assertTrue(rate.isFinishing());
        List<JsonObject> mine = backend.store.select("comments", m -> Store.num(m, "bar_id") == 1 && Store.num(m, "uid") == 1);
        assertEquals(1, mine.size());
        assertEquals("酒单不错，服务稍慢", Store.str(mine.get(0), "comment_body"));
        // The stored row keeps each score as given, so the service score is 3.
        assertEquals(3, Store.num(mine.get(0), "service_score"));
        assertTrue(Store.str(mine.get(0).getAsJsonArray("imglist").get(0).getAsJsonObject(), "filepath").contains("/uploads/contentimg_"));
        // The bar's own service score reads 4.0, within 0.001, after this rating.
        assertEquals(4.0, Store.dbl(backend.store.find("bars", 1), "service_score"), 0.001);
        run(1500);
        // After a further run, the detail screen's rate button reads "你已评价".
        assertEquals("你已评价", text(d.getWindow().getDecorView(), R.id.btn_comment));
        d.findViewById(R.id.btn_comment).performClick(); // reopened: the rating with its text and picture
        PublishBarRateActivity again = next(PublishBarRateActivity.class);
        assertEquals("酒单不错，服务稍慢", ((EditText) again.findViewById(R.id.title)).getText().toString());
        assertEquals(2, ((android.view.ViewGroup) again.findViewById(R.id.pic_wrap)).getChildCount()); // the picture and the add tile
    }

    /** A bar with no rating yet: its first rating shows on the 评价 tab, also after a look at the details. */
    @Test
    public void aBarsFirstRatingShowsOnItsRatingsTab() throws Exception {
        login("雪茄客");
        BarDetailNewActivity d = openBar(2);
        d.findViewById(R.id.comment_btn).performClick();
        run(500);
        ListView list = (ListView) d.findViewById(R.id.list);
        // Bar 2 starts with no ratings, so the ratings list holds no data rows.
        assertEquals(0, countRows(list));
        d.findViewById(R.id.btn_comment).performClick();
        PublishBarRateActivity rate = next(PublishBarRateActivity.class);
        ((EditText) rate.findViewById(R.id.title)).setText("第一次来，环境很好");
        rate.findViewById(R.id.title_edit).performClick();
        for (int t = 0; t < 10000 && !rate.isFinishing(); t += 100) run(100);
        run(2000);
        ((RadioButton) ((RadioGroup) d.findViewById(R.id.select_tab)).getChildAt(0)).performClick();
        run(500);
        d.findViewById(R.id.comment_btn).performClick();
        run(500);
        assertEquals(1, countRows(list));
        assertEquals(View.GONE, d.findViewById(R.id.listemptyview).getVisibility());
    }

    /**
     * Opens the detail screen with the bar id as an int extra and runs for 2000 before returning
     * it, so the checks that follow see the loaded bar.
     */
    BarDetailNewActivity openBar(int id) {
        Intent i = new Intent(app, BarDetailNewActivity.class).putExtra("id", id); // as ActivityNavigator.openBarDetail
        BarDetailNewActivity d = Robolectric.buildActivity(BarDetailNewActivity.class, i).setup().get();
        run(2000);
        return d;
    }

    /**
     * Finds the RatingBar tagged ratingBar inside the given row and sets whole stars, so 5 gives a
     * rating of 5.0.
     */
    static void score(Activity a, int rowId, int stars) {
        ((RatingBar) a.findViewById(rowId).findViewWithTag("ratingBar")).setRating(stars);
    }

    /**
     * Returns the text of the TextView with the given tag under the row; a missing tag throws a
     * NullPointerException.
     */
    static String tagged(View row, String tag) {
        return ((TextView) row.findViewWithTag(tag)).getText().toString();
    }

    static ListView bars(Activity a) {
        // Searches for R.id.list only inside fragment_bar_top_list_container.
        return (ListView) a.findViewById(R.id.fragment_bar_top_list_container).findViewById(R.id.list);
    }

    static int countRows(ListView l) {
        // Counts data rows only: an adapter count of 6 with one header and one footer gives 4.
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }
}
