/*
 * Shows a seller's orders in a four-page ViewPager (all orders, then the order_status filters 0, 5
 * and 6), with a row of tab headers kept in step with the pager. onCreate reads the optional
 * "state" extra, then setupPager builds the fragments, wires the adapter, picks the starting page
 * from that state and hooks tab clicks to the pager. Page changes alone drive the highlight: the
 * page listener posts ON_CURRENT_CHANGE to the handler, which calls changeTab and so updateTabUi.
 * Tab header i, fragment i and pager position i must all refer to the same filter.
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

public class OrderSellerListActivity extends BaseActivity {
	@ViewInject(R.id.tab_wrap)
	private ViewGroup tabWrap;
	@ViewInject(R.id.tab_all)
	private ViewGroup tabAll;
	@ViewInject(R.id.tab_notpay)
	private ViewGroup tabNotPay;
	@ViewInject(R.id.tab_notsend)
	private ViewGroup tabNotSend;
	@ViewInject(R.id.tab_notreceive)
	private ViewGroup tabNotReceive;

	@ViewInject(R.id.search_viewpager)
	private ViewPager viewPager;
	private FragmentAdapter pagerAdapter;
	private OrderListFragment allOrdersFragment;
	private OrderListFragment notPayFragment;
	private OrderListFragment notSendFragment;
	private OrderListFragment notReceiveFragment;
	private Context activityContext;
	/**
	 * Order state from the intent's "state" extra; -1 means none was given, and the pager then
	 * opens on the all-orders page.
	 */
	private int initialState = -1;

	/**
	 * Pager pages in display order; each index must line up with the child of tabWrap at the same
	 * index.
	 */
	private List<BaseListFragment> fragments = new ArrayList<BaseListFragment>();

	/**
	 * Index of the highlighted tab; only updateTabUi moves it, after the colours have changed.
	 */
	private int currentTab = 0;
	public static final int ON_CURRENT_CHANGE = 11;
	/**
	 * Runs on the main thread; msg.obj carries the boxed page position sent from onPageSelected,
	 * and the adapter is refreshed after the highlight moves.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ON_CURRENT_CHANGE) {
				changeTab((Integer) msg.obj);
				pagerAdapter.notifyDataSetChanged();
			}
		}
	};

	private void initContent() {
		setupPager();
	}

	/**
	 * Skips the redraw when the index is already highlighted, so selecting the same page again
	 * leaves the tab bar untouched.
	 */
	public void changeTab(int index) {
		try {
			if (currentTab != index)
				updateTabUi(index);
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_sellerlist);
		ViewUtils.inject(this);
		activityContext = this;
		initialState = getIntent().getIntExtra("state", -1);
		initContent();
	}

	@OnClick(R.id.title_return)
	public void onFinish(View v) {
		finish();
	}

	/**
	 * Each tab child must hold views tagged "divider" and "txt". The old tab is dimmed before the
	 * new one is marked, and currentTab moves only after all four calls succeed, so a missing view
	 * leaves the old index in place.
	 */
	private void updateTabUi(int index) {
		try {
			tabWrap.getChildAt(currentTab).findViewWithTag("divider").setVisibility(View.INVISIBLE);
			tabWrap.getChildAt(index).findViewWithTag("divider").setVisibility(View.VISIBLE);
			((TextView) tabWrap.getChildAt(currentTab).findViewWithTag("txt"))
					.setTextColor(activityContext.getResources().getColor(R.color.color_999999));
			((TextView) tabWrap.getChildAt(index).findViewWithTag("txt"))
					.setTextColor(activityContext.getResources().getColor(R.color.color_9e987b));
			currentTab = index;
		} catch (Exception e) {
		}
	}

	private void setupPager() {
		createFragments();
		// The cast needs the activity to be a FragmentActivity at run time.
		pagerAdapter = new FragmentAdapter(((FragmentActivity) activityContext).getSupportFragmentManager(),
				(List) fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Message msg = new Message();
				msg.obj = position;
				msg.what = ON_CURRENT_CHANGE;
				handler.sendMessage(msg);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// the order state passed in the intent selects the initial tab
		int currentPos = 0;
		// Maps the state to the page with the same order_status filter. For example, state 5 gives
		// position 2, the order_status=5 list; -1 and any other state stay on position 0.
		if (initialState != -1) {
			switch (initialState) {
			case 0:
				currentPos = 1;
				break;
			case 5:
				currentPos = 2;
				break;
			case 6:
				currentPos = 3;
				break;
			}
		}
		// Jumping without animation still reports onPageSelected when the position changes, so the
		// highlight follows through the handler. For position 0 nothing is reported, and
		// currentTab stays at its initial 0.
		viewPager.setCurrentItem(currentPos, false);
		for (int i = 0; i < tabWrap.getChildCount(); i++) {
			final int index = i;
			// Clicking a header only moves the pager; the highlight changes afterwards, when
			// onPageSelected fires.
			tabWrap.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index != currentTab) {
						viewPager.setCurrentItem(index);
					}
				}
			});
		}
	}

	private void createFragments() {
		// All four lists share the same empty-state image and text and differ only in the
		// order_status filter in the URL, whose two %s slots take the token and the page.
		allOrdersFragment = (OrderListFragment) BaseListFragment.createFragment(
				"http://data.shop.example/app/order.php?action=selllist&ver=android_2.8&token=%s&page=%s",
				R.drawable.ic_none_order_sell, R.string.order_empty_sell, false, 0, true, OrderListFragment.class);
		notPayFragment = (OrderListFragment) BaseListFragment.createFragment(
				"http://data.shop.example/app/order.php?action=selllist&order_status=0&ver=android_2.8&token=%s&page=%s",
				R.drawable.ic_none_order_sell, R.string.order_empty_sell, false, 0, true, OrderListFragment.class);
		notSendFragment = (OrderListFragment) BaseListFragment.createFragment(
				"http://data.shop.example/app/order.php?action=selllist&order_status=5&ver=android_2.8&token=%s&page=%s",
				R.drawable.ic_none_order_sell, R.string.order_empty_sell, false, 0, true, OrderListFragment.class);
		notReceiveFragment = (OrderListFragment) BaseListFragment.createFragment(
				"http://data.shop.example/app/order.php?action=selllist&order_status=6&ver=android_2.8&token=%s&page=%s",
				R.drawable.ic_none_order_sell, R.string.order_empty_sell, false, 0, true, OrderListFragment.class);
		// Clearing first keeps the list at exactly four entries in tab order if this runs again.
		fragments.clear();
		fragments.add(allOrdersFragment);
		fragments.add(notPayFragment);
		fragments.add(notSendFragment);
		fragments.add(notReceiveFragment);
	}
}
