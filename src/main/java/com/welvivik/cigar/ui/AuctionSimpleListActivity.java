/*
 * Shows a paged list of auctions in an activity. The base list class supplies the shared dataList,
 * adapter, handler, page and hasMore fields. This subclass inflates the default list layout and
 * builds an AuctionAdapter2 over dataList. ParseJsonData sends each JSON entry through addToList,
 * which drops ids already held. It then reports to the handler and passes the server time on to
 * the adapter.
 */
package com.welvivik.cigar.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.AuctionAdapter2;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.Auction;
import com.welvivik.cigar.model.BaseObject;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuctionSimpleListActivity extends BaseListActivity {
    @Override
    public void iniAdapter() {
        // The adapter is given the same dataList that addToList appends to, so rows added later
        // come from that list.
        adapter = new AuctionAdapter2(activity, (List) dataList);
    }

    @Override
    public void iniView() {
        setContentView(R.layout.activity_list_default);

        loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
        titleView = (TextView) findViewById(R.id.title_title);
        listView = (XListView) findViewById(R.id.list);
        LinearLayout backBtn = (LinearLayout) findViewById(R.id.title_left);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void addToList(Object obj) {
        JSONObject object = (JSONObject) obj;
        BaseObject auction = Auction.getAuctionFromJSONObject(gson, object);
        // skip auctions that are already in the list
        boolean isNew = true;
        // Linear scan over everything already held, so a page of n items against m stored entries
        // costs about n*m comparisons; e.g. a second page of 10 against 10 held makes up to 100 id
        // checks.
        for (Object auction2 : dataList) {
            if (auction.getId() == ((Auction) auction2).getId()) {
                isNew = false;
                break;
            }
        }
        if (isNew) {
            dataList.add(auction);
        }
    }

    @Override
    public void ParseJsonData(String success) {
        // A null or empty response is ignored: no handler message is sent and the list is
        // untouched.
        if (!TextUtils.isEmpty(success)) {
            try {
                JSONObject mJsonObject = new JSONObject(success);
                JSONArray dataArray = mJsonObject.optJSONArray("list");

                // Paging stops once the current page reaches maxpage; if maxpage is missing,
                // optInt yields 0, so e.g. page 1 >= 0 marks it as the last page.
                if (page >= mJsonObject.optInt("maxpage")) {
                    hasMore = false;
                    handler.sendEmptyMessage(23);
                }

                // If "list" is absent, optJSONArray returns null and the length call throws, which
                // the catch below reports as message 2.
                if (dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        addToList(dataArray.getJSONObject(i));
                    }
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(1);
                }

                // optLong gives 0 when serverTime is missing; the adapter gets the value only
                // after this page's rows are added.
                long serverTime = mJsonObject.optLong("serverTime");
                if(adapter!=null){
                    ((AuctionAdapter2)adapter).setServerTime(serverTime);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void afterIniPage() {
    }

    @Override
    public void afterIniView() {
    }

}
