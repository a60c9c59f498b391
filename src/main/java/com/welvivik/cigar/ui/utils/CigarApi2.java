/*
 * Fetches a product detail record and a list of hot-search keywords from a remote HTTP service on
 * behalf of an Activity, and reports the results through two small callback interfaces. Both
 * loaders build a query URL and add the access token when the application reports a logged-in
 * user. They set no caching and 8-second timeouts on the HttpUtils object from HttpUtilsHolder,
 * then send asynchronously with AppConstants.POST. Responses are parsed with org.json. The detail
 * record is mapped by Cigar.getWineFromJSONObject using the application's shared Gson, and
 * hot-search entries become ButtonTag names.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.model.ButtonTag;
import com.welvivik.cigar.model.Cigar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yzl.ciger.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CigarApi2 {

    /**
     * Each response path in loadWineDetail ends in one call to either onSuccess or error; onStart
     * and onLoading never reach this callback.
     */
    public interface WineCallback{
        public void onSuccess(Cigar cigar);
        public void error(String msg);
    }

    public static void loadWineDetail(final Activity activity, int id, final WineCallback callback) {
        final BaseApplication application = (BaseApplication) activity.getApplication();
        try {
            application.getAccessTokenManager().getAccessToken();
        } catch (Exception e) {
        }
        // The id goes in as the cid query value, so id 42 ends the URL with "&cid=42".
        String url = "http://data.app-service.example/app/content.php?action=conview&ver=android_2.8&cid="+ String.valueOf(id);
        // Only logged-in users get the token parameter; anonymous requests are sent without it.
        if(application.isLogin()) {
            url = url + "&token=" + application.getAccessTokenManager().getAccessToken();
        }
        // Expiry 0 turns off response caching so each detail load hits the server; connect and
        // socket timeouts are both 8000 ms.
        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
        HttpUtilsHolder.getHttpUtils().configTimeout(8000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
        HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // TextUtils.isEmpty treats both null and "" as empty, and either one is reported
                // as the generic error.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        Gson gson = application.gson;
                        // The data check runs first, so getString is skipped when "data" is
                        // missing. A missing "status" makes getString throw JSONException, which
                        // the catch turns into the error callback. The status is compared without
                        // regard to case, so "SUCCESS" also passes.
                        if(dataObject != null && "success".equalsIgnoreCase(jsonObject.getString("status"))) {
                            Cigar wine = Cigar.getWineFromJSONObject(gson, dataObject);
                            callback.onSuccess(wine);
                        } else {
                            callback.error(activity.getResources().getString(R.string.error_unknown));
                        }
                    } catch (JSONException e) {
                        // Every failure route, including bad JSON, a non-success status, an empty
                        // body and a network failure, reports the same R.string.error_unknown
                        // text, so callers cannot tell them apart.
                        callback.error(activity.getResources().getString(R.string.error_unknown));
                    }
                } else {
                    callback.error(activity.getResources().getString(R.string.error_unknown));
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                callback.error(activity.getResources().getString(R.string.error_unknown));
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }
        });
    }

    /**
     * Called only when the request succeeds, the body parses, "list" is an array and the status is
     * "success". Any other outcome makes no call, so callers should not block waiting for it.
     */
    public interface HotSearchCallback{
        public void onHotSearchResult(ArrayList<ButtonTag> hots);
    }

    public static void loadHotSearch(final Activity activity, final HotSearchCallback call) {
        final BaseApplication application = (BaseApplication) activity.getApplication();
        try {
            application.getAccessTokenManager().getAccessToken();
        } catch (Exception e) {
        }
        String url = "http://data.app-service.example/app/_sundry.php?action=hotsearch";
        if(application.isLogin()) {
            url = url + "&token=" + application.getAccessTokenManager().getAccessToken();
        }
        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
        HttpUtilsHolder.getHttpUtils().configTimeout(8000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
        HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optJSONArray returns null both when "list" is absent and when it holds
                        // something other than an array.
                        JSONArray jsonObjects = jsonObject.optJSONArray("list");
                        if(jsonObjects != null && "success".equalsIgnoreCase(jsonObject.getString("status"))) {
                            ArrayList<ButtonTag> hots = new ArrayList<ButtonTag>();
                            if(jsonObjects != null && jsonObjects.length() > 0) {
                                // Each element must be a JSON object: one non-object makes
                                // getJSONObject throw, and the whole list is then dropped with no
                                // callback. A missing "keyword" becomes "" through optString.
                                for(int i = 0;i < jsonObjects.length();i++) {
                                    ButtonTag tag = new ButtonTag();
                                    tag.setName(jsonObjects.getJSONObject(i).optString("keyword"));
                                    hots.add(tag);
                                }
                            }
                            // An empty "list" array still delivers an empty ArrayList.
                            call.onHotSearchResult(hots);
                        }
                    } catch (JSONException e) {
                    }
                }
            }

            // Network failures end here silently, without notifying the HotSearchCallback.
            @Override
            public void onFailure(HttpException e, String s) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }
        });
    }
}
