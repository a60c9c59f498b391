/*
 * Redeems a points gift through the list, detail and confirm screens. It then checks the points,
 * stock and gift order in the backend store, and the exchange-records screen that follows. The
 * address is supplied by answering the confirm screen's add-address request with a result intent,
 * without running that screen. The second test checks that sold-out and expired gifts disable the
 * button, and that a user short of points is refused with nothing changed.
 */
package com.welvivik.cigar.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvivik.cigar.model.Address;
import com.welvivik.cigar.ui.GiftConfirmActivity;
import com.welvivik.cigar.ui.GiftDetailActivity;
import com.welvivik.cigar.ui.GiftListActivity;
import com.welvivik.cigar.ui.GiftOrderlListActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** Redeeming a points gift and the exchange records. */
public class GiftTest extends WalletTestBase {

    private GiftDetailActivity detail(int id) {
        // The gift screen is opened from host(), and the next started GiftDetailActivity is taken;
        // the wait lets it load before callers read its button.
        ActivityNavigator.openGiftDetail(host(), id);
        GiftDetailActivity detail = next(GiftDetailActivity.class);
        run(1000);
        return detail;
    }

    /** The address the add-address screen (the orders area's) hands back. */
    private static void giveAddress(GiftConfirmActivity confirm) throws Exception {
        confirm.findViewById(R.id.empty_address).performClick();
        Intent opened = shadowOf(confirm).getNextStartedActivityForResult().intent;
        Address a = Address.getAddressFromJSONObject(new com.google.gson.Gson(), new JSONObject(
                "{\"id\":1,\"consignee\":\"王雪茄\",\"province\":\"北京\",\"city\":\"北京\",\"address\":\"朝阳区三里屯路1号\",\"tel\":\"13800000001\",\"zipcode\":\"100027\"}"));
        // Answers the request captured above with RESULT_OK and the parsed address, as if the
        // add-address screen had returned it.
        shadowOf(confirm).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("address", a));
    }

    @Test
    public void redeemingAGiftSpendsThePointsAndShowsInTheExchangeRecords() throws Exception {
        login("雪茄客");
        ActivityNavigator.openPointsGifts(host());
        GiftListActivity list = next(GiftListActivity.class);
        run(1500);
        List<String> shown = texts(list.findViewById(R.id.list));
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("不锈钢雪茄剪", "800积分", "雪松木保湿盒", "三火直冲打火机", "陶瓷烟灰缸", "已过期")));

        ((View) viewWithText(list.findViewById(R.id.list), "不锈钢雪茄剪").getParent()).performClick();
        GiftDetailActivity detail = next(GiftDetailActivity.class);
        run(1000);
        assertEquals("800积分", text(detail, R.id.points));
        assertEquals("限量2个，剩余20个", text(detail, R.id.count_hint));
        assertEquals("立即兑换", text(detail, R.id.confirm));

        detail.findViewById(R.id.confirm).performClick();
        GiftConfirmActivity confirm = next(GiftConfirmActivity.class);
        run(1000);
        assertEquals("不锈钢雪茄剪", text(confirm, R.id.title));
        assertEquals("800积分", text(confirm, R.id.price));
        giveAddress(confirm);
        assertEquals("王雪茄", text(confirm, R.id.name));
        confirm.findViewById(R.id.confirm).performClick();
        run(1000);
        assertEquals("订单提交成功", tip());
        run(2500);
        assertTrue(confirm.isFinishing());

        JsonObject me = user(1), gift = backend.store.find("gifts", 12001);
        // After 800 points are spent the integral is 400, so the user started with 1200; the
        // gift's stock drops from 20 to 19.
        assertEquals(400, me.get("integral").getAsInt());
        assertEquals(19, gift.get("goods_num").getAsInt());
        List<JsonObject> orders = backend.store.select("giftorders", o -> o.get("uid").getAsInt() == 1 && o.get("gid").getAsInt() == 12001);
        assertEquals(1, orders.size());
        assertEquals("朝阳区三里屯路1号", orders.get(0).get("address").getAsString());

        // After the order succeeds, the records screen is taken as the next started activity; no
        // click opens it in this test.
        GiftOrderlListActivity records = next(GiftOrderlListActivity.class);
        run(1500);
        assertEquals("兑换明细", text(records, R.id.title_title));
        shown = texts(records.findViewById(R.id.list));
        // The new cutter order must be listed above the older lighter order.
        assertTrue(shown.toString(), shown.indexOf("不锈钢雪茄剪") >= 0 && shown.indexOf("不锈钢雪茄剪") < shown.indexOf("三火直冲打火机"));
        assertTrue(shown.containsAll(java.util.Arrays.asList("审核中", "800分", "已发货", "500分")));
    }

    @Test
    public void soldOutOrExpiredGiftsCantBeRedeemedAndTooFewPointsAreTurnedDown() throws Exception {
        login("茄友小王");
        TextView button = detail(12003).findViewById(R.id.confirm);
        assertEquals("已兑完", button.getText().toString());
        assertFalse(button.isEnabled());
        button = detail(12004).findViewById(R.id.confirm);
        assertEquals("已过期", button.getText().toString());
        assertFalse(button.isEnabled());

        GiftDetailActivity detail = detail(12001);
        detail.findViewById(R.id.confirm).performClick();
        GiftConfirmActivity confirm = next(GiftConfirmActivity.class);
        run(1000);
        confirm.findViewById(R.id.confirm).performClick();  // no address yet: the add-address screen is offered
        clickInDialog("马上去添加地址");
        // Takes the add-address start that the dialog button triggered out of the started list.
        // giveAddress then reads its own request from the for-result list.
        shadowOf(app).getNextStartedActivity();
        giveAddress(confirm);
        confirm.findViewById(R.id.confirm).performClick();
        run(1000);
        assertEquals("积分不足", tip());
        assertFalse(confirm.isFinishing());
        // 150 points are too few for the 800-point gift, and both the user's points and the gift's
        // stock of 20 stay unchanged.
        assertEquals(150, user(2).get("integral").getAsInt());
        assertEquals(20, backend.store.find("gifts", 12001).get("goods_num").getAsInt());
    }
}
