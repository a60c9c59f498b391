/*
 * Base fragment that fetches one JSON payload by POST to url3 before it builds its paged list. The
 * fetch is skipped when localData is already set. Two handlers split the work. stateHandler reacts
 * to that first request by switching the LoadableContainer between no-network, failure and ready
 * views, and its code 3 runs setupViews. listHandler is handed to setHandler there and turns list
 * state codes into pull-load settings and the visibility of loadingView and errorView inside the
 * header. Subclasses supply layout inflation, header views, list setup and the handling of the
 * parsed payload.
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
import com.welvivik.cigar.widget.XlistView.XThreeListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yzl.ciger.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHeaderThreeListFrgment extends BaseThreeListFragment {
    protected ViewGroup errorView;
    protected ViewGroup loadingView;
    protected ViewGroup headerContainer;

    /**
     * Holds the first request. requestData also stores it in the inherited httpHandler, and
     * onDestroy cancels it through this field.
     */
    private HttpHandler httpHandler2;
    protected String url3;
    /**
     * When non-null, requestData skips the network and goes straight to stateHandler code 3.
     */
    protected Serializable localData;
    // List states: -1 no network, 1 empty, 2 failure, 3 loaded, 4 no more,
    // 21 load more, 22 refresh, 23 last page reached
    Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Refresh resets to page 1, clears items and fetches with true. hasMore is reset
                // so later load-more messages are accepted again.
                case 22:
                    page = 1;
                    hasMore = true;
                    items.clear();
                    fetchData(true);
                    break;
                // Load more only fetches while hasMore holds; otherwise it is answered as state 4.
                case 21:
                    if (hasMore) {
                        stopRefresh();
                        loadNextPage();
                    } else {
                        listHandler.sendEmptyMessage(4);
                    }
                    break;
                // No network and failure get the same treatment: pull-load is turned off and
                // errorView is shown in the header in place of loadingView.
                case -1:
                    listView.setPullLoadEnable(false);
                    loadableContainer.showLoadingOverlay();
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    stopAllLoading();
                    break;
                // The empty state calls onLoadEmpty first, then shows loadingView rather than
                // errorView and disables pull-load.
                case 1:
                    onLoadEmpty();
                    listView.setPullLoadEnable(false);
                    loadableContainer.showLoadingOverlay();
                    loadingView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    stopAllLoading();
                    break;
                case 2:
                    listView.setPullLoadEnable(false);
                    loadableContainer.showLoadingOverlay();
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    stopAllLoading();
                    break;
                // page advances only while hasMore holds. For example, a load of page 2 with more
                // to come leaves page at 3 for the next load, while a last page leaves it
                // unchanged. The adapter is notified at once, but stopping the loading indicators
                // waits 300 ms.
                case 3:
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    loadableContainer.showLoadingOverlay();
                    if (hasMore) {
                        page++;
                        listView.setPullLoadEnable(true);
                    }
                    onLoadSuccess();
                    adapter.notifyDataSetChanged();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopAllLoading();
                            loadableContainer.showLoadingOverlay();
                        }
                    }, 300);
                    break;
                case 4:
                    stopAllLoading();
                    listView.setPullLoadEnable(true);
                    stopLoadMore();
                    break;
                // With 10 or more items the no-more footer is shown after 400 ms; a shorter list
                // just loses pull-load instead.
                case 23:
                    if (items.size() >= 10) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.showNoMore();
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
     * Codes for the first request: -1 no network, 0 request or response failure, 2 unknown error
     * with a button that finishes the activity, 3 payload ready.
     */
    protected Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    loadableContainer.showWifiView();
                    break;
                case 0:
                    loadableContainer.showLoadFailureView();
                    break;
                case 2:
                    loadableContainer.showFailedWithAction(getString(R.string.error_unknown), false, new LoadableContainer.OnActionClickListener() {
                        @Override
                        public void onClick() {
                            activity.finish();
                        }
                    });
                    break;
                case 3:
                    setupViews();
                    break;
            }
        }
    };

    /**
     * Outcomes: localData set gives 3 and no network gives -1. HTTP failure, an empty body,
     * unparsable JSON or a status other than "success" each give 0. On "success" the parsed object
     * goes to onJsonLoaded.
     */
    private void requestData() {
        if (localData != null) {
            stateHandler.sendEmptyMessage(3);
        } else {
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                stateHandler.sendEmptyMessage(-1);
            } else {
                // The handler is stored in both fields, so the inherited httpHandler and
                // httpHandler2 point at this same request.
                httpHandler = httpHandler2 = HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
                        url3, new RequestCallBack<String>() {
                            @Override
                            public void onLoading(long total, long current,
                                                  boolean isUploading) {
                            }

                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> responseInfo) {
                                String jsonString = responseInfo.result;
                                if (!TextUtils.isEmpty(jsonString)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(
                                                jsonString);
                                        // getString throws JSONException when status is missing,
                                        // which lands in the catch and also gives 0.
                                        if ("success".equals(jsonObject.getString("status"))) {
                                            onJsonLoaded(jsonObject);
                                        } else {
                                            stateHandler.sendEmptyMessage(0);
                                        }
                                    } catch (JSONException e) {
                                        stateHandler.sendEmptyMessage(0);
                                    }
                                } else {
                                    stateHandler.sendEmptyMessage(0);
                                }
                            }

                            @Override
                            public void onFailure(HttpException error,
                                                  String msg) {
                                stateHandler.sendEmptyMessage(0);
                            }
                        });
            }
        }
    }

    /**
     * Views are set up first, then listHandler is passed to setHandler before reload and list
     * setup run, and the header is rebuilt last.
     */
    public void setupViews() {
        initViews();
        setHandler(listHandler);
        reload();
        initList();
        refreshHeader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // httpHandler2 stays null when localData was set or the network was unavailable, since no
        // request was sent then.
        if (httpHandler2 != null) {
            httpHandler2.cancel();
        }
    }

    public void refreshHeader() {
        if (headerView != null) {
            // Remember which state view was visible so it survives rebuilding the header
            int i = 0;
            if (loadingView != null
                    && loadingView.getVisibility() == View.VISIBLE) {
                i = 1;
            }
            // If both views were visible, errorView wins: i ends at 2, so only errorView is turned
            // back on after rebuilding.
            if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
                i = 2;
            }
            if (headerView.getChildCount() > 0) {
                headerView.removeAllViews();
            }
            // createHeader has to build headerContainer, which becomes the header's child. The
            // visibility restored below applies to whatever loadingView and errorView refer to
            // after it runs.
            createHeader();
            headerView.addView(headerContainer);
            if (loadingView != null && i == 1) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (errorView != null && i == 2) {
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
        // inflateView must set rootView before the lookups below. showHeader and headerRes are set
        // before initList so list setup sees them. The loading view is shown and header views are
        // prepared before requestData starts the first request.
        inflateView(inflater, container, savedInstanceState);
        loadableContainer = (LoadableContainer) rootView.findViewById(R.id.loadableContainer);
        listView = (XThreeListView) rootView.findViewById(R.id.list);
        showHeader = true;
        headerRes = R.layout.view_empty;
        initList();
        loadableContainer.showLoadingView();
        initHeaderViews();
        requestData();
    }

    @Override
    public abstract void parseItem(Object item);

    public abstract void onJsonLoaded(JSONObject data);

    @Override
    protected void initData() {

    }

    @Override
    public abstract void createAdapter();

    @Override
    public void setupViews(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // Tapping the container shows loading again and repeats the whole first request, including
        // the localData shortcut.
        loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
            @Override
            public void onClick() {
                loadableContainer.showLoadingView();
                requestData();
            }
        });
    }

    @Override
    public void onSetupComplete() {

    }

    public abstract void inflateView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState);

    public abstract void initHeaderViews();

    public abstract void initViews();

    public abstract void createHeader();

    public abstract void initList();


    /**
     * Hook called from state 1 before the views change; empty by default.
     */
    public void onLoadEmpty() {

    }

    /**
     * Hook called from state 3 after page is advanced and before the adapter is notified.
     */
    public void onLoadSuccess() {

    }


}
