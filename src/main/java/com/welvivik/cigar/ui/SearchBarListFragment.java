/*
 * A search result list for bars: each JSON object becomes a Bar and is appended to dataList unless
 * a bar with the same id is already there, and BarAdapter displays that list.
 */
package com.welvivik.cigar.ui;

import com.welvivik.cigar.adapter.BarAdapter;
import com.welvivik.cigar.model.Bar;
import com.welvivik.cigar.model.BaseObject;

import java.util.List;

import org.json.JSONObject;

public class SearchBarListFragment extends SearchBaseListFragment {

    @Override
    public void addItem(Object obj) {
        BaseObject ba = Bar.getBarFromJSONObject(context, (JSONObject)obj);
        // A linear scan by id keeps repeated bars out, for example when the same bar comes back on
        // two result pages. Every entry in dataList is cast to Bar.
        boolean has = false;
        for(Object b:dataList){
            if(ba.getId()==((Bar)b).getId()){
                has=true;
                break;
            }
        }
        if(!has){
            dataList.add(ba);
        }
    }

    @Override
    public String buildSearchUrl(String keyword) {
        // A null keyword yields an empty keywords value, and token and page are left as %s format
        // placeholders.
        return "http://api.cigarapp.example/app/bar.php?action=barlist&ver=android_2.8&keywords=" + (keyword == null ? "" : encodeKeyword(keyword)) + "&token=%s&page=%s";
    }

    @Override
    public void createAdapter() {
        adapter = new BarAdapter(activity, (List) dataList);
        
    }

}
