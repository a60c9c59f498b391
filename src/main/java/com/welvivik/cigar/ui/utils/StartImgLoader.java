/*
 * Supplies what the splash screen needs: the start image (passed in by the caller or read from
 * saved settings), how long to show it, a jump target read from the launch intent's URI, and a
 * server fetch of a fresh start image and jump target. fetchStartImg reports through
 * StartDataCallback: each branch of its response handling calls either onSuccess with both parsed
 * objects or error with a message.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.model.NotifyMsg.Relate;
import com.welvivik.cigar.model.StartImg;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yzl.ciger.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据启动广告和服务端接口，获取应用启动时要展示的启动图和是否跳转
 */
public class StartImgLoader {

	/**
	 * Converts the result of getSplashDurationSeconds to milliseconds, so the default of 3 gives
	 * 3000.
	 */
	public static final int getSplashDurationMillis(Context context, Gson gson, StartImg img) {
		return getSplashDurationSeconds(context, gson, img) * 1000;
	}

	public static final StartImg getStartImgOrDefault(Context context, Gson gson, StartImg img) {
		// A null image falls back to the one stored through Prefs.SettingPrefs.
		return (img == null) ? Prefs.SettingPrefs.getStartImg(context, gson) : img;
	}

	public static final int getSplashDurationSeconds(Context context, Gson gson, StartImg img) {
		// Defaults to 3 seconds. A "second" value of "5" gives 5; a missing, empty or non-numeric
		// value, or no image at all, leaves 3 because the parse failure is swallowed.
		int seconds = 3;
		img = getStartImgOrDefault(context, gson, img);
		try {
			if (img != null && !StringUtils.isEmpty(img.getSecond())) {
				seconds = Integer.valueOf(img.getSecond());
			}
		} catch (Exception e) {
			// ignore
		}
		int duration = seconds;

		return duration;
	}

	// 从Intent中获得跳转信息
	public static final NotifyMsg.Relate parseRelateFromIntent(Activity activity) {
		Uri data = activity.getIntent().getData();
		Relate relate = null;
		// Without a data URI the result is null; with one, each field takes its query parameter's
		// value, which is null when that parameter is absent.
		if (data != null) {
			String title = data.getQueryParameter("title");
			String contype = data.getQueryParameter("contype");
			String execcmd = data.getQueryParameter("execcmd");
			String exectype = data.getQueryParameter("exectype");

			relate = new Relate();
			relate.setContype(contype);
			relate.setExeccmd(execcmd);
			relate.setExectype(exectype);
			relate.setTitle(title);
		}

		return relate;
	}

	public static final void fetchStartImg(final Context context, final Gson gson, final StartDataCallback callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("osVer", "Android " + Build.VERSION.RELEASE);
		// Before sending, the helper from HttpUtilsHolder is set to no cache expiry and two-second
		// connect and read timeouts.
		HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
		HttpUtilsHolder.getHttpUtils().configTimeout(2 * 1000);
		HttpUtilsHolder.getHttpUtils().configSoTimeout(2 * 1000);
		HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
				"http://data.example/app/_start.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						String jsonResult = result.result;
						// An empty response body reports the generic error.
						if (!TextUtils.isEmpty(jsonResult)) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(jsonResult);
								String status = jsonObject.getString("status");
								// status is compared without regard to case. On success,
								// data.startImg and data.reach must both be objects; otherwise
								// getJSONObject throws and the catch reports the generic error
								// instead of calling onSuccess.
								if ("success".equalsIgnoreCase(status)) {
									JSONObject data = jsonObject.getJSONObject("data");
									StartImg img = StartImg.getStartImgFromJSONObject(gson, data.getJSONObject("startImg"));
									Relate relate = Relate.getRelateFromJSONObject(gson, data.getJSONObject("reach"));

									callback.onSuccess(img, relate);
								} else {
									// getString throws when "msg" is missing, which also ends in
									// the generic error; an empty message is replaced by
									// error_unknown.
									String errorMsg = jsonObject.getString("msg");
									if (TextUtils.isEmpty(errorMsg)) {
										errorMsg = context.getResources().getString(R.string.error_unknown);
									}

									callback.error(errorMsg);
								}
							} catch (JSONException e) {
								callback.error(context.getResources().getString(R.string.error_unknown));
							}
						} else {
							callback.error(context.getResources().getString(R.string.error_unknown));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The library's failure message is not passed on; every network failure
						// reports the same error_unknown text.
						callback.error(context.getResources().getString(R.string.error_unknown));
					}
				});
	}

	public static interface StartDataCallback {

		void onSuccess(StartImg img, Relate relate);

		void error(String errorMsg);

	}



}
