/*
 * Changes a cart quantity, marks the row and settles. It checks the stored quantity, the bar's
 * count and total, and the intent that opens the order confirm screen. The cart row is stored
 * under id 10401, while the item it carries is cid 10003, so the two ids are checked in different
 * places.
 */
package com.welvivik.cigar.trade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.welvivik.cigar.model.CartItem;
import com.welvivik.cigar.ui.CartActivity;
import com.welvivik.cigar.ui.OrderConfirmActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** The cart: raise a quantity, mark the row, see the total with the freight, settle (to the order confirm screen). */
public class CartTest extends TradeTestBase {

    @Test
    public void changeQuantityAndSettle() throws Exception {
        login("雪茄客");
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        run(3000);
        TextView title = text(root(cart), "西班牙雪松木保湿盒");
        android.view.View row = cart.findViewById(R.id.wrap);
        // findViewById returns the first row, and its plus button must raise the stored buy_num to
        // 2.
        row.findViewById(R.id.btn_add).performClick();
        run(1500);
        assertEquals(2, backend.store.find("cart", 10401).get("buy_num").getAsInt());

        row.performClick(); // mark it for buying
        run(2000);
        shot(cart, "trade-cart");
        assertEquals("结算(1)", ((TextView) cart.findViewById(R.id.bar_submit_n)).getText().toString());
        assertEquals("￥808.0", ((TextView) cart.findViewById(R.id.bar_price_count_n)).getText().toString()); // 2 x 399 + 10 freight

        cart.findViewById(R.id.bar_submit_n).performClick();
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The confirm screen receives the marked items as a serialized list, and the quantity must
        // match the one raised above.
        @SuppressWarnings("unchecked")
        ArrayList<CartItem> items = (ArrayList<CartItem>) confirm.getSerializableExtra("cartItems");
        assertEquals(10003, items.get(0).getCid());
        assertEquals(2, items.get(0).getBuy_num());
    }
}
