/*
 * A paged list screen like its sibling, on a list that has both pull-to-refresh and
 * pull-to-load-more. Refresh posts 22, which resets the page, hasMore and items and reloads page
 * 1. Load-more posts 21, which fetches the next page while hasMore holds. After the last page,
 * message 23 either disables load-more or shows the list's no-more marker. Responses only feed
 * items through ParseJsonData; no scroll position is restored.
 */
package com.welvivik.cigar.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvivik.cigar.ui.utils.HttpUtilsHolder;
import com.welvivik.cigar.ui.utils.NetworkUtils;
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseThreeListActivity extends BaseActivity {

	protected ArrayAdapter adapter;
	protected XThreeListView listView;
	protected LoadableContainer loadableContainer;
	protected TextView titleView;

	protected int page = 1;
	protected boolean hasMore = true;

	protected BroadcastReceiver loginReceiver;
	protected boolean loggedIn;

	public static final String EXTRA_TITLE = "extraTitle";
	protected String title;

	public static final String EXTRA_EMPTY_PIC = "extraEmptyPic";
	protected int emptyPicRes;

	public static final String EXTRA_EMPTY_TXT = "extraEmptyTxt";
	protected int emptyTxtRes;

	public static final String EXTRA_URL = "extraUrl";
	protected String url;

	public static final String EXTRA_NEEDLOGIN = "extraNeedLogin";
	protected boolean needLogin = false;

	public static final String EXTRA_SHOW_HEADER = "extraShowHeader";
	public static final String EXTRA_HEADER = "extraHeader";
	protected boolean showHeader = false;

	protected int headerLayoutRes = 0;

	public static final String EXTRA_ISTEST = "extraIsTest";
	protected HttpHandler httpRequestHandler;

	public boolean isTestMode = false;

	public static final String EXTRA_TESTLIST = "extraTestList";
	public List<Object> mTestLists;

	public ViewGroup mHeaderView;

	protected Activity activity;

	protected List<Object> items = new ArrayList<Object>();

	protected XThreeListView.OnRefreshLoadListener listener;

	/**
	 * Message codes: 1 is an empty page, 2 a failure, 3 items added, 4 no more, 21 load-more, 22
	 * refresh, 23 last page reached and -1 no network.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					stopPull();
					loadableContainer.showEmptyState(hasItems());
					break;
				case 2:
					stopPull();
					loadableContainer.showLoadFailure(hasItems());
					break;
				// page advances only while hasMore holds, so the next load-more requests page + 1.
				case 3:
					if (hasMore) {
						page++;

					}
					adapter.notifyDataSetChanged();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							stopPull();
							loadableContainer.showLoadingOverlay();
						}
					}, 300);

					break;
				case 4:
					stopPull();
					showNoMore();
					break;
				// The refresh indicator is stopped before the request so it does not stay open
				// during a load-more.
				case 21:
					if (hasMore) {
						stopRefresh();
						loadData();
					} else {
						handler.sendEmptyMessage(4);
					}
					break;
				// Pull-load is re-enabled here because message 23 may have turned it off on a
				// short list.
				case 22:
					page = 1;
					hasMore = true;
					items.clear();
					listView.setPullLoadEnable(true);
					loadData();
					break;
				case -1:
					stopPull();
					loadableContainer.showWifiFailure(hasItems());
					break;
				// With 7 items, load-more is disabled outright. With 25 items, the no-more marker
				// appears 400 ms later, after the list has redrawn.
				case 23:
					if (items.size() < 10) {
						listView.setPullLoadEnable(false);
					} else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.showNoMoreData();
							}
						}, 400);
					}

					break;
			}
		}
	};

	public abstract void addToList(Object object);

	public void ParseJsonData(String jsonData) {

		if (!TextUtils.isEmpty(jsonData)) {
			try {
				JSONObject jsonObj = new JSONObject(jsonData);

				JSONArray listArray = jsonObj.optJSONArray("list");

				// An absent "maxpage" reads as 0, so the first response already ends paging. 23 is
				// only queued here, so on the handler's thread it is handled after the loop below
				// has added this page's items.
				if (page >= jsonObj.optInt("maxpage")) {
					hasMore = false;
					handler.sendEmptyMessage(23);
				}

				if (listArray.length() > 0) {
					for (int i = 0; i < listArray.length(); i++) {
						JSONObject item = listArray.getJSONObject(i);
						BaseThreeListActivity.this.addToList(item);
					}
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(1);
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(2);
			}
		} else {
			handler.sendEmptyMessage(2);
		}

	}

	protected boolean hasItems() {
		return !(items.size() <= 0);
	}

	protected class LoginBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras();
			if (loggedIn != mApp.isLogin()) {
				init();
				loggedIn = mApp.isLogin();
			}
		}
	}

	protected void startInit() {
		init();
	}

	public Handler getHandler() {
		return handler;
	}

	public View getHeaderView() {
		return mHeaderView;
	}

	public LoadableContainer getLoadableContainer() {
		return loadableContainer;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * 初始化头部layout
	 */
	public void iniListHeaderView() {
		// The header is added only while the list holds at most one header. Once one is added,
		// later init calls skip it.
		if (showHeader && listView.getHeaderViewsCount() <= 1 && headerLayoutRes != 0) {
			mHeaderView = (ViewGroup) activity.getLayoutInflater().inflate(headerLayoutRes, null);
			listView.addHeader(mHeaderView);
		}
	}

	/**
	 * adapter初始化回调方法
	 */
	public abstract void iniAdapter();

	/**
	 * view 结构初始化
	 */
	public abstract void iniView();

	/**
	 * initListPage
	 */
	public void iniPage() {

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
		// Load-more starts enabled and is turned off only through message 23.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(listener);
		try {
			iniAdapter();
			iniListHeaderView();
			listView.setAdapter(adapter);
		} catch (Exception e) {
		}
		loadableContainer.showLoading(hasItems());
		loadData();
		afterIniPage();
	}

	/**
	 * iniPage 完成后回调
	 */
	public abstract void afterIniPage();

	/**
	 * 视图初始化完成后回调
	 */
	public abstract void afterIniView();

	/**
	 * list page 初始化
	 */
	protected void init() {
		try {
			titleView.setText(title);
			loadableContainer.setEmptyPic(emptyPicRes);
			loadableContainer.setEmptyTxt(emptyTxtRes);
			// hasMore is reset as well, so a retry or a login change can page again after the last
			// page was reached.
			page = 1;
			hasMore = true;
			items.clear();
			if (needLogin == false || (needLogin == true && mApp.isLogin())) {
				iniPage();
			} else {
				loadableContainer.showLoginView();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * load page data
	 */
	public void loadData() {

		if (!NetworkUtils.isNetworkAvailable(this)) {
			handler.sendEmptyMessage(-1);
			return;
		}
		if (isTestMode) {
			Iterator<Object> it = mTestLists.iterator();
			while (it.hasNext()) {
				BaseThreeListActivity.this.addToList(it.next());
			}
			if (items.size() > 0) {
				handler.sendEmptyMessage(3);
			} else {
				handler.sendEmptyMessage(1);
			}
		} else {

			// The earlier request is cancelled, so a quick refresh after a load-more parses only
			// the latest response.
			if (httpHandler != null) {
				httpHandler.cancel();
			}

			String accessToken = "";

			try {
				accessToken = mApp.getAccessTokenManager().getAccessToken();
			} catch (Exception e) {
			}

			// The template gets the access token and then the current page, so page must already
			// hold the wanted page number.
			String nowUrl = UrlHelper.formatString(activity, url, new String[] { accessToken, String.valueOf(page) });
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
			HttpUtilsHolder.getHttpUtils().configTimeout(12000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(12000);
			httpHandler = HttpUtilsHolder.getHttpUtils().send(HttpRequest.HttpMethod.GET, nowUrl, new RequestCallBack<String>() {

				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String jsonData = responseInfo.result;
					// Results go to ParseJsonData only; the list keeps its scroll position, and
					// new rows appear where addToList puts them.
					BaseThreeListActivity.this.ParseJsonData(jsonData);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					handler.sendEmptyMessage(2);
				}
			});

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		title = getIntent().getStringExtra(EXTRA_TITLE);
		// The empty-state picture and text fall back to the default resources when the caller
		// passes none.
		emptyPicRes = getIntent().getIntExtra(EXTRA_EMPTY_PIC, R.drawable.ic_none_default);
		emptyTxtRes = getIntent().getIntExtra(EXTRA_EMPTY_TXT, R.string.empty_default);
		url = getIntent().getStringExtra(EXTRA_URL);
		needLogin = getIntent().getBooleanExtra(EXTRA_NEEDLOGIN, false);

		showHeader = getIntent().getBooleanExtra(EXTRA_SHOW_HEADER, false);
		headerLayoutRes = getIntent().getIntExtra(EXTRA_HEADER, 0);

		isTestMode = getIntent().getBooleanExtra(EXTRA_ISTEST, false);
		mTestLists = (List<Object>) getIntent().getSerializableExtra(EXTRA_TESTLIST);

		loggedIn = mApp.isLogin();

		iniView();

		loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
			@Override
			public void onClick() {
				init();
			}
		});

		loginReceiver = new LoginBroadCastReceiver();
		IntentFilter filter = new IntentFilter("com.welvivik.cigar.loginStateChange.broadcast");
		// Android 13 and later require an export flag; the login receiver is registered as not
		// exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(loginReceiver, filter);
		}

		startInit();
		afterIniView();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a late response from posting to views of a destroyed activity. An
		// unregister failure is ignored.
		if (httpHandler != null) {
			httpHandler.cancel();
		}

		if (loginReceiver != null) {
			try {
				activity.unregisterReceiver(loginReceiver);
			} catch (Exception e) {
			}
		}
	};

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setHeaderView(View view) {
		this.mHeaderView = (ViewGroup) view;
	}

	public void setLoadableContainer(LoadableContainer loadableContainer) {
		this.loadableContainer = loadableContainer;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Shows the no-more marker inside the list rather than a toast.
	 */
	public void showNoMore() {
		listView.showNoMoreData();

	}

	public void stopPull() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	public void stopRefresh() {
		listView.stopRefresh();
	}
}
