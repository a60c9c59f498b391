/*
 * Robolectric tests of the address rules against the backend store. The add form refuses a short
 * phone and then a missing area before saving. Choosing another default in the list leaves exactly
 * one default. A picked address replaces the default on the order confirm page and in the stored
 * order. Results from child screens are handed back with receiveResult.
 */
package com.welvivik.cigar.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.welvivik.cigar.ui.OrderConfirmActivity;
import com.welvivik.cigar.ui.SettingAddAddressActivity;
import com.welvivik.cigar.ui.SettingAddressListActivity;
import com.welvivik.cigar.ui.SettingAddressSelectActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;

import server.Store;

/** Addresses: the form's checks, the one default, and picking another address for an order. */
public class AddressRulesTest extends OrdersTestBase {

    @Test
    public void theFormChecksThePhoneAndTheArea() throws Exception {
        login(NEW_BUYER);
        SettingAddAddressActivity form = open(SettingAddAddressActivity.class, null);
        text(form, R.id.address_name).setText("林小林");
        text(form, R.id.address_phone).setText("1390001");
        text(form, R.id.address_detail).setText("鼓楼区中山路1号");
        // A seven-digit phone fails first, and with eleven digits the next check is the area,
        // which was never picked.
        click(form, R.id.save);
        assertEquals("请输入正确手机号", tip());
        text(form, R.id.address_phone).setText("13900011003");
        run(2500);
        click(form, R.id.save);
        assertEquals("请选择地区", tip());
        // Neither refused save stored an address for uid 11003.
        assertEquals(0, backend.store.count("addresses", a -> Store.num(a, "uid") == 11003));
    }

    @Test
    public void settingAnotherDefaultLeavesOneDefault() throws Exception {
        login(BUYER);
        Activity from = open(Activity.class, null);
        ActivityNavigator.openAddressList(from);
        SettingAddressListActivity list = then(SettingAddressListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.list);
        // The index skips the list headers, and +1 is the second row, address 11002, whose check
        // makes it the default and clears 11001.
        rows.getChildAt(rows.getHeaderViewsCount() + 1).findViewById(R.id.check_wrap).performClick();
        run(1500);
        assertEquals("设置成功", tip());
        assertEquals(1, Store.num(backend.store.find("addresses", 11002), "is_default"));
        assertEquals(0, Store.num(backend.store.find("addresses", 11001), "is_default"));
    }

    @Test
    public void theBuyerPicksAnotherAddressForTheOrder() throws Exception {
        login(BUYER);
        OrderConfirmActivity confirm = open(OrderConfirmActivity.class, BuyAndPayTest.confirmIntent(11002, 1));
        assertTrue(str(confirm, R.id.location).contains("杭州"));
        click(confirm, R.id.wrap);
        Intent pick = started();
        SettingAddressSelectActivity select = open(SettingAddressSelectActivity.class, pick);
        ListView rows = (ListView) select.findViewById(R.id.list);
        // Picking a row finishes the selector with a result intent, which is then passed to the
        // confirm page.
        rows.getChildAt(rows.getHeaderViewsCount() + 1).findViewById(R.id.wrap).performClick();
        assertTrue(select.isFinishing());
        shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        run(1500);
        assertEquals("浙江宁波鄞州区天童路8号公司前台", str(confirm, R.id.location));
        click(confirm, R.id.confirm);
        // The order stores only the detail part of the address, while the page shows province and
        // city in front of it.
        assertEquals(1, backend.store.count("orders", o -> Store.str(o, "address").equals("鄞州区天童路8号公司前台")));
    }
}
