/*
 * Follows the topic flow from the Mine tab to the followed-topics list, then the hot list, then
 * one topic's detail, where the test follows the topic and adds heat. Each step checks both the
 * screen and the rows in the store. titles reads post titles from a list's adapter and rows
 * selects one user's rows for a topic; TopicRulesTest also uses titles.
 */
package com.welvivik.cigar.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.TopicCateListActivity;
import com.welvivik.cigar.ui.TopicDetailActivity;
import com.welvivik.cigar.ui.TopicListActivity;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.Prefs;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import server.Store;

/** From the Mine tab's followed topics to the hot ones, into a topic; follow it and add heat. */
public class TopicTest extends PublishTestBase {

    /** The titles of the posts a list holds. */
    static List<String> titles(ListView list) {
        // Reads the adapter rather than the child views, so rows scrolled out of view are counted
        // too; items that are not Articles, such as headers, are skipped.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Article) out.add(((Article) list.getAdapter().getItem(i)).getTitle());
        }
        return out;
    }

    List<JsonObject> rows(String table, int uid, int topic) {
        return backend.store.select(table, r -> Store.num(r, "uid") == uid && Store.num(r, "topic") == topic);
    }

    @Test
    public void findsAHotTopicFollowsItAndAddsHeat() throws Exception {
        login("雪茄客");
        Prefs.SignInPrefs.saveLastCardTime(app, System.currentTimeMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.index_tab_mine);
        run(2000);
        click(main, R.id.mine_topics);
        TopicListActivity followed = next(TopicListActivity.class);
        run(1500);
        assertTrue("品鉴 is followed", text(followed.findViewById(R.id.list), "品鉴") != null);

        click(followed, R.id.title_right);
        TopicCateListActivity hot = next(TopicCateListActivity.class);
        run(1500);
        clickText(hot, "保湿");
        TopicDetailActivity topic = next(TopicDetailActivity.class);
        run(2500);
        assertEquals("保湿", ((TextView) topic.findViewById(R.id.title)).getText().toString());
        assertTrue("its post is listed", titles(topic.findViewById(R.id.list)).contains("保湿盒湿度调到多少合适"));
        TextView follow = topic.findViewById(R.id.follow_txt);
        assertEquals("关注", follow.getText().toString());

        click(topic, R.id.follow_btn);
        run(1000);
        assertEquals("已关注", ((TextView) topic.findViewById(R.id.follow_txt)).getText().toString());
        // 8003 is this topic's id in the store, and 1 is the logged-in user's id.
        assertEquals(1, rows("topicFollows", 1, 8003).size());

        click(topic, R.id.hot_btn);
        run(1000);
        assertEquals("已加热度", ((TextView) topic.findViewById(R.id.hot_txt)).getText().toString());
        assertEquals(1, rows("topicHots", 1, 8003).size());
        // The bar width is its 90 dp maximum scaled by this topic's heat over the hottest topic's.
        // For example, if 90 dp is 270 px, then 270 * 13 / 40 = 87.75, which the int cast
        // truncates to 87.
        assertEquals("heat 12 -> 13 of the hottest 40", (int) (DisplayUtils.dpToPx(topic, 90) * 13f / 40),
                topic.findViewById(R.id.topc_hot_bar).getLayoutParams().width);
        click(topic, R.id.hot_btn);
        run(500);
        // A second tap on the same day is refused with a tip, and no second heat row is written.
        assertEquals("once a day", "今天已签到", tip());
        assertEquals(1, rows("topicHots", 1, 8003).size());
    }
}
