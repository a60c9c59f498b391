/*
 * Shows three coupon lists in a ViewPager under a row of tab views. The first list is fetched with
 * action cangetCoupon; the other two both use action gotList and differ only in invalid=0 or
 * invalid=1. A page swipe posts ON_CURRENT_CHANGE to the handler, which moves the tab highlight. A
 * tab click only moves the pager, so the pager's selection drives every highlight change. When the
 * first list reports a success, the invalid=0 list reloads its content.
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

import com.welvivik.cigar.adapter.CouponAdapter;
import com.welvivik.cigar.adapter.FragmentAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.list.BaseListFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class CardStatusListActivity extends BaseActivity {
	private Context context;
	private CardGetListFragment getListFragment;
	private CardStatusListFragment validFragment, invalidFragment;

	/**
	 * Message code that handler treats as "pager selected a new page", with the page index carried
	 * in msg.obj.
	 */
	public static final int ON_CURRENT_CHANGE = 11;

	@ViewInject(R.id.tab_wrap)
	private ViewGroup tabWrap;

	private FragmentAdapter adapter;
	@ViewInject(R.id.card_viewpager)
	private ViewPager viewPager;
	private List<BaseListFragment> fragments = new ArrayList<BaseListFragment>();

	/**
	 * Index of the highlighted tab; starting at 0 makes the pager open on the first fragment.
	 */
	private int currentTab = 0;

	private void initContent() {
		setupTabs();
	}

	/**
	 * Does nothing when the tab is already current; any exception from the tab views is swallowed.
	 */
	public void changeTab(int i) {
		try {
			if (currentTab != i) {
				selectTab(i);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_status_list);
		ViewUtils.inject(this);
		context = this;
		initContent();
	}

	@OnClick(R.id.title_close)
	public void onFinish(View v) {
		finish();
	}

	/**
	 * Reads currentTab before overwriting it so the old tab's divider can be hidden first. If a
	 * child lacks a "divider" or "txt" tag, the exception is caught and currentTab keeps its old
	 * value.
	 */
	private void selectTab(int i) {
		try {
			tabWrap.getChildAt(currentTab).findViewWithTag("divider").setVisibility(View.INVISIBLE);
			tabWrap.getChildAt(i).findViewWithTag("divider").setVisibility(View.VISIBLE);
			((TextView) tabWrap.getChildAt(currentTab).findViewWithTag("txt")).setTextColor(context.getResources().getColor(R.color.color_333333));
			((TextView) tabWrap.getChildAt(i).findViewWithTag("txt")).setTextColor(context.getResources().getColor(R.color.color_333333));

			currentTab = i;
		} catch (Exception e) {
		}
	}

	private void setupTabs() {
		createFragments();

		// The raw List cast passes the BaseListFragment list to FragmentAdapter without a generic
		// conversion.
		adapter = new FragmentAdapter(((FragmentActivity) context).getSupportFragmentManager(), (List) fragments);
		viewPager.setAdapter(adapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int i) {
				Message msg = new Message();
				msg.obj = i;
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
		viewPager.setCurrentItem(currentTab, false);
		// Tab child i is wired to pager page i, so the children must be in the same order as the
		// fragments list.
		for (int i = 0; i < tabWrap.getChildCount(); i++) {
			// Copied into a final local so each anonymous listener keeps its own index.
			final int index = i;
			tabWrap.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the pager is moved here; the highlight follows through onPageSelected
					// and the handler.
					if (index != currentTab) viewPager.setCurrentItem(index);
				}
			});
		}
	}

	private void createFragments() {
		// The two %s placeholders are filled with the access token and the page number when the
		// list loads.
		getListFragment = (CardGetListFragment) BaseListFragment.createFragment("http://api.shop.example/app/coupon.php?action=cangetCoupon&ver=android_2.8&token=%s&page=%s", R.drawable.ic_none_default, R.string.empty_default, false, 0, true, CardGetListFragment.class);

		// A successful claim in the first list makes the invalid=0 list reload, so the new coupon
		// appears there.
		getListFragment.setSuccessListener(new CouponAdapter.OnSuccessListener() {

			@Override
			public void success() {
				try {
					if (validFragment != null) {
						validFragment.prepareContent();
					}
				} catch (Exception e) {
				}
			}
		});

		validFragment = (CardStatusListFragment) BaseListFragment.createFragment("http://api.shop.example/app/coupon.php?action=gotList&invalid=0&ver=android_2.8&token=%s&page=%s", R.drawable.ic_none_default, R.string.empty_default, false, 0, true, CardStatusListFragment.class);
		invalidFragment = (CardStatusListFragment) BaseListFragment.createFragment("http://api.shop.example/app/coupon.php?action=gotList&invalid=1&ver=android_2.8&token=%s&page=%s", R.drawable.ic_none_default, R.string.empty_default, false, 0, true, CardStatusListFragment.class);

		// Clearing first fixes the page order at 0 claimable, 1 invalid=0, 2 invalid=1, even if
		// this runs again.
		fragments.clear();
		fragments.add(getListFragment);
		fragments.add(validFragment);
		fragments.add(invalidFragment);
	}

	/**
	 * Created during field initialisation, so it handles messages on the thread that builds the
	 * activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case ON_CURRENT_CHANGE:
					changeTab((Integer) msg.obj);
					// Refreshes the adapter after each page change so the fragment pages are
					// re-queried.
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};
}
