/*
 * Resets the pay password after the user proves ownership of a mobile number. `init()` opens the
 * phone-verification screen as soon as the activity is created. A result for request code 10104
 * either carries "mobile" and "code" extras or, when it is not OK, closes this screen. With both
 * extras present, the user types a new password and repeats it on the `GridPasswordView`. Matching
 * entries go to `setPayPassword`; success marks the cached user as having a pay password and saves
 * it. Any failure offers a dialog to verify again or cancel.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.AccountApi;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.jungly.gridpasswordview.GridPasswordView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class SettingFindPayPasswordActivity extends BaseActivity {

    @ViewInject(R.id.title_title)
    private TextView titleView;

    @ViewInject(R.id.title)
    private TextView tipView;

    @ViewInject(R.id.password)
    private GridPasswordView passwordView;

    private String newPassword;
    private String confirmPassword;
    private String mobile;
    private String verifyCode;

    private Context context;

    {
        // The instance initializer keeps the activity as a `Context` for the dialogs and the API
        // calls made from the listeners.
        context = this;
    }

    public void init() {
        titleView.setText(getString(R.string.setting_find_pay_password_title));

        // 跳转到 验证手机页面
        ActivityNavigator.openVerifyPayPassword(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10104 is handled. A non-OK result closes the screen without any
        // dialog.
        if (requestCode == 10104) {
            if (resultCode == RESULT_OK) {
                onMobileVerify(data);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password);
        ViewUtils.inject(this);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.title_left)
    public void onFinish(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onMobileVerify(Intent data) {
        // A missing intent or a missing extra leads to the retry dialog instead of password entry.
        if (data == null) {
            showRetryDialog("手机验证失败,重试?");
            return;
        }

        mobile = data.getStringExtra("mobile");
        verifyCode = data.getStringExtra("code");

        if (mobile == null || verifyCode == null) {
            showRetryDialog("手机验证失败,重试?");
            return;
        }

        // Password entry starts only once both `mobile` and `verifyCode` are known. Before this,
        // no listener from this class is set on the view.
        resetInput();

    }

    private GridPasswordView.OnPasswordChangedListener firstListener = new GridPasswordView.OnPasswordChangedListener() {

        @Override
        public void onTextChanged(String str) {
        }

        @Override
        public void onInputFinish(String str) {
            // The first entry is stored and the view moves on to the repeat step.
            newPassword = str;
            tipView.setText("重复输入支付密码");
            passwordView.clearPassword();
            passwordView.setOnPasswordChangedListener(confirmListener);
        }
    };

    private GridPasswordView.OnPasswordChangedListener confirmListener = new GridPasswordView.OnPasswordChangedListener() {

        @Override
        public void onTextChanged(String str) {

        }

        @Override
        public void onInputFinish(String str) {
            confirmPassword = str;
            // On a mismatch, entry starts again from the first password, while `mobile` and
            // `verifyCode` are kept. For example, 111111 then 111112 shows "重复密码不一致" and asks
            // again without re-verifying the phone.
            if (newPassword.equals(confirmPassword)) {
                final TipDialog loadingDialog = new TipDialog((Activity) context).showMessage(R.drawable.rotate_loading_white, "正在提交", false);
                // The arguments are passed in the order `verifyCode`, `mobile`, new password.
                AccountApi.setPayPassword((Activity) context, verifyCode, mobile, confirmPassword, new AccountApi.ResultCallback() {
                    @Override
                    public void error(String res) {
                        loadingDialog.dismiss();
                        new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_alert_white, res, true, new TipDialog.OnHideListener() {
                            @Override
                            public void onHide() {
                                // After a server error, retrying goes back through phone
                                // verification, not just through password entry.
                                showRetryDialog("重置支付密码失败,重试?");
                            }
                        });
                    }

                    @Override
                    public void success(String res) {
                        loadingDialog.dismiss();
                        new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white, "重置支付密码成功", true, new TipDialog.OnHideListener() {
                            @Override
                            public void onHide() {
                                // Before closing, the cached user's `pay_pwd` flag is set to 1 and
                                // the user is saved through the access-token manager.
                                setResult(RESULT_OK);
                                mApp.getUser_2().setPay_pwd(1);
                                mApp.getAccessTokenManager().saveUser(mApp.getUser_2(), false);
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

    /**
     * `builder()` is called before any setter. Cancel ends with `RESULT_CANCELED`, and confirm
     * reopens verification, whose result comes back through `onActivityResult`.
     */
    public void showRetryDialog(final String title) {
        final AlertDialog dialog = new AlertDialog(context);
        dialog.builder();
        dialog.setMessage(title);
        dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        dialog.setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 跳转到 验证手机页面
                ActivityNavigator.openVerifyPayPassword(context);
            }
        });
        dialog.show();
    }


    /**
     * Both password entries are cleared and `firstListener` is installed again. The verified
     * `mobile` and `verifyCode` are left untouched.
     */
    private void resetInput() {
        newPassword = "";
        confirmPassword = "";
        tipView.setText("输入支付密码");
        passwordView.clearPassword();
        passwordView.setOnPasswordChangedListener(firstListener);
    }

}
