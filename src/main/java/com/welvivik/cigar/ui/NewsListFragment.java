/*
 * A news list page for one article category, built on BaseListFragment. createFragment maps a tab
 * type to a category feed URL, hands it to the base factory and stores the type in the fragment's
 * arguments. createContentView reads that type back. parseItems appends parsed articles to
 * dataList, the list that createAdapter gives to NewsListAdapter. initData loads the category's
 * banners into the list header.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvivik.cigar.adapter.BannerPageAdapter;
import com.welvivik.cigar.adapter.NewsListAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.AuctionAlertData;
import com.welvivik.cigar.model.FocusItem;
import com.welvivik.cigar.model.Square;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.HomeDataLoader;
import com.welvivik.cigar.widget.BannerView;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NewsListFragment extends BaseListFragment {

    /**
     * Set from the arguments in createContentView; initData passes it on to the banner loader.
     */
    String type;

    public final static String TYPE_KEY="type";

    public final static String TAB_TYPE_1 = "type1";
    public final static String TAB_TYPE_2 = "type2";
    public final static String TAB_TYPE_3 = "type3";

    @Override
    public void createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_default, container, false);
        loadableContainer = (LoadableContainer) rootView.findViewById(R.id.loadableContainer);
        listView = (XListView) rootView.findViewById(R.id.list);

        // Needs the arguments Bundle that createFragment fills; a fragment built any other way has
        // no type here.
        type=getArguments().getString(TYPE_KEY);


    }

    @Override
    public void createAdapter() {

        adapter = new NewsListAdapter(activity, (List) dataList);

    }

    @Override
    public void parseItems(JSONArray jsonArray) {

        try {
            // Appends rather than replaces, so each loaded page adds to the list; a parse failure
            // adds nothing for that page.
            dataList.addAll(Article.getArticleSimpleListFromJSONArray(context, jsonArray));
        } catch (Exception e) {
        }
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


    }

    @Override
    public void initData() {
        // the category's banners head its list
        HomeDataLoader.loadAuctionBanners(activity, type, new HomeDataLoader.AuctionAlertCallback() {
            @Override
            public void onLoaded(final ArrayList<FocusItem> items, AuctionAlertData alertData) {
                // Clearing first keeps a reload from stacking a second banner. With no items, the
                // header stays empty.
                headerView.removeAllViews();
                if (items.isEmpty()) return;
                // Only the picture URL goes into each banner. The click handler reads everything
                // else from items by position, so banners and items must share indices.
                ArrayList<Square.Banner> banners = new ArrayList<Square.Banner>();
                for (FocusItem item : items) {
                    Square.Banner banner = new Square.Banner();
                    banner.setPicurl(item.getPicurl());
                    banners.add(banner);
                }
                BannerView bannerView = new BannerView(activity);
                int width = DisplayUtils.getScreenWidth(activity);
                // Height is half the screen width; for example, 1080 px wide gives a 1080 by 540
                // banner.
                headerView.addView(bannerView, new ViewGroup.LayoutParams(width, width / 2));
                bannerView.setOnItemClickLitener(new BannerPageAdapter.OnBannerClickListener() {
                    @Override
                    public void onBannerClick(View view, int position) {
                        FocusItem item = items.get(position);
                        ActivityNavigator.routeShareAction(activity, item.getExectype(), item.getExeccmd(),
                                item.getContype(), item.getTitle(), item.getHtmlShareData());
                    }
                });
                bannerView.setImageResources(banners);
            }

            // A failed load leaves the header exactly as it was.
            @Override
            public void error(String msg) {
            }
        });
    }

    /**
     * Maps type to server_url (type1 to 0, type2 to 1, type3 to 2), then picks the category URL
     * for that number. An unknown type leaves server_url at -1 and url empty, and the empty url is
     * still passed to the base factory. The URL keeps two %s slots, token first and page second.
     */
    public static BaseListFragment createFragment(Class fragmentClass, String type) {



        String url = "";

        int server_url = -1;



        // A switch on a String compares with equals, so a null type throws NullPointerException
        // here.
        switch (type) {
            case TAB_TYPE_1:
                server_url = 0;
                break;
            case TAB_TYPE_2:
                server_url = 1;
                break;
            case TAB_TYPE_3:
                server_url = 2;
                break;

        }

        // Each tab loads one article category; token and page are filled in by the list
        switch (server_url) {
            case 0:
                url = "https://feed.example/app/conlist.php?action=conlist&contype=5&conformat=2&cate=实时资讯&ver=android_2.8&token=%s&page=%s";
                break;
            case 1:
                url = "https://feed.example/app/conlist.php?action=conlist&contype=5&conformat=2&cate=大咖专栏&ver=android_2.8&token=%s&page=%s";
                break;
            case 2:
                url = "https://feed.example/app/conlist.php?action=conlist&contype=5&conformat=2&cate=茄境分享&ver=android_2.8&token=%s&page=%s";
                break;

        }

        BaseListFragment fragment = BaseListFragment.createFragment(url, R.drawable.ic_none_default, R.string.empty_default,
                true, R.layout.view_empty, false, fragmentClass);

        // Relies on the base factory having attached an arguments Bundle, and adds the type to it
        // for createContentView to read.
        fragment.getArguments().putString(TYPE_KEY, type);

        return fragment;
    }

    @Override
    public void addItem(Object o) {

    }
}
