/*
 * Fetches one bar by id from the server and hands either the parsed Bar or an error text to a
 * BarCallback. loadBar checks connectivity and sets the HttpUtils from HttpUtilsHolder to no cache
 * and 8000 ms timeouts. It sends action, bid and the access token, then reads the JSON reply's
 * status, data and msg fields.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.model.Bar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yzl.ciger.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BarLoader {

	public static void loadBar(final Activity activity, int bid, final BarCallback callback) {
		final BaseApplication model = (BaseApplication) activity.getApplication();
		// When offline, no request is sent and error fires before loadBar returns.
		if (!NetworkUtils.isConnected(activity)) {
			callback.error(activity.getString(R.string.tip_load_wifi_failure));
			return;
		}

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "barview");
		params.addQueryStringParameter("bid", String.valueOf(bid));
		HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
		HttpUtilsHolder.getHttpUtils().configTimeout(8000);
		HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
		params.addQueryStringParameter("token", model.getAccessTokenManager().getAccessToken());
		HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, "https://data.bars.example/app/bar.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String str = responseInfo.result;
						if (TextUtils.isEmpty(str)) {
							callback.error(activity.getString(R.string.error_unknown));
							return;
						}
						try {
							JSONObject obj = new JSONObject(str);
							// A missing status key makes getString throw JSONException, so it ends
							// in the catch as error_unknown, like malformed JSON.
							if ("success".equalsIgnoreCase(obj.getString("status"))) {
								// 成功
								JSONObject data = obj.optJSONObject("data");
								callback.onBarLoaded(Bar.getBarFromJSONObject(model.gson, data));
							} else {
								String msg = obj.getString("msg");
								if (msg == null) {
									msg = activity.getString(R.string.error_unknown);
								}
								callback.error(msg);
							}
						} catch (JSONException e) {
							callback.error(activity.getString(R.string.error_unknown));
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The library's failure message is dropped and only error_unknown reaches
						// the callback.
						callback.error(activity.getString(R.string.error_unknown));
					}
				});
	}

	public interface BarCallback {
		public void onBarLoaded(Bar bar);

		public void error(String msg);
	}
}
