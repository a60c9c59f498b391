/*
 * Shows one bar's detail screen: a header with banner, hours, cost, location, phone, scores and a
 * two-button tab switch, above a list of that bar's comments. newInstance stores the bar id and an
 * optional tag in the arguments, and initHeaderContent reads them back and registers a receiver
 * that calls requestData2 on a rating broadcast. setupViews builds the detail request, handleJson
 * turns the reply into bar, and createHeaderView fills the header from it. initHeaderLayout sets
 * the paged comment request and parseItems appends each page. The tab methods share currentTab,
 * dataList and cachedComments, moving comments out of the list and back in when the tab changes.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvivik.cigar.adapter.CommentAdapter;
import com.welvivik.cigar.list.BaseHeaderListFrgment;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Bar;
import com.welvivik.cigar.model.Comment;
import com.welvivik.cigar.model.ImageDataList;
import com.welvivik.cigar.model.MyRate;
import com.welvivik.cigar.model.Square;
import com.welvivik.cigar.ui.utils.AppUtils;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.ReplyUtils;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.BannerView;
import com.welvivik.cigar.widget.ContentView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarDetailFrgment extends BaseHeaderListFrgment {

	/**
	 * Null until handleJson parses a successful detail reply, so click handlers and
	 * createHeaderView check it before use.
	 */
	private Bar bar;
	private int barId;
	/**
	 * Null for none, "-1" for the first comment row (or the last row when there are no comments),
	 * otherwise a comment id to scroll to.
	 */
	private String tag;

	private RateReceiver rateReceiver;

	/**
	 * Labels the comment button by whether the user already has a rating for this bar. A click
	 * opens the rating editor with that rating, or with a new one bound to the bar id. A
	 * logged-out user gets the login prompt instead, and nothing happens while bar is null.
	 */
	private void setupCommentButton() {
		// Without a loaded bar the label keeps the layout's text.
		if (bar!=null) {
			((TextView) rootView.findViewById(R.id.btn_comment))
					.setText(bar.getMyRate()!=null ? "你已评价"
							: "发布你的评价:");
		}
		
		rootView.findViewById(R.id.btn_comment).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (appContext.isLogin()) {

							if (bar != null) {
								if (bar.getMyRate()!=null) {
									ActivityNavigator
											.publishRate(activity,
													bar,
													bar.getMyRate());
								} else {
									MyRate myRate = new MyRate();
								    myRate.setBar_id(bar.getId());
									ActivityNavigator.publishRate(activity, bar,
											myRate);
								}
							}
						} else {
							LoginHelper.showLoginConfirmDialog(activity);
						}
					}
				});

	}

	// Once the list is laid out, scroll to the requested comment and switch to the second tab
	private void scheduleTabSelection(){
		// new Handler() binds to the calling thread's looper. A pending tag moves the list and
		// forces currentTab to "1", and refreshTab runs either way.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (tag != null && listView != null) {
					// A tag that is not a number throws here. The catch skips the scroll, but the
					// tag is still cleared below, so it is tried only once.
					try {
						int currentTag = Integer.valueOf(tag);
						if(currentTag == -1){
							int pos = 2;
							// Example: with dataList empty and listView.getCount() of 4, pos
							// becomes 3, the last row.
							if(dataList.size() == 0) pos = listView.getCount() - 1;
							listView.setSelection(pos);
						}else{
							listView.setSelection(findCommentPosition(currentTag));
						}
					} catch (Exception e) {
					}
					// Clearing the tag makes later loads skip the scroll and leave the current tab
					// alone.
					tag = null;
					currentTab = "1";
				}
				refreshTab();
			}
		}, 100);
	}
	
	@Override
	public void onEmpty() {
		// Records that loading ended with nothing, so showDetailTab shows the empty view instead
		// of restoring comments.
		loadRequested = true;
		scheduleTabSelection();
	}
	
	@Override
	public void onDataLoaded() {
		loadRequested = false;
		scheduleTabSelection();
	}

	/**
	 * Index, as text, of the checked child in select_tab: "0" runs showCommentsTab and anything
	 * else runs showDetailTab.
	 */
	String currentTab = "0";

	/**
	 * True after onEmpty, false after onDataLoaded.
	 */
	boolean loadRequested = false;
	/**
	 * Shows detail_content, hides scoreWrap and empties the comment list, keeping a shallow copy
	 * in cachedComments for showDetailTab to put back. Pull loading and the empty view are turned
	 * off while this tab shows.
	 */
	void showCommentsTab(){
		contentView.findViewById(R.id.detail_content).setVisibility(View.VISIBLE);
		contentView.findViewById(R.id.scoreWrap).setVisibility(View.GONE);
		// With an empty list, any earlier cache is kept rather than overwritten with nothing.
		if (dataList.size() > 0){
			cachedComments = (ArrayList<Object>) ((ArrayList<Object>) dataList).clone();
			dataList.clear();
		}
		adapter.notifyDataSetChanged();
		listView.setPullLoadEnable(false);
		emptyView.setVisibility(View.GONE);
	}
	
	ArrayList<Object> cachedComments;
	/**
	 * Reverses showCommentsTab: it hides detail_content and shows scoreWrap. Unless the last load
	 * was empty, it also restores the cached comments and allows pull loading again.
	 */
	void showDetailTab(){
		contentView.findViewById(R.id.detail_content).setVisibility(View.GONE);
		contentView.findViewById(R.id.scoreWrap).setVisibility(View.VISIBLE);
		
		// After an empty load only the empty view shows, and cachedComments stays for a later
		// switch.
		if(loadRequested) emptyView.setVisibility(View.VISIBLE);
		else{
			emptyView.setVisibility(View.GONE);
			if(cachedComments != null){
				dataList.addAll(cachedComments);
				// Dropping the cache keeps a second call from adding the same comments twice.
				cachedComments = null;
				adapter.notifyDataSetChanged();
			}
			listView.setPullLoadEnable(true);
		}
		
	}
	
	/**
	 * Runs after every tab change, header build and scheduled selection, so the views follow
	 * currentTab.
	 */
	void refreshTab(){
		AppUtils.log("toogleTab:" + currentTab);
		if(currentTab.equals("0")) showCommentsTab();
		else showDetailTab();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered, and the catch keeps
		// onDestroy from failing.
		try {
			if (rateReceiver != null)
				activity.unregisterReceiver(rateReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * Any broadcast matching the filter from registerRateReceiver triggers requestData2, and the
	 * intent's contents are not read.
	 */
	protected class RateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			requestData2();
		}
	}

	@Override
	public void setupViews() {
		// The token is appended only when logged in, so a guest request carries just the bar id.
		url2 = "http://data.appserver.example/app/bar.php?action=barview&ver=android_2.8";
		url2 += "&bid="+String.valueOf(barId);
		if(appContext.isLogin()) url2 += "&token="+appContext.getAccessTokenManager().getToken();
	}

	@Override
	public void initHeaderLayout() {
		// Only the bar id is fixed here, and token and page stay as %s placeholders in that order.
		url = "http://data.appserver.example/app/content.php?action=commentlist&ver=android_2.8&cid="
				+ String.valueOf(barId)
				+ "&token=%s&page=%s";
		setupCommentButton();
		configList();
	}

	@Override
	public void createHeaderView() {
		// The title bar buttons are wired even when bar is null, so back works without a loaded
		// bar.
		configList();
		if(bar==null) return;
		contentView = (ViewGroup) activity
				.getLayoutInflater().inflate(
						R.layout.view_bar_detail_header, null);
		
		// emptyView and errorView come from this header layout, so the tab methods and the reply
		// callback act on views inside the header.
		emptyView = (ViewGroup) contentView.findViewById(R.id.listemptyview);
		errorView = (ViewGroup) contentView.findViewById(R.id.listerrorview);
		setupBanner(contentView);
		
		// 添加营业时间
		((TextView) contentView.findViewById(R.id.bar_time))
				.setText("营业时间："
						+ bar.getTime());
		((TextView) contentView.findViewById(R.id.bar_cost)).setText("人均"+bar.getAverageCost());
		// The cost line is hidden only for that exact string.
		if(bar.getAverageCost().equals("￥0")){
			contentView.findViewById(R.id.bar_cost).setVisibility(View.GONE);
		}else
			contentView.findViewById(R.id.bar_cost).setVisibility(View.VISIBLE);
		// 添加地理位置
		((TextView) contentView.findViewById(R.id.bar_location))
				.setText(bar.getLocation());
		contentView.findViewById(R.id.bar_location).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				// Opens the map page with the bar's longitude and latitude in the query, and the
				// bar title as the page title.
				ActivityNavigator.openWebPage(activity, "http://data.mapserver.example/html/mapview.php?"+"gps_lng="+ bar.getGpsLng()+"&gps_lat="+bar.getGpsLat(),  bar.getTitle());
			}
		});
		// 添加联系方式
		if (StringUtils.isEmpty(bar.getPhone())) {
			contentView.findViewById(R.id.bar_phone).setVisibility(
					View.GONE);
		} else {
			((TextView) contentView
					.findViewById(R.id.bar_phone)).setText(bar
					.getPhone());

			contentView.findViewById(R.id.bar_phone)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							try {
								// Only the part before the first "/" is dialed, so a phone field
								// of 123/456 dials 123. ACTION_CALL needs the call permission, and
								// any exception, such as a refused permission, is only logged.
								Intent phoneIntent = new Intent(
										"android.intent.action.CALL",
										Uri.parse("tel:"
												+ bar.getPhone().split("/")[0]));
								startActivity(phoneIntent);
							} catch (Exception e) {
								AppUtils.log(e.getMessage());
							}

						}
					});}
		
		((RadioButton) contentView.findViewById(R.id.comment_btn))
				.setText("评价 " + (bar.getReptimes()>0?bar.getReptimes():""));

		// An empty title leaves the layout's own text. Below, both rating bars use a maximum of 50
		// and a progress of stars times ten, truncated, so 4.57 stars shows as 45 of 50.
		if (!StringUtils.isEmpty(bar.getTitle()))
			((TextView) contentView.findViewById(R.id.title))
					.setText(bar.getTitle());

		((RatingBar) contentView.findViewById(R.id.ratingBar)).setMax(50);
		((RatingBar) contentView.findViewById(R.id.ratingBar))
				.setProgress((int) (bar.getStars() * 10));
		((TextView) contentView.findViewById(R.id.score)).setText(bar.getStars()+"分");
		
		((TextView) contentView.findViewById(R.id.scoreTotal)).setText(bar.getStars()+"");
		
		((RatingBar) contentView.findViewById(R.id.ratingTotle)).setMax(50);
		((RatingBar) contentView.findViewById(R.id.ratingTotle))
				.setProgress((int) (bar.getStars() * 10));
		
		
		((TextView) contentView.findViewById(R.id.scoreEnvironment)).setText(""+bar.getEnvironment_score());
		((TextView) contentView.findViewById(R.id.scoreService)).setText(""+bar.getService_score());
		((TextView) contentView.findViewById(R.id.scorePrice)).setText(""+bar.getPrice_score());
		
		((RadioGroup) contentView.findViewById(R.id.select_tab))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The checked id is mapped to its child index, so the first button gives
						// "0" and the second gives "1".
						for (int i = 0; i < group.getChildCount(); i++) {
							if (group.getChildAt(i).getId() == checkedId) {
								currentTab = String.valueOf(i);
								refreshTab();
							}
						}
					}
				});
		
		((ContentView) contentView.findViewById(R.id.detail_content))
				.setContent(bar);
		
		// Applies the current tab once the header exists, including a "1" set earlier by
		// scheduleTabSelection.
		refreshTab();
	}

	@Override
	public void configList() {
		((LinearLayout) rootView.findViewById(R.id.title_bar_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.finish();
					}
				});
		
		((LinearLayout) rootView.findViewById(R.id.title_bar_more))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bar != null) ShareDialog.showObjectDialog(activity, bar);
			}
		});
		
	}

	/**
	 * Same as newInstance with a null tag, so the screen opens without scrolling to a comment.
	 */
	public static BaseListFragment newInstanceWithoutTag(int id) {
		return newInstance(id, null);
	}

	@Override
	public void initHeaderContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_bar_detail, container,
				false);

		tag = getArguments().getString("tag");
		barId = getArguments().getInt("id");

		// Registered here and unregistered in onDestroy.
		registerRateReceiver(activity);
	}

	@Override
	public void createAdapter() {
		
		// A null tag gives 0 and "-1" gives -1, and the value goes to CommentAdapter as is.
		int minIndex = tag != null ? Integer.valueOf(tag) : 0;
		
		adapter = new CommentAdapter(activity, (List)dataList, new ReplyUtils.ReplyCallback() {
			
			@Override
			public void onCommentAdded(Comment newComment) {
				try {
					// emptyView and errorView stay unset if createHeaderView returned early for a
					// null bar, and the catch covers that.
					emptyView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
				} catch (Exception e) {
				}
			}

			@Override
			public void onCancel() {

			}
		}, minIndex);
		
		((CommentAdapter)adapter).setListener(new CommentAdapter.OnReplyClickListener() {
			
			@Override
			public void onItemClick(View swipeView, int position) {
				// Opens the comment by an id of the form cid-id, so cid 12 and id 57 give "12-57".
				Comment comment = (Comment) adapter.getItem(position);
				String id = comment.getCid() + "-" + comment.getId();
				
				ActivityNavigator.openComment(activity, id);
			}
		});

	}

	public static BaseListFragment newInstance(int id, String tag) {
		// The empty URL leaves the list request to initHeaderLayout, and tag and id go into the
		// arguments made by createFragment.
		BaseListFragment fragment = createFragment("", R.drawable.ic_none_default,
                R.string.empty_default, false, R.layout.view_empty, false, BarDetailFrgment.class);
        
        fragment.getArguments().putString("tag", tag);
        fragment.getArguments().putInt("id", id);
        return fragment;
	}

	@Override
	public void handleJson(JSONObject json) {
		try
        {
            // A success status, in any letter case, parses the data and sends message 3. Any other
            // status, a missing status key or a JSON error sends message 2.
            if ("success".equalsIgnoreCase(json.getString("status")))
            {
                JSONObject dataJson = json.optJSONObject("data");
                // testData and bar get the same object.
                testData = bar = Bar.getBarFromJSONObject(context, dataJson);
                statusHandler.sendEmptyMessage(3);
            } else
            {
                statusHandler.sendEmptyMessage(2);
            }
        }
        catch (JSONException e)
        {
            statusHandler.sendEmptyMessage(2);
	}
	}

	/**
	 * Comments arrive through parseItems, so single items are ignored.
	 */
	@Override
	public void addItem(Object item) {
	}

	@Override
	public void parseItems(JSONArray addData) {
		try {
			// Each page's comments are appended, then SpanUtils removes duplicates across the
			// whole list. Any failure is only logged.
			dataList.addAll(Comment
					.getCommentListFromJSONObject(context,
							addData));
			SpanUtils.removeDuplicateComments((ArrayList) dataList);
		} catch (Exception e) {
			AppUtils.log(e.getMessage());
	}
	}

	// List position of the comment with the given id (header rows before the comments)
	int findCommentPosition(int commentId){
		// Same rule as the -1 case: 2 when comments exist, the last row when there are none, and
		// an id not found keeps 2. Example: the comment with id 57 at index 3 gives position 5.
		int pos = 2;
		if(dataList.size() == 0) pos = listView.getCount() - 1;
		
			if (dataList != null && dataList.size() > 0) {
				for (Comment br : (ArrayList<Comment>) (ArrayList) dataList) {
					if (br.getId() == commentId) {
						pos = dataList.indexOf(br) + 2;
						break;
					}
				}
			}
		return pos;
	}

	private void registerRateReceiver(Activity activity) {
		rateReceiver = new RateReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.welvivik.cigar.publishRate.broadcast");
		// From API 33 a receiver must state whether it is exported, and RECEIVER_NOT_EXPORTED
		// limits delivery to this app's own broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(rateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(rateReceiver, intentFilter);
		}
	}

	private void setupBanner(ViewGroup rootView) {
		BannerView bannerView = (BannerView) rootView
				.findViewById(R.id.banner_view_id);
		bannerView.setCenterCop(true);
		try {
			int sreenW = DisplayUtils.getScreenWidth(activity);
			// Width and height both take the screen width, which makes the banner square.
			bannerView.getLayoutParams().height = sreenW;
			bannerView.getLayoutParams().width = sreenW;
			ArrayList<Square.Banner> banners = new ArrayList<Square.Banner>();
			// A video, if any, goes first with the thumbnail as its picture, followed by one
			// banner per image.
			if (bar.getVideo() != null) {
				Square.Banner video = new Square.Banner();
				video.setVideourl(bar.getVideo().getFilepath());
				if (!StringUtils.isEmpty(bar.getLitpic()))
					video.setPicurl(bar.getLitpic());
				banners.add(video);
			}
			if (bar.getImgdatalist() != null) {
				for (ImageDataList imageDataList : bar.getImgdatalist()) {
					Square.Banner banner = new Square.Banner();
					banner.setPicurl(imageDataList.getFilepath());
					banners.add(banner);
				}
			}
			// With nothing to show, or after any exception, the banner is hidden.
			if(banners.size()>0){
				bannerView.setVisibility(View.VISIBLE);
				bannerView.setImageResources(banners);
			}
			else bannerView.setVisibility(View.GONE);
		} catch (Exception e) {
			AppUtils.log(e.getMessage());
			bannerView.setVisibility(View.GONE);
		}
	}

}
