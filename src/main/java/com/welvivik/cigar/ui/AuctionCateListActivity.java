/*
 * Shows auction categories in a list with a letter sidebar for jumping between sections.
 * ParseJsonData reads the response's "data" array into dataList through addListAll, and addToList
 * turns each JSON object into an AuctionCate. After a parse, onParseJsonData calls addHeaderView,
 * which builds the sidebar sections from dataList and wires the sidebar's touch callback to the
 * shared floatingHeader and listView. iniView must run before iniPage, because iniPage uses the
 * views and the sidebar that iniView looks up.
 */
package com.welvivik.cigar.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.AuctionCateAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.AuctionCate;
import com.welvivik.cigar.ui.utils.PinyinUtils;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.SidebarEx;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuctionCateListActivity extends BaseListActivity {
    PinyinUtils cateManager;
    SidebarEx sidebar;

    TextView floatingHeader;
    /**
     * Set on the first addHeaderView call, so the sidebar's sections come only from what dataList
     * held after the first parse, and later loads do not change them.
     */
    boolean headerAdded = false;

    @Override
    public void onParseJsonData(Boolean hasMore) {
        addHeaderView();
    }

    public void addHeaderView() {
        if (!headerAdded) {
            headerAdded = true;
            // Sections are kept in order of first appearance with duplicates dropped, so category
            // indices A, A, C, B, C give [A, C, B]; nothing sorts them.
            ArrayList<String> sections = new ArrayList<>();

            // The double cast relies on dataList holding only AuctionCate objects, which is all
            // that addToList adds; any other element would throw ClassCastException here.
            for (AuctionCate cate : (ArrayList<AuctionCate>) (ArrayList) dataList) {
                if (!sections.contains(cate.getIndex())) {
                    sections.add(cate.getIndex());
                }
            }

            sidebar.setVisibility(View.VISIBLE);
            sidebar.setSections(sections);
            sidebar.invalidate();

            sidebar.setCallback(new SidebarEx.SidebarCallback() {
                @Override
                public void onTouchReleased() {
                    floatingHeader.setVisibility(View.GONE);
                }

                @Override
                public void onSectionTouched(String char_s) {
                    floatingHeader.setText(char_s);
                    floatingHeader.setVisibility(View.VISIBLE);
                    ArrayList<AuctionCate> itemArrayList = (ArrayList) ((AuctionCateAdapter) adapter).getCates();
                    try {
                        for (AuctionCate cate : itemArrayList) {
                            if (cate.getIndex().equals(char_s)) {
                                listView.setSelection(adapter.getPosition(cate));
                                break;
                            }
                        }

                    } catch (Exception e) {
                        // Errors from the lookup or the scroll are only logged, so a failed jump
                        // leaves the list where it was.
                        Log.e("setHeaderTextAndscroll", String.valueOf(e.getMessage()), e);
                    }
                }
            });
        }

    }

    @Override
    public void ParseJsonData(String data) {
        // Null or empty data is ignored. A response without a "data" array makes array.length()
        // throw, and the catch sends message 2; message 23 is sent before the length check and
        // message 3 only when rows were added.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                JSONArray array = object.optJSONArray("data");
                handler.sendEmptyMessage(23);
                if (array.length() > 0) {
                    addListAll(array);
                    handler.sendEmptyMessage(3);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void afterIniView() {

    }


    @Override
    public void iniView() {
        setContentView(R.layout.activity_list_withseekbar_default);
        loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
        titleView = (TextView) findViewById(R.id.title_title);
        listView = (XListView) findViewById(R.id.list);
        ((LinearLayout) findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sidebar = (SidebarEx) findViewById(R.id.sidrbar);
        floatingHeader = (TextView) findViewById(R.id.floating_header);
        cateManager = PinyinUtils.getInstance();
    }

    @Override
    public void afterIniPage() {

    }

    @Override
    public void iniPage() {
        listView.setDivider(null);

        listView.setVerticalScrollBarEnabled(false);
        // Pull-to-refresh and load-more are turned into handler messages 3 and 23, so the base
        // class handler decides what each one does.
        listener = new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onLoadMore() {
                handler.sendEmptyMessage(23);
            }
        };
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(listener);
        try {

            // Any failure while creating the adapter or the header is swallowed, which can leave
            // the list with no adapter set.
            iniAdapter();
            iniListHeaderView();
            listView.setAdapter(adapter);
        } catch (Exception e) {
        }

        // The loading state is shown first, passing whether data already exists, and only then is
        // the first load started with loadData(true).
        loadableContainer.showLoading(hasData());
        loadData(true);
        afterIniPage();
    }
    @Override
    public void addToList(Object object) {
        // Each array element is parsed into an AuctionCate with the shared gson instance and
        // appended to dataList, in the order it arrives.
        AuctionCate cate = AuctionCate.getAuctionCateFromJSONObject(gson,(JSONObject) object);
        dataList.add(cate);
    }

    @Override
    public void iniAdapter() {
        adapter = new AuctionCateAdapter(activity, (List) dataList);
    }
}
