package com.welvivik.cigar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvivik.cigar.ui.CardStatusListActivity;
import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.MemberHomeNewActivity;
import com.welvivik.cigar.ui.MessageActivityNew;
import com.welvivik.cigar.ui.OrderBuyerListActivity;
import com.welvivik.cigar.ui.OrderDetailActivity;
import com.welvivik.cigar.ui.PostDetailActivity;
import com.welvivik.cigar.ui.UserListActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.Prefs;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** What one screen does reaches the screens open behind it through the app's broadcasts. */
public class BroadcastsTest extends SettingsTest {

    /** The shown text view with this text under root (lists laid out first), or null. */
    static TextView shown(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof ListView) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 20000);
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = shown(((ViewGroup) root).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    static TextView shown(Activity a, String text) {
        return shown(a.getWindow().getDecorView(), text);
    }

    /** Taps the text (in the dialog showing now, else in the screen) where a finger would: its clickable ancestor. */
    static void tap(Activity a, String text) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() ? shown(d.getWindow().getDecorView(), text) : null;
        if (v == null) v = shown(a, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        click(v);
    }

    static JsonObject row(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    /** The view with the id in the list row that shows the text. */
    static View inRow(Activity a, String text, int id) {
        View row = shown(a, text);
        while (row.findViewById(id) == null) row = (View) row.getParent();
        return row.findViewById(id);
    }

    /** Following a fan from his home page shows in my fans list behind; deleting my post there drops it from my page behind. */
    @Test
    public void userAndArticleChangesReachTheListsBehind() throws Exception {
        login("雪茄客");
        ActivityNavigator.openFans(host(), 1, "雪茄客");
        UserListActivity fans = next(UserListActivity.class);
        run(1500);
        assertEquals("关注", ((TextView) inRow(fans, "茄友小王", R.id.follow_txt)).getText().toString());
        tap(fans, "茄友小王");
        MemberHomeNewActivity his = next(MemberHomeNewActivity.class);
        run(1500);
        click(his.findViewById(R.id.fragment_post_container).findViewById(R.id.add_focus));
        assertTrue(backend.store.follows(1, 2));
        assertEquals("已关注", ((TextView) inRow(fans, "茄友小王", R.id.follow_txt)).getText().toString());

        login("茄友小王");
        ActivityNavigator.openMemberPosts(host(), 2, "茄友小王");
        MemberHomeNewActivity mine = next(MemberHomeNewActivity.class);
        run(1500);
        tap(mine, "剪茄小视频");
        PostDetailActivity post = next(PostDetailActivity.class);
        run(2500);
        click(post.findViewById(R.id.btn_share));
        tap(post, "删除");
        assertNull(backend.store.find("content", 7003));
        assertTrue(post.isFinishing());
        assertNull(shown(mine, "剪茄小视频"));
        assertNotNull(shown(mine, "我的保湿柜全景"));
    }

    /** Cancelling an order on its page takes it off the unpaid tab of the order list behind. */
    @Test
    public void anOrderChangeReloadsTheOrderListBehind() throws Exception {
        login("买家阿明");
        ActivityNavigator.openBuyerOrders(host(), 11001, "买家阿明");
        OrderBuyerListActivity orders = next(OrderBuyerListActivity.class);
        run(1500);
        tap(orders, "待付款");
        assertNotNull(shown(orders, "帕特加斯 D4 整盒(25支)"));
        tap(orders, "高希霸世纪6号 单支");
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        run(1500);
        tap(detail, "取消订单");
        tap(detail, "确定");
        assertEquals(2, backend.store.find("orders", 11001).get("order_status").getAsInt());
        ViewPager tabs = (ViewPager) orders.findViewById(R.id.search_viewpager);
        View unpaid = ((FragmentStatePagerAdapter) tabs.getAdapter()).getItem(tabs.getCurrentItem()).getView();
        assertNull(shown(unpaid, "高希霸世纪6号 单支"));
        assertNotNull(shown(unpaid, "帕特加斯 D4 整盒(25支)"));
    }

    /** The main screen behind: its Mine badge goes when the last unread box is removed in the message centre,
     * and a coupon's 立即使用 turns it to the trade tab. */
    @Test
    public void theMainScreenFollowsTheMessageCentreAndTheCoupons() throws Exception {
        login("小雨");
        synchronized (backend.store) { // one unread comment for 小雨, and a coupon she got yesterday
            backend.store.insert("notices", row("{id:16001,msgtype:'comment',uid:2,touid:4,content:'这支不错',isread:0}"));
            backend.store.insert("couponsGot", row("{couponId:12002,uid:4,get_time:" + (System.currentTimeMillis() / 1000 - 86400) + "}"));
        }
        Prefs.SignInPrefs.saveLastCardTime(app, System.currentTimeMillis());
        MainActivity main = open(MainActivity.class);
        run(1500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_noRead_all).getVisibility());

        MessageActivityNew centre = open(MessageActivityNew.class);
        run(1500);
        inRow(centre, "评论", R.id.chat_wrap).performLongClick();
        tap(centre, "确定");
        assertNull(backend.store.find("notices", 16001));
        assertEquals(View.GONE, main.findViewById(R.id.mine_noRead_all).getVisibility());

        CardStatusListActivity cards = open(CardStatusListActivity.class);
        run(1500);
        ((ViewGroup) cards.findViewById(R.id.tab_wrap)).getChildAt(1).performClick();
        run(1500);
        tap(cards, "立即使用");
        assertTrue(cards.isFinishing());
        assertEquals(R.id.index_tab_trade, ((RadioGroup) main.findViewById(R.id.tabs_rg)).getCheckedRadioButtonId());
        assertEquals(4, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
    }
}
