/*
 * Checks that a news category page shows its focus banners in a pager above its list, and that
 * tapping a banner starts the article screen. The test finds the category's fragment by its type
 * argument and takes the ViewPager out of the header's BannerView. It then compares the pager's
 * page count with the matching focus rows and reads the intent that the tap started.
 */
package com.welvivik.cigar.reading;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.welvivik.cigar.ui.NewsDetailActivity;
import com.welvivik.cigar.ui.NewsListActivity;
import com.welvivik.cigar.ui.NewsListFragment;
import com.welvivik.cigar.widget.BannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.List;

/** Each news category's list is headed by its banners (HomeDataLoader.loadAuctionBanners); a banner opens its article. */
public class NewsBannerTest extends ReadingTestBase {

    @Test
    public void theCategoryBannersHeadItsList() {
        FragmentActivity news = Robolectric.buildActivity(NewsListActivity.class, new Intent(app, NewsListActivity.class)).setup().get();
        run(2000);
        NewsListFragment first = null;
        for (Fragment f : news.getSupportFragmentManager().getFragments()) {
            // If no fragment carries the "type1" argument, first stays null and the cast chain
            // below fails with a NullPointerException.
            if (f instanceof NewsListFragment && "type1".equals(f.getArguments().getString(NewsListFragment.TYPE_KEY))) first = (NewsListFragment) f;
        }
        ViewPager pager = (ViewPager) ((BannerView) first.headerView.getChildAt(0)).getChildAt(0);
        List<JsonObject> stored = rows("focus", f -> f.get("place").getAsString().equals("实时资讯"));
        assertEquals(stored.size(), pager.getAdapter().getCount());
        assertEquals(2, stored.size());

        // The first page should lead to article 201; the started intent is taken from the
        // application's shadow.
        pager.getChildAt(0).performClick();
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(201, open.getIntExtra("id", 0));
    }
}
