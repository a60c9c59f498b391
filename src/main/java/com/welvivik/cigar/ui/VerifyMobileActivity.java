/*
 * Verifies or binds a mobile number with an SMS code and returns the number and code to the
 * calling activity. onCreate injects the views and reads the action extra before initContent.
 * initContent passes that action and the views to GetCodeObject, which handles requesting the
 * code. A watcher keeps the next button enabled only while both fields hold text. submitMobile
 * validates the input, then verifyCode checks the code through LoginHelper.signIn with "checksms".
 * On success the activity finishes with RESULT_OK and the MOBILE and CODE extras; the close button
 * finishes with RESULT_CANCELED.
 */
package com.welvivik.cigar.ui;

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
import com.welvivik.cigar.ui.utils.Logger;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class VerifyMobileActivity extends BaseActivity{
	
	public static final String EXTRA_ACTION = "extraAction";
	/*** 绑定银行卡*/
	public static final String ACTION_ACCOUNT = "bindbank";
	/*** 设置支付密码*/
	public static final String ACTION_PAY = "setpaypwd";
	public static final String MOBILE = "mobile";
	public static final String CODE = "code";
	
	/**
	 * Kept so the anonymous callbacks below can use the activity as a Context.
	 */
	private Context context = this;
	
	@ViewInject(R.id.title_title)
	private TextView titleText;
	
	@ViewInject(R.id.et_mobile)
	private EditText mobileInput;
	
	@ViewInject(R.id.et_identify)
	private EditText identifyInput;
	
	@ViewInject(R.id.get_indetify)
	private Button getCodeButton;

	@ViewInject(R.id.next_step)
	private Button nextButton;
	
	private TipDialog loadingDialog;
	private String action;

	GetCodeObject codeSender;
	LoginObject login;
	
	private void initContent(){
		codeSender = new GetCodeObject(context, loadingDialog, mobileInput, identifyInput, nextButton, getCodeButton, action);
		codeSender.ini();
		// A current user with a non-empty phone gets the "verify" title; anyone else, or no
		// logged-in user, gets the "bind" title.
		if (mApp.getCurrentUser()!= null&&mApp.getCurrentUser().getPhone()!=null&&!StringUtils.isEmpty(mApp.getCurrentUser().getPhone())) {
			titleText.setText(getString(R.string.verify_mobile));
		}else {
			titleText.setText(getString(R.string.bind_mobile));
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
				String mobile = mobileInput.getText().toString().trim();
				String code = identifyInput.getText().toString().trim();
				// Values are trimmed here, so a field holding only spaces keeps the button
				// disabled.
				if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(code)) {
					nextButton.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
				}
			}
		};
		mobileInput.addTextChangedListener(watcher);
		identifyInput.addTextChangedListener(watcher);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_mobile);
		ViewUtils.inject(this);
		
		loadingDialog = new TipDialog(this);
		action = getIntent().getStringExtra(EXTRA_ACTION);
		// Any LoginObject passed in the intent is replaced in verifyCode before it is used.
		login = (LoginObject) getIntent().getSerializableExtra("LoginObject");
		initContent();
	}
	@OnClick(R.id.title_close)
	public void onFinish(View v){
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@OnClick(R.id.next_step)
	public void onClick(View v){
		submitMobile();
	}

	private void submitMobile(){
		// Reads the raw, untrimmed text, unlike the watcher. Checks run in order: empty number,
		// then format, then empty code. The first one that fails shows a toast and stops.
		String input = mobileInput.getEditableText().toString();
		if(TextUtils.isEmpty(input)){
			Logger.showToast(context, R.string.input_mobile);
			return;
		}
		if(!StringUtils.isMobileNumber(input)){
			Logger.showToast(context, "请填写正确的手机号码");
			return;
		}
		String code = identifyInput.getEditableText().toString();
		if (TextUtils.isEmpty(code)) {
			Logger.showToast(context, R.string.input_identify);
			return;
		}
		verifyCode(input,code);
	}
	
	private void verifyCode(String mobile,String code){
		login = new LoginObject(mobile,code);
		// Disabled to block repeat submits while the request runs. Both callbacks enable it again.
		nextButton.setEnabled(false);
		LoginHelper.signIn(context, login, "checksms", new LoginHelper.LoginCallback() {
			
			@Override
			public void success() {
				try {
					loadingDialog.dismiss();
					nextButton.setEnabled(true);
					// Stops GetCodeObject's timer before the activity finishes.
					codeSender.cancleTimer();
					// The fields are read again here rather than using the method's arguments, so
					// the result carries whatever the fields hold when the callback runs.
					String ph = mobileInput.getEditableText().toString();
					String cd = identifyInput.getEditableText().toString();
					Intent intent = new Intent();
					intent.putExtra(MOBILE, ph);
					intent.putExtra(CODE, cd);
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
					
				}
			}

			@Override
			public void error(String errorString) {
				try {
					loadingDialog.dismiss();
					nextButton.setEnabled(true);
					// An empty or null server message is replaced by a fixed fallback text, so a
					// toast always appears.
					errorString = StringUtils.isEmpty(errorString)?"验证码失效":errorString;
					Logger.showToast(context, errorString);
				} catch (Exception e) {
				}
			}
		});
		
	}
}
