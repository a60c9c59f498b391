/*
 * Rates a finished order as the buyer and then reads the seller's ratings. The rating screen's tip
 * follows the stars, changing from good to middling at four stars. Saving stores one rate row with
 * the score and text, marks the order rated, and raises the seller's rating count. The seller's
 * received-ratings list then shows the new text next to a rating that was already in the seed.
 */
package com.welvivik.cigar.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.welvivik.cigar.ui.AddRateActivity;
import com.welvivik.cigar.ui.OrderDetailActivity;
import com.welvivik.cigar.ui.RateListActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;

import java.util.List;

import server.Store;

/** Rate a finished order, then read the seller's ratings. */
public class RateTest extends OrdersTestBase {

    @Test
    public void theBuyerRatesAFinishedOrderAndTheSellerReadsIt() throws Exception {
        login(BUYER);
        OrderDetailActivity detail = openOrder(OrderDetailActivity.class, DONE);
        // The finished order shows 130 points earned.
        assertEquals("获得130积分", str(detail, R.id.points_get));
        click(detail, "评价");
        AddRateActivity rate = then(AddRateActivity.class);
        assertEquals("好评!", str(rate, R.id.tip));
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        // Setting four stars swaps the tip from good to middling, so the tip tracks the rating
        // bar.
        assertEquals("中评", str(rate, R.id.tip));
        text(rate, R.id.content).setText("包装完好，味道醇厚");
        click(rate, R.id.save);

        assertEquals("评价成功", tip());
        List<JsonObject> rates = backend.store.select("rates", r -> Store.num(r, "order_id") == DONE);
        assertEquals(1, rates.size());
        assertEquals(4, Store.num(rates.get(0), "quality_score"));
        assertEquals("包装完好，味道醇厚", Store.str(rates.get(0), "quality_content"));
        assertEquals(1, Store.num(order(DONE), "appraise_status"));
        // The seller's rating count is expected to be 2 once this rating is saved.
        assertEquals(2, Store.num(backend.store.user(SELLER_ID), "appraise_num"));

        login(SELLER);
        Activity from = open(Activity.class, null);
        ActivityNavigator.openRates(from, SELLER_ID, SELLER);
        RateListActivity list = then(RateListActivity.class);
        assertEquals("我收到的评价", str(list, R.id.title_title));
        ListView rows = (ListView) list.findViewById(R.id.list);
        // The list must hold both the new text and the seed's earlier rating.
        assertTrue(contains(rows, "包装完好，味道醇厚") && contains(rows, "茄衣油润，燃烧均匀，卖家发货很快。"));
    }
}
