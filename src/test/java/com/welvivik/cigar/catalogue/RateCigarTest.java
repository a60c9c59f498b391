/*
 * Rates a cigar as a signed-in user who has not yet rated it. The saved comment is then read back
 * from the store. The cigar page, which stays open throughout, must update itself to the rated
 * state and the new average.
 */
package com.welvivik.cigar.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvivik.cigar.ui.CigarDetailActivity;
import com.welvivik.cigar.ui.PublishCigarRateActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;

import java.util.List;

import server.Store;

/** Rating a cigar from its page: five scores, a text and a picture; the page then shows it rated. */
public class RateCigarTest extends CatalogueTestBase {

    /**
     * Sets the stars of one score row through the RatingBar tagged ratingBar inside it;
     * CatalogueRulesTest reuses this with zero stars.
     */
    static void score(android.app.Activity a, int rowId, int stars) {
        ((RatingBar) a.findViewById(rowId).findViewWithTag("ratingBar")).setRating(stars);
    }

    @Test
    public void ratesACigarWithScoresTextAndAPicture() throws Exception {
        login("茄友小王");
        ActivityNavigator.openCigarDetailById(host(), 302);
        CigarDetailActivity detail = next(CigarDetailActivity.class);
        run(2000);
        assertEquals("点评", ((TextView) detail.findViewById(R.id.txt_rate)).getText().toString());

        detail.findViewById(R.id.btn_rate).performClick();
        PublishCigarRateActivity rate = next(PublishCigarRateActivity.class);
        // Rows open at four stars before any is set.
        assertEquals("4.0分", ((TextView) rate.findViewById(R.id.scoreBurn).findViewWithTag("score")).getText().toString());
        score(rate, R.id.scoreShape, 5);
        score(rate, R.id.scoreBlock, 4);
        score(rate, R.id.scoreBurn, 3);
        score(rate, R.id.scoreSmell, 5);
        score(rate, R.id.scoreSweet, 4);
        ((EditText) rate.findViewById(R.id.title)).setText("泥土与香料，燃烧略偏");
        pickPicture(rate, R.id.pic_wrap, "cigar302");
        run(100);

        rate.findViewById(R.id.title_edit).performClick();
        runUntil(rate::isFinishing);

        // Exactly one comment by this user on 302 shows the rating was sent once.
        List<JsonObject> mine = backend.store.select("comments", m -> Store.num(m, "cid") == 302 && Store.num(m, "uid") == 2);
        assertEquals(1, mine.size());
        JsonObject r = mine.get(0);
        assertEquals("泥土与香料，燃烧略偏", Store.str(r, "comment_body"));
        assertEquals(5, Store.num(r, "exterior_score"));
        assertEquals(3, Store.num(r, "burn_score"));
        // The overall score is the mean of the five: (5 + 4 + 3 + 5 + 4) / 5 = 4.2.
        assertEquals(4.2, Store.dbl(r, "colligate_score"), 0.001);
        assertTrue(Store.str(r.getAsJsonArray("imglist").get(0).getAsJsonObject(), "filepath").contains("/uploads/contentimg_"));
        assertTrue(rate.isFinishing());

        // the page hears of the rating and shows it
        runUntil(() -> "已点评".equals(((TextView) detail.findViewById(R.id.txt_rate)).getText().toString()));
        assertEquals("已点评", ((TextView) detail.findViewById(R.id.txt_rate)).getText().toString());
        // The page's average becomes 4.2, this single rating's own mean, without the page being
        // reopened.
        assertEquals("网友评分 4.2", text(detail.findViewById(R.id.list), "网友评分").getText().toString());
    }
}
