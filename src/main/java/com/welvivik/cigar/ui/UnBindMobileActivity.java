/*
 * First step of unbinding a mobile number: the user enters the number and an SMS code,
 * GetCodeObject handles requesting the code and its countdown, and the next button is enabled only
 * while both fields have text. verifyAndSubmit validates the input. When passwordState is 1 it
 * unbinds at once and closes with RESULT_OK. Otherwise it checks the code and opens
 * UnBindStep2Activity for a result; a RESULT_OK from that step makes onActivityResult close this
 * screen with RESULT_OK as well. loginObject carries the number and code into step 2.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.GetCodeObject;
import com.welvivik.cigar.model.LoginObject;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class UnBindMobileActivity extends BaseActivity {

	private Context context = this;

	@ViewInject(R.id.title_title)
	private TextView titleView;

	@ViewInject(R.id.info_view)
	private TextView infoView;

	@ViewInject(R.id.et_mobile)
	private EditText mobileInput;

	@ViewInject(R.id.et_identify)
	private EditText identifyInput;

	@ViewInject(R.id.get_indetify)
	private Button getCodeButton;

	@ViewInject(R.id.next_step)
	private Button nextButton;

	@ViewInject(R.id.warn_view)
	private TextView warnView;

	private TipDialog loadingDialog;

	/**
	 * Request code used to recognise the result of step 2 in onActivityResult.
	 */
	private static final int REQUEST_CODE_STEP2 = 600;

	/**
	 * Stays 0 when there is no user; only the value 1 selects the one-step unbind.
	 */
	private int passwordState;

	GetCodeObject getCodeObject;

	// 登录对象
	LoginObject loginObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind_mobile);
		ViewUtils.inject(this);
		titleView.setText(getString(R.string.unbind_mobile));
		loadingDialog = new TipDialog(this);
		// Replaced by a new LoginObject on every submit, so the extra only matters until then.
		loginObject = (LoginObject) getIntent().getSerializableExtra(
				"LoginObject");
		initContent();
	}

	private void initContent() {

		getCodeObject = new GetCodeObject(context, loadingDialog, mobileInput,
				identifyInput, nextButton, getCodeButton,
				"unbindphone");
		getCodeObject.ini();

		// The user is fetched twice; passwordState is read only when it is present.
		if (mApp.getUser_2() != null) {
			passwordState = mApp.getUser_2().getPassword();
		}

		// With passwordState 1 there is no second step, so the button reads as completing.
		if (passwordState == 1) {
			nextButton.setText(R.string.complete);
		}

		TextWatcher watcher = new TextWatcher() {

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
				String mobileString = mobileInput.getText().toString().trim();
				String identifyStirng = identifyInput.getText().toString()
						.trim();
				// Both fields are trimmed here, so whitespace-only input keeps the button
				// disabled, while verifyAndSubmit checks the untrimmed text.
				if (TextUtils.isEmpty(mobileString)
						|| TextUtils.isEmpty(identifyStirng)) {
					nextButton.setEnabled(false);
				} else {
					nextButton.setEnabled(true);
				}
			}
		};

		mobileInput.addTextChangedListener(watcher);
		identifyInput.addTextChangedListener(watcher);
	}

	@OnClick(R.id.title_left)
	public void onFinish(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for REQUEST_CODE_STEP2 closes this screen; any other result leaves it
		// open.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_STEP2) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	public void finish(View v) {
		finish();
	}

	/**
	 * 跳转到下一步
	 * 
	 * @param v
	 */
	@OnClick(R.id.next_step)
	public void onClick(View v) {
		verifyAndSubmit();
	}

	private void verifyAndSubmit() {
		// The text is validated without trimming, so the number is checked and sent as typed.
		String mobileString = mobileInput.getEditableText().toString();

		if (TextUtils.isEmpty(mobileString)) {
			NetworkUtils.showMessageRes(context, R.string.input_mobile);
			return;
		}
		if (!StringUtils.isMobileNumber(mobileString)) {
			NetworkUtils.showMessage(context, "请填写正确的手机号码");
			return;
		}
		String identifyCodeString = identifyInput.getEditableText().toString();

		if (TextUtils.isEmpty(identifyCodeString)) {
			NetworkUtils.showMessageRes(context, R.string.input_identify);
			return;
		}

		// passwordState 1 sends "unbindphone" now; any other value first checks the code with
		// "checksms" and then goes to step 2.
		if (passwordState == 1) {
			unbindMobile(mobileString, identifyCodeString);
		} else {

			checkSms(mobileString, identifyCodeString);
		}
	}

	/**
	 * 解除绑定
	 */
	private void unbindMobile(String mobileString, String identifyCodeString) {
		// The entered number and code replace any LoginObject received from the intent.
		loginObject = new LoginObject(mobileString, identifyCodeString);
		// The button stays disabled until a callback re-enables it, which blocks a second submit
		// while the request runs.
		nextButton.setEnabled(false);
		LoginHelper.signIn(context, loginObject, "unbindphone",
				new LoginHelper.LoginCallback() {

					@Override
					public void success() {
						try {
							loadingDialog.dismiss();
							nextButton.setEnabled(true);
							// A successful unbind stops the code countdown before the result
							// dialog is shown.
							getCodeObject.cancleTimer();
							// The success tip closes the screen with RESULT_OK once it hides.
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
							nextButton.setEnabled(true);
							// An empty server message is replaced by the fallback text so the user
							// always sees a reason.
							if (StringUtils.isEmpty(errorMesssage)) {
								errorMesssage = "验证码失效";
							}
							NetworkUtils.showMessage(context, errorMesssage);
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * 验证验证码
	 */
	private void checkSms(String mobileString, String identifyCodeString) {
		loginObject = new LoginObject(mobileString, identifyCodeString);
		nextButton.setEnabled(false);
		LoginHelper.signIn(context, loginObject, "checksms",
				new LoginHelper.LoginCallback() {

					@Override
					public void success() {
						try {
							loadingDialog.dismiss();
							nextButton.setEnabled(true);
							getCodeObject.cancleTimer();
							Intent intent = new Intent(context,
									UnBindStep2Activity.class);
							// Step 2 receives the number and code and later adds a password to
							// this same object.
							intent.putExtra("LoginObject", loginObject);
							// The result comes back in onActivityResult under REQUEST_CODE_STEP2.
							startActivityForResult(intent, REQUEST_CODE_STEP2);
						} catch (Exception e) {
						}
					}

					@Override
					public void error(String errorMesssage) {
						try {
							loadingDialog.dismiss();
							nextButton.setEnabled(true);
							if (StringUtils.isEmpty(errorMesssage)) {
								errorMesssage = "验证码失效";
							}
							NetworkUtils.showMessage(context, errorMesssage);
						} catch (Exception e) {
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate and the return from step 2,
		// stopping any running countdown.
		getCodeObject.cancleTimer();
	}
}
