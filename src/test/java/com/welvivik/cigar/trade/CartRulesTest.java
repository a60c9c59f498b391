/*
 * Checks the limits the cart keeps on what can be bought and how much. Adding one item four times
 * against a stock of three is refused on the last tap, and the stored quantity stays at three.
 * Goods that are sold out or not yet on sale change the detail screen's buttons, and the server
 * refuses them too. The second test checks the lower bound of one on a quantity and the deletion
 * of a marked row in edit mode.
 */
package com.welvivik.cigar.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.welvivik.cigar.ui.CartActivity;
import com.welvivik.cigar.ui.TradeDetailActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The cart's rules: stock, goods not on sale yet or sold out, quantities of at least one, deleting rows. */
public class CartRulesTest extends TradeTestBase {

    @Test
    public void stockAndSaleTimeLimitTheCart() throws Exception {
        login("雪茄客");
        TradeDetailActivity ib = Robolectric.buildActivity(TradeDetailActivity.class, new Intent().putExtra("id", 10004)).setup().get();
        run(2500);
        for (int i = 0; i < 4; i++) { // 3 in stock
            ib.findViewById(R.id.btn_add_cart).performClick();
            run(800);
        }
        assertEquals("库存不足", tip());
        // Repeated adds are counted on the first cart row of that item, and its buy_num stops at
        // the stock of 3.
        assertEquals(3, backend.store.select("cart", c -> c.get("cid").getAsInt() == 10004).get(0).get("buy_num").getAsInt());

        TradeDetailActivity soldOut = Robolectric.buildActivity(TradeDetailActivity.class, new Intent().putExtra("id", 10002)).setup().get();
        run(2500);
        assertEquals(View.GONE, soldOut.findViewById(R.id.btn_add_cart).getVisibility());
        assertEquals("已售空", ((Button) soldOut.findViewById(R.id.btn_submit)).getText().toString());
        TradeDetailActivity later = Robolectric.buildActivity(TradeDetailActivity.class, new Intent().putExtra("id", 10005)).setup().get();
        run(2500);
        // For goods not yet on sale the button shows their start, so only the end of the text is
        // checked, not the time itself.
        assertTrue(((Button) later.findViewById(R.id.btn_submit)).getText().toString().endsWith("开始"));
        assertTrue(call("http://api.shop.example/app/shopcart.php?action=addCart&cid=10005&num=1&token=" + backend.tokenFor("雪茄客")).contains("商品还未开售"));
    }

    @Test
    public void quantityStaysAtLeastOneAndRowsDelete() throws Exception {
        login("雪茄客");
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        run(2500);
        View row = cart.findViewById(R.id.wrap);
        row.findViewById(R.id.btn_minus).performClick();
        // No run is needed, because the minimum of one is checked on the screen before any
        // request.
        assertEquals("已经是最少数量了", tip());

        cart.findViewById(R.id.title_edit).performClick(); // edit mode: rows mark for deleting
        row.performClick();
        run(500);
        assertEquals("删除(1)", ((android.widget.TextView) cart.findViewById(R.id.bar_submit)).getText().toString());
        cart.findViewById(R.id.bar_submit).performClick();
        run(3000);
        // Deleting the one marked row leaves user 1 with no cart rows at all.
        assertEquals(0, backend.store.count("cart", c -> c.get("uid").getAsInt() == 1));
    }
}
