/*
 * Opens a goods' detail screen directly with an id extra and adds the goods to the cart, then
 * checks the row written to the backend store. It then presses the ask button and checks the chat
 * screen intent that this starts.
 */
package com.welvivik.cigar.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.welvivik.cigar.model.Goods;
import com.welvivik.cigar.ui.MessagePageNewActivity;
import com.welvivik.cigar.ui.TradeDetailActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A goods' detail: add it to the cart, ask its seller about it. */
public class TradeDetailTest extends TradeTestBase {

    @Test
    public void addToCartAndAskTheSeller() throws Exception {
        login("雪茄客");
        TradeDetailActivity detail = Robolectric.buildActivity(TradeDetailActivity.class,
                new Intent().putExtra("id", 10001)).setup().get();
        run(3000);
        shot(detail, "trade-goods-detail");
        assertTrue(shows(root(detail), "高希霸 世纪6号 木盒25支"));
        assertEquals("1880", ((android.widget.TextView) detail.findViewById(R.id.price)).getText().toString());

        detail.findViewById(R.id.btn_add_cart).performClick();
        run(2000);
        // get(0) throws if there is no cart row for user 1 and goods 10001, so this lookup itself
        // asserts that the add took place.
        JsonObject row = backend.store.select("cart", c -> c.get("uid").getAsInt() == 1 && c.get("cid").getAsInt() == 10001).get(0);
        assertEquals(1, row.get("buy_num").getAsInt());

        detail.findViewById(R.id.btn_submit).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(MessagePageNewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(3, chat.getIntExtra("toUserId", 0));
        assertEquals(10001, ((Goods) chat.getSerializableExtra("goods")).getGoods_id());
    }
}
