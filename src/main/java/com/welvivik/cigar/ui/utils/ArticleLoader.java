/*
 * Fetches one article by id from the content endpoint and reports the result through
 * ArticleCallback. loadArticle checks connectivity, builds a query with action, cid and the stored
 * access token, and sends it asynchronously. The response handler reads the JSON envelope and
 * calls onArticleLoaded or error. No network, an HTTP failure, an empty body or unparsable JSON
 * all end in error with a localized message.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.model.Article;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yzl.ciger.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有关文章加载的逻辑
 */
public class ArticleLoader {
    /**
     * 通过API加载文章
     */
    public static void loadArticle(final Activity activity, int cid, final ArticleCallback callback) {
        // The application supplies the access-token manager for the request and the gson instance
        // used to parse the article.
        final BaseApplication app = (BaseApplication) activity.getApplication();
        // Without a network nothing is sent, and the callback gets the wifi-failure tip
        // synchronously, before loadArticle returns.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            callback.error(activity.getString(R.string.tip_load_wifi_failure));
            return;
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("action", "conview");
        params.addQueryStringParameter("cid", String.valueOf(cid));
        // Cache expiry 0 and 8000 ms connect and socket timeouts are set on the HttpUtils object
        // from HttpUtilsHolder, not on this request's params.
        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        HttpUtilsHolder.getHttpUtils().configTimeout(8000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
        params.addQueryStringParameter("token", app.getAccessTokenManager().getToken());
        HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, "http://data.appserver.example/app/content.php",
                params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String content = responseInfo.result;
                if (!TextUtils.isEmpty(content)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(content);
                        // getString throws JSONException when status is absent, so such a reply
                        // lands in the catch and reports error_unknown.
                        String status = json.getString("status");
                        if ("success".equalsIgnoreCase(status)) {
                            JSONObject dataObject = json.optJSONObject("data");

                            Article article = Article.getArticleFromJsonObject(app.gson, dataObject);

                            // optLong yields 0 when serverTime is missing, so the article then
                            // carries a server time of 0.
                            article.setServerTime(json.optLong("serverTime"));
                            callback.onArticleLoaded(article);
                        } else {
                            // Any status other than success (compared ignoring case) is reported
                            // with the server's msg text.
                            String msg = json.getString("msg");
                            if (msg == null) {
                                msg = activity.getString(R.string.error_unknown);
                            }
                            callback.error(msg);
                        }
                    } catch (JSONException e) {
                        callback.error(activity.getString(R.string.error_unknown));
                    }
                } else {
                    callback.error(activity.getString(R.string.error_unknown));
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                callback.error(activity.getString(R.string.error_unknown));
            }
        });
    }

    /**
     * 文章加载的结果回调
     */
    public static interface ArticleCallback {
        /**
         * 成功加载到文章的数据
         */
        public void onArticleLoaded(Article article);

        /**
         * 加载文章发生错误
         * @param errorMsg
         */
        public void error(String errorMsg);
    }
}
