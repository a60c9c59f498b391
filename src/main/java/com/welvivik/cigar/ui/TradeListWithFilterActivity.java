/*
 * Hosts four article-list pages built from the same intent URL (newest, most hits, price
 * descending, price ascending) in a ViewPager, with a row of tab views kept in step. A swipe posts
 * an ON_CURRENT_CHANGE message through the handler to changeTab, which moves the divider marker. A
 * tap on a tab view only sets the pager item, so it takes the same path. currentTab is shared by
 * the tab listeners, changeTab and selectTab. onCreate must inject the views and read the extras
 * before initContent builds the fragments from url.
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
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class TradeListWithFilterActivity extends BaseActivity {

	// 新增
	private BaseListFragment newFragment;

	// 最热
	private BaseListFragment hotFragment;

	// 价格降序
	private BaseListFragment topFragment;

	// 价格升序
	private BaseListFragment lowFragment;

	/**
	 * The what code used to route page changes from the pager listener to handleMessage.
	 */
	public static final int ON_CURRENT_CHANGE = 11;

	/**
	 * Index of the tab whose divider is shown; only selectTab changes it, after both dividers are
	 * set.
	 */
	private int currentTab = 0;

	/**
	 * Child i of tab_wrap selects page i, so the order of this list fixes which tab shows which
	 * sort.
	 */
	private List<BaseListFragment> fragments = new ArrayList<BaseListFragment>();

	private FragmentAdapter adapter;

	@ViewInject(R.id.tab_wrap)
	private ViewGroup tabWrap;

	@ViewInject(R.id.trade_viewpager)
	private ViewPager viewPager;

	private Context activity;

	@ViewInject(R.id.title_title)
	private TextView titleView;

	String url;

	String title;

	/**
	 * Intent extra keys; a missing URL extra leaves url null, which string concatenation in
	 * createFragment turns into the text "null".
	 */
	public static final String EXTAR_URL = "EXTAR_URL", EXTAR_TITLE = "EXTAR_TITLE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tradelist_withfilter);
		ViewUtils.inject(this);
		activity = this;
		url = getIntent().getStringExtra(EXTAR_URL);
		title = getIntent().getStringExtra(EXTAR_TITLE);
		titleView.setText(title);
		initContent();
	}

	@OnClick(R.id.title_left)
	public void onFinish(View v) {
		finish();
	}

	private void initContent() {
		createFragments();
		adapter = new FragmentAdapter(
				((FragmentActivity) activity).getSupportFragmentManager(),
				(List) fragments);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// The page index is boxed into msg.obj and unboxed again in handleMessage.
				Message msg = new Message();
				msg.obj = pos;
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
		// 初始化子页面显示为第一页
		viewPager.setCurrentItem(currentTab, false);
		// One listener per tab view; index is copied into a final local so each listener keeps its
		// own position.
		for (int i = 0; i < tabWrap.getChildCount(); i++) {
			final int index = i;
			tabWrap.getChildAt(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Tapping the active tab does nothing; any other tap moves the pager, whose
					// onPageSelected then updates the tab marker.
					if (index != currentTab) {
						viewPager.setCurrentItem(index);
					}
				}
			});
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ON_CURRENT_CHANGE) {
				int pos = (Integer) msg.obj;
				changeTab(pos);
				// The adapter is refreshed after every page change, even when changeTab returned
				// early.
				adapter.notifyDataSetChanged();
			}
		}
	};

	public void changeTab(int pos) {
		try {
			// Repeated selection of the current page is ignored, so the dividers are not touched
			// twice.
			if (currentTab == pos) {
				return;
			}
			BaseListFragment fragment = fragments.get(pos);

			// A page flagged as needing login shows the login dialog when the user is not signed
			// in, but the switch still goes ahead.
			if (fragment.isNeedLogin() && !mApp.isLogin()) {
				LoginHelper.showLoginConfirmDialog(activity);

			}
			// Content is prepared here only for login-bound pages that have no data yet.
			if (fragment.isNeedLogin() && !fragment.hasData()) {
				fragment.prepareContent();
			}
			selectTab(pos);
		} catch (Exception e) {
		}
	}

	private void selectTab(int pos) {
		try {
			// If either tab lacks a view tagged "divider", the exception is caught before
			// currentTab is updated.
			tabWrap.getChildAt(currentTab).findViewWithTag("divider")
					.setVisibility(View.INVISIBLE);
			tabWrap.getChildAt(pos).findViewWithTag("divider")
					.setVisibility(View.VISIBLE);
			currentTab = pos;
		} catch (Exception e) {
		}

	}

	private void createFragments() {
		// All four pages use the same url and differ only in the sort type key.
		newFragment = TradeListWithFilterFragment.createFragment(url,
				TradeListWithFilterFragment.TYPE_NEW,
				TradeListWithFilterFragment.class);
		hotFragment = TradeListWithFilterFragment.createFragment(url,
				TradeListWithFilterFragment.TYPE_HOT,
				TradeListWithFilterFragment.class);
		topFragment = TradeListWithFilterFragment.createFragment(url,
				TradeListWithFilterFragment.TYPE_TOP,
				TradeListWithFilterFragment.class);
		lowFragment = TradeListWithFilterFragment.createFragment(url,
				TradeListWithFilterFragment.TYPE_LOW,
				TradeListWithFilterFragment.class);
		// Clearing first keeps the list at four entries if this is called again.
		fragments.clear();

		fragments.add(newFragment);
		fragments.add(hotFragment);
		fragments.add(topFragment);
		fragments.add(lowFragment);
	}

}
