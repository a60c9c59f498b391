/*
 * Shows the user's addresses in a paged pull-to-refresh list, with an edit mode for multi-select
 * deletion. init resets paging and calls iniPage, which builds the adapter over addressList and
 * starts loadData. loadData posts a result code to messageHandler, which updates paging, the list
 * footer and the loadable container on the main thread. Check changes from the adapter or the
 * check-all button go to checkHandler, which recounts checked entries and enables or disables
 * delete. In test mode the entries come from an intent extra and no request is sent. httpHandler
 * is shared by list loads and deletes, so starting either one cancels the other.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.AddressListAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Address;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.HttpUtilsHolder;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.ui.utils.UrlHelper;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welvivik.cigar.AppConstants;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingAddressListActivity extends BaseActivity {

	/**
	 * Message code that checkHandler reacts to.
	 */
	public static final int			CHECK_CHANGE	= 10;

	/**
	 * Used negated as well, so !CHECK_ALL means uncheck every entry.
	 */
	public static final boolean		CHECK_ALL		= true;

	public static final boolean		TAG_CAN_CLICK	= true;

	private Activity				activity;

	/**
	 * Backing list shared with the adapter. Loads and addToList mutate it in place and then call
	 * notifyDataSetChanged.
	 */
	private ArrayList<Address>		addressList		= new ArrayList<Address>();

	@ViewInject(R.id.list)
	private XListView				listView;

	private AddressListAdapter		adapter;

	private String					listUrl;

	private String					deleteUrl;

	/**
	 * Next page to request. It starts at 1 and is advanced by LOAD_SUCCESS only while hasMore is
	 * true.
	 */
	private int						page				= 1;

	private HttpHandler				httpHandler;

	private XListView.XListViewListener	listViewListener;

	/**
	 * Becomes false once the requested page reaches the server's maxpage.
	 */
	private boolean					hasMore				= true;

	public boolean					isTestMode			= false;

	private int						emptyPicRes;

	private int						emptyTxtRes;

	private String					title;

	public List<Address>			mTestLists;

	@ViewInject(R.id.loadableContainer)
	private LoadableContainer		loadableContainer;

	@ViewInject(R.id.title_title)
	private TextView				titleText;

	@ViewInject(R.id.btn_add_wrap)
	private ViewGroup				addWrap;

	@ViewInject(R.id.list_btn_checkall)
	private Button					checkAllButton;

	@ViewInject(R.id.list_btn_delete_wrap)
	private LinearLayout			deleteWrap;

	@ViewInject(R.id.list_btn_delete)
	private TextView				deleteButton;

	@ViewInject(R.id.list_btn_checkcount)
	private TextView				checkCountText;

	@ViewInject(R.id.title_edit)
	private Button					editButton;

	@ViewInject(R.id.list_bar_edit)
	private RelativeLayout				editBar;

	public static final String		EXTRA_ISTEST				= "extraIsTest";

	public static final String		EXTRA_TESTLIST				= "extraTestList";

	public static final String		EXTRA_PROCEEDURL				= "extraProceedUrl";

	/**
	 * Full reload from page one. It runs on first create, on retry, after a delete and after a
	 * returned result.
	 */
	private void init() {
		titleText.setText(title);
		loadableContainer.setEmptyPic(emptyPicRes);
		loadableContainer.setEmptyTxt(emptyTxtRes);
		page = 1;
		hasMore = true;
		addressList.clear();
		iniPage();
	}

	/**
	 * Skips entries whose id is already present. With ids 1 and 2 listed, adding id 2 again
	 * changes nothing, so re-fetched pages don't duplicate rows.
	 */
	public void addToList(Address element) {
		boolean hasElement = false;
		for (Address address : addressList) {
			if (element.getId() == address.getId()) {
				hasElement = true;
				break;
			}
		}
		if (!hasElement) {
			addressList.add(element);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			// A RESULT_OK for request code 91 reloads the list from page one.
			case 91:
				init();
				break;

			}
		}
	}

	@OnClick(R.id.save)
	public void onAddClick(View view) {
		ActivityNavigator.openAddAddress(activity);
	}

	@OnClick(R.id.list_btn_checkall)
	public void onCheckAllClick(View view) {
		// The button label decides the action. While it reads "check all", every entry is checked;
		// otherwise every entry is unchecked.
		setAllChecked(checkAllButton.getText().equals(getString(R.string.checkall)));
		checkHandler.sendEmptyMessage(CHECK_CHANGE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_address);
		activity = this;
		ViewUtils.inject(this);

		title = getString(R.string.setting_address_title);
		emptyPicRes = R.drawable.ic_none_address;
		emptyTxtRes = R.string.click_to_address;
		this.listUrl = "http://data.example/app/address.php?action=getlist&token=%s&page=%s";
		this.deleteUrl = "http://data.example/app/address.php?action=del&token=%s&id=%s";


		// In test mode, loadData and proceedDelete use mTestLists and send no request.
		isTestMode = getIntent().getBooleanExtra(EXTRA_ISTEST, false);
		mTestLists = (List<Address>) getIntent().getSerializableExtra(EXTRA_TESTLIST);

		init();

		loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {

			@Override
			public void onClick() {
				init();
			}
		});

		loadableContainer.emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityNavigator.openAddAddress(activity);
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

	@OnClick(R.id.title_left)
	public void onFinish(View view) {
		finish();
	}

	/**
	 * Creates a new listener and a new adapter on each call. Adapter check events are routed to
	 * checkHandler.
	 */
	public void iniPage() {
		listView.setDivider(null);
		listView.setVerticalScrollBarEnabled(false);

		listViewListener = new XListView.XListViewListener() {

			@Override
			public void onRefresh() {
				messageHandler.sendEmptyMessage(LOAD_REFRESH);
			}

			@Override
			public void onLoadMore() {
				messageHandler.sendEmptyMessage(LOAD_MORE);
			}
		};

		listView.setPullLoadEnable(true);
		listView.setXListViewListener(listViewListener);

		try {
			adapter = new AddressListAdapter(activity, addressList);
			listView.setAdapter(adapter);

			adapter.setOnItemCheckListener(new AddressListAdapter.OnItemCheckListener() {

				@Override
				public void onCheck(View view) {
					checkHandler.sendEmptyMessage(CHECK_CHANGE);
				}
			});
		} catch (Exception e) {
		}

		// Called after init has cleared the list, so the loading view is told there are no
		// entries.
		loadableContainer.showLoading(hasAddresses());
		loadData();
	}

	protected static final int	LOAD_NO_NETWORK		= -1;

	protected static final int	LOAD_NO_DATA		= 1;

	protected static final int	LOAD_ERROR			= 2;

	protected static final int	LOAD_SUCCESS		= 3;

	protected static final int	LOAD_MORE_COMPLETE	= 4;

	protected static final int	LOAD_REFRESH		= 22;

	protected static final int	LOAD_MORE			= 21;

	protected static final int	LOAD_LESS_ONE_PAGE	= 23;

	/**
	 * Every load outcome, including those from network callbacks, arrives here as a code and
	 * updates the view on the main thread.
	 */
	Handler						messageHandler		= new Handler() {

														@Override
														public void handleMessage(Message msg) {
															super.handleMessage(msg);
															switch (msg.what) {

															case LOAD_REFRESH: {
																// Refresh resets paging and the list the same way
																// init does, but keeps the existing adapter.
																page = 1;
																hasMore = true;
																addressList.clear();
																loadData();
																break;
															}
															case LOAD_NO_NETWORK: {
																stopPull();
																loadableContainer.showWifiFailure(hasAddresses());
																break;
															}
															case LOAD_ERROR: {
																stopPull();
																loadableContainer.showLoadFailure(hasAddresses());
																break;
															}
															case LOAD_NO_DATA:
																stopPull();
																loadableContainer.showEmptyState(hasAddresses());
																break;
															case LOAD_SUCCESS:
																// Example with maxpage 2: after page 1 loads, page
																// becomes 2. When page 2 loads, hasMore is already
																// false, so page stays at 2.
																if (hasMore) {
																	page++;
																}

																if (hasAddresses()) {
																	editButton.setVisibility(View.VISIBLE);
																}

																adapter.notifyDataSetChanged();
																// Waits 300 ms before stopping the pull indicators
																// and switching the container state.
																new Handler().postDelayed(new Runnable() {

																	@Override
																	public void run() {
																		stopPull();
																		loadableContainer.showLoadingOverlay();
																	}

																}, 300);

																break;
															case LOAD_MORE: {
																// Another page is requested only while hasMore is
																// true; otherwise the no-more footer is shown.
																if (hasMore) {
																	stopRefresh();
																	loadData();
																} else {
																	messageHandler.sendEmptyMessage(LOAD_MORE_COMPLETE);
																}
																break;
															}

															case LOAD_MORE_COMPLETE: {
																stopPull();
																showNoMore();
																break;
															}
															case LOAD_LESS_ONE_PAGE: {
																// With fewer than 10 entries, pull-to-load is turned
																// off entirely. Otherwise the no-more footer appears
																// after 400 ms.
																if (addressList.size() < 10) {
																	listView.setPullLoadEnable(false);
																} else {
																	new Handler().postDelayed(new Runnable() {

																		@Override
																		public void run() {
																			listView.showNoMore();
																		}
																	}, 400);
																}
																break;
															}

															}
														}

													};

	public void loadData() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			messageHandler.sendEmptyMessage(LOAD_NO_NETWORK);
		} else {
			// Cancels any running list or delete request so that only one response mutates the
			// list.
			if (httpHandler != null) {
				httpHandler.cancel();
			}

			// The token stays empty if fetching it throws.
			String accessToken = "";
			try {
				accessToken = mApp.getAccessTokenManager().getAccessToken();
			} catch (Exception e) {
			}

			if (isTestMode) {
				// Goes through addToList, so entries with repeated ids are dropped and a repeat
				// load adds nothing new.
				for (Address element : mTestLists) {
					addToList(element);
				}
				if (addressList.size() > 0) {
					messageHandler.sendEmptyMessage(LOAD_SUCCESS);
				} else {
					messageHandler.sendEmptyMessage(LOAD_NO_DATA);
				}
			} else {
				String url = UrlHelper.formatString(activity, listUrl, new String[] { accessToken, String.valueOf(page) });
				// Sets zero cache expiry and 12-second timeouts on the shared HttpUtils before
				// each request.
				HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
				HttpUtilsHolder.getHttpUtils().configTimeout(12000);
				HttpUtilsHolder.getHttpUtils().configSoTimeout(12000);
				httpHandler = HttpUtilsHolder.getHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						messageHandler.sendEmptyMessage(LOAD_ERROR);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						if (!TextUtils.isEmpty(json)) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								JSONArray listArr = jsonObject.optJSONArray("list");
								// optInt returns 0 when maxpage is absent, so page >= 0 holds and
								// hasMore turns false after the first page.
								if (page >= jsonObject.optInt("maxpage")) {
									hasMore = false;
									messageHandler.sendEmptyMessage(LOAD_LESS_ONE_PAGE);
								}
								// Any exception while parsing the response is caught below and
								// reported as LOAD_ERROR.
								if (listArr.length() > 0) {
									for (int j = 0; j < listArr.length(); j++) {
										JSONObject obj = listArr.getJSONObject(j);

										// Entries that parse to null are skipped.
										Address element = Address.getAddressFromJSONObject(gson, obj);
										if (null != element) {
											addToList(element);
										}
									}
									messageHandler.sendEmptyMessage(LOAD_SUCCESS);
								} else {
									messageHandler.sendEmptyMessage(LOAD_NO_DATA);
								}
							} catch (Exception e) {
								messageHandler.sendEmptyMessage(LOAD_ERROR);
							}
						} else {
							messageHandler.sendEmptyMessage(LOAD_ERROR);
						}
					}
				});
			}
		}
	}

	@OnClick(R.id.title_edit)
	public void onEditClick(View view) {
		// Edit mode can only be entered while the list has entries.
		if (hasAddresses()) {
			toggleEditMode();
		}
	}

	@OnClick(R.id.list_btn_delete_wrap)
	public void onListDeleteClick(View view) {
		// The tag is the Boolean set by setDeleteEnabled. It is true only while at least one entry
		// is checked.
		if (view.getTag() != null && (Boolean) view.getTag()) {
			proceedDelete();
			// Forcing editMode to true makes the toggle flip it to false. This leaves edit mode
			// and brings the add button back.
			editMode = true;
			adapter.setEditMode(false);
			toggleEditMode();
		}
	}

	public void proceedDelete() {
		// Collects the ids of checked entries and joins them with commas, so ids 4 and 7 become
		// "4,7".
		ArrayList<String> ids = new ArrayList<String>();
		for (Address address : addressList) {
			if (address.isChecked()) {
				ids.add(String.valueOf(address.getId()));
			}
		}

		String id = StringUtils.joinList(ids, ",");

		if (httpHandler != null) {
			httpHandler.cancel();
		}
		String accessToken = "";
		try {
			accessToken = mApp.getAccessTokenManager().getAccessToken();
		} catch (Exception e) {
		}


		// Test mode reports success without a request, then reloads from mTestLists.
		if (isTestMode) {
			loadableContainer.getTipDialog().showWithIcon(R.drawable.ic_success_white, R.string.tip_proceed_success, true);
			init();
		} else {
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			String url = UrlHelper.formatString(activity, deleteUrl, new String[] { accessToken ,id});
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(12000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(12000);
			httpHandler = HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					loadableContainer.getTipDialog().showWithIcon(R.drawable.ic_alert_white, R.string.tip_proceed_error, true);
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {

				}

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					String content = info.result;
					if (!TextUtils.isEmpty(content)) {
						try {
							JSONObject result = new JSONObject(content);
							// The delete counts as done only when status equals "success",
							// ignoring case. The list is then reloaded from page one.
							if ("success".equalsIgnoreCase(result.getString("status"))) {
								loadableContainer.getTipDialog().showWithIcon(R.drawable.ic_success_white, R.string.tip_proceed_success, true);
								init();
							} else {
								loadableContainer.getTipDialog().showWithIcon(R.drawable.ic_alert_white, R.string.tip_proceed_error, true);
							}

						} catch (JSONException e) {
							loadableContainer.getTipDialog().showWithIcon(R.drawable.ic_alert_white, R.string.tip_proceed_error, true);
						}
					} else {
						loadableContainer.getTipDialog().showWithIcon(R.drawable.ic_alert_white, R.string.tip_proceed_error, true);
					}

				}
			});

		}
	}


	public void showNoMore() {
		listView.showNoMore();
	}

	/**
	 * Ends both the refresh and load-more indicators.
	 */
	public void stopPull() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	public void stopRefresh() {
		listView.stopRefresh();
	}

	/**
	 * Entering edit mode clears every check, refreshes the counters, shows the edit bar and hides
	 * the add button. Leaving reverses the bar and button.
	 */
	private void toggleEditMode() {
		editMode = !editMode;
		adapter.setEditMode(editMode);

		if (editMode) {
			setAllChecked(!CHECK_ALL);
			checkHandler.sendEmptyMessage(CHECK_CHANGE);

			editBar.setVisibility(View.VISIBLE);
			editButton.setText(R.string.cancel);
			addWrap.setVisibility(View.GONE);
		} else {
			editBar.setVisibility(View.GONE);
			editButton.setText(R.string.edit);
			addWrap.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasAddresses() {
		return addressList.size() > 0;
	}

	/**
	 * Recounts checked entries on each CHECK_CHANGE. With 3 entries and 2 checked, the button
	 * reads "check all", the count shows 2 and delete is enabled.
	 */
	Handler	checkHandler	= new Handler() {

								@Override
								public void handleMessage(android.os.Message msg) {
									super.handleMessage(msg);
									if (msg.what == CHECK_CHANGE) {
										int count = 0;
										for (int i = 0; i < addressList.size(); i++) {
											if (addressList.get(i).isChecked()) {
												count++;
											}
										}

										// An empty list also matches here, since 0 equals 0, so it
										// shows "uncheck all".
										if (count == addressList.size()) {
											checkAllButton.setText(R.string.uncheckall);
										} else {
											checkAllButton.setText(R.string.checkall);
										}

										if (count < 1) {
											checkCountText.setVisibility(View.GONE);
											setDeleteEnabled(!TAG_CAN_CLICK);
										} else {
											checkCountText.setText(String.valueOf(count));
											checkCountText.setVisibility(View.VISIBLE);

											setDeleteEnabled(TAG_CAN_CLICK);
										}
									}
								}
							};

	/**
	 * Flipped only by toggleEditMode and set directly in onListDeleteClick. The adapter gets the
	 * same value.
	 */
	private boolean			editMode		= false;

	private void setDeleteEnabled(boolean isClickable) {
		// onListDeleteClick reads this tag to decide whether a tap deletes anything.
		deleteWrap.setTag(isClickable);
		if (isClickable) {
			deleteButton.setTextColor(getResources().getColor(R.color.color_01992c));
		} else {
			deleteButton.setTextColor(getResources().getColor(R.color.color_999999));
		}
	}

	/**
	 * Sets the flag on every entry and refreshes the adapter. Callers send CHECK_CHANGE afterwards
	 * to update the counters.
	 */
	private void setAllChecked(boolean isChecked) {
		for (int i = 0; i < addressList.size(); i++) {
			Address address = addressList.get(i);
			address.setChecked(isChecked);
		}
		adapter.notifyDataSetChanged();
	}
}
