/*
 * Shows a list of auction prices in an activity. addToList parses each JSON object into an
 * AuctionPrice and skips any whose id is already in dataList, and AuctionPriceAdapter renders the
 * list. iniView sets the default list layout and a back button that finishes the activity.
 */
package com.welvivik.cigar.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.AuctionPriceAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.AuctionPrice;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

public class AuctionPriceListActivity extends BaseListActivity {

    @Override
    public void addToList(Object object) {
        AuctionPrice price = AuctionPrice.getAuctionPriceFromJSONObject(gson, (JSONObject) object);
        // Each new price is checked against every existing entry by id, so reloading a page that
        // overlaps earlier ones adds no duplicates. The cost grows with the list size for each
        // item added.
        boolean isExists = false;
        for (Object obj : dataList) {
            if (price.getId() == ((AuctionPrice) obj).getId()) {
                isExists = true;
                break;
            }
        }
        if (!isExists) {
            dataList.add(price);
        }
    }

    @Override
    public void iniAdapter() {
        adapter = new AuctionPriceAdapter(activity, (List) dataList);
    }

    @Override
    public void iniView() {
        setContentView(R.layout.activity_list_default);
        loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
        titleView = (TextView) findViewById(R.id.title_title);
        listView = (XListView) findViewById(R.id.list);
        ((LinearLayout) findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void afterIniPage() {

    }

    @Override
    public void afterIniView() {

    }
}
