/*
 * Wraps the app's account and payment calls as static methods. Each one checks connectivity,
 * builds a RequestParams with an action name and the access token, and sends it asynchronously.
 * Results come back through one of the four callback interfaces declared here. The password and
 * withdrawal calls first fetch a server timestamp and flag and derive a key from the timestamp.
 * They send that key encrypted and Base64-encoded as ekey, and the Gson-serialized DataFormat
 * AES-encrypted with the same key as edata. The bank, deposit, push and profile calls send plain
 * query parameters instead, and every reply is a JSON body whose status field picks between the
 * success path and an error carrying the server's msg.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.model.DataFormat;
import com.welvivik.cigar.model.MoneyAccount;
import com.welvivik.cigar.model.MoneyDetail;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.service.BroadcastSender;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import lib.codec.base64.Base64Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own. Every call reads the application, token manager, Gson and HTTP client
 * through the passed Activity. That Activity's application must be a BaseApplication, or the first
 * cast in each method throws ClassCastException before any callback runs.
 */
public class AccountApi {
    /**
     * Outcome of calls that return only a message. success gets a fixed text or an empty string.
     * error gets the server's msg, the no-network text or the error_unknown text.
     */
    public interface ResultCallback {
        public void success(String msg);

        public void error(String msg);
    }

    /**
     * Shared by the three bank-account calls. For each reply exactly one method is called:
     * onAccount with the first parsed account of the returned list, onEmpty when the list is
     * absent or yields no account, or error for everything else.
     */
    public interface BankCallback {
        public void onAccount(MoneyAccount moneyAccount);

        public void onEmpty();

        public void error(String msg);
    }

    /**
     * Receives the withdrawal settings read from the reply's data object. A numeric field the
     * server omits arrives as NaN, and an omitted rule text arrives as an empty string, because
     * createDeposit-style opt getters are used when reading them.
     */
    public interface WithdrawConfigCallback {
        public void onConfig(float withdrawRates, float withdrawMin, float withdrawMax, float withdrawFeeMax, String desc);

        public void error(String msg);
    }

    /**
     * Has two success shapes. The one-string form carries the data object as JSON text for the
     * weixinpay and answeixinpay pay types. The seven-argument form carries the fields that
     * createDeposit unpacks for the alipay pay type.
     */
    public interface DepositCallback {
        public void success(String msg);

        /**
         * depositId and money come from the reply's data object, while callBack is taken from the
         * top level of the reply.
         */
        public void success(String sellerId, String
                pid, String appId, String rsaPub, int depositId, float money, String callBack);

        public void error(String msg);
    }

    /**
     * Changes the payment password in two network steps. fetchServerTime supplies a timestamp and
     * flag; the old and new password then travel only inside the encrypted edata parameter under
     * action editpaypassword. Apart from the offline case, callback is invoked from the
     * asynchronous handlers, not before this method returns.
     */
    public static void changePayPassword(final Activity activity, final String oldPassword, final String newPassword,
                                         final ResultCallback callback) {
        // Captured as final so the anonymous handlers below can still reach the token manager and
        // Gson instance after this method has returned.
        final BaseApplication application = (BaseApplication) activity.getApplication();
        // Fails fast when offline: no request is made, and the tip_load_wifi_failure text is
        // reported synchronously to the caller.
        if (!NetworkUtils.isNetworkAvailable(activity)) {

            callback.error(activity.getString(R.string.tip_load_wifi_failure));
            return;
        }

        // The server time has to arrive first because this request's key is derived from it. If
        // that step fails, its message is forwarded unchanged through error at the end of this
        // anonymous class.
        CigarApi3.ServerTimeApi.fetchServerTime(activity, new CigarApi3.TwoStringCallback() {

            @Override
            public void onResult(String timestamp, String flag) {
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("action", "editpaypassword");
                // Setting cache expiry to 0 stops an earlier cached reply from being reused for
                // this state-changing call. The two timeouts of 15 * 1000, i.e. 15000 ms, bound
                // connecting and reading. They are applied to whatever getHttpUtils returns, right
                // before sending.
                HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
                HttpUtilsHolder.getHttpUtils().configTimeout(15 * 1000);
                HttpUtilsHolder.getHttpUtils().configSoTimeout(15 * 1000);

                try {
                    // generateKey turns the parsed timestamp into the key string. A non-numeric
                    // timestamp makes Long.parseLong throw NumberFormatException, which the outer
                    // catch turns into error_unknown. This single key is used both for ekey and
                    // for encrypting edata, so both must come from this one call.
                    String minuteAesKey = CryptoUtils.generateKey(Long.parseLong(timestamp));
                    // The key bytes, taken with the platform default charset, are passed with the
                    // activity and flag to encryptKey. The result is Base64-encoded so it can
                    // travel as a query parameter.
                    byte[] encryptedKey = CryptoUtils
                            .encryptKey(activity, minuteAesKey.getBytes(), flag);
                    String res = Base64Utils.encode(encryptedKey);
                    params.addQueryStringParameter("ekey", res);

                    // The token is sent in clear next to the encrypted values; only the password
                    // fields are inside edata.
                    params.addQueryStringParameter("token", application.getAccessTokenManager().getToken());

                    // Only the fields set here carry values into the JSON that Gson writes. That
                    // JSON text is AES-encrypted with the derived key and sent as edata.
                    DataFormat format = new DataFormat();
                    format.setPassword(newPassword);
                    format.setOldpassword(oldPassword);
                    params.addQueryStringParameter("edata", AesUtil.encrypt(minuteAesKey, application.gson.toJson(format).toString()));

                    // The request goes out with the method named by AppConstants.HTTP_METHOD. The
                    // reply is handled asynchronously in the RequestCallBack below.
                    HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, "http://data.shop.example/app/pay.php",
                            params, new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    String result = responseInfo.result;
                                    // A null or empty body counts as failure and yields
                                    // error_unknown.
                                    if (!TextUtils.isEmpty(result)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            // status is compared ignoring case, so SUCCESS also
                                            // counts. A body without status makes getString throw
                                            // JSONException, which is handled below.
                                            if ("success".equalsIgnoreCase(jsonObject
                                                    .getString("status"))) {
                                                // The caller receives a fixed success text, not any
                                                // text from the server.
                                                callback.success("修改成功");
                                            } else {
                                                // On any other status the server's msg is handed to
                                                // the caller as is.
                                                String msg = jsonObject.getString("msg");
                                                callback.error(msg == null ? activity
                                                        .getString(R.string.error_unknown) : msg);
                                            }
                                        } catch (JSONException e) {
                                            // Covers a body that is not JSON or lacks the status
                                            // or msg key.
                                            callback.error(activity
                                                    .getString(R.string.error_unknown));
                                        }
                                    } else {
                                        callback.error(activity.getString(R.string.error_unknown));
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // Transport failures drop the library's own message and report
                                    // error_unknown.
                                    callback.error(activity.getString(R.string.error_unknown));
                                }

                            });
                } catch (Exception e) {
                    // Catches failures while building the request, such as a bad timestamp or an
                    // encryption error, so the caller is still notified instead of waiting
                    // forever.
                    callback.error(activity.getString(R.string.error_unknown));
                }
            }

            @Override
            public void error(String msg) {
                // Failures of the server-time step pass their own message straight through to the
                // caller.
                callback.error(msg);
            }
        });
    }

    /**
     * Sets a payment password using the same timestamp-derived encryption and endpoint as
     * changePayPassword, under action setpaypassword. The encrypted payload carries the new
     * password together with an SMS code and phone number instead of an old password.
     */
    public static void setPayPassword(final Activity activity, final String smsCode,
                                      final String phone, final String password, final ResultCallback callback) {
        final BaseApplication application = (BaseApplication) activity.getApplication();
        if (!NetworkUtils.isNetworkAvailable(activity)) {

            // Reported synchronously, before any request is made.
            callback.error(activity.getString(R.string.tip_load_wifi_failure));
            return;
        }

        // As in changePayPassword, the key for edata depends on this server timestamp, so nothing
        // is sent until it arrives.
        CigarApi3.ServerTimeApi.fetchServerTime(activity, new CigarApi3.TwoStringCallback() {

            @Override
            public void onResult(String timestamp, String flag) {
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("action", "setpaypassword");
                HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
                HttpUtilsHolder.getHttpUtils().configTimeout(15 * 1000);
                HttpUtilsHolder.getHttpUtils().configSoTimeout(15 * 1000);

                try {
                    // The derived key serves both ekey and the encryption of edata below; both
                    // must use this same value.
                    String minuteAesKey = CryptoUtils.generateKey(Long.parseLong(timestamp));
                    byte[] encryptedKey = CryptoUtils
                            .encryptKey(activity, minuteAesKey.getBytes(), flag);
                    String res = Base64Utils.encode(encryptedKey);
                    params.addQueryStringParameter("ekey", res);

                    // The token identifies the user whose password is being set.
                    params.addQueryStringParameter("token", application.getAccessTokenManager().getToken());

                    // Gson writes these three values into the JSON that is encrypted as edata.
                    // smsCode goes into the field whose setter is setSmscon.
                    DataFormat format = new DataFormat();
                    format.setPassword(password);
                    format.setSmscon(smsCode);
                    format.setPhone(phone);

                    params.addQueryStringParameter("edata", AesUtil.encrypt(minuteAesKey, application.gson.toJson(format).toString()));

                    HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, "http://data.shop.example/app/pay.php",
                            params, new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    String result = responseInfo.result;
                                    // A null or empty body is treated as failure.
                                    if (!TextUtils.isEmpty(result)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            // Same case-insensitive status test as the other
                                            // calls.
                                            if ("success".equalsIgnoreCase(jsonObject
                                                    .getString("status"))) {
                                                // A fixed success text is returned; server text is
                                                // used only on failure.
                                                callback.success("设置成功");
                                            } else {
                                                String msg = jsonObject.getString("msg");
                                                callback.error(msg == null ? activity
                                                        .getString(R.string.error_unknown) : msg);
                                            }
                                        } catch (JSONException e) {
                                            // Malformed JSON, or a missing status or msg, ends
                                            // here as error_unknown.
                                            callback.error(activity
                                                    .getString(R.string.error_unknown));
                                        }
                                    } else {
                                        callback.error(activity.getString(R.string.error_unknown));
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // The HttpException and its message are not passed on.
                                    callback.error(activity.getString(R.string.error_unknown));
                                }

                            });
                } catch (Exception e) {
                    // Reached when key derivation, encryption or request building throws.
                    callback.error(activity.getString(R.string.error_unknown));
                }
            }

            @Override
            public void error(String msg) {
                callback.error(msg);
            }
        });
    }

    /**
     * Checks a payment password against the server under action verifypassword, using the same
     * encrypted edata path as changePayPassword. Success only means the server returned status
     * success; it is reported with a fixed text.
     */
    public static void verifyPayPassword(final Activity activity, final String password,
                                         final ResultCallback callback) {
        final BaseApplication application = (BaseApplication) activity.getApplication();
        if (!NetworkUtils.isNetworkAvailable(activity)) {

            // Reported synchronously, with no request sent.
            callback.error(activity.getString(R.string.tip_load_wifi_failure));
            return;
        }

        // The server time is fetched first because the key that encrypts the password is derived
        // from it.
        CigarApi3.ServerTimeApi.fetchServerTime(activity, new CigarApi3.TwoStringCallback() {

            @Override
            public void onResult(String timestamp, String flag) {
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("action", "verifypassword");
                HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
                HttpUtilsHolder.getHttpUtils().configTimeout(15 * 1000);
                HttpUtilsHolder.getHttpUtils().configSoTimeout(15 * 1000);

                try {
                    // A timestamp that is not a decimal long throws here, and the outer catch
                    // turns it into error_unknown.
                    String minuteAesKey = CryptoUtils.generateKey(Long.parseLong(timestamp));
                    byte[] encryptedKey = CryptoUtils
                            .encryptKey(activity, minuteAesKey.getBytes(), flag);
                    String res = Base64Utils.encode(encryptedKey);
                    params.addQueryStringParameter("ekey", res);

                    params.addQueryStringParameter("token", application.getAccessTokenManager().getToken());

                    // Only the password is set, so the encrypted JSON carries just that value in
                    // the fields Gson writes.
                    DataFormat format = new DataFormat();
                    format.setPassword(password);


                    params.addQueryStringParameter("edata", AesUtil.encrypt(minuteAesKey, application.gson.toJson(format).toString()));

                    HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, "http://data.shop.example/app/pay.php",
                            params, new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    String result = responseInfo.result;
                                    // An empty body gives error_unknown rather than a success.
                                    if (!TextUtils.isEmpty(result)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            // Any status other than success, in any letter case,
                                            // goes to the msg branch.
                                            if ("success".equalsIgnoreCase(jsonObject
                                                    .getString("status"))) {
                                                callback.success("验证成功");
                                            } else {
                                                // The server's msg is passed on unchanged, so its
                                                // wording is what the user sees.
                                                String msg = jsonObject.getString("msg");
                                                callback.error(msg == null ? activity
                                                        .getString(R.string.error_unknown) : msg);
                                            }
                                        } catch (JSONException e) {
                                            callback.error(activity
                                                    .getString(R.string.error_unknown));
                                        }
                                    } else {
                                        callback.error(activity.getString(R.string.error_unknown));
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // Transport errors map to the generic error_unknown text.
                                    callback.error(activity.getString(R.string.error_unknown));
                                }

                            });
                } catch (Exception e) {
                    // Failures before sending, such as encryption errors, still reach the caller.
                    callback.error(activity.getString(R.string.error_unknown));
                }
            }

            @Override
            public void error(String msg) {
                // The server-time failure message is forwarded as is.
                callback.error(msg);
            }
        });
    }

    /**
     * Adds a bank account under action addbank using plain query parameters, with no server-time
     * step and no encryption. It then reports the first account of the list the server returns, or
     * onEmpty when none can be parsed.
     */
    public static void addBankAccount(final Activity activity, String paymentId, String trueName,
                                      String accountNum, String phone, String smsCode, final BankCallback callback) {
        final BaseApplication application = (BaseApplication) activity.getApplication();
        if (!NetworkUtils.isNetworkAvailable(activity)) {

            // Reported synchronously; the remaining parameters are not checked first.
            callback.error(activity.getString(R.string.tip_load_wifi_failure));
            return;
        }

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("action", "addbank");

        // Cache expiry 0 and two 15000 ms timeouts, set just before this request is sent.
        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        HttpUtilsHolder.getHttpUtils().configTimeout(15 * 1000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(15 * 1000);

        // These values are sent unencrypted in the query; smsCode goes out under the name smscon.
        params.addQueryStringParameter("payment_id", paymentId);
        params.addQueryStringParameter("true_name", trueName);
        params.addQueryStringParameter("account_num", accountNum);
        params.addQueryStringParameter("phone", phone);
        params.addQueryStringParameter("smscon", smsCode);

        // The access token is added last, alongside the account details.
        params.addQueryStringParameter("token", application.getAccessTokenManager().getToken());

        HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, "http://data.shop.example/app/account.php",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if ("success".equalsIgnoreCase(jsonObject.getString("status"))) {
                                    // optJSONArray returns null when list is absent or not an
                                    // array. That leaves applyList empty, so onEmpty is reported.
                                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                                    List<MoneyAccount> applyList = new ArrayList<MoneyAccount>();
                                    if (jsonArray != null) {
                                        // Entries that are not JSON objects are skipped, and a
                                        // null result from getMoneyAccountFromJSONObject is
                                        // dropped. As a result, applyList positions need not match
                                        // the array: for [5, {a}, {b}], applyList is [a, b] and
                                        // index 0 holds the array's second entry.
                                        for (int i = 0, count = jsonArray.length(); i <
                                                count; i++) {
                                            if (jsonArray.optJSONObject(i) != null) {
                                                MoneyAccount apply =
                                                        MoneyAccount.getMoneyAccountFromJSONObject
                                                                (application.gson, jsonArray
                                                                        .optJSONObject(i));
                                                if (apply != null)
                                                    applyList.add(apply);
                                            }
                                        }
                                    }

                                    // Only the first parsed account reaches the callback; any
                                    // further ones are dropped.
                                    if (applyList.size() > 0) {
                                        callback.onAccount(applyList.get(0));
                                    } else {
                                        callback.onEmpty();
                                    }
                                } else {
                                    // A non-success reply passes the server's msg to error.
                                    String msg = jsonObject.getString("msg");
                                    callback.error(msg == null ? activity
                                            .getString(R.string.error_unknown) : msg);
                                }
                            } catch (JSONException e) {
                                // A body that is not valid JSON, or lacks status, ends here.
                                callback.error(activity.getString(R.string.error_unknown));
                            }
                        } else {
                            callback.error(activity.getString(R.string.error_unknown));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Transport failures map to error_unknown.
                        callback.error(activity.getString(R.string.error_unknown));
                    }

                });
    }

    /**
     * Loads the user's bank accounts under action mybanklist, sending only the token. Like
     * addBankAccount, it passes on only the first account that parses.
     */
    public static void loadBankAccounts(final Activity activity, final BankCallback callback) {
        final BaseApplication application = (BaseApplication) activity.getApplication();
        if (!NetworkUtils.isNetworkAvailable(activity)) {

            // Reported synchronously, with no request sent.
            callback.error(activity.getString(R.string.tip_load_wifi_failure));
            return;
        }

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("action", "mybanklist");

        // Same no-cache setting and 15000 ms timeouts as the other account calls.
        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        HttpUtilsHolder.getHttpUtils().configTimeout(15 * 1000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(15 * 1000);

        // The token is the only input, so the list returned depends solely on which user it
        // identifies.
        params.addQueryStringParameter("token", application.getAccessTokenManager().getToken());

        HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, "http://data.shop.example/app/account.php",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if ("success".equalsIgnoreCase(jsonObject.getString("status"))) {
                                    // A missing or non-array list field yields an empty applyList
                                    // rather than an error.
                                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                                    List<MoneyAccount> applyList = new ArrayList<MoneyAccount>();
                                    if (jsonArray != null) {
                                        for (int i = 0, count = jsonArray.length(); i <
                                                count; i++) {
                                            // Null entries and entries that fail to parse are
                                            // skipped, so one bad entry does not fail the whole
                                            // reply.
                                            if (jsonArray.optJSONObject(i) != null) {
                                                MoneyAccount apply =
                                                        MoneyAccount.getMoneyAccountFromJSONObject
                                                                (application.gson, jsonArray
                                                                        .optJSONObject(i));
                                                if (apply != null)
                                                    applyList.add(apply);
                                            }
                                        }
                                    }

                                    // A successful reply with no usable entries is reported
                                    // through onEmpty, not error, so callers can tell having no
                                    // account apart from a failure.
                                    if (applyList.size() > 0) {
                                        callback.onAccount(applyList.get(0));
                                    } else {
                                        callback.onEmpty();
                                    }
                                } else {
                                    // A status other than success shows the server's msg.
                                    String msg = jsonObject.getString("msg");
                                    callback.error(msg == null ? activity
                                            .getString(R.string.error_unknown) : msg);
                                }
                            } catch (JSONException e) {
                                // Parse failures give the generic error text.
                                callback.error(activity.getString(R.string.error_unknown));
                            }
                        } else {
                            callback.error(activity.getString(R.string.error_unknown));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        callback.error(activity.getString(R.string.error_unknown));
                    }

                });
    }

    /**
     * Updates the bank account identified by id under action editbank. It sends the same fields as
     * addBankAccount plus id, and parses the reply in the same way, reporting the first returned
     * account or onEmpty.
     */
    public static void editBankAccount(final Activity activity, int id, String paymentId,
                                       String trueName, String accountNum, String phone, String smsCode, final BankCallback callback) {
        final BaseApplication application = (BaseApplication) activity.getApplication();
        if (!NetworkUtils.isNetworkAvailable(activity)) {

            // Reported synchronously when offline.
            callback.error(activity.getString(R.string.tip_load_wifi_failure));
            return;
        }

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("action", "editbank");

        // The HTTP settings are applied before every send, as in the other methods.
        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        HttpUtilsHolder.getHttpUtils().configTimeout(15 * 1000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(15 * 1000);

        // Sent unencrypted; smsCode goes out as smscon, as in addBankAccount.
        params.addQueryStringParameter("payment_id", paymentId);
        params.addQueryStringParameter("true_name", trueName);
        params.addQueryStringParameter("account_num", accountNum);
        params.addQueryStringParameter("phone", phone);
        params.addQueryStringParameter("smscon", smsCode);
        // id is sent as its decimal text, so 42 becomes 42.
        params.addQueryStringParameter("id", String.valueOf(id));

        params.addQueryStringParameter("token", application.getAccessTokenManager().getToken());

        HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, "http://data.shop.example/app/account.php",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if ("success".equalsIgnoreCase(jsonObject.getString("status"))) {
                                    // The reply is read exactly as in addBankAccount: list entries
                                    // become MoneyAccount objects and only the first survives.
                                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                                    List<MoneyAccount> applyList = new ArrayList<MoneyAccount>();
                                    if (jsonArray != null) {
                                        for (int i = 0, count = jsonArray.length(); i <
                                                count; i++) {
                                            // Non-object entries and failed parses are left out of
                                            // applyList.
                                            if (jsonArray.optJSONObject(i) != null) {
                                                MoneyAccount apply =
                                                        MoneyAccount.getMoneyAccountFromJSONObject
                                                                (application.gson, jsonArray
                                                                        .optJSONObject(i));
                                                if (apply != null)
                                                    applyList.add(apply);
                                            }
                                        }
                                    }

                                    // onEmpty fires when the reply succeeds but carries no
                                    // parsable account.
                                    if (applyList.size() > 0) {
                                        callback.onAccount(applyList.get(0));
                                    } else {
                                        callback.onEmpty();
                                    }
                                } else {
                                    // Non-success status forwards the server's msg.
                                    String msg = jsonObject.getString("msg");
                                    callback.error(msg == null ? activity
                                            .getString(R.string.error_unknown) : msg);
                                }
                            } catch (JSONException e) {
                                callback.error(activity.getString(R.string.error_unknown));
                            }
                        } else {
                            callback.error(activity.getString(R.string.error_unknown));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Transport failure maps to error_unknown.
                        callback.error(activity.getString(R.string.error_unknown));
                    }

                });
    }

    /**
     * Requests a withdrawal of money to the bank account mybankid, guarded by the payment
     * password, through the encrypted edata path under action withdraw. On success, the returned
     * detail's subtotal money becomes the current user's money and that user is saved again.
     */
    public static void withdraw(final Activity activity, final String password, final float money,
                                final int mybankid, final ResultCallback callback) {

        final BaseApplication application = (BaseApplication) activity.getApplication();
        if (!NetworkUtils.isNetworkAvailable(activity)) {

            // Offline calls end here synchronously.
            callback.error(activity.getString(R.string.tip_load_wifi_failure));
            return;
        }

        // As with the password calls, the encryption key depends on this server timestamp, so the
        // request waits for it.
        CigarApi3.ServerTimeApi.fetchServerTime(activity, new CigarApi3.TwoStringCallback() {

            @Override
            public void onResult(String timestamp, String flag) {
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("action", "withdraw");
                HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
                HttpUtilsHolder.getHttpUtils().configTimeout(15 * 1000);
                HttpUtilsHolder.getHttpUtils().configSoTimeout(15 * 1000);

                try {
                    // Both ekey and edata must come from this one derived key.
                    String minuteAesKey = CryptoUtils.generateKey(Long.parseLong(timestamp));
                    byte[] encryptedKey = CryptoUtils
                            .encryptKey(activity, minuteAesKey.getBytes(), flag);
                    String res = Base64Utils.encode(encryptedKey);
                    params.addQueryStringParameter("ekey", res);

                    // The token travels in clear; amount, bank id and password are inside edata.
                    params.addQueryStringParameter("token", application.getAccessTokenManager().getToken());

                    DataFormat format = new DataFormat();
                    format.setPassword(password);
                    // The amount and bank id become strings before serialization: 100.5f gives
                    // 100.5, 100f gives 100.0, and mybankid 7 gives 7.
                    format.setMoney(String.valueOf(money));
                    format.setMybankid(String.valueOf(mybankid));
                    // change_desc is always sent, as an empty string.
                    format.setChange_desc("");

                    params.addQueryStringParameter("edata", AesUtil.encrypt(minuteAesKey, application.gson.toJson(format).toString()));

                    HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, "http://data.shop.example/app/account.php",
                            params, new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    String result = responseInfo.result;
                                    if (!TextUtils.isEmpty(result)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            if ("success".equalsIgnoreCase(jsonObject
                                                    .getString("status"))) {
                                                // The data object is optional. If it is absent or
                                                // does not parse into a MoneyDetail, the stored user
                                                // is left unchanged but the call still reports
                                                // success.
                                                JSONObject jsonData = jsonObject.optJSONObject("data");
                                                MoneyDetail moneyDetail = null;
                                                if(jsonData!=null){
                                                moneyDetail = MoneyDetail.getMoneyDetailFromJSONObject(application.gson,jsonData);
                                                if(moneyDetail != null){
                                                    // The in-memory user is changed first and then
                                                    // saved, so the stored copy picks up the new money
                                                    // value; saveUser is called with false.
                                                    application.getCurrentUser().setMoney(moneyDetail.getSubtotal_money());
                                                    application.getAccessTokenManager().saveUser(application.getCurrentUser(),false);
                                                }
                                                }
                                                // Success text is fixed and sent whether or not the
                                                // balance was updated.
                                                callback.success("提现成功");
                                            } else {
                                                // A refused withdrawal passes the server's msg to
                                                // the caller.
                                                String msg = jsonObject.getString("msg");
                                                callback.error(msg == null ? activity
                                                        .getString(R.string.error_unknown) : msg);
                                            }
                                        } catch (JSONException e) {
                                            // Covers malformed JSON or a missing status or msg.
                                            callback.error(activity
                                                    .getString(R.string.error_unknown));
                                        }
                                    } else {
                                        callback.error(activity.getString(R.string.error_unknown));
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // The transport error detail is discarded.
                                    callback.error(activity.getString(R.string.error_unknown));
                                }

                            });
                } catch (Exception e) {
                    // Covers failures while encrypting or building the request.
                    callback.error(activity.getString(R.string.error_unknown));
                }
            }

            @Override
            public void error(String msg) {
                // The server-time failure message is forwarded unchanged.
                callback.error(msg);
            }
        });
    }

    /**
     * Loads the withdrawal settings under action withdrawCFG, sending only the token. It passes
     * the rate, minimum, maximum, maximum fee and rule text to onConfig.
     */
    public static void loadWithdrawConfig(final Activity activity,
                                          final WithdrawConfigCallback callback) {
        final BaseApplication application = (BaseApplication) activity.getApplication();
        if (!NetworkUtils.isNetworkAvailable(activity)) {

            // Reported synchronously when offline.
            callback.error(activity.getString(R.string.tip_load_wifi_failure));
            return;
        }

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("action", "withdrawCFG");

        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        HttpUtilsHolder.getHttpUtils().configTimeout(15 * 1000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(15 * 1000);

        // The token is the only parameter besides the action.
        params.addQueryStringParameter("token", application.getAccessTokenManager().getToken());

        HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, "http://data.shop.example/app/account.php",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if ("success".equalsIgnoreCase(jsonObject.getString("status"))) {
                                    // Each number is read as a double and narrowed to float, so
                                    // 0.006 arrives as the nearest float value. An absent numeric
                                    // key gives NaN, and an absent withdrawRule gives an empty
                                    // string.
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    float withdraw_rates = (float) data.optDouble("withdraw_rates");
                                    float withdraw_min = (float) data.optDouble("withdraw_min");
                                    float withdraw_max = (float) data.optDouble("withdraw_max");
                                    float withdraw_fee_max = (float) data
                                            .optDouble("withdraw_fee_max");
                                    String withdrawRule = data.optString("withdrawRule");
                                    // The argument order matches onConfig: rate, min, max, fee
                                    // max, then the rule text as desc.
                                    callback.onConfig(withdraw_rates, withdraw_min, withdraw_max,
                                            withdraw_fee_max, withdrawRule);
                                } else {
                                    // A non-success status passes the server's msg.
                                    String msg = jsonObject.getString("msg");
                                    callback.error(msg == null ? activity
                                            .getString(R.string.error_unknown) : msg);
                                }
                            } catch (JSONException e) {
                                // Parse failures and a missing status map to error_unknown.
                                callback.error(activity.getString(R.string.error_unknown));
                            }
                        } else {
                            callback.error(activity.getString(R.string.error_unknown));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Transport failure maps to error_unknown.
                        callback.error(activity.getString(R.string.error_unknown));
                    }

                });
    }

    /**
     * Convenience form for a plain deposit. It passes orderId 0 and an empty goodsIntent, which
     * the full form leaves out of the request.
     */
    public static void createDeposit(final Activity activity, float money,
                                     final String payType, final DepositCallback callback) {
        createDeposit(activity, money, payType, 0, "", callback);
    }

    /**
     * Creates a deposit of money for payment type payType under action createdeposit. It hands the
     * payment data from the reply to the callback in a shape chosen by payType. orderId and
     * goodsIntent are optional: they are sent only when non-zero and non-empty.
     */
    public static void createDeposit(final Activity activity, float money,
                                     final String payType, int orderId, final String goodsIntent, final DepositCallback callback) {
        final BaseApplication application = (BaseApplication) activity.getApplication();
        if (!NetworkUtils.isNetworkAvailable(activity)) {

            // Reported synchronously, before any request.
            callback.error(activity.getString(R.string.tip_load_wifi_failure));
            return;
        }

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("action", "createdeposit");
        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        HttpUtilsHolder.getHttpUtils().configTimeout(15 * 1000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(15 * 1000);

        // payType is sent as payment_id and is also used later to choose how the reply is read.
        params.addQueryStringParameter("payment_id", payType);
        // intent is added only when goodsIntent is non-empty, so the short overload's empty string
        // sends no intent.
        if (!StringUtils.isEmpty(goodsIntent)) {
            params.addQueryStringParameter("intent", goodsIntent);
        }
        // deviceos is always android for these requests.
        params.addQueryStringParameter("deviceos", "android");
        // money goes out via String.valueOf(float), so 50f is sent as 50.0.
        params.addQueryStringParameter("money", String.valueOf(money));
        // orderId 0 means no order, and the parameter is left out.
        if (orderId != 0) {
            params.addQueryStringParameter("orderId", String.valueOf(orderId));
        }

        params.addQueryStringParameter("token", application.getAccessTokenManager().getToken());

        HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, "http://data.shop.example/app/account.php",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if ("success".equalsIgnoreCase(jsonObject.getString("status"))) {
                                    // payType chooses how data is read. The alipay literal unpacks
                                    // individual fields, while weixinpay and answeixinpay pass the
                                    // whole data object on as JSON text. The comparison is
                                    // case-sensitive.
                                    if (payType.equals("alipay")) {
                                        // For this type the data object is required; without it an
                                        // error is reported.
                                        JSONObject data = jsonObject.optJSONObject("data");
                                        if (data != null) {
                                            String sellerID = data.optString("sellerID");
                                            String PID = data.optString("PID");
                                            String APPID = data.optString("APPID");
                                            String rsaPub = data.optString("rsaPub");
                                            // optInt and optDouble give 0 and NaN for absent
                                            // fields. This local money shadows the parameter and
                                            // holds the amount the server returned.
                                            int depositId = data.optInt("depositId");
                                            float money = (float) data.optDouble("money");
                                            // callBack is read from the top level of the reply,
                                            // not from data, and is an empty string when absent.
                                            String callBack = jsonObject.optString("callBack");
                                            callback.success(sellerID, PID, APPID, rsaPub,
                                                    depositId, money, callBack);
                                        } else {
                                            // A success status without a data object counts as a
                                            // failure for this pay type.
                                            callback.error(activity
                                                    .getString(R.string.error_unknown));
                                        }
                                    } else if (payType.equals("weixinpay")) {
                                        JSONObject data = jsonObject.optJSONObject("data");
                                        // data is passed on as its JSON text for the caller to
                                        // parse.
                                        callback.success(data.toString());
                                    } else if (payType.equals("answeixinpay")) {
                                        JSONObject data = jsonObject.optJSONObject("data");
                                        // Handled the same way as weixinpay: the caller receives
                                        // data as JSON text.
                                        callback.success(data.toString());
                                    }
                                } else {
                                    // A non-success status forwards the server's msg.
                                    String msg = jsonObject.getString("msg");
                                    callback.error(msg == null ? activity
                                            .getString(R.string.error_unknown) : msg);
                                }
                            } catch (JSONException e) {
                                // Malformed JSON, or a missing status or msg, ends here.
                                callback.error(activity.getString(R.string.error_unknown));
                            }
                        } else {
                            callback.error(activity.getString(R.string.error_unknown));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Transport failure maps to error_unknown.
                        callback.error(activity.getString(R.string.error_unknown));
                    }

                });
    }

    /**
     * Registers the device token from getXingeToken with the account under action bindpush. It
     * requires a logged-in user and uses shorter 8000 ms timeouts than the account calls.
     */
    public static void bindPush(final Activity activity, final ResultCallback callback) {
        final BaseApplication application = (BaseApplication) activity.getApplication();
        if (!NetworkUtils.isNetworkAvailable(activity)) {

            callback.error(activity.getString(R.string.tip_load_wifi_failure));
            return;
        }

        // Checked after connectivity, so an offline user gets the network text first. A logged-out
        // user gets a fixed error text, and no request is sent.
        if (!application.isLogin()) {
            callback.error("未登录");
            return;
        }

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("action", "bindpush");

        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        // The timeouts are 8 * 1000, i.e. 8000 ms, instead of the 15000 ms used by the account
        // calls.
        HttpUtilsHolder.getHttpUtils().configTimeout(8 * 1000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(8 * 1000);

        // The client version is sent as the fixed text android_2.8, together with deviceos
        // android.
        params.addQueryStringParameter("ver", "android_2.8");
        params.addQueryStringParameter("deviceos", "android");
        params.addQueryStringParameter("token", application.getAccessTokenManager().getToken());
        // The device token is sent as returned by getXingeToken, without any check here.
        params.addQueryStringParameter("devicetoken", application.getXingeToken());

        HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, "http://data.shop.example/app/sign.php",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if ("success".equalsIgnoreCase(jsonObject.getString("status"))) {
                                    // Success carries an empty message, because callers only need
                                    // the outcome.
                                    callback.success("");
                                } else {
                                    // A non-success status forwards the server's msg.
                                    String msg = jsonObject.getString("msg");
                                    callback.error(msg == null ? activity
                                            .getString(R.string.error_unknown) : msg);
                                }
                            } catch (JSONException e) {
                                // Parse failures give error_unknown.
                                callback.error(activity.getString(R.string.error_unknown));
                            }
                        } else {
                            callback.error(activity.getString(R.string.error_unknown));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Transport failure maps to error_unknown.
                        callback.error(activity.getString(R.string.error_unknown));
                    }

                });
    }

    /**
     * Reloads the current user's profile and stores it. Unlike the other calls, the action is part
     * of the URL and the Gson instance comes from the caller. A parsed user is saved, broadcast
     * with BroadcastSender.sendFollowUserObject, and then success is reported.
     */
    public static void refreshUserInfo(final Gson gson, final Activity activity, final ResultCallback
            callback) {
        final BaseApplication application = (BaseApplication) activity.getApplication();
        if (!NetworkUtils.isNetworkAvailable(activity)) {

            // Offline calls end here synchronously.
            callback.error(activity.getString(R.string.tip_load_wifi_failure));
            return;
        }

        // A logged-out user gets a fixed error text, and no request is sent.
        if (!application.isLogin()) {
            callback.error("未登录");
            return;
        }

        // No action parameter is added because the URL already carries action=getinfo.
        RequestParams params = new RequestParams();

        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        // Uses the same 8000 ms timeouts as bindPush.
        HttpUtilsHolder.getHttpUtils().configTimeout(8 * 1000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(8 * 1000);

        // The version text matches the one bindPush sends.
        params.addQueryStringParameter("ver", "android_2.8");
        params.addQueryStringParameter("token", application.getAccessTokenManager().getToken());

        HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
                "http://data.shop.example/app/member.php?action=getinfo",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                User user = null;
                                // Here status must equal success exactly, including case, unlike
                                // the case-insensitive checks elsewhere. data must exist and must
                                // not be an empty string. The whole reply object and the current
                                // token are then passed to User.parseJson.
                                if ("success".equals(jsonObject.getString("status"))) {
                                    if (jsonObject.has("data") && !"".equals(jsonObject.getString
                                            ("data"))) {
                                        user = User.parseJson(gson, application
                                                .getAccessTokenManager().getToken(), jsonObject);
                                    }
                                }

                                // A non-success status, missing or empty data, or a parse that
                                // yields null all reach the else branch. That branch clears the
                                // stored user before reporting error_unknown. A JSONException or a
                                // transport failure reports the error without clearing the user.
                                if (user != null) {
                                    // The user is saved before the broadcast, so receivers of the
                                    // broadcast see the stored copy already updated.
                                    application.getAccessTokenManager().saveUser(user, false);
                                    BroadcastSender.sendFollowUserObject(activity, user);
                                    callback.success("");
                                }else{
                                    application.getAccessTokenManager().clearUser();
                                    callback.error(activity.getString(R.string.error_unknown));
                                }
                            } catch (JSONException e) {
                                // Malformed JSON or a missing status reports error_unknown and
                                // leaves the stored user as it was.
                                callback.error(activity.getString(R.string.error_unknown));
                            }
                        } else {
                            callback.error(activity.getString(R.string.error_unknown));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Transport failure reports error_unknown without touching the stored
                        // user.
                        callback.error(activity.getString(R.string.error_unknown));
                    }

                });
    }
}
