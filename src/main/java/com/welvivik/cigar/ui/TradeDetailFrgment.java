/*
 * Shows one trade item as a detail page: a header with picture, prices and rich content sits above
 * a paged list of comments, with buttons to comment, add to cart, buy through a seller chat, share
 * and open the cart. The item's id and optional tag travel through the fragment arguments from
 * newInstanceWithTag into initHeaderContent. handleJson stores the parsed article and the server
 * time, and createHeaderView does nothing until an article is set. Comment pages are appended to
 * dataList by parseItems, and onDataLoaded and onEmpty each schedule a scroll to the comment named
 * by the tag.
 */
package com.welvivik.cigar.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.CommentAdapter;
import com.welvivik.cigar.list.BaseHeaderListFrgment;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.CartItem;
import com.welvivik.cigar.model.Comment;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.ReplyUtils;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.ContentView;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.umeng.socialize.media.UMImage;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeDetailFrgment extends BaseHeaderListFrgment {
	/**
	 * Null until handleJson parses a successful detail response, so every click handler checks it
	 * first.
	 */
	private Article article;
	/**
	 * Raw tag argument; parsed as an int in createAdapter and when scrolling, and cleared after
	 * the first scroll attempt.
	 */
	private String tag;
	private int cid;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initActionButtons() {
		// Commenting needs a login; without one a login prompt is shown. A logged-in click before
		// the article loads does nothing.
		rootView.findViewById(R.id.btn_comment).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (accountManager.isLogin()) {
							if (article == null) {
								return;
							}
							ReplyUtils.showReplyBoxDialog(activity, article.getId(), 0,
									null, "我来说两句",true,
									new ReplyUtils.ReplyCallback() {

										@Override
										public void onCommentAdded(Comment comment) {
											try {
												// A new comment is appended at the end of the list,
												// and the empty and error views are hidden so it
												// shows right away.
												dataList.add(comment);
												adapter.notifyDataSetChanged();
												emptyView.setVisibility(View.GONE);
												errorView.setVisibility(View.GONE);
											} catch (Exception ex) {
											}

										}

										@Override
										public void onCancel() {
										}
									});

							return;
						}
						LoginHelper.showLoginConfirmDialog(activity);

					}
				});
		Button btn_add_cart = (Button) rootView
				.findViewById(R.id.btn_add_cart);
		// Nothing here runs while serverTime is 0 or no article is loaded, so the button keeps its
		// layout visibility and has no listener.
		if (serverTime > 0 && article != null) {
			// on sale only while in stock and once the start time has been reached
			if (article.getGoods_num() > 0
					&& DateTimeUtils.toDate(article.getStarttime()).getTime() <= DateTimeUtils
							.toDate(serverTime).getTime()) {
				btn_add_cart.setVisibility(View.VISIBLE);
				btn_add_cart.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (accountManager.isLogin()) {
							// Adds exactly one unit of this article; success and failure are both
							// reported in a tip dialog, and any dialog error is ignored.
							CigarApi3.OrderApi.addToCart(activity,
									article.getId(), 1, new CigarApi3.OrderCallback() {

										@Override
										public void success(String message) {
											try {
												new TipDialog(activity)
														.showMessage(
																R.drawable.ic_success_white,
																"已加入购物车", true);
											} catch (Exception e) {
											}

										}

										@Override
										public void error(String message) {
											try {
												new TipDialog(activity)
														.showMessage(
																R.drawable.ic_alert_white,
																message, true);
											} catch (Exception e) {
											}

										}

										@Override
										public void onResult(Order result) {

										}

										@Override
										public void onResult(
												ArrayList<Order> list) {

										}
									});
						} else {
							LoginHelper.showLoginConfirmDialog(activity);
						}

					}
				});
			} else {
				btn_add_cart.setVisibility(View.GONE);
			}
		}

		// The buy button uses the same stock and start-time check as the cart button, but when the
		// check fails it keeps its visibility and only changes its label and background.
		Button btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
		if (serverTime > 0 && article != null) {
			if (article.getGoods_num() > 0
					&& DateTimeUtils.toDate(article.getStarttime()).getTime() <= DateTimeUtils
							.toDate(serverTime).getTime()) {
				btn_submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (accountManager.isLogin()) {
							if (article != null) {
								CartItem cartItem = new CartItem();
								cartItem.setCid(article.getId());
								// The list price is the starting point; a positive vip price
								// replaces it for users with cws above 0.
								float price = Float.valueOf(article.getPrice());
								if (accountManager.getCurrentUser().getCws()>0) {
									if (article.getVip_price()>0) {
										price = Float.valueOf(article
												.getVip_price());
									}
								}
								// super VIPs get their price only when it is lower
								if (accountManager.getCurrentUser()
											.getSvip_level()>0) {
										if (article.getSvip_price()>0) {
											// Example: price 100, vip price 90, svip price 95 for
											// a user who has both levels gives 90, since 95 is not
											// lower. Without cws the same user pays 95.
											float svip_price = Float.valueOf(article.getSvip_price());
											if (svip_price < price) {
												price = svip_price;
											}
										}
								}
								cartItem.setPrice(price);
								cartItem.setShipping_fee(article
										.getShipping_fee());
								cartItem.setBuy_num(1);
								cartItem.setGoods_num(article.getGoods_num());
								cartItem.setLitpic(article.getLitpic());
								cartItem.setTitle(article.getTitle());
								cartItem.setSeller(article.getUserData());
								ArrayList<CartItem> items = new ArrayList<>();
								items.add(cartItem);
								// The single-item list is handed to a chat with the seller,
								// identified by the article's uid, nickname and avatar.
								ActivityNavigator.openChatWithGoods(activity, items,
										article.getUid(),
										article.getNickname(),
										article.getAvatar());
							}
						} else {
							LoginHelper.showLoginConfirmDialog(activity);
						}

					}
				});
			} else {
				// A future start time labels the button with the start hour plus 开始; otherwise the
				// item is in stock-out and labelled 已售空. No click listener is set in either case.
				if (DateTimeUtils.toDate(article.getStarttime()).getTime() > DateTimeUtils.toDate(serverTime).getTime()) {
					btn_submit.setText(DateTimeUtils.formatWithPattern(
							article.getStarttime(), "MM月dd日HH时")
							+ "开始");
				}else{
				btn_submit.setText("已售空");
				}
				btn_submit.setBackground(getResources().getDrawable(
						R.drawable.background_btn_grey));
			}
		}

	}
	
	// tag -1 jumps to the comment section, any other value to the comment with that id
	private void scheduleScrollToComment() {
		// The 100 ms delay gives the list time to take the new rows before setSelection runs.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (tag != null && listView != null) {
					try {
						// A non-numeric tag throws here and is silently ignored, but the tag is
						// still cleared below.
						int tg = Integer.valueOf(tag);
						int position;
						if (tg == -1) {
							position = 2;
							if (dataList.size() == 0) {
								// With no comments, row 2 may not exist, so the last row of the
								// list is selected instead.
								position = listView.getCount() - 1;
							}
							listView.setSelection(position);
						} else {
							listView.setSelection(findCommentPosition(tg));
						}
					} catch (Exception ex) {
					}
					// Clearing the tag makes the scroll happen only once, even though later loads
					// schedule it again.
					tag = null;
				}

			}

		}, 100);
	}

	public static BaseListFragment newInstance(int cid) {
		return newInstanceWithTag(cid, null);
	}

	@Override
	public void onEmpty() {
		scheduleScrollToComment();
	}

	@Override
	public void onDataLoaded() {
		scheduleScrollToComment();
	}

	@Override
	public void initHeaderContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_trade_detail, container,
				false);
		// Both arguments come from newInstanceWithTag; tag may be null when opened through
		// newInstance.
		tag = getArguments().getString("tag");
		cid = getArguments().getInt("id");
	}

	@Override
	public void createAdapter() {
		int position = 0;
		if (tag != null) {
			// The tag must be a decimal integer here: a non-numeric tag throws
			// NumberFormatException, because unlike the scroll runnable nothing catches it.
			int tg = Integer.valueOf(tag);
			position = tg;
		}
		adapter = new CommentAdapter(activity, (List) dataList, new ReplyUtils.ReplyCallback() {

			@Override
			public void onCommentAdded(Comment comment) {
				try {
					emptyView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
				} catch (Exception ex) {
				}

			}

			@Override
			public void onCancel() {
			}
		}, position);
	}

	@Override
	public void setupViews() {
		// Detail request URL for the article; the access token is appended only when logged in.
		url2 = "https://api.shop.example/app/content.php?action=conview&ver=android_2.8";
		url2 += "&cid=" + String.valueOf(cid);
		if (accountManager.isLogin()) {
			url2 += "&token=" + accountManager.getAccessTokenManager().getAccessToken();
		}

	}

	@Override
	public void initHeaderLayout() {
		// Comment-list URL template; the two %s placeholders take the token and the page number,
		// in that order.
		url = "https://api.shop.example/app/content.php?action=commentlist&ver=android_2.8"
				+ "&cid=" + String.valueOf(cid)
				+ "&token=%s&page=%s";
		// Buttons are wired here, before handleJson has run, so the cart and buy checks see only a
		// serverTime already stored by an earlier response.
		initActionButtons();
		configList();
	}

	@Override
	public void createHeaderView() {
		if (article == null) {
			return;
		}
		contentView = (ViewGroup) activity.getLayoutInflater().inflate(
				R.layout.view_trade_detail_header, null);
		emptyView = (ViewGroup) contentView.findViewById(R.id.listemptyview);
		errorView = (ViewGroup) contentView.findViewById(R.id.listerrorview);
		ImageView pic = (ImageView) contentView.findViewById(R.id.pic);
		int width = DisplayUtils.getScreenWidth(activity);
		pic.getLayoutParams().width = width;
		// The picture is square and as wide as the screen; for example, a 1080 px screen gives a
		// 1080 x 1080 image.
		float height = 1.0f * width * 1;
		pic.getLayoutParams().height = (int) height;

		String litpic = article.getLitpic();
		try {
			com.bumptech.glide.Glide.with(activity).load(litpic).centerCrop()
					.placeholder(R.drawable.ic_loading_default_big).crossFade()
					.into(pic);
		} catch (Exception e) {
		}

		TextView title = (TextView) contentView.findViewById(R.id.title);
		title.setText(article.getTitle());
		if (StringUtils.isEmpty(article.getShortTitle())) {
			contentView.findViewById(R.id.title2).setVisibility(View.GONE);
		} else {
			TextView title2 = (TextView) contentView.findViewById(R.id.title2);
			title2.setText(article.getShortTitle());
		}
		TextView count = (TextView) contentView.findViewById(R.id.count);
		count.setText(String.valueOf(article.getGoods_num()));
		TextView price = (TextView) contentView.findViewById(R.id.price);
		price.setText(SpanUtils.formatIntString(article.getPrice()));
		// The vip and svip prices are shown only when positive, matching the prices the buy button
		// accepts.
		if (article.getVip_price() > 0) {
			TextView cws_price = (TextView) contentView
					.findViewById(R.id.cws_price);
			cws_price.setText("￥ "
					+ SpanUtils.formatFloat(article.getVip_price()));
			contentView.findViewById(R.id.cws_wrap)
					.setVisibility(View.VISIBLE);
		} else {
			contentView.findViewById(R.id.cws_wrap).setVisibility(View.GONE);
		}
		
		if (article.getSvip_price() > 0) {
			TextView vip_price = (TextView) contentView
					.findViewById(R.id.vip_price);
			vip_price.setText("￥ "
					+ SpanUtils.formatFloat(article.getSvip_price()));
			contentView.findViewById(R.id.vip_price).setVisibility(View.VISIBLE);
		} else {
			contentView.findViewById(R.id.vip_price).setVisibility(View.GONE);
		}

		TextView price_average = (TextView) contentView
				.findViewById(R.id.price_average);

		price_average.setText("￥"
				+ SpanUtils.formatFloat(article.getPriceAverage()));
		// setFlags replaces all paint flags, so anti-aliasing is set again together with the
		// strike-through.
		price_average.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		ContentView content = (ContentView) contentView
				.findViewById(R.id.detail_content);
		content.fillArticle(article, false);

	}

	@Override
	public void configList() {
		LinearLayout back = (LinearLayout) rootView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		LinearLayout more = (LinearLayout) rootView.findViewById(R.id.more);
		// Sharing uses the article title as both title and text and its thumbnail as the image,
		// and is ignored until the article loads.
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (article != null) {
					UMImage umImage = new UMImage(activity,
							article.getLitpic());
					ShareDialog.showShareDialog(activity, article.getTitle(),
							article.getTitle(), article.getShareurl(), umImage);
				}

			}
		});
		rootView.findViewById(R.id.cart).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (accountManager.isLogin()) {
							if (article != null) {
								ActivityNavigator.openCart(activity);
							}
							return;
						}
						LoginHelper.showLoginConfirmDialog(activity);
					}
				});
	}

	public static BaseListFragment newInstanceWithTag(int cid, String tag) {
		// The empty URL is used because this fragment builds its own url and url2 in
		// initHeaderLayout and setupViews.
		BaseListFragment f = BaseListFragment.createFragment("",
				R.drawable.ic_none_default, R.string.empty_default, false,
				R.layout.view_empty, false, TradeDetailFrgment.class);
		f.getArguments().putString("tag", tag);
		f.getArguments().putInt("id", cid);
		return f;
	}

	@Override
	public void handleJson(JSONObject json) {
		try {
			// The status match ignores case. Any other status, or a missing status key, sends
			// message 2 instead of 3.
			if ("success".equalsIgnoreCase(json.getString("status"))) {
				JSONObject articleData = json.optJSONObject("data");
				article = Article.getArticleFromJsonObject(context, articleData);
				serverTime = json.optLong("serverTime");
				// The same article object is also stored in testData.
				testData = article;
				statusHandler.sendEmptyMessage(3);

			} else {
				statusHandler.sendEmptyMessage(2);
			}
		} catch (JSONException ex) {
			statusHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public void parseItems(JSONArray array) {
		try {
			// New comments are appended and duplicates are then removed from the whole list; a
			// parse failure is swallowed, leaving the list as it was.
			dataList.addAll(Comment.getCommentListFromJSONObject(context, array));
			SpanUtils.removeDuplicateComments((ArrayList) dataList);
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns row 2, or the last row when there are no comments. A matching comment id gives its
	 * index + 2; for example, the third comment (index 2) is row 4. An unknown id falls back to
	 * the default.
	 */
	int findCommentPosition(int cid) {
		// The default row is used when the id is not found, as explained above.
		int position = 2;
		if (dataList.size() == 0) {
			position = listView.getCount() - 1;
		}
		if (dataList != null && dataList.size() > 0) {
			for (Object item : (ArrayList) dataList) {
				Comment comment = (Comment) item;
				if (comment.getId() == cid) {
					position = dataList.indexOf(comment)+2;
					break;
				}
			}
		}
		return position;
	}

	/**
	 * Static, so it is shared by all instances and keeps the last server time received by any
	 * detail page.
	 */
	private static long serverTime;

	public static final void setStartTimeText(TextView tv, long countDownTime, long serverTime) {
		// A future time stores the target in the view's tag and shows a countdown text. A time
		// equal to or before the server time shows 已售空.
		if (DateTimeUtils.toDate(countDownTime).getTime() > DateTimeUtils.toDate(serverTime).getTime()) {
			tv.setTag(countDownTime);
			tv.setText(DateTimeUtils.formatCountdown(tv,
					serverTime));
		} else {
			tv.setText("已售空");
		}
	}

	@Override
	public void addItem(Object item) {

	}

}
