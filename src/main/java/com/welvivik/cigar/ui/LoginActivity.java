/*
 * Login screen for username and password, three social-login buttons and a switch to phone-code
 * login, with every login request delegated to a ThirdLoginObject. onCreate creates that object
 * and reads the relate value from the launching intent before initContent passes relate to it.
 * Opening phone-code login or registration passes relate on and closes this screen. A RESULT_OK
 * for request code 600 also closes it.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.model.ThirdLoginObject;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class LoginActivity extends BaseActivity
{
    @ViewInject(R.id.et_username)
    private EditText usernameEdit;
    @ViewInject(R.id.et_password)
    private EditText passwordEdit;
    @ViewInject(R.id.title_title)
    private TextView titleText;
    @ViewInject(R.id.title_edit)
    private TextView rightTitleText;

    /**
     * Only a RESULT_OK for this request code closes the screen.
     */
    private static final int REQUEST_CODE = 600;

    ThirdLoginObject thirdLogin;
    NotifyMsg.Relate relate;
    /**
     * The activity itself, used as the Context for login helpers and ThirdLoginObject.
     */
    private Context context = this;

    /**
     * onCreate calls this only after creating thirdLogin and reading relate, since both are used
     * here.
     */
    private void initContent() {
        thirdLogin.ini();
        thirdLogin.setRelate(relate);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    finish();
                    break;
            }
        }
    }

    @OnClick({R.id.login, R.id.forget, R.id.weixin, R.id.sina_weibo, R.id.qq, R.id.codeLogin})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // Username and password are trimmed, and an empty one shows a toast and returns
                // before any login call.
                String userName = usernameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    NetworkUtils.showToast(getApplicationContext(), "请输入用户名");
                    return;
                }
                String psw = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(psw)) {
                    NetworkUtils.showToast(getApplicationContext(), "请输入密码");
                    return;
                }
                thirdLogin.commonLogin(userName, psw);
                break;
            case R.id.forget:
                startActivity(new Intent(getApplicationContext(), ForgetActivity.class));
                break;
            case R.id.weixin:
                thirdLogin.wechatLogin();
                break;
            case R.id.sina_weibo:
                thirdLogin.weiboLogin();
                break;
            case R.id.qq:
                thirdLogin.qqLogin();
                break;
            case R.id.codeLogin:
                // Phone-code login replaces this screen instead of stacking on it.
                LoginHelper.startLoginByPhoneCodeActivity(context, relate);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // ViewUtils.inject fills the @ViewInject fields and binds the @OnClick methods, so it must
        // run before titleText is used.
        ViewUtils.inject(this);
        titleText.setText(this.getString(R.string.login));
        rightTitleText.setText(this.getString(R.string.register));
        thirdLogin = new ThirdLoginObject(context);
        // relate is null when the intent has no such extra, and it is passed on as is.
        relate = (NotifyMsg.Relate)this.getIntent().getSerializableExtra("relate");
        initContent();
    }

    @OnClick(R.id.title_left)
    public void onFinish(View view) {
        finish();
    }

    @OnClick(R.id.title_edit)
    public void onRegister(View view) {
        // Registration also replaces this screen and carries relate along.
        LoginHelper.startRegistStep1Activity(context, relate);
        finish();
    }
}
