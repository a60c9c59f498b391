/*
 * Brand search: builds the brand request URL, reads a JSON reply whose data object holds a
 * letterList array and a maxpage count, and adds each array entry to the list as a brand set.
 * Tapping a brand in the adapter opens that brand's detail screen.
 */
package com.welvivik.cigar.ui;

import android.text.TextUtils;

import com.welvivik.cigar.adapter.CigarBrandSetAdapter;
import com.welvivik.cigar.model.CigarBrand;
import com.welvivik.cigar.model.CigarBrandSet;
import com.welvivik.cigar.ui.utils.ActivityNavigator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchCigarBrandListFragment extends SearchBaseListFragment {

	@Override
	public String buildSearchUrl(String keyword) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://data.cigarapp.example/app/baike.php?action=getBrand&ver=android_2.8&keywords=");
		// A null keyword gives an empty query value; otherwise a space becomes "+" and "é" becomes
		// "%C3%A9", doubled to "%%C3%%A9" so later formatting restores the escape.
		sb.append(keyword == null ? "" : encodeKeyword(keyword));
		sb.append("&token=%s&page=%s");
		return sb.toString();
	}

	@Override
	public void addItem(Object o) {
		CigarBrandSet cigarBrandSet = CigarBrandSet.getCigarBrandSetFromJSONObject(context, (JSONObject) o);
		dataList.add(cigarBrandSet);
	}

	@Override
	public void parseResponse(String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject object = new JSONObject(response);
				object = object.optJSONObject("data");
				JSONArray array = object.optJSONArray("letterList");
				int maxCount = object.optInt("maxpage");

				// Reaching maxpage ends paging, e.g. page 3 with maxpage 3; a missing maxpage
				// reads as 0, so any page ends it.
				if (page >= maxCount) {
					hasMore = false;
					handler.sendEmptyMessage(23);
				}

				// optJSONObject and optJSONArray return null when a key is absent; the resulting
				// exception lands in the catch below, and an empty response sends no message at
				// all.
				if (array.length() > 0) {
					parseItems(array);
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
			}
		}
	}

	@Override
	public void createAdapter() {
		// The current keyword is passed to the adapter, which is created during loadInitialData.
		adapter = new CigarBrandSetAdapter(activity, (List) dataList, false, keyword);
		((CigarBrandSetAdapter) adapter).setOnBrandClickListener(new CigarBrandSetAdapter.OnBrandClickListener() {
			@Override
			public void onBrandClick(CigarBrand mCigarBrand) {
				ActivityNavigator.openBrandDetail(activity, mCigarBrand);
			}
		});
	}
}
