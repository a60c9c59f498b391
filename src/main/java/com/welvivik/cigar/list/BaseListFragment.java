/*
 * Base list screen that loads paged JSON from a url into an XListView, with empty, failure,
 * no-network and login states shown through a LoadableContainer. Factory methods put the settings
 * into the arguments Bundle, onCreate reads them back, and onCreateView builds the views and then
 * calls prepareContent, which either shows the login view or wires the list and requests page one.
 * The HTTP callback parses the reply, hands each item to the subclass's addItem, and reports the
 * outcome as message codes. The handler applies each code to paging state and the container.
 * Refresh, load more and login broadcasts all re-enter this same path.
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
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.welvivik.cigar.ui.utils.DisplayUtils;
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

public abstract class BaseListFragment extends BaseFragment {

    protected XListView listView;
    protected View rootView;

    protected XListView.XListViewListener listener;

    /**
     * Built by the subclass in createAdapter; case 3 of the handler calls notifyDataSetChanged on
     * it after each page of items has been added.
     */
    protected ArrayAdapter adapter;
    /**
     * 底部是否还有更多
     */
    protected boolean hasMore = true;

    /**
     * 是否需要登录之后才能查看内容
     */
    protected boolean needLogin = false;
    protected LoadableContainer loadableContainer;

    /**
     * 数据为空时显示的文本
     */
    protected int emptyTxt;
    /**
     * 当数据为空的时候，显示此资源
     */
    protected int emptyPic;
    /**
     * 是否显示头部控件
     */
    protected boolean showHeader = false;

    /**
     * 设置头部控件
     */
    public ViewGroup headerView;

    /**
     * 头部布局id
     */
    public static final String EXTRA_HEADER = "extraHeader";
    /**
     * 查询地址
     */
    public static final String EXTRA_URL = "extraUrl";
    /**
     * 数据为空时的提示文本
     */
    public static final String EXTRA_EMPTY_TXT = "extraEmptyTxt";
    /**
     * 数据为空时显示的图片
     */
    public static final String EXTRA_EMPTY_PIC = "extraEmptyPic";
    /**
     * 是否需要单独设置头部控件
     */
    public static final String EXTRA_SHOW_HEADER = "extraShowHeader";
    /**
     * isNeedLogin 是否需要登录后才能查看
     */
    public static final String EXTRA_NEED_LOGIN = "extraNeedLogin";

    /**
     * 实例化类型
     */
    public static final String EXTRA_CLASS = "extraClass";

    public static BaseListFragment create(Class c) {
        // Uses an empty url, so a subclass must call setUrl after onCreate, because onCreate
        // overwrites url from the arguments.
        return createFragment("", R.drawable.ic_none_default, R.string.empty_default, false, 0, false, c);
    }

    /**
     * 基类的方法
     *
     * @param url 需要从网络获取数据的url
     */
    public static BaseListFragment createWithUrl(String url, Class c) {
        return createFragment(url, R.drawable.ic_none_default, R.string.empty_default, false, 0, false, c);
    }

    public void setUrl(String url) {
        // Read only when loadPage builds the request, so a new value takes effect on the next load
        // or refresh.
        this.url = url;
    }

    /**
     * 基类的方法
     *
     * @param showHeader 是否有头部
     * @param needLogin  是否需要登录
     */
    public static BaseListFragment createWithFlags(String url, boolean showHeader, boolean needLogin, Class c) {
        return createFragment(url, R.drawable.ic_none_default, R.string.empty_default, showHeader, 0, needLogin, c);
    }

    /**
     * @param url 访问的url
     * @param b   是否有头部
     * @param c   类型
     */
    public static BaseListFragment createWithShowHeader(String url, boolean b, Class c) {
        return createFragment(url, R.drawable.ic_none_default, R.string.empty_default, b, 0, false, c);
    }

    /**
     * 因为头部控件 页面 不同， 所以增加了 headerResId
     *
     * @param b           是否有头部
     * @param headerResId 头部布局
     * @param c           控制器
     */
    public static BaseListFragment createWithHeader(String url, boolean b, int headerResId, Class c) {
        return createFragment(url, R.drawable.ic_none_default, R.string.empty_default, b, headerResId, false, c);
    }

    /**
     * @param url           数据地址
     * @param emptyPic      为空的图片显示
     * @param emptyText     为空的提示文本
     * @param showHeader    是否需要头部变化
     * @param headViewResId 头部布局id
     * @param needLogin     加载数据前是否需要登录
     * @param c             控制器的字节码
     */
    public static BaseListFragment createFragment(String url, int emptyPic, int emptyText, boolean showHeader, int headViewResId, boolean needLogin, Class c) {
        // The class is created by reflection, so it needs a public no-argument constructor.
        // Defaults stored here are read back in onCreate.
        BaseListFragment fragment = null;
        try {
            fragment = ((BaseListFragment) c.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle argument = new Bundle();
        argument.putString(EXTRA_URL, url);
        argument.putInt(EXTRA_EMPTY_PIC, emptyPic);
        argument.putInt(EXTRA_EMPTY_TXT, emptyText);
        argument.putInt(EXTRA_HEADER, headViewResId);
        argument.putBoolean(EXTRA_NEED_LOGIN, needLogin);
        argument.putBoolean(EXTRA_SHOW_HEADER, showHeader);
        fragment.setArguments(argument);
        return fragment;
    }

    //头部布局id，0 表示不设置
    public int headerResId = 0;

    /**
     * 第一次加载数据前，是否需要先登录
     */
    public boolean isNeedLogin() {
        return needLogin;
    }

    public boolean hasData() {
        // True once dataList holds at least one item. The container methods get this flag so that
        // they can tell a blank list from one that already shows rows.
        return dataList.size() > 0;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void addHeader() {
        // Skips when the list already has more than one header view, so that repeated
        // prepareContent calls don't stack copies. A headerResId of 0 adds nothing.
        if (this.showHeader) {
            if (this.listView.getHeaderViewsCount() > 1) {
                return;
            }
            if (headerResId != 0) {
                headerView = (ViewGroup) activity.getLayoutInflater().inflate(headerResId, null);
                listView.addHeaderView(headerView);
            }
        }
    }

    /**
     * 登录状态变化后，重新刷新页面
     */
    protected class LoginBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras();
            // Reloads only when the login state differs from the one last seen. The stored state
            // is updated after prepareContent runs.
            if (isLoggedIn != userSession.isLogin()) {
                prepareContent();
                isLoggedIn = userSession.isLogin();
            }
        }
    }

    /**
     * Login state at the time of the last check, first taken in onCreate and compared against
     * userSession on each login broadcast.
     */
    protected boolean isLoggedIn;

    protected String url;

    /**
     * 把数据添加到adapter.
     *
     * @param o json对象解析而来
     */
    public abstract void addItem(Object o);

    protected List<Object> dataList = new ArrayList<>();
    /**
     * One-based page number sent in the request; set back to 1 on refresh or prepareContent, and
     * advanced by case 3 only while hasMore is true.
     */
    protected int page = 1;

    public ArrayAdapter getAdapter() {
        return adapter;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setupListView() {
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        // Both pull gestures only post message codes, so every change to paging state happens in
        // the handler: 22 refreshes from page one and 21 loads the next page.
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
            createAdapter();
            addHeader();
            listView.setAdapter(adapter);
        } catch (Exception e) {
        }

        // dataList was just cleared by prepareContent, so this normally shows the full loading
        // state rather than an overlay on existing rows.
        loadableContainer.showLoading(hasData());
        // Requests the current page, which is page one here; initData runs right after the request
        // is sent, not after it returns.
        loadPage(true);

        initData();
    }

    public abstract void initData();


    public void prepareContent() {

        try {
            loadableContainer.setEmptyPic(emptyPic);
            loadableContainer.setEmptyTxt(emptyTxt);
            // Resets paging before the login check, so a screen that shows the login view starts
            // again from page one once the user logs in.
            page = 1;
            dataList.clear();
            //是否需要登录后才显示内容
            if (needLogin && (!(needLogin && userSession.isLogin()))) {
                // Shown when login is required and userSession reports the user as logged out; the
                // list is not set up and no request is sent.
                loadableContainer.showLoginView();
            } else {
                setupListView();
            }
        } catch (Exception e) {
        }
    }

    public void requestData() {
        // Every load made through the handler passes false here; only setupListView passes true.
        loadPage(false);
    }

    public void refresh() {
        handler.sendEmptyMessage(22);
    }

    public void stopLoadMore() {
        this.listView.showNoMore();
    }

    public XListView getListView() {
        return listView;
    }

    /**
     * Message codes: 1 = empty reply, 2 = failure, 3 = page parsed, -1 = no network, 4 = no more
     * pages, 21 = load more, 22 = refresh, 23 = last page reached.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 1://没有更多数据
                    finishAllLoading();
                    loadableContainer.showEmptyState(hasData());
                    break;
                case 2://加载出错
                    finishAllLoading();
                    loadableContainer.showLoadFailure(hasData());
                    break;
                case 3://加载完毕
                    // Example: with maxpage 5 and page 2, hasMore stays true and page becomes 3.
                    // On the last page, page is left unchanged.
                    if (hasMore) {
                        page++;
                    }
                    adapter.notifyDataSetChanged();
                    // Stopping the pull animations and showing the content overlay wait 300 ms
                    // after the adapter is notified.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finishAllLoading();
                            loadableContainer.showLoadingOverlay();//显示数据
                        }
                    }, 300);
                    break;
                case -1://无网络
                    finishAllLoading();
                    loadableContainer.showWifiFailure(hasData());
                    break;
                case 4:
                    finishAllLoading();
                    stopLoadMore();
                    break;
                case 21://加载更多
                    // While more pages remain, the footer is reset and the next page is requested;
                    // otherwise message 4 shows the no-more footer.
                    if (hasMore) {
                        resetPullState();
                        requestData();
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                    break;
                case 22://刷新数据
                    // Clears the rows without notifying the adapter. The adapter sees the change
                    // when the new page arrives and case 3 calls notifyDataSetChanged.
                    page = 1;
                    hasMore = true;
                    listView.setPullLoadEnable(true);
                    dataList.clear();
                    requestData();
                    break;
                case 23:
                    // With fewer than ten rows, pull-to-load is turned off altogether; longer
                    // lists instead show the no-more footer after 400 ms.
                    if (dataList.size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.showNoMore();
                            }
                        }, 400);
                    }
                    break;
            }

        }
    };
    protected BroadcastReceiver loginReceiver;
    protected HttpHandler httpHandler;
    protected FragmentActivity activity;

    public abstract void createAdapter();

    /**
     * Scroll-to-top button, looked up in rootView by id; it stays null when the layout has no such
     * view.
     */
    public View toTopButton;// 下拉到特定位置时显示的按钮

    public LoadableContainer getLoadableContainer() {
        return this.loadableContainer;
    }

    public abstract void createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void loadInitialData() {
        prepareContent();
    }

    public abstract void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Taken first, because receiver registration and loadPage use the activity.
        activity = getActivity();

        // Must assign loadableContainer, which is used on the next line, as well as listView and
        // rootView, because the initial load below runs before initViews.
        createContentView(inflater, container, savedInstanceState);

        loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
            @Override
            public void onClick() {
                prepareContent();
            }
        });
        // onCreateView can run again for the same fragment instance, so the receiver left by the
        // previous view is unregistered before a new one is registered.
        if (loginReceiver != null) {
            try {
                activity.unregisterReceiver(loginReceiver);
            } catch (Exception e) {
            }
        }
        loginReceiver = new LoginBroadCastReceiver();
        IntentFilter filter = new IntentFilter(
                "com.welvivik.cigar.loginStateChange.broadcast");
        // From API 33 the not-exported flag stops this receiver from getting broadcasts that other
        // apps send.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(loginReceiver, filter);
        }

        loadInitialData();

        initViews(inflater, container, savedInstanceState);

        if (rootView != null) {
            //获取回到顶部按钮
            toTopButton = rootView.findViewById(R.id.btn_to_top);
            if (toTopButton != null) {
                toTopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listView != null) {
                            listView.smoothScrollToPosition(0);
                        }
                    }
                });
                if (listView != null) {
                    listView.addScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {

                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            try {
                                int listFirstItem = listView.getFirstVisiblePosition();
                                View firstView = listView.getChildAt(0);
                                if (firstView != null) {
                                    // Keeps the last nonzero row height, so a child that has not
                                    // been laid out yet (height 0) doesn't hide the button.
                                    lastItemHeight = firstView.getHeight() > 0 ? firstView.getHeight() : lastItemHeight;
                                }
                                int screenHeight = DisplayUtils.getScreenHeight(activity);
                                // Estimates scroll distance as row height times first visible
                                // position. Example: rows of 200 px at position 12 give 2400 px;
                                // on a 1920 px screen the button shows, but at position 9 (1800
                                // px) it is hidden.
                                if (screenHeight < lastItemHeight * listFirstItem) {
                                    toTopButton.setVisibility(View.VISIBLE);
                                } else {
                                    toTopButton.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }
        }

        return rootView;
    }

    int lastItemHeight = 0;

    /**
     * Hook called after each successful reply has been parsed, including replies that were empty
     * or failed to parse; it does nothing here.
     */
    public void onDataLoaded(Boolean isRefresh) {

    }

    public void finishRefresh() {
        listView.stopRefresh();
    }

    public void finishAllLoading() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    public void resetPullState() {
        listView.stopLoadMore();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The defaults apply only when an argument is missing; booleans default to false and
        // headerResId defaults to 0, which means no header.
        emptyPic = getArguments().getInt(EXTRA_EMPTY_PIC, R.drawable.ic_none_default);
        emptyTxt = this.getArguments().getInt(EXTRA_EMPTY_TXT, R.string.empty_default);
        url = this.getArguments().getString(EXTRA_URL);
        needLogin = this.getArguments().getBoolean(EXTRA_NEED_LOGIN);
        showHeader = this.getArguments().getBoolean(EXTRA_SHOW_HEADER);

        headerResId = this.getArguments().getInt(EXTRA_HEADER);

        isLoggedIn = userSession.isLogin();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the last request sent, so that no callback posts messages after the fragment is
        // destroyed.
        if (pendingRequest != null)
            pendingRequest.cancel();
        if (loginReceiver != null) {
            try {
                activity.unregisterReceiver(loginReceiver);
            } catch (Exception e) {
            }
        }
    }

    public void loadPage(Boolean isRefresh) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // Cancels any request still running, so that only the latest page request is handled.
            if (httpHandler != null) {
                httpHandler.cancel();
            }
            String token = "";
            try {
                token = userSession.getAccessTokenManager().getAccessToken();
            } catch (Exception e) {

            }
            // The url is filled in by UrlHelper with the access token (empty if it can't be read)
            // and the current page number.
            String realUrl = UrlHelper.formatString(activity, url, new String[]{token, String.valueOf(page)});
            // Each load turns off HTTP caching for this client and sets 12-second connect and read
            // timeouts.
            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
            HttpUtilsHolder.getHttpUtils().configTimeout(12000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(12000);
            httpHandler = pendingRequest = HttpUtilsHolder.getHttpUtils().send(HttpRequest.HttpMethod.GET, realUrl, new RequestCallBack<String>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String str = responseInfo.result;
                    parseResponse(str);
                    // isRefresh is the value passed to loadPage, so a subclass can tell the first
                    // load apart from later ones.
                    onDataLoaded(isRefresh);
                }
            });

        } else {
            handler.sendEmptyMessage(-1);
        }
    }

    public void parseResponse(String response) {

        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray list = json.optJSONArray("list");
                // A reply without maxpage gives 0, so page is always at least totalPage and the
                // screen is treated as having no more pages.
                int totalPage = json.optInt("maxpage");//总页数
                // Message 23 is posted before the items are parsed. Example: page 3 with maxpage 3
                // sets hasMore to false, and later load-more pulls only show the no-more footer.
                if (page >= totalPage) {
                    hasMore = false;
                    handler.sendEmptyMessage(23);
                }
                // A reply without a list array makes list null, so length() throws and the catch
                // below reports a failure (message 2).
                if (list.length() > 0) {
                    parseItems(list);
                    handler.sendEmptyMessage(3);
                } else {
                    // An empty list on any page posts message 1, which shows the container's empty
                    // state using hasData.
                    handler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(2);
            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    public void parseItems(JSONArray list) {
        try {
            for (int i = 0; i < list.length(); i++) {
                // A non-object element throws and ends the loop; items already added are kept.
                JSONObject item = list.getJSONObject(i);
                addItem(item);
            }
        } catch (Exception e) {
        }
    }

    public void setListView(XListView listView) {
        this.listView = listView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = (ViewGroup) headerView;
    }

    public void setLoadableContainer(LoadableContainer loadableContainer) {
        this.loadableContainer = loadableContainer;
    }

    public void setHandler(Handler handler) {
        // The list listeners read this field when they fire, so they post to whatever handler is
        // set at that moment.
        this.handler = handler;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public void setAdapter(ArrayAdapter adapter) {
        this.adapter = adapter;
    }

}
