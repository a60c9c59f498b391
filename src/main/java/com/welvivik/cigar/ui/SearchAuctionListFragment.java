/*
 * A search result list for auctions: every item in a returned JSON array is turned into an Auction
 * and appended to dataList, which AuctionAdapter displays.
 */
package com.welvivik.cigar.ui;

import com.welvivik.cigar.adapter.AuctionAdapter;
import com.welvivik.cigar.model.Auction;

import java.util.List;

import org.json.JSONArray;

public class SearchAuctionListFragment extends SearchBaseListFragment {

    @Override
    public void parseItems(JSONArray ja) {
        try {
        dataList.addAll(Auction.getAuctioniSimpleListFromJSONArray(context, ja)); } catch (Exception e) {
            
        }
    }

    @Override
    public String buildSearchUrl(String keyword) {
        // The keyword is encoded, or left empty when null, while token and page stay as %s format
        // placeholders.
        return "http://api.cigarapp.example/app/conlist.php?action=conlist&contype=7&ver=android_2.8&keywords=" + (keyword == null ? "" : encodeKeyword(keyword)) + "&token=%s&page=%s";
    }

    @Override
    public void addItem(Object obj) {
        
    }

    @Override
    public void createAdapter() {
        adapter = new AuctionAdapter(activity, (List) dataList);
        
    }
}
