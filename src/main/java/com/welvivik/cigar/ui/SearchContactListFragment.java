/*
 * Contact search results: each JSON item becomes a Relation that is appended only when no loaded
 * row has the same uid. The search URL keeps token and page as %s slots to be filled elsewhere.
 */
package com.welvivik.cigar.ui;

import com.welvivik.cigar.adapter.ListUserAdapter;
import com.welvivik.cigar.model.Relation;

import java.util.List;

import org.json.JSONObject;

public class SearchContactListFragment extends SearchBaseListFragment {
    @Override
    public void addItem(Object obj) {
        Relation itm = Relation.getUserFromJSONObject(context, (JSONObject) obj);

        boolean exists = false;
        // Linear scan over every loaded row for each new item.
        for (Object id : dataList) {
            if (itm.getUid() == ((Relation) id).getUid()) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            dataList.add(itm);
        }
    }

    @Override
    public String buildSearchUrl(String keyword) {
        // A null keyword becomes empty before encodeKeyword runs.
        keyword = keyword == null ? "" : keyword;
        String format = "http://data.example/app/member.php?action=search&ver=android_2.8&keywords=" + encodeKeyword(keyword) + "&token=%s&page=%s";
        return format;
    }

    @Override
    public void createAdapter() {
        adapter = new ListUserAdapter(activity, (List) this.dataList, false, true, keyword);
    }
}
