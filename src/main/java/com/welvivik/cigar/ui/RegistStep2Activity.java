/*
 * Second registration step: collects a nickname and the password twice, checks nickname
 * availability as the user types, and submits through LoginHelper.signIn with the LoginObject from
 * step one under the "reg" scene. bindTextWatchers keeps the submit button disabled until all
 * three fields are filled, both passwords are at least 6 characters and they match. regist repeats
 * the emptiness and match checks, adds the nickname flag and a connectivity check, then disables
 * submit while the request runs. On success it sets RESULT_OK and finishes, which step one checks
 * in onActivityResult.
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
import android.widget.ImageView;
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

public class RegistStep2Activity extends BaseActivity {
	@ViewInject(R.id.title)
	private TextView titleView;
	@ViewInject(R.id.left)
	private Button leftButton;
	@ViewInject(R.id.right)
	private Button rightButton;
	@ViewInject(R.id.et_nickname)
	private EditText nicknameEdit;
	@ViewInject(R.id.can_reg)
	private ImageView canRegisterIcon;
	@ViewInject(R.id.et_password)
	private EditText passwordEdit;
	@ViewInject(R.id.et_repassword)
	private EditText repasswordEdit;
	@ViewInject(R.id.submit)
	private Button submitButton;
	@ViewInject(R.id.title_title)
	private TextView titleTitleView;
	private Context context = this;
	/**
	 * Starts true, so a submit before any availability reply is not blocked; only an error reply
	 * sets it false, and a later success sets it back.
	 */
	private boolean usernameValid = true;
	LoginObject loginObject;
	private TipDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_step2);
		ViewUtils.inject(this);
		titleTitleView.setText(getString(R.string.perfect_data));
		// regist writes the nickname and both passwords into this object from step one before
		// sending it.
		loginObject = (LoginObject) getIntent().getSerializableExtra("LoginObject");
		// context is this activity, so the cast always holds.
		loadingDialog = new TipDialog((Activity) context);
		bindTextWatchers();
	}

	public void finish(View view) {
		finish();
	}

	@OnClick(R.id.submit)
	public void onClick(View view) {
		regist();
	}

	@OnClick(R.id.title_finish)
	public void onFinish(View view) {
		finish();
	}

	public void checkUsername() {
		final String username = nicknameEdit.getEditableText().toString();

		// An empty nickname sends no request and leaves the icon and usernameValid unchanged.
		if (TextUtils.isEmpty(username)) {
			return;
		}
		LoginHelper.checkNicknameAvailable(context, username, new LoginHelper.LoginCallback() {

			@Override
			public void error(String msg) {
				try {
					// Replies can arrive after further typing; one is applied only if the field
					// still holds the nickname it checked, so a late reply for "ab" is ignored
					// once the field reads "abc".
					if (!username.equals(nicknameEdit.getEditableText().toString())) return;
					canRegisterIcon.setBackgroundResource(R.drawable.ic_del);
					usernameValid = false;
					NetworkUtils.showView(canRegisterIcon);
				} catch (Exception e) {
				}
			}

			@Override
			public void success() {
				try {
					if (!username.equals(nicknameEdit.getEditableText().toString())) return;
					canRegisterIcon.setBackgroundResource(R.drawable.ic_hook);
					usernameValid = true;
					NetworkUtils.showView(canRegisterIcon);
				} catch (Exception e) {
				}
			}
		});
	}

	public void regist() {
		String username = nicknameEdit.getEditableText().toString();
		String password = passwordEdit.getEditableText().toString();
		String password2 = repasswordEdit.getEditableText().toString();

		// Checks run in order and the first failure shows its toast; e.g. matching passwords with
		// a taken nickname reach the usernameValid check and report the nickname as taken.
		if (TextUtils.isEmpty(username)) {
			NetworkUtils.showToast(context, "请输入昵称");
			return;
		} else if (TextUtils.isEmpty(password)) {
			NetworkUtils.showToast(context, "请输入密码");
			return;
		} else if (TextUtils.isEmpty(password2)) {
			NetworkUtils.showToast(context, "请输入确认密码");
			return;
		} else if (!password2.equals(password)) {
			NetworkUtils.showToast(context, "密码不一致");
			return;
		} else if (!usernameValid) {
			NetworkUtils.showToast(context, "用户名已被注册");
			return;
		} else if (!NetworkUtils.isNetworkConnected(this)) {
			NetworkUtils.showToastRes(context, R.string.network_not_connect);
			return;
		}

		// Blocks a second submit while the request is pending; both callbacks enable it again.
		submitButton.setEnabled(false);

		loginObject.setNickname(username);
		loginObject.setPassword(password);
		loginObject.setPassword2(password2);

		loadingDialog.showWithIcon(R.drawable.rotate_loading_white, R.string.loading, false);
		LoginHelper.signIn(context, loginObject, "reg", new LoginHelper.LoginCallback() {

			@Override
			public void error(String msg) {
				try {
					loadingDialog.dismiss();
					submitButton.setEnabled(true);
					// An empty server message falls back to the register_fail string.
					msg = StringUtils.isEmpty(msg) ? context.getResources().getString(R.string.register_fail) : msg;
					NetworkUtils.showToast(context, msg);
				} catch (Exception e) {
				}
			}

			@Override
			public void success() {
				try {
					loadingDialog.dismiss();
					submitButton.setEnabled(true);
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
				}
			}
		});
	}

	private void bindTextWatchers() {
		// Starts disabled until the watcher sees a complete, valid form.
		submitButton.setEnabled(false);
		TextWatcher commentTextWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String username = nicknameEdit.getEditableText().toString();
				String password = passwordEdit.getEditableText().toString();
				String password2 = repasswordEdit.getEditableText().toString();

				// Example: "12345" typed twice keeps submit disabled because both are shorter than
				// 6, while "123456" twice with a nickname enables it; regist itself has no length
				// check and relies on this gate.
				if (TextUtils.isEmpty(password2) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)
						|| password2.length() < 6 || password.length() < 6 || !password.equals(password2)) {
					submitButton.setEnabled(false);
				} else {
					submitButton.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
		nicknameEdit.addTextChangedListener(commentTextWatcher);
		// A second watcher on the nickname sends one availability request per edit, on top of the
		// form check above.
		nicknameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				checkUsername();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		// Losing focus checks the nickname again even when the text did not change.
		nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					checkUsername();
				}
			}
		});
		passwordEdit.addTextChangedListener(commentTextWatcher);
		repasswordEdit.addTextChangedListener(commentTextWatcher);
	}
}
