/*
 * Lets a user view one order and enter its shipping details: pick an express company, type the
 * tracking number and submit. onCreate takes the order id from the "id" extra and calls init,
 * which first fetches the order and then calls itself again to render it. It chooses the buyer or
 * seller view by comparing the logged-in user with the order's seller. The express choice arrives
 * in onActivityResult and is kept in express, which onSave checks together with the tracking
 * number before calling shipOrder. A successful submit shows the server's message and closes the
 * screen.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Express;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.OrderActions;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;

public class OrderSendActivity extends BaseActivity {
	@ViewInject(R.id.title_title)
	private TextView titleView;
	@ViewInject(R.id.name)
	private TextView consigneeView;
	@ViewInject(R.id.phone)
	private TextView phoneView;
	@ViewInject(R.id.location)
	private TextView addressView;

	@ViewInject(R.id.pic)
	private ImageView goodsPicView;
	@ViewInject(R.id.title)
	private TextView goodsTitleView;
	@ViewInject(R.id.user)
	private TextView buyerView;
	@ViewInject(R.id.price)
	private TextView goodsPriceView;
	@ViewInject(R.id.price_count)
	private TextView orderAmountView;

	@ViewInject(R.id.count_hint)
	private TextView countView;
	@ViewInject(R.id.freight)
	private TextView freightView;

	@ViewInject(R.id.order_number)
	private TextView orderNumberView;
	@ViewInject(R.id.order_time)
	private TextView orderTimeView;

	@ViewInject(R.id.btn1)
	private TextView button1;
	@ViewInject(R.id.btn2)
	private TextView button2;
	@ViewInject(R.id.confirm)
	private TextView confirmButton;
	@ViewInject(R.id.bar_txt_hint)
	private TextView barHintView;
	@ViewInject(R.id.loadableContainer)
	private LoadableContainer loadableContainer;

	@ViewInject(R.id.express_wrap)
	private ViewGroup expressWrap;
	@ViewInject(R.id.express_pic)
	private ImageView expressLogoView;
	@ViewInject(R.id.express_txt)
	private TextView expressNameView;
	@ViewInject(R.id.hint)
	private TextView hintView;
	@ViewInject(R.id.express_sn)
	private EditText expressSnInput;

	private Context context;
	/**
	 * Null until the fetch in init succeeds; init uses that to decide between fetching and
	 * rendering.
	 */
	private Order order;
	/**
	 * Order id from the intent; 0 means the extra was missing, and the screen then closes.
	 */
	private int orderId;
	/**
	 * Express company picked on the selection screen. It stays null until onActivityResult
	 * receives one, and onSave refuses to submit while it is null.
	 */
	private Express express;

	/**
	 * Used when the logged-in user is the seller, so the name line shows the buyer's nickname and
	 * the buttons are bound for that case.
	 */
	private void showBuyerInfo() {
		fillOrderViews();
		if (order.getBuyer() != null) {
			buyerView.setText("买家: " + order.getBuyer().getNickname());
		}
		OrderActions.bindBuyerButtons(context, order, button1, button2, confirmButton);
	}

	/**
	 * Called twice in the normal path: once with no order, to start the fetch, then from onResult
	 * once the order is set, which takes the rendering branch. The retry listener calls it again
	 * after a failed fetch.
	 */
	public void init() {
		titleView.setText(getString(R.string.express_send));
		if (order == null) {
			loadableContainer.showLoadingView();
			loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
				@Override
				public void onClick() {
					init();
				}
			});
			CigarApi3.OrderApi.fetchOrder((Activity) context, orderId, new CigarApi3.OrderCallback() {
				@Override
				public void error(String error) {
					loadableContainer.showFailed(error);
				}

				@Override
				public void success(String json) {

				}

				@Override
				public void onResult(Order ord) {
					order = ord;
					// Switches to the overlay state before re-entering init, which now renders
					// instead of fetching.
					loadableContainer.showLoadingOverlay();
					init();
				}

				@Override
				public void onResult(ArrayList<Order> orders) {

				}
			});
		} else {
			try {
				// The seller sees the buyer's details and actions; anyone else sees the seller's.
				// An exception here, such as a missing login user or an empty goods list in
				// fillOrderViews, leaves the views unrendered.
				if (mApp.getLoginUser().getId() == order.getSeller_uid()) {
					showBuyerInfo();
				} else {
					showSellerInfo();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// result of the express selection screen
			case 209:
				// The picked company replaces the hint with its logo and name; a result without an
				// "express" extra changes nothing.
				express = (Express) data.getSerializableExtra("express");
				if (express != null) {
					hintView.setVisibility(View.GONE);
					expressWrap.setVisibility(View.VISIBLE);
					Glide.with(context).load(express.getShipping_logo()).crossFade().centerCrop().into(expressLogoView);
					expressNameView.setText(express.getShipping_name());
				}
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_send);
		ViewUtils.inject(this);
		context = this;
		orderId = getIntent().getIntExtra("id", 0);
		// Without an id there is nothing to load, so a tip is shown and the activity finishes when
		// it hides.
		if (orderId != 0) {
			init();
		} else {
			new TipDialog(this).showMessageWithListener(R.drawable.ic_alert_white, "获取订单信息错误", true,
					new TipDialog.OnHideListener() {
				@Override
				public void onHide() {
					finish();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@OnClick(R.id.express_wrap)
	public void onExpressClick(View v) {
		// The selection screen's result is handled under request 209 in onActivityResult.
		ActivityNavigator.openExpressPicker(context);
	}

	@OnClick(R.id.title_return)
	public void onFinish(View v) {
		finish();
	}

	@OnClick(R.id.save)
	public void onSave(View v) {
		// Checks run in order: an express must be picked first, then the tracking number must be
		// non-blank after trimming. The number itself is sent as typed, untrimmed.
		if (express == null) {
			new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "请选择快递", true);
		} else if (expressSnInput.getText() == null || TextUtils.isEmpty(expressSnInput.getText().toString().trim())) {
			new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "输入快递号", true);
		} else {
			CigarApi3.OrderApi.shipOrder((Activity) context, orderId, express.getId(), express.getShipping_name(),
					expressSnInput.getText().toString(), new CigarApi3.OrderCallback() {
						@Override
						public void error(String error) {
							new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, error, true);
						}

						@Override
						public void success(String json) {
							// The server's reply text is shown as the success message, and the
							// screen closes when the tip hides.
							new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white, json, true,
									new TipDialog.OnHideListener() {
										@Override
										public void onHide() {
											finish();
										}
									});
						}

						@Override
						public void onResult(Order order) {

						}

						@Override
						public void onResult(ArrayList<Order> orders) {

						}
					});
		}
	}

	/**
	 * Only the first goods item is shown, so the order must hold at least one; the count line is
	 * fixed at x1.
	 */
	private void fillOrderViews() {
		Glide.with(context).load(order.getGoodsList().get(0).getGoods_litpic()).placeholder(R.drawable.ic_loading_default)
				.crossFade().centerCrop().into(goodsPicView);
		goodsTitleView.setText(order.getGoodsList().get(0).getGoods_name());
		// A fee of 0 shows the free-shipping text; any other value is printed after the currency
		// sign.
		freightView.setText("运费: " + (order.getShipping_fee() == 0 ? "卖家包邮" : "￥" + order.getShipping_fee()));
		goodsPriceView.setText("￥" + order.getGoods_amount());

		orderAmountView.setText("￥" + order.getOrder_amount());

		countView.setText("购买数量: x1");
		// Province, city and address are joined with no separators between them.
		addressView.setText("收货地址: " + order.getProvince() + order.getCity() + order.getAddress());
		consigneeView.setText("收货人: " + order.getConsignee());
		phoneView.setText(order.getTel());
		orderNumberView.setText("订单号: " + order.getSn());
		orderTimeView.setText("交易时间: " + DateTimeUtils.formatDateMinute(order.getAdd_time()));
	}

	/**
	 * Counterpart of showBuyerInfo for a user who is not the seller: the name line shows the
	 * seller, and the seller-side buttons are bound.
	 */
	private void showSellerInfo() {
		fillOrderViews();
		if (order.getSeller() != null) {
			buyerView.setText("卖家: " + order.getSeller().getNickname());
		}
		OrderActions.bindSellerButtons(context, order, button1, button2, confirmButton);
	}
}
