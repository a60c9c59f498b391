/*
 * Shows the people the user follows, grouped by the first letter of each name's pinyin and indexed
 * by a sidebar. onCreate injects the annotated views and calls initContent, which creates the
 * contacts list, starts the request and binds ContactAdapter to that same list. fetchFollowingList
 * refills contacts from the JSON response and gives each entry a sort letter. It then posts a code
 * to uiHandler: 0 for no network, an HTTP failure or a bad response, 1 for an empty body, and 3
 * for success, where the list is sorted and the adapter refreshed.
 */
package com.welvivik.cigar.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.adapter.ContactAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Contact;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.HttpUtilsHolder;
import com.welvivik.cigar.ui.utils.PinyinUtils;
import com.welvivik.cigar.widget.ClearEditText;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.Sidebar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtContactActivity extends BaseActivity {

    @ViewInject(R.id.search_btn)
    private LinearLayout searchButton;

    private ClearEditText searchEdit;

    private ContactAdapter adapter;

    private List<Contact> contacts;

    @ViewInject(R.id.loadableContainer)
    private LoadableContainer loadContainer;

    @ViewInject(R.id.list_view)
    private ListView listView;

    @ViewInject(R.id.sidrbar)
    private Sidebar sidebar;

    private PinyinUtils pinyinHelper;

    private Context context;

    /**
     * Read only by onResume; while it is false, every resume issues another contacts request.
     */
    private boolean loaded;

    /**
     * Created while the activity is constructed on the main thread, so the codes posted by the
     * HTTP callbacks are handled there and may touch views. Code 2 has no case and would be
     * ignored.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadContainer.showLoadFailureView();
                    break;
                case 1:
                    loadContainer.showEmptyView();
                    break;
                case 3:
                    // Sorting happens before notifyDataSetChanged so the adapter draws the ordered
                    // list; for example, entries with letters W, #, A end up as #, A, W.
                    Collections.sort(contacts, new ContactComparator() {
                    });
                    adapter.notifyDataSetChanged();
                    loadContainer.showLoadingOverlay();
                    break;
            }

        }
    };

    private void initContent() {

        // contacts must exist before requestContacts runs, because the response callback clears
        // and fills it. The adapter is built on this same list, so later changes show after
        // notifyDataSetChanged.
        contacts = new ArrayList<Contact>();

        pinyinHelper = PinyinUtils.getInstance();

        requestContacts();
        sidebar.setListView(listView);
        adapter = new ContactAdapter(this, R.layout.item_contact_list, contacts, 0);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // List positions are offset by one from contacts: with 3 contacts, positions 1 to
                // 3 map to indices 0 to 2, and positions 0 and 4 are ignored.
                if (position == 0 || position == (contacts.size() + 1))
                    return;
                Contact contact = contacts.get(position - 1);
            }
        });

    }

    @OnClick(value = { R.id.left, R.id.right })
    public void onClick(View View) {
        switch (View.getId()) {
            case R.id.left:
                this.finish();
                break;
            case R.id.right:

                this.finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_contact);
        ViewUtils.inject(this);
        initContent();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On first start this request follows the one already made by initContent.
        if (!loaded) {
            refresh();
        }

    }

    public void refresh() {
        try {
            // The request and adapter refresh are run on the UI thread; any exception thrown while
            // posting is only printed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestContacts();
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestContacts() {
        // Without a network, no request is sent and code 0 shows the failure view at once.
        if (NetworkUtils.isNetworkAvailable(this)) {

            loadContainer.showLoadingView();

            fetchFollowingList();

        } else {
            uiHandler.sendEmptyMessage(0);
        }
    }

    private void fetchFollowingList() { // 获取列表

        RequestParams params = new RequestParams();

        // The token is added only for a logged-in user; otherwise the request goes out without it.
        if (mApp.isLogin())
            params.addQueryStringParameter("token", mApp.getAccessTokenManager().getToken());

        HttpUtilsHolder.getHttpUtils().send(AppConstants.REQUEST_METHOD,
                "https://api.example/app/user_relation.php?action=myfollowall",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;

                        // contacts is cleared only when the body has text; an empty body leaves
                        // the previous entries in place and shows the empty view.
                        if (!TextUtils.isEmpty(result)) {
                            contacts.clear();
                            try {
                                JSONObject json = new JSONObject(result);
                                // A missing status, list, avatar, id or nickname throws
                                // JSONException and posts code 0, but entries parsed before the
                                // bad one stay in contacts.
                                String status = json.getString("status");
                                if ("success".equalsIgnoreCase(status)) {
                                    JSONArray arry = json.getJSONArray("list");
                                    for (int i = 0; i < arry.length(); i++) { // 循环
                                        JSONObject followJson = arry.getJSONObject(i);
                                        Contact item = new Contact();
                                        item.setAvatar(followJson.getString("avatar"));
                                        item.setId(followJson.getInt("id"));
                                        item.setName(followJson.getString("nickname"));
                                        setSortLetter(item);
                                        contacts.add(item);
                                    }
                                    // Code 3 is posted only after every entry is added, so the
                                    // handler sorts the complete list.
                                    uiHandler.sendEmptyMessage(3);
                                } else {
                                    uiHandler.sendEmptyMessage(0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                uiHandler.sendEmptyMessage(0);
                            }
                        } else {
                            uiHandler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        uiHandler.sendEmptyMessage(0);
                    }
                });
    }

    private void setSortLetter(Contact item) {
        String pinyin = pinyinHelper.toPinyin(item.getName());
        // Only the first pinyin character counts: pinyin starting with w gives W, while pinyin
        // that is empty or starts with a digit or symbol gives #.
        String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();

        // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {
            item.setSortLetters(sortString.toUpperCase());
        } else {
            item.setSortLetters("#");
        }
    }

    @SuppressLint("DefaultLocale")
    public class ContactComparator implements Comparator<Contact> {

        @Override
        @SuppressLint("DefaultLocale")
        public int compare(Contact o1, Contact o2) {
            String name1 = "";
            String name2 = "";
            String name1_0 = o1.getName();
            String name2_0 = o2.getName();

            // Blank names sort before all others; two blank names compare as equal.
            if (isBlank(name1_0) && isBlank(name2_0))
                return 0;
            if (isBlank(name1_0))
                return -1;
            if (isBlank(name2_0))
                return 1;

            try {
                // If either sort letter cannot be read, both names stay empty and the pair
                // compares as equal.
                name1 = o1.getSortLetters().toUpperCase().substring(0, 1);
                name2 = o2.getSortLetters().toUpperCase().substring(0, 1);
            } catch (Exception e) {
            }

            // Only the first letters are compared, so # (0x23) sorts before A (0x41). Names that
            // share a letter compare equal, and because Collections.sort is stable they keep their
            // response order.
            return name1.compareTo(name2);
        }

        private boolean isBlank(String str) {
            // A name made only of spaces counts as blank, the same as an empty one.
            return "".equals(str.trim());
        }

    }

}
