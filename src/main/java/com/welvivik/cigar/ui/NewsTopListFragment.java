/*
 * A paged news list built on BaseListFragment, with a header of focus banners and a horizontal bar
 * strip above the articles. createContentView sets the layout, turns on a placeholder header and
 * sets the request URL template for the base class. Each page goes through parseResponse, which
 * calls addItem to append articles not already in dataList and then signals the base handler. The
 * first response that carries bars also fills focusItems and barList through parseTopData, which
 * builds the header with addHeader2. After that, a non-empty barList stops later responses from
 * parsing or rebuilding the header.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvivik.cigar.adapter.BannerPageAdapter;
import com.welvivik.cigar.adapter.ListBarFixedAdapter;
import com.welvivik.cigar.adapter.NewsListAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.Bar;
import com.welvivik.cigar.model.BaseObject;
import com.welvivik.cigar.model.FocusItem;
import com.welvivik.cigar.model.Square;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.widget.BannerView;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsTopListFragment extends BaseListFragment {
  /**
   * Filled once by parseTopData; its being non-empty is what stops later header parsing, and
   * initBarList hands this same list object to the bar adapter.
   */
  private ArrayList<Bar> barList = new ArrayList<>();
  /**
   * Banner entries, refilled only when a response carries a non-empty focus array; the banner
   * click handler looks up entries here by banner position.
   */
  ArrayList<FocusItem> focusItems = new ArrayList<>();

  @Override public void initViews(LayoutInflater inflate, ViewGroup container, Bundle saveInstance) {

  }

  @Override public void initData() {

  }

  @Override public void createAdapter() {
    // The adapter wraps dataList itself, so articles appended by addItem are what the list shows.
    adapter = new NewsListAdapter(activity, (List) dataList);
  }

  /**
   * Does nothing while headerView is null. It clears headerView first so that repeated calls
   * replace the header instead of stacking it. headerRoot must already be added when
   * updateBannerVisibility runs, because that method finds the banner through headerView.
   */
  public void addHeader2() {
    if (headerView != null) {
      headerView.removeAllViews();
      ViewGroup headerRoot = (ViewGroup) LayoutInflater.from(activity)
          .inflate(R.layout.view_new_top_list_header, null);
      initBarList(headerRoot);
      headerRoot.findViewById(R.id.bar_more).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          ActivityNavigator.openBarTop(activity);
        }
      });
      headerRoot.findViewById(R.id.news_more).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          ActivityNavigator.openNews(activity);
        }
      });
      headerView.addView(headerRoot);

      updateBannerVisibility();
    }
  }

  /**
   * Reruns the base class's content preparation; any exception it throws is discarded.
   */
  public void reload() {
    try {
      prepareContent();
    } catch (Exception e) {
    }
  }

  /**
   * Expects the header layout to be inside headerView already, as addHeader2 arranges before it
   * calls this.
   */
  public void updateBannerVisibility() {
    if (focusItems != null && focusItems.size() > 0) {
      headerView.findViewById(R.id.banner_view_id).setVisibility(View.VISIBLE);
      initBanner(focusItems);
    } else {
      headerView.findViewById(R.id.banner_view_id).setVisibility(View.GONE);
    }
  }

  /**
   * Linear duplicate check by id. For example, if dataList holds ids 5 and 7, an incoming 7 is
   * dropped and a 9 is appended. Each new item costs one pass over the list.
   */
  @Override public void addItem(Object obj) {
    boolean extist = false;
    // The cast relies on parseResponse passing JSONObject entries from the list array.
    BaseObject item = Article.getArticleFromJsonObject(gson, (JSONObject) obj);
    Iterator iterator = dataList.iterator();

    while (iterator.hasNext()) {
      Object item2 = iterator.next();
      // Every entry in dataList is cast to Article, so only Articles may be stored there.
      if (item.getId() == ((Article) item2).getId()) {
        extist = true;
        break;
      }
    }
    if (!extist) {
      dataList.add(item);
    }
  }

  @Override public void createContentView(LayoutInflater inflate, ViewGroup container, Bundle saveInstance) {
    // Fills the fields the base class reads; the view ids must exist in this layout.
    rootView = inflate.inflate(R.layout.fragment_news_top_list, container, false);
    loadableContainer = (LoadableContainer) rootView.findViewById(R.id.loadableContainer);
    listView = (XListView) rootView.findViewById(R.id.list);

    // The header is enabled with an empty layout, so headerView exists for addHeader2 to fill
    // later.
    this.showHeader = true;
    this.headerResId = R.layout.view_empty;
    // The template has two %s slots, named token and page in the query, in that order.
    url = "http://api.shop.example/app/_zixun.php?ver=android_2.8&token=%s&page=%s";

    rootView.findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ActivityNavigator.openSearchType4(activity);
      }
    });
  }

  /**
   * An empty or null result sends no handler message at all. Header data is parsed before the
   * list. For example, on page 3 with maxpage 3, hasMore becomes false and message 23 is sent;
   * then a non-empty list sends 3 and an empty one sends 1. Any parse error, or a response with no
   * "list" array (optJSONArray returns null), falls into the catch branch and sends 2.
   */
  @Override public void parseResponse(String result) {
    if (!TextUtils.isEmpty(result)) {
      try {
        JSONObject jsonObject = new JSONObject(result);
        parseTopData(jsonObject);
        JSONArray jsonArray = jsonObject.optJSONArray("list");
        // If maxpage is absent, optInt returns 0, so any page number of 0 or more counts as the
        // last page.
        if (this.page >= jsonObject.optInt("maxpage")) {
          this.hasMore = false;
          handler.sendEmptyMessage(23);
        }
        if (jsonArray.length() > 0) {
          for (int i = 0; i < jsonArray.length(); ++i) {
            this.addItem(jsonArray.getJSONObject(i));
          }
          handler.sendEmptyMessage(3);
        } else {
          handler.sendEmptyMessage(1);
        }
      } catch (Exception e) {
        handler.sendEmptyMessage(2);
      }
    }
  }

  /**
   * A null or empty array keeps the previous focusItems; an entry that fails to parse is logged
   * and skipped, and the rest still load.
   */
  public void parseFocusList(JSONArray focusArray) {
    if (focusArray != null && focusArray.length() > 0) {
      focusItems.clear();
      for (int i = 0; i < focusArray.length(); i++) {
        try {
          FocusItem focusItem =
              FocusItem.getFocusItemFromJSONObject(gson, focusArray.getJSONObject(i));
          focusItems.add(focusItem);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Once barList has entries this returns at once. A response without bars leaves barList empty,
   * so the next response parses and rebuilds the header again. Exceptions are swallowed so
   * parseResponse still goes on to the article list.
   */
  private void parseTopData(JSONObject jsonObject) {
    try {
      if(barList.size() > 0) {
        return;
      }
      JSONArray focusArray = jsonObject.optJSONArray("huandengList");
      parseFocusList(focusArray);

      JSONArray barArray = jsonObject.optJSONArray("barList");
      if (barArray != null && barArray.length() > 0) {
        for (int i = 0; i < barArray.length(); i++) {
          Bar bar = Bar.getBarFromJSONObject(gson, barArray.getJSONObject(i));
          if (bar != null) {
            barList.add(bar);
          }
        }
      }
      // The header is built even when both arrays were empty; in that case the banner ends up
      // hidden.
      addHeader2();
    } catch (Exception e) {
    }
  }

  private void initBarList(ViewGroup wrapRoot) {
    // This local name hides the field; the adapter below is given the field through this.barList.
    RecyclerView barList = (RecyclerView) wrapRoot.findViewById(R.id.bar_list);
    barList.setHasFixedSize(true);
    LinearLayoutManager barLlm = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
    barList.setLayoutManager(barLlm);
    ListBarFixedAdapter adapter = new ListBarFixedAdapter(activity, this.barList);
    barList.setAdapter(adapter);
  }

  /**
   * The banner is the screen width minus 24 dp wide, at a 4:3 ratio. For example, on a 1080 px
   * screen where 24 dp comes to 72 px, it is 1008 px wide and 756 px high. Any exception leaves
   * the banner as it was.
   */
  public void initBanner(final ArrayList<FocusItem> focusItems) {
    try {
      BannerView bannerView = (BannerView) headerView.findViewById(R.id.banner_view_id);
      bannerView.setCenterCop(true);
      bannerView.setCircle(true);
      int width = DisplayUtils.getScreenWidth(getActivity());
      width = width - DisplayUtils.dpToPx(activity, 24);
      ViewGroup.LayoutParams lp = bannerView.getLayoutParams();
      lp.width = width;
      lp.height = (int) (width / 4f * 3f);

      // Only the picture URL is copied into each Square.Banner. Click actions are read back from
      // focusItems at the same position, so both lists must keep the same order and length.
      ArrayList<Square.Banner> banners = new ArrayList<Square.Banner>();
      if (focusItems != null) {
        for (FocusItem item : focusItems) {
          Square.Banner banner = new Square.Banner();
          banner.setPicurl(item.getPicurl());
          banners.add(banner);
        }
      }

      if (banners.size() > 0) {
        bannerView.setVisibility(View.VISIBLE);
        bannerView.setOnItemClickLitener(new BannerPageAdapter.OnBannerClickListener() {
          @Override public void onBannerClick(View view, int position) {
            FocusItem item = focusItems.get(position);
            ActivityNavigator.routeShareAction(getActivity(), item.getExectype(), item.getExeccmd(),
                item.getContype(), item.getTitle(), item.getHtmlShareData());
          }
        });
        bannerView.setImageResources(banners);
      } else {
        bannerView.setVisibility(View.GONE);
      }
    } catch (Exception e) {
    }
  }
}
