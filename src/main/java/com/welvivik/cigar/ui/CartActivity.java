/*
 * Shopping cart screen that loads cart items page by page, skips duplicates by id, and shows them
 * in an XListView with two bottom bars. The normal bar checks out items marked with check, and the
 * edit bar deletes items marked with checkDel. Network callbacks post integer codes to
 * listHandler, and adapter changes post CHECK_CHANGE to summaryHandler, so UI updates run on the
 * handlers' thread. The summary recounts both flags, updates the select-all toggles, and sets the
 * button tags that gate the delete and checkout clicks. It shows a local total, then replaces the
 * freight with a server-fetched fee. Retry and a successful delete both rerun init, which restarts
 * at page 1.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.adapter.CartAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Card;
import com.welvivik.cigar.model.CartItem;
import com.welvivik.cigar.model.FreightSelect;
import com.welvivik.cigar.model.Goods;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.HttpUtilsHolder;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.ui.utils.UrlHelper;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartActivity extends BaseActivity {
	public static final boolean CHECK_ALL = true;
	public static final String EXTRA_TITLE = "extraTitle";
	public static final String EXTRA_URL = "extraUrl";
	public static final String EXTRA_PROCEEDURL = "extraProceedUrl";
	public static final String EXTRA_EMPTY_PIC = "extraEmptyPic";
	public static final String EXTRA_EMPTY_TXT = "extraEmptyTxt";
	public static final boolean TAG_CAN_CLICK = true;

	private Activity activity;

	@ViewInject(R.id.title_title)
	private TextView titleText;
	@ViewInject(R.id.loadableContainer)
	private LoadableContainer loadableContainer;

	private String title, listUrl, deleteUrl;
	private int emptyPic, emptyText;

	@ViewInject(R.id.list)
	private XListView listView;
	private CartAdapter adapter;
	private ArrayList<CartItem> items = new ArrayList<CartItem>();
	/**
	 * Set false once the loaded page reaches maxpage; only the pull-to-refresh path (code 22) sets
	 * it back to true.
	 */
	private boolean hasMore = true;

	/**
	 * Holds the in-flight list request so loadData can cancel it before sending another, keeping
	 * only the newest response.
	 */
	private HttpHandler listHttpHandler;

	public static final int CHECK_CHANGE = 10;

	/**
	 * One-based number of the next page to request; advanced in listHandler case 3.
	 */
	private int page = 1;

	@ViewInject(R.id.bar_checkall)
	private View checkAllView;
	@ViewInject(R.id.bar_check)
	private CheckBox checkAllBox;
	@ViewInject(R.id.bar_checkTxt)
	private TextView checkAllText;
	@ViewInject(R.id.bar_submit)
	private TextView submitText;
	@ViewInject(R.id.title_edit)
	private Button editButton;
	@ViewInject(R.id.bar_edit)
	private RelativeLayout editBar;
	private boolean editMode = false;

	@ViewInject(R.id.bar_checkall_n)
	private View checkAllBarView;
	@ViewInject(R.id.bar_check_n)
	private CheckBox checkAllNBox;
	@ViewInject(R.id.bar_checkTxt_n)
	private TextView checkAllNText;
	@ViewInject(R.id.bar_submit_n)
	private TextView submitNText;
	@ViewInject(R.id.bar_price_count_n)
	private TextView priceCountText;
	@ViewInject(R.id.bar_freight_count_n)
	private TextView freightCountText;
	@ViewInject(R.id.bar_edit_n)
	private RelativeLayout editBarN;

	/**
	 * Leaves edit mode, restores the normal bar and restarts from page 1 with an empty list.
	 * iniPage then rebuilds the listener and adapter and starts loading.
	 */
	private void init() {
		editMode = false;
		editButton.setText("编辑");
		editBar.setVisibility(View.GONE);
		editBarN.setVisibility(View.VISIBLE);

		titleText.setText(title);
		loadableContainer.setEmptyPic(emptyPic);
		loadableContainer.setEmptyTxt(emptyText);
		page = 1;
		items.clear();
		iniPage();
	}

	/**
	 * Linear scan over the loaded items; an item whose getId equals one already present, for
	 * example one repeated on page 2, is dropped.
	 */
	public void addToList(CartItem item) {
		boolean duplicate = false;
		for (CartItem i : items) {
			if (item.getId() == i.getId()) {
				duplicate = true;
				break;
			}
		}
		if (!duplicate) items.add(item);
	}

	private XListView.OnRefreshListener refreshListener;

	public void iniPage() {
		listView.setDivider(null);
		listView.setVerticalScrollBarEnabled(false);

		// Pull-down posts 22 (reload from page 1) and pull-up posts 21 (next page), so both paths
		// go through listHandler.
		refreshListener = new XListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listHandler.sendEmptyMessage(22);
			}

			@Override
			public void onLoadMore() {
				listHandler.sendEmptyMessage(21);
			}
		};
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(refreshListener);

		try {
			adapter = new CartAdapter(activity, items);
			adapter.setEditMode(false);
			listView.setAdapter(adapter);

			// Every item change in the adapter triggers a summary recount.
			adapter.setListener(new CartAdapter.OnCartItemListener() {
				@Override
				public void onCartChanged(View v) {
					summaryHandler.sendEmptyMessage(CHECK_CHANGE);
				}
			});
		} catch (Exception e) {
		}

		loadableContainer.showLoading(hasItems());

		loadData();
	}

	public void loadData() {
		if (!NetworkUtils.isNetworkConnected(this)) {
			listHandler.sendEmptyMessage(-1);
		} else {
			if (listHttpHandler != null) {
				listHttpHandler.cancel();
			}
			// An empty token is sent if the token manager throws.
			String token = "";
			try {
				token = mApp.getAccessTokenManager().getAccessToken();
			} catch (Exception e) {
			}

			String url = UrlHelper.formatString(activity, listUrl, new String[] { token, String.valueOf(page) });
			// Disables caching and sets 12-second timeouts on the HttpUtils instance before each
			// send.
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
			HttpUtilsHolder.getHttpUtils().configTimeout(12000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(12000);
			// Also stored in httpHandler so onDestroy and proceedDelete can cancel it.
			httpHandler = listHttpHandler = HttpUtilsHolder.getHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String s) {
					listHandler.sendEmptyMessage(2);
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					// An empty body, an exception while parsing, or a missing list or maxpage all
					// end in code 2, the load failure.
					String result = arg0.result;
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jo = new JSONObject(result);
							JSONArray array = jo.optJSONArray("list");

							// With maxpage 3, loading page 3 posts 23 to disable pull-up before
							// the 1 or 3 message, so case 3 will not advance page.
							if (page >= jo.getInt("maxpage")) {
								hasMore = false;
								listHandler.sendEmptyMessage(23);
							}
							boolean isEmpty = false;
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);

									// Items the parser returns as null are skipped.
									CartItem cartItem = CartItem.getCartItemFromJSONObject(gson, item);

									if (null != cartItem) {
										addToList(cartItem);
									}
								}
							} else {
								isEmpty = true;
							}
							if (isEmpty) {
								listHandler.sendEmptyMessage(1);
							} else {
								listHandler.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							listHandler.sendEmptyMessage(2);
						}
					} else {
						listHandler.sendEmptyMessage(2);
					}
				}
			});
		}
	}

	public void showNoMore() {
		listView.setNoMore();
	}

	public void stopPull() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	public void stopRefresh() {
		listView.stopRefresh();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_cart);
		activity = this;
		ViewUtils.inject(this);

		title = "购物车";
		emptyPic = getIntent().getIntExtra(EXTRA_EMPTY_PIC, R.drawable.ic_none_default);
		emptyText = getIntent().getIntExtra(EXTRA_EMPTY_TXT, R.string.empty_cart);
		listUrl = "http://api.shop.example/app/shopcart.php?action=getCart&token=%s&page=%s";
		// The token is formatted in once at creation; "&cid=%s" is appended afterwards so
		// proceedDelete's later format fills only the id list.
		deleteUrl = UrlHelper.formatString(activity, "http://api.shop.example/app/shopcart.php?action=delCart&token=%s", new String[] { ((BaseApplication) activity.getApplicationContext()).getAccessTokenManager().getAccessToken() });
		deleteUrl += "&cid=%s";
		init();
		loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
			@Override
			public void onClick() {
				init();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpHandler != null) {
			httpHandler.cancel();
		}
	}

	@OnClick(R.id.title_close)
	public void onFinish(View v) {
		finish();
	}

	@OnClick(R.id.title_edit)
	public void onEditClick(View v) {
		// Edit mode can only be entered when at least one item is loaded.
		if (hasItems()) toggleEditMode();
	}

	private void toggleEditMode() {
		editMode = !editMode;
		adapter.setEditMode(editMode);
		if (editMode) {
			// Entering edit mode clears every delete mark, so no items start selected for
			// deletion.
			setAllCheckDel(false);
			editBar.setVisibility(View.VISIBLE);
			editBarN.setVisibility(View.GONE);
			editButton.setText(R.string.finish);
		} else {
			editBar.setVisibility(View.GONE);
			editButton.setText(R.string.edit);
			editBarN.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		summaryHandler.sendEmptyMessage(CHECK_CHANGE);
	}

	@OnClick(R.id.bar_check)
	public void onCheckAllClick(View v) {
		// The label decides the action: while it reads "check all", every item is marked,
		// otherwise every mark is cleared.
		setAllCheckDel(checkAllText.getText().equals(getString(R.string.checkall)));
		summaryHandler.sendEmptyMessage(CHECK_CHANGE);
	}

	@OnClick(R.id.bar_submit)
	public void onListDeleteClick(View v) {
		// The tag is set by summaryHandler and is true only when at least one item is marked for
		// deletion.
		if (v.getTag() == null || !((Boolean) v.getTag())) return;

		proceedDelete();
		// Forcing editMode to true means toggleEditMode flips it to false, so the screen always
		// leaves edit mode after a delete.
		editMode = true;
		adapter.setEditMode(false);
		toggleEditMode();
	}

	@OnClick(R.id.bar_check_n)
	public void onCheckAllNClick(View v) {
		setAllChecked(checkAllNText.getText().equals(getString(R.string.checkall)));
		summaryHandler.sendEmptyMessage(CHECK_CHANGE);
	}

	@OnClick(R.id.bar_submit_n)
	public void onListDeleteNClick(View v) {
		// Same gate as delete: summaryHandler sets the tag true only when one or more items are
		// checked.
		if (v.getTag() == null || !((Boolean) v.getTag())) return;

		ArrayList<CartItem> ils = new ArrayList<CartItem>();
		for (CartItem item : items) {
			if (item.isCheck()) {
				ils.add(item);
			}
		}
		if (ils.size() > 0) {
			// The seller of the first checked item is passed for the whole order, and the cart
			// screen closes after opening the order confirmation.
			ActivityNavigator.openOrderConfirm(activity, ils, ils.get(0).getSeller().getUid(), ils.get(0).getSeller().getNickname(), ils.get(0).getSeller().getAvatar());
			finish();
		}
	}

	/*
	 * Delete Cart
	 */

	public void proceedDelete() {
		// Joins the cid of each item marked for deletion; cids 12 and 15 become "12,15".
		ArrayList<String> ids = new ArrayList<String>();
		for (CartItem c : items) {
			if (c.isCheckDel()) {
				ids.add(String.valueOf(c.getCid()));
			}
		}

		String idString = StringUtils.joinList(ids, ",");

		// Cancels whatever request httpHandler points to, which may be a pending list load.
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		String url = UrlHelper.formatString(activity, deleteUrl, new String[] { idString });
		final TipDialog tipDialog = new TipDialog(activity).showMessage(R.drawable.rotate_loading_white, "正在删除", false);
		CigarApi3.OrderApi.proceedUrl(activity, url, new CigarApi3.OrderCallback() {
			@Override
			public void error(String message) {
				try {
					tipDialog.showMessage(R.drawable.ic_alert_white, message, true);
				} catch (Exception e) {
				}
			}

			@Override
			public void onResult(Order order) {
			}

			@Override
			public void onResult(ArrayList<Order> orders) {
			}

			// On success the loading dialog is replaced by the server message, and the cart
			// reloads when that message hides.
			@Override
			public void success(String message) {
				try {
					tipDialog.dismiss();
					new TipDialog(activity).showMessageWithListener(R.drawable.ic_success_white, message, true, new TipDialog.OnHideListener() {
						@Override
						public void onHide() {
							init();
						}
					});
				} catch (Exception e) {
				}
			}
		});
	}

	/*
	 * Cart Summary Handler
	 */

	Handler summaryHandler = new Handler() {
		// Two passes: the first counts checkDel marks for the edit bar, the second counts check
		// marks and totals for the normal bar.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == CHECK_CHANGE) {
				int count = 0;
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).isCheckDel()) {
						count += 1;
					}
				}
				// With no items both counts equal size (0 == 0), so the toggles show "uncheck all"
				// and a checked box.
				if (count == items.size()) {
					checkAllText.setText(R.string.uncheckall);
					checkAllBox.setChecked(true);
				} else {
					checkAllText.setText(R.string.checkall);
					checkAllBox.setChecked(false);
				}
				if (count >= 1) {
					submitText.setTag(true);
					submitText.setText("删除(" + String.valueOf(count) + ")");
				} else {
					submitText.setTag(false);
					submitText.setText("删除(" + String.valueOf(count) + ")");
				}

				count = 0;
				float priceSum = 0f, freightSum = 0f;
				ArrayList<CartItem> orderItems = new ArrayList<CartItem>();
				for (int i = 0; i < items.size(); i++) {
					CartItem in = items.get(i);
					if (in.isCheck()) {
						count += 1;
						// The price is multiplied by quantity and each item's shipping fee is
						// added once; price 10 × 3 plus fee 5 gives a shown total of 35.
						priceSum += in.getPrice() * in.getBuy_num();
						freightSum += in.getShipping_fee();

						orderItems.add(in);
					}
				}
				if (count == items.size()) {
					checkAllNText.setText(R.string.uncheckall);
					checkAllNBox.setChecked(true);
				} else {
					checkAllNText.setText(R.string.checkall);
					checkAllNBox.setChecked(false);
				}
				if (count >= 1) {
					submitNText.setTag(true);
					submitNText.setText("结算(" + String.valueOf(count) + ")");
				} else {
					submitNText.setTag(false);
					submitNText.setText("结算(" + String.valueOf(count) + ")");
				}
				// Provisional total from local data, overwritten when fetchShippingFee returns.
				priceCountText.setText("￥" + (priceSum + freightSum));
				freightCountText.setText("含运费: ￥" + freightSum);

				final float price = priceSum;
				// The local price sum is kept, and the server's freight replaces the summed fees;
				// a fee that fails to parse counts as 0.
				CigarApi3.OrderApi.fetchShippingFee(activity, gson, Goods.valueOf(orderItems), new CigarApi3.ShippingFeeCallback() {
					@Override
					public void onResult(String fee, ArrayList<Card> cards, ArrayList<FreightSelect> list, String abroadFee) {
						float freight;
						try {
							freight = Float.valueOf(fee);
						} catch (Exception e) {
							freight = 0f;
						}
						try {
							priceCountText.setText("￥" + (price + freight));
							freightCountText.setText("含运费: ￥" + freight);
						} catch (Exception e) {
						}
					}

					@Override
					public void error(String message) {
					}
				});

				adapter.notifyDataSetChanged();
			}
		};
	};

	private boolean hasItems() {
		return items.size() > 0;
	}

	private void setAllCheckDel(boolean checked) {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setCheckDel(checked);
		}
	}

	private void setAllChecked(boolean checked) {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setCheck(checked);
		}
		adapter.notifyDataSetChanged();
	}

	Handler listHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// no network
				case -1: {
					stopPull();
					loadableContainer.showWifiFailure(hasItems());
					break;
				}
				// request failed
				case 2: {
					stopPull();
					loadableContainer.showLoadFailure(hasItems());
					break;
				}
				// empty page
				case 1: {
					stopPull();
					loadableContainer.showEmptyState(hasItems());
					break;
				}
				// load more
				case 21: {
					// When no pages remain, the loading path posts code 4 instead of requesting.
					if (hasMore) {
						stopRefresh();
						loadData();
					} else {
						listHandler.sendEmptyMessage(4);
					}
					break;
				}
				// no more pages
				case 4: {
					stopPull();
					showNoMore();
					break;
				}
				// refresh from the first page
				case 22: {
					// Pull-to-refresh resets paging and clears the items before reloading page 1.
					page = 1;
					hasMore = true;
					items.clear();
					loadData();
					break;
				}
				// last page reached
				case 23: {
					listView.setPullLoadEnable(false);
					break;
				}
				// page loaded
				case 3: {
					// With maxpage 2, loading page 1 moves page to 2. Loading page 2 clears
					// hasMore first, so page stays 2.
					if (hasMore) page += 1;
					if (hasItems()) {
						editButton.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					// After a 300 ms delay the pull indicators stop, the overlay is removed, and
					// the summary is recomputed for the new items.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							stopPull();
							loadableContainer.showLoadingOverlay();
							summaryHandler.sendEmptyMessage(CHECK_CHANGE);
						}
					}, 300);
					break;
				}
			}
		};
	};
}
