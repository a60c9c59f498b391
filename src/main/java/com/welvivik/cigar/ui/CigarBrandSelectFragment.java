/*
 * Loads one page of brands grouped by letter and shows them with a letter sidebar for jumping.
 * parseResponse turns each letterList entry into a CigarBrandSet in dataList, and stores
 * commendList brands in commendBrands. After the load, onDataLoaded builds the sidebar once from
 * the sets' indexes. Tapping a brand returns its title to the hosting activity as the activity
 * result and finishes it.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.cigar.adapter.CigarBrandSetAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.CigarBrand;
import com.welvivik.cigar.model.CigarBrandSet;
import com.welvivik.cigar.ui.utils.PinyinUtils;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.SidebarEx;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CigarBrandSelectFragment extends BaseListFragment{
	SidebarEx sidebar;
	TextView floatingHeader;
	PinyinUtils indexHelper;
	ArrayList<CigarBrand> commendBrands = new ArrayList<CigarBrand>();
	/**
	 * Guards setupSidebar so the sections and the callback are set up only on the first completed
	 * load.
	 */
	boolean sectionsLoaded = false;
	
	public CigarBrandSelectFragment(){}
	
	@Override
	public void initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	}
	
	private void clearContent(){
		headerView.removeAllViews();
	}
	
	@Override
	public void setupListView() {
		listView.setDivider(null);
		listView.setVerticalScrollBarEnabled(false);
		listener = new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				handler.sendEmptyMessage(3);
			}

			@Override
			public void onLoadMore() {
				handler.sendEmptyMessage(23);
			}
		};
		
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(listener);

		// A failure while building the adapter or header leaves the list without an adapter, but
		// loading still starts.
		try {
			createAdapter();
			addHeader();
			listView.setAdapter(adapter);
		} catch (Exception e) {
		}

		// The loading state is shown before loadPage(true) starts the first request.
		loadableContainer.showLoading(hasData());
		loadPage(true);
		initData();
	}
	
	public void setupSidebar() {
		if (!sectionsLoaded) {
			sectionsLoaded = true;
			
			ArrayList<String> sections = new ArrayList<String>();
			
			// Collects each distinct index in first-seen order. For example, sets with indexes A,
			// A, B, C give the sections A, B, C.
			for (CigarBrandSet set : (ArrayList<CigarBrandSet>) (ArrayList) dataList) {
				if (!sections.contains(set.getIndex())) {
					sections.add(set.getIndex());
				}
			}
			
			sidebar.setVisibility(View.VISIBLE);
			sidebar.setSections(sections);
			sidebar.invalidate();
			
			sidebar.setCallback(new SidebarEx.SidebarCallback() {
				
				@Override
				public void onSectionSelected(String section) {
					floatingHeader.setText(section);
					floatingHeader.setVisibility(View.VISIBLE);
					
					ArrayList<CigarBrandSet> items = (ArrayList) ((CigarBrandSetAdapter)adapter).getBrandSets();
					try {
						for (CigarBrandSet model : items) {
							if (model.getIndex().equals(section)) {
								listView.setSelection(adapter.getPosition(model));
								break;
							}
						}
					} catch (Exception e) {
						Log.e("setHeaderTextAndscroll", String.valueOf(e.getMessage()), e);
					}
				}
				
				@Override
				public void onHide() {
					floatingHeader.setVisibility(View.GONE);
				}
				
			});
			// The header is emptied after the sidebar is built, so this list shows no header
			// content.
			clearContent();
		}
	}
	
	public static BaseListFragment create(Class clazz) {
		// Needs a single page only. The %s slots are for token and page.
		return BaseListFragment.createFragment("http://data.cigarapp.example/app/baike.php?action=getBrand&token=%s&page=%s",
				R.drawable.ic_none_default, R.string.empty_default, true, R.layout.view_empty, false, clazz);
	}

	@Override
	public void createContentView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// This layout also provides the sidebar and the floating letter label that
		// createContentView looks up next.
		rootView = inflater.inflate(R.layout.fragment_list_withseekbar_default, container, false);
		loadableContainer = (LoadableContainer) rootView.findViewById(R.id.loadableContainer);
		listView = (XListView) rootView.findViewById(R.id.list);
		
		showHeader = true;
		headerResId = R.layout.view_empty; 
		
		sidebar = (SidebarEx)rootView.findViewById(R.id.sidrbar);
		floatingHeader = (TextView)rootView.findViewById(R.id.floating_header);
		indexHelper = PinyinUtils.getInstance();
	}

	@Override
	public void initData() {

	}

	@Override
	public void createAdapter() {
		adapter = new CigarBrandSetAdapter(activity, (List) dataList);
		((CigarBrandSetAdapter)adapter).setOnBrandClickListener(new CigarBrandSetAdapter.OnBrandClickListener() {
			@Override
			public void onBrandClick(CigarBrand brand) {
				Intent it = new Intent();
				it.putExtra(CigarBrandSelectActivity.EXTRA_BRAND,brand.getTitle());
				activity.setResult(Activity.RESULT_OK, it);
				activity.finish();
			}
		});
	}

	@Override
	public void addItem(Object item) {
		CigarBrandSet s = CigarBrandSet.getCigarBrandSetFromJSONObject(context, (JSONObject)item);
		dataList.add(s);
	}

	@Override
	public void parseResponse(String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject json = new JSONObject(response);
				// Message 23 is sent before the items are parsed, because there is never a second
				// page. A missing data object raises an exception, which lands in the catch and
				// sends message 2.
				JSONObject data = json.optJSONObject("data");
				JSONArray ar = data.optJSONArray("letterList");
				handler.sendEmptyMessage(23);
				parseItems(ar);
				JSONObject recommendJSON = data.optJSONObject("commendList");
				if (recommendJSON != null) {
					JSONArray recommendJSONAr = recommendJSON.optJSONArray("list");
					if (recommendJSONAr != null && recommendJSONAr.length() > 0) {
						// The recommended brands are replaced only when the response has a
						// non-empty list.
						commendBrands.clear();
						for (int i = 0; i < recommendJSONAr.length(); i++) {
							CigarBrand b = CigarBrand.getCigarBrandFromJSONObject(context, recommendJSONAr.getJSONObject(i));
							commendBrands.add(b);
						}
					}
				}

				handler.sendEmptyMessage(3);

			} catch (Exception e) {
				handler.sendEmptyMessage(2);
			}
		}
	}
	
	@Override
	public void onDataLoaded(Boolean needInitViews) {
		setupSidebar();
	}
}
