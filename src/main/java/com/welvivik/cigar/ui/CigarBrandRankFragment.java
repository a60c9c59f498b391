/*
 * Shows a paged cigar ranking list whose header holds a banner, a five-column brand grid and a
 * rank and region filter bar. parseResponse passes list items to the base class and refills
 * headerBrands and bannerItems from the same response. onDataLoaded then rebuilds the whole header
 * from those two fields. Picking a rank tab or a region stores rankType or regionType and calls
 * reload, which rebuilds url and asks the base handler to load again. While the list scrolls, the
 * region filter panel moves between the header and a fixed container on the root view, so it stays
 * pinned at the top.
 */
package com.welvivik.cigar.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvivik.cigar.adapter.BannerPageAdapter;
import com.welvivik.cigar.adapter.CigarAdapter2;
import com.welvivik.cigar.adapter.ListCigarBrandHeaderItemAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Cigar;
import com.welvivik.cigar.model.CigarBrand;
import com.welvivik.cigar.model.FocusItem;
import com.welvivik.cigar.model.Square;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.widget.BannerView;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CigarBrandRankFragment extends BaseListFragment{
	
	/**
	 * rankType is the child index of the rank radio group, and only 0 to 2 get a sort in buildUrl.
	 * regionType is the tag of the chosen region button, from 0 to 3, where 0 means no region
	 * filter. Both survive header rebuilds, and setupFilters restores the checked buttons from
	 * them.
	 */
	int rankType = 0,regionType =0;
	/**
	 * Refilled by parseFocusItems and parseResponse. A response with a missing or empty array
	 * leaves the previous contents in place.
	 */
	ArrayList<FocusItem> bannerItems = new ArrayList<FocusItem>();
	ArrayList<CigarBrand> headerBrands = new ArrayList<CigarBrand>();
	
	public CigarBrandRankFragment(){}

	@Override
	public void initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

	}
	
	/**
	 * Discards and reinflates the whole header on every data load, so views and listeners are
	 * recreated each time and only the fields carry state across loads. refreshBanner runs last
	 * because it looks up the banner inside the header that was just added.
	 */
	private void refreshHeader(){
		if (headerView != null) {
			headerView.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(activity);
			ViewGroup brandHeader = (ViewGroup) inflater.inflate(R.layout.view_cigar_rank_header, null);
			RecyclerView rv = (RecyclerView) brandHeader.findViewById(R.id.recommend_list);
			
			View listTitle = brandHeader.findViewById(R.id.recommend_list_title);
			setupBrandHeader(listTitle, rv);
			
			setupFilters(brandHeader, inflater);
			headerView.addView(brandHeader);
			refreshBanner();
		}
	}
	
	public void refresh2() {
		refreshHeader();
	}
	
	/**
	 * Maps regionType to a region label and rankType to a sort code, and leaves the two %s slots
	 * for token and page. For example, rankType 1 with regionType 3 gives sort=xpfb&region=中国. A
	 * regionType of 0 or any unknown value gives an empty region parameter.
	 */
	String buildUrl(){
		String cateName = "";
		switch (regionType) {
		case 0:
			break;
		case 1:
			cateName = "古巴";
			break;
		case 2:
			cateName = "非古";
			break;
		case 3:
			cateName = "中国";
			break;
		default:
			break;
		}
		
		switch (rankType) {
		case 0:
			return "http://data.cigarapp.example/app/baike.php?action=shouye&sort=rmtj&region="+cateName+"&token=%s&page=%s";
		case 1:
			return "http://data.cigarapp.example/app/baike.php?action=shouye&sort=xpfb&region="+cateName+"&token=%s&page=%s";
		case 2:
			return "http://data.cigarapp.example/app/baike.php?action=shouye&sort=rpb&region="+cateName+"&token=%s&page=%s";
		// Any rankType outside 0 to 2 drops both the sort and the region parameters.
		default:
			return "http://data.cigarapp.example/app/baike.php?action=shouye&token=%s&page=%s";
		}
	}
	
	/**
	 * Needs a non-null headerView. Its only caller is refreshHeader, inside that method's null
	 * check.
	 */
	public void refreshBanner(){
		if (bannerItems != null && bannerItems.size() > 0) {
			showBanner(bannerItems);
		}else {
			headerView.findViewById(R.id.banner_view_id).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rank numbers are shown on list items only for the third rank tab (rankType 2).
	 */
	void reload() {
		url = buildUrl();
		if (rankType == 2) {
			((CigarAdapter2)adapter).setShowRank(true);
		}else {
			((CigarAdapter2)adapter).setShowRank(false);
		}
		// Message 22 goes to the base-class handler, which defines what it does.
		handler.sendEmptyMessage(22);
	}

	/**
	 * Starts with the same URL as the default branch of buildUrl, with no sort and no region,
	 * until the first reload replaces url.
	 */
	public static BaseListFragment create(Class clazz) {
		return BaseListFragment.createFragment(
				"http://data.cigarapp.example/app/baike.php?action=shouye&token=%s&page=%s",
				R.drawable.ic_none_default, R.string.empty_default, true,
				R.layout.view_empty, false, clazz);
	}

	public void parseFocusItems(JSONArray ar) {
		if (ar != null && ar.length() > 0) {
			bannerItems.clear();
			// A malformed entry is printed and skipped, so bannerItems can end up shorter than the
			// array.
			for (int i = 0; i < ar.length(); i++) {
				try {
					FocusItem item = FocusItem.getFocusItemFromJSONObject(
							context, ar.getJSONObject(i));
					bannerItems.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void initData() {

	}

	@Override
	public void createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This layout must also contain filter_container_bg, which setupFilters uses as the pinned
		// home of the filter panel.
		rootView = inflater.inflate(R.layout.fragment_list_withfixheader_default, container, false);
		loadableContainer = (LoadableContainer) rootView
				.findViewById(R.id.loadableContainer);
		listView = (XListView) rootView.findViewById(R.id.list);
		
		showHeader = true;
		headerResId = R.layout.view_empty; 

	}

	@Override
	public void createAdapter() {
		adapter = new CigarAdapter2(activity, (List) dataList);
		((CigarAdapter2)adapter).setShowRank(false);
	}

	@Override
	public void addItem(Object item) {
		// Called for each raw JSON object that parseItems hands over, turning it into a Cigar in
		// dataList.
		Cigar c = Cigar.getWineFromJSONObject(context, (JSONObject)item);
		dataList.add(c);
	}

	@Override
	public void parseResponse(String response) {
		// An empty or null response sends no message at all.
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject json = new JSONObject(response);
				JSONArray ar = json.optJSONArray("list");
				
				JSONArray ar2 = json.optJSONArray("huandengList");
				
				JSONArray ar3 = json.optJSONArray("brandList");
				// The brand grid is replaced only when the response carries a non-empty brandList.
				if (ar3 != null && ar3.length() > 0) {
					headerBrands.clear();
					for (int i = 0; i < ar3.length(); i++) {
						CigarBrand b = CigarBrand.getCigarBrandFromJSONObject(context, ar3.getJSONObject(i));
						headerBrands.add(b);
					}
				}
				
				// A missing maxpage reads as 0 through optInt, so any page of 0 or more ends
				// paging and sends message 23.
				if(page >= json.optInt("maxpage")){
					hasMore = false;
					handler.sendEmptyMessage(23);
				}
				if (ar != null && ar.length() > 0 ) {
					parseItems(ar);
				}
				// The banner data is parsed after message 3 is sent. The banner only appears once
				// onDataLoaded rebuilds the header.
				handler.sendEmptyMessage(3);
				parseFocusItems(ar2);

			} catch (Exception e) {
				// Any failure, including a bad brand entry, skips the remaining steps and sends
				// message 2. headerBrands may then be left partly refilled.
				handler.sendEmptyMessage(2);
			}
		}
	}

	@Override
	public void onDataLoaded(Boolean needInitViews) {
		refresh2();
	}

	public void showBanner(ArrayList<FocusItem> items) {
		try {
			BannerView banner = (BannerView) headerView.findViewById(R.id.banner_view_id);
			// The banner spans the screen width minus 24dp, with a 69:24 aspect ratio. For
			// example, a 1056 px width gives (1056 / 69) × 24 ≈ 367 px of height.
			int width = DisplayUtils.getScreenWidth(getActivity()) - DisplayUtils.dpToPx(activity,24);
			
			banner.setCenterCop(true);
			banner.setCircle(true);
			
			ViewGroup.LayoutParams params = banner.getLayoutParams();
			params.width = width;
			params.height = (int) ((width / 69f) * 24);
			
			ArrayList<Square.Banner> bs = new ArrayList<Square.Banner>();
			if (items != null) {
				// The banner only needs picture URLs. Each Square.Banner keeps the same index as
				// its FocusItem, which the click handler relies on.
				for (FocusItem i : items) {
					Square.Banner b = new Square.Banner();
					b.setPicurl(i.getPicurl());
					bs.add(b);
				}
			}
			
			if (bs.size() > 0) {
				banner.setVisibility(View.VISIBLE);
				banner.setOnItemClickLitener(new BannerPageAdapter.OnBannerClickListener() {
					@Override
					public void onBannerClick(View view, int position) {
						// position indexes items directly, which works because bs was built from
						// items in the same order.
						FocusItem item = items.get(position);
						ActivityNavigator.routeShareAction(getActivity(), item.getExectype(),item.getExeccmd(),item.getContype(), item.getTitle(),item.getHtmlShareData());
					}
				});
				banner.setImageResources(bs);	
			}else{
				banner.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Wires the rank tabs, the region drop-down and the sticky behaviour of the region panel. It
	 * runs on every header rebuild, so every listener here is recreated each time.
	 */
	void setupFilters(ViewGroup brandHeader, LayoutInflater inflater) {
		RadioGroup rankTypeGroup = (RadioGroup) brandHeader.findViewById(R.id.filter_group);
		ViewGroup catesContainerBG = (ViewGroup) rootView.findViewById(R.id.filter_container_bg);
		final ViewGroup catesContainer = (ViewGroup) brandHeader.findViewById(R.id.filter_wrap);
		final RadioGroup cateTypeGroup = (RadioGroup) catesContainer.findViewById(R.id.cate_group);
		final CheckBox filterBtn = (CheckBox) brandHeader.findViewById(R.id.filter_btn);
		final View position = brandHeader.findViewById(R.id.filter_postion);
		
		// If the previous header had left the panel pinned, the old pinned copy is removed and the
		// new panel is pinned at once. This keeps the pinned state across rebuilds.
		if(catesContainerBG.getChildCount() > 0){
			catesContainerBG.removeAllViews();
			brandHeader.removeView(catesContainer);
			catesContainerBG.addView(catesContainer);
		}
		
		listView.setXScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Both positions are window y coordinates. When the marker view reaches or passes
				// the list's top edge, the panel moves into the fixed container, and it moves back
				// into the header when the marker scrolls down again.
				try {
					int[] location = new int[2];
					position.getLocationInWindow(location);
					int top = location[1];
					
					listView.getLocationInWindow(location);
					int top2 = location[1];
					
					if (top <= top2) {
						if(catesContainer.getParent() == brandHeader){
							brandHeader.removeView(catesContainer);
							catesContainerBG.addView(catesContainer);
						}
					}else{
						if(catesContainer.getParent() == catesContainerBG){
							catesContainerBG.removeView(catesContainer);
							brandHeader.addView(catesContainer);
						}
					}
				} catch (Exception e) {
				}
			}
		});
		
		// The checked button is restored before the listener is attached, so restoring it does not
		// trigger a reload.
		rankTypeGroup.check(rankTypeGroup.getChildAt(rankType).getId());
		rankTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < group.getChildCount(); i++) {
					if (group.getChildAt(i).getId() == checkedId) {
						rankType = i;
						reload();
					}
				}
			}
		});
		
		// The map keys become button tags, and the region listener reads regionType from the tag
		// rather than from the child index.
		Map<Integer, String> cateMap = new HashMap<Integer, String>();
		cateMap.put(0, "全部");
		cateMap.put(1, "古巴");
		cateMap.put(2, "非古");
		cateMap.put(3, "中国");
		cateTypeGroup.removeAllViews();
		for(Integer key:cateMap.keySet()){
			RadioGroup tmp = (RadioGroup)inflater.inflate(R.layout.item_titlebar_drop_ex,null); 
			RadioButton cate = (RadioButton)tmp.getChildAt(0);
			cate.setText(cateMap.get(key));
			cate.setTag(key);
			if (key == regionType) {
				cate.setChecked(true);
				cate.setTypeface(Typeface.DEFAULT_BOLD);
				filterBtn.setText(key == 0 ? "筛选" : cateMap.get(key));
			}
			// Each button is detached from its inflated RadioGroup wrapper before being added
			// here, because a view can have only one parent.
			tmp.removeView(cate);
			cateTypeGroup.addView(cate);
		}
		
		cateTypeGroup.setVisibility(View.GONE);
		cateTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The region list closes as soon as a region is picked. The reload then rebuilds
				// the header, which refreshes the filter button label.
				cateTypeGroup.setVisibility(View.GONE);
				for (int i = 0; i < group.getChildCount(); i++) {
					if (group.getChildAt(i).getId() == checkedId) {
						regionType = (Integer) group.getChildAt(i).getTag();
						reload();
					}
				}
				
			}
		});
		
		filterBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cateTypeGroup.setVisibility(View.VISIBLE);
					// Opening the region list stretches it to the full screen height, so it covers
					// the list below it.
					cateTypeGroup.getLayoutParams().height = DisplayUtils.getScreenHeight(activity);
					// Posted so it runs after the visibility change is laid out. It first returns
					// if the activity is finishing.
					listView.post(new Runnable(){
						public void run(){
							if (activity.isFinishing()) {
								return;
							}
							try {
								// The list jumps to position 2 only while the panel is still
								// inline in the header and the adapter has at least two items.
								if (catesContainerBG.getChildCount() <= 0) {
									if (adapter.getCount() >=2) {
										listView.setSelection(2);
									}
								}
							} catch (Exception e) {
							}
						}
					});
				}else{
					cateTypeGroup.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Shows the title and a five-column grid only when headerBrands is non-empty. A tap opens the
	 * detail of the brand at that grid position.
	 */
	private void setupBrandHeader(View listTitle,RecyclerView rv) {
		try {
			if (headerBrands.size() > 0) {
				listTitle.setVisibility(View.VISIBLE);
				rv.setVisibility(View.VISIBLE);
				
				rv.setHasFixedSize(true);
				rv.setNestedScrollingEnabled(false);
				rv.setLayoutManager(new GridLayoutManager(activity,5));
				ListCigarBrandHeaderItemAdapter rvAdapter = new ListCigarBrandHeaderItemAdapter(activity, headerBrands);
				rvAdapter.setOnHeaderClickListener(new ListCigarBrandHeaderItemAdapter.OnHeaderClickListener() {
					@Override
					public void onHeaderClick(View view, int position) {
						ActivityNavigator.openBrandDetail(activity,headerBrands.get(position));
					}
				});
				rv.setAdapter(rvAdapter);
			}else {
				listTitle.setVisibility(View.GONE);
				rv.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}
}
