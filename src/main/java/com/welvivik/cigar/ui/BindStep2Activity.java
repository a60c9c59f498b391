/*
 * Second step of binding: takes the LoginObject carrying mobile and code from the previous screen,
 * asks for a password and submits it. The password box enables the complete button only once six
 * characters are entered. submit picks bindWithPassword, which calls "bindphone", when the object
 * has no third-party type, and bindThirdParty, which calls "bind", otherwise. Both end by setting
 * RESULT_OK and finishing after a success tip. BindMobileActivity reacts to that result by closing
 * too.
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
import com.welvivik.cigar.model.LoginObject;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class BindStep2Activity extends BaseActivity {

    private TipDialog loadingDialog;
    @ViewInject(R.id.et_password)
    private EditText passwordInput;
    @ViewInject(R.id.warn_view)
    private TextView warnView;
    @ViewInject(R.id.info_view)
    private TextView infoView;
    @ViewInject(R.id.complete)
    private Button completeButton;
    @ViewInject(R.id.title_title)
    private TextView titleView;

    private Context context = this;

    LoginObject loginObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_step2);
        ViewUtils.inject(this);
        titleView.setText(getString(R.string.bind));
        Intent inIntent = getIntent();
        // Reads the extra the previous step wrote under the same "LoginObject" key; submit needs
        // it to be present.
        loginObject = (LoginObject) inIntent
                .getSerializableExtra("LoginObject");
        // The tip dialog is given an Activity here, so context, which is this activity, is cast.
        loadingDialog = new TipDialog((Activity) context);
        // Installed after injection, because the watcher uses the bound passwordInput and
        // completeButton.
        setupPasswordWatcher();
    }

    @OnClick(R.id.title_left)
    public void onFinish(View view) {
        finish();
    }

    @OnClick(R.id.complete)
    public void submit(View view) {
        // A null or empty third-party type means a plain phone bind; TextUtils.isEmpty treats null
        // as empty.
        if (TextUtils.isEmpty(loginObject.getThird_type())) {
            bindWithPassword();
        } else {
            bindThirdParty();
        }
    }

    private void bindWithPassword() {
        // Trimmed, so a password made only of spaces counts as empty.
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            NetworkUtils.showMessage(context, "请输入密码");
            return;
        }
        // 调用接口
        completeButton.setEnabled(false);
        // The password is set on the same LoginObject that is passed to signIn.
        loginObject.setPassword(password);
        loadingDialog.showWithIcon(R.drawable.rotate_loading_white,
                R.string.loading, false);
        LoginHelper.signIn(context, loginObject, "bindphone",
                new LoginHelper.LoginCallback() {

                    @Override
                    public void success() {
                        try {
                            loadingDialog.dismiss();
                            completeButton.setEnabled(true);
                            // The loading tip is reused to show success; RESULT_OK is set only
                            // once it hides, and then the screen finishes.
                            loadingDialog.showMessageWithListener(R.drawable.ic_success_white, "绑定成功", true,
                                    new TipDialog.OnHideListener() {
                                        @Override
                                        public void onHide() {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    });
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void error(String message) {
                        try {
                            loadingDialog.dismiss();
                            completeButton.setEnabled(true);
                            // A blank server message is replaced by the bind_mobile_fail string
                            // resource.
                            if (StringUtils.isEmpty(message)) {
                                message = context.getResources().getString(
                                        R.string.bind_mobile_fail);
                            }
                            NetworkUtils.showMessage(context, message);
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * Same validation and callbacks as bindWithPassword; only the action name "bind" differs.
     */
    private void bindThirdParty() {
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            NetworkUtils.showMessage(context, "请输入密码");
            return;
        }
        // 调用接口
        completeButton.setEnabled(false);
        loginObject.setPassword(password);
        loadingDialog.showWithIcon(R.drawable.rotate_loading_white,
                R.string.loading, false);
        LoginHelper.signIn(context, loginObject, "bind",
                new LoginHelper.LoginCallback() {
                    @Override
                    public void success() {
                        try {
                            loadingDialog.dismiss();
                            completeButton.setEnabled(true);

                            loadingDialog.showMessageWithListener(R.drawable.ic_success_white, "绑定成功", true,
                                    new TipDialog.OnHideListener() {
                                        @Override
                                        public void onHide() {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    });
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void error(String message) {
                        try {
                            loadingDialog.dismiss();
                            completeButton.setEnabled(true);
                            if (StringUtils.isEmpty(message)) {
                                message = context.getResources().getString(
                                        R.string.bind_mobile_fail);
                            }
                            NetworkUtils.showMessage(context, message);
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /*
     * 监听密码输入框的改变
     */
    private void setupPasswordWatcher() {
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
                // Length is measured after trimming. "abc12" and "  abc12 " both have five
                // characters and disable the button, while "abc123" enables it.
                String content = s.toString().trim();
                // 密码至少6位
                if (TextUtils.isEmpty(content) || content.length() < 6) {
                    completeButton.setEnabled(false);
                } else {
                    completeButton.setEnabled(true);
                }
            }
        });
    }

    public void finish(View view) {
        finish();
    }

}
