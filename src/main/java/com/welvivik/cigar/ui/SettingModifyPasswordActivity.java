/*
 * Lets the logged-in user set or change their login password. onCreate chooses the mode from the
 * user's password flag: when getPassword() is 0 the old-password row is hidden and the title reads
 * as "set", otherwise as "change". submit checks the fields in order and stops at the first
 * failure with an auto-dismissing alert. It then swaps in a loading dialog that does not
 * auto-dismiss and sends the request, and the response callbacks reuse that dialog to show the
 * result. onPause cancels any request still in flight.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.ui.utils.HttpUtilsHolder;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingModifyPasswordActivity extends BaseActivity {

	@ViewInject(R.id.title_title)
	private TextView titleView;
	@ViewInject(R.id.oldpassword_layout)
	private RelativeLayout oldPasswordLayout;
	@ViewInject(R.id.et_old_password)
	private EditText oldPasswordEdit;
	@ViewInject(R.id.et_password)
	private EditText passwordEdit;
	@ViewInject(R.id.et_password2)
	private EditText confirmPasswordEdit;

	/**
	 * One dialog is shared by the validation alerts, the loading state and the result; showError
	 * and showSuccess assume submit has already created it.
	 */
	private TipDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_modify_password);
		ViewUtils.inject(this);
		if (mApp.getLoginUser() != null) {
			if (mApp.getLoginUser().getPassword() == 0) {
				titleView.setText("设置登录密码");
				NetworkUtils.hide(oldPasswordLayout);
			} else {
				titleView.setText("修改登录密码");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@OnClick(2131232068)
	public void onFinish(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// httpHandler is inherited; it holds the handle of the request started in submit, so
		// leaving the screen stops it before its callbacks touch the dialog.
		if (httpHandler != null) {
			httpHandler.cancel();
		}
	}

	/**
	 * 提交数据
	 * 
	 * @param view
	 */
	public void submit(View view) {
		if (loadingDialog == null) {
			loadingDialog = new TipDialog(this);
			loadingDialog.setIconResource(R.drawable.ic_alert_white);
			loadingDialog.setAutoDismiss(true);
		}
		// The old password is checked only for a user who already has one; with no logged-in user
		// these checks are skipped as well.
		if (mApp.getLoginUser() != null && mApp.getLoginUser().getPassword() != 0) {
			String oldPassword = oldPasswordEdit.getText().toString().trim();
			if (TextUtils.isEmpty(oldPassword)) {
				loadingDialog.getText().setText("请输入旧密码");
				loadingDialog.show();
				return;
			}
			// Length is measured after trimming, so " abc12 " becomes "abc12", has 5 characters
			// and is rejected.
			if (oldPassword.length() < 6) {
				loadingDialog.getText().setText("旧密码长度不能小于6");
				loadingDialog.show();
				return;
			}
		}
		String password = passwordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			loadingDialog.getText().setText("请输入密码");
			loadingDialog.show();
			return;
		}
		if (password.length() < 6) {
			loadingDialog.getText().setText("密码长度不能小于6");
			loadingDialog.show();
			return;
		}
		String confirmPassword = confirmPasswordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(confirmPassword)) {
			loadingDialog.getText().setText("请输入确认密码");
			loadingDialog.show();
			return;
		}
		if (confirmPassword.length() < 6) {
			loadingDialog.getText().setText("确定密码长度不能小于6");
			loadingDialog.show();
			return;
		}
		// Runs only after both fields pass the length checks, so a mismatch message never hides a
		// missing or short field.
		if (!confirmPassword.equals(password)) {
			loadingDialog.getText().setText("密码不一致");
			loadingDialog.show();
			return;
		}

		// A fresh non-dismissing dialog replaces the validation one; the callbacks below change
		// its icon and text in place.
		loadingDialog = new TipDialog(SettingModifyPasswordActivity.this);
		loadingDialog.setIconResource(R.drawable.rotate_loading_white);
		loadingDialog.getText().setText(R.string.logining);
		loadingDialog.setAutoDismiss(false);
		loadingDialog.show();

		RequestParams params = new RequestParams();
		// Sent every time, as an empty string when the old-password row was hidden.
		params.addQueryStringParameter("oldpassword", oldPasswordEdit.getText().toString().trim());
		params.addQueryStringParameter("password", password);
		params.addQueryStringParameter("password2", confirmPassword);
		// The token is added only when the token manager holds one.
		if (mApp.getAccessTokenManager().hasToken()) {
			params.addQueryStringParameter("token", mApp.getAccessTokenManager().getToken());
		}

		httpHandler = HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, "http://data.mallhost.example/app/sign.php?action=editpassword", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failures show the generic failure text.
				showError("");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String mResponseStr = response.result;
				if (!TextUtils.isEmpty(mResponseStr)) {
					try {
						JSONObject json = new JSONObject(mResponseStr);
						// Status is compared ignoring case; a missing status or msg key throws
						// JSONException and ends in the generic failure text.
						if ("success".equalsIgnoreCase(json.getString("status"))) {
							showSuccess();
						} else {
							String msg = json.getString("msg");
							showError(msg);
						}
					} catch (JSONException e) {
						showError("");
					}
				} else {
					showError("");
				}
			}
		});
	}

	private void showError(String errorMsg) {
		loadingDialog.setIconResource(R.drawable.ic_alert_white);
		// An empty server message falls back to the default failure text.
		if (TextUtils.isEmpty(errorMsg)) {
			loadingDialog.getText().setText("修改密码失败");
		} else {
			loadingDialog.getText().setText(errorMsg);
		}
		loadingDialog.setAutoDismiss(true);
		loadingDialog.show();
	}

	private void showSuccess() {
		loadingDialog.setIconResource(R.drawable.ic_success_white);
		loadingDialog.getText().setText("修改成功");
		loadingDialog.setAutoDismiss(true);
		loadingDialog.show();
	}

}
