/*
 * Refreshes the access token once each time the service is created. If the device is online and a
 * user is stored, it posts a "settoken" request with the current token. When the JSON reply has
 * both token and tokenExpDay, it writes them to that user and saves the user through the access
 * token manager. Offline, no user, unparsable or failed replies all leave the stored token
 * unchanged.
 */
package com.welvivik.cigar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.ui.utils.HttpUtilsHolder;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

public class LoginService extends Service {
	
	private BaseApplication application;
	/**
	 * Kept as a field so the asynchronous callback updates the same User that was read before the
	 * request.
	 */
	private User user;
	@Override
	public void onCreate() {
		super.onCreate();
		application = (BaseApplication) getApplication();
		syncToken();
	}
	
	private void syncToken(){
		if(!NetworkUtils.isNetworkConnected(this)) return;
		user = application.getUser_2();
		if(user == null) return;
		
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("action", "settoken");
		requestParams.addQueryStringParameter("token", application.getAccessTokenManager().getToken()); 
		HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, "http://data.example/app/action.php", requestParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Both keys are required, so a reply with only one is ignored. A
						// non-integer tokenExpDay throws and lands in the empty catch.
						if(jsonObject.has("token") && jsonObject.has("tokenExpDay")){
							String token = jsonObject.getString("token");
							int tokenExpDay = jsonObject.getInt("tokenExpDay");
							user.setToken(token);
							user.setTokenExpDay(tokenExpDay);
							application.getAccessTokenManager().saveToken(user);
						}
					} catch (Exception e) {
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it runs only when started.
		return null;
	}

	
}
