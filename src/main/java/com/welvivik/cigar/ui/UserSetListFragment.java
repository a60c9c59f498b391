/*
 * Shows users grouped into UserSet sections, with a sidebar of section titles and a search header.
 * parseResponse takes the "list" array and passes it to parseItems, which builds Relations, groups
 * them with UserSet.getUserSetFromUserList and appends the groups to dataList. onDataLoaded then
 * calls initSidebar. initSidebar fills the sidebar from the loaded groups once, links sidebar
 * selection to list scrolling and the floating header, and wires up the search bar. The handler
 * messages sent here are handled in BaseListFragment.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.cigar.adapter.UserSetAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.model.UserSet;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.Logger;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.SidebarEx;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSetListFragment extends BaseListFragment{

	public static final String EXTRA_URL2 = "URL";
	
	boolean headerInitialized=false;
	SidebarEx sidebar;
	TextView floatingHeader;
	
	/**
	 * Reads headerView, so it must run after addHeader in setupListView has created the header.
	 */
	private void initSearchBar(){
		TextView search = (TextView) headerView.findViewById(R.id.search_txt);
		search.setText("搜索用户");

		headerView.findViewById(R.id.search_bar).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityNavigator.openContactSearch(activity);
					}
				});
	}
	
	@Override
	public void createAdapter() {
		adapter = new UserSetAdapter(activity, (List) dataList);
	}
	
	
	@Override
	public void setupListView() {
		listView.setDivider(null);
		listView.setVerticalScrollBarEnabled(false);
		// Pull-to-refresh posts message 3 and load-more posts message 23 to the shared handler.
		// Load-more is disabled below, though.
		listener = new XListView.IXListViewListener() {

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
	
		// Any exception from building the adapter or header is swallowed, so the list may be left
		// without an adapter and no error is shown.
		try {
			createAdapter();
			addHeader();
			listView.setAdapter(adapter);
		} catch (Exception e) {
		}

		// Loading starts right after the adapter is attached; its result arrives through
		// parseResponse.
		loadableContainer.showLoading(hasData());
		loadPage(true);
		
		initData();
		
	}
	

	
	public void initSidebar(){
		// The flag is set first, so the sections are built only from the data present at the first
		// onDataLoaded. Data loaded later does not change the sidebar.
		if (!headerInitialized) {
			headerInitialized = true;
			ArrayList<String> titleList = new ArrayList<String>();
			for (UserSet userSet : (ArrayList<UserSet>)(ArrayList)dataList) {
				// Duplicate titles are skipped, so each section appears once, in the order of
				// first appearance.
				if(!titleList.contains(userSet.getTitle()))
				titleList.add(userSet.getTitle());
			}
			sidebar.setVisibility(View.VISIBLE);
			sidebar.setSections(titleList);
			sidebar.invalidate();
			sidebar.setCallback(new SidebarEx.SidebarCallback() {
				
				@Override
				public void onSectionReleased() {
					floatingHeader.setVisibility(View.GONE);
				}
				
				@Override
				public void onSectionSelected(String section) {
					
					floatingHeader.setText(section);
					floatingHeader.setVisibility(View.VISIBLE);
					
					// Section names come from getTitle, but matching here uses getIndex, so both
					// must return the same string for a tap to scroll. Only the first matching
					// group is used. Its adapter position becomes the list selection.
					ArrayList<UserSet> usersets = (ArrayList)((UserSetAdapter) adapter).getUserSets();
					try {
						for (UserSet userSet : usersets) {
							if (userSet.getIndex().equals(section)){
								int se =adapter.getPosition(userSet);
								listView.setSelection(se);
								break;
							}
						}
					} catch (Exception e) {
						Log.e("setHeaderTextAndscroll",String.valueOf(e.getMessage()), e);
					}
				}
			});
			
			initSearchBar();
			
		}
	}
	
	
	
	/**
	 * Takes the fragment class so callers can create a subclass. The empty view and header are
	 * both enabled, and the URL is passed through to createFragment.
	 */
	public static BaseListFragment newInstance(
			Class clazz,String url) {
		BaseListFragment fragment = createFragment(
				url,
				R.drawable.ic_none_default, 
				R.string.empty_default,
				true, 
				R.layout.view_empty, 
				true,
				clazz);

		return fragment;
	}
	
	@Override
	public void createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_list_withseekbar_default,
				container, false);
		loadableContainer = (LoadableContainer) rootView
				.findViewById(R.id.loadableContainer);
		listView = (XListView) rootView
				.findViewById(R.id.list);
		
		
		// These inherited settings give this list the search header layout that initSearchBar
		// later fills.
		showHeader = true;
		headerResId = R.layout.view_list_search_header;
		
		sidebar = (SidebarEx) rootView.findViewById(R.id.sidrbar);
		floatingHeader = (TextView) rootView.findViewById(R.id.floating_header);
		
	}
	
	@Override
	public void initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	}

	@Override
	public void initData() {

	}
	
	/**
	 * Left empty because parseItems groups the whole batch at once instead of adding items one by
	 * one.
	 */
	@Override
	public void addItem(Object item) {
	
	}
	
	@Override
	public void parseItems(JSONArray items) {
		ArrayList<Relation> relations = new ArrayList<Relation>();
		try {
			// A null array gives an empty relation list, which is still passed to the grouping
			// step.
			if(items!= null){
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					relations.add(Relation.getUserFromJSONObject(context, item));
				}
			}
			ArrayList<UserSet> UserSets = UserSet.getUserSetFromUserList(context, relations);
			dataList.addAll(UserSets);
		} catch (Exception e) {
			Logger.log(e.getMessage());
			// Rethrown so that parseResponse's catch reports the failure through message 2.
			throw new RuntimeException(e);
		}

	}
	
	@Override
	public void onDataLoaded(Boolean clear) {
		initSidebar();
	}
	
	@Override
	public void parseResponse(String response) {
		// An empty or null response returns without sending any handler message.
		if (!TextUtils.isEmpty(response)) {
			JSONArray items;
			try {
				JSONObject json = new JSONObject(response);
				items = json.optJSONArray("list");
				// Message 23 goes out before parsing and message 3 after it. Malformed JSON or a
				// failure in parseItems skips both and sends message 2 instead.
				handler.sendEmptyMessage(23);
				parseItems(items);
				handler.sendEmptyMessage(3);
			} catch (Exception e) {
				Logger.log(e.getMessage());
				handler.sendEmptyMessage(2);
			}
			

		}
	}
}
