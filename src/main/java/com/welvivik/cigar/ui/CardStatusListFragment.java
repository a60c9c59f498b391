/*
 * List fragment for coupon lists: each JSON item from the response is turned into a Card and shown
 * through InvalidCardAdapter inside the default list layout.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welvivik.cigar.adapter.InvalidCardAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Card;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import org.json.JSONObject;

public class CardStatusListFragment extends BaseListFragment {
	@Override
	public void createAdapter() {
		adapter = new InvalidCardAdapter(activity, (java.util.List) dataList);
	}

	@Override
	public void createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The loadableContainer and listView fields must be set here because the base fragment
		// drives loading through them.
		rootView = inflater.inflate(R.layout.fragment_list_default, container, false);
		loadableContainer = (LoadableContainer) rootView.findViewById(R.id.loadableContainer);
		listView = (XListView) rootView.findViewById(R.id.list);
	}

	@Override
	public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	}

	@Override
	public void initData() {

	}

	@Override
	public void addItem(Object item) {
		// The item is cast to JSONObject, so a non-object entry makes this throw.
		Card c = Card.getCardFromJSONObject(context, (JSONObject) item);
		dataList.add(c);
	}
}
