/*
 * Opens the News tab and checks the bars and news listed in NewsTopListFragment, that an
 * unrecommended bar is left out, and that the banner pager holds two pages. It then checks that a
 * news row, the two "more" links and the title's right button each start their own screen.
 */
package com.welvivik.cigar.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.NewsTopListFragment;
import com.welvivik.cigar.ui.utils.Prefs;
import com.welvivik.cigar.widget.BannerView;
import com.yzl.ciger.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The News tab: its banners, the recommended bars, the news, and where they lead. */
public class NewsTest extends TabsTestBase {

    @Test
    public void newsTabShowsBannersBarsAndNewsAndOpensThem() throws Exception {
        Prefs.SignInPrefs.saveLastCardTime(app, System.currentTimeMillis());
        MainActivity main = openMain();
        main.findViewById(R.id.index_tab_news).performClick();
        run(1000);
        // The tab's one list holds both the recommended bars and the news, so a single listTexts
        // call returns both kinds of text.
        List<String> texts = listTexts(new MainActivityLists(main), NewsTopListFragment.class);
        assertTrue(texts.containsAll(Arrays.asList("北京雪茄会所", "上海外滩茄吧", "2024年哈伯纳斯节发布多款新品",
                "如何判断一支雪茄的醇化程度", "在海边抽一支罗密欧", "多米尼加雪茄出口量创新高")));
        assertFalse(texts.contains("广州老李茄舍")); // not recommended
        BannerView banner = (BannerView) inFragment(main, NewsTopListFragment.class, R.id.banner_view_id);
        // The banner's first child is its ViewPager; the adapter's count is the number of banners
        // served, 2 here.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        // The row is searched for from the window's decor view, so clickRow finds it inside the
        // fragment's list.
        clickRow(main.getWindow().getDecorView(), "2024年哈伯纳斯节发布多款新品");
        assertEquals("NewsDetailActivity", started());
        inFragment(main, NewsTopListFragment.class, R.id.news_more).performClick();
        assertEquals("NewsListActivity", started());
        inFragment(main, NewsTopListFragment.class, R.id.bar_more).performClick();
        assertEquals("BarTopActivity", started());
        inFragment(main, NewsTopListFragment.class, R.id.title_right).performClick();
        assertEquals("SearchActivity", started());
    }
}
