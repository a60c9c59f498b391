/*
 * Base fragment for a paged list that fetches JSON pages over HTTP GET and drives the list UI
 * through integer message codes on a Handler. onCreate reads the options that createFragment
 * stored in the arguments, and onCreateView calls initViews, registers a login-state receiver and
 * then calls reload, which calls setupListView and then fetchData. fetchData fills the URL
 * template with the access token and current page; on success parseResponse passes each element of
 * "list" to parseItem and posts status codes. The handler then updates paging, the adapter, the
 * footer and the container's state. Subclasses supply the views, the adapter and the item parsing.
 */
package com.welvivik.cigar.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welvivik.cigar.ui.utils.AppUtils;
import com.welvivik.cigar.ui.utils.HttpUtilsHolder;
import com.welvivik.cigar.ui.utils.UrlHelper;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XThreeListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseThreeListFragment extends BaseFragment{
	
	/** Extras */
	public static final String EXTRA_EMPTY_PIC = "extraEmptyPic";
	public static final String EXTRA_SHOW_HEADER = "extraShowHeader";
	public static final String EXTRA_HEADER = "extraHeader";
	public static final String EXTRA_NEED_LOGIN = "extraNeedLogin";
	public static final String EXTRA_CLASS = "extraClass";
	public static final String EXTRA_URL = "extraUrl";
	public static final String EXTRA_EMPTY_TXT = "extraEmptyTxt";

	/** Member Data */
	protected FragmentActivity activity;
	protected XThreeListView listView;
	protected View rootView;
	public ViewGroup headerView;
	protected LoadableContainer loadableContainer;

	protected HttpHandler httpHandler;
	protected String url;
	protected int emptyPic;
	protected int emptyTxt;
	protected boolean needLogin = false;
	protected List<Object> items = new ArrayList<Object>();
	protected ArrayAdapter adapter;
	protected boolean hasMore = true;
	protected boolean showHeader = false;
	public int headerRes = 0;
	protected XThreeListView.OnRefreshLoadListener listener;
	protected boolean isLoggedIn;
	protected BroadcastReceiver loginReceiver;
	
	/**
	 * Uses an empty url, the default empty picture and text, no header and no login requirement.
	 */
	public static BaseThreeListFragment createFragment(Class clazz) {
		return createFragment("", R.drawable.ic_none_default, R.string.empty_default,
							   false, 0, false, clazz);
	}
	/**
	 * Create a new instance of BaseThreeListFragment, providing url as an argument.
	 */
	public static BaseThreeListFragment createFragment(String url, Class clazz) {
		return createFragment(url, R.drawable.ic_none_default, R.string.empty_default,
							   false, 0, false, clazz);
	}

	public static BaseThreeListFragment createFragment(String url, boolean showHeader,
			boolean needLogin, Class clazz) {
		return createFragment(url, R.drawable.ic_none_default, R.string.empty_default,
							   showHeader, 0, needLogin, clazz);
	}

	public static BaseThreeListFragment createFragment(String url, boolean showHeader, Class clazz) {
		return createFragment(url, R.drawable.ic_none_default, R.string.empty_default,
							   showHeader, 0, false, clazz);
	}
	
	public static BaseThreeListFragment createFragment(String url, boolean showHeader, int headerRes,
												Class clazz) {
		return createFragment(url, R.drawable.ic_none_default, R.string.empty_default,
							   showHeader, headerRes, false, clazz);
	}

	/**
	 * clazz must be a BaseThreeListFragment subclass with an accessible no-arg constructor;
	 * otherwise the exception is printed, fragment stays null and setArguments throws
	 * NullPointerException. Every option goes into the Bundle that onCreate reads back.
	 */
	public static BaseThreeListFragment createFragment(String url, int emptyPic, int emptyTxt,
			boolean showHeader, int headerRes, boolean needLogin, Class clazz) {
		BaseThreeListFragment fragment = null;
		try {
			fragment = (BaseThreeListFragment) clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Bundle args = new Bundle();
		args.putString(EXTRA_URL, url);
		args.putInt(EXTRA_EMPTY_PIC, emptyPic);
		args.putInt(EXTRA_EMPTY_TXT, emptyTxt);
		args.putInt(EXTRA_HEADER, headerRes);
		args.putBoolean(EXTRA_NEED_LOGIN, needLogin);
		args.putBoolean(EXTRA_SHOW_HEADER, showHeader);

		fragment.setArguments(args);
		return fragment;
	}

	public abstract void onSetupComplete();

	/**
	 * One-based page number substituted into the URL; reset to 1 by reload and by message 22, and
	 * advanced by message 3 while hasMore is true.
	 */
	protected int page = 1;
	
	public ArrayAdapter getAdapter() {
		return adapter;
	}

	public Handler getHandler() {
		return handler;
	}

	public View getHeaderView() {
		return headerView;
	}

	public XThreeListView getListView() {
		return listView;
	}

	public LoadableContainer getLoadableContainer() {
		return loadableContainer;
	}

	/** Methods */
	////////////////////////////////////////////////////////////////////////////////////////////////////
	public void addHeaderView() {
		// The header is added only when showHeader is set, a layout resource is given and the list
		// has at most one header view, so the repeated setupListView calls made by each reload do
		// not stack headers past that count.
		if (!showHeader) {
			return;
		}
		
		if (listView.getHeaderViewsCount() > 1) {
			return;
		}

		if(headerRes == 0){
			return;
		}
		headerView = (ViewGroup) activity.getLayoutInflater().inflate(headerRes, null);
		listView.addHeader(headerView);
	}

	public void setupListView() {
		// Pull-to-refresh and load-more only post messages 22 and 21, so both are handled by the
		// same handler as the response codes.
		listView.setVerticalScrollBarEnabled(false);
		listener = new XThreeListView.OnRefreshLoadListener() {

			@Override
			public void onRefresh() {
				handler.sendEmptyMessage(22);
			}

			@Override
			public void onLoadMore() {
				handler.sendEmptyMessage(21);
			}
		};
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(listener);
		
		// create adapter, add header view and attach the adapter
		try{
			// Exceptions from creating the adapter, adding the header or attaching the adapter are
			// swallowed, so loading still starts if any of them fails.
			createAdapter();
			addHeaderView();
			listView.setAdapter(adapter);
		}catch(Exception e){
		}
		
		// After reload has cleared items this passes false.
		loadableContainer.showLoading(hasItems());
		fetchData(true);
		
		onSetupComplete();
	}
	
	public abstract void setupViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public abstract void parseItem(Object obj);
	
	public abstract void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public void onDataLoaded(Boolean refresh){}
	
	public abstract void createAdapter();

	public void reload() {
		// Runs from initData, from the container's retry click and from the login receiver; any
		// exception is swallowed.
		try {
			loadableContainer.setEmptyPic(emptyPic);
			loadableContainer.setEmptyTxt(emptyTxt);
			page = 1;
			items.clear();

			// lists that need a login show the login view while logged out
			if (needLogin && (!needLogin || !app.isLogin())) {
				loadableContainer.showLoginView();
				return;
			}

			setupListView();
		} catch (Exception e) {
		}
	}

	public boolean isNeedLogin() {
		return needLogin;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	public boolean hasItems() {
		return items.size() > 0;
	}
	
	public void loadNextPage() {
		// Uses the current page, which message 3 already advanced after the previous successful
		// load.
		fetchData(false);
	}
	
	public void refresh() {
		handler.sendEmptyMessage(22);
	}

	
	/**
	 * Codes: 22 refresh, 21 load more, 23 last page reached, 3 success, 1 empty, 2 failure, 4 no
	 * more pages, -1 no network.
	 */
	protected Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 22:
					// Items are cleared before the fetch, so the rows parsed from the new first
					// page replace the old list.
					page = 1;
					hasMore = true;
					listView.setPullLoadEnable(true);
					items.clear();
					fetchData(true);
					break;
				case 21:
					// hasMore is false once a response reported page >= maxpage; message 4 then
					// only stops the indicators.
					if (hasMore) {
						stopRefresh();
						loadNextPage();
					} else {
						handler.sendEmptyMessage(4);
					}
					break;
				case 23:
					// Fewer than 10 loaded items disables load-more; for example, a single page
					// with 6 items turns it off. Otherwise the footer stops after 400 ms.
					if (items.size() < 10) {
						listView.setPullLoadEnable(false);
						break;
					}

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							listView.stopLoadMore();
						}
					}, 400L);
					break;
				case 1:
					stopAllLoading();
					loadableContainer.showEmptyState(hasItems());
					break; // empty
				case 2:
					stopAllLoading();
					loadableContainer.showLoadFailure(hasItems());
					break; // failed
				case 4:
					stopAllLoading();
					stopLoadMore();
					break; // no more
				case 3:
					
					// if success
					if(hasMore) {
						page++;
					}
					
					adapter.notifyDataSetChanged();
                    // After 300 ms the indicators stop and the container switches to its overlay
                    // state.
                    new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							stopAllLoading();
							loadableContainer.showLoadingOverlay();
						}
					}, 300L);
					break;
				case -1:
					stopAllLoading();
					loadableContainer.showWifiFailure(hasItems());
					break;
				}
			}
		};

	public void stopLoadMore(){
		listView.stopLoadMore();
	}
	
	/** Fragment Life Cycle */
	////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing picture or text arguments fall back to the defaults. isLoggedIn takes a snapshot
		// that the receiver compares against.
		emptyPic = getArguments().getInt(EXTRA_EMPTY_PIC, R.drawable.ic_none_default);
		emptyTxt = getArguments().getInt(EXTRA_EMPTY_TXT, R.string.empty_default);
		url = getArguments().getString(EXTRA_URL);
		needLogin = getArguments().getBoolean(EXTRA_NEED_LOGIN);
		showHeader = getArguments().getBoolean(EXTRA_SHOW_HEADER);
		headerRes = getArguments().getInt(EXTRA_HEADER);
		
		isLoggedIn = app.isLogin();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();

		// Initialize views
		initViews(inflater, container, savedInstanceState);
		// The container's click, such as retry or login, rebuilds the list through reload.
		loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {

			@Override
			public void onClick() {
				reload();
			}
		});
		
		// Registered once per fragment instance. On API 33 and above it is flagged not exported,
		// so other apps cannot deliver this broadcast.
		if (loginReceiver == null) {
			loginReceiver = new LoginBroadCastReceiver();
			IntentFilter filter = new IntentFilter("com.welvivik.cigar.loginStateChange.broadcast");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				activity.registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				activity.registerReceiver(loginReceiver, filter);
			}
		}
		
		// Initialize data and set up views
		initData();
		// initData has already called reload by this point, so the first request is started before
		// setupViews runs.
		setupViews(inflater, container, savedInstanceState);

		return rootView;
	}

	protected class LoginBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras();
			// Reloads only when the login state differs from the last recorded state, then records
			// the new state, so broadcasts that do not change the state do nothing.
			if (isLoggedIn != app.isLogin()) {
				reload();
				isLoggedIn = app.isLogin();
			}
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancel the request and unregister the receiver
		if (requestHandler != null) {
			// Cancels any request still in flight when the fragment is destroyed.
			requestHandler.cancel();
		}
		
		if (loginReceiver != null) {
			// Unregister exceptions, for example when the receiver is no longer registered, are
			// ignored.
			try {
				activity.unregisterReceiver(loginReceiver);
			} catch (Exception e) {
				
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////

	protected void initData() {
		reload();
	}

	/**
	 * Hides the list footer.
	 */
	public void hideFooter() {
		listView.hideFooter();
	}
	/**
	 * stopAllLoading
	 */
	public void stopAllLoading() {
		// Ends the pull-refresh animation and hides the load-more footer together.
		listView.stopRefresh();
		listView.hideFooter();
	}

	public void stopRefresh() {
		listView.stopRefresh();
	}

	/** Loading Control */
	////////////////////////////////////////////////////////////////////////////////////////////////////

	public void fetchData(final Boolean isRefresh) {
		// Without a network no request is sent; message -1 shows the Wi-Fi failure state.
		if (!AppUtils.isNetworkAvailable(activity)) {
			handler.sendEmptyMessage(-1);
			return;
		}

		// Only one request runs at a time; starting a new fetch cancels the previous one.
		if (requestHandler != null)
			requestHandler.cancel();

		// An empty token is used if the token manager throws.
		String accessToken = "";
		try {
			accessToken = app.getAccessTokenManager().getAccessToken();
		} catch (Exception e) {
		}

		// The URL template receives the token and page as positional values, in that order.
		final String reqUrl = UrlHelper.formatString(activity, this.url,
				new String[]{accessToken, String.valueOf(page)});

		// No response caching, with 12000 ms connect and socket timeouts set before each send.
		HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
		HttpUtilsHolder.getHttpUtils().configTimeout(12000);
		HttpUtilsHolder.getHttpUtils().configSoTimeout(12000);

		requestHandler = HttpUtilsHolder.getHttpUtils().send(HttpRequest.HttpMethod.GET, reqUrl,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String response = responseInfo.result;
						// onDataLoaded runs after parsing, with the same isRefresh flag that
						// fetchData received.
						parseResponse(response);
						onDataLoaded(isRefresh);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Any HTTP failure is reported as message 2.
						handler.sendEmptyMessage(2);
					}
				});
	}

	public void parseResponse(String response) {
		// An empty body is reported as a failure (message 2).
		if (TextUtils.isEmpty(response)) {
			handler.sendEmptyMessage(2);
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(response);

			JSONArray jsonArr = jsonObject.optJSONArray("list");
			// A missing "maxpage" reads as 0, so page >= maxPage holds and paging ends after this
			// response.
			int maxPage = jsonObject.optInt("maxpage");
			if(page >= maxPage){
				hasMore = false;
				handler.sendEmptyMessage(23);
			}
			
			// A missing "list" leaves jsonArr null; the resulting exception is caught and sent as
			// message 2.
			if (jsonArr.length() > 0) {
				for (int i = 0; i < jsonArr.length(); i++) {
					// A non-object element throws and sends message 2, even though the earlier
					// elements were already passed to parseItem.
					parseItem(jsonArr.getJSONObject(i));
				}
				handler.sendEmptyMessage(3); // success
			} else {
				handler.sendEmptyMessage(1); // empty
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(2); // failed
		}
	}

	public void setListView(XThreeListView listView) {
		this.listView = listView;
	}

	public void setHeaderView(View headerView) {
		this.headerView = (ViewGroup) headerView;
	}

	public void setLoadableContainer(LoadableContainer loadableContainer) {
		this.loadableContainer = loadableContainer;
	}

	public void setHandler(Handler handler) {
		// The refresh and load-more listener reads this field each time it sends, so a replacement
		// handler receives those messages too.
		this.handler = handler;
	}

	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}

	public void setAdapter(ArrayAdapter adapter) {
		this.adapter = adapter;
	}


}
