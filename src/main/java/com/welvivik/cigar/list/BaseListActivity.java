/*
 * Base activity for a paged list read from a URL given in its launch Intent. onCreate reads the
 * title, empty-state resources, URL, login and header flags and test data from extras. It then
 * registers a login-state receiver and calls init, which either shows a login prompt or sets up
 * the list through iniPage and loads page 1. loadData sends a GET carrying the access token and
 * page number, ParseJsonData turns the reply into state codes, and the handler maps those codes
 * onto the XListView and LoadableContainer. In test mode the list is filled from a passed list
 * instead of the network.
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
import com.welvivik.cigar.widget.XlistView.XListView;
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

public abstract class BaseListActivity extends BaseActivity {
    /**
     * Intent keys. onCreate reads them by the same literal strings, so a change here must be made
     * there too.
     */
    public static final String EXTRA_TITLE = "extraTitle";
    public static final String EXTRA_EMPTY_PIC = "extraEmptyPic";
    public static final String EXTRA_EMPTY_TXT = "extraEmptyTxt";
    public static final String EXTRA_URL = "extraUrl";
    public static final String EXTRA_SHOW_HEADER = "extraShowHeader";
    public static final String EXTRA_HEADER = "extraHeader";
    public static final String EXTRA_NEEDLOGIN = "extraNeedLogin";
    public static final String EXTRA_ISTEST = "extraIsTest";
    public static final String EXTRA_TESTLIST = "extraTestList";

    protected Activity activity;

    /**
     * Counted by hasData, state 23 and test mode; cleared by init and refresh.
     */
    protected List<Object> dataList = new ArrayList();
    protected boolean hasMore = true;

    protected XListView listView;
    protected LoadableContainer loadableContainer;
    protected String title;
    protected int emptyPicRes;
    protected int emptyTextRes;
    protected String url;
    protected XListView.XListViewListener listener;
    protected BroadcastReceiver loginReceiver;
    protected ArrayAdapter adapter;

    protected HttpHandler requestHandler;
    protected TextView titleView;

    protected boolean showHeader = false;
    protected boolean needLogin = false;
    protected int headerRes = 0;
    /**
     * The next page to request. It is formatted into the URL and advanced by state 3 only while
     * hasMore holds.
     */
    protected int page = 1;
    /**
     * Login state seen at creation or at the last re-init; the receiver compares against it to
     * detect a change.
     */
    protected boolean loggedIn;
    public ViewGroup mHeaderView;

    /**
     * When true, loadData takes rows from mTestLists and sends no request.
     */
    public boolean isTestMode=false;
    public List<Object> mTestLists;

    // List states: -1 no network, 1 empty, 2 failure, 3 loaded, 4 no more,
    // 21 load more, 22 refresh, 23 last page reached
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Refresh resets paging and rows and re-enables pull-load before asking for page 1
                // again.
                case 22:
                    page = 1;
                    hasMore = true;
                    dataList.clear();
                    listView.setPullLoadEnable(true);
                    loadData();
                    break;
                // Load more requests the current page, which state 3 has already moved one past
                // the last page loaded.
                case 21:
                    if (hasMore) {
                        stopRefresh();
                        loadData();
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                    break;
                // The failure states pass hasData, so the container can tell a list that already
                // shows rows from an empty one.
                case -1:
                    stopPull();
                    loadableContainer.showWifiFailure(hasData());
                    break;
                case 1:
                    stopPull();
                    loadableContainer.showEmptyState(hasData());
                    break;
                case 2:
                    stopPull();
                    loadableContainer.showLoadFailure(hasData());
                    break;
                // Rows are already in place when this runs; the pull indicators are stopped 300 ms
                // after the adapter is notified.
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

                // For the same reply, state 23 is queued before state 3. With 10 or more rows the
                // no-more footer is set after 400 ms; with fewer, pull-load is simply turned off.
                case 23:
                    if (dataList.size() >= 10) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setNoMore();
                            }
                        }, 400);
                    } else {
                        listView.setPullLoadEnable(false);
                    }

                    break;
            }
        }
    };


    /**
     * page here is still the page just requested, because the increment happens later in state 3.
     * For example, maxpage 3 and page 3 give hasMore false and state 23, then state 3. A missing
     * "maxpage" reads as 0, so every page counts as the last. A missing "list" throws inside the
     * try and gives state 2. A null or empty body gives state 2 as well.
     */
    public void ParseJsonData(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray arrayList = jsonObject.optJSONArray("list");


                if (page >= jsonObject.optInt("maxpage")) {
                    hasMore = false;
                    handler.sendEmptyMessage(23);
                }

                // An empty list gives state 1 on any page, including a later page while earlier
                // rows are still shown; hasData then reports true.
                if (arrayList.length() > 0) {
                    addListAll(arrayList);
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


    protected boolean hasData() {
        return dataList.size() > 0;
    }

    /**
     * A row that fails to read stops the loop. Earlier rows stay added, and the rest of the array
     * is dropped without any state change.
     */
    public void addListAll(JSONArray arrayList) {
        try {
            for (int i = 0; i < arrayList.length(); i++) {
                addToList(arrayList.getJSONObject(i));
            }
        } catch (Exception e) {
        }
    }


    /**
     * Hook run after ParseJsonData on every successful HTTP reply, whatever state that produced.
     * reList is true only for the load started by iniPage.
     */
    public void onParseJsonData(final Boolean reList) {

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

    public XListView getListView() {
        return listView;
    }

    public LoadableContainer getLoadableContainer() {
        return loadableContainer;
    }


    public String getUrl() {
        return url;
    }

    /**
     * Adds a header only when showHeader is set, a layout id was given and the list holds at most
     * one header view.
     */
    public void iniListHeaderView() {
        if (showHeader && listView.getHeaderViewsCount() <= 1 && headerRes != 0) {
            mHeaderView = (ViewGroup) activity.getLayoutInflater().inflate(headerRes, null);
            listView.addHeaderView(mHeaderView);
        }
    }

    /**
     * Pull-to-refresh maps to state 22 and load-more to state 21. Errors while building the
     * adapter or header are swallowed, so the page still shows loading and starts its first
     * request with reLoad true.
     */
    public void iniPage() {
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        listener = new XListView.XListViewListener() {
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
        try {
            iniAdapter();
            iniListHeaderView();
            listView.setAdapter(adapter);
        } catch (Exception e) {
        }
        loadableContainer.showLoading(hasData());
        loadData(true);
        afterIniPage();
    }

    public abstract void addToList(Object object);

    public abstract void afterIniPage();

    public abstract void afterIniView();

    public abstract void iniAdapter();

    public abstract void iniView();

    /**
     * Resets paging and rows, then builds the list unless needLogin is set and the app reports no
     * login, in which case the login view is shown. Any exception is swallowed. Runs from
     * onCreate, the container's retry click and the login receiver.
     */
    protected void init() {
        try {
            titleView.setText(title);
            loadableContainer.setEmptyPic(emptyPicRes);
            loadableContainer.setEmptyTxt(emptyTextRes);
            page = 1;
            dataList.clear();

            if (!needLogin || (needLogin && mApp.isLogin())) {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        title = getIntent().getStringExtra("extraTitle");
        emptyPicRes = getIntent().getIntExtra("extraEmptyPic", R.drawable.ic_none_default);
        emptyTextRes = getIntent().getIntExtra("extraEmptyTxt", R.string.empty_default);
        url = getIntent().getStringExtra("extraUrl");
        needLogin = getIntent().getBooleanExtra("extraNeedLogin", false);
        showHeader = getIntent().getBooleanExtra("extraShowHeader", false);
        headerRes = getIntent().getIntExtra("extraHeader", 0);


        isTestMode=getIntent().getBooleanExtra("extraIsTest",false);
        // The cast is unchecked, and mTestLists stays null when the extra is absent.
        mTestLists= (List<Object>) getIntent().getSerializableExtra("extraTestList");

        // Snapshot taken before init so the receiver can later tell whether login changed.
        loggedIn = mApp.isLogin();
        iniView();
        loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
            @Override
            public void onClick() {
                init();
            }
        });
        loginReceiver = new LoginBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welvivik.cigar.loginStateChange.broadcast");
        // From Android 13 the receiver is registered as not exported, so only broadcasts from
        // within the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(loginReceiver, filter);
        }
        // startInit runs init, which may start the first load before afterIniView is called.
        startInit();
        afterIniView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // httpHandler holds the latest request from loadData. Unregistering is wrapped because
        // unregisterReceiver throws when the receiver is not registered.
        if (httpHandler != null) {
            httpHandler.cancel();
        }
        if (loginReceiver != null) {
            try {
                activity.unregisterReceiver(loginReceiver);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Every state code sent in this class goes through this field, so a replacement receives the
     * list listener's and loadData's messages too.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = (ViewGroup) headerView;
    }

    public void setListView(XListView listView) {
        this.listView = listView;
    }

    public void setLoadableContainer(
            LoadableContainer loadableContainer) {
        this.loadableContainer = loadableContainer;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void showNoMore() {
        listView.setNoMore();
    }

    public void stopPull() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    public void stopRefresh() {
        listView.stopRefresh();
    }


    public void loadData(final Boolean reLoad) {
        // The network check comes first, so test mode also reports -1 when offline.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            handler.sendEmptyMessage(-1);
            return;
        }
        if (isTestMode){

            // Each call adds every test row, so a load more in test mode appends the same rows
            // again.
            for (Object object:mTestLists){
                addToList(object);
            }
            if (dataList.size()>0){
                handler.sendEmptyMessage(3);
            }else{
                handler.sendEmptyMessage(1);
            }

        }else{
            // Any earlier request is cancelled so an older page's reply does not overlap this one.
            if (httpHandler != null) {
                httpHandler.cancel();
            }
            // If the token lookup throws, the URL is formatted with an empty token and the request
            // still goes out.
            String accessToken = "";
            try {
                accessToken = mApp.getAccessTokenManager().getAccessToken();
            } catch (Exception e) {

            }
            // UrlHelper fills the token and current page into this.url; the local url shadows the
            // field.
            String url = UrlHelper.formatString(activity, this.url, new String[]{accessToken, String.valueOf(page)});
            // Cache expiry 0 and 12000 ms connect and read timeouts are set on the holder's
            // instance before every request.
            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
            HttpUtilsHolder.getHttpUtils().configTimeout(12000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(12000);
            httpHandler = HttpUtilsHolder.getHttpUtils().send(
                    HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current,
                                      boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String jsonString = responseInfo.result;
                    // ParseJsonData queues the state codes; onParseJsonData then runs with this
                    // load's reLoad flag.
                    ParseJsonData(jsonString);
                    onParseJsonData(reLoad);
                }

                @Override
                public void onFailure(HttpException error,
                                      String msg) {
                    // A network or HTTP failure gives state 2, the same as an unreadable body.
                    handler.sendEmptyMessage(2);
                }
            });
        }


    }

    protected class LoginBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras();
            // Re-initialises only when login state differs from the snapshot, then stores the new
            // state, so repeated broadcasts without a change do nothing.
            if (loggedIn != mApp.isLogin()) {
                init();
                loggedIn = mApp.isLogin();
            }
        }
    }

}
