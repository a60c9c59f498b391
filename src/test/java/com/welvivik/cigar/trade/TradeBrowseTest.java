/*
 * Walks the mall tab through three listings of goods: the full list with its sort tabs, a brand
 * search opened from the brand categories screen, and a price-range cell of that screen. Each step
 * clicks a view, takes the activity started next, waits, then checks which texts are visible. The
 * assertions therefore depend on the catalogue seeded in the backend store, and screenshots are
 * saved along the way.
 */
package com.welvivik.cigar.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.TradeCateListActivity;
import com.welvivik.cigar.ui.TradeListWithFilterActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Browse the goods from the mall tab: all of them by the sort tabs, by a brand searched, and by a price range of the brand categories. */
public class TradeBrowseTest extends TradeTestBase {

    @Test
    public void goodsListSortsAndFiltersByPriceRange() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.index_tab_trade).performClick(); // the mall tab
        run(3000);
        shot(main, "trade-mall-tab");
        main.findViewById(R.id.btn_all).performClick();
        TradeListWithFilterActivity all = next(TradeListWithFilterActivity.class);
        run(3000);
        shot(all, "trade-goods-all");
        assertTrue(shows(root(all), "高希霸 世纪6号 木盒25支"));
        assertTrue(shows(root(all), "已售空")); // D4 has no stock left
        ViewGroup tabs = (ViewGroup) all.findViewById(R.id.tab_wrap);
        // Child index 3 of the tab row is taken as the price sort, so reordering the tabs in the
        // layout changes what this click does.
        tabs.getChildAt(3).performClick(); // price, lowest first
        run(3000);
        shot(all, "trade-goods-price-asc");
        // This only checks that ￥120 is visible, not that it comes first in the list.
        assertTrue(shows(root(all), "￥120"));

        ActivityNavigator.openBrandCategories(all);
        TradeCateListActivity cates = next(TradeCateListActivity.class);
        run(3000);
        shot(cates, "trade-brand-cates");
        root(cates).findViewById(R.id.search_bar).performClick(); // the brand search
        com.welvivik.cigar.ui.SearchCateActivity search = next(com.welvivik.cigar.ui.SearchCateActivity.class);
        ((android.widget.EditText) search.findViewById(R.id.search_txt)).setText("帕特");
        run(2500);
        assertTrue(shows(root(search), "帕特加斯"));
        assertFalse(shows(root(search), "高希霸"));
        search.findViewById(R.id.finish).performClick();
        assertTrue(search.isFinishing());
        ((android.view.View) text(root(cates), "500元以下").getParent()).performClick(); // the cell
        TradeListWithFilterActivity cheap = next(TradeListWithFilterActivity.class);
        run(3000);
        assertEquals("500元以下", ((android.widget.TextView) cheap.findViewById(R.id.title_title)).getText().toString());
        assertTrue(shows(root(cheap), "西班牙雪松木保湿盒"));
        assertFalse(shows(root(cheap), "高希霸 世纪6号"));
    }
}
