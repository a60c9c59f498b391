/*
 * Changes the pay password in three steps on one `GridPasswordView`. The server first checks the
 * old password, then the user types a new one and repeats it. Each step swaps the view's listener
 * and prompt text, so the installed listener is the current step, and `resetInput` goes back to
 * the first. When the two new entries match, `changePayPassword` receives the old and confirmed
 * passwords. Success returns `RESULT_OK`, while any failure or mismatch starts again from the old
 * password. The forget link opens pay-password recovery and closes this screen.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.AccountApi;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.jungly.gridpasswordview.GridPasswordView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class SettingEditPayPasswordActivity extends BaseActivity {

    @ViewInject(R.id.title_title)
    private TextView titleView;

    @ViewInject(R.id.title)
    private TextView tipView;

    @ViewInject(R.id.password)
    private GridPasswordView passwordView;

    @ViewInject(R.id.forget)
    private TextView forgetView;

    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    private Context context;

    {
        // The instance initializer keeps the activity as a `Context`, which the listeners cast
        // back to `Activity` for their dialogs and API calls.
        context = this;
    }

    public void init() {
        titleView.setText(getString(R.string.setting_edit_pay_password_title));
        // Setup starts at step one; the forget link is shown here.
        resetInput();
        forgetView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password);
        // `init()` touches the injected views, so it must run after `ViewUtils.inject`.
        ViewUtils.inject(this);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.title_left)
    public void onFinish(View v) {
        // Leaving through the title bar reports `RESULT_CANCELED`.
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.forget)
    public void onForget(View v) {
        // 跳转到找回密码页面
        ActivityNavigator.openFindPayPassword(context);
        // This screen closes after opening recovery, so the user does not come back to a
        // half-finished change.
        finish();
    }

    /**
     * All three stored strings are cleared and the old-password listener is reinstalled. This runs
     * at startup and after every failure.
     */
    private void resetInput() {
        oldPassword = "";
        newPassword = "";
        confirmPassword = "";
        tipView.setText("输入旧支付密码");
        passwordView.clearPassword();
        passwordView.setOnPasswordChangedListener(oldPasswordListener);
    }

    private GridPasswordView.OnPasswordChangedListener oldPasswordListener = new GridPasswordView.OnPasswordChangedListener() {

        @Override
        public void onTextChanged(String str) {

        }

        @Override
        public void onInputFinish(final String str) {
            // The loading dialog is shown with `false` as its third argument and is dismissed in
            // both callbacks before any further dialog appears.
            final TipDialog loadingDialog = new TipDialog((Activity) context).showMessage(R.drawable.rotate_loading_white, "正在验证", false);
            AccountApi.verifyPayPassword((Activity) context, str, new AccountApi.ResultCallback() {
                @Override
                public void error(String res) {
                    loadingDialog.dismiss();
                    new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_alert_white, res, true, new TipDialog.OnHideListener() {
                        @Override
                        public void onHide() {
                            // After a failed check, the user retypes the old password once the
                            // error dialog hides.
                            resetInput();
                        }
                    });
                }

                @Override
                public void success(String res) {
                    loadingDialog.dismiss();
                    // The old password is stored only after the server accepts it, because
                    // `changePayPassword` needs it in the last step.
                    oldPassword = str;
                    tipView.setText("输入新支付密码");
                    passwordView.clearPassword();
                    passwordView.setOnPasswordChangedListener(newPasswordListener);
                }
            });
        }

    };

    private GridPasswordView.OnPasswordChangedListener newPasswordListener = new GridPasswordView.OnPasswordChangedListener() {

        @Override
        public void onTextChanged(String str) {

        }

        @Override
        public void onInputFinish(String str) {
            // The new password is not checked locally; it is only compared with the repeat entry.
            newPassword = str;
            tipView.setText("重复输入新支付密码");
            passwordView.clearPassword();
            passwordView.setOnPasswordChangedListener(confirmPasswordListener);
        }

    };

    private GridPasswordView.OnPasswordChangedListener confirmPasswordListener = new GridPasswordView.OnPasswordChangedListener() {

        @Override
        public void onTextChanged(String str) {

        }

        @Override
        public void onInputFinish(String str) {
            confirmPassword = str;
            // A mismatch restarts from step one, not from step two. For example, entering 123456
            // and then 123465 shows "重复密码不一致", and the old password must be verified again.
            if (newPassword.equals(confirmPassword)) {
                final TipDialog loadingDialog = new TipDialog((Activity) context).showMessage(R.drawable.rotate_loading_white, "正在提交", false);
                // `confirmPassword` is sent, which at this point equals `newPassword`.
                AccountApi.changePayPassword((Activity) context, oldPassword, confirmPassword, new AccountApi.ResultCallback() {
                    @Override
                    public void error(String res) {
                        loadingDialog.dismiss();
                        new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_alert_white, res, true, new TipDialog.OnHideListener() {
                            @Override
                            public void onHide() {
                                // A rejected change also sends the user back to the old-password
                                // step.
                                resetInput();
                            }
                        });
                    }

                    @Override
                    public void success(String res) {
                        loadingDialog.dismiss();
                        new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white, "修改成功", true, new TipDialog.OnHideListener() {
                            @Override
                            public void onHide() {
                                // `RESULT_OK` is set only when the success dialog hides, right
                                // before the screen closes.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                });
            } else {
                new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "重复密码不一致", true);
                resetInput();
            }
        }

    };


}
