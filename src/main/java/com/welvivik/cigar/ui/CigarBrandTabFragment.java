/*
 * Pages between a ranking tab and three brand lists in a ViewPager, with a row of tab views kept
 * in step with it. Both swiping and tab taps end in onPageSelected. That callback posts
 * MSG_SWITCH_PAGE, and its handler runs selectPage, which checks login, loads data if needed and
 * moves the indicator. currentPage tracks the selected page and is shared by the tab listeners,
 * refreshCurrent and the indicator.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvivik.cigar.adapter.FragmentAdapter;
import com.welvivik.cigar.list.BaseFragment;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class CigarBrandTabFragment extends BaseFragment{
	private Context context;
	private View rootView;
	/**
	 * Each list fragment is created with its type key, and the order here sets the page order.
	 */
	private BaseListFragment rankFragment,gubaFragment,feiguFragment,zhongguoFragment;
	@ViewInject(R.id.tab_wrap)private ViewGroup tabWrap;

	private FragmentAdapter pagerAdapter;
	@ViewInject(R.id.cigar_viewpager)private ViewPager viewPager;
	private List<BaseListFragment> fragments = new ArrayList<BaseListFragment>();
	private int currentPage = 0;
	
	public static final int MSG_SWITCH_PAGE = 11;

	/**
	 * Runs selectPage on the main thread, then notifies the pager adapter so it re-queries its
	 * pages.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SWITCH_PAGE:
				selectPage((Integer)msg.obj);
				pagerAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cigar_tab, container,false);
		ViewUtils.inject(this, rootView);
		context = getActivity();
		
		initPager(rootView);
		return rootView;
	}
	
	/**
	 * currentPage is updated only after the tab indicator moves from the old index to the new one.
	 * If that fails, currentPage keeps its old value.
	 */
	private void moveIndicator(int index){
		try {
			DisplayUtils.selectTitleBarTab(context, tabWrap, index, currentPage);
			currentPage = index;
		} catch (Exception e) {
		}
	}
	
	public static CigarBrandTabFragment newInstance() {
		return new CigarBrandTabFragment();
	}
	
	/**
	 * Reloads the page currently in view, and does nothing if that fails.
	 */
	public void refreshCurrent(){
		try {
			fragments.get(currentPage).prepareContent();
		} catch (Exception e) {
		}
	}

	private void initPager(final View rootView) {
		initFragments();
		pagerAdapter = new FragmentAdapter(((FragmentActivity) context).getSupportFragmentManager(), (List) fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(final int pos) {
				Message msg = new Message();
				msg.obj = pos;
				msg.what = MSG_SWITCH_PAGE; // 在主界面中使用消息记录当前选中是哪一个子页面
				handler.sendMessage(msg);
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// setCurrentItem runs before the tab listeners are attached. An offscreen limit of 4 keeps
		// all four pages alive once they are created.
		viewPager.setCurrentItem(currentPage, false);
		viewPager.setOffscreenPageLimit(4);
		
		for (int i = 0; i < tabWrap.getChildCount(); i++) {
			final int index = i;
			// A tap only changes the pager's page, which then fires onPageSelected. That means
			// taps and swipes follow the same path.
			tabWrap.getChildAt(i).setOnClickListener(new View.OnClickListener() {
			    @Override   
			    public void onClick(View v) {
					if (index != currentPage) {
						viewPager.setCurrentItem(index);
					}
				}
			});
		}
	}

	private void initFragments() {
		rankFragment = CigarBrandRankFragment.create(CigarBrandRankFragment.class);
		gubaFragment = CigarBrandListFragment.createByType(CigarBrandListFragment.class,"TYPE_GUBA");
		feiguFragment = CigarBrandListFragment.createByType(CigarBrandListFragment.class,"TYPE_FEIGU");
		zhongguoFragment = CigarBrandListFragment.createByType(CigarBrandListFragment.class,"TYPE_ZHONGUO");
		
		// Cleared first so the list holds exactly these four pages in this order, matching the tab
		// order.
		fragments.clear();
		fragments.add(rankFragment);
		fragments.add(gubaFragment);
		fragments.add(feiguFragment);
		fragments.add(zhongguoFragment);
	}
	
	public void selectPage(final int pos) {
		try {
			// Reselecting the current page does nothing. For a page that needs login, the user is
			// asked to log in when logged out, and the page's content is prepared if it has no
			// data yet.
			if (currentPage!=pos) {
				BaseListFragment currentFragment = fragments.get(pos);
				if (currentFragment.isNeedLogin() && !accountManager.isLogin()) {
					LoginHelper.showLoginConfirmDialog(context);
				}
				if (currentFragment.isNeedLogin() && !currentFragment.hasData()) {
					currentFragment.prepareContent();
				}
				moveIndicator(pos);
			}
		} catch (Exception e) {
		}
	}
}
