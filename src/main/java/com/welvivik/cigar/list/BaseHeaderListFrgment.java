/*
 * Abstract list fragment that first fetches data with a POST to url2, or, when testData is set,
 * skips the request and builds the page directly. A response whose status is "success" goes to
 * handleJson, while each failure shows a load failure view through statusHandler, whose code 3
 * runs initPage. initPage installs messageHandler as the list's handler, so paging results arrive
 * there and switch the empty and error views, pull-to-load and the page counter; refreshHeader
 * rebuilds the header while keeping those views' visibility.
 */
package com.welvivik.cigar.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.ui.utils.HttpUtilsHolder;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yzl.ciger.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHeaderListFrgment extends BaseListFragment {
    /**
     * Address of the POST sent by requestData2.
     */
    protected String url2;
    /**
     * When non-null, loadData sends no request and builds the page directly.
     */
    protected Serializable testData;
    /**
     * messageHandler shows the empty view on code 1, the error view on codes -1 and 2, and hides
     * both on 3.
     */
    protected ViewGroup emptyView;
    protected ViewGroup errorView;
    protected ViewGroup contentView;
    /**
     * The request from requestData2, also stored in httpHandler; cancelled in onDestroy.
     */
    private HttpHandler requestHandler;
    /**
     * Codes: 1 empty, -1 or 2 error, 3 page loaded, 4 no more pages, 21 load more, 22 refresh, 23
     * last page. It becomes the list's active handler in initPage through setHandler.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    onEmpty();
                    listView.setPullLoadEnable(false);
                    loadableContainer.showLoadingOverlay();
                    emptyView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    finishAllLoading();
                    break;
                case 4:
                    finishAllLoading();
                    listView.setPullLoadEnable(true);
                    stopLoadMore();
                    break;
                case -1:
                case 2:
                    listView.setPullLoadEnable(false);
                    loadableContainer.showLoadingOverlay();
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    finishAllLoading();
                    break;
                case 3:
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    loadableContainer.showLoadingOverlay();
                    // The page counter advances and pull-to-load is re-enabled only while more
                    // pages exist. Example: page 1 arrives with hasMore still true, so page
                    // becomes 2.
                    if (hasMore) {
                        page++;
                        listView.setPullLoadEnable(true);
                    }
                    onDataLoaded();
                    adapter.notifyDataSetChanged();
                    // Loading indicators are finished 300 ms after the adapter is notified.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishAllLoading();
                            loadableContainer.showLoadingOverlay();
                        }
                    }, 300);
                    break;
                case 22:
                    // Refresh resets paging and clears dataList before the first page is requested
                    // again.
                    page = 1;
                    hasMore = true;
                    dataList.clear();
                    requestData();
                    break;
                case 21:
                    // With pages left the pull state is reset and the next page requested;
                    // otherwise code 4 ends loading and keeps pull-to-load enabled.
                    if (hasMore) {
                        resetPullState();
                        requestData();
                    } else {
                        messageHandler.sendEmptyMessage(4);
                    }
                    break;
                case 23: {
                    // On the last page fewer than 10 items drop pull-to-load; otherwise the
                    // no-more footer appears after 400 ms.
                    if (dataList.size() < 10) {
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
            }
        }
    };

    /**
     * Reports the outcome of the url2 request: 0 load failure, -1 no network, 3 build the page.
     * Code 2 shows an unknown-error message whose action finishes the host activity.
     */
    protected Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadableContainer.showLoadFailureView();
                    break;
                case 2: {
                    loadableContainer.showFailedWithAction(
                            getString(R.string.error_unknown), false,
                            new LoadableContainer.OnActionClickListener() {
                                @Override
                                public void onClick() {
                                    activity.finish();
                                }
                            });
                }
                break;
                case -1:
                    loadableContainer.showWifiView();
                    break;
                case 3:
                    initPage();
                    break;
            }
        }
    };

    /**
     * Left empty, so loading here starts only from loadData in createContentView.
     */
    @Override
    protected void loadInitialData() {
    }

    public abstract void initHeaderContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initHeaderLayout();

    public abstract void configList();

    public abstract void setupViews();

    /**
     * messageHandler is installed before content and list are configured, so their paging codes
     * reach it; the header is rebuilt last.
     */
    public void initPage() {
        initHeaderLayout();
        setHandler(messageHandler);
        prepareContent();
        configList();
        refreshHeader();
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A tap retries: it shows the loading view and reruns loadData, the url2 request or the
        // test path.
        loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
            @Override
            public void onClick() {
                loadableContainer.showLoadingView();
                loadData();
            }
        });
    }

    @Override
    public void createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclass content is created first; the lookups that follow read rootView.
        initHeaderContent(inflater,container,savedInstanceState);
        loadableContainer = (LoadableContainer) rootView.findViewById(R.id.loadableContainer);
        listView = (XListView) rootView.findViewById(R.id.list);
        // The header is forced on, with R.layout.view_empty as its layout.
        showHeader = true;
        headerResId = R.layout.view_empty;
        // configList runs here and again in initPage.
        configList();
        loadableContainer.showLoadingView();
        setupViews();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.requestHandler != null)
            this.requestHandler.cancel();
    }

    public void refreshHeader() {
        if (headerView != null) {
            // Visibility is read before the header is emptied and createHeaderView runs, then
            // reapplied to the emptyView and errorView fields afterwards; only VISIBLE is
            // restored.
            boolean isShowEmpty = emptyView != null && emptyView.getVisibility() == View.VISIBLE;
            boolean isShowError = errorView != null && errorView.getVisibility() == View.VISIBLE;
            if (headerView.getChildCount() > 0) {
                headerView.removeAllViews();
            }
            createHeaderView();
            // After removeAllViews, contentView is the header's only child; createHeaderView must
            // assign it.
            headerView.addView(contentView);
            // a visible error view takes precedence over the empty view
            if (emptyView != null && isShowEmpty && !isShowError) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (errorView != null && isShowError) {
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void loadData() {
        if (testData != null) {
            statusHandler.sendEmptyMessage(3);
        } else {
            requestData2();
        }
    }

    public void requestData2() {
        // Without a network, code -1 shows the Wi-Fi view and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            statusHandler.sendEmptyMessage(-1);
        } else {
            // Each failure path (HTTP error, empty body, bad JSON, missing or non-success status)
            // sends code 0.
            httpHandler = requestHandler = HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, url2,
                    new RequestCallBack<String>() {
                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    JSONObject obj = new JSONObject(result);
                                    // getString throws JSONException when status is missing, which
                                    // ends in the same code 0.
                                    String status = obj.getString("status");
                                    if ("success".equals(status)) {
                                        handleJson(obj);
                                    } else {
                                        statusHandler.sendEmptyMessage(0);
                                    }
                                } catch (JSONException e) {
                                    statusHandler.sendEmptyMessage(0);
                                }
                            } else {
                                statusHandler.sendEmptyMessage(0);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            statusHandler.sendEmptyMessage(0);
                        }
                    });
        }
    }

    /**
     * Receives the parsed body only when its status field equals "success".
     */
    public abstract void handleJson(JSONObject obj);

    /**
     * Hook run on code 1 before pull-to-load is turned off and the empty view shown.
     */
    public void onEmpty() {

    }

    /**
     * Hook run on code 3 before the adapter is notified.
     */
    public void onDataLoaded() {

    }

    @Override
    public abstract void createAdapter();

    /**
     * Left empty; data arrives only through the request started by loadData.
     */
    @Override
    public void initData() {
    }

    @Override
    public abstract void addItem(Object item);

    /**
     * Called from refreshHeader after the header is emptied; must assign contentView.
     */
    public abstract void createHeaderView();
}
