/*
 * Opens MainActivity on the catalogue tab and reads its lists through MainActivityLists and
 * listTexts. It first checks the default hot ranking, then the ranking picked by the filter
 * group's third child, comparing the positions of two cigars. Next it opens the title dropdown,
 * picks 古巴 and checks that the brand list holds only that region's brands. Finally it checks that
 * the search icon starts SearchActivity. Saving today's card time first keeps the daily coupon
 * card from showing.
 */
package com.welvivik.cigar.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.welvivik.cigar.ui.BaikeFragment;
import com.welvivik.cigar.ui.CigarBrandListFragment;
import com.welvivik.cigar.ui.CigarBrandRankFragment;
import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.utils.Prefs;
import com.yzl.ciger.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The catalogue tab: the rankings (hot, top-rated) and the brands of a region picked in the title dropdown. */
public class BaikeTest extends TabsTestBase {

    @Test
    public void rankingsSortByTheChosenRankAndTheDropdownShowsARegionsBrands() throws Exception {
        Prefs.SignInPrefs.saveLastCardTime(app, System.currentTimeMillis());
        MainActivity main = openMain();
        main.findViewById(R.id.index_tab_baike).performClick();
        run(1000);
        MainActivityLists lists = new MainActivityLists(main);
        List<String> hot = listTexts(lists, CigarBrandRankFragment.class);
        assertTrue(hot.containsAll(Arrays.asList("高希霸", "阿图罗·富恩特", "高希霸 贝伊可52", "帕特加斯 D4", "蒙特克里斯托 2号", "长城 揽胜1号")));
        // Only the order of one pair is asserted: in hot order 帕特加斯 D4 comes before 富恩特 OpusX, and
        // the popularity ranking below must reverse that pair.
        assertTrue(hot.indexOf("帕特加斯 D4") < hot.indexOf("富恩特 OpusX")); // hot: recommended, then hits

        ((ViewGroup) inFragment(main, CigarBrandRankFragment.class, R.id.filter_group)).getChildAt(2).performClick(); // 人气排行
        run(2000);
        List<String> top = listTexts(lists, CigarBrandRankFragment.class);
        assertTrue(top.indexOf("富恩特 OpusX") < top.indexOf("帕特加斯 D4")); // by overall score

        CheckBox title = (CheckBox) inFragment(main, BaikeFragment.class, R.id.title_title_select);
        title.performClick();
        View drop = inFragment(main, BaikeFragment.class, R.id.drop_select_wrap);
        // The dropdown must be visible right after the click, before any run(), so opening it does
        // not wait on a request.
        assertEquals(View.VISIBLE, drop.getVisibility());
        run(100);
        shot(main, "tabs-baike-dropdown");
        clickText(drop, "古巴");
        run(2500);
        shot(main, "tabs-baike-cuba");
        assertEquals("古巴", title.getText().toString());
        assertEquals(View.GONE, drop.getVisibility());
        List<String> cuba = listTexts(lists, CigarBrandListFragment.class);
        // The list's texts also include the initial letters C, M and P alongside the brand names,
        // so both kinds are checked together.
        assertTrue(cuba.containsAll(Arrays.asList("C", "M", "P", "高希霸", "蒙特克里斯托", "帕特加斯")));
        // 长城 and 帕德龙 are listed elsewhere but not under 古巴, so their absence shows the list was
        // filtered.
        assertTrue(!cuba.contains("长城") && !cuba.contains("帕德龙"));
        inFragment(main, BaikeFragment.class, R.id.title_search).performClick();
        assertEquals("SearchActivity", started());
    }
}
