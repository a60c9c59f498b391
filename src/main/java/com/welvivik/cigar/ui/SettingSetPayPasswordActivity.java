/*
 * Sets the user's payment password after a phone check. init opens the verification screen, and
 * the mobile and code extras that come back under request code 10104 are kept. The same
 * GridPasswordView then collects the password twice by swapping its listener from first entry to
 * confirmation. A match submits code, mobile and password through AccountApi, while a mismatch
 * restarts both entries. On success the current user is marked as having a pay password and saved,
 * and the activity finishes with RESULT_OK.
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

public class SettingSetPayPasswordActivity extends BaseActivity {

    @ViewInject(R.id.title_title)
    private TextView titleView;
    @ViewInject(R.id.title)
    private TextView promptView;
    @ViewInject(R.id.password)
    private GridPasswordView passwordView;

    /**
     * Entry captured by the first listener and compared with confirmPassword; resetInput sets both
     * back to empty.
     */
    private String firstPassword;
    private String confirmPassword;
    /**
     * Both come from the verification result, must both be non-null before input starts, and are
     * sent with the password.
     */
    private String mobile;
    private String verifyCode;

    /**
     * Cast to Activity wherever a dialog or API call needs one.
     */
    private Context context = this;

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10104 is handled, and a non-OK result there closes the screen without
        // ever prompting for a password.
        switch (requestCode) {
            case 10104:
                if (resultCode == RESULT_OK) {
                    onMobileVerify(data);
                    return;
                }
                finish();
                break;

        }
    }

    public void init() {
        titleView.setText(getString(R.string.setting_set_pay_password_title));
        // Input is not armed yet; resetInput installs the first listener only after onMobileVerify
        // receives both extras.
        ActivityNavigator.openVerifyPayPassword(context);
    }

    @OnClick(R.id.title_left)
    public void onFinish(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Missing data or either missing extra leads to the retry dialog instead of input, so the
     * submit never runs with a null mobile or code.
     */
    public void onMobileVerify(Intent data) {
        if (data == null) {
            showRetryDialog("手机验证失败,重试?");
        } else {
            mobile = data.getStringExtra("mobile");
            verifyCode = data.getStringExtra("code");
            if (mobile != null && verifyCode != null) {
                resetInput();
            } else {
                showRetryDialog("手机验证失败,重试?");
            }
        }
    }

    /**
     * Cancel ends the screen with RESULT_CANCELED, and confirm reopens the verification screen so
     * the flow starts over.
     */
    public void showRetryDialog(String message) {
        final AlertDialog dialog = new AlertDialog(context);
        dialog.builder();
        dialog.setMessage(message);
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
                ActivityNavigator.openVerifyPayPassword(context);
            }
        });
        dialog.show();
    }

    /**
     * Clears both entries and the grid and rearms the first-entry listener; called when
     * verification succeeds and after a mismatch.
     */
    private void resetInput() {
        firstPassword = "";
        confirmPassword = "";
        promptView.setText("输入支付密码");
        passwordView.clearPassword();
        passwordView.setOnPasswordChangedListener(firstInputListener);
    }

    /**
     * Fires when the grid is full, stores the entry and hands the grid to confirmInputListener.
     * That field is read at call time, so it is already initialized even though it is declared
     * later.
     */
    private GridPasswordView.OnPasswordChangedListener firstInputListener = new GridPasswordView.OnPasswordChangedListener() {
        @Override
        public void onInputFinish(String psw) {
            firstPassword = psw;
            promptView.setText("重复输入支付密码");
            passwordView.clearPassword();
            passwordView.setOnPasswordChangedListener(confirmInputListener);
        }

        @Override
        public void onTextChanged(String psw) {

        }
    };

    private GridPasswordView.OnPasswordChangedListener confirmInputListener = new GridPasswordView.OnPasswordChangedListener() {
        @Override
        public void onInputFinish(String psw) {
            confirmPassword = psw;
            // Example: entries 123456 and 123465 differ, so an alert shows and resetInput restarts
            // from the first entry.
            if (firstPassword.equals(confirmPassword)) {
                final TipDialog loading = new TipDialog((Activity) context).showMessage(R.drawable.rotate_loading_white, "正在提交", false);
                AccountApi.setPayPassword((Activity) context, verifyCode, mobile, confirmPassword, new AccountApi.ResultCallback() {
                    @Override
                    public void error(String message) {
                        loading.dismiss();
                        // The retry prompt appears only after this error tip is hidden.
                        new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_alert_white, message, true, new TipDialog.OnHideListener() {
                            @Override
                            public void onHide() {
                                showRetryDialog("设置支付密码失败,重试?");
                            }
                        });
                    }

                    @Override
                    public void success(String message) {
                        loading.dismiss();
                        // The result, the user's pay_pwd flag of 1 and the saved user are set only
                        // once the success tip hides, just before finish.
                        new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white, "设置支付密码成功", true, new TipDialog.OnHideListener() {
                            @Override
                            public void onHide() {
                                setResult(RESULT_OK);
                                mApp.getCurrentUser().setPay_pwd(1);
                                mApp.getAccessTokenManager().saveUser(mApp.getCurrentUser(), false);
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

        @Override
        public void onTextChanged(String psw) {

        }
    };

}
