package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.model.Address;
import com.welvivik.cigar.model.Gift;
import com.welvivik.cigar.model.GuaranteeCfg;
import com.welvivik.cigar.model.InviteData;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.model.SellerProfile;
import com.welvivik.cigar.model.SignData;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yzl.ciger.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only nested callback types and API classes, with no fields of its own. Each call reads the
 * token and the Gson instance from BaseApplication at the moment it runs, so a token change takes
 * effect on the next request.
 */
public class CigarApi {

    /**
     * Shared by the GiftApi methods and by postActionWithCallback, each of which calls only some
     * of these methods. loadIntegral answers through onJson, loadGift through onGift, and
     * placeGiftOrder and postActionWithCallback through success. All of them use error for every
     * failure.
     */
    public static interface GiftCallback {
        /**
         * Receives the Gift that loadGift builds from the response "data" object with the
         * application's Gson.
         */
        void onGift(Gift gift);

        /**
         * Gets either a localized string (no network, transport failure, empty body, unparsable
         * JSON) or the server's own "msg" text when status is not "success".
         */
        void error(String error);

        /**
         * Called by requests that return no data, such as placing a gift order or posting an
         * action. It receives a fixed confirmation literal, not server text.
         */
        void success(String error);


        /**
         * Receives the raw "data" object of a loadIntegral response. It is null when "data" is
         * missing or is not a JSON object, so implementations must check for that.
         */
        void onJson(JSONObject giftObj);
    }
    /**
     * Gift and points requests. All three methods send to the same integral.php endpoint and
     * differ only in their "action" and fields.
     */
    public static class GiftApi{


        /**
         * Loads the points home data ("shouye" action) and hands the unparsed "data" object to
         * callback.onJson. Nothing is cached, so every call makes a fresh request.
         */
        public static void loadIntegral(final Activity activity,
                                        final GiftCallback callback) {
            // The cast fails with ClassCastException unless the application class is
            // BaseApplication, which supplies the token manager used below.
            final BaseApplication application = (BaseApplication) activity
                    .getApplication();
            // When there is no connection no request is built, and the callback gets the network
            // tip string at once, on the calling thread.
            if (!AppUtils.isNetworkConnected(activity)) {
                callback.error(activity
                        .getString(R.string.tip_load_wifi_failure));
                return;
            }
            RequestParams params = new RequestParams();
            // The server selects its operation by this "action" value. The sign-in home call in
            // SignApi sends the same value to a different script.
            params.addQueryStringParameter("action", "shouye");

            // These three calls change the HttpUtils object returned by the holder, not this
            // request alone. Each method repeats them so that a setting made elsewhere cannot
            // carry over: cache expiry 0 disables caching, and both the connect and socket
            // timeouts become 8000 ms.
            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
            HttpUtilsHolder.getHttpUtils().configTimeout(8000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
            // The token is read from the application at call time. When no user is signed in,
            // whatever the token manager returns is sent as it is.
            params.addQueryStringParameter("token", application
                    .getAccessTokenManager().getToken());

            // The send is asynchronous, so this method returns before either callback method runs.
            // The body is expected to be a JSON object with "status" and, depending on the case,
            // "data" or "msg".
            HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
                    "http://data.app.example/app/integral.php", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            // Any transport-level failure, such as a timeout after 8000 ms,
                            // collapses to the generic unknown-error text. The HttpException and
                            // its message are not passed on.
                            callback.error(activity
                                    .getString(R.string.error_unknown));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String data = responseInfo.result;
                            // A null or empty body skips JSON parsing and goes to the else branch,
                            // which reports the generic error.
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject result = new JSONObject(data);
                                    // getString throws JSONException when "status" is missing, so
                                    // such a response ends in the catch below and the generic
                                    // error.
                                    String status = result.getString("status");
                                    // The match ignores case, so "SUCCESS" or "Success" also count
                                    // as success. Any other value, including an empty string,
                                    // takes the error branch.
                                    if ("success".equalsIgnoreCase(status)) {
                                        // optJSONObject returns null instead of throwing when
                                        // "data" is absent or not an object, and that null is
                                        // forwarded to onJson unchanged.
                                        JSONObject giftObj = result
                                                .optJSONObject("data");
                                        callback.onJson(giftObj);
                                    }else {
                                        // getString throws when "msg" is absent, so a failed
                                        // response without "msg" also reaches the catch and the
                                        // generic unknown-error text.
                                        String msg = result.getString("msg");
                                        if(msg==null){
                                            msg = activity
                                                    .getString(R.string.error_unknown);
                                        }
                                        callback.error(msg);
                                    }
                                } catch (JSONException e) {
                                    // Reached by malformed JSON or by a missing "status" or "msg"
                                    // key. The user sees the generic error and the parse detail is
                                    // dropped.
                                    callback.error(activity
                                            .getString(R.string.error_unknown));
                                }
                            } else
                                callback.error(activity
                                        .getString(R.string.error_unknown));
                        }
                    });

        }


        /**
         * Loads the details of one gift by id ("viewgift") and delivers a Gift model parsed with
         * the application's Gson.
         */
        public static void loadGift(final Activity activity, int id,
                                    final GiftCallback callback) {
            final BaseApplication application = (BaseApplication) activity
                    .getApplication();
            if (!AppUtils.isNetworkConnected(activity)) {
                callback.error(activity
                        .getString(R.string.tip_load_wifi_failure));
                return;
            }
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("action", "viewgift");
            // The int id is sent as its decimal string, for example 42 becomes "42".
            params.addQueryStringParameter("id", String.valueOf(id));

            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
            HttpUtilsHolder.getHttpUtils().configTimeout(8000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
            params.addQueryStringParameter("token", application
                    .getAccessTokenManager().getToken());

            HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
                    "http://data.app.example/app/integral.php", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            callback.error(activity
                                    .getString(R.string.error_unknown));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String data = responseInfo.result;
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject result = new JSONObject(data);
                                    String status = result.getString("status");
                                    if ("success".equalsIgnoreCase(status)) {
                                        JSONObject giftObj = result
                                                .optJSONObject("data");
                                        // The "data" object, which may be null, is handed to
                                        // Gift.getGiftFromJSONObject together with the
                                        // application's Gson. The Gift it returns goes to onGift.
                                        callback.onGift(Gift
                                                .getGiftFromJSONObject(
                                                        application.gson,
                                                        giftObj));
                                    } else {
                                        String msg = result.getString("msg");
                                        if (msg == null) {
                                            msg = activity
                                                    .getString(R.string.error_unknown);
                                        }
                                        callback.error(msg);
                                    }
                                } catch (JSONException e) {
                                    callback.error(activity
                                            .getString(R.string.error_unknown));
                                }
                            } else
                                callback.error(activity
                                        .getString(R.string.error_unknown));
                        }
                    });

        }

        /**
         * Places an order for gift id at the given delivery address ("giftorder"). On success the
         * callback gets a fixed confirmation literal, not the server's message.
         */
        public static void placeGiftOrder(final Activity activity, int id, Address address,
                                          final CigarApi.GiftCallback callback) {
            final BaseApplication application = (BaseApplication) activity
                    .getApplication();
            if (!AppUtils.isNetworkConnected(activity)) {
                callback.error(activity
                        .getString(R.string.tip_load_wifi_failure));
                return;
            }
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("action", "giftorder");
            // The server receives the gift id under "gid", whereas loadGift sends it under "id".
            params.addQueryStringParameter("gid", String.valueOf(id));
            // A null address field is sent as an empty string rather than being left out, so all
            // six keys are always present. The address object itself must not be null, or
            // getConsignee throws NullPointerException before anything is sent.
            params.addQueryStringParameter("consignee",address.getConsignee()==null?"":address.getConsignee());
            params.addQueryStringParameter("city",address.getCity()==null?"":address.getCity());
            params.addQueryStringParameter("province",address.getProvince()==null?"":address.getProvince());
            params.addQueryStringParameter("address",address.getAddress()==null?"":address.getAddress());
            params.addQueryStringParameter("zipcode",address.getZipcode()==null?"":address.getZipcode());
            params.addQueryStringParameter("tel",address.getTel()==null?"":address.getTel());

            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
            HttpUtilsHolder.getHttpUtils().configTimeout(8000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
            params.addQueryStringParameter("token", application
                    .getAccessTokenManager().getToken());

            HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
                    "http://data.app.example/app/integral.php", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            callback.error(activity
                                    .getString(R.string.error_unknown));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String data = responseInfo.result;
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject result = new JSONObject(data);
                                    String status = result.getString("status");
                                    if ("success".equalsIgnoreCase(status)) {
                                        // The success text is a fixed literal in the code. Any
                                        // "msg" the server sends with a success is ignored.
                                        callback.success("\u63d0\u4ea4\u6210\u529f");
                                    } else {
                                        String msg = result.getString("msg");
                                        if (msg == null) {
                                            msg = activity
                                                    .getString(R.string.error_unknown);
                                        }
                                        callback.error(msg);
                                    }
                                } catch (JSONException e) {
                                    callback.error(activity
                                            .getString(R.string.error_unknown));
                                }
                            } else
                                callback.error(activity
                                        .getString(R.string.error_unknown));
                        }
                    });
        }
    }

    /**
     * Callback for InviteApi. loadMyInviteCode answers through onInviteData and inputInviteCode
     * through success, and both use error for failures.
     */
    public static interface InviteCallback {
        void onInviteData(InviteData inviteData);

        void error(String error);

        void success(String error);
    }

    /**
     * Invite-code requests, both sent to the user_relation.php endpoint.
     */
    public static class InviteApi{



        /**
         * Fetches the current user's own invite data ("myinvitecode"), identified only by the
         * token.
         */
        public static void loadMyInviteCode(final Activity activity, final InviteCallback callback) {
            final BaseApplication application = (BaseApplication) activity
                    .getApplication();
            if (!AppUtils.isNetworkConnected(activity)) {
                callback.error(activity
                        .getString(R.string.tip_load_wifi_failure));
                return;
            }
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("action", "myinvitecode");

            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
            HttpUtilsHolder.getHttpUtils().configTimeout(8000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
            params.addQueryStringParameter("token", application
                    .getAccessTokenManager().getToken());

            HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
                    "http://data.app.example/app/user_relation.php", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            callback.error(activity
                                    .getString(R.string.error_unknown));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String data = responseInfo.result;
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject result = new JSONObject(data);
                                    String status = result.getString("status");
                                    if ("success".equalsIgnoreCase(status)) {
                                        JSONObject inviteDataObj = result.optJSONObject("data");
                                        // The "data" object, which may be null, is turned into an
                                        // InviteData with the application's Gson and passed on.
                                        callback.onInviteData(InviteData.getInviteDataFromJSONObject(application.gson,inviteDataObj));
                                    } else {
                                        String msg = result.getString("msg");
                                        if (msg == null) {
                                            msg = activity
                                                    .getString(R.string.error_unknown);
                                        }
                                        callback.error(msg);
                                    }
                                } catch (JSONException e) {
                                    callback.error(activity
                                            .getString(R.string.error_unknown));
                                }
                            } else
                                callback.error(activity
                                        .getString(R.string.error_unknown));
                        }
                    });
        }

        /**
         * Submits an invite code entered by the user ("inputinvitecode"). On success the callback
         * gets a fixed confirmation literal.
         */
        public static void inputInviteCode(final Activity activity, String invitecode,final  InviteCallback callback) {
            final BaseApplication application = (BaseApplication) activity
                    .getApplication();
            if (!AppUtils.isNetworkConnected(activity)) {
                callback.error(activity
                        .getString(R.string.tip_load_wifi_failure));
                return;
            }
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("action", "inputinvitecode");
            // The code is sent exactly as given, with no trimming or empty check, so checking the
            // input is left to the server.
            params.addQueryStringParameter("invitecode", invitecode);

            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
            HttpUtilsHolder.getHttpUtils().configTimeout(8000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
            params.addQueryStringParameter("token", application
                    .getAccessTokenManager().getToken());

            HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
                    "http://data.app.example/app/user_relation.php", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            callback.error(activity
                                    .getString(R.string.error_unknown));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String data = responseInfo.result;
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject result = new JSONObject(data);
                                    String status = result.getString("status");
                                    if ("success".equalsIgnoreCase(status)) {
                                        // A fixed literal is sent on success, in the same way as
                                        // in placeGiftOrder.
                                        callback.success("\u8f93\u5165\u9080\u8bf7\u7801\u6210\u529f");
                                    } else {
                                        String msg = result.getString("msg");
                                        if (msg == null) {
                                            msg = activity
                                                    .getString(R.string.error_unknown);
                                        }
                                        callback.error(msg);
                                    }
                                } catch (JSONException e) {
                                    callback.error(activity
                                            .getString(R.string.error_unknown));
                                }
                            } else
                                callback.error(activity
                                        .getString(R.string.error_unknown));
                        }
                    });
        }
    }


    /**
     * Callback for SignApi. Both of its methods deliver a SignData, so one screen can refresh from
     * either the home load or the sign-in result.
     */
    public static interface SignCallback {
        void onSignData(SignData signData);
        void error(String error);
    }

    /**
     * Daily sign-in requests, sent to the signin.php endpoint.
     */
    public static class SignApi{



        /**
         * Loads the sign-in page data. The "shouye" action is the same as in loadIntegral, but it
         * goes to signin.php, so only the endpoint tells the two apart.
         */
        public static void loadHome(final Activity activity, final SignCallback callback) {
            final BaseApplication application = (BaseApplication) activity
                    .getApplication();
            if (!AppUtils.isNetworkConnected(activity)) {
                callback.error(activity
                        .getString(R.string.tip_load_wifi_failure));
                return;
            }
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("action", "shouye");

            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
            HttpUtilsHolder.getHttpUtils().configTimeout(8000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
            params.addQueryStringParameter("token", application
                    .getAccessTokenManager().getToken());

            HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
                    "http://data.app.example/app/signin.php", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            callback.error(activity
                                    .getString(R.string.error_unknown));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String data = responseInfo.result;
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject result = new JSONObject(data);
                                    String status = result.getString("status");
                                    if ("success".equalsIgnoreCase(status)) {
                                        JSONObject signDataObj = result.optJSONObject("data");
                                        // The "data" object, which may be null, is parsed into
                                        // SignData with the application's Gson.
                                        callback.onSignData(SignData.getSignDataFromJSONObject(application.gson,signDataObj));
                                    } else {
                                        String msg = result.getString("msg");
                                        if (msg == null) {
                                            msg = activity
                                                    .getString(R.string.error_unknown);
                                        }
                                        callback.error(msg);
                                    }
                                } catch (JSONException e) {
                                    callback.error(activity
                                            .getString(R.string.error_unknown));
                                }
                            } else
                                callback.error(activity
                                        .getString(R.string.error_unknown));
                        }
                    });
        }


        /**
         * Performs a sign-in with the option the user picked. The response is parsed into the same
         * SignData as loadHome, so the caller can redraw with the result.
         */
        public static void signIn(final Activity activity, int selectId,final  SignCallback callback) {
            final BaseApplication application = (BaseApplication) activity
                    .getApplication();
            if (!AppUtils.isNetworkConnected(activity)) {
                callback.error(activity
                        .getString(R.string.tip_load_wifi_failure));
                return;
            }
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("action", "signin");
            // selectId travels under the key "click_focus" as a decimal string.
            params.addQueryStringParameter("click_focus", String.valueOf(selectId));

            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
            HttpUtilsHolder.getHttpUtils().configTimeout(8000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
            params.addQueryStringParameter("token", application
                    .getAccessTokenManager().getToken());

            HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
                    "http://data.app.example/app/signin.php", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            callback.error(activity
                                    .getString(R.string.error_unknown));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String data = responseInfo.result;
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject result = new JSONObject(data);
                                    String status = result.getString("status");
                                    if ("success".equalsIgnoreCase(status)) {
                                        JSONObject signDataObj = result.optJSONObject("data");
                                        // Parsed exactly as in loadHome, so a successful sign-in
                                        // returns the updated page state.
                                        callback.onSignData(SignData.getSignDataFromJSONObject(application.gson,signDataObj));
                                    } else {
                                        String msg = result.getString("msg");
                                        if (msg == null) {
                                            msg = activity
                                                    .getString(R.string.error_unknown);
                                        }
                                        callback.error(msg);
                                    }
                                } catch (JSONException e) {
                                    callback.error(activity
                                            .getString(R.string.error_unknown));
                                }
                            } else
                                callback.error(activity
                                        .getString(R.string.error_unknown));
                        }
                    });
        }
    }

    /**
     * Callback for loadUserShop: one parsed SellerProfile on success, or an error text.
     */
    public static interface SellerCallback {
        void onSellerProfile(SellerProfile sellerProfile);
        void error(String error);
    }

    /**
     * Adds no methods, so any SellerProfileCallback can be passed where a SellerCallback is
     * expected, as getSellerProfile does.
     */
    public static interface SellerProfileCallback extends SellerCallback {
    }

    /**
     * Seller profile access that reuses MiscApi.loadUserShop.
     */
    public static class SellerApi {
        /**
         * The seller profile of a user comes from the same getUserShop request as
         * MiscApi.loadUserShop.
         */
        public static void getSellerProfile(Activity activity, int sellerId, SellerProfileCallback callback) {
            MiscApi.loadUserShop(activity, sellerId, callback);
        }
    }


    /**
     * Success and error callback for requests without a payload, used by submitAuth.
     */
    public static interface StatusCallback {
        void success(String msg);
        void error(String error);
    }

    /**
     * Member verification requests, sent to the member.php endpoint.
     */
    public static class AuthApi{
        /**
         * Submits a verification application ("submitauth") made of contact details, an auth title
         * and type, the uploaded file list and a self-description. On success the callback gets a
         * fixed confirmation literal.
         */
        public static void submitAuth(Activity activity,
                                      String realname,
                                      String mobile,
                                      String wechat,
                                      String qq,
                                      String address,
                                      String bmTitle,
                                      String bmType,
                                      String upfiles,
                                      String aboutMe,
                                      final StatusCallback callback){

            final BaseApplication application = (BaseApplication) activity
                    .getApplication();
            if (!AppUtils.isNetworkConnected(activity)) {
                callback.error(activity
                        .getString(R.string.tip_load_wifi_failure));
                return;
            }

            RequestParams params = new RequestParams();
            params.addQueryStringParameter("action", "submitauth");

            // Some keys differ from the parameter names: wechat goes as "weixin", bmTitle as
            // "auth_title", bmType as "auth_type" and aboutMe as "about_me". Keep these pairings
            // when adding fields.
            params.addQueryStringParameter("realname", realname);
            params.addQueryStringParameter("mobile", mobile);
            params.addQueryStringParameter("weixin", wechat);
            params.addQueryStringParameter("qq", qq);
            params.addQueryStringParameter("address", address);
            params.addQueryStringParameter("auth_title", bmTitle);
            params.addQueryStringParameter("auth_type", bmType);
            // upfiles is passed on as one string. Its format is whatever the caller built from
            // earlier uploads, and this method does not check it.
            params.addQueryStringParameter("upfiles", upfiles);
            params.addQueryStringParameter("about_me", aboutMe);



            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
            HttpUtilsHolder.getHttpUtils().configTimeout(8000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
            params.addQueryStringParameter("token", application
                    .getAccessTokenManager().getToken());

            // activity is read inside the anonymous callback, so it must stay effectively final.
            // Reassigning the parameter would stop this from compiling.
            HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
                    "http://data.app.example/app/member.php", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            callback.error(activity
                                    .getString(R.string.error_unknown));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String data = responseInfo.result;
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject result = new JSONObject(data);
                                    String status = result.getString("status");
                                    if ("success".equalsIgnoreCase(status)) {
                                        // The success text is a fixed literal, and any server
                                        // "msg" is ignored.
                                        callback.success("\u63d0\u4ea4\u6210\u529f");
                                    } else {
                                        String msg = result.getString("msg");
                                        if (msg == null) {
                                            msg = activity
                                                    .getString(R.string.error_unknown);
                                        }
                                        callback.error(msg);
                                    }
                                } catch (JSONException e) {
                                    callback.error(activity
                                            .getString(R.string.error_unknown));
                                }
                            } else
                                callback.error(activity
                                        .getString(R.string.error_unknown));
                        }
                    });

        }
    }

    /**
     * Callback for loadCashDepositCfg: a parsed GuaranteeCfg, or an error text.
     */
    public static interface GuaranteeCallback {
        void onGuaranteeCfg(GuaranteeCfg guaranteeCfg);
        void error(String error);
    }

    /**
     * Success and error callback used by the coupon methods and by the MessageCallback overload of
     * postActionWithCallback. The success text may be empty (redeemCoupon) or come from the server
     * (submitCouponAction with an action).
     */
    public static interface MessageCallback {
        void success(String message);
        void error(String error);
    }

    /**
     * Callback for startCoupon, with no error method: every failure turns into onNoCoupon.
     */
    public static interface CouponCallback {
        /**
         * domain carries the response's "image" value, path its "action" value, and isPressBack
         * its "needBindPhone" integer.
         */
        void onCoupon(String domain,String path,int isPressBack);
        /**
         * Called whether the server reports no coupon or the request fails, so the caller cannot
         * tell these cases apart.
         */
        void onNoCoupon();
    }

    /**
     * Callback for loadDepositCfg: the payment entries to show and to hide, in server order, or an
     * error text.
     */
    public static interface PaymentCallback {
        void onPayments(ArrayList<String> showPayments, ArrayList<String> hidePayments);
        void error(String error);
    }

    /**
     * Callback for loadLevitate. It has no error method, so any failure shows up as onNoRelate.
     */
    public static interface RelateCallback {
        void onNoRelate();
        void onRelate(NotifyMsg.Relate relate);
    }



    /**
     * Assorted requests to member.php, account.php, coupon.php, _sundry.php and integral.php. The
     * coupon and notice methods take a plain Context and use getApplicationContext, while the
     * others need an Activity.
     */
    public static class MiscApi {


        /**
         * Loads the deposit configuration ("cashDepositCfg") and parses it into a GuaranteeCfg.
         * Unlike loadUserShop, it rejects a success that has no "data".
         */
        public static void loadCashDepositCfg(final Activity activity,
                                              final GuaranteeCallback callback) {
            final BaseApplication application = (BaseApplication) activity
                    .getApplication();
            if (!AppUtils.isNetworkConnected(activity)) {
                callback.error(activity
                        .getString(R.string.tip_load_wifi_failure));
                return;
            }
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("action", "cashDepositCfg");

            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
            HttpUtilsHolder.getHttpUtils().configTimeout(8000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
            params.addQueryStringParameter("token", application
                    .getAccessTokenManager().getToken());

            // The endpoint string already has a query part, so the request parameters are added to
            // a URL that already contains "?".
            HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
                    "http://data.app.example/app/member.php?&ver=android_2.8", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            callback.error(activity
                                    .getString(R.string.error_unknown));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String data = responseInfo.result;
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject result = new JSONObject(data);
                                    String status = result.getString("status");
                                    if ("success".equalsIgnoreCase(status)) {
                                        JSONObject cfgObj = result
                                                .optJSONObject("data");
                                        // A success without a "data" object is treated as a
                                        // failure here, so onGuaranteeCfg never receives a parse
                                        // of null.
                                        if(cfgObj != null) {
                                            callback.onGuaranteeCfg(
                                                    GuaranteeCfg.getGuaranteeCfgFromJSONObject(application.gson, cfgObj));
                                        }else
                                            callback.error(activity
                                                    .getString(R.string.error_unknown));
                                    } else {
                                        String msg = result.getString("msg");
                                        if (msg == null) {
                                            msg = activity
                                                    .getString(R.string.error_unknown);
                                        }
                                        callback.error(msg);
                                    }
                                } catch (JSONException e) {
                                    callback.error(activity
                                            .getString(R.string.error_unknown));
                                }
                            } else
                                callback.error(activity
                                        .getString(R.string.error_unknown));
                        }
                    });

        }

        /**
         * Loads which payment entries to show or hide ("depositcfg2") and turns the two JSON
         * arrays into string lists.
         */
        public static void loadDepositCfg(final Activity activity,
                                          final PaymentCallback callback) {
            final BaseApplication application = (BaseApplication) activity
                    .getApplication();
            if (!AppUtils.isNetworkConnected(activity)) {
                callback.error(activity
                        .getString(R.string.tip_load_wifi_failure));
                return;
            }
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("action", "depositcfg2");

            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
            HttpUtilsHolder.getHttpUtils().configTimeout(8000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
            params.addQueryStringParameter("token", application
                    .getAccessTokenManager().getToken());

            HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
                    "http://data.app.example/app/account.php?&ver=android_2.8", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            callback.error(activity
                                    .getString(R.string.error_unknown));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String data = responseInfo.result;
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject result = new JSONObject(data);
                                    String status = result.getString("status");
                                    if ("success".equalsIgnoreCase(status)) {
                                        JSONObject cfgObj = result
                                                .optJSONObject("data");
                                        // The return leaves onSuccess at once, so onPayments is
                                        // not called after this error.
                                        if (cfgObj == null) {
                                            callback.error(activity
                                                    .getString(R.string.error_unknown));
                                            return;
                                        }
                                        // Both lists start empty and are always passed on. A
                                        // missing array therefore arrives as an empty list, never
                                        // as null.
                                        ArrayList<String> showPayments = new ArrayList<String>();
                                        ArrayList<String> hidePayments = new ArrayList<String>();

                                        JSONArray showPaymentArr = cfgObj
                                                .optJSONArray("showPayment");
                                        // A missing key or a non-array value gives null from
                                        // optJSONArray, and that list stays empty. For example,
                                        // {"showPayment":["a","b"]} with no "hidePayment" yields
                                        // show [a, b] and hide [].
                                        if (showPaymentArr != null
                                                && showPaymentArr.length() > 0) {
                                            for (int i = 0; i < showPaymentArr
                                                    .length(); i++) {
                                                // optString gives "" for a JSON null entry and the
                                                // text form of a non-string value, so the list keeps
                                                // one entry per array slot.
                                                String showPayment = showPaymentArr
                                                        .optString(i);
                                                showPayments.add(showPayment);
                                            }

                                        }
                                        JSONArray hidePaymentArr = cfgObj
                                                .optJSONArray("hidePayment");
                                        if (hidePaymentArr != null
                                                && hidePaymentArr.length() > 0) {
                                            for (int i = 0; i < hidePaymentArr
                                                    .length(); i++) {
                                                String hidePayment = hidePaymentArr
                                                        .optString(i);
                                                hidePayments.add(hidePayment);
                                            }

                                        }
                                        callback.onPayments(showPayments,
                                                hidePayments);
                                    } else {
                                        String msg = result.getString("msg");
                                        if (msg == null) {
                                            msg = activity
                                                    .getString(R.string.error_unknown);
                                        }
                                        callback.error(msg);
                                    }
                                } catch (JSONException e) {
                                    callback.error(activity
                                            .getString(R.string.error_unknown));
                                }
                            } else
                                callback.error(activity
                                        .getString(R.string.error_unknown));
                        }
                    });

        }

        /**
         * Fetches the shop profile of the user with id seller_id ("getUserShop" on member.php).
         * SellerApi.getSellerProfile relies on it as well.
         */
        public static void loadUserShop(final Activity activity,
                                        int seller_id, final SellerCallback callback) {
            final BaseApplication application = (BaseApplication) activity
                    .getApplication();
            if (!AppUtils.isNetworkConnected(activity)) {
                callback.error(activity
                        .getString(R.string.tip_load_wifi_failure));
                return;
            }
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("action", "getUserShop");
            // The seller id is sent under "uid" as a decimal string.
            params.addQueryStringParameter("uid", String.valueOf(seller_id));

            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
            HttpUtilsHolder.getHttpUtils().configTimeout(8000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
            params.addQueryStringParameter("token", application
                    .getAccessTokenManager().getToken());

            HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
                    "http://data.app.example/app/member.php", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            callback.error(activity
                                    .getString(R.string.error_unknown));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String data = responseInfo.result;
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject result = new JSONObject(data);
                                    String status = result.getString("status");
                                    if ("success".equalsIgnoreCase(status)) {
                                        JSONObject sellerObj = result
                                                .optJSONObject("data");

                                        // Unlike loadCashDepositCfg, a missing "data" is not
                                        // checked here: null is handed to
                                        // getSellerProfileFromJSONObject, and what that produces
                                        // goes to onSellerProfile.
                                        callback.onSellerProfile(
                                                        SellerProfile
                                                                .getSellerProfileFromJSONObject(
                                                                        application.gson,
                                                                        sellerObj));
                                    } else {
                                        String msg = result.getString("msg");
                                        if (msg == null) {
                                            msg = activity
                                                    .getString(R.string.error_unknown);
                                        }
                                        callback.error(msg);
                                    }
                                } catch (JSONException e) {
                                    callback.error(activity
                                            .getString(R.string.error_unknown));
                                }
                            } else
                                callback.error(activity
                                        .getString(R.string.error_unknown));
                        }
                    });
        }


        /**
         * Asks coupon.php ("start") whether a coupon card should be shown. Every failure path,
         * including no network, ends in onNoCoupon, so the caller only has to handle show or don't
         * show.
         */
        public static void startCoupon(final Context context, final CouponCallback callback) {
            // The application comes from getApplicationContext, so any Context works here,
            // including a Service or the application itself.
            final BaseApplication application = (BaseApplication) context
                    .getApplicationContext();
            // With no connection it reports "no coupon" instead of an error, so nothing is shown
            // to the user.
            if (!AppUtils.isNetworkConnected(context)) {
                callback.onNoCoupon();
                return;
            }
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("action", "start");

            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
            HttpUtilsHolder.getHttpUtils().configTimeout(8000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
            params.addQueryStringParameter("token", application
                    .getAccessTokenManager().getToken());



            HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
                    "http://data.app.example/app/coupon.php", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            callback.onNoCoupon();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String data = responseInfo.result;
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject result = new JSONObject(data);
                                    String status = result.getString("status");
                                    if ("success".equalsIgnoreCase(status)) {
                                        JSONObject couponObj = result
                                                .optJSONObject("data");
                                        if (couponObj == null) {
                                            callback.onNoCoupon();
                                            return;
                                        }
                                        // optString returns "" for a missing key, which the
                                        // emptiness check below treats as no coupon.
                                        String domain = couponObj
                                                .optString("image");
                                        String path = couponObj
                                                .optString("action");
                                        // optInt returns 0 when "needBindPhone" is missing or not
                                        // numeric, so the default value passed on is 0.
                                        int isPressBack = couponObj
                                                .optInt("needBindPhone");

                                        // Both strings must be non-empty to show the coupon. For
                                        // example, image "x" with action "" leads to onNoCoupon,
                                        // while image "x" with action "y" and needBindPhone 1
                                        // calls onCoupon("x", "y", 1).
                                        if(!StringUtils.isEmpty(domain)&&!StringUtils.isEmpty(path))
                                            callback.onCoupon(domain,path,isPressBack);
                                        else
                                            callback.onNoCoupon();
                                    } else {
                                        // A non-success status is not an error for this call: it
                                        // simply means no coupon.
                                        callback.onNoCoupon();
                                    }
                                } catch (JSONException e) {
                                    callback.onNoCoupon();
                                }
                            } else
                                callback.onNoCoupon();
                        }
                    });
        }

        // The coupon card offered at start (image, action, whether a bound phone is needed).
        public static void loadCouponCfg(Context context, CouponCallback callback) {
            // All results come from startCoupon, so this method also never reports an error.
            startCoupon(context, callback);
        }

        /**
         * Loads the floating notice (the "levitate" action) and parses it with the Gson instance
         * the caller passes in, not the application's.
         */
        public static void loadLevitate(final Context context, final Gson gson, final RelateCallback callback) {
            final BaseApplication application = (BaseApplication) context
                    .getApplicationContext();
            if (!AppUtils.isNetworkConnected(context)) {
                callback.onNoRelate();
                return;
            }
            // No "action" parameter is added here, because the action is written into the endpoint
            // string below.
            RequestParams params = new RequestParams();

            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
            HttpUtilsHolder.getHttpUtils().configTimeout(8000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
            params.addQueryStringParameter("token", application
                    .getAccessTokenManager().getToken());



            // The token is the only request parameter. The action travels in the URL's own query.
            HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
                    "http://data.app.example/app/_sundry.php?action=levitate", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            callback.onNoRelate();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String data = responseInfo.result;
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject result = new JSONObject(data);
                                    String status = result.getString("status");
                                    if ("success".equalsIgnoreCase(status)) {
                                        JSONObject relateObj = result
                                                .optJSONObject("data");
                                        // A success without a "data" object counts as "no notice",
                                        // in the same way as a failure.
                                        if(relateObj!=null)
                                            callback.onRelate(NotifyMsg.Relate.getRelateFromJSONObject(gson,relateObj));
                                        else
                                            callback.onNoRelate();
                                    } else {
                                        callback.onNoRelate();
                                    }
                                } catch (JSONException e) {
                                    callback.onNoRelate();
                                }
                            } else
                                callback.onNoRelate();
                        }
                    });
        }

        /**
         * Claims coupon couponId ("getCoupon" on coupon.php). The user must be logged in.
         */
        public static void redeemCoupon(final Context context, final int couponId, final MessageCallback callback) {
            final BaseApplication application = (BaseApplication) context
                    .getApplicationContext();
            if (!AppUtils.isNetworkConnected(context)) {
                callback.error(context
                        .getString(R.string.tip_load_wifi_failure));
                return;
            }
            // When not logged in, it opens the login screen and returns without calling either
            // callback method, so a caller waiting on the callback gets no answer.
            if(!application.isLogin()){
                LoginHelper.openLogin(context);
                return;
            }
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("action", "getCoupon");
            // The coupon id is sent under "couponId" as a decimal string.
            params.addQueryStringParameter("couponId", String.valueOf(couponId));

            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
            HttpUtilsHolder.getHttpUtils().configTimeout(8000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
            params.addQueryStringParameter("token", application
                    .getAccessTokenManager().getToken());



            HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
                    "http://data.app.example/app/coupon.php", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            callback.error(context
                                    .getString(R.string.error_unknown));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String data = responseInfo.result;
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject result = new JSONObject(data);
                                    String status = result.getString("status");
                                    if ("success".equalsIgnoreCase(status)) {
                                        JSONObject couponObj = result
                                                .optJSONObject("data");

                                        // Success is reported with an empty message. The "data"
                                        // object read above is not passed on.
                                        callback.success("");
                                    } else {
                                        // getString throws when "msg" is missing, which lands in
                                        // the catch and gives the generic error text.
                                        String msg = result.getString("msg");
                                        if (msg == null) {
                                                msg = context
                                                        .getString(R.string.error_unknown);
                                            }
                                            callback.error(msg);

                                    }
                                } catch (JSONException e) {
                                    callback.error(context.getString(R.string.error_unknown));
                                }
                            } else
                                callback.error(context.getString(R.string.error_unknown));
                        }
                    });
        }

        /**
         * Fire-and-forget form of postActionWithCallback: it sends the action to integral.php and
         * discards every result, including errors, through an empty GiftCallback.
         */
        public static void postAction(Activity activity,
                                      String action){
            // The anonymous GiftCallback makes the compiler pick the Activity overload, which
            // performs the actual request.
            MiscApi.postActionWithCallback(activity,action,new GiftCallback() {
                @Override
                public void onGift(Gift gift) {

                }

                @Override
                public void error(String error) {

                }

                @Override
                public void success(String error) {

                }

                @Override
                public void onJson(JSONObject giftObj) {

                }
            });
        }

        /**
         * Reports a share as the "share" action to integral.php. The caller's GiftCallback
         * receives success or error, but never onGift or onJson.
         */
        public static void share(Activity activity, GiftCallback callback) {
            postActionWithCallback(activity, "share", callback);
        }

        /**
         * Same request with a success/error callback. Context must be an Activity.
         */
        public static void postActionWithCallback(Context context, String action,
                                                  final MessageCallback callback) {
            // The cast throws ClassCastException when context is not an Activity, for example an
            // application context. The adapter passes success and error through to the
            // MessageCallback.
            postActionWithCallback((Activity) context, action, new GiftCallback() {
                // The Activity overload never calls onGift or onJson, so leaving these empty loses
                // nothing.
                @Override
                public void onGift(Gift gift) {
                }

                @Override
                public void error(String error) {
                    callback.error(error);
                }

                @Override
                public void success(String msg) {
                    callback.success(msg);
                }

                @Override
                public void onJson(JSONObject giftObj) {
                }
            });
        }

        /**
         * Core request shared by postAction, share and the MessageCallback overload: it sends any
         * action name to integral.php and reports success with a fixed literal.
         */
        public static void postActionWithCallback(final Activity activity, String action,
                                                  final GiftCallback callback) {
            final BaseApplication application = (BaseApplication) activity
                    .getApplication();
            if (!AppUtils.isNetworkConnected(activity)) {
                callback.error(activity
                        .getString(R.string.tip_load_wifi_failure));
                return;
            }
            RequestParams params = new RequestParams();
            // The action name is sent exactly as given, so the caller decides which server
            // operation runs.
            params.addQueryStringParameter("action", action);

            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
            HttpUtilsHolder.getHttpUtils().configTimeout(8000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
            params.addQueryStringParameter("token", application
                    .getAccessTokenManager().getToken());

            HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
                    "http://data.app.example/app/integral.php", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            callback.error(activity
                                    .getString(R.string.error_unknown));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String data = responseInfo.result;
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject result = new JSONObject(data);
                                    String status = result.getString("status");
                                    if ("success".equalsIgnoreCase(status)) {
                                        // On success only the fixed literal is passed on, and the
                                        // response's "data" and "msg" are not read.
                                        callback.success("\u63d0\u4ea4\u6210\u529f");
                                    } else {
                                        String msg = result.getString("msg");
                                        if (msg == null) {
                                            msg = activity
                                                    .getString(R.string.error_unknown);
                                        }
                                        callback.error(msg);
                                    }
                                } catch (JSONException e) {
                                    callback.error(activity
                                            .getString(R.string.error_unknown));
                                }
                            } else
                                callback.error(activity
                                        .getString(R.string.error_unknown));
                        }
                    });
        }

        // A coupon picked by its id is claimed (getCoupon).
        public static void submitCouponAction(Context context, int couponId, MessageCallback callback) {
            // All of redeemCoupon's rules apply, including the login check that opens the login
            // screen and gives no callback when the user is logged out.
            redeemCoupon(context, couponId, callback);
        }

        /**
         * Sends an arbitrary coupon action to coupon.php. Unlike the other success paths, it
         * passes the server's "msg" on as the success text.
         */
        public static void submitCouponAction(final Context context, final String action, final MessageCallback callback			) {
            final BaseApplication application = (BaseApplication) context
                    .getApplicationContext();
            if (!AppUtils.isNetworkConnected(context)) {
                callback.error(context
                        .getString(R.string.tip_load_wifi_failure));
                return;
            }
            RequestParams params = new RequestParams();
            // The caller chooses the action name, and no other fields are added besides the token.
            params.addQueryStringParameter("action", action);

            HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
            HttpUtilsHolder.getHttpUtils().configTimeout(8000);
            HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
            params.addQueryStringParameter("token", application
                    .getAccessTokenManager().getToken());



            HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
                    "http://data.app.example/app/coupon.php", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            callback.error(context.getString(R.string.error_unknown));								}
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String data = responseInfo.result;
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject result = new JSONObject(
                                            data);
                                    String status = result
                                            .getString("status");
                                    if ("success".equalsIgnoreCase(status)) {
                                        // Here "msg" is required even on success: if it is
                                        // missing, getString throws and the catch turns a
                                        // successful response into the generic error.
                                        String msg = result.getString("msg");
                                        callback.success(msg);
                                    } else {
                                        String msg = result.getString("msg");
                                        if (msg == null) {
                                            msg = context
                                                    .getString(R.string.error_unknown);
                                        }
                                        // The failure text is the server's "msg". When that key is
                                        // absent, the catch path gives the generic error instead.
                                        callback.error(msg);
                                    }
                                } catch (JSONException e) {
                                    callback.error(context
                                            .getString(R.string.error_unknown));

                                }
                            } else
                                callback.error(context
                                        .getString(R.string.error_unknown));
                        }
                    });

        }
    }




}
