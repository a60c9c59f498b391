/*
 * Cigar search: builds the search request URL, turns each JSON item into a Cigar, adds it only if
 * no listed Cigar has the same id, and shows the rows with CigarAdapter2 given the current
 * keyword.
 */
package com.welvivik.cigar.ui;

import com.welvivik.cigar.adapter.CigarAdapter2;
import com.welvivik.cigar.model.BaseObject;
import com.welvivik.cigar.model.Cigar;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SearchCigarListFragment extends SearchBaseListFragment {
	@Override
	public String buildSearchUrl(String keyword) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://data.cigarapp.example/app/conlist.php?action=search&contype=3&ver=android_2.8&keywords=");
		sb.append(keyword == null ? "" : encodeKeyword(keyword));
		sb.append("&token=%s&page=%s");
		return sb.toString();
	}

	@Override
	public void addItem(Object o) {
		BaseObject tempInfo = Cigar.getWineFromJSONObject(context, (JSONObject) o);

		/***
		 * 列表中该cigar已存在 不再添加 *
		 */
		Iterator<Object> iter = dataList.iterator();
		boolean idContains = false;
		// A linear scan over every loaded row, so each add costs time proportional to the list
		// size; each element is cast to Cigar, so dataList must hold only Cigar objects.
		while (iter.hasNext()) {
			Cigar tmpCigar = (Cigar) iter.next();
			if (tempInfo.getId() == tmpCigar.getId()) {
				idContains = true;
				break;
			}
		}
		// Items repeated across pages are skipped, keeping the first copy.
		if (!idContains) {
			dataList.add(tempInfo);
		}
	}

	@Override
	public void createAdapter() {
		adapter = new CigarAdapter2(activity, (List) dataList, keyword);
	}
}
