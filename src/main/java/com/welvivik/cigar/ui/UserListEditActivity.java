/*
 * Shows a paged list of relations fetched by GET from a URL template, lets the user check rows in
 * an edit mode and posts the checked uids to a second URL to delete them. onCreate reads the
 * title, empty-state resources and both URL templates from the intent and calls init, which resets
 * paging and builds the list through iniPage and loadData. The load callbacks report by posting
 * codes to mainHandler, which advances paging, refreshes the adapter and switches the
 * LoadableContainer state. Checkbox changes go through checkHandler, which recounts the checks and
 * updates the check-all label, counter and delete button. Loading and deleting share one
 * httpHandler, so starting either cancels a request still running.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.adapter.ListUserAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.ui.utils.HttpUtilsHolder;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.ui.utils.UrlHelper;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListEditActivity extends BaseActivity {

    /**
     * Intent keys read in onCreate; the empty-pic and empty-text extras are resource ids with
     * defaults, while the two URL extras have none.
     */
    public static final String EXTRA_TITLE = "extraTitle";
    public static final String EXTRA_EMPTY_PIC = "extraEmptyPic";
    public static final String EXTRA_EMPTY_TXT = "extraEmptyTxt";
    public static final String EXTRA_URL = "extraUrl";
    public static final String EXTRA_PROCEEDURL = "extraProceedUrl";

    private String title;
    private int emptyPicRes;
    private int emptyTxtRes;
    /**
     * Template that UrlHelper fills with the access token and page number; proceedUrl is filled
     * with the comma-joined checked uids.
     */
    private String url;
    private String proceedUrl;

    private Activity activity;

    @ViewInject(R.id.loadableContainer)
    private LoadableContainer loadableContainer;
    @ViewInject(R.id.title_title)
    private TextView titleText;
    @ViewInject(R.id.list)
    private XListView listView;
    @ViewInject(R.id.list_btn_checkall)
    private Button checkAllButton;
    @ViewInject(R.id.list_btn_delete_wrap)
    private LinearLayout deleteWrap;
    @ViewInject(R.id.list_btn_delete)
    private TextView deleteText;
    @ViewInject(R.id.list_btn_checkcount)
    private TextView checkCountText;
    @ViewInject(R.id.title_edit)
    private Button editButton;
    @ViewInject(R.id.list_bar_edit)
    private RelativeLayout editBar;

    /**
     * Backing list handed to the adapter and read by both handlers; addToList keeps its uids
     * unique.
     */
    private ArrayList<Relation> relations = new ArrayList<>();
    private ListUserAdapter adapter;

    /**
     * page is the next page to request, starting at 1; it advances only after a non-empty load
     * while hasMore is still true.
     */
    private boolean hasMore = true;
    private int page = 1;
    private XListView.XListViewListener refreshListener;
    private HttpHandler httpHandler;

    /**
     * 主线程消息处理
     */
    Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case -1://无可用网络
                    stopPull();
                    loadableContainer.showWifiFailure(hasItems());
                    break;
                case 1://数据为空
                    stopPull();
                    loadableContainer.showEmptyState(hasItems());
                    break;
                case 2://获取数据失败
                    stopPull();
                    loadableContainer.showLoadFailure(hasItems());
                    break;
                case 3://刷新列表
                    // Example with maxpage 3: the loads of pages 1 and 2 advance page to 2 and
                    // then 3; the page-3 response clears hasMore first, so page stays 3 and the
                    // next load-more goes to code 4.
                    if (hasMore) {
                        page += 1;
                    }
                    if (hasItems()) {
                        editButton.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    // Stopping the pull indicators and showing the overlay is delayed by 300 ms
                    // rather than done at once.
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
                // Load-more fetches only while hasMore is true; otherwise it just shows the
                // end-of-list footer through code 4.
                case 21:
                    if (hasMore) {
                        stopRefresh();
                        loadData();
                    } else {
                        mainHandler.sendEmptyMessage(4);
                    }
                    break;
                // Pull-to-refresh restarts from page 1 and empties the list before loading, so the
                // new rows are not deduplicated against old ones.
                case 22:
                    page = 1;
                    hasMore = true;
                    relations.clear();
                    loadData();
                    break;
                case 23:
                    // Sent when the last page arrives: fewer than 10 rows at the time the message
                    // is handled disables pulling up altogether, otherwise the no-more footer
                    // appears after 400 ms.
                    if (relations.size() < 10) {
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

    /**
     * Resets to page 1 and rebuilds the list; called at start, on a click reported by the
     * container and after a successful delete.
     */
    private void init() {
        titleText.setText(title);
        loadableContainer.setEmptyPic(emptyPicRes);
        loadableContainer.setEmptyTxt(emptyTxtRes);
        page = 1;
        relations.clear();
        iniPage();
    }

    /**
     * Appends a relation unless one with the same uid is already present; the first copy is kept
     * and later ones are dropped.
     */
    public void addToList(Relation user) {
        //去重
        boolean has = false;
        for (Relation it : relations) {
            if (user.getUid() == it.getUid()) {
                has = true;
                break;
            }
        }
        if (!has) {
            relations.add(user);
        }
    }

    public void iniPage() {
        listView.setDivider(null);//不显示item间矩形线
        listView.setVerticalScrollBarEnabled(false);//右侧滚动条
        // Both gestures are routed through mainHandler as codes 22 and 21, so paging changes
        // happen only in handleMessage.
        refreshListener = new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                mainHandler.sendEmptyMessage(22);
            }

            @Override
            public void onLoadMore() {
                mainHandler.sendEmptyMessage(21);
            }
        };
        listView.setPullLoadEnable(true);//是否能上拉加载
        listView.setXListViewListener(refreshListener);
        // Any exception while creating or attaching the adapter is caught and ignored, and loading
        // still starts below.
        try {
            adapter = new ListUserAdapter(activity, relations);
            listView.setAdapter(adapter);
            adapter.setOnItemCheckListener(new ListUserAdapter.OnItemCheckListener() {
                @Override
                public void onItemChecked(View view) {
                    // Each checkbox change triggers a full recount in checkHandler.
                    checkHandler.sendEmptyMessage(CHECK_CHANGE);
                }
            });
        } catch (Exception e) {
        }
        loadableContainer.showLoading(hasItems());
        loadData();
    }

    public void loadData() {
        // Without a network the request is skipped and code -1 shows the Wi-Fi failure state.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            mainHandler.sendEmptyMessage(-1);
        } else {
            // A pending load or delete is cancelled before the new request starts, so only one
            // runs at a time.
            if (httpHandler != null) {
                httpHandler.cancel();
            }
            // A failed token lookup is ignored and the request proceeds with the initial value.
            String access_token = "";
            try {
                access_token = mApp.getAccessTokenManager().getAccessToken();
            } catch (Exception e) {
            }

            // The template is filled in order with the access token and the current page, e.g.
            // page 2 for the second request.
            String requestUrl = UrlHelper.formatString(activity, url, new String[]{access_token, String.valueOf(page)});
            // Caching is disabled and connect and read timeouts are set to 12 000 ms on the
            // holder's HttpUtils before each send.
            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
            HttpUtilsHolder.getHttpUtils().configTimeout(12 * 1000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(12 * 1000);
            httpHandler = HttpUtilsHolder.getHttpUtils().send(HttpRequest.HttpMethod.GET, requestUrl, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject userObject = new JSONObject(result);
                            JSONArray array = userObject.optJSONArray("list");

                            //当前页数已达到返回的maxpage值时，hasMore为false
                            if (page >= userObject.getInt("maxpage")) {
                                hasMore = false;
                                mainHandler.sendEmptyMessage(23);
                            }

                            // Items for which getUserFromJSONObject returns null are skipped; a
                            // non-empty page sends code 3 even if every item was a duplicate.
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    Relation user = Relation.getUserFromJSONObject(gson, item);
                                    if (user != null) {
                                        addToList(user);
                                    }
                                }
                                mainHandler.sendEmptyMessage(3);
                            } else {
                                // An empty array, like an empty body below, is treated as the
                                // empty state, code 1.
                                mainHandler.sendEmptyMessage(1);
                            }
                        } catch (Exception e) {
                            mainHandler.sendEmptyMessage(2);
                        }
                    } else {
                        mainHandler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    mainHandler.sendEmptyMessage(2);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewUtils.inject, and activity assigned before init,
        // because iniPage and loadData use both.
        setContentView(R.layout.activity_list_editmode_default);
        activity = this;
        ViewUtils.inject(this);

        title = getIntent().getStringExtra(EXTRA_TITLE);
        // The fallback resources are used when the extras are absent.
        emptyPicRes = getIntent().getIntExtra(EXTRA_EMPTY_PIC, R.drawable.ic_none_default);
        emptyTxtRes = getIntent().getIntExtra(EXTRA_EMPTY_TXT, R.string.empty_default);
        url = getIntent().getStringExtra(EXTRA_URL);
        proceedUrl = getIntent().getStringExtra(EXTRA_PROCEEDURL);

        init();
        // A click reported by the container reruns init from page 1.
        loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
            @Override
            public void onClick() {
                init();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any load or delete still in flight when the screen is destroyed.
        if (httpHandler != null) {
            httpHandler.cancel();
        }
    }

    /**
     * Closes the screen when the view bound to this id is clicked.
     */
    @OnClick(2131232068)
    public void onFinish(View view) {
        finish();
    }

    //底部
    public void showNoMore() {
        listView.showNoMore();
    }

    /**
     * Ends both the pull-to-refresh and the load-more indicators; stopRefresh ends only the first.
     */
    public void stopPull() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    public void stopRefresh() {
        listView.stopRefresh();
    }

    /**
     * Current edit-mode flag; toggleEditMode flips it and passes the new value to the adapter.
     */
    private boolean editMode = false;

    /**
     * 编辑按钮
     *
     * @param view
     */
    @OnClick(R.id.title_edit)
    public void onEditClick(View view) {
        // Edit mode can only be entered or left while the list has rows.
        if (hasItems()) {
            toggleEditMode();
        }
    }

    @OnClick(R.id.list_btn_checkall)
    public void onCheckAllClick(View view) {
        // The button's own label decides the action: if it shows the check-all text, every row is
        // checked, and any other text unchecks them all. The recount then flips the label.
        boolean checkAll = checkAllButton.getText().equals(getString(R.string.checkall));
        setAllChecked(checkAll);
        checkHandler.sendEmptyMessage(CHECK_CHANGE);
    }

    @OnClick(R.id.list_btn_delete_wrap)
    public void onListDeleteClick(View view) {
        Object tag = view.getTag();
        // The wrap's tag, set by setDeleteEnabled, gates the delete; before the first recount the
        // tag is null and clicks are ignored.
        if (tag != null) {
            boolean canClick = ((Boolean) tag);
            if (canClick) {
                proceedDelete();
                // Forcing editMode to true makes the following toggle switch it to false, so the
                // screen leaves edit mode as soon as the delete request is sent, whatever its
                // result.
                editMode = true;
                adapter.setEditMode(false);
                toggleEditMode();
            }
        }
    }

    public void proceedDelete() {
        // Collects the checked uids and joins them with commas, e.g. uids 5 and 9 give "5,9",
        // which fills proceedUrl's placeholder.
        ArrayList<String> ids = new ArrayList<>();
        for (Relation relation : relations) {
            if (relation.isChecked()) ids.add(String.valueOf(relation.getUid()));
        }
        String id = StringUtils.joinList(ids, ",");

        // Cancelling here also aborts any page load still running.
        if (httpHandler != null) {
            httpHandler.cancel();
        }
        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        final String requestUrl = UrlHelper.formatString(activity, proceedUrl, new String[]{id});
        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        HttpUtilsHolder.getHttpUtils().configTimeout(12 * 1000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(12 * 1000);
        httpHandler = HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, requestUrl, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only a status of "success", in any letter case, counts, and then init
                        // reloads the list from page 1. Any other status, a parse error, an empty
                        // body or a network failure shows the same error tip.
                        if ("success".equalsIgnoreCase(jsonObject.getString("status"))) {
                            loadableContainer.getTipDialog().showWithIcon(R.drawable.ic_success_white, R.string.tip_proceed_success, true);
                            init();
                        } else {
                            loadableContainer.getTipDialog().showWithIcon(R.drawable.ic_alert_white, R.string.tip_proceed_error, true);
                        }
                    } catch (JSONException e) {
                        loadableContainer.getTipDialog().showWithIcon(R.drawable.ic_alert_white, R.string.tip_proceed_error, true);
                    }
                } else {
                    loadableContainer.getTipDialog().showWithIcon(R.drawable.ic_alert_white, R.string.tip_proceed_error, true);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadableContainer.getTipDialog().showWithIcon(R.drawable.ic_alert_white, R.string.tip_proceed_error, true);
            }
        });
    }

    /**
     * 编辑模式
     */
    private void toggleEditMode() {
        editMode = !editMode;
        adapter.setEditMode(editMode);
        // Entering edit mode clears all checks and recounts, so the delete button starts disabled
        // and the counter hidden.
        if (editMode) {
            // 编辑模式
            setAllChecked(false);
            checkHandler.sendEmptyMessage(CHECK_CHANGE);
            editBar.setVisibility(View.VISIBLE);
            editButton.setText(R.string.cancel);
        } else {
            // 非编辑模式
            editBar.setVisibility(View.GONE);
            editButton.setText(R.string.edit);
        }
    }

    private boolean hasItems() {
        return relations.size() > 0;
    }

    private void setDeleteEnabled(boolean enabled) {
        // Stores the enabled flag as the wrap's tag for onListDeleteClick and colours the delete
        // text to match.
        deleteWrap.setTag(enabled ? TAG_CAN_CLICK : !TAG_CAN_CLICK);
        if (enabled) {
            deleteText.setTextColor(getResources().getColor(R.color.color_01992c));
        } else {
            deleteText.setTextColor(getResources().getColor(R.color.color_999999));
        }
    }

    private void setAllChecked(boolean isChecked) {
        // Sets the flag on every row and refreshes the adapter but does not recount; callers send
        // CHECK_CHANGE themselves.
        for (int i = 0; i < relations.size(); i++) {
            relations.get(i).setChecked(isChecked);
        }
        adapter.notifyDataSetChanged();
    }

    public static final boolean TAG_CAN_CLICK = true;
    public static final boolean CHECK_ALL = true;
    /**
     * Message code for a recount; checkHandler handles no other code.
     */
    public static final int CHECK_CHANGE = 10;
    Handler checkHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case CHECK_CHANGE:
                    int checkedCount = 0;
                    for (int i = 0; i < relations.size(); i++) {
                        if (relations.get(i).isChecked()) {
                            checkedCount++;
                        }
                    }
                    // When every row is checked, the label switches to uncheck-all; with an empty
                    // list 0 equals 0, so the uncheck-all label shows as well.
                    if (checkedCount == relations.size()) {
                        checkAllButton.setText(R.string.uncheckall);
                    } else {
                        checkAllButton.setText(R.string.checkall);
                    }
                    // One or more checks shows the count and enables delete, e.g. 3 of 10 checked
                    // shows "3" next to the check-all label.
                    if (checkedCount >= 1) {
                        checkCountText.setText(String.valueOf(checkedCount));
                        checkCountText.setVisibility(View.VISIBLE);
                        setDeleteEnabled(true);
                    } else {
                        checkCountText.setVisibility(View.GONE);
                        setDeleteEnabled(false);
                    }
                    break;
            }
        }
    };

}
