/*
 * Shows a list of cards through the BaseListFragment hooks. createContentView binds the default
 * list layout, addItem turns each JSON entry into a Card in dataList, and createAdapter wraps that
 * list in a CouponAdapter. The adapter's success event is relayed to an optional listener set from
 * outside.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welvivik.cigar.adapter.CouponAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Card;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

public class CardGetListFragment extends BaseListFragment {

	private CouponAdapter.OnSuccessListener successListener;

	@Override
	public void createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_list_default, container,
				false);
		loadableContainer = (LoadableContainer) rootView
				.findViewById(R.id.loadableContainer);
		listView = (XListView) rootView.findViewById(R.id.list);
	}

	@Override
	public void initData() {
	}

	@Override
	public void addItem(Object obj) {
		// Each item must be a JSONObject; the cast fails for any other type.
		Card card = Card.getCardFromJSONObject(context, (JSONObject) obj);
		dataList.add(card);
	}

	@Override
	public void createAdapter() {
		adapter = new CouponAdapter(activity, (List) dataList);
		((CouponAdapter) adapter)
				.setListener(new CouponAdapter.OnSuccessListener() {

					@Override
					public void success() {
						// With no listener set, the adapter's success event is ignored.
						if (successListener != null) {
							successListener.success();
						}
					}
				});

	}

	public CouponAdapter.OnSuccessListener getSuccessListener() {
		return successListener;
	}

	public void setSuccessListener(
			CouponAdapter.OnSuccessListener successListener) {
		this.successListener = successListener;
	}

	@Override
	public void initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	}
}
