/*
 * One page of the filtered trade list. createFragment turns a sort type key into a request URL
 * template and stores the key in the fragment arguments, and createContentView binds the views and
 * reads the key back. parseResponse fills the inherited dataList from each JSON page and signals
 * the inherited handler with the same codes as the single-list activity, except that a page whose
 * items all fail to parse is reported as 2.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welvivik.cigar.adapter.ArticleAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeListWithFilterFragment extends BaseListFragment {

	String type;

	/**
	 * The four sort keys select the URL suffix; TYPE_KEY is the argument name under which the
	 * chosen key is stored.
	 */
	public static final String TYPE_NEW = "typeNew", TYPE_HOT = "typeHOT",
			TYPE_TOP = "typeTop", TYPE_LOW = "typeLow", TYPE_KEY = "type";

	public static BaseListFragment createFragment(String url,
			String id, Class class1) {

		// An unknown id keeps -1, which matches no case below and leaves baseUrl empty; a null id
		// throws from the string switch.
		int typeId = -1;
		switch (id) {
		case TYPE_NEW: {
			typeId = 0;
			break;
		}
		case TYPE_HOT: {
			typeId = 1;
			break;
		}
		case TYPE_TOP: {
			typeId = 2;
			break;
		}
		case TYPE_LOW: {
			typeId = 3;
			break;
		}
		}

		String baseUrl = "";
		switch (typeId) {
		case 0: // 新增
			// The given url must already hold a query, since every suffix starts with "&"; token
			// and page stay as two %s placeholders.
			baseUrl = url + "&ver=android_2.8" + "&token=%s&page=%s";
			break;
		case 1: // 最热
			// For example url "list?cat=1" gives
			// "list?cat=1&sort=hits&ver=android_2.8&token=%s&page=%s".
			baseUrl = url + "&sort=hits" + "&ver=android_2.8"
					+ "&token=%s&page=%s";
			break;
		case 2: // 价格降序
			baseUrl = url + "&sort=price_desc" + "&ver=android_2.8"
					+ "&token=%s&page=%s";
			break;
		case 3: // 价格升序
			baseUrl = url + "&sort=price_asc" + "&ver=android_2.8"
					+ "&token=%s&page=%s";
			break;
		}

		BaseListFragment fragment = createFragment(baseUrl,
				R.drawable.ic_none_default, R.string.empty_default, true,
				R.layout.view_empty, false, class1);
		// The type key is added to the arguments after the base factory has created them, so
		// createContentView can read it back.
		fragment.getArguments().putString(TYPE_KEY, id);
		return fragment;
	}

	@Override
	public void createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_list_default, container,
				false);

		loadableContainer = (LoadableContainer) rootView
				.findViewById(R.id.loadableContainer);
		listView = (XListView) rootView.findViewById(R.id.list);
		type = getArguments().getString(TYPE_KEY);
	}

	@Override
	public void initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

	}

	@Override
	public void initData() {
	}

	@Override
	public void addItem(Object newItem) {
	}

	@Override
	public void createAdapter() {
		adapter = new ArticleAdapter(activity, (java.util.List) dataList);
	}

	@Override
	public void parseResponse(String strJson) {
		if (TextUtils.isEmpty(strJson)) {
			return;
		}
		try {
			JSONObject dataJson = new JSONObject(strJson);
			JSONArray dataList = dataJson.optJSONArray("list");
			if (page >= dataJson.optInt("maxpage")) {
				hasMore = false;
				handler.sendEmptyMessage(23);
			}
			if (dataList.length() > 0) {
				// parseItems swallows parse errors, so growth of the list is the only sign of
				// success: with 10 items before and a failed parse, the size stays 10 and 2 is
				// sent.
				int sizeBefore = this.dataList.size();
				parseItems(dataList);
				if (this.dataList.size() > sizeBefore) {
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(2);
				}
			} else {
				// An empty "list" array sends 1.
				handler.sendEmptyMessage(1);
			}
			long serverTime = dataJson.optLong("serverTime");

			if (adapter != null) {
				((ArticleAdapter) adapter).setServerTime(serverTime);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void parseItems(JSONArray pList) {
		try {
			// Parse errors are swallowed here; the caller checks whether any items were added.
			dataList.addAll(Article.getArticleSimpleListFromJSONArray(gson,
					pList));
		} catch (Exception e) {
		}
	}

}
