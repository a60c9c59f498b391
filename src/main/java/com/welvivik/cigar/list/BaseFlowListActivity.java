/*
 * Abstract paged list screen that reads its title, empty-state resources, URL template, login
 * requirement, header layout and test data from the launching Intent, then drives every state
 * change through numeric codes sent to a Handler. Pull-to-refresh sends 22 (reset to page 1 and
 * reload) and load-more sends 21 (fetch the next page or show no more). loadData either sends a
 * GET built from the URL template with the access token and page number, or in test mode feeds the
 * test list; ParseJsonData turns a response into addToList calls plus a status code. Subclasses
 * supply the views, adapter and item conversion through the abstract hooks, and a login-state
 * broadcast rebuilds the page when the login state changes.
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
import com.welvivik.cigar.widget.XlistView.XFlowListView;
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

public abstract class BaseFlowListActivity extends BaseActivity {
    /**
     * Intent extra keys read in onCreate; the launching code puts its values under these names.
     */
    public static final String EXTRA_TITLE = "extraTitle";
    public static final String EXTRA_EMPTY_PIC = "extraEmptyPic";
    public static final String EXTRA_EMPTY_TXT = "extraEmptyTxt";
    public static final String EXTRA_URL = "extraUrl";
    public static final String EXTRA_NEEDLOGIN = "extraNeedLogin";
    public static final String EXTRA_SHOW_HEADER = "extraShowHeader";
    public static final String EXTRA_HEADER = "extraHeader";
    public static final String EXTRA_TESTLIST = "extraTestList";
    public static final String EXTRA_ISTEST = "extraIsTest";

    protected Activity activity;
    protected XFlowListView listView;
    protected String title;
    /**
     * Resource ids for the empty state; onCreate falls back to R.drawable.ic_none_default and
     * R.string.empty_default when the extras are absent.
     */
    protected int emptyPicRes;
    protected int emptyTextRes;
    /**
     * A template rather than a finished URL: loadData fills it with the access token and the
     * current page via UrlHelper.formatString.
     */
    protected String url;
    protected TextView titleView;
    protected LoadableContainer loadableContainer;
    /**
     * Cleared on refresh (code 22) and in init; its size decides empty versus data states and
     * whether pull-to-load stays enabled on the last page.
     */
    protected List<Object> items = new ArrayList<Object>();
    protected ArrayAdapter adapter;
    /**
     * Codes: -1 no network, 1 empty, 2 load failure, 3 page loaded, 21 load more, 22 refresh, 23
     * last page reached, 4 show no more. The codes that end a load stop the pull indicators, and
     * the failure and empty views are told whether items are already shown.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    stopPull();
                    loadableContainer.showWifiFailure(hasItems());
                    break;
                case 1:
                    stopPull();
                    loadableContainer.showEmptyState(hasItems());
                    break;
                case 2:
                    stopPull();
                    loadableContainer.showLoadFailure(hasItems());
                    break;
                case 3:
                    // page advances only after a successful load, so while hasMore is true it
                    // names the next page to request. Example: page 1 loads with maxpage 3,
                    // hasMore stays true and page becomes 2.
                    if (hasMore)
                        page++;
                    adapter.notifyDataSetChanged();
                    // Stopping the pull and switching to the overlay waits 300 ms after the
                    // adapter is notified.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopPull();
                            loadableContainer.showLoadingOverlay();
                        }
                    }, 300);
                    break;
                case 21:
                    // With pages left, the refresh indicator is stopped and the next page
                    // requested; otherwise code 4 ends the pull and shows the no-more footer.
                    if (hasMore) {
                        stopRefresh();
                        loadData();
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                    break;
                case 22:
                    // page, hasMore and items are reset and pull-to-load is enabled again before
                    // the first page is requested.
                    page = 1;
                    hasMore = true;
                    items.clear();
                    listView.setPullLoadEnable(true);
                    loadData();
                    break;
                case 23: {
                    // On the last page a short list (under 10 items) just drops pull-to-load; a
                    // longer one shows the no-more footer after 400 ms.
                    if (items.size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setFooterNoMore();
                            }
                        }, 400);
                    }
                    break;
                }

                case 4: {
                    stopPull();
                    showNoMore();
                }
                break;
            }
        }
    };
    /**
     * Entries fed to addToList instead of a network response when isTestMode is set; taken from
     * the EXTRA_TESTLIST serializable extra.
     */
    public List<Object> mTestLists;
    protected boolean hasMore = true;
    protected XFlowListView.OnFlowRefreshListener refreshListener;
    protected boolean showHeader = false;
    protected int headerLayoutRes = 0;
    protected boolean needLogin = false;
    protected int page = 1;
    protected BroadcastReceiver loginReceiver;
    /**
     * Handed to the list as its column count in iniPage.
     */
    protected int columnNumber = 2 ;
    /**
     * Login state seen at the last check; the login receiver compares against it so only a real
     * change rebuilds the page.
     */
    protected boolean isLoggedIn;
    public boolean isTestMode = false;
    public ViewGroup mHeaderView;
    /**
     * Cancelled before each new page request so page loads do not overlap.
     */
    protected HttpHandler pageRequest;

    /**
     * Called at the end of onCreate, after initData.
     */
    public abstract void afterIniView();

    /**
     * Called at the end of iniPage, after the first load has been started.
     */
    public abstract void afterIniPage();

    /**
     * Must assign adapter; iniPage hands it to the list right after the header is set up.
     */
    public abstract void iniAdapter();

    /**
     * Called in onCreate before the views are used; it must assign listView, titleView and
     * loadableContainer, which onCreate, init and iniPage dereference.
     */
    public abstract void iniView();

    /**
     * Receives each list element: a JSONObject from the response's list array, or an entry of
     * mTestLists in test mode.
     */
    public abstract void addToList(Object obj);

    protected boolean hasItems() {
        return items.size() > 0;
    }

    protected void initData() {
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

    public void iniListHeaderView() {
        // A header is inflated only when enabled, a layout id was given and the list reports at
        // most one header view.
        if (showHeader && listView.getHeaderViewsCount() <= 1 && headerLayoutRes != 0) {
            mHeaderView = (ViewGroup) activity.getLayoutInflater().inflate(headerLayoutRes, null);
            listView.addHeader(mHeaderView);
        }
    }

    /**
     * Sets up the list and starts the first page load; reached from init each time the page is
     * built while access is allowed.
     */
    public void iniPage() {
        listView.setVerticalScrollBarEnabled(false);
        listView.setColumnNumber(columnNumber);
        refreshListener = new XFlowListView.OnFlowRefreshListener() {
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
        listView.setXListViewListener(refreshListener);
        // Adapter and header errors are swallowed, so the loading state and first request still go
        // ahead.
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
     * Resets paging and items, then either builds the page or shows the login view. Called via
     * initData in onCreate, from a click on loadableContainer and from the login receiver; any
     * exception ends it silently.
     */
    protected void init() {
        try {
            titleView.setText(title);
            loadableContainer.setEmptyPic(emptyPicRes);
            loadableContainer.setEmptyTxt(emptyTextRes);
            page = 1;
            hasMore = true;
            items.clear();
            // Pages without the login flag always load; the others only when the application
            // reports a login.
            if (!needLogin || (needLogin && mApp.isLogin())) {
                iniPage();
            } else {
                loadableContainer.showLoginView();
            }
        } catch (Exception e) {

        }
    }

    public void loadData() {
        // Without a network the failure state is shown and no request is made.
        if(!NetworkUtils.isNetworkAvailable(this)){
            handler.sendEmptyMessage(-1);
            return;
        }
        // Network mode cancels any earlier page request and sends a GET; test mode adds every
        // entry of mTestLists and posts 3 or 1 through the handler without any request.
        if (!isTestMode) {
            if (pageRequest != null) {
                pageRequest.cancel();
            }
            // Without an access token, or if fetching it throws, an empty string goes into the
            // URL.
            String token = "";
            try {
                token = mApp.getAccessTokenManager().getAccessToken();
            } catch (Exception e) {
            }
            // The template gets two arguments in order, the token then the page number as text,
            // e.g. {token, "2"} for the second page.
            String url = UrlHelper.formatString(activity, this.url, new String[]{token, String.valueOf(page)});
            // Cache expiry 0 and 12-second connect and socket timeouts are set on the
            // HttpUtilsHolder instance before each request.
            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
            HttpUtilsHolder.getHttpUtils().configTimeout(12000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(12000);
            httpHandler = HttpUtilsHolder.getHttpUtils().send(HttpRequest.HttpMethod.GET,
                    url, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String json = responseInfo.result;
                            ParseJsonData(json);
                        }


                        @Override
                        public void onFailure(HttpException error, String msg) {
                            handler.sendEmptyMessage(2);
                        }
                    });
            // Kept apart from httpHandler so the next loadData call can cancel this page request.
            pageRequest = httpHandler;
        } else {
            for (Object obj : mTestLists) {
                addToList(obj);
            }
            if (items.size() > 0) {
                handler.sendEmptyMessage(3);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Expects {"list": [...], "maxpage": n}. An empty or null body is reported as message 2.
     */
    public void ParseJsonData(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                JSONArray arr = obj.optJSONArray("list");
                // optInt yields 0 when maxpage is absent, so then any page counts as the last.
                // Example: page 3 with maxpage 3 clears hasMore and sends 23; page 1 with maxpage
                // 3 leaves hasMore true.
                if (page >= obj.optInt("maxpage")) {
                    hasMore = false;
                    handler.sendEmptyMessage(23);
                }
                // A missing list array leaves arr null; the exception that follows is caught below
                // and reported as 2, the same as malformed JSON.
                if (arr.length() > 0) {
                    for (int i = 0; i < arr.length(); ++i) {
                        addToList(arr.getJSONObject(i));
                    }
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(1);
                }
            } catch (Exception ex) {
                handler.sendEmptyMessage(2);

            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the callbacks and the receiver, which need the Activity for inflating,
        // formatting URLs and registering.
        this.activity = this;
        title = getIntent().getStringExtra(EXTRA_TITLE);
        emptyPicRes = getIntent().getIntExtra(EXTRA_EMPTY_PIC, R.drawable.ic_none_default);
        emptyTextRes = getIntent().getIntExtra(EXTRA_EMPTY_TXT, R.string.empty_default);
        url = getIntent().getStringExtra(EXTRA_URL);
        needLogin = getIntent().getBooleanExtra(EXTRA_NEEDLOGIN, false);
        showHeader = getIntent().getBooleanExtra(EXTRA_SHOW_HEADER, false);
        headerLayoutRes = getIntent().getIntExtra(EXTRA_HEADER, 0);
        isTestMode = getIntent().getBooleanExtra(EXTRA_ISTEST, false);
        mTestLists = (List<Object>) getIntent().getSerializableExtra(EXTRA_TESTLIST);
        // mApp is already set here because super.onCreate assigned it.
        isLoggedIn = mApp.isLogin();
        iniView();
        // Any click on the container reruns init from scratch.
        loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
            @Override
            public void onClick() {
                init();
            }
        });
        loginReceiver = new LoginBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welvivik.cigar.loginStateChange.broadcast");
        //注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(loginReceiver, filter);
        }
        // Builds the page or the login view; afterIniView runs only after that.
        initData();
        afterIniView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the most recent request held in httpHandler.
        if (this.httpHandler != null)
            httpHandler.cancel();
        // Unregistering is wrapped in try so a failure there does not interrupt destruction.
        if (loginReceiver != null) {
            try {
                activity.unregisterReceiver(loginReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rebuilds the page through init only when the login state differs from isLoggedIn, then
     * records the new state, so repeated broadcasts without a change do nothing.
     */
    protected class LoginBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras();
            if (isLoggedIn != mApp.isLogin()) {
                init();
                isLoggedIn = mApp.isLogin();
            }
        }
    }

    /**
     * Replaces the Handler used by loadData, ParseJsonData and the refresh listener; the built-in
     * handler then gets none of their codes.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setHeaderView(View headerView) {
        this.mHeaderView = (ViewGroup) headerView;
    }

    public void setLoadableContainer(LoadableContainer loadableContainer) {
        this.loadableContainer = loadableContainer;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void showNoMore() {
        listView.setFooterNoMore();
    }

    /**
     * Ends both the refresh and load-more indicators, where stopRefresh below ends only the
     * former.
     */
    public void stopPull() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    public void stopRefresh() {
        listView.stopRefresh();
    }

}
