/*
 * A news home fragment that loads focus items, bars and articles in one HomeDataLoader request and
 * lays them out in one scrolling screen. onCreateView inflates and injects the views, then
 * loadData shows the loading state and starts the request. On success, onLoaded makes one
 * FocusItemFragment per focus item, keeps the bar and article lists, and refreshViews builds the
 * focus pager, the horizontal bar strip and the vertical news list. Pager page changes are posted
 * as PAGE_SELECTED to the handler, which redraws the dot row through updateNavigation;
 * currentIndex links that redraw to the pager's starting page.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvivik.cigar.adapter.FragmentAdapter;
import com.welvivik.cigar.adapter.ListBarFixedAdapter;
import com.welvivik.cigar.adapter.ListNewsFixedAdapter;
import com.welvivik.cigar.list.BaseFragment;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.Bar;
import com.welvivik.cigar.model.FocusItem;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.HomeDataLoader;
import com.welvivik.cigar.widget.LoadableContainer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class NewsTopNewFragment extends BaseFragment {
  /**
   * Set by ViewUtils.inject in onCreateView; it is null before that.
   */
  @ViewInject(R.id.loadableContainer) private LoadableContainer loadableContainer;
  private RelativeLayout focusWrap;
  private ViewPager focusPager;

  private Context context;
  private View rootView;
  private ArrayList<Bar> barList = new ArrayList<>();
  private ArrayList<Article> articleList = new ArrayList<>();
  private List<Fragment> fragments = new ArrayList<>();
  /**
   * The focus page shown and the dot drawn as current; only updateNavigation changes it.
   */
  private int currentIndex = 0;
  private FragmentAdapter fragmentAdapter;
  private FragmentManager childFragmentManager;
  /**
   * Private message code that carries a page index from the pager listener to the handler.
   */
  private static final int PAGE_SELECTED = 2000369;

  /**
   * The retry listener calls loadData again, so each retry shows the loading view and makes a
   * fresh request.
   */
  private void loadData() {
    loadableContainer.showLoadingView();
    loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
      @Override public void onClick() {
        loadData();
      }
    });
    requestData();
  }

  private void requestData() {
    // context was set from getActivity in onCreateView before loadData ran.
    HomeDataLoader.loadNews((Activity) context, new HomeDataLoader.NewsCallback() {
      @Override
      public void onLoaded(ArrayList<FocusItem> focusList, ArrayList<Bar> tmpBarList,
          ArrayList<Article> tmpArticles) {
        // Fragments are built before refreshViews because initFocusBanner hides the pager when the
        // list is empty. The bar and article lists are taken over as given, and the adapters built
        // in refreshViews wrap these new lists.
        buildFragments(focusList);
        barList = tmpBarList;
        articleList = tmpArticles;
        refreshViews();
      }

      @Override public void error(String msg) {
        // The container shows msg; clicking it runs the retry set in loadData.
        loadableContainer.showFailed(msg);
      }
    });
  }

  public static NewsTopNewFragment newInstance() {
    NewsTopNewFragment newFragment = new NewsTopNewFragment();
    return newFragment;
  }

  /**
   * Both the topic and the news "more" buttons open the news screen.
   */
  @OnClick({R.id.topic_more, R.id.news_more}) public void onNewsMoreClick(View view) {
    ActivityNavigator.openNews(context);
  }

  @OnClick(R.id.search_btn) public void onTopicClick(View view) {
    ActivityNavigator.openSearch(context, 0);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // context must be set before loadData, because requestData casts it to Activity.
    rootView = inflater.inflate(R.layout.fragment_news_top_new, container, false);
    context = getActivity();
    ViewUtils.inject(this, rootView);
    loadData();
    return rootView;
  }

  /**
   * Runs after every successful load and gives the strip a new adapter over the current barList.
   */
  private void initBarList() {
    RecyclerView barList = (RecyclerView) rootView.findViewById(R.id.bar_list);
    barList.setHasFixedSize(true);
    LinearLayoutManager barLlm =
        new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    barList.setLayoutManager(barLlm);
    ListBarFixedAdapter adapter = new ListBarFixedAdapter(context, this.barList);
    barList.setAdapter(adapter);
  }

  /**
   * Vertical article list; like the bar strip, it gets a new adapter on each refresh.
   */
  private void initNewsList() {
    RecyclerView newsList = (RecyclerView) rootView.findViewById(R.id.news_list);
    newsList.setHasFixedSize(true);
    newsList.setNestedScrollingEnabled(false);
    LinearLayoutManager newsLlm =
        new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    newsList.setLayoutManager(newsLlm);
    ListNewsFixedAdapter adapter = new ListNewsFixedAdapter(context, this.articleList);
    newsList.setAdapter(adapter);
  }

  /**
   * The wrap is full screen width with a height of two fifths of it, using integer division. For
   * example, 1080 px gives 1080 / 5 = 216, so 432 px high. With no fragments the wrap is hidden.
   * Exceptions are swallowed.
   */
  public void initFocusBanner(ViewGroup rootView) {
    try {
      focusWrap = (RelativeLayout) rootView.findViewById(R.id.foucs_wrap);
      int width = DisplayUtils.getScreenWidth(getActivity());
      int height = (int) (width / 5);
      ViewGroup.LayoutParams lp = focusWrap.getLayoutParams();
      lp.width = width;
      lp.height = height * 2;

      focusPager = (ViewPager) focusWrap.findViewById(R.id.foucs_tab);
      if (fragments.size() > 0) {
        updateNavigation(currentIndex);
        initPager();
      } else {
        focusWrap.setVisibility(View.GONE);
      }
    } catch (Exception e) {
    }
  }

  @OnClick({R.id.bar_more, R.id.bar_more_img}) public void onBarMoreClick(View view) {
    ActivityNavigator.openBarTop(context);
  }

  /**
   * Unboxes the Integer that onPageSelected puts in msg.obj.
   */
  Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == PAGE_SELECTED) {
        updateNavigation((int) msg.obj);
      }
    }
  };

  public void refreshViews() {
    loadableContainer.showLoadingOverlay();
    // Runs the banner first; each step reads only the fields onLoaded has just set.
    initFocusBanner((ViewGroup) rootView);
    initBarList();
    initNewsList();
  }

  /**
   * The child fragment manager nests the focus pages inside this fragment. The pager opens on
   * currentIndex, the same page updateNavigation has just marked.
   */
  public void initPager() {
    try {
      childFragmentManager = getChildFragmentManager();
      fragmentAdapter = new FragmentAdapter(childFragmentManager, fragments);
      focusPager.setAdapter(fragmentAdapter);
      focusPager.setCurrentItem(currentIndex);
      focusPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrolled(int i, float v, int i1) {

        }

        // The index goes through the handler instead of redrawing the dots directly in the
        // callback.
        @Override public void onPageSelected(int i) {
          Message msg = new Message();
          msg.obj = i;
          msg.what = PAGE_SELECTED;
          handler.sendMessage(msg);
        }

        @Override public void onPageScrollStateChanged(int i) {
        }
      });
    } catch (Exception e) {
      focusWrap.setVisibility(View.GONE);
    }
  }

  /**
   * The dot row is rebuilt from scratch: one inflated item per fragment, with only the one at
   * index given the current drawable. For example, 3 fragments and index 1 give three dots with
   * the second marked. currentIndex is set last, so a failure partway through keeps the old value.
   */
  public void updateNavigation(int index) {
    try {
      LinearLayout foucsNav = (LinearLayout) focusWrap.findViewById(R.id.foucs_nav);
      foucsNav.removeAllViews();
      LinearLayout ll = null;
      for (int i = 0; i < fragments.size(); i++) {
        ll = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_foucs_nav, null);
        ImageView img = (ImageView) ll.findViewWithTag("button");
        if (i == index) {
          img.setImageResource(R.drawable.ic_focus_nav_cur);
        }
        foucsNav.addView(ll);
      }
      currentIndex = index;
    } catch (Exception e) {
    }
  }

  /**
   * Clears first so a reload replaces the pages instead of adding to them; pages follow focusList
   * order.
   */
  public void buildFragments(List<FocusItem> focusList) {
    fragments.clear();
    for (FocusItem item : focusList) {
      FocusItemFragment fto = FocusItemFragment.newInstance(item);
      fragments.add(fto);
    }
  }

  @OnClick({R.id.empty_back})
  public void onEmptyClick(View view){

  }
}
