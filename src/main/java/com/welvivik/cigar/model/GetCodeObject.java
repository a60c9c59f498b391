/*
 * Wires a phone field, a code field, a main button and a send-code button into one SMS
 * verification flow. ini() must be called once after construction to attach the listeners. Sending
 * first validates the phone number and checks the network, then asks LoginHelper for a code of the
 * given type. On success it starts a countdown in the shared mTimer, which cancleTimer stops from
 * the countdown's end or from outside.
 */
package com.welvivik.cigar.model;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.ui.utils.AppUtils;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

/**
 * 重用获取验证码的逻辑
 */
public class GetCodeObject {
	Context mContext;

	/**
	 * Countdown length in seconds. Each successful send builds a new timer from this value, so
	 * every countdown restarts at 90.
	 */
	long leftTime = 90;
	long EXPIRE_TIME = 90;
	CountDownTimer mTimer;
	EditText phone, code;
	TipDialog mTipDialog;
	Button mainBtn;
	Button getCodeBtn;
	String type;

	public GetCodeObject(Context context, TipDialog tipDialog, EditText phone,
			EditText code, Button mainBtn, Button getCodeBtn, String type) {
		this.mContext = context;
		this.mTipDialog = tipDialog;
		this.phone = phone;
		this.code = code;
		this.mainBtn = mainBtn;
		this.getCodeBtn = getCodeBtn;
		this.type = type;
	}

	/**
	 * Before the first successful send, mTimer is null, so the catch absorbs the failure and the
	 * send button is left unchanged.
	 */
	public void cancleTimer() {
		try {
			mTimer.cancel();
			getCodeBtn.setText(R.string.get_identify);
			getCodeBtn.setEnabled(true);
		} catch (Exception e) {

		}
	}

	/**
	 * Starts the main button disabled, so it stays off until the watcher sees valid input.
	 */
	public void ini() {
		mainBtn.setEnabled(false);
		// 手机号和验证码都填写后才可点击主按钮
		TextWatcher mTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String phoneText = phone.getText().toString().trim();
				String identifyText = code.getText().toString().trim();
				// Besides a non-empty phone, the trimmed code needs at least six characters. For
				// example, 12345 keeps the button off and 123456 turns it on.
				if (!TextUtils.isEmpty(identifyText)
						&& !TextUtils.isEmpty(phoneText)
						&& identifyText.length() >= 6)
					mainBtn.setEnabled(true);
				else
					mainBtn.setEnabled(false);
			}

		};
		phone.addTextChangedListener(mTextWatcher);
		code.addTextChangedListener(mTextWatcher);

		View.OnClickListener codeGetListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneStr = phone.getEditableText().toString();
				if (TextUtils.isEmpty(phoneStr)) {
					AppUtils.showToast(mContext, R.string.input_mobile);
					return;
				}
				if (!StringUtils.isMobileNumber(phoneStr)) {
					AppUtils.showToastText(mContext, "请填写正确的手机号码");
					return;
				}

				// 检查网络是否可用
				if (!AppUtils.isNetworkAvailable(mContext)) {
					AppUtils.showToast(mContext, R.string.network_not_connect);
					return;
				}

				mTipDialog.showWithIcon(R.drawable.rotate_loading_white,
						R.string.get_code_loading, false);
				LoginHelper.sendSmsCode(mContext, phoneStr, type,
						new LoginHelper.LoginCallback() {
							@Override
							public void success() {
								mTipDialog.showWithIcon(
										R.drawable.ic_success_white,
										R.string.get_code_success, true);
								// Runs for 90000 ms with a tick each second. A tick at 89500 ms
								// shows 89, because the integer division drops the fraction.
								mTimer = new CountDownTimer(leftTime * 1000,
										1000) {
									@Override
									public void onTick(
											long millisUntilFinished) {
										getCodeBtn.setText(millisUntilFinished
												/ 1000 + "秒后重发");
										getCodeBtn.setEnabled(false);
									}

									@Override
									public void onFinish() {
										cancleTimer();
									}
								};
								mTimer.start();

								((BaseActivity) mContext)
										.addOnFinishLitener(new BaseActivity.OnFinishListener() {
											@Override
											public void onFinish() {
											}
										});
							}

							@Override
							public void error(String msg) {
								// An empty server message falls back to the generic failure text;
								// any other message is shown as given.
								if (StringUtils.isEmpty(msg))
									mTipDialog.showWithIcon(
											R.drawable.ic_alert_white,
											R.string.get_code_fail, true);
								else
									mTipDialog.showMessage(
											R.drawable.ic_alert_white, msg, true);
							}
						});
			}
		};

		getCodeBtn.setOnClickListener(codeGetListener);
	}
}
