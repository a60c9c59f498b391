/*
 * Drives the news list and detail screens: switching tabs, the article intent started from a list
 * row, and an article's body, comments and stored hit count. Screen text is read with shown for
 * plain views and with listed for the rows of the list adapter.
 */
package com.welvivik.cigar.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welvivik.cigar.ui.NewsDetailActivity;
import com.welvivik.cigar.ui.NewsListActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The news by category, and one article with its comments. */
public class NewsReadingTest extends ReadingTestBase {

    @Test
    public void newsByCategory() {
        Activity news = Robolectric.buildActivity(NewsListActivity.class, new Intent(app, NewsListActivity.class)).setup().get();
        run(2000);
        View root = news.getWindow().getDecorView();
        // shown joins only visible TextViews, so the texts of pages that are not built yet cannot
        // appear here.
        String first = shown(root);
        assertTrue(first, first.contains("2024年哈伯纳斯节发布多款新品"));
        assertTrue(first, first.contains("多米尼加雪茄出口量创新高"));
        assertFalse(first, first.contains("在海边抽一支罗密欧")); // the third tab's page is not built yet

        click(root, "茄境分享");
        run(2000);
        assertTrue(shown(root), shown(root).contains("在海边抽一支罗密欧"));

        click(root, "在海边抽一支罗密欧");
        assertEquals(203, shadowNext().getIntExtra("id", 0));
    }

    @Test
    public void readAnArticleAndItsComments() {
        Activity detail = open(NewsDetailActivity.class, "id", 201);
        run(2500);
        String text = shown(detail.getWindow().getDecorView());
        assertTrue(text, text.contains("资讯详情"));
        assertTrue(text, text.contains("2024年哈伯纳斯节发布多款新品"));
        assertTrue(text, text.contains("其中高希霸推出了新的年份系列，受到藏家关注。"));
        // The comments are rows of the list, which shown on the window would miss for rows that
        // are not laid out, so listed builds each row from the adapter.
        text = listed(detail);
        assertTrue(text, text.contains("今年的限量版值得期待"));
        assertTrue(text, text.contains("价格估计不便宜"));
        // the view is counted
        synchronized (backend.store) {
            // The store is read under its own lock, as rows does.
            assertEquals(981, num(backend.store.find("content", 201), "hits"));
        }
    }

    private Intent shadowNext() {
        Intent i = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }
}
