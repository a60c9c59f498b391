/*
 * Lets the user pick one of their addresses from a list. `addToList` turns each loaded item into
 * an `Address`, skips any whose id is already listed, and marks the default address as checked.
 * The adapter runs in edit mode, and checking an item ends the screen. It returns the first
 * checked address to the caller with `RESULT_OK`. The empty view and the save button both open the
 * add-address screen, and a successful result for request code 91 reloads the list through
 * `init()`.
 */
package com.welvivik.cigar.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.AddressListAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.Address;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import org.json.JSONObject;

public class SettingAddressSelectActivity extends BaseListActivity {

    @Override
    public void addToList(Object addressObj) {
        Address address;
        // In test mode the items already are `Address` objects; otherwise each one is a
        // `JSONObject` parsed with the shared `gson` instance.
        if (isTestMode) {
            address = (Address) addressObj;
        } else {
            JSONObject addressJsonObject = (JSONObject) addressObj;
            address = Address.getAddressFromJSONObject(gson, addressJsonObject);
        }

        // 判断是否重复添加
        boolean isExist = false;
        // This is a linear scan over `dataList` by id. The first address with a given id stays,
        // and any later one with the same id is dropped.
        for (Object addressItem : dataList) {
            if (address.getId() == ((Address) addressItem).getId()) {
                isExist = true;
                break;
            }
        }
        // The checked state mirrors the address's default flag, so the default address starts out
        // selected in the list.
        address.setChecked(address.isDeafult());
        if (!isExist) {
            dataList.add(address);
        }
    }

    @Override
    public void iniAdapter() {
        adapter = new AddressListAdapter(activity, (java.util.List) dataList, false, true);
        ((AddressListAdapter) adapter).setEditMode(true);
        ((AddressListAdapter) adapter).setOnItemCheckListener(new AddressListAdapter.OnItemCheckListener() {
            @Override
            public void onCheck(View v) {
                // The list is redrawn first, then the first checked address in list order is
                // taken. If no address is checked, the "address" extra is null.
                adapter.notifyDataSetChanged();
                Address checkedAddress = null;
                for (Object addressObj : dataList) {
                    Address address = (Address) addressObj;
                    if (address.isChecked()) {
                        checkedAddress = address;
                        break;
                    }
                }
                Intent data = new Intent();
                data.putExtra("address", checkedAddress);
                // `RESULT_OK` is sent even when `checkedAddress` is null, so the caller must
                // handle a null address.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void afterIniView() {
    }

    @Override
    public void afterIniPage() {
    }

    @Override
    public void iniView() {
        setContentView(R.layout.activity_list_address_select);

        loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
        // When there are no addresses, tapping the empty placeholder goes straight to adding one.
        loadableContainer.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openAddAddress(activity);
            }
        });

        titleView = (TextView) findViewById(R.id.title_title);
        listView = (XListView) findViewById(R.id.list);

        LinearLayout button = (LinearLayout) findViewById(R.id.title_left);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openAddAddress(activity);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are acted on; a cancelled add-address screen leaves the list as
        // it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 91:
                    // 新添加地址后 重新拉取数据
                    init();
                    break;
            }
        }
    }
}
