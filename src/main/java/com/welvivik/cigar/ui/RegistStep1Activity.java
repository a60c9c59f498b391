/*
 * First registration step: the user enters a mobile number and a verification code, with
 * GetCodeObject handling the code request and its timer under the "reg" scene. Valid input starts
 * RegistStep2Activity for a result, passing a LoginObject built from both values. When step two
 * returns RESULT_OK, this screen reports RESULT_OK to its own caller, opens the related target
 * from its launching intent if one was given, and finishes.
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
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class RegistStep1Activity extends BaseActivity {
	@ViewInject(R.id.title_title)
	private TextView titleView;
	@ViewInject(R.id.title_edit)
	private TextView titleEditView;
	@ViewInject(R.id.et_mobile)
	private EditText mobileEdit;
	@ViewInject(R.id.get_indetify)
	private Button getCodeButton;
	@ViewInject(R.id.et_identify)
	private EditText identifyEdit;
	@ViewInject(R.id.next_step)
	private Button nextButton;
	private Context context = this;
	/**
	 * Ties the step-two launch to the check in onActivityResult.
	 */
	private static final int REQUEST_CODE_REGIST = 600;
	LoginObject loginObject;
	NotifyMsg.Relate relate;
	GetCodeObject getCodeObject;
	private TipDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_step1);
		ViewUtils.inject(this);

		titleView.setText(getString(R.string.register));
		titleEditView.setText(getString(R.string.login));

		loadingDialog = new TipDialog(this);
		// Replaced in checkInputAndNext before it is ever passed on, so the value read here is not
		// forwarded.
		loginObject = (LoginObject) getIntent().getSerializableExtra("LoginObject");
		relate = (NotifyMsg.Relate) getIntent().getSerializableExtra("relate");
		initContent();
	}

	private void initContent() {
		// Built after ViewUtils.inject, so the views it receives are the injected, non-null ones.
		getCodeObject = new GetCodeObject(context, loadingDialog, mobileEdit, identifyEdit, nextButton, getCodeButton, "reg");
		getCodeObject.ini();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a step two that was cancelled, leaves this screen open.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REGIST) {
			this.setResult(RESULT_OK);
			if (relate != null) {
				ActivityNavigator.openRelatedTarget(context, relate);
			}
			finish();
		}
	}

	@OnClick(R.id.next_step)
	public void onClick(View view) {
		checkInputAndNext();
	}

	private void checkInputAndNext() {
		String mobile = mobileEdit.getEditableText().toString();
		// The empty check runs first so isMobileNumber only sees non-empty text; each failure
		// shows a toast and returns before step two starts.
		if (TextUtils.isEmpty(mobile)) {
			NetworkUtils.showToastRes(this, R.string.input_mobile);
			return;
		} else {
			if (!StringUtils.isMobileNumber(mobile)) {
				NetworkUtils.showToast(this, "请填写正确的手机号码");
				return;
			}
		}

		String indetify = identifyEdit.getEditableText().toString();
		if (TextUtils.isEmpty(indetify)) {
			NetworkUtils.showToastRes(this, R.string.input_identify);
			return;
		}
        // The countdown stops before leaving, and onResume stops it again whenever this screen
        // comes back.
        getCodeObject.cancleTimer();
		Intent intent = new Intent(this, RegistStep2Activity.class);
		loginObject = new LoginObject(mobile, indetify);
		intent.putExtra("LoginObject", loginObject);
		startActivityForResult(intent, REQUEST_CODE_REGIST);
	}

	public void finish(View view) {
		finish();
	}

	@OnClick(R.id.title_finish)
	public void onFinish(View view) {
		finish();
	}

	@OnClick(R.id.right_button)
	public void onRegister(View view) {
		// The right-title button switches to phone-code login, carrying the same relate, and
		// closes this screen.
		LoginHelper.startLoginByPhoneCodeActivity(context, relate);
		finish();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // onResume always follows onCreate, so getCodeObject is already set, and every resume,
        // including the first, cancels the timer.
        getCodeObject.cancleTimer();
    }


}
