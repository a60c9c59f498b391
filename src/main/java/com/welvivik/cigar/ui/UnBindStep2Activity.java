/*
 * Second step of unbinding: it reads the LoginObject built in step 1 and enables the complete
 * button only for a password of at least six trimmed characters. Submitting sends "unbindphone"
 * when the object has no third type, and "unbind" for a third-party binding. Both paths disable
 * the button and show a loading dialog until the callback. On success a tip is shown whose hide
 * sets RESULT_OK and finishes, and UnBindMobileActivity uses that result to close too.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.LoginObject;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

/**
 * 解绑第2部界面
 * */
public class UnBindStep2Activity extends BaseActivity {

	private Context context = this;

	@ViewInject(R.id.title_title)
	private TextView titleView;

	@ViewInject(R.id.et_password)
	private EditText passwordInput;

	@ViewInject(R.id.complete)
	private Button completeButton;

	private TipDialog loadingDialog;

	// 登录对象
	LoginObject loginObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind_step2);
		ViewUtils.inject(this);
		titleView.setText(getString(R.string.unbind));
		loadingDialog = new TipDialog(this);
		// submit dereferences loginObject, so the screen depends on step 1 passing this extra.
		loginObject = (LoginObject) getIntent().getSerializableExtra(
				"LoginObject");
		// Replaces the dialog created above with one built from the same activity; every later
		// call uses this one.
		loadingDialog = new TipDialog((Activity) context);
		addPasswordWatcher();
	}

	@OnClick(R.id.title_left)
	public void onFinish(View v) {
		finish();
	}

	public void finish(View v) {
		finish();
	}

	/**
	 * 提交完成
	 */
	@OnClick(R.id.complete)
	public void submit(View v) {
		// A null or empty third type counts as a phone binding.
		if (TextUtils.isEmpty(loginObject.getThird_type())) { // 手机解绑
			unbindMobile();
		} else { // 第三方解绑
			unbindThirdParty(); 
		}
	}

	/**
	 * 监听密码变化
	 */
	private void addPasswordWatcher() {
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String passwordString = s.toString().trim();
				// The length is checked trimmed, as the submit methods send it.
				if (TextUtils.isEmpty(passwordString)
						|| passwordString.length() < 6) {
					// The button starts unchanged by the watcher until the first edit.
					completeButton.setEnabled(false);
				} else {
					completeButton.setEnabled(true);
				}
			}
		});
	}

	/**
	 * 解绑手机
	 */
	private void unbindMobile() {
		String passwordString = passwordInput.getText().toString().trim();
		// Because the watcher needs six trimmed characters, only a tap before the first edit
		// reaches this message.
		if (TextUtils.isEmpty(passwordString)) {// 需要设置密码
			NetworkUtils.showMessage(context, "您还没有设置密码，请先设置密码");
			return;
		}
		completeButton.setEnabled(false);
		// The password is set on the shared LoginObject, which also carries the number and code
		// from step 1.
		loginObject.setPassword(passwordString);
		loadingDialog.showWithIcon(R.drawable.rotate_loading_white,
				R.string.loading, false);

		LoginHelper.signIn(context, loginObject, "unbindphone",
				new LoginHelper.LoginCallback() {

					@Override
					public void success() {
						try {
							loadingDialog.dismiss();
							completeButton.setEnabled(true);
							// The success tip's hide listener sets RESULT_OK and finishes, which
							// lets step 1 close as well.
							loadingDialog.showMessageWithListener(
									R.drawable.ic_success_white, "解绑成功",
									true, new TipDialog.OnHideListener() {

										@Override
										public void onHide() {
											setResult(Activity.RESULT_OK);
											finish();
										}
									});
						} catch (Exception e) {
						}
					}

					@Override
					public void error(String errorMesssage) {
						try {
							loadingDialog.dismiss();
							completeButton.setEnabled(true);
							// An empty server message falls back to the bind_mobile_fail string
							// resource.
							if (StringUtils.isEmpty(errorMesssage)) {
								errorMesssage = context.getResources()
										.getString(R.string.bind_mobile_fail);
							}
							NetworkUtils.showMessage(context, errorMesssage);
						} catch (Exception e) {
						}
					}
				});
	}
	
	
	/**
	 * 第三方解绑
	 */
	private void unbindThirdParty() {
		// The same trimmed-password check as the phone path, for third-party bindings.
		String passwordString = passwordInput.getText().toString().trim();
		if (TextUtils.isEmpty(passwordString)) {// 需要设置密码
			NetworkUtils.showMessage(context, "您还没有设置密码，请先设置密码");
			return;
		}
		completeButton.setEnabled(false);
		loginObject.setPassword(passwordString);
		loadingDialog.showWithIcon(R.drawable.rotate_loading_white,
				R.string.loading, false);

		// Same flow as unbindMobile, but with the "unbind" action for third-party bindings.
		LoginHelper.signIn(context, loginObject, "unbind",
				new LoginHelper.LoginCallback() {

					@Override
					public void success() {
						try {
							loadingDialog.dismiss();
							completeButton.setEnabled(true);
							loadingDialog.showMessageWithListener(
									R.drawable.ic_success_white, "解绑成功",
									true, new TipDialog.OnHideListener() {

										@Override
										public void onHide() {
											setResult(Activity.RESULT_OK);
											finish();
										}
									});
						} catch (Exception e) {
						}
					}

					@Override
					public void error(String errorMesssage) {
						try {
							loadingDialog.dismiss();
							completeButton.setEnabled(true);
							// An empty server message falls back to the same bind_mobile_fail
							// string as the phone path.
							if (StringUtils.isEmpty(errorMesssage)) {
								errorMesssage = context.getResources()
										.getString(R.string.bind_mobile_fail);
							}
							NetworkUtils.showMessage(context, errorMesssage);
						} catch (Exception e) {
						}
					}
				});
	}
}
