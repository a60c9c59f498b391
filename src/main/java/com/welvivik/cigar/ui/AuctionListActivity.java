/*
 * Shows a paged list of auctions in an activity. ParseJsonData reads the "list" array and the
 * "maxpage" and "serverTime" values, turns the array into Auction objects through addListAll, and
 * passes the server time to the AuctionAdapter. The handler messages it sends drive the base
 * class's loading and empty states.
 */
package com.welvivik.cigar.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.AuctionAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.Auction;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuctionListActivity extends BaseListActivity {

    /**
     * Set when a page arrives with no rows; it is checked together with autoLoad to choose the
     * delayed message.
     */
    boolean loadedEmpty = false;
    boolean autoLoad = true;

    @Override
    public void ParseJsonData(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                JSONArray array = object.optJSONArray("list");
                // A missing "maxpage" reads as 0, so any page value of 0 or more ends paging. With
                // page 3 and maxpage 3, hasMore becomes false and message 23 is sent.
                if (page >= object.optInt("maxpage")) {
                    hasMore = false;
                    handler.sendEmptyMessage(23);
                }
                if (array.length() > 0) {
                    addListAll(array);
                    handler.sendEmptyMessage(3);
                } else {
                    loadedEmpty = true;
                    // While autoLoad is true, an empty page sends message 1 after a one-second
                    // delay through a new Handler; otherwise message 3 is sent at once.
                    if (autoLoad && loadedEmpty) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(1);
                            }
                        }, 1000);
                    } else {
                        handler.sendEmptyMessage(3);
                    }

                }

                // A missing "serverTime" reads as 0, which is still passed to the adapter.
                long serverTime = object.optLong("serverTime");
                if (adapter != null) {
                    ((AuctionAdapter) adapter).setServerTime(serverTime);
                }

            } catch (Exception e) {
                handler.sendEmptyMessage(2);
            }
        }
    }


    @Override
    public void addListAll(JSONArray array) {
        // Conversion failures are rethrown as RuntimeException, so the catch in ParseJsonData
        // turns them into message 2.
        try {
            dataList.addAll(Auction.getAuctioniSimpleListFromJSONArray(gson, array));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void iniAdapter() {
        adapter = new AuctionAdapter(activity, (List) dataList);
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
    public void addToList(Object object) {

    }


    @Override
    public void afterIniView() {

    }
}
