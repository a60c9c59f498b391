/*
 * Shows a screen of auction categories. ParseJsonData reads a response holding a letter-indexed
 * list, a recommended list and a price list: the first feeds dataList, and the others fill
 * recommendCates and priceCates. After parsing, onParseJsonData builds, on its first run only, an
 * alphabet sidebar from the distinct category indexes and a header holding a five-column
 * recommended grid, a three-column price grid and a search bar. Tapping a sidebar letter scrolls
 * the list to that letter's first category. Tapping a grid cell opens a filtered trade list
 * queried by that cell's name or price range.
 */
package com.welvivik.cigar.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.AuctionCateAdapter2;
import com.welvivik.cigar.adapter.ListTradeCateHeaderItemAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.AuctionCate;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.PinyinUtils;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.SidebarEx;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeCateListActivity extends BaseListActivity {

    /**
     * Letter index bar whose sections are set once, in addHeaderView.
     */
    SidebarEx sidebar;
    /**
     * Shows the sidebar letter being touched and is hidden again when the touch is released.
     */
    TextView floatingHeader;
    PinyinUtils helper;
    /**
     * These lists are handed directly to the grid adapters in buildHeader, and the click listeners
     * read positions from them, so clearing or refilling them changes what a cell click opens.
     */
    ArrayList<AuctionCate.CateList> recommendCates = new ArrayList<>();
    ArrayList<AuctionCate.CateList> priceCates = new ArrayList<>();
    /**
     * Guards addHeaderView so the sidebar and header are built once per activity instance, even if
     * data is parsed again.
     */
    boolean headerAdded = false;

    @Override
    public void ParseJsonData(String data) {
        // An empty or null response is ignored, and no message is sent.
        if (!TextUtils.isEmpty(data)) {
            try {
                // If the "data" or "commendList" object is absent, optJSONObject returns null and
                // a later call throws. The catch then sends message 2, even though message 23 and
                // the letter entries may already have been processed.
                JSONObject json = new JSONObject(data).optJSONObject("data");
                JSONArray array  = json.optJSONArray("letterList");
                handler.sendEmptyMessage(23);

                addListAll(array);

                JSONObject commendList = json.optJSONObject("commendList");
                JSONArray arrayTopRecommend  = commendList.optJSONArray("list");
                // Each side list is cleared only when the response carries a non-empty
                // replacement, so a response with an empty or missing list keeps the previous
                // entries.
                if (arrayTopRecommend != null && arrayTopRecommend.length() > 0){
                    recommendCates.clear();
                    for (int i = 0; i < arrayTopRecommend.length(); i++) {
                        AuctionCate.CateList cate = AuctionCate.getCateListFromJSONObject(gson,arrayTopRecommend.getJSONObject(i));
                        recommendCates.add(cate);
                    }
                }

                JSONArray arrayPriceHeader  = json.optJSONArray("priceList");
                if (arrayPriceHeader != null && arrayPriceHeader.length() > 0){
                    priceCates.clear();
                    for (int i = 0; i < arrayPriceHeader.length(); i++) {
                        AuctionCate.CateList cate = AuctionCate.getCateListFromJSONObject(gson,arrayPriceHeader.getJSONObject(i));
                        priceCates.add(cate);
                    }
                }
                // Message 3 is sent only after all three lists have been read without error.
                handler.sendEmptyMessage(3);
            } catch (Exception e) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    public void addHeaderView(){
        if (!headerAdded){
            headerAdded = true;
            // Collects each distinct index in order of first appearance: categories indexed A, A,
            // B, C, B give the sidebar A, B, C.
            ArrayList<String> list = new ArrayList();
            // dataList is cast through a raw ArrayList, so every element must be an AuctionCate,
            // as addToList produces.
            for (AuctionCate i : (ArrayList<AuctionCate>) (ArrayList) dataList)
                if (!list.contains(i.getIndex()))
                    list.add(i.getIndex());
            sidebar.setVisibility(View.VISIBLE);
            sidebar.setSections(list);
            sidebar.invalidate();
            sidebar.setCallback(new SidebarEx.SidebarCallback() {

                @Override
                public void onTouchReleased() {
                    floatingHeader.setVisibility(View.GONE);
                }

                @Override
                public void onSectionSelected(String s) {
                    floatingHeader.setText(s);
                    floatingHeader.setVisibility(View.VISIBLE);
                    // The search runs over the adapter's own category list and stops at the first
                    // match, so the list jumps to the top entry of the chosen letter. A letter
                    // with no match leaves the position unchanged, and any exception is only
                    // logged.
                    ArrayList<AuctionCate> dataSet = (ArrayList<AuctionCate>) ((AuctionCateAdapter2) adapter).getCates();
                    try {
                        // scroll to the first category of the selected letter
                        for (AuctionCate date : dataSet) {
                            if (date.getIndex().equals(s)) {
                                listView.setSelection(adapter.getPosition(date));
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.e("setHeaderTextAndscroll", String.valueOf(e.getMessage()), e);
                    }
                }
            });
            // Built after ParseJsonData has filled the side lists, so the header reflects the
            // first parsed response.
            buildHeader();
        }
    }

    @Override
    public void addToList(Object data) {
        AuctionCate tmpdata = AuctionCate.getAuctionCateFromJSONObject(gson, (JSONObject) data);
        dataList.add(tmpdata);
    }

    @Override
    public void iniAdapter() {
        adapter = new AuctionCateAdapter2(activity, (List) dataList);
    }

    @Override
    public void iniPage() {
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        // Pull to refresh sends message 3 and load more sends 23. Pull loading is turned off just
        // below.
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
        // Failures while building or attaching the adapter are swallowed, and the loading state
        // and data request still go ahead.
        try {
            iniAdapter();
            iniListHeaderView();
            listView.setAdapter(adapter);
        } catch (Exception e) {
        }
        // Shows the loading state according to hasData, then requests data with loadData(true).
        loadableContainer.showLoading(hasData());
        loadData(true);
        afterIniPage();
    }

    @Override
    public void iniView() {
        setContentView(R.layout.activity_list_withseekbar_default);
        loadableContainer = (LoadableContainer)findViewById(R.id.loadableContainer);
        titleView = (TextView) findViewById(R.id.title_title);
        listView = (XListView) findViewById(R.id.list);
        // Set before the page is initialised. buildHeader later fills mHeaderView with the
        // category header.
        showHeader = true;
        headerRes = R.layout.view_empty;

        LinearLayout left_layout = (LinearLayout) findViewById(R.id.title_left);
        left_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The sidebar becomes visible only in addHeaderView.
        sidebar = (SidebarEx) findViewById(R.id.sidrbar);
        floatingHeader = (TextView) findViewById(R.id.floating_header);
        helper = PinyinUtils.getInstance();
    }

    @Override
    public void afterIniView() {

    }

    @Override
    public void afterIniPage() {

    }

    /**
     * addHeaderView returns at once after its first run, so later parses do not rebuild the
     * sidebar or header.
     */
    @Override
    public void onParseJsonData(Boolean clearlist) {
        //add head view
        addHeaderView();
    }

    private void renderPriceGrid(RecyclerView recyclerView) {
        try {
            // An empty price list leaves this RecyclerView with no layout manager or adapter, and
            // any exception during setup is swallowed.
            if (priceCates.size() > 0) {
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(activity, 3);
                recyclerView.setLayoutManager(mLayoutManager);

                ListTradeCateHeaderItemAdapter tradeCatheader = new ListTradeCateHeaderItemAdapter(activity, priceCates);
                tradeCatheader.setOnItemClickListener(new ListTradeCateHeaderItemAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        String title = priceCates.get(position).getTitle();
                        String priceRange = priceCates.get(position).getPriceRange();
                        // The price range is URL-encoded and then every percent sign is doubled; a
                        // space, for example, encodes to %20 and is passed as %%20. The cell title
                        // goes along as the second argument.
                        ActivityNavigator.openFilteredTrades(activity, "http://data.marketplace.example/app/conlist.php?action=conlist&contype=2&priceRange=" + Uri.encode(priceRange).replace("%", "%%"), title);
                    }
                });
                recyclerView.setAdapter(tradeCatheader);
            }
        } catch (Exception e) {

        }
    }

    private void renderRecommendGrid(RecyclerView recyclerView) {
        try {
            if (recommendCates.size() > 0) {
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);
                // Five columns here, against three for the price grid.
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(activity, 5);
                recyclerView.setLayoutManager(mLayoutManager);

                ListTradeCateHeaderItemAdapter tradeCatheader = new ListTradeCateHeaderItemAdapter(activity, recommendCates);
                tradeCatheader.setOnItemClickListener(new ListTradeCateHeaderItemAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        String name = recommendCates.get(position).getName();
                        // Uses the same encoding and percent doubling as the price grid, applied
                        // to the category name, which is also passed as the second argument.
                        ActivityNavigator.openFilteredTrades(activity, "http://data.marketplace.example/app/conlist.php?action=conlist&contype=2&cate=" + Uri.encode(name).replace("%", "%%"), name);
                    }
                });
                recyclerView.setAdapter(tradeCatheader);
            }
        } catch (Exception e) {

        }
    }

    private void buildHeader(){
        // Clearing first keeps only one header inside mHeaderView if buildHeader runs again.
        mHeaderView.removeAllViews();
        ViewGroup content = (ViewGroup)LayoutInflater.from(activity).inflate(R.layout.view_trade_cate_header, null);
        RecyclerView recommendList = (RecyclerView)content.findViewById(R.id.recommend_list);
        renderRecommendGrid(recommendList);

        RecyclerView letterList = (RecyclerView)content.findViewById(R.id.letter_list);
        // The price grid is rendered into the view with id letter_list.
        renderPriceGrid(letterList);

        View searchBar = content.findViewById(R.id.search_bar);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search bar opens SearchCateActivity.
                Intent intent = new Intent(activity, SearchCateActivity.class);
                activity.startActivity(intent);
            }
        });
        mHeaderView.addView(content);
    }

}
