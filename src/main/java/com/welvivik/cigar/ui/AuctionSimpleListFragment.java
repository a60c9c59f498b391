/*
 * Fragment form of the simple auction list, using the base fragment's dataList, adapter, handler,
 * page and hasMore. createContentView inflates the default list layout, and createAdapter binds an
 * AuctionAdapter2 to dataList. parseResponse turns each JSON page into Auction objects through
 * addItem, which skips ids already present. It then signals the handler and forwards the server
 * time to the adapter.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welvivik.cigar.adapter.AuctionAdapter2;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Auction;
import com.welvivik.cigar.model.BaseObject;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuctionSimpleListFragment extends BaseListFragment {
    /**
     * Left empty; the layout and views are set up in createContentView instead.
     */
    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    @Override
    public void initData() {

    }

    @Override
    public void addItem(Object obj) {
        JSONObject object = (JSONObject) obj;
        // Builds the Auction with the fragment's context, where the activity version passes its
        // gson instance.
        BaseObject auction = Auction.getAuctionFromJSONObject(context, object);
        // skip auctions that are already in the list
        boolean isNew = true;
        // Each new item is compared with every stored one, e.g. 20 held entries mean up to 20 id
        // checks per incoming auction.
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
    public void createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_default, container, false);
        loadableContainer = (LoadableContainer) rootView.findViewById(R.id.loadableContainer);
        listView = (XListView) rootView.findViewById(R.id.list);
    }

    @Override
    public void createAdapter() {
        // Binds the adapter to the same dataList that addItem fills.
        adapter = new AuctionAdapter2(activity, (List) dataList);
    }

    @Override
    public void parseResponse(String success) {
        // A null or empty body is ignored without sending any handler message.
        if (!TextUtils.isEmpty(success)) {
            try {
                JSONObject mJsonObject = new JSONObject(success);
                JSONArray dataArray = mJsonObject.optJSONArray("list");

                // With no maxpage field optInt returns 0, so any page number of 0 or more ends
                // paging and sends message 23.
                if (page >= mJsonObject.optInt("maxpage")) {
                    hasMore = false;
                    handler.sendEmptyMessage(23);
                }

                // A missing "list" array makes length() throw on null, so the catch sends message
                // 2 instead of 1 or 3.
                if (dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        addItem(dataArray.getJSONObject(i));
                    }
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(1);
                }

                // A missing serverTime becomes 0; the cast holds because createAdapter always
                // builds an AuctionAdapter2.
                long serverTime = mJsonObject.optLong("serverTime");
                if(adapter!=null){
                    ((AuctionAdapter2)adapter).setServerTime(serverTime);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(2);
            }
        }
    }
}
