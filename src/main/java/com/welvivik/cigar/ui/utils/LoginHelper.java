/*
 * Static helpers for account flows: opening the login, phone-code login and registration screens,
 * showing login prompts, and calling the SMS, nickname and sign-in endpoints. The network helpers
 * share one pattern. Each checks connectivity, builds query parameters (adding the stored token
 * only when the user is already logged in) and sends asynchronously through HttpUtilsHolder. It
 * then maps the JSON status field to LoginCallback.success or error. signIn also saves the
 * returned user and registers and binds push delivery, while getDeviceId supplies the imei value
 * sent with SMS requests.
 */
package com.welvivik.cigar.ui.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.LoginObject;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.ui.LoginActivity;
import com.welvivik.cigar.ui.LoginByPhoneCodeActivity;
import com.welvivik.cigar.ui.RegistStep1Activity;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.yzl.ciger.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {

    /**
     * Outcome of the SMS, nickname and sign-in requests; error may receive an empty string when
     * the code has no server message to pass on.
     */
    public interface LoginCallback{
        void success();
        void error(String msg);
    }

    /**
     * Returns the telephony device id when READ_PHONE_STATE is granted, otherwise the
     * Settings.Secure ANDROID_ID; an exception from either lookup also falls back to ANDROID_ID.
     * If no TelephonyManager is available the result stays the empty string.
     */
    public  static  String getDeviceId(Context context){
        String deviceId= "";
        TelephonyManager tm;
        // The telephony service is fetched from an application context: directly when context
        // already is the Application, otherwise via getApplicationContext.
        if(context instanceof Application){
            tm= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        }else{
            tm= (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        }
        try{
            if(tm!=null){
                // The permission is checked first because reading the telephony device id requires
                // READ_PHONE_STATE; the surrounding try covers a throw from either branch.
                int res = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                if(res != PackageManager.PERMISSION_GRANTED){
                    deviceId= android.provider.Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                            android.provider.Settings.Secure.ANDROID_ID);
                }else{
                    deviceId = tm.getDeviceId();
                }
            }

        }catch(Exception e){
            deviceId= android.provider.Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }


        return deviceId;
    }
    /**
     * Used by both dialogs' positive buttons; opens the phone-code login screen with no relate
     * extra.
     */
    public static final void openLogin(Context context){
        startLoginByPhoneCodeActivity(context, null);
    }

    /**
     * Starts LoginActivity with a null relate.
     */
    public static final void openRegister(Context context){
        startLoginActivity(context, null);
    }

    /**
     * Starts the first registration step with a null relate.
     */
    public static final void openRegisterStep1(Context context){
        startRegistStep1Activity(context, null);
    }

    /**
     * Shows a prompt asking the user to log in: cancel only dismisses, while the confirm button
     * dismisses and then opens the phone-code login via openLogin.
     */
    public static final void showLoginConfirmDialog(final Context context) {
        final AlertDialog dialog = new AlertDialog(context);
        dialog.builder();
        dialog.setMsg(context.getString(R.string.login_confirm_txt));
        dialog.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(context.getString(R.string.login_confirm_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openLogin(context);
            }
        });
        dialog.show();
    }

    /**
     * Same behaviour as showLoginConfirmDialog, but with the login-timeout message and the generic
     * confirm label on the positive button.
     */
    public static final void showLoginTimeoutDialog(final Context context) {
        final AlertDialog dialog = new AlertDialog(context);
        dialog.builder();
        dialog.setMsg(context.getString(R.string.login_timeout_txt));
        dialog.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(context.getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openLogin(context);
            }
        });
        dialog.show();
    }

    /**
     * relate is stored under the relate extra even when null, so the started screen can read it
     * back with that key.
     */
    public static final void startLoginActivity(Context context, NotifyMsg.Relate relate) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("relate", relate);
        context.startActivity(intent);
    }
    public static final void startRegistStep1Activity(Context context, NotifyMsg.Relate relate) {
        Intent intent = new Intent(context, RegistStep1Activity.class);
        intent.putExtra("relate", relate);
        context.startActivity(intent);
    }

    /**
     * Asks the server to send an SMS code to mobile, with type sent as the action parameter.
     * callback is optional: every outcome checks it for null before calling it. The key parameter
     * comes from NetworkUtils.getRequestKey computed over the same mobile.
     */
    public static final void sendSmsCode(final Context context, String mobile, String type, final LoginCallback callback) {

        // Without a network the callback is told network_not_connect synchronously and nothing is
        // sent.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.error(context.getResources().getString(R.string.network_not_connect));
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("phone", mobile);
        params.addQueryStringParameter("ver", "android_2.8");
        params.addQueryStringParameter("key", NetworkUtils.getRequestKey(context, mobile));
        // imei carries getDeviceId's result, which may be the telephony id, ANDROID_ID or an empty
        // string.
        params.addQueryStringParameter("imei", getDeviceId(context));
        params.addQueryStringParameter("action", type);
        final BaseApplication app = (BaseApplication) context.getApplicationContext();
        // The token is attached only for a logged-in user, and it is read from the login user
        // rather than from the token manager.
        if(app.getAccessTokenManager().isLoggedIn()) {
            params.addQueryStringParameter("token", app.getLoginUser().getToken());
        }
        HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, "http://data.appserver.example/app/sendsms.php", params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String content = responseInfo.result;
                if (!TextUtils.isEmpty(content)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(content);
                        // Both msg and status must be present: getString throws when either key is
                        // missing, and the catch then reports get_code_fail.
                        String msg = json.getString("msg");
                        String status = json.getString("status");
                        // Only a status equal to success, ignoring case, counts; any other status
                        // passes the server's msg to error.
                        if ("success".equalsIgnoreCase(status)) {
                            if (callback != null) {
                                callback.success();
                            }
                        } else {
                            if (callback != null) {
                                callback.error(msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.error(context.getResources().getString(R.string.get_code_fail));
                        }
                    }
                } else if (callback != null) {
                    callback.error(context.getResources().getString(R.string.get_code_fail));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.error(context.getResources().getString(R.string.get_code_fail));
                }
            }
        });
    }
    /**
     * Checks whether nickname can be registered. Only two outcomes reach the callback. success is
     * called when the reply has status success and a nickname field equal to success. error is
     * called with an empty string when that field holds anything else. No network, an HTTP
     * failure, an empty body, bad JSON, a non-success status or a missing nickname field produce
     * no callback at all.
     */
    public static final void checkNicknameAvailable(final Context context, String nickname, final LoginCallback callback) {

        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("ver", "android_2.8");
        params.addQueryStringParameter("nickname", nickname);
        final BaseApplication app = (BaseApplication) context.getApplicationContext();
        if(app.getAccessTokenManager().isLoggedIn()) {
            params.addQueryStringParameter("token", app.getLoginUser().getToken());
        }
        // The canreg action is fixed in the URL rather than added as a parameter.
        HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, "http://data.appserver.example/app/sign.php?action=canreg", params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String content = responseInfo.result;
                if (!TextUtils.isEmpty(content)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(content);
                        String status = json.getString("status");
                        if ("success".equalsIgnoreCase(status)) {
                            if(json.has("nickname")) {
                                String nicknameAvaliable = json.getString("nickname");
                                if ("success".equalsIgnoreCase(nicknameAvaliable)) {
                                    if (callback != null) {
                                        callback.success();
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.error("");
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Posts login or registration data to the sign endpoint, with action selecting the operation
     * in the URL. Only non-empty LoginObject fields are sent, so callers fill just the fields
     * their flow uses. The third-party fields are sent as logintype, openid, access_token and
     * tsecret.
     */
    public static final void signIn(final Context context, LoginObject loginUser, String action, final LoginCallback callback) {

        // Without a network the callback gets network_not_connect synchronously and no request is
        // made.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.error(context.getResources().getString(R.string.network_not_connect));
            }
            return;
        }

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(loginUser.getNickname())) {
            params.addQueryStringParameter("nickname", loginUser.getNickname());
        }
        if(!TextUtils.isEmpty(loginUser.getMobile())) {
            params.addQueryStringParameter("phone", loginUser.getMobile());
        }
        if(!TextUtils.isEmpty(loginUser.getCode())) {
            params.addQueryStringParameter("smscon", loginUser.getCode());
        }
        if(!TextUtils.isEmpty(loginUser.getPassword())) {
            params.addQueryStringParameter("password", loginUser.getPassword());
        }
        if(!TextUtils.isEmpty(loginUser.getPassword2())) {
            params.addQueryStringParameter("password2", loginUser.getPassword2());
        }
        if(!TextUtils.isEmpty(loginUser.getLoginname())) {
            params.addQueryStringParameter("loginname", loginUser.getLoginname());
        }
        if(!TextUtils.isEmpty(loginUser.getAvatar())) {
            params.addQueryStringParameter("avatar", loginUser.getAvatar());
        }
        if(!TextUtils.isEmpty(loginUser.getDevicetoken())) {
            params.addQueryStringParameter("devicetoken", loginUser.getDevicetoken());
        }
        if(!TextUtils.isEmpty(loginUser.getDevicetag())) {
            params.addQueryStringParameter("devicetag", loginUser.getDevicetag());
        }
        if(!TextUtils.isEmpty(loginUser.getDeviceos())) {
            params.addQueryStringParameter("deviceos", loginUser.getDeviceos());
        }
        params.addQueryStringParameter("ver", "android_2.8");
        if(!TextUtils.isEmpty(loginUser.getThird_type())) {
            params.addQueryStringParameter("logintype", loginUser.getThird_type());
        }
        if(!TextUtils.isEmpty(loginUser.getThird_openid())) {
            params.addQueryStringParameter("openid", loginUser.getThird_openid());
        }
        if(!TextUtils.isEmpty(loginUser.getThird_access_token())) {
            params.addQueryStringParameter("access_token", loginUser.getThird_access_token());
        }
        if(!TextUtils.isEmpty(loginUser.getThird_tsecret())) {
            params.addQueryStringParameter("tsecret", loginUser.getThird_tsecret());
        }
        String url = "http://data.appserver.example/app/sign.php?action=" + action;
        params.addQueryStringParameter("ver", "android_2.8");
        final BaseApplication app = (BaseApplication) context.getApplicationContext();
        if(app.getAccessTokenManager().isLoggedIn()) {
            params.addQueryStringParameter("token", app.getLoginUser().getToken());
        }
        HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String content = responseInfo.result;
                if (!TextUtils.isEmpty(content)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(content);
                        String status = json.getString("status");
                        // The success path needs context to be a BaseActivity, because it is cast
                        // for its gson here and cast to Activity again for bindPush.
                        if ("success".equalsIgnoreCase(status)) {
                            // optString gives an empty string rather than throwing when token is
                            // absent.
                            String jsonToken = json.optString("token");
                            User user = User.parseJson(((BaseActivity) context).gson, jsonToken, json);
                            // Saving the user, push registration and binding happen only when
                            // parsing yields a user, but callback.success is called either way.
                            if (user != null) {
                                app.getAccessTokenManager().saveUser(user);

                                // 登录，注册信鸽后台推送
                                XGPushManager.registerPush(context, new XGIOperateCallback() {
                                    @Override
                                    public void onFail(Object o, int i, String s) {
                                        NetworkUtils.log("XGPushManager.registerPush login onFail");
                                        NetworkUtils.log("XGPushManager.registerPush login code:" + i);
                                        NetworkUtils.log("XGPushManager.registerPush login message:" + s);
                                    }

                                    @Override
                                    public void onSuccess(Object o, int i) {
                                        NetworkUtils.log("XGPushManager.registerPush on login success");
                                    }
                                });

                                // The push token is read and stored right after registerPush is
                                // invoked, not inside its onSuccess. bindPush is then called with
                                // callbacks that ignore both results.
                                String xingeToken = XGPushConfig.getToken(context);
                                app.storeXingeToken(xingeToken);
                                AccountApi.bindPush((Activity) context, new AccountApi.ResultCallback() {
                                    @Override
                                    public void success(String data) {

                                    }

                                    @Override
                                    public void error(String msg) {

                                    }
                                });
                            }
                            if (callback != null) {
                                callback.success();
                            }
                        } else {
                            if (callback != null) {
                                // optString passes an empty string when the reply has no msg.
                                callback.error(json.optString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        // Parse errors, empty bodies and HTTP failures all report an empty error
                        // string, so the caller chooses the wording shown to the user.
                        if (callback != null) {
                            callback.error("");
                        }
                    }
                } else if (callback != null) {
                    callback.error("");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.error("");
                }
            }
        });
    }

    /**
     * Target of openLogin; passes relate as an extra like the other start methods.
     */
    public static final void startLoginByPhoneCodeActivity(Context context, NotifyMsg.Relate relate) {
        Intent intent = new Intent(context, LoginByPhoneCodeActivity.class);
        intent.putExtra("relate", relate);
        context.startActivity(intent);
    }
}
