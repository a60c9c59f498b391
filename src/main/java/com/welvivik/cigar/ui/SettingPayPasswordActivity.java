/*
 * Collects a payment password in a grid input and uses it for one of three actions chosen by the
 * Intent's type extra: paying an order, confirming receipt, or submitting a withdrawal. onCreate
 * reads the id, amount and type, and a missing type or id (0) shows a failure dialog that cancels
 * and closes. When the grid is full, passwordListener shows a loading dialog and calls the
 * matching API. On success, closing the message sets RESULT_OK and finishes; on error, closing it
 * clears the grid so the password can be typed again. Closing through the title button returns
 * RESULT_CANCELED.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.ui.utils.AccountApi;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.jungly.gridpasswordview.GridPasswordView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;

public class SettingPayPasswordActivity extends BaseActivity {

	/**
	 * Key of the Intent extra holding one of the TYPE_ values below; the default of 0 means no
	 * type.
	 */
	public static final String EXTRA_TYPE = "extraPayType";

	public static final int TYPE_PAY = 1;
	public static final int TYPE_CONFIRM = 2;
	public static final int TYPE_WITHDRAW = 3;

	@ViewInject(R.id.title_title)
	private TextView titleView;
	@ViewInject(R.id.title)
	private TextView titleTextView;
	@ViewInject(R.id.password)
	private GridPasswordView passwordView;

	/**
	 * Read from the "id" extra and sent with every action, including the withdrawal.
	 */
	private int orderId;
	private float money;

	private Context context = this;
	private int payType = 0;

	public void init() {
		titleView.setText(getString(R.string.setting_input_pay_password_title));
		setupPasswordView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_password);
		ViewUtils.inject(this);
		orderId = getIntent().getIntExtra("id", 0);
		money = getIntent().getFloatExtra("money", 0.0f);
		payType = getIntent().getIntExtra(EXTRA_TYPE, 0);
		// With either value at 0, init never runs, so no listener is attached and the grid cannot
		// start an action.
		if (payType == 0 || orderId == 0) {
			new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_alert_white, "支付失败", true,
					new TipDialog.OnHideListener() {
						@Override
						public void onHide() {
							setResult(Activity.RESULT_CANCELED);
							finish();
						}
					});
			return;
		}
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@OnClick(2131232068)
	public void onFinish(View v) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * Created during field initialization, before onCreate, but it reads payType, orderId and
	 * money only when input finishes, so it sees the values from the Intent.
	 */
	private GridPasswordView.OnPasswordChangedListener passwordListener = new GridPasswordView.OnPasswordChangedListener() {
		@Override
		public void onTextChanged(String password) {

		}

		@Override
		public void onInputFinish(final String psw) {
			// A payType outside 1 to 3 starts nothing and leaves the filled grid as it is.
			if (payType == TYPE_PAY) {
				final TipDialog loadingDialog = new TipDialog((Activity) context).showMessage(
						R.drawable.rotate_loading_white, "正在付款", false);
				// Payment sends the order id, the amount and the typed password.
				CigarApi3.OrderApi.evaluateOrder((Activity) context, orderId, money, psw,
						new CigarApi3.OrderCallback() {
							@Override
							public void error(String s) {
								loadingDialog.dismiss();
								new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_alert_white, s,
										true, new TipDialog.OnHideListener() {
									@Override
									public void onHide() {
										setupPasswordView();
									}
								});
							}

							@Override
							public void onResult(ArrayList<Order> arrayList) {

							}

							@Override
							public void onResult(Order order) {

							}

							@Override
							public void success(String msg) {
								loadingDialog.dismiss();
								new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white,
										"付款成功", true, new TipDialog.OnHideListener() {
									@Override
									public void onHide() {
										setResult(Activity.RESULT_OK);
										finish();
									}
								});
							}
						});
			} else if (payType == TYPE_CONFIRM) {
				final TipDialog loadingDialog = new TipDialog((Activity) context).showMessage(
						R.drawable.rotate_loading_white, "正在确认收货", false);
				// Confirming receipt sends the order id and password but no amount.
				CigarApi3.OrderApi
						.startOrderAction((Activity) context, orderId, psw, new CigarApi3.OrderCallback() {
							@Override
							public void error(String s) {
								loadingDialog.dismiss();
								new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_alert_white, s,
										true, new TipDialog.OnHideListener() {
									@Override
									public void onHide() {
										setupPasswordView();
									}
								});
							}

							@Override
							public void onResult(ArrayList<Order> arrayList) {

							}

							@Override
							public void onResult(Order order) {

							}

							@Override
							public void success(String msg) {
								loadingDialog.dismiss();
								new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white,
										"确认收货成功", true, new TipDialog.OnHideListener() {
									@Override
									public void onHide() {
										setResult(Activity.RESULT_OK);
										finish();
									}
								});
							}
						});
			} else if (payType == TYPE_WITHDRAW) {
				final TipDialog loadingDialog = new TipDialog((Activity) context).showMessage(
						R.drawable.rotate_loading_white, "正在提现中", false);
				// The withdrawal passes the password, then the amount, then the id, in that order.
				AccountApi.withdraw((Activity) context, psw, money, orderId, new AccountApi.ResultCallback() {

					@Override
					public void success(String msg) {
						loadingDialog.dismiss();
						new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white,
								"您的提现已提交审核", true, new TipDialog.OnHideListener() {
									@Override
									public void onHide() {
										setResult(Activity.RESULT_OK);
										finish();
									}
								});
					}

					@Override
					public void error(String msg) {
						loadingDialog.dismiss();
						new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_alert_white, msg,
								true, new TipDialog.OnHideListener() {
							@Override
							public void onHide() {
								setupPasswordView();
							}
						});
					}
				});
			}
		}
	};

	/**
	 * Clears any typed digits and sets the listener again; init calls it first and each error
	 * dialog calls it when it closes, so every attempt starts from an empty grid.
	 */
	private void setupPasswordView() {
		titleTextView.setText("输入支付密码");
		passwordView.clearPassword();
		passwordView.setOnPasswordChangedListener(passwordListener);
	}
}
