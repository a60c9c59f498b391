/*
 * Sends the pay-order action once the timestamp and server key for encryption arrive through
 * onResult. Earlier failures come in through error and go unchanged to the caller's OrderCallback.
 * Order id, amount and token are plain query parameters, and only the password is sent encrypted
 * inside edata under a key derived from the timestamp. PayOrderCallback handles the reply using
 * this object's callback, activity and orderId.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;

import com.google.gson.Gson;
import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.model.DataFormat;
import com.lidroid.xutils.http.RequestParams;

import lib.codec.base64.Base64Utils;

final class PayOrderRequest implements CigarApi3.TwoStringCallback {
    final CigarApi3.OrderCallback callback;
    final int orderId;
    final float money;
    final Activity activity;
    final String password;

    PayOrderRequest(CigarApi3.OrderCallback callback, int orderId, float money, Activity activity, String password) {
        this.callback = callback;
        this.orderId = orderId;
        this.money = money;
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void onResult(String timestamp, String ekey) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("action", "payorder");
        params.addQueryStringParameter("orderid", orderId + "");
        // The float is turned into text by string concatenation, so 12.5f becomes "12.5" and 10f
        // becomes "10.0".
        params.addQueryStringParameter("money", money + "");
        params.addQueryStringParameter("token", CigarApi3.application.getAccessTokenManager().getAccessToken());

        // These settings apply to the single shared HttpUtils instance, so they also stay in
        // effect for any request sent through it later: no caching and 8000 ms timeouts.
        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        HttpUtilsHolder.getHttpUtils().configTimeout(8000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);

        // A timestamp that is not a decimal number makes Long.parseLong throw, and the catch below
        // turns that into a failure report.
        try {
            // 由时间戳生成密钥：密钥加密后作为 ekey，数据用该密钥加密后作为 edata
            String key = CryptoUtils.generateKey(Long.parseLong(timestamp));
            params.addQueryStringParameter("ekey", Base64Utils.encode(CryptoUtils.encryptKey(activity, key.getBytes(), ekey)));
            params.addQueryStringParameter("token", CigarApi3.application.getAccessTokenManager().getAccessToken());

            DataFormat dataFormat = new DataFormat();
            dataFormat.setPassword(password);

            Gson gson = CigarApi3.application.gson;
            String edata = AesUtil.encrypt(key, gson.toJson(dataFormat).toString());
            params.addQueryStringParameter("edata", edata);

            HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, "http://data.merchant.example/app/order.php", params,
                    new PayOrderCallback(this));
        } catch (Exception e) {
            // Every exception from key creation, encryption or send setup ends here with one fixed
            // message, so the cause is not passed to the caller.
            callback.error("支付失败");
        }
    }

    /**
     * Forwards failures that occur before onResult is reached.
     */
    @Override
    public void error(String message) {
        callback.error(message);
    }
}
