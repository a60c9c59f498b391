/*
 * Opens the points screen for a V1 user and compares it with the backend store: growth and usable
 * points, the gap to the next level, six level labels, a pair of texts for each earning rule, and
 * the commended gifts. It then clicks the rule, more, records and first-gift views and checks each
 * intent they start.
 */
package com.welvivik.cigar.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.welvivik.cigar.ui.GiftDetailActivity;
import com.welvivik.cigar.ui.GiftListActivity;
import com.welvivik.cigar.ui.GiftOrderlListActivity;
import com.welvivik.cigar.ui.PointsActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;

import java.util.List;

/** The points balance, the level bar and the ways to earn points. */
public class PointsTest extends WalletTestBase {

    @Test
    public void pointsScreenShowsTheBalanceLevelAndEarningRulesAndLeadsOn() throws Exception {
        login("茄友小王"); // V1, 120 growth points
        ActivityNavigator.openPoints(host());
        PointsActivity points = next(PointsActivity.class);
        run(1500);

        assertEquals("积分商城", text(points, R.id.title_title));
        assertEquals("成长积分: " + user(2).get("growth_value").getAsInt(), text(points, R.id.lv_points));
        assertEquals("(可使用积分" + user(2).get("integral").getAsInt() + "分)", text(points, R.id.title_points));
        // 120 growth points plus the 380 still missing puts the V2 threshold shown here at 500.
        assertEquals("还差380分升级到V2,更多会员福利在等你哦~", text(points, R.id.lv_desc));
        List<String> levels = texts(points.findViewById(R.id.lv_state_bar));
        assertEquals("[V0, V1, V2, V3, V4, V5]", levels.toString());

        List<String> rules = texts(points.findViewById(R.id.rule_wrap));
        // Each rule shows two texts, its name and its points, so the text count is twice the
        // number of rule rows.
        assertEquals(backend.store.table("pointRules").size() * 2, rules.size());
        assertTrue(rules.toString(), rules.containsAll(java.util.Arrays.asList("每日签到", "+5分", "邀请好友", "+50分")));

        RecyclerView gifts = points.findViewById(R.id.product_list);
        // The adapter counts one extra item for the footer, so three commended gifts give four
        // items.
        assertEquals(3 + 1, gifts.getAdapter().getItemCount()); // the commended gifts and the footer
        assertTrue(texts(gifts).contains("不锈钢雪茄剪"));

        points.findViewById(R.id.title_rule).performClick();
        Intent rule = shadowOf(app).getNextStartedActivity();
        // Only the integral_rule.html part of the started URI is checked.
        assertTrue(rule.toUri(0), rule.toUri(0).contains("integral_rule.html"));
        points.findViewById(R.id.title_more).performClick();
        assertEquals(GiftListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        points.findViewById(R.id.title_edit).performClick();
        assertEquals(GiftOrderlListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ((ViewGroup) gifts.getChildAt(0)).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(GiftDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(12001, detail.getIntExtra("id", 0));
    }
}
