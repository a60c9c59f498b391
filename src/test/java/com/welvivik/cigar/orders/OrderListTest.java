/*
 * Checks the buyer's and the seller's order lists and the refund list, each opened through the
 * navigator the way the Mine tab opens them. states() reads the order statuses from whichever
 * pager tab is current, so each check follows a tab click and compares against a list of statuses.
 * The buyer sees all six of his orders, only the paid one under awaiting shipment with a refund
 * button, and one refund entry; the seller's awaiting-payment tab lists both unpaid orders with a
 * price-change button.
 */
package com.welvivik.cigar.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.ui.OrderBuyerListActivity;
import com.welvivik.cigar.ui.OrderListActivity;
import com.welvivik.cigar.ui.OrderSellerListActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Browse my orders as buyer or seller, by status (the Mine tab's order entries). */
public class OrderListTest extends OrdersTestBase {

    /** The states of the orders in the list of the tab shown now. */
    static List<Integer> states(Activity a) {
        // The pager's adapter returns the fragment for the selected tab, and that fragment's list
        // holds the rows.
        ViewPager pager = (ViewPager) a.findViewById(R.id.search_viewpager);
        BaseListFragment page = (BaseListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        ListAdapter rows = page.getListView().getAdapter();
        List<Integer> out = new ArrayList<Integer>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows that are not Order objects are skipped, so only real orders add a status.
            if (rows.getItem(i) instanceof Order) out.add(((Order) rows.getItem(i)).getOrder_status());
        }
        return out;
    }

    @Test
    public void theBuyerSeesHisOrdersByStatusAndTheSellerHisSales() throws Exception {
        login(BUYER);
        Activity from = open(Activity.class, null);
        ActivityNavigator.openBuyerOrders(from, BUYER_ID, BUYER);
        OrderBuyerListActivity buyer = then(OrderBuyerListActivity.class);
        assertEquals("我买到的", str(buyer, R.id.title_title));
        assertEquals("[0, 0, 5, 6, 3, 7]", states(buyer).toString()); // newest first

        click(buyer, "待发货");
        // Under the awaiting-shipment tab only the paid order, status 5, remains.
        assertEquals("[5]", states(buyer).toString());
        assertTrue(find(buyer.getWindow().getDecorView(), "退款") != null); // a paid order offers the buyer a refund

        ActivityNavigator.openRefundOrders(from, BUYER_ID, BUYER);
        OrderListActivity refunds = then(OrderListActivity.class);
        assertEquals("退款/售后", str(refunds, R.id.title_title));
        assertTrue(contains(refunds.findViewById(R.id.list), "退款/退货中"));
        // Header and footer views are subtracted from the adapter count, which leaves exactly one
        // real refund row.
        assertEquals(1, ((ListView) refunds.findViewById(R.id.list)).getAdapter().getCount() - ((ListView) refunds.findViewById(R.id.list)).getHeaderViewsCount() - ((ListView) refunds.findViewById(R.id.list)).getFooterViewsCount());

        // Logging in as the seller switches the current user; the same starting activity is
        // reused.
        login(SELLER);
        ActivityNavigator.openSellerOrders(from, SELLER_ID, SELLER);
        OrderSellerListActivity seller = then(OrderSellerListActivity.class);
        click(seller, "待付款");
        // The seller's awaiting-payment tab holds both unpaid orders, status 0.
        assertEquals("[0, 0]", states(seller).toString());
        assertTrue(find(seller.getWindow().getDecorView(), "修改价格") != null);
    }
}
