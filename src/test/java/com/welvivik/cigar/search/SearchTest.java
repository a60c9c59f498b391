/*
 * Tests for post search and for searching contacts from the message centre. The static helpers at
 * the end are also used by SearchRulesTest. open starts a screen with a type_flag extra, list
 * finds a fragment's list view, firstRow lays out a list and builds its first item row, and text
 * reads a TextView by id.
 */
package com.welvivik.cigar.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.welvivik.cigar.AppTestBase;
import com.welvivik.cigar.model.SearchHistory;
import com.welvivik.cigar.ui.MessagePageNewActivity;
import com.welvivik.cigar.ui.SearchActivity;
import com.welvivik.cigar.ui.SearchContactActivity;
import com.welvivik.cigar.ui.SearchPostListFragment;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import server.Store;

/** Searching with hot words and the history kept on the device. */
public class SearchTest extends AppTestBase {

    /** The hot words show; a typed keyword lists the posts that hold it, is kept in the history and counted as searched. */
    @Test
    public void searchesPostsByKeyword() throws Exception {
        // The first hot-word chip is checked against the backend's hot-word order, and typing "保湿"
        // fills the post-list fragment. The search is also recorded twice: once in the device
        // history and once as a hotsearch row in the store.
        login("雪茄客");
        SearchActivity a = open(SearchActivity.class, 0);
        RecyclerView hot = (RecyclerView) a.findViewById(R.id.rank_list);
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_wrap).getVisibility());
        assertEquals("高希霸", text(hot.getChildAt(0), R.id.btn_tag_txt));

        ((EditText) a.findViewById(R.id.search_txt)).setText("保湿");
        run(2500);
        ListView list = list(a, SearchPostListFragment.class);
        assertEquals(View.GONE, a.findViewById(R.id.recommend_wrap).getVisibility());
        java.util.List<String> titles = new java.util.ArrayList<String>();
        // Indices run past the header views and stop before the footer views. For example, 1
        // header, 1 footer and 5 adapter items give item rows 1 to 3.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.title));
        }
        // The gathered titles are passed as the failure message, so a miss prints what the list
        // did show.
        assertTrue(titles.toString(), titles.contains("保湿盒湿度调到多少合适"));
        assertFalse(titles.contains("帕特加斯D4，老味道"));
        List<SearchHistory> history = DbUtils.create(app).findAll(com.lidroid.xutils.db.sqlite.Selector.from(SearchHistory.class));
        assertEquals("保湿", history.get(0).getName());
        // Exactly one hotsearch row must hold the new keyword; a second row would mean the search
        // was counted twice.
        assertEquals(1, backend.store.count("hotsearch", h -> Store.str(h, "keyword").equals("保湿")));
    }

    /** From the message centre's contacts, a contact found by name opens the chat with him. */
    @Test
    public void findsContactToChatWith() throws Exception {
        login("雪茄客");
        // The title's right button opens the contacts; its search bar then starts
        // SearchContactActivity. The captured intent is reused to build that screen, so its extras
        // carry over and the tab bar is hidden.
        com.welvivik.cigar.ui.MessageActivityTop centre = open(com.welvivik.cigar.ui.MessageActivityTop.class, 0);
        centre.findViewById(R.id.title_right).performClick();
        run(2000);
        centre.findViewById(R.id.search_bar).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        SearchContactActivity a = Robolectric.buildActivity(SearchContactActivity.class, search).setup().get();
        run(1500);
        assertEquals(View.GONE, a.findViewById(R.id.tab_wrap).getVisibility());
        ((EditText) a.findViewById(R.id.search_txt)).setText("小王");
        run(2500);
        ListView list = (ListView) a.findViewById(R.id.list);
        // firstRow lays out the list and builds the row for the first item after the headers.
        View row = firstRow(list);
        assertTrue(((TextView) row.findViewById(R.id.title)).getText().toString().contains("茄友小王"));
        // The click goes to the row's wrap view rather than to the row itself; it must start the
        // chat screen.
        row.findViewById(R.id.wrap).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(MessagePageNewActivity.class.getName(), chat.getComponent().getClassName());
    }

    /**
     * Static, so the application comes from RuntimeEnvironment. The type_flag extra is set on
     * every screen opened this way, and the method waits 1500 ms after setup.
     */
    static <T extends FragmentActivity> T open(Class<T> cls, int type) {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls).putExtra("type_flag", type);
        T a = Robolectric.buildActivity(cls, i).setup().get();
        run(1500);
        return a;
    }

    static ListView list(FragmentActivity a, Class<?> fragment) {
        // The first fragment of the given class wins. A null entry in the fragment list never
        // matches, because isInstance(null) is false.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) return (ListView) f.getView().findViewById(R.id.list);
        }
        // An AssertionError names the missing fragment class.
        throw new AssertionError("no " + fragment.getSimpleName());
    }

    /** The first item row under the list's headers, laid out. */
    static View firstRow(ListView list) {
        // The list is measured exactly at 1080 by 1920 pixels (360 × 3 by 640 × 3) and laid out
        // before a row is taken.
        list.measure(View.MeasureSpec.makeMeasureSpec(360 * 3, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640 * 3, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360 * 3, 640 * 3);
        int at = list.getHeaderViewsCount();
        // A null convertView makes the adapter build a new row view rather than reuse one on
        // screen.
        return list.getAdapter().getView(at, null, list);
    }

    static String text(View v, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is missing under v.
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
