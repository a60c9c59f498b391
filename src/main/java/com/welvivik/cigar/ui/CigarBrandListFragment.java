/*
 * Lists brand sets grouped by an index letter, with a side index bar for jumping and a header
 * holding a search bar and a grid of recommended brands. createByType picks a region URL pattern
 * from the type, builds the fragment through BaseListFragment.createFragment and stores the type
 * in its arguments. createContentView looks up the views, setupListView builds the adapter and
 * header and starts the first page load, and parseResponse turns the reply into brand sets plus
 * recommended brands. When data has loaded, initSidebar builds the index sections once and
 * replaces the header with the category header, which reads recommendBrands.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.cigar.adapter.CigarBrandSetAdapter;
import com.welvivik.cigar.adapter.ListCigarBrandHeaderItemAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.CigarBrand;
import com.welvivik.cigar.model.CigarBrandSet;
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

public class CigarBrandListFragment extends BaseListFragment {

    /**
     * Argument key written by createByType and read back in createContentView.
     */
    public static final String TYPE_ARG = "type";

    public static final String TYPE_GUBA = "TYPE_GUBA";
    public static final String TYPE_FEIGU = "TYPE_FEIGU";
    public static final String TYPE_ZHONGUO = "TYPE_ZHONGUO";

    String listType;
    SidebarEx sidebar;
    TextView floatingHeader;
    PinyinUtils dataManager;
    /**
     * Filled by parseResponse and read by setupRecommendList, whose click handler indexes it by
     * grid position.
     */
    ArrayList<CigarBrand> recommendBrands = new ArrayList<CigarBrand>();

    /**
     * Makes initSidebar run its body once per fragment instance, so later loads rebuild neither
     * the sections nor the header.
     */
    boolean sidebarReady = false;

    @Override
    public void createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_withseekbar_default, container, false);
        loadableContainer = (LoadableContainer) rootView.findViewById(R.id.loadableContainer);
        // Needs the arguments Bundle to be present; createByType supplies it with the type.
        listType = getArguments().getString(TYPE_ARG);
        listView = (XListView) rootView.findViewById(R.id.list);
        showHeader = true;
        headerResId = R.layout.view_empty;
        sidebar = (SidebarEx) rootView.findViewById(R.id.sidrbar);
        floatingHeader = (TextView) rootView.findViewById(R.id.floating_header);
        dataManager = PinyinUtils.getInstance();
    }

    @Override
    public void setupListView() {
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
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
            // The adapter must exist before addHeader and setAdapter; any failure here is
            // swallowed and the remaining steps in the block are skipped.
            createAdapter();
            addHeader();
            listView.setAdapter(adapter);
        } catch (Exception e) { }
        // The loading view reflects whether data already exists, then the first page is requested
        // with loadPage(true).
        loadableContainer.showLoading(hasData());
        loadPage(true);
        initData();
    }

    public void initSidebar() {
        if (sidebarReady) return;
        sidebarReady = true;
        // Sections keep first-seen order with duplicates skipped, so sets indexed A, A, B, C give
        // [A, B, C].
        ArrayList<String> sections = new ArrayList<String>();
        // The double cast relies on dataList holding only CigarBrandSet objects, which is what
        // addItem appends.
        ArrayList<CigarBrandSet> sets = (ArrayList<CigarBrandSet>) (ArrayList) dataList;
        for (CigarBrandSet set: sets) {
            if (!sections.contains(set.getIndex())) {
                sections.add(set.getIndex());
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
            public void onSectionTouched(String s) {
                floatingHeader.setText(s);
                floatingHeader.setVisibility(View.VISIBLE);
                // The first set whose index equals the touched letter decides the scroll position,
                // so touching B with sets A, B, B selects the first B; errors are logged, not
                // rethrown.
                ArrayList<CigarBrandSet> sets = (ArrayList) ((CigarBrandSetAdapter)adapter).getBrandSets();
                try {
                    for (CigarBrandSet set: sets) {
                        if (set.getIndex().equals(s)) {
                            listView.setSelection(adapter.getPosition(set));
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e("setHeaderTextAndscroll", String.valueOf(e.getMessage()), e);
                }
            }
        });

        // The header is built here, after the first response, so recommendBrands is already filled
        // when the grid is set up.
        addCategoryHeader();
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { }

    @Override
    public void initData() {

    }

    @Override
    public void createAdapter() {
        adapter = new CigarBrandSetAdapter(activity, (List) dataList);
        ((CigarBrandSetAdapter)adapter).setOnBrandClickListener(new CigarBrandSetAdapter.OnBrandClickListener() {
            @Override
            public void onBrandClick(CigarBrand mark) {
                ActivityNavigator.openBrandDetail(activity, mark);
            }
        });
    }

    @Override
    public void addItem(Object o) {
        // Each JSON object passed in becomes one CigarBrandSet appended to dataList.
        CigarBrandSet set = CigarBrandSet.getCigarBrandSetFromJSONObject(context, (JSONObject)o);
        dataList.add(set);
    }

    @Override
    public void parseResponse(String str) {
        // A null or empty reply returns without sending any handler message.
        if (TextUtils.isEmpty(str)) return;
        try {
            JSONObject responeJson = new JSONObject(str);
            JSONObject dataJson = responeJson.optJSONObject("data");
            // If "data" is absent, dataJson is null and the resulting exception is caught below,
            // so message 2 is sent instead of 3.
            JSONArray dataListJson = dataJson.optJSONArray("letterList");
            // 获取数据内容
            handler.sendEmptyMessage(23);
            parseItems(dataListJson);

            // 获取推荐列表
            JSONObject recommendJson = dataJson.optJSONObject("commendList");
            if (recommendJson != null) {
                JSONArray recommendArray = recommendJson.optJSONArray("list");
                if (recommendArray != null && recommendArray.length() > 0) {
                    // The old recommendations are replaced only when the new array has entries; a
                    // missing or empty list keeps the previous ones.
                    recommendBrands.clear();
                    for (int n = 0; n < recommendArray.length(); n++) {
                        CigarBrand brand = CigarBrand.getCigarBrandFromJSONObject(context, recommendArray.getJSONObject(n));
                        recommendBrands.add(brand);
                    }
                }
            }
            handler.sendEmptyMessage(3);
        }catch (Exception e){
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onDataLoaded(Boolean hasNext) {
        initSidebar();
    }

    private void addCategoryHeader() {
        headerView.removeAllViews();
        ViewGroup categoryViewArea = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.view_cigar_cate_header, null);
        RecyclerView recommendList = (RecyclerView) categoryViewArea.findViewById(R.id.recommend_list);
        View recommendListTitle = categoryViewArea.findViewById(R.id.recommend_list_title);
        setupRecommendList(recommendListTitle, recommendList);
        categoryViewArea.findViewById(R.id.search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openSearchType1(activity);
            }
        });
        headerView.addView(categoryViewArea);
    }

    private void setupRecommendList(View recommendListTitle, RecyclerView recommendList) {
        try {
            if (recommendBrands.size() > 0) {
                recommendListTitle.setVisibility(View.VISIBLE);
                recommendList.setVisibility(View.VISIBLE);
                recommendList.setHasFixedSize(true);
                recommendList.setNestedScrollingEnabled(false);
                // Recommended brands are laid out five per row, so 7 brands take two rows.
                GridLayoutManager manager = new GridLayoutManager(activity, 5);
                recommendList.setLayoutManager(manager);
                ListCigarBrandHeaderItemAdapter headerAdapter =
                        new ListCigarBrandHeaderItemAdapter(activity, recommendBrands);
                headerAdapter.setOnHeaderClickListener(new ListCigarBrandHeaderItemAdapter.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick(View v, int position) {
                        // The position indexes recommendBrands directly, the same list handed to
                        // the adapter.
                        ActivityNavigator.openBrandDetail(activity, recommendBrands.get(position));
                    }
                });
                recommendList.setAdapter(headerAdapter);
            } else {
                recommendListTitle.setVisibility(View.GONE);
                recommendList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /*创建工厂方法*/
    public static BaseListFragment createByType(Class fragmentClass, String type) {
        // An unmatched type leaves the URL empty, while a null type makes the string switch throw
        // NullPointerException.
        String url = "";
        switch (type) {
            case TYPE_GUBA:
                // The two %s placeholders take the token and then the page number, in that order.
                url = "https://data.brand-catalog.example/app/baike.php?action=getBrand&region=古巴&token=%s&page=%s";
                break;
            case TYPE_FEIGU:
                url = "https://data.brand-catalog.example/app/baike.php?action=getBrand&region=非古&token=%s&page=%s";
                break;
            case TYPE_ZHONGUO:
                url = "https://data.brand-catalog.example/app/baike.php?action=getBrand&region=中国&token=%s&page=%s";
                break;
        }
        BaseListFragment fragment = BaseListFragment.createFragment(url, R.drawable.ic_none_default, R.string.empty_default, true, R.layout.view_empty, false, fragmentClass);
        // Relies on createFragment returning a fragment with an arguments Bundle; the type stored
        // here is what createContentView reads back.
        fragment.getArguments().putString(TYPE_ARG, type);
        return fragment;
    }

}
