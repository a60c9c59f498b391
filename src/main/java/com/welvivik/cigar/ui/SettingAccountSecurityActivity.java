package com.welvivik.cigar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.ui.utils.AccountApi;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

/**
 * Account security, opened from MineEditInfoActivity: the login password (set or change), the
 * bound mobile (bind or unbind), third-party bindings, and the pay password (set, or change with
 * the find-password path inside). The user is fetched again on every resume, so the rows show the
 * state after returning from a child screen.
 */
public class SettingAccountSecurityActivity extends BaseActivity {

    @ViewInject(R.id.title_title)
    private TextView titleView;

    @ViewInject(R.id.security_login_password_state)
    private TextView loginPasswordState;

    @ViewInject(R.id.security_mobile_text)
    private TextView mobileText;

    @ViewInject(R.id.security_pay_password_state)
    private TextView payPasswordState;

    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_security);
        ViewUtils.inject(this);
        titleView.setText(R.string.setting_security_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        user = mApp.getUser_2();
        initContent();
        AccountApi.refreshUserInfo(gson, this, new AccountApi.ResultCallback() {
            @Override
            public void error(String res) {
            }

            @Override
            public void success(String res) {
                user = mApp.getUser_2();
                initContent();
            }
        });
    }

    /**
     * getPassword() and getPay_pwd() are 1 when that password is set; the mobile counts as bound
     * when the phone is not empty.
     */
    private void initContent() {
        if (user == null) {
            return;
        }
        loginPasswordState.setText(user.getPassword() == 1 ? R.string.setting_security_state_set
                : R.string.setting_security_state_unset);
        if (TextUtils.isEmpty(user.getPhone())) {
            mobileText.setText(R.string.setting_security_mobile_unbound);
        } else {
            mobileText.setText(user.getPhone());
        }
        payPasswordState.setText(user.getPay_pwd() == 1 ? R.string.setting_security_state_set
                : R.string.setting_security_state_unset);
    }

    @OnClick(R.id.title_left)
    public void onFinish(View v) {
        finish();
    }

    /**
     * SettingModifyPasswordActivity itself switches between "set" and "change" by getPassword().
     */
    @OnClick(R.id.security_login_password)
    public void onLoginPasswordClick(View v) {
        startActivity(new Intent(this, SettingModifyPasswordActivity.class));
    }

    @OnClick(R.id.security_mobile)
    public void onMobileClick(View v) {
        if (user == null) {
            return;
        }
        if (!TextUtils.isEmpty(user.getPhone())) {
            startActivity(new Intent(this, UnBindMobileActivity.class));
        } else {
            startActivity(new Intent(this, BindMobileActivity.class));
        }
    }

    @OnClick(R.id.security_third_bind)
    public void onThirdBindClick(View v) {
        startActivity(new Intent(this, SettingBindActivity.class));
    }

    @OnClick(R.id.security_pay_password)
    public void onPayPasswordClick(View v) {
        if (user == null) {
            return;
        }
        if (user.getPay_pwd() == 0) {
            ActivityNavigator.openSetPayPasswordPage(this);
        } else {
            ActivityNavigator.openEditPayPassword(this);
        }
    }
}
