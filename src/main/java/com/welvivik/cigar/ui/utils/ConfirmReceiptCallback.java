/*
 * Turns the server's reply to a confirm-receipt request into a call on the request's
 * OrderCallback. A network failure, an empty body, a body that is not JSON, or a reply without a
 * status field each report the app's generic unknown-error text. A non-success status forwards the
 * reply's msg text. Success reports a fixed message and then broadcasts an order-state change.
 */
package com.welvivik.cigar.ui.utils;

import android.text.TextUtils;

import com.welvivik.cigar.service.BroadcastSender;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yzl.ciger.R;

import org.json.JSONException;
import org.json.JSONObject;

class ConfirmReceiptCallback extends RequestCallBack<String> {
    final ConfirmReceiptRequest request;

    ConfirmReceiptCallback(ConfirmReceiptRequest request) {
        this.request = request;
    }

    @Override
    public void onFailure(HttpException e, String s) {
        request.callback.error(request.activity.getString(R.string.error_unknown));
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        String result = responseInfo.result;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                String status = obj.getString("status");
                // The comparison ignores case, so "SUCCESS" or "Success" also count as success.
                if ("success".equalsIgnoreCase(status)) {
                    request.callback.success("确认收货成功");
                    // This runs after the callback has been told, and only on success, carrying
                    // the order id of this request.
                    BroadcastSender.sendOrderStateChange(request.activity, request.orderId);
                } else {
                    String msg = obj.getString("msg");
                    request.callback.error(msg == null ? request.activity.getString(R.string.error_unknown)
                            : msg);
                }
            } catch (JSONException e1) {
                // Also reached when a non-success reply has no msg field, because getString throws
                // instead of returning.
                request.callback.error(request.activity.getString(R.string.error_unknown));
            }
        } else {
            request.callback.error(request.activity.getString(R.string.error_unknown));
        }
    }
}
