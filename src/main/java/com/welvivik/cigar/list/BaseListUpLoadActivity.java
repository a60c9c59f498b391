/*
 * A paged list screen that fills its list from a JSON endpoint, with subclasses supplying the
 * views, the adapter and how each item is added. onCreate reads the intent extras, lets the
 * subclass build its views, registers a login-state receiver and then calls init. init resets the
 * page and items, then either shows the login view or calls iniPage, which wires the list and
 * starts the first loadData. Each response goes through ParseJsonData, which hands items to
 * addToList and posts a message code to handler. handler then updates the list and the container
 * state. A pull on the list posts 21, which fetches the next page while hasMore holds.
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
import android.widget.Toast;

import com.welvivik.cigar.ui.utils.HttpUtilsHolder;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.UrlHelper;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListUpLoadView;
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

public abstract class BaseListUpLoadActivity extends BaseActivity {

	protected ArrayAdapter adapter;
	protected XListUpLoadView listView;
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

	protected XListUpLoadView.OnRefreshLoadListener listener;

	/**
	 * Message codes: 1 is an empty page, 2 a failed or unparsable load, 3 items added, 4 no more
	 * pages, 21 a pull request and -1 no network. Every result code stops the pull indicator
	 * first.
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
				// The page advances only while hasMore holds. With maxpage 3, the response for
				// page 3 clears hasMore, so page stays 3.
				case 3:
					if (hasMore) {
						page++;
					}
					adapter.notifyDataSetChanged();
					// The 300 ms delay lets the list redraw with the new data before the pull
					// indicator stops and the container switches to its overlay.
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
				// When hasMore is false, no request is sent; message 4 shows the no-more toast
				// instead.
				case 21:
					if (hasMore) {
						loadData();

					} else {
						handler.sendEmptyMessage(4);
					}
					break;
				case -1:
					stopPull();
					loadableContainer.showWifiFailure(hasItems());
					break;

			}
		}
	};

	/**
	 * Called once per JSON object from the server, or once per element of mTestLists in test mode.
	 * hasItems and the test-mode check in loadData count only items, so an entry not stored there
	 * is not seen by them.
	 */
	public abstract void addToList(Object object);

	/**
	 * Expects {"list":[...],"maxpage":n}. A null or empty string sends message 2. A missing
	 * "list" array throws inside the try and ends as message 2.
	 */
	public void ParseJsonData(String jsonData) {

		if (!TextUtils.isEmpty(jsonData)) {
			try {
				JSONObject jsonObj = new JSONObject(jsonData);

				JSONArray listArray = jsonObj.optJSONArray("list");

				// optInt gives 0 when "maxpage" is absent, so page >= 0 holds and hasMore clears
				// after the first response. With maxpage 3, page 1 keeps hasMore true.
				if (page >= jsonObj.optInt("maxpage")) {
					hasMore = false;
					handler.sendEmptyMessage(23);
				}

				// A page with an empty list sends 1 even when earlier pages filled items;
				// showEmptyState receives hasItems so it can tell the two cases apart.
				if (listArray.length() > 0) {
					for (int i = 0; i < listArray.length(); i++) {
						JSONObject item = listArray.getJSONObject(i);
						BaseListUpLoadActivity.this.addToList(item);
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

	/**
	 * Posting with a 0 ms delay runs the selection after the pending list update, so getCount
	 * already includes the new rows.
	 */
	protected void scrollToBottom() {
		try {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(adapter.getCount() - 1);
				}
			}, 0);
		} catch (Exception e) {
		}
	}

	protected boolean hasItems() {
		return !(items.size() <= 0);
	}

	/**
	 * Re-runs init only when the login state differs from the cached loggedIn. The cache is
	 * refreshed after init, so repeated broadcasts without a real change do nothing.
	 */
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
		// The header is added only while the list holds at most one header. After one is added the
		// count becomes 2, so later init calls do not stack further copies.
		if (showHeader && listView.getHeaderViewsCount() <= 1 && headerLayoutRes != 0) {
			mHeaderView = (ViewGroup) activity.getLayoutInflater().inflate(headerLayoutRes, null);
			listView.addHeaderView(mHeaderView);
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

		listView.setDivider(null);
		listView.setVerticalScrollBarEnabled(false);

		// Only onRefresh reacts. Pull-load stays disabled below, so onLoadMore is never the path
		// for fetching pages here.
		listener = new XListUpLoadView.OnRefreshLoadListener() {

			@Override
			public void onRefresh() {
				handler.sendEmptyMessage(21);
			}

			@Override
			public void onLoadMore() {

			}
		};
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(listener);
		// iniAdapter must assign adapter, and the header is added before setAdapter, as ListView
		// requires on older platforms. Exceptions from these subclass hooks are ignored, and
		// loading still starts.
		try {
			iniAdapter();
			iniListHeaderView();
			listView.setAdapter(adapter);
		} catch (Exception e) {
		}
		loadableContainer.showLoading(hasItems());
		// true marks the first load, so onSuccess scrolls to the bottom instead of restoring the
		// old first row.
		loadData(true);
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
			// The page and items are reset before the login gate, so a retry or a login change
			// always starts again from page 1 with an empty list.
			page = 1;
			items.clear();
			if (needLogin == false || (needLogin == true && mApp.isLogin())) {
				iniPage();
			} else {
				loadableContainer.showLoginView();
			}
		} catch (Exception e) {
		}
	}

	public void loadData() {
		loadData(false);
	}

	/**
	 * load page data
	 */
	public void loadData(final Boolean isRefresh) {

		// -1 is sent before any request or test data, so an offline device shows the wifi failure
		// state.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			handler.sendEmptyMessage(-1);
			return;
		}
		if (isTestMode) {
			Iterator<Object> it = mTestLists.iterator();
			while (it.hasNext()) {
				BaseListUpLoadActivity.this.addToList(it.next());
			}
			if (items.size() > 0) {
				handler.sendEmptyMessage(3);
			} else {
				handler.sendEmptyMessage(1);
			}
		} else {

			// Any running request is cancelled, so only the latest response reaches ParseJsonData.
			if (httpHandler != null) {
				httpHandler.cancel();
			}

			// The token stays an empty string when the token manager throws, and the request still
			// goes out.
			String accessToken = "";

			try {
				accessToken = mApp.getAccessTokenManager().getAccessToken();
			} catch (Exception e) {
			}

			// The url template is filled by UrlHelper.formatString with the access token and the
			// current page number, in that order.
			String nowUrl = UrlHelper.formatString(activity, url, new String[] { accessToken, String.valueOf(page) });
			// These calls disable the cache (expiry 0) and set 12000 ms connect and socket
			// timeouts before each request.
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
					// The current first item is captured before parsing adds rows, so its new
					// position can be found afterwards.
					Object o = null;
					if (items.size() > 0) {
						o = items.get(0);
					}
					BaseListUpLoadActivity.this.ParseJsonData(jsonData);

					if (isRefresh) {
						scrollToBottom();
					} else {
						// keep the previously first item in view
						final Object b = o;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									adapter.notifyDataSetChanged();
									// ArrayAdapter.getPosition returns -1 when the item is absent,
									// and 0 means it is already on top; only a positive position
									// moves the list.
									if (b != null && adapter.getPosition(b) > 0) {
										listView.setSelection(adapter.getPosition(b));
									}
								} catch (Exception e) {
								}
							}
						}, 0);
					}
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

		// The extras are read before iniView so the subclass can use title, url and the header
		// settings. iniView must assign listView, loadableContainer and titleView, or the calls
		// below fail.
		activity = this;
		title = getIntent().getStringExtra(EXTRA_TITLE);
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

		// Tapping the container re-runs init, which serves as retry after a failure and as reload
		// after login.
		loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
			@Override
			public void onClick() {
				init();
			}
		});

		loginReceiver = new LoginBroadCastReceiver();
		IntentFilter filter = new IntentFilter("com.welvivik.cigar.loginStateChange.broadcast");
		// Android 13 and later require an export flag for runtime receivers. This one is not
		// exported, so only this app's broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(loginReceiver, filter);
		}

		// afterIniView runs after the first init, so the first request has already been started
		// when it is called.
		startInit();
		afterIniView();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the request keeps its callbacks from touching views after the activity is
		// destroyed. An unregister failure is ignored.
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

	/**
	 * ParseJsonData and loadData post to whichever handler is set here, so a replacement must
	 * handle the same codes.
	 */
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

	public void showNoMore() {
		Toast.makeText(activity, "没有更多数据", Toast.LENGTH_SHORT).show();
	}

	public void stopPull() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	public void stopRefresh() {
		listView.stopRefresh();
	}
}
