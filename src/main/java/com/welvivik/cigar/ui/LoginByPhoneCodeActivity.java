/*
 * Login screen using a mobile number and a verification code, with the same three social-login
 * buttons as the username screen. GetCodeObject is handed the number and code fields, both
 * buttons, a loading dialog and the mode string "login", and is set up in initContent after
 * ThirdLoginObject. The login button sends the raw field texts to
 * ThirdLoginObject.commonLoginMobile. The links to username login and registration pass relate on
 * and close this screen.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.GetCodeObject;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.model.ThirdLoginObject;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class LoginByPhoneCodeActivity extends BaseActivity
{
    @ViewInject(R.id.title_edit)
    private TextView titleEditText;
    @ViewInject(R.id.login)
    private Button loginButton;
    @ViewInject(R.id.et_mobile)
    private EditText mobileEdit;
    @ViewInject(R.id.get_indetify)
    private Button getCodeButton;
    @ViewInject(R.id.et_identify)
    private EditText identifyEdit;

    /**
     * Only a RESULT_OK for this request code closes the screen.
     */
    private static final int REQUEST_CODE = 600;

    /**
     * Loading dialog handed to GetCodeObject in onCreate.
     */
    private TipDialog loadingDialog;

    ThirdLoginObject thirdLogin;
    GetCodeObject getCodeObject;
    NotifyMsg.Relate relate;
    private Context context = this;

    /**
     * Needs thirdLogin, getCodeObject and relate, which onCreate sets before calling it.
     */
    private void initContent() {
        thirdLogin.ini();
        thirdLogin.setRelate(relate);
        getCodeObject.ini();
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

    /**
     * Each social-login button maps to one ThirdLoginObject call; any other id does nothing.
     */
    @OnClick({R.id.weixin, R.id.sina_weibo, R.id.qq})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weixin:
                thirdLogin.wechatLogin();
                break;
            case R.id.sina_weibo:
                thirdLogin.weiboLogin();
                break;
            case R.id.qq:
                thirdLogin.qqLogin();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_phone_code);
        ViewUtils.inject(this);

        // The title's right-hand text shows the register label and opens registration.
        titleEditText.setText(this.getString(R.string.register));

        thirdLogin = new ThirdLoginObject(context);

        // context is this activity, so the cast holds.
        loadingDialog = new TipDialog((Activity)context);
        getCodeObject = new GetCodeObject(context, loadingDialog, mobileEdit, identifyEdit, loginButton, getCodeButton,"login");

        relate = (NotifyMsg.Relate)this.getIntent().getSerializableExtra("relate");
        initContent();
    }

    @OnClick(R.id.title_left)
    public void onFinish(View view) {
        finish();
    }


    @OnClick(R.id.login)
    public void onLogin(View view) {
        // Field texts are passed as typed, with no trimming or empty check here.
        String mobile = mobileEdit.getText().toString();
        String code = identifyEdit.getText().toString();
        thirdLogin.commonLoginMobile(mobile,code);
    }

    @OnClick(R.id.login_by_username)
    public void onNormalLogin(View view) {
        // Switching to username login replaces this screen and carries relate along.
        LoginHelper.startLoginActivity(context, relate);
        finish();
    }

    @OnClick(R.id.title_edit)
    public void onRegister(View view) {
        LoginHelper.startRegistStep1Activity(context,relate);
        finish();
    }
}
