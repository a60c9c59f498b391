/*
 * Second step of a password reset: takes the new password twice and sends it together with the
 * number and code from the previous step. A text watcher keeps the submit button enabled only
 * while both fields hold the same text of at least six characters. submit repeats the checks, adds
 * a network check, stores both passwords on the LoginObject and calls LoginHelper.signIn with the
 * "resetpwd" action. On success a dialog is shown, and once it hides, RESULT_OK is set and the
 * screen closes, which lets ForgetActivity close too.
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

public class ForgetStep2Activity extends BaseActivity {

    private Context context = this;
    /**
     * Received from ForgetActivity under "LoginObject"; submit writes the passwords into it, so it
     * must be present.
     */
    LoginObject loginObject;
    @ViewInject(R.id.title_title)
    private TextView titleView;
    @ViewInject(R.id.et_password)
    private EditText passwordInput;
    @ViewInject(R.id.et_password2)
    private EditText password2Input;
    @ViewInject(R.id.submit)
    private Button submitButton;

    private TipDialog dialog;

    public void finish(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_step2);
        ViewUtils.inject(this);
        titleView.setText(getString(R.string.reset_password));
        loginObject = (LoginObject) getIntent().getSerializableExtra("LoginObject");
        dialog = new TipDialog((Activity) context);
        // The watcher is attached after injection, since it reads the injected fields.
        bindPasswordWatcher();
    }

    @OnClick(R.id.back)
    public void onFinish(View v) {
        finish();
    }

    /**
     * Runs its checks in order (empty password, empty confirmation, mismatch, no network), each
     * failure ending with a toast. Values are trimmed here but not in the watcher, so "abc123 "
     * and "abc123" disable the button yet would match here.
     */
    public void submit(View v) {
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            NetworkUtils.showToast(context, "请输入密码");
            return;
        }

        String password2 = password2Input.getText().toString().trim();
        if (TextUtils.isEmpty(password2)) {
            NetworkUtils.showToast(context, "请输入确认密码");
            return;
        }
        if (!password.equals(password2)) {
            NetworkUtils.showToast(context, "密码不一致");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(ForgetStep2Activity.this)) {
            NetworkUtils.showToastRes(context, R.string.network_not_connect);
            return;
        }
        // Disabled for the length of the request and re-enabled by either callback, so repeat taps
        // do not send twice.
        submitButton.setEnabled(false);
        loginObject.setPassword(password);
        loginObject.setPassword2(password2);
        dialog.showWithIcon(R.drawable.rotate_loading_white, R.string.loading, false);
        LoginHelper.signIn(context, loginObject, "resetpwd",
                new LoginHelper.LoginCallback() {

                    @Override
                    public void success() {
                        try {
                            dialog.dismiss();
                            submitButton.setEnabled(true);
                            // The same TipDialog instance that showed the loading state is reused
                            // for the success message.
                            dialog.showMessageWithListener(R.drawable.ic_success_white, "修改密码成功", true, new TipDialog.OnHideListener() {
                                @Override
                                public void onHide() {
                                    // RESULT_OK is set only after the success dialog hides;
                                    // ForgetActivity waits for it before closing itself.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void error(String error) {
                        try {
                            dialog.dismiss();
                            submitButton.setEnabled(true);
                            // An empty server error falls back to a fixed failure message.
                            if (StringUtils.isEmpty(error)) {
                                error = "修改密码失败";
                            }
                            NetworkUtils.showToast(context, error);
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * One watcher is shared by both fields, so editing either field re-evaluates both. For
     * example, "secret" in both enables the button, while "secre" in both (five characters) or
     * "secret" and "secreT" disable it.
     */
    private void bindPasswordWatcher() {
        TextWatcher tw = new TextWatcher() {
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
                String password = passwordInput.getEditableText().toString();
                String password2 = password2Input.getEditableText().toString();

                if (!TextUtils.isEmpty(password2) && !TextUtils.isEmpty(password)
                        && password2.length() >= 6 && password.length() >= 6 && password.equals(password2)) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        };
        passwordInput.addTextChangedListener(tw);
        password2Input.addTextChangedListener(tw);

    }

}
