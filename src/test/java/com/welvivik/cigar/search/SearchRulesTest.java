/*
 * Robolectric tests that drive the search, bar-detail and city-picker screens and then check three
 * things: the views, the backend's store, and the SearchHistory table that DbUtils keeps on the
 * device. Each test builds an activity, acts on its views and calls run(...) before each check
 * that depends on what the action started. The logged-in user changes partway through a test with
 * login(...). The open and text helpers come from SearchTest through static imports. The bar
 * helper at the end opens a bar's detail screen for a given id.
 */
package com.welvivik.cigar.search;

import static com.welvivik.cigar.search.SearchTest.open;
import static com.welvivik.cigar.search.SearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.welvivik.cigar.AppTestBase;
import com.welvivik.cigar.model.SearchHistory;
import com.welvivik.cigar.ui.BarDetailNewActivity;
import com.welvivik.cigar.ui.LocationEditActivity;
import com.welvivik.cigar.ui.PublishBarRateActivity;
import com.welvivik.cigar.ui.SearchActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** The search and bar rules: empty keyword, history kept once and cleared, login and one rating per bar, scores
 * the stand-in refuses, the located city. */
public class SearchRulesTest extends AppTestBase {

    /**
     * Searching with an empty field shows a tip. Tapping a hot word or typing a word stores it
     * once in the history, even when the case differs. Clearing the field brings back the
     * recommendation and history panels, whose delete button empties the device table.
     */
    @Test
    public void keywordAndHistoryRules() throws Exception {
        login("雪茄客");
        SearchActivity a = open(SearchActivity.class, 0);
        EditText input = (EditText) a.findViewById(R.id.search_txt);
        // The field is still empty here, so the search action is refused with a tip and no search
        // runs.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键词", tip());

        ((RecyclerView) a.findViewById(R.id.rank_list)).getChildAt(1).performClick(); // hot word "D4"
        // The click above is on hot-word position 1, whose chip the inline comment gives as "D4";
        // the list order comes from the backend's hot words.
        run(1500);
        // select returns every hotsearch row whose keyword equals "D4" exactly, so get(0) fails if
        // no such row exists; the row's times counter must be above 30.
        assertTrue(Store.num(backend.store.select("hotsearch", h -> Store.str(h, "keyword").equals("D4")).get(0), "times") > 30);
        // No editor action is sent here; setting the text alone starts the search, and its results
        // are checked after the wait.
        input.setText("d4");
        run(2500);
        assertEquals(1, DbUtils.create(app).findAll(Selector.from(SearchHistory.class)).size()); // the same word in other case is kept once

        // Emptying the field switches the screen from results back to the recommendation and
        // history panels.
        input.setText("");
        run(200);
        assertEquals(View.VISIBLE, a.findViewById(R.id.recommend_wrap).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.history_wrap).getVisibility());
        // The first history chip still reads "D4" after "d4" was typed, so the first spelling is
        // the one kept.
        assertEquals("D4", text(((RecyclerView) a.findViewById(R.id.history_list)).getChildAt(0), R.id.btn_tag_txt));
        // The delete button hides the history panel at once and removes every SearchHistory row
        // from the device database.
        a.findViewById(R.id.history_delete).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.history_wrap).getVisibility());
        assertTrue(DbUtils.create(app).findAll(Selector.from(SearchHistory.class)).isEmpty());
    }

    /**
     * Three cases on the bar detail screen, each under a different user: logged out, a user who
     * has already rated bar 1, and a user who rates bar 2 with a zero score.
     */
    @Test
    public void barRatingRules() throws Exception {
        // logged out: the rate box asks to log in
        BarDetailNewActivity d = bar(1);
        d.findViewById(R.id.btn_comment).performClick();
        // Logged out, the rate button starts no screen: nothing is queued as started, and a dialog
        // shows instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // a user who rated the bar sees his rating, read only
        login("古巴老李");
        // The screen is rebuilt after login so that the rate button's label reflects the new
        // user's existing rating.
        d = bar(1);
        assertEquals("你已评价", text(d.getWindow().getDecorView(), R.id.btn_comment));
        d.findViewById(R.id.btn_comment).performClick();
        // The rating screen opened for an existing rating hides its submit control and disables
        // the title field.
        PublishBarRateActivity mine = next(PublishBarRateActivity.class);
        assertEquals(View.GONE, mine.findViewById(R.id.title_edit).getVisibility());
        assertFalse(mine.findViewById(R.id.title).isEnabled());

        // a score left at nought: the stand-in refuses it and nothing is kept
        login("茄友小王");
        d = bar(2);
        d.findViewById(R.id.btn_comment).performClick();
        PublishBarRateActivity rate = next(PublishBarRateActivity.class);
        // Only the price score is set, and it is set to 0; title_edit serves as the submit button
        // on this screen.
        BarsTest.score(rate, R.id.scorePrice, 0);
        rate.findViewById(R.id.title_edit).performClick();
        run(1500);
        assertEquals("请为每一项打分", tip());
        // A refused submission keeps the screen open and adds no comment row for bar 2 to the
        // store.
        assertFalse(rate.isFinishing());
        assertEquals(0, backend.store.count("comments", m -> Store.num(m, "bar_id") == 2));
    }

    @Test
    public void cityPickerLocatedCity() throws Exception {
        LocationEditActivity none = Robolectric.buildActivity(LocationEditActivity.class).setup().get();
        run(1500);
        TextView located = (TextView) none.findViewById(R.id.location_auto_btn_txt);
        assertEquals("", located.getText().toString());
        // The wait below is short because the tap only has to leave the screen unfinished.
        located.performClick(); // no fix: a tap locates again and picks nothing
        run(200);
        assertFalse(none.isFinishing());

        // The try/finally clears the property, so tests that run later start with no location.
        System.setProperty("cigar.location", "31.23,121.47,上海");
        try {
            LocationEditActivity a = Robolectric.buildActivity(LocationEditActivity.class).setup().get();
            run(1500);
            located = (TextView) a.findViewById(R.id.location_auto_btn_txt);
            assertEquals("上海", located.getText().toString());
            located.performClick();
            assertTrue(a.isFinishing());
            // The result intent carries the city name under "city" and the latitude as a float
            // under "lat"; the app's current city is updated as well.
            Intent result = shadowOf(a).getResultIntent();
            assertEquals("上海", result.getStringExtra("city"));
            // The latitude is a float, so 31.23f is compared within 0.001 rather than exactly.
            assertEquals(31.23f, result.getFloatExtra("lat", 0), 0.001);
            assertEquals("上海", app.getCity());
        } finally {
            System.clearProperty("cigar.location");
        }
    }

    /**
     * Builds the bar detail screen with the bar id as the "id" extra and waits 2000 ms before
     * returning it.
     */
    BarDetailNewActivity bar(int id) {
        BarDetailNewActivity d = Robolectric.buildActivity(BarDetailNewActivity.class,
                new Intent(app, BarDetailNewActivity.class).putExtra("id", id)).setup().get();
        run(2000);
        return d;
    }
}
