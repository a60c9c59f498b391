/*
 * Shows whether the account is bound to WeChat, QQ, Weibo and a mobile number, and binds or
 * unbinds each one. On every resume, `init()` refreshes the user from the server, and
 * `initContent` then restyles each button as bound or unbound. Until that first refresh succeeds,
 * `user` is null and every click handler returns early. Binding goes through `ThirdLoginObject`
 * login flows in bind mode. Unbinding either calls `unbind` directly or, when the cached user's
 * password flag is not 1, opens `UnBindStep2Activity`. After a successful bind or unbind, the
 * refresh runs again once the tip dialog hides.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.LoginObject;
import com.welvivik.cigar.model.ThirdLoginObject;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.ui.utils.AccountApi;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class SettingBindActivity extends BaseActivity {

    /**
     * Both the bind and the unbind mobile screens use this request code. The buttons are refreshed
     * on return by `onResume`, not by the result.
     */
    private static final int REQUEST_BIND_MOBILE = 1;
    private static final int REQUEST_UNBIND = 2;

    /**
     * These values are sent as `third_type` in the `LoginObject` when unbinding a third-party
     * account.
     */
    private static final String WX_TYPE = "wx";
    private static final String QQ_TYPE = "qq";
    private static final String SINA_TYPE = "sina";

    ThirdLoginObject thirdLoginObject;
    TipDialog tipDialog;

    private User user;

    @ViewInject(R.id.title_title)
    private TextView titleView;

    @ViewInject(R.id.title_left)
    private TextView leftView;

    @ViewInject(R.id.setting_btn_bind_weixin)
    private Button weixinButton;

    @ViewInject(R.id.setting_btn_bind_qq)
    private Button qqButton;

    @ViewInject(R.id.setting_btn_bind_weibo)
    private Button weiboButton;

    @ViewInject(R.id.setting_btn_bind_mobile)
    private Button mobileButton;

    private Context context;

    {
        // The instance initializer keeps the activity as a `Context`. The anonymous callbacks use
        // it, and `init` casts it back to `Activity`.
        context = this;
    }

    public void init() {
        // Errors are ignored. The buttons keep their previous look, and if no refresh has ever
        // succeeded, `user` stays null, so all the click handlers stay inactive.
        AccountApi.refreshUserInfo(gson, (Activity) context, new AccountApi.ResultCallback() {
            @Override
            public void error(String res) {
            }

            @Override
            public void success(String res) {
                // The refreshed user is read from the application object rather than parsed from
                // `res`. Only after that is the UI rebuilt.
                user = mApp.getUser_2();
                initContent();
            }
        });
    }

    public void initContent() {
        titleView.setText(R.string.setting_bind);
        // The third-party flags count as bound only when they equal 1. The mobile number counts as
        // bound when the phone string is non-empty.
        toggleBtn(weixinButton, user.getBindWeixin() == 1);
        toggleBtn(weiboButton, user.getBindWeibo() == 1);
        toggleBtn(qqButton, user.getBindQq() == 1);
        toggleBtn(mobileButton, !TextUtils.isEmpty(user.getPhone()));
    }

    @OnClick(R.id.setting_btn_bind_mobile)
    public void onBindMobileClick(View v) {
        if (user == null) {
            return;
        }
        // 如果已绑定 则解绑
        if (!TextUtils.isEmpty(user.getPhone())) {
            // A bound phone opens the unbind screen and an empty phone opens the bind screen, both
            // under the same request code.
            startActivityForResult(new Intent(SettingBindActivity.this, UnBindMobileActivity.class), REQUEST_BIND_MOBILE);
        } else {
            startActivityForResult(new Intent(SettingBindActivity.this, BindMobileActivity.class), REQUEST_BIND_MOBILE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bind);
        // `RESULT_OK` is set at once, and again in `onStop`, so the caller sees OK however this
        // screen is left.
        setResult(RESULT_OK);
        // Injection must come after `setContentView` so that the `@ViewInject` fields and
        // `@OnClick` handlers find their views.
        ViewUtils.inject(this);
        tipDialog = new TipDialog(this);

        thirdLoginObject = new ThirdLoginObject(this.context);
        // Bind mode and both callbacks are set before `ini()` is called at the end of `onCreate`.
        thirdLoginObject.setBind(true);

        thirdLoginObject.setUnBindCallback(new LoginHelper.LoginCallback() {
            @Override
            public void success() {
                tipDialog.showMessageWithListener(R.drawable.ic_success_white, "解绑成功", true,
                        new TipDialog.OnHideListener() {
                            @Override
                            public void onHide() {
                                // Once the success dialog hides, the user is fetched again so the
                                // button reflects the new binding state.
                                init();
                            }
                        });
            }

            @Override
            public void error(String res) {
                tipDialog.showMessage(R.drawable.ic_alert_white, res, true);
            }
        });

        thirdLoginObject.setBindCallback(new LoginHelper.LoginCallback() {
            @Override
            public void success() {
                tipDialog.showMessageWithListener(R.drawable.ic_success_white, "绑定成功", true,
                        new TipDialog.OnHideListener() {
                            @Override
                            public void onHide() {
                                init();
                            }
                        });
            }

            @Override
            public void error(String res) {
                tipDialog.showMessage(R.drawable.ic_alert_white, res, true);
            }
        });


        thirdLoginObject.ini();

    }

    @OnClick(R.id.title_left)
    public void onFinish(View v) {
        finish();

    }

    @OnClick(R.id.setting_btn_bind_qq)
    public void onQqClick(View v) {
        if (user == null) {
            return;
        }

        if (user.getBindQq() == 1) {

            final LoginObject loginObject = new LoginObject();
            loginObject.setThird_type(QQ_TYPE);

            // The password flag is read from the application's user, not from the `user` field.
            // When it is 1 the account is unbound at once; any other value sends the `LoginObject`
            // to `UnBindStep2Activity` instead.
            if(mApp.getUser_2().getPassword() == 1){
                thirdLoginObject.unbind(loginObject);
            }else {
                Intent intent = new Intent(this, UnBindStep2Activity.class);
                intent.putExtra("LoginObject", loginObject);
                startActivityForResult(intent,REQUEST_UNBIND);
            }

        } else {
            // For a QQ account that is not bound, the QQ login starts in bind mode, and its
            // outcome arrives through the bind callback set in `onCreate`.
            thirdLoginObject.qqLogin();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume also updates the buttons after returning from the mobile or
        // unbind screens.
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        setResult(RESULT_OK);
    }

    @OnClick(R.id.setting_btn_bind_weibo)
    public void onWeiboClick(View v) {
        if (user == null) {
            return;
        }

        // This follows the same flow as QQ, using the "sina" third type.
        if (user.getBindWeibo() == 1) {
            final LoginObject loginObject = new LoginObject();
            loginObject.setThird_type(SINA_TYPE);
            if(mApp.getUser_2().getPassword() == 1){
                thirdLoginObject.unbind(loginObject);
            }else {
                Intent intent = new Intent(this, UnBindStep2Activity.class);
                intent.putExtra("LoginObject", loginObject);
                startActivityForResult(intent,REQUEST_UNBIND);
            }
        } else {
            thirdLoginObject.weiboLogin();
        }


    }

    @OnClick(R.id.setting_btn_bind_weixin)
    public void onWeixinClick(View v) {
        if (user == null) {
            return;
        }

        // This follows the same flow as QQ, using the "wx" third type.
        if (user.getBindWeixin() == 1) {
            final LoginObject loginObject = new LoginObject();
            loginObject.setThird_type(WX_TYPE);
            if(mApp.getUser_2().getPassword() == 1){
                thirdLoginObject.unbind(loginObject);
            }else {
                Intent intent = new Intent(this, UnBindStep2Activity.class);
                intent.putExtra("LoginObject", loginObject);
                startActivityForResult(intent,REQUEST_UNBIND);
            }
        } else {
            thirdLoginObject.wechatLogin();
        }


    }

    /**
     * For a bound account the button gets a grey style and the unbind label; for an unbound one it
     * gets a green style and the bind label. For example, `toggleBtn(qqButton, true)` shows "解绑".
     * The boolean is also stored as the tag, though the click handlers here read `user` instead.
     */
    public void toggleBtn(Button b, boolean isBind) {
        b.setBackgroundResource(isBind ? R.drawable.selector_btn_grey_border :
                R.drawable.selector_btn_green_border);
        b.setTextColor(getResources().getColor(isBind ? R.color.selector_btn_grey_text :
                R.color.selector_btn_green_text));
        b.setText(isBind ? "解绑" : "绑定");
        b.setTag(isBind);
    }
}
