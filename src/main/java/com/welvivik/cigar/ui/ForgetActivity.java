/*
 * First step of a password reset: the user enters a mobile number, requests an SMS code through
 * GetCodeObject, and submits the code for checking. checkSmsCode validates the inputs, calls
 * LoginHelper.signIn with the "checksms" action and, on success, opens ForgetStep2Activity with a
 * LoginObject holding the number and code. When that step returns RESULT_OK, this screen also
 * returns RESULT_OK and closes, so the caller gets a single result for the whole flow.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

public class ForgetActivity extends BaseActivity {

	private Context context = this;
	@ViewInject(R.id.title_title)
	private TextView titleView;
	@ViewInject(R.id.et_mobile)
	private EditText mobileInput;
	@ViewInject(R.id.et_identify)
	private EditText identifyInput;
	@ViewInject(R.id.next_step)
	private Button nextStepButton;
	@ViewInject(R.id.get_indetify)
	private Button getCodeButton;
	/**
	 * Created in onCreate and handed to GetCodeObject, so it has to exist before initContent runs.
	 */
	private TipDialog dialog;

	LoginObject loginObject;
	/**
	 * Request code used to start step two and checked in onActivityResult.
	 */
	private static final int REQUEST_CHECK_SMS = 600;
    GetCodeObject getCodeObject;

    /**
     * Hands GetCodeObject the inputs and buttons it drives, with "resetpwd" as its action.
     */
    private void initContent() {
        getCodeObject = new GetCodeObject(context, dialog, mobileInput,
                identifyInput, nextStepButton, getCodeButton,
                "resetpwd");
        getCodeObject.ini();
    }

	public void finish(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode && requestCode == REQUEST_CHECK_SMS) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@OnClick(R.id.next_step)
	public void onClick(View v) {
		checkSmsCode();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		ViewUtils.inject(this);
		titleView.setText(getString(R.string.forget_password_title));
		dialog = new TipDialog(this);
		// Any LoginObject passed in is replaced in checkSmsCode before it is used.
		loginObject = (LoginObject) getIntent().getSerializableExtra("LoginObject");
		initContent();
	}

	@OnClick(R.id.back)
	public void onFinish(View v) {
		finish();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels the code countdown each time the screen returns to the front, including on
        // return from step two.
        getCodeObject.cancleTimer();
    }

	/**
	 * Stops at the first failed check with a toast: an empty number, then a number
	 * StringUtils.isMobileNumber rejects, then an empty code.
	 */
	private void checkSmsCode() {
		String mobile = mobileInput.getEditableText().toString();

		if (TextUtils.isEmpty(mobile)) {
			NetworkUtils.showToastRes(this, R.string.input_mobile);
			return;
		}
		if (!StringUtils.isMobileNumber(mobile)) {
			NetworkUtils.showToast(this, "请填写正确的手机号码");
			return;
		}
		String code = identifyInput.getEditableText().toString();

		if (TextUtils.isEmpty(code)) {
			NetworkUtils.showToastRes(this, R.string.input_identify);
			return;
		}

		loginObject = new LoginObject(mobile, code);
		// The button stays disabled until a callback re-enables it, which blocks repeat checks
		// while the request is running.
		nextStepButton.setEnabled(false);

		LoginHelper.signIn(context, loginObject, "checksms",
				new LoginHelper.LoginCallback() {
					@Override
					public void success() {
						try {
							dialog.dismiss();
							nextStepButton.setEnabled(true);
							getCodeObject.cancleTimer();
							Intent intent = new Intent(ForgetActivity.this,ForgetStep2Activity.class);
							intent.putExtra("LoginObject",loginObject);
							startActivityForResult(intent, REQUEST_CHECK_SMS);
						} catch (Exception e) {
						}
					}

					@Override
					public void error(String error) {
						try {
							dialog.dismiss();
							nextStepButton.setEnabled(true);
							// An empty error from the server is replaced with a fixed fallback
							// message.
							if (StringUtils.isEmpty(error)) {
								error = "验证码失效";
							}
							NetworkUtils.showToast(context, error);
						} catch (Exception e) {
						}
					}
				});
	}
}
