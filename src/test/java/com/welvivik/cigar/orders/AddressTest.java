/*
 * Robolectric test that walks a buyer with no addresses through adding one and deleting it,
 * checking both the screens and the backend store. Each child screen is opened from the intent its
 * parent started. Its result intent goes back to the parent with receiveResult, innermost first:
 * city to province, province to form, form to list.
 */
package com.welvivik.cigar.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.welvivik.cigar.ui.MineEditCityActivity;
import com.welvivik.cigar.ui.MineEditLocationActivity;
import com.welvivik.cigar.ui.SettingAddAddressActivity;
import com.welvivik.cigar.ui.SettingAddressListActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;

import java.util.List;

import server.Store;

/** Manage shipping addresses: add one (its area from the province and city pickers), see it, delete it. */
public class AddressTest extends OrdersTestBase {

    @Test
    public void aNewBuyerAddsAnAddressAndDeletesIt() throws Exception {
        login(NEW_BUYER);
        Activity from = open(Activity.class, null);
        ActivityNavigator.openAddressList(from);
        SettingAddressListActivity list = then(SettingAddressListActivity.class);
        assertEquals("还没有收货地址，点击添加", str(list, R.id.loadableEmpty_txt));

        click(list, R.id.save);
        Intent add = started();
        SettingAddAddressActivity form = open(SettingAddAddressActivity.class, add);
        assertEquals("新增收货地址", str(form, R.id.title_title));
        text(form, R.id.address_name).setText("林小林");
        text(form, R.id.address_phone).setText("13900011003");
        text(form, R.id.address_detail).setText("鼓楼区中山路1号");
        click(form, R.id.address_area); // the area picker: province, then city
        Intent area = started();
        MineEditLocationActivity provinces = open(MineEditLocationActivity.class, area);
        click(provinces, "浙江");
        Intent cityPick = started();
        MineEditCityActivity cities = open(MineEditCityActivity.class, cityPick);
        // The city screen finishes after a delay, so run(2500) comes before checking it.
        click(cities, "杭州");
        run(2500);
        assertTrue(cities.isFinishing());
        // The province screen gets the city result first, so its own result carries both for the
        // form, shown as 浙江 杭州.
        shadowOf(provinces).receiveResult(cityPick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        shadowOf(form).receiveResult(area, Activity.RESULT_OK, shadowOf(provinces).getResultIntent());
        assertEquals("浙江 杭州", str(form, R.id.address_area_txt));
        click(form, R.id.save);
        run(1000);

        List<JsonObject> mine = backend.store.select("addresses", a -> Store.num(a, "uid") == 11003);
        assertEquals(1, mine.size());
        assertEquals("杭州", Store.str(mine.get(0), "city"));
        // The first address a buyer saves is stored as the default.
        assertEquals(1, Store.num(mine.get(0), "is_default"));
        assertTrue(form.isFinishing());
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        run(1500);
        ListView rows = (ListView) list.findViewById(R.id.list);
        // The list row joins province, city and detail with no spaces.
        assertTrue(contains(rows, "浙江杭州鼓楼区中山路1号"));

        // Tapping 删除 removes the address from the store.
        click(list, "删除");
        assertEquals(0, backend.store.count("addresses", a -> Store.num(a, "uid") == 11003));
    }
}
