/*
 * Static helpers for VIP requests and the user-level badge. addOrder and getVipInfo each attach
 * the access token as a query parameter, set the client from HttpUtilsHolder to no cache and 8000
 * ms connect and read timeouts, and send the request with AppConstants.HTTP_METHOD. Each response
 * is parsed as JSON: a "status" of "success" in any case leads to the matching success callback,
 * and other replies go to error with the server's "msg". Any failed request, empty body or parse
 * exception reports the generic unknown-error string. showUserLevel is independent of the
 * requests; it rebuilds a level badge inside a given container.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.model.VipCard;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yzl.ciger.R;

import org.json.JSONObject;

public class VipHelper {
    /**
     * addOrder reports only through onOrderAdded or error, and getVipInfo only through
     * onVipCardLoaded or error, so an implementer must supply all three methods.
     */
    public interface ResultCallback {

        void error(String msg);

        void onVipCardLoaded(VipCard vipCard);

        void onOrderAdded(Order order);
    }

    public static void addOrder(final Activity activity, final com.google.gson.Gson gson, final ResultCallback callback) {
        BaseApplication mApp = (BaseApplication) activity.getApplication();

        final RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", mApp.getAccessTokenManager().getAccessToken());
        // The client settings are applied again before every send, so these values hold for this
        // request even if other code set the client differently.
        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
        HttpUtilsHolder.getHttpUtils().configTimeout(8000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
        HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, "https://data.server.example/app/svip.php?action=addOrder", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String msg) {
                        callback.error(activity.getString(R.string.error_unknown));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        String resultStr = response.result;
                        if (TextUtils.isEmpty(resultStr)) {
                            callback.error(activity.getString(R.string.error_unknown));
                            return;
                        }
                        org.json.JSONObject json;
                        try {
                            json = new org.json.JSONObject(resultStr);
                            // A missing "status" makes getString throw, and the catch below turns
                            // that into the generic error.
                            if ("success".equalsIgnoreCase(json.getString("status"))) {
                                // Without a "data" object this is null, and the first optInt call
                                // throws into the catch, giving the generic error.
                                JSONObject dataJsonObj = json.optJSONObject("data");
                                Order order = new Order();
                                order.setId(dataJsonObj.optInt("id"));
                                order.setUid(dataJsonObj.optInt("uid"));
                                // The one "money" value fills all three amount fields; when it is
                                // absent, optDouble yields NaN, which the float cast keeps.
                                order.setGoods_amount((float) (dataJsonObj.optDouble("money")));
                                order.setOrder_amount((float) (dataJsonObj.optDouble("money")));
                                order.setPay_money((float) (dataJsonObj.optDouble("money")));
                                // The callback runs inside the try, so an exception thrown by
                                // onOrderAdded is caught and error is then called as well.
                                callback.onOrderAdded(order);
                            } else {
                                // A missing "msg" makes getString throw rather than return null,
                                // so that case also ends in the generic message through the catch.
                                String error_msg = json.getString("msg");
                                if (error_msg == null) {
                                    error_msg = activity.getString(R.string.error_unknown);
                                }
                                callback.error(error_msg);
                            }
                        } catch (Exception e) {
                            callback.error(activity.getString(R.string.error_unknown));
                        }
                    }
                });
    }

    public static void getVipInfo(final Activity activity, final com.google.gson.Gson gson, final ResultCallback callback) {
        BaseApplication mApp = (BaseApplication) activity.getApplication();

        final RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", mApp.getAccessTokenManager().getAccessToken());
        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
        HttpUtilsHolder.getHttpUtils().configTimeout(8000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
        HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, "https://data.server.example/app/svip.php?action=getInfo", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String msg) {
                        callback.error(activity.getString(R.string.error_unknown));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        String resultStr = response.result;
                        if (TextUtils.isEmpty(resultStr)) {
                            callback.error(activity.getString(R.string.error_unknown));
                            return;
                        }
                        org.json.JSONObject json;
                        try {
                            json = new org.json.JSONObject(resultStr);
                            if ("success".equalsIgnoreCase(json.getString("status"))) {
                                JSONObject dataJsonObj = json.optJSONObject("data");
                                // A missing serverTime reads as 0 and is still stored on the card.
                                long serverTime = json.optLong("serverTime");
                                // A null result from the factory is reported as the generic error
                                // rather than passed on.
                                VipCard vipCard = VipCard.getVipCardFromJSONObject(gson, dataJsonObj);
                                if (vipCard != null) {
                                    vipCard.setServerTime(serverTime);
                                    callback.onVipCardLoaded(vipCard);
                                } else {
                                    callback.error(activity.getString(R.string.error_unknown));
                                }
                            } else {
                                String error_msg = json.getString("msg");
                                if (error_msg == null) {
                                    error_msg = activity.getString(R.string.error_unknown);
                                }
                                callback.error(error_msg);
                            }
                        } catch (Exception e) {
                            callback.error(activity.getString(R.string.error_unknown));
                        }
                    }

                });
    }

    /**
     * Does nothing unless both relation and the container are non-null; otherwise it replaces all
     * of the container's children with one freshly inflated badge.
     */
    public static final void showUserLevel(Context context, Relation relation, ViewGroup userIcicon) {
        if (relation != null && userIcicon != null) {
            userIcicon.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with a null root means the layout's own root layout parameters are not
            // applied; addView below then assigns the container's defaults.
            ViewGroup user_ic_layout = (ViewGroup) inflater.inflate(R.layout.view_user_ic, null);
            if (relation != null) {
                // The child views are found by tag, so the layout must carry these exact tags, or
                // the setText and setVisibility calls throw on null.
                TextView user_ic_lv_txt = (TextView) user_ic_layout.findViewWithTag("user_ic_lv_txt");
                ImageView user_ic_vip = (ImageView) user_ic_layout.findViewWithTag("user_ic_vip");
                // The level is shown as its plain number, and the VIP icon is always hidden on
                // this path.
                user_ic_lv_txt.setText(String.valueOf(relation.getVip_level()));
                user_ic_vip.setVisibility(View.GONE);
                relation.getAuth_expert();
            }
            userIcicon.addView(user_ic_layout);
        }
    }
}
