/*
 * Shows the trade home screen: a paged list of articles with a header holding a banner pager with
 * page dots, four category buttons and a fixed list of topic entries. parseResponse reads each
 * response into three parts: banners go to bannerList, mixed topics to relateList, and the item
 * list goes through parseItems into dataList. Each time data finishes loading, onDataLoaded
 * inflates the header again from the current lists. The server time from each response is passed
 * on to the ArticleAdapter for its item views.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvivik.cigar.adapter.ArticleAdapter;
import com.welvivik.cigar.adapter.FocusPageAdapter;
import com.welvivik.cigar.adapter.ListIndexTopicFixedNewAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.widget.CustomViewPager;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeIndexFragment extends BaseListFragment {

	/**
	 * Replaced only by a response with a non-empty mixList, so an empty one keeps the previous
	 * entries.
	 */
	private List<NotifyMsg.Relate> relateList = new ArrayList<>();

	/**
	 * Replaced only by a response with a non-empty banner list; it drives both the pager pages and
	 * the dot count.
	 */
	private List<NotifyMsg.Relate> bannerList = new ArrayList<>();



	private void refreshHeader() {
		if (headerView != null) {
			// The header is thrown away and inflated again, so the buttons, banner and topic list
			// are bound to the latest lists on every load.
			headerView.removeAllViews();
			View view;
				view = LayoutInflater.from(activity).inflate(
						R.layout.view_index_header_new2, null);
			headerView.addView(view);
			bindHeaderButtons();

				initFocusBanner(view);

				initCategoryList();

		}
	}

	private void bindHeaderButtons() {
		// Each button opens the filtered trade list with its own query and title; a missing button
		// view stops the wiring silently.
		try {
			headerView.findViewById(R.id.btn_all).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityNavigator.openFilteredTrades(activity, "http://api.shop.example/app/conlist.php?action=conlist&contype=2", "全部");
				}
			});
			headerView.findViewById(R.id.btn_cate).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityNavigator.openBrandCategories(activity);
				}
			});
			headerView.findViewById(R.id.btn_around).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityNavigator.openFilteredTrades(activity, "http://api.shop.example/app/conlist.php?action=conlist&goodsType=周边&contype=2", "周边");
				}
			});
			headerView.findViewById(R.id.btn_ib).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityNavigator.openFilteredTrades(activity, "http://api.shop.example/app/conlist.php?action=conlist&goodsType=ib&contype=2", "IB");
				}
			});
		} catch (Exception ex) {
		}
	}

	private void initCategoryList() {
		try {
			RecyclerView cate_list = (RecyclerView) headerView
					.findViewById(R.id.cate_list);
			cate_list.setHasFixedSize(true);
			// Nested scrolling is off so this list inside the header moves with the outer list
			// instead of scrolling on its own.
			cate_list.setNestedScrollingEnabled(false);
			LinearLayoutManager layoutManager = new LinearLayoutManager(
					activity);
			cate_list.setLayoutManager(layoutManager);
			// A new adapter is built on every header refresh over the current relateList.
			ListIndexTopicFixedNewAdapter adapter = new ListIndexTopicFixedNewAdapter(
					activity, relateList);
			cate_list.setAdapter(adapter);
		} catch (Exception ex) {
		}
	}

	@Override
	public void createAdapter() {
		adapter = new ArticleAdapter(activity, (List) dataList);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void reload() {
		try {
			// Errors from reloading are swallowed, so a failed reload leaves the current content
			// in place.
			prepareContent();
		} catch (Exception ex) {
		}
	}

	public static BaseListFragment newInstance(String url) {
		BaseListFragment trade_index = BaseListFragment.createFragment(url,
				R.drawable.ic_none_default, R.string.empty_default, true,
				R.layout.view_empty, false, TradeIndexFragment.class);
		return trade_index;
	}

	@Override
	public void createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tradeindex, container,
				false);
		loadableContainer = (LoadableContainer) rootView
				.findViewById(R.id.loadableContainer);
		listView = (XListView) rootView.findViewById(R.id.list);
	}

	@Override
	public void initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	}

	@Override
	public void initData() {
	}

	@Override
	public void parseItems(JSONArray array) {
		try {
			dataList.addAll(Article.getArticleSimpleListFromJSONArray(context,
					array));
		} catch (Exception ex) {
			// The failure is rethrown so that the catch in parseResponse turns it into message 2.
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void addItem(Object item) {

	}

	@Override
	public void parseResponse(String response) {
		// An empty response is ignored completely: no list change and no handler message.
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject data = new JSONObject(response);
				JSONArray huandengList = data.optJSONArray("huandengList");
				if (huandengList != null && huandengList.length() > 0) {
					bannerList = NotifyMsg.Relate
							.getRelateInnerListFromJSONObject(context,
									huandengList);
				}
				JSONArray mixList = data.optJSONArray("mixList");
				if (mixList != null && mixList.length() > 0) {
					relateList = NotifyMsg.Relate.getRelateListFromJSONObject(
							context, mixList);
				}
				JSONArray _list = data.optJSONArray("list");
				int maxPage = data.optInt("maxpage");
				// A missing maxpage reads as 0, so any page counts as the last one; for example,
				// with maxpage 3, page 3 stops further loading.
				if (page >= maxPage) {
					hasMore = false;
					handler.sendEmptyMessage(23);
				}
				// A response without a list array throws here and ends in message 2 through the
				// catch below.
				if (_list.length() > 0) {
					parseItems(_list);
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(1);
				}
				// The adapter gets the server time after the items are added and the handler
				// message is sent.
				long serverTime = data.optLong("serverTime");
				if (adapter!=null) {
					((ArticleAdapter)adapter).setServerTime(serverTime);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
			}
		}
	}

	@Override
	public void onDataLoaded(Boolean isEmpty) {
		refreshHeader();
	}

	private void initFocusBanner(View view) {
		try {
			final ViewGroup focus_wrap = (ViewGroup) view
					.findViewById(R.id.focus_wrap);
			final ViewGroup viewGroup = (ViewGroup) view
					.findViewById(R.id.viewGroup);
			ViewPager viewPager = (CustomViewPager) view
					.findViewById(R.id.focus_tab);

			int width1 = DisplayUtils.getScreenWidth(activity);
			// The banner is two fifths of the screen width tall; for example, a 1080 px screen
			// gives 432 px.
			float height1 = 1.0f * width1 / 5 * 2;
			focus_wrap.getLayoutParams().height = (int) height1;

			if (bannerList.size() > 0) {
				// The initial dots mark page 0; with no banners no dots are built and the banner
				// area is hidden below.
				buildBannerDots(0, viewGroup);
			}
			ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int cur) {
					buildBannerDots(cur, viewGroup);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			};
			viewPager.addOnPageChangeListener(onPageChange);
			viewPager.setAdapter(new FocusPageAdapter(
					(ArrayList<NotifyMsg.Relate>) bannerList, activity));
			if (bannerList.size() <= 0) {
				focus_wrap.setVisibility(View.GONE);
			} else {
				focus_wrap.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
		}
	}

	// 建立焦点图下的圆点
	private void buildBannerDots(int cur, ViewGroup viewGroup) {
		// Every dot is rebuilt on each call, so the dot count always follows the current
		// bannerList size.
		viewGroup.removeAllViews();
		// Each dot is 10 dp square with 5 dp on each side, so the dots sit 10 dp apart.
		int param =  DisplayUtils.dpToPx(activity, 10);
		int padding = DisplayUtils.dpToPx(activity, 5);
		for (int i = 0; i < bannerList.size(); i++) {
			ImageView iv_point = new ImageView(activity);
			iv_point.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					param, param);
			layout.leftMargin = padding;
			layout.rightMargin =padding;
			iv_point.setLayoutParams(layout);
			if (i == cur) {
				iv_point.setBackgroundResource(R.drawable.banner_dian_focus);
			} else {
				iv_point.setBackgroundResource(R.drawable.banner_dian_blur);
			}
			viewGroup.addView(iv_point);
		}
	}

}
