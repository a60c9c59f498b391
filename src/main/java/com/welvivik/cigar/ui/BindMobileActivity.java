/*
 * Binds a mobile number to the account using an SMS code, in one or two steps depending on whether
 * the user already has a password. GetCodeObject, built in initContent, handles the code request
 * for the mobile and code inputs. On submit the inputs are checked first. Then either bindPhone
 * calls "bindphone" and closes on success, or checkSmsCode calls "checksms" and opens
 * BindStep2Activity to set a password. A RESULT_OK from that step is passed up as this activity's
 * own result.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.GetCodeObject;
import com.welvivik.cigar.model.LoginObject;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class BindMobileActivity extends BaseActivity {

    /**
     * 1 when the signed-in user already has a password. It stays 0 when there is no user, which
     * sends the flow through the SMS check and the password step.
     */
    private int hasPassword;

    private TipDialog loadingDialog;

    private Context context = this;

    @ViewInject(R.id.get_indetify)
    private Button getCodeButton;

    @ViewInject(R.id.et_mobile)
    private EditText mobileInput;

    @ViewInject(R.id.et_identify)
    private EditText identifyInput;

    @ViewInject(R.id.title_title)
    private TextView titleView;

    @ViewInject(R.id.next_step)
    private Button nextButton;

    GetCodeObject getCodeObject;

    LoginObject loginObject;

    // 绑定下一步请求码
    private final static int REQUEST_CODE_BIND = 600;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        ViewUtils.inject(this);
        loadingDialog = new TipDialog(this);

        titleView.setText(getString(R.string.bind_mobile));

        initContent();
    }

    @OnClick(R.id.title_left)
    public void onFinish(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getCodeObject is not null here, because onCreate always creates it before onResume runs.
        // The code countdown is stopped each time the screen returns to the front.
        getCodeObject.cancleTimer();
    }

    @OnClick(R.id.next_step)
    public void onClick(View view) {
        validateAndSubmit();
    }

    /**
     * Checks run in order and stop at the first failure: empty mobile, badly formed mobile, then
     * empty code, each with its own message.
     */
    private void validateAndSubmit() {
        String mobile = mobileInput.getEditableText().toString();
        if (TextUtils.isEmpty(mobile)) {
            NetworkUtils.showMessage(context, R.string.input_mobile);
            return;
        }
        if (!StringUtils.isMobileNumber(mobile)) {
            NetworkUtils.showMessage(context, "请填写正确的手机号码");
            return;
        }
        String code = identifyInput.getEditableText().toString();
        if (TextUtils.isEmpty(code)) {
            NetworkUtils.showMessage(context, R.string.input_identify);
            return;
        }
        if (hasPassword == 1)
            bindPhone(mobile, code);
        else
            checkSmsCode(mobile, code);
    }


    private void checkSmsCode(String mobile, String code) {

        // 调用接口
        loginObject = new LoginObject(mobile, code);
        // The button stays disabled until one of the callbacks re-enables it, so a second tap
        // cannot send another request while one is pending.
        nextButton.setEnabled(false);
        LoginHelper.signIn(context, loginObject, "checksms",
                new LoginHelper.LoginCallback() {

                    @Override
                    public void success() {
                        try {
                            loadingDialog.dismiss();
                            nextButton.setEnabled(true);
                            // Stops the code countdown before leaving for the password step. The
                            // same LoginObject, holding mobile and code, is handed on, and the
                            // next screen fills in its password.
                            getCodeObject.cancleTimer();

                            // 跳转到下一步（输入密码绑定手机）
                            Intent intent = new Intent(BindMobileActivity.this,
                                    BindStep2Activity.class);
                            intent.putExtra("LoginObject", loginObject);
                            startActivityForResult(intent, REQUEST_CODE_BIND);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void error(String message) {
                        try {
                            loadingDialog.dismiss();
                            nextButton.setEnabled(true);
                            // A blank server message falls back to a generic invalid-code text.
                            if (StringUtils.isEmpty(message)) {
                                message = "验证码失效";
                            }
                            NetworkUtils.showMessage(context, message);
                        } catch (Exception e) {

                        }
                    }

                });
    }

    /**
     * 不需要设置密码，直接绑定手机
     */
    private void bindPhone(String mobile, String code) {
        // 调用接口
        loginObject = new LoginObject(mobile, code);
        nextButton.setEnabled(false);
        LoginHelper.signIn(context, loginObject, "bindphone",
                new LoginHelper.LoginCallback() {

                    @Override
                    public void success() {
                        try {
                            loadingDialog.dismiss();
                            nextButton.setEnabled(true);
                            getCodeObject.cancleTimer();

                            // Success shows a tip; RESULT_OK is set and the activity closed only
                            // when that tip hides.
                            loadingDialog.showMessageWithListener(R.drawable.ic_success_white,
                                    "绑定成功", true,
                                    new TipDialog.OnHideListener() {
                                        @Override
                                        public void onHide() {
                                            setResult(RESULT_OK);
                                            finish();//直接返回
                                        }
                                    });
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void error(String message) {
                        try {
                            loadingDialog.dismiss();
                            nextButton.setEnabled(true);
                            if (StringUtils.isEmpty(message)) {
                                message = "验证码失效";
                            }
                            NetworkUtils.showMessage(context, message);
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * 加载页面内容
     */
    private void initContent() {
        getCodeObject = new GetCodeObject(context, loadingDialog,
                mobileInput, identifyInput, nextButton, getCodeButton,
                "bindphone");
        getCodeObject.ini();
        // 绑定手机时，如果用户没有登录密码要先设置登录密码，否则不用设置登录密码
        if (mApp.getUser_2() != null) {
            hasPassword = mApp.getUser_2().getPassword();
        }
        // With a password already set there is no second step, so the button reads as completing
        // the bind.
        if (hasPassword == 1) {
            nextButton.setText(R.string.complete);
        }
    }

    public void finish(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the password step closes this screen with RESULT_OK; a
        // cancelled step leaves the user here to retry.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_BIND) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

}
