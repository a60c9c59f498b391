package com.welvivik.cigar.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.welvivik.cigar.ui.CigarDetailActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;

import server.Store;

/** A cigar's page: its sizes, attributes, the averaged ratings and the comments with their scores and replies. */
public class CigarDetailTest extends CatalogueTestBase {

    @Test
    public void showsTheCigarItsRatingsAndComments() throws Exception {
        login("雪茄客");
        ActivityNavigator.openCigarDetailById(host(), 301); // as the cigar lists open it
        CigarDetailActivity activity = next(CigarDetailActivity.class);
        run(2500);

        ListView list = (ListView) activity.findViewById(R.id.list);
        layoutList(list);
        assertTrue(shows(list, "高希霸 贝伊可52"));
        assertTrue(shows(list, "4 11/16"));
        assertTrue(shows(list, "茄衣"));
        // one rating in the stand-in (5, 4, 5, 5, 5): its scores are the cigar's
        assertEquals("网友评分 4.8", text(list, "网友评分").getText().toString());
        View blockRow = activity.findViewById(R.id.scoreBlock);
        assertEquals("4.0分", ((android.widget.TextView) blockRow.findViewWithTag("score")).getText().toString());

        assertTrue(shows(list, "贝伊可52的油润度极高"));
        assertTrue(shows(list, "古巴老李"));
        assertTrue(shows(list, "4.8分"));
        assertTrue(shows(list, "价格太高了"));
        assertTrue(shows(list, "等雪茄节的时候看看")); // the reply under it

        JsonObject cigar = backend.store.find("content", 301);
        assertEquals(1501, Store.num(cigar, "hits"));
        assertEquals(1, backend.store.count("history", h -> Store.num(h, "uid") == 1 && Store.num(h, "cid") == 301));
    }
}
