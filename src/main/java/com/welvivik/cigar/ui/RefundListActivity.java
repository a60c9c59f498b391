/*
 * Shows the refund history of one order and drives a status header and action buttons from its
 * latest effective record. ParseJsonData reads the page's list plus serverTime and over_time, adds
 * each record through addToList with id deduplication, then refreshes header and footer from
 * getEffectiveRefund and schedules a scroll. The header views, buttons and the order extra are
 * looked up in iniView, so parsing relies on it having run. iniView also registers an
 * OrderReceiver, which is unregistered when the activity finishes, and that receiver either
 * reloads through init or finishes the screen.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.RefundAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.model.Refund;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.RefundActionHelper;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundListActivity extends BaseListActivity {

	@Override
	public void ParseJsonData(String jsonData) {
		// An empty or null response returns without sending any handler message, so the screen's
		// loading state is left as it was.
		if (TextUtils.isEmpty(jsonData)) return;
		try {
			JSONObject object = new JSONObject(jsonData);
			// optJSONArray gives null when "list" is absent; list.length() below then throws, and
			// the outer catch turns that into message 2.
			JSONArray list = object.optJSONArray("list");
			String time = object.optString("serverTime");
			// optString yields an empty string, not null, for a missing key, so a missing value
			// reaches Long.valueOf and its exception is swallowed; if only over_time fails,
			// serverTime has already been updated.
			String overTime00000 = object.optString("over_time");
			if (time != null && overTime00000 != null) {
				try {
					serverTime = Long.valueOf(time);
					overTime = Long.valueOf(overTime00000);
				} catch (Exception e) {
				}
			}
			// optInt gives 0 when maxpage is absent, so any page of 0 or more ends paging; e.g.
			// page 2 with maxpage 2 sets hasMore to false.
			if (page >= object.optInt("maxpage")) { // 没有更多数据
				hasMore = false;
				handler.sendEmptyMessage(23);
			}
			// Header and footer are refreshed only when this page carried records; an empty page
			// sends message 1 and leaves them unchanged.
			if (list.length() > 0) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject json = list.getJSONObject(i);
					addToList(json);
				}
				// Both read the effective refund from the whole accumulated dataList, not only
				// from this page.
				iniHeaderView();
				iniFooterView();
				handler.sendEmptyMessage(3);
				scrollToLatest();
			} else {
				handler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void addToList(Object json) {
		Refund refund = Refund.getRefundgFromJSONObject(gson, (JSONObject) json);
		boolean isHave = false;
		for (Object item : dataList) {
			if (refund.getId() == ((Refund) item).getId()) {
				isHave = true;
				break;
			}
		}
		if (!isHave) {
			dataList.add(refund);
		}
	}

	// 取最后一条 action_status 不为 9 的记录
	public Refund getEffectiveRefund(ArrayList<Refund> list) {
		// Scanning from the end makes the most recently appended match win; e.g. statuses [1, 3,
		// 9] return the record with 3, while a null, empty or all-9 list returns null.
		if (list != null && list.size() > 0) {
			for (int i = list.size() - 1; i >= 0; i--) {
				Refund item = list.get(i);
				if (item.getAction_status() != 9) {
					return item;
				}
			}
		}
		return null;
	}

	@Override
	public void iniAdapter() {
		adapter = new RefundAdapter(activity, (List) dataList);
	}

	@Override
	public void afterIniView() {
	}

	@Override
	public void afterIniPage() {
	}

	public void iniFooterView() {
		Refund refund = getEffectiveRefund((ArrayList) dataList);
		// With no effective record the buttons keep whatever state they had before.
		if (refund == null) return;
		RefundActionHelper.bindActionButtons(activity, refund, order, (ArrayList) dataList, leftButton, middleButton, confirmButton);
	}

	public void iniHeaderView() {
		Refund refund = getEffectiveRefund((ArrayList) dataList);
		if (refund == null) return;
		stateImage.setImageResource(R.drawable.ic_order_service);
		stateTipText.setVisibility(View.VISIBLE);

		// Statuses 99, 91 and 90 take the closed branch showing the refunded amount; OrderReceiver
		// treats the same three values as the signal to finish.
		if (refund.getAction_status() == 99 || refund.getAction_status() == 91 || refund.getAction_status() == 90) {
			stateTitleText.setText("订单关闭");
			stateTipText.setText("处理结果：退款\uffe5" + refund.getRefund_money() + "已打入买家账户");
		} else {
			// Which party the title waits for depends on whether the last action came from the
			// seller's uid.
			if (refund.getAction_uid() == refund.getSeller_uid()) {
				stateTitleText.setText("等待买家确认");
			} else {
				stateTitleText.setText("等待卖家确认");
			}
			// overTime is boxed as a Long tag on the tip view just before that view is handed to
			// formatCountdown together with serverTime.
			stateTipText.setTag(overTime);
			stateTipText.setText(getString(R.string.order_overtime_refund, DateTimeUtils.formatCountdown(stateTipText, serverTime),
					DateTimeUtils.formatDateMinute(overTime)));
		}
	}

	@Override
	public void iniView() {
		setContentView(R.layout.activity_list_refund);
		loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
		titleView = (TextView) findViewById(R.id.title_title);
		listView = (XListView) findViewById(R.id.list);

		LinearLayout finish = (LinearLayout) findViewById(R.id.title_left);
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Stays null if the launching intent has no "order" extra; it is passed as is to the
		// action helper.
		order = (Order) getIntent().getSerializableExtra("order");

		leftButton = (TextView) findViewById(R.id.btn1);
		middleButton = (TextView) findViewById(R.id.btn2);
		confirmButton = (TextView) findViewById(R.id.confirm);

		stateImage = (ImageView) findViewById(R.id.order_state_pic);
		stateTipText = (TextView) findViewById(R.id.order_state_tip);
		stateTitleText = (TextView) findViewById(R.id.order_state);

		// Paired with the finish listener below, whose try/catch absorbs the exception
		// unregisterReceiver throws for a receiver that is not registered.
		registOrderReceiver(activity);
		((BaseActivity) activity).addOnFinishLitener(new BaseActivity.OnFinishListener() {
			@Override
			public void onFinish() {
				try {
					if (orderReceiver != null) {
						activity.unregisterReceiver(orderReceiver);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	protected class OrderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int orderid = intent.getExtras().getInt("orderExtraId");
			// getInt returns 0 for a missing key, so a broadcast without an order id is ignored.
			if (orderid != 0) {
				if (dataList != null && dataList.size() > 0) {
					Refund refund = getEffectiveRefund((ArrayList) dataList);
					// Reacts only to broadcasts for the order of the current effective refund; a
					// closed status finishes the screen, any other reloads it through init.
					if (refund != null && refund.getOrder_id() == orderid) {
						if (refund.getAction_status() == 99 || refund.getAction_status() == 91 || refund.getAction_status() == 90) {
							finish();
						} else {
							init();
						}
					}
				}
			}
		}
	}

	OrderReceiver orderReceiver;

	private void registOrderReceiver(Activity activity) {
		orderReceiver = new OrderReceiver();
		IntentFilter filter = new IntentFilter("com.welvivik.cigar.topicStateChange.broadcast");
		// RECEIVER_NOT_EXPORTED exists only from API 33, where it keeps broadcasts from other apps
		// away from this receiver; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(orderReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(orderReceiver, filter);
		}
	}

	private void scrollToLatest() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					// ParseJsonData calls this only after adding records, so dataList is non-empty
					// there and position 2 is selected; an empty list would select the last
					// position, getCount() - 1.
					listView.setSelection(dataList.size() == 0 ? listView.getCount() - 1 : 2);
				} catch (Exception e) {
				}
			}
		}, 300);
	}

	/**
	 * Keep their last parsed values across pages and start at 0 until a response carries both.
	 */
	private long serverTime = 0;
	private long overTime = 0;
	private ImageView stateImage;
	private TextView stateTipText, stateTitleText;
	private Order order;
	private TextView leftButton, middleButton, confirmButton;
}
