/*
 * Builds the points mall screen: a points request fills the shared fields user, pointRules, gifts
 * and ruleUrl, after which initView draws the header, the VIP level bar, the rule rows and a
 * two-column gift grid. init shows the loading view, registers itself as the container's retry
 * listener and starts the request; the JSON callback must finish filling the fields before
 * initView reads them. Title buttons close the screen, open exchange details or more gifts, or
 * open the rule web page.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.adapter.GiftAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Gift;
import com.welvivik.cigar.model.PointRule;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.LoadableContainer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointsActivity extends BaseActivity {
	private Context context = this;

	@ViewInject(R.id.title_title)
	private TextView titleTitle;
	@ViewInject(R.id.title_edit)
	private TextView titleEdit;

	@ViewInject(R.id.lv_icon)
	private ImageView icon;
	@ViewInject(R.id.lv_points)
	private TextView growthPoints;
	@ViewInject(R.id.lv_state_bar)
	private ViewGroup stateBar;
	@ViewInject(R.id.lv_desc)
	private TextView desc;

	@ViewInject(R.id.rule_wrap)
	private ViewGroup ruleWrap;

	@ViewInject(R.id.title_points)
	private TextView titlePoints;
	@ViewInject(R.id.product_list)
	private RecyclerView productList;

	@ViewInject(R.id.loadableContainer)
	private LoadableContainer loadableContainer;

	/**
	 * Filled by the onJson callback and read by showPointRules to build one row per rule.
	 */
	private ArrayList<PointRule> pointRules = new ArrayList<>();
	private GridLayoutManager layoutManager;
	/**
	 * Shared with GiftAdapter, and the item click handler indexes it by adapter position, so both
	 * must see the same list.
	 */
	private ArrayList<Gift> gifts = new ArrayList<>();
	private GiftAdapter giftAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points);
		ViewUtils.inject(this);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void init() {
		titleTitle.setText("积分商城");
		titleEdit.setText("兑换明细");
		loadableContainer.showLoadingView();
		loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
			@Override
			public void onClick() {
				init();
			}
		});
		CigarApi.GiftApi.loadIntegral((Activity) context, new CigarApi.GiftCallback() {
			@Override
			public void onGift(Gift gift) {}

			@Override
			public void onJson(JSONObject json) {
				try {
					// Any exception here stops the remaining parsing, but initView still runs
					// afterwards with whatever was filled so far.
					user = User.parseJson(gson, null, json.optJSONObject("user"));
					JSONArray jsonArray = json.optJSONArray("integralStandard");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							// Rules that parse to null are dropped rather than drawn.
							PointRule rule = PointRule.getPointRuleFromJSONObject(gson, jsonArray.getJSONObject(i));
							if (rule != null) {
								pointRules.add(rule);
							}
						}
					}
					JSONArray array = json.optJSONArray("giftList");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							Gift gift = Gift.getGiftFromJSONObject(gson, array.getJSONObject(i));
							if (gift != null) {
								gifts.add(gift);
							}
						}
					}
					// optString gives an empty string when the key is absent, and onRule then does
					// nothing.
					ruleUrl = json.optString("RuleUrl");
				} catch (Exception e) {}
				initView();
			}

			@Override
			public void error(String msg) {
				loadableContainer.showFailed(msg);
			}

			@Override
			public void success(String msg) {}
		});
	}

	public void initView() {
		loadableContainer.showLoadingOverlay();
		if (user != null) {
			User.LevelData levelData = user.getLevelData();
			if (levelData != null) {
				Glide.with(context).load(levelData.getArming()).crossFade().centerCrop().into(icon);
				// Below V30 the hint shows the points still needed, e.g. maxGrowth 500 and growth
				// 320 at V3 gives "还差180分升级到V4".
				if (user.getVip_level() < 30) {
					int nextLevelGrowthPoint = levelData.getMaxGrowth();
					int delta = nextLevelGrowthPoint - user.getGrowth_value();
					int nextLevel = user.getVip_level() + 1;
					desc.setText("还差" + delta + "分升级到V" + nextLevel + ",更多会员福利在等你哦~");
				}
				// Only reached with non-null level data, which showVipLevels reads without
				// checking.
				showVipLevels();
			}
			growthPoints.setText("成长积分: " + user.getGrowth_value());
			titlePoints.setText("(可使用积分" + user.getIntegral() + "分)");
		}
		showPointRules();
		initGiftList();
	}

	String ruleUrl;
	private User user;

	@OnClick(R.id.title_back)
	public void onFinish(View v) {
		finish();
	}

	@OnClick(R.id.title_edit)
	public void onDetail(View v) {
		ActivityNavigator.openExchangeDetails(context);
	}

	@OnClick(R.id.title_more)
	public void onMore(View v) {
		ActivityNavigator.openPointsGifts(context);
	}

	@OnClick(R.id.title_rule)
	public void onRule(View v) {
		// The rule button is inert until the callback has stored a non-empty URL.
		if (!StringUtils.isEmpty(ruleUrl)) {
			ActivityNavigator.openWebPage(context, ruleUrl, "积分规则");
		}
	}

	private void initGiftList() {
		try {
			// recycler
			productList.setHasFixedSize(true);
			productList.setNestedScrollingEnabled(false);
			layoutManager = new GridLayoutManager(context, 2);
			productList.setLayoutManager(layoutManager); // 必须要调用不然不显示
			giftAdapter = new GiftAdapter(context, gifts);
			giftAdapter.setOnItemClickListener(new GiftAdapter.GiftItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// Position maps straight into gifts because the adapter was built on that same
					// list.
					Gift gift = gifts.get(position);
					ActivityNavigator.openGiftDetail(PointsActivity.this.context, gift.getId());
				}
			});
			productList.setAdapter(giftAdapter);
			ViewGroup.LayoutParams layoutParams = productList.getLayoutParams();
			// Each grid row is taken as half the screen width plus 60dp of text space.
			int itemSize = DisplayUtils.getScreenWidth((Activity) context) / 2;
			itemSize += DisplayUtils.dpToPx((Activity) context, 60);
			// Rows are the gift count halved and rounded up, e.g. 5 gifts gives 3 rows, so the
			// height is 3 times itemSize.
			layoutParams.height = (int) Math.ceil(gifts.size() / 2f) * itemSize;
		} catch (Exception e) {}
	}

	private void showPointRules() {
		ruleWrap.removeAllViews();
		for (int i = 0; i < pointRules.size(); i++) {
			// The row layout must have the icon as its first child and views tagged "title" and
			// "point".
			ViewGroup item = (ViewGroup) getLayoutInflater().inflate(R.layout.item_points_rule, null);
			ImageView icon = (ImageView) item.getChildAt(0);
			TextView title = (TextView) item.findViewWithTag("title");
			TextView point = (TextView) item.findViewWithTag("point");
			PointRule rule = pointRules.get(i);
			ruleWrap.addView(item);
			Glide.with(context).load(rule.getIcon()).crossFade().centerCrop().into(icon);
			title.setText(rule.getName());
			point.setText("+" + rule.getIntegral() + "分");
		}
	}

	private void showVipLevels() {
		User.LevelData levelData = user.getLevelData();
		stateBar.removeAllViews();
		// show a window of six levels starting just below the current one, capped at V30
		int count = 5;
		int seek = 0;
		int vipLevel = user.getVip_level();
		if (vipLevel > 25) {
			seek = 25;
			count = 30;
		} else if (user.getVip_level() >= 1) {
			seek = user.getVip_level() - 1;
			count = user.getVip_level() + 4;
		}
		// Both bounds are inclusive, so each case draws six markers, e.g. V3 shows V2 to V7 and
		// V27 shows V25 to V30.
		for (int i = seek; i <= count; i++) {
			ViewGroup item = (ViewGroup) getLayoutInflater().inflate(R.layout.item_points_state_line, null);
			ViewGroup lineWrap = (ViewGroup) item.findViewWithTag("linewrap");
			item.findViewWithTag("lineb");
			View lineA = item.findViewWithTag("linea");
			TextView no = (TextView) item.findViewWithTag("no");
			stateBar.addView(item);
			LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) item.getLayoutParams();
			// Equal weights split the bar evenly among the six markers.
			lineParams.weight = 1;
			int color = R.color.white_77ffff;

			// V30 as the last marker hides its connector, as there is no level after it.
			if (i == count && i == 30) {
				lineWrap.setVisibility(View.INVISIBLE);
			}

			// Levels already reached use white_ffffff; the rest keep white_77ffff.
			if (i <= user.getVip_level()) {
				color = R.color.white_ffffff;
			}

			no.setText("V" + i);
			no.setTextColor(context.getResources().getColor(color));

			// The progress line is drawn only on the current level's marker, and not when that
			// marker is the last one.
			if (i == user.getVip_level() && i != count) {
				int sw = DisplayUtils.getScreenWidth((Activity) context);
				int ww = sw - DisplayUtils.dpToPx((Activity) context, 20);
				// The usable width, screen minus 20dp, is shared by six markers, and 24dp of each
				// is kept clear of the line.
				int distancew = ww / 6;
				int voidW = DisplayUtils.dpToPx((Activity) context, 24);
				int width = distancew - voidW;
				int growthValue = levelData.getMinGrowth();
				int growthDelta = levelData.getMaxGrowth() - growthValue;
				// This reduces to growth minus minGrowth, e.g. min 100, max 500, growth 300 gives
				// remain 200, per 0.5 and a line half of width.
				int remain = growthDelta - (levelData.getMaxGrowth() - user.getGrowth_value());
				float per = (float) remain / growthDelta;
				float w = per * width;
				// A zero growthDelta yields NaN or infinity, which fails this range check and
				// hides the line, as does growth outside the level's range.
				if (w >= 0 && w <= width) {
					lineA.getLayoutParams().width = (int) w;
				} else {
					lineA.setVisibility(View.INVISIBLE);
				}
			}

			// Markers above the current level never show a filled line.
			if (i > user.getVip_level()) {
				lineA.setVisibility(View.INVISIBLE);
			}
		}
	}
}
