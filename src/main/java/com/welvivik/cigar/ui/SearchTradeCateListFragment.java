/*
 * Search list fragment for auction categories: each JSON element becomes an AuctionCate shown
 * through AuctionCateAdapter2. buildSearchUrl appends the encoded keyword with token and page
 * placeholders, and parseResponse reads data.letterList and data.maxpage from the reply, then
 * reports the outcome to the handler.
 */
package com.welvivik.cigar.ui;

import android.text.TextUtils;

public class SearchTradeCateListFragment extends com.welvivik.cigar.ui.SearchBaseListFragment {
    
    @Override
    public void addItem(Object ele) {
        // Each element is cast to JSONObject before conversion, so the array must hold objects.
        com.welvivik.cigar.model.AuctionCate item = com.welvivik.cigar.model.AuctionCate.getAuctionCateFromJSONObject(this.context,(org.json.JSONObject)ele);
        this.dataList.add(item);
    }
    
    /**
     * The keyword is appended URL-encoded, and null becomes empty. token and page stay as %s
     * placeholders for later formatting.
     */
    @Override
    public String buildSearchUrl(String keywords) {
        String url = "http://api.example/app/flashbuy.php?action=getcate&ver=android_2.8&keywords=";
        if(keywords == null) keywords = "";
        url = (new StringBuilder(String.valueOf(url))).append(encodeKeyword(keywords)).append("&token=%s&page=%s").toString();
        return url;
    }
    
    @Override
    public void createAdapter() {
        this.adapter = new com.welvivik.cigar.adapter.AuctionCateAdapter2(this.activity,(java.util.List)this.dataList,false);
    }
    
    @Override
    public void parseResponse(String result) {
        // A null or empty response sends nothing to the handler.
        if(!TextUtils.isEmpty(result)) {
            try {
                org.json.JSONObject json = new org.json.JSONObject(result);
                org.json.JSONObject dataJson = json.optJSONObject("data");
                org.json.JSONArray items = dataJson.optJSONArray("letterList");
                int maxPage = dataJson.optInt("maxpage");
                // Reaching maxpage clears hasMore and sends its own message before the items are
                // handled; e.g. page 3 with maxpage 3 still adds page 3's items.
                if(page >= maxPage) {
                    this.hasMore = false;
                    handler.sendEmptyMessage(23);
                }
                // A non-empty array is parsed and reported with one message, an empty one with
                // another, and any JSON failure sends a third.
                if(items.length() > 0) {
                    parseItems(items);
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(1);
                }
            } catch(Exception e) {
                handler.sendEmptyMessage(2);
            }
        }
    }
    
}
