/*
 * A buyer order screen with four tabs in a ViewPager, each an OrderListFragment from
 * BaseListFragment.createFragment whose URL differs only in its order_status filter. onCreate
 * reads the "state" intent extra, and initPager turns it into the starting page. Tab clicks move
 * the pager. Each page change goes through the handler to changeTab, which restyles the tab row
 * and refreshes the adapter. currentTab records which tab is styled as selected.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.cigar.adapter.FragmentAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.list.BaseListFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 买家订单
 */
public class OrderBuyerListActivity extends BaseActivity {
  private Context context;

  @ViewInject(R.id.tab_wrap) private ViewGroup tabWrap;
  @ViewInject(R.id.tab_all) private ViewGroup tabAll;
  @ViewInject(R.id.tab_notpay) private ViewGroup tabNotPay;
  @ViewInject(R.id.tab_notsend) private ViewGroup tabNotSend;
  @ViewInject(R.id.tab_notreceive) private ViewGroup tabNotReceive;

  private OrderListFragment allFragment;
  private OrderListFragment notPayFragment;
  private OrderListFragment notSendFragment;
  private OrderListFragment notReceiveFragment;
  private FragmentAdapter adapter;
  @ViewInject(R.id.search_viewpager) private ViewPager searchViewPager;
  /**
   * Stays -1 when the intent has no "state" extra, which opens the first tab.
   */
  private int initialState = -1;

  private void initContent() {
    initPager();
  }

  /**
   * Restyles only when the position differs from the highlighted tab; errors are swallowed.
   */
  public void changeTab(int position) {
    try {
      if (currentTab != position) {
        switchTab(position);
      }
    } catch (Exception e) {
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_buyerlist);
    ViewUtils.inject(this);
    context = this;
    // Must be read before initContent, because initPager maps it to the starting tab.
    initialState = getIntent().getIntExtra("state", -1);
    initContent();
  }

  private List<BaseListFragment> fragments = new ArrayList<>();

  /**
   * List order must match the order of tabWrap's children, because one index drives both the pager
   * and the tab styling. The order_status values 0, 5 and 6 are the ones initPager maps to tabs 1,
   * 2 and 3.
   */
  private void createFragments() {
    allFragment = (OrderListFragment) BaseListFragment.createFragment(
        "http://api.shop.example/app/order.php?action=buylist&ver=android_2.8&token=%s&page=%s",
        R.drawable.ic_none_order_buy, R.string.order_empty_buy, false, 0,
        true, OrderListFragment.class);
    notPayFragment =
        (OrderListFragment) BaseListFragment.createFragment(
            "http://api.shop.example/app/order.php?action=buylist&order_status=0&ver=android_2.8&token=%s&page=%s",
            R.drawable.ic_none_order_buy, R.string.order_empty_buy, false,
            0, true, OrderListFragment.class);
    notSendFragment =
        (OrderListFragment) BaseListFragment.createFragment(
            "http://api.shop.example/app/order.php?action=buylist&order_status=5&ver=android_2.8&token=%s&page=%s",
            R.drawable.ic_none_order_buy, R.string.order_empty_buy, false,
            0, true, OrderListFragment.class);
    notReceiveFragment =
        (OrderListFragment) BaseListFragment.createFragment(
            "http://api.shop.example/app/order.php?action=buylist&order_status=6&ver=android_2.8&token=%s&page=%s",
            R.drawable.ic_none_order_buy, R.string.order_empty_buy, false,
            0, true, OrderListFragment.class);
    // Cleared first so a repeat call does not add the fragments twice.
    fragments.clear();
    fragments.add(allFragment);
    fragments.add(notPayFragment);
    fragments.add(notSendFragment);
    fragments.add(notReceiveFragment);
  }

  @OnClick({ R.id.title_left }) public void onFinish(View view) {
    finish();
  }

  /**
   * Starts at 0, matching the pager's first page before any selection.
   */
  private int currentTab = 0;

  /**
   * Hides the old tab's "divider" and sets its "txt" to color_999999, then shows the new tab's
   * divider with color_9e987b text. Each tabWrap child must carry both tags.
   */
  private void switchTab(int position) {
    try {
      tabWrap.getChildAt(currentTab).findViewWithTag("divider").setVisibility(View.INVISIBLE);
      tabWrap.getChildAt(position).findViewWithTag("divider").setVisibility(View.VISIBLE);
      ((TextView) tabWrap.getChildAt(currentTab).findViewWithTag("txt")).setTextColor(
          context.getResources().getColor(R.color.color_999999));
      ((TextView) tabWrap.getChildAt(position).findViewWithTag("txt")).setTextColor(
          context.getResources().getColor(R.color.color_9e987b));
      currentTab = position;
    } catch (Exception e) {
    }
  }

  private void initPager() {
    createFragments();
    // The raw List cast passes the BaseListFragment list to FragmentAdapter.
    adapter = new FragmentAdapter(((FragmentActivity) context).getSupportFragmentManager(), (List) fragments);
    searchViewPager.setAdapter(adapter);
    // Registered before setCurrentItem, so a non-zero starting tab also reaches changeTab through
    // the handler.
    searchViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageSelected(int position) {
        Message msg = new Message();
        msg.obj = position;
        msg.what = ON_CURRENT_CHANGE;
        handler.sendMessage(msg);
      }

      @Override public void onPageScrolled(int arg0, float arg1, int arg2) {
      }

      @Override public void onPageScrollStateChanged(int arg0) {
      }
    });

    // map the requested order state to its tab
    int tabIndex = 0;
    // Maps state to a page. For example, 5 gives page 2; -1 or any value other than 0, 5 or 6
    // gives page 0.
    if (initialState != -1) {
      if (initialState == 0) {
        tabIndex = 1;
      } else if (initialState == 5) {
        tabIndex = 2;
      } else if (initialState == 6) {
        tabIndex = 3;
      }
    }

    // false jumps to the page without a scroll animation.
    searchViewPager.setCurrentItem(tabIndex, false);
    for (int i = 0; i < tabWrap.getChildCount(); i++) {
      // A final copy of i so each click listener keeps its own index.
      final int tab = i;
      tabWrap.getChildAt(i).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Clicks only move the pager; the tab styling follows through the page listener and the
          // handler.
          if (tab != currentTab) {
            searchViewPager.setCurrentItem(tab);
          }
        }
      });
    }
  }

  Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // The tab styling is updated before the adapter is notified of the change.
      if (msg.what == ON_CURRENT_CHANGE) {
        changeTab((Integer) msg.obj);
        adapter.notifyDataSetChanged();
      }
    }
  };

  /**
   * Its value only needs to differ from any other what code this handler checks.
   */
  public static final int ON_CURRENT_CHANGE = 11;
}
