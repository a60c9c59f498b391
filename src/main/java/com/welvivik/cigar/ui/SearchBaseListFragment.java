/*
 * Base for keyword-search list fragments: a subclass turns a keyword into a request URL through
 * buildSearchUrl, and setKeyword stores that URL in the inherited url field, posts a message to
 * the inherited handler and then notifies an optional OnSearchListener. The first keyword travels
 * in the fragment arguments written by createWithUrl and is applied in createContentView, so the
 * arguments must be set before the view is built. loadInitialData resets paging and routes the
 * list's pull-to-refresh and load-more gestures to handler messages.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.ui.utils.AppUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class SearchBaseListFragment extends BaseListFragment {

	protected static final String EXTRA_SEARCH_NAME = "extraSearchName";

	protected String keyword = "";

	public abstract String buildSearchUrl(String keyword);

	/** The keyword as a URL query value, each % doubled since the URL is a format template (token, page). */
	protected static String encodeKeyword(String keyword) {
		try {
			return URLEncoder.encode(keyword, "UTF-8").replace("%", "%%");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public void setKeyword(String keyword) {
		AppUtils.log("search keyword:" + keyword);
		// An empty keyword keeps the previous keyword and URL and sends no message, but the
		// listener below is still called with that empty value.
		if (!StringUtils.isEmpty(keyword)) {
			this.keyword = keyword;
			url = buildSearchUrl(keyword);
			handler.sendEmptyMessage(22);
		}

		OnSearchListener l = searchListener;
		if (l != null) {
			l.onSearch(keyword);
		}
	}

	@Override
	protected void loadInitialData() {
		try {
			loadableContainer.setEmptyPic(emptyPic);
			loadableContainer.setEmptyTxt(emptyTxt);
			// Paging restarts at the first page and old rows are dropped before the adapter is
			// rebuilt.
			page = 1;
			this.dataList.clear();

			listView.setDivider(null);
			listView.setVerticalScrollBarEnabled(false);
			listener = new XListView.XListViewListener() {

				@Override
				public void onLoadMore() {
					handler.sendEmptyMessage(21);
				}

				@Override
				public void onRefresh() {
					handler.sendEmptyMessage(22);
				}
			};
			listView.setPullLoadEnable(true);
			listView.setXListViewListener(listener);

			// createAdapter is defined by the subclass and must run before setAdapter so adapter
			// is set; any exception in this setup is swallowed, leaving the list partly
			// configured.
			createAdapter();
			addHeader();
			listView.setAdapter(adapter);
		} catch (Exception e) {
		}
	}

	public static BaseListFragment createWithUrl(String url, @SuppressWarnings({ "rawtypes" }) Class cls) {
		BaseListFragment fragment = BaseListFragment.createFragment(null, R.drawable.ic_none_default,
				R.string.empty_search_default, false, R.layout.view_empty, false, cls);

		// Whatever is stored here is read back in createContentView and passed unchanged to
		// setKeyword as the first keyword.
		fragment.getArguments().putString(EXTRA_SEARCH_NAME, url);
		return fragment;
	}

	@Override
	public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	}

	@Override
	public void createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_list_default, container, false);
		loadableContainer = (LoadableContainer) rootView.findViewById(R.id.loadableContainer);
		listView = (XListView) rootView.findViewById(R.id.list);
		// Applying the argument at once starts the first search as soon as the views exist; an
		// empty argument only reaches the listener.
		keyword = getArguments().getString(EXTRA_SEARCH_NAME);
		setKeyword(keyword);
	}

	/**
	 * Assigned by the hosting screen; null means no callback.
	 */
	private OnSearchListener searchListener;

	public void setOnSearchListener(OnSearchListener l) {
		this.searchListener = l;
	}

	@Override
	public void initData() {
	}

	public static interface OnSearchListener {
		public void onSearch(String keyword);
	}
}
