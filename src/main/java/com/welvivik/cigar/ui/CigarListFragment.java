/*
 * Lists cigars through CigarAdapter2. addItem turns each JSON object into a Cigar and skips ids
 * already in the list. newInstance stores a date flag in the arguments; createContentView reads it
 * back, and createAdapter passes it to the adapter.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welvivik.cigar.adapter.CigarAdapter2;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Cigar;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

public class CigarListFragment extends BaseListFragment {

	/**
	 * Argument key under which newInstance stores the showDate flag.
	 */
	public static final String DATE_KEY = "DATE";
	boolean showDate = false;

	/**
	 * initData, initViews and loadInitialData are left empty. View setup happens in
	 * createContentView.
	 */
	@Override
	public void initData() {

	}

	@Override
	public void initViews(LayoutInflater inflater, ViewGroup root,
			Bundle savedInstanceState) {

	}

	@Override
	protected void loadInitialData() {

	}

	@Override
	public void addItem(Object obj) {
		Cigar item = Cigar.getWineFromJSONObject(context, (JSONObject) obj);
		// A linear scan compares ids with every cigar already in the list. For example, a second
		// item with id 12 is dropped.
		boolean exists = false;
		for (Object existing : dataList) {
			if (item.getId() == ((Cigar) existing).getId()) {
				exists = true;
				break;
			}
		}
		if (!exists) {
			dataList.add(item);
		}

	}

	@Override
	public void createContentView(LayoutInflater inflater, ViewGroup root,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_list_default, root,
				false);
		loadableContainer = (LoadableContainer) rootView
				.findViewById(R.id.loadableContainer);
		listView = (XListView) rootView.findViewById(R.id.list);
		// createAdapter reads showDate, so the stored value reaches the adapter only if this
		// method runs first.
		showDate = getArguments().getBoolean(DATE_KEY);
	}

	@Override
	public void createAdapter() {
		adapter = new CigarAdapter2(activity, (List) dataList, "", showDate);

	}

	public static BaseListFragment newInstance(String url,
			boolean useDifferentLayout, boolean needLogin, boolean showDate) {
		// The url and needLogin go to createFragment, and showDate is added to the same arguments
		// bundle.
		BaseListFragment f = BaseListFragment.createFragment(url,
				R.drawable.ic_none_default, R.string.empty_default, needLogin,
				R.layout.view_empty, useDifferentLayout, CigarListFragment.class);
		f.getArguments().putBoolean(DATE_KEY, showDate);

		return f;
	}

}
