/*
 * Fetches home-screen data from the app server: banner and auction data, news, and activities.
 * Each loader reads the access token from the application, passes it and page 1 into a fixed URL,
 * sets cache expiry and both timeouts on the HttpUtils object from HttpUtilsHolder, then POSTs
 * without waiting. A response must be JSON with status "success"; its arrays are parsed into model
 * lists with the application's Gson and passed to the matching callback interface's onLoaded.
 * Empty bodies, bad JSON, a non-success status or a network failure go to that callback's error
 * method instead, each load ending in exactly one of the two.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.AuctionAlertData;
import com.welvivik.cigar.model.Bar;
import com.welvivik.cigar.model.FocusItem;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yzl.ciger.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDataLoader {

    /**
     * type picks one of three banner feeds, "type1", "type2" or "type3"; any other value matches
     * no case and url keeps its initial value, and a null type throws NullPointerException at the
     * switch.
     */
    public static void loadAuctionBanners(final Activity activity, String type, final AuctionAlertCallback callback) {
        String url = "";
        final BaseApplication app = (BaseApplication) activity.getApplication();
        // If the token manager throws, the token stays empty and the request still goes out
        // without one instead of failing.
        String mAccessToken = "";
        try {
            mAccessToken = app.getAccessTokenManager().getAccessToken();
        } catch (Exception ignored) {

        }
        switch (type) {
            case "type1":
                url = "http://server.example/app/_sundry.php?action=huandeng&connector=\u5b9e\u65f6\u8d44\u8baf&ver=android_2.8&token=%s&page=%s";
                break;
            case "type2":
                url = "http://server.example/app/_sundry.php?action=huandeng&connector=\u5927\u5496\u4e13\u680f&sort=hits&ver=android_2.8&token=%s&page=%s";
                break;
            case "type3":
                url = "http://server.example/app/_sundry.php?action=huandeng&connector=\u8304\u5883\u5206\u4eab&ver=android_2.8&token=%s&page=%s";
                break;
        }
        // Arguments go in as token then page number 1, matching the order of the two %s slots in
        // each URL, so only the first page is ever requested.
        url = UrlHelper.formatString(activity, url, new String[]{mAccessToken, String.valueOf(1)});
        // These settings are set again on each call: cache expiry 0 stops a cached response being
        // returned, and 8000 ms limits both the connection and the socket read.
        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        HttpUtilsHolder.getHttpUtils().configTimeout(8000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
        // send returns at once; the callback methods below run later, when the request finishes or
        // fails.
        HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                final String content = responseInfo.result;
                if (!TextUtils.isEmpty(content)) {
                    try {
                        final JSONObject json = new JSONObject(content);
                        // getString throws JSONException when status is absent, which lands in the
                        // catch and reports an error; the check ignores case, so "SUCCESS" also
                        // passes.
                        final boolean status = "success".equalsIgnoreCase(json.getString("status"));
                        if (status) {
                            final Gson gson = app.gson;
                            final JSONArray mFocusList = json.optJSONArray("list");
                            ArrayList<FocusItem> items = new ArrayList<>();
                            if (mFocusList != null && mFocusList.length() > 0) {
                                // At most five banners are kept: with 8 entries the bound is 5 and
                                // indices 0–4 are read; entries the parser returns as null are
                                // dropped, so fewer may remain.
                                for (int i = 0; i < (mFocusList.length() > 5 ? 5 : mFocusList.length()); ++i) {
                                    FocusItem item = FocusItem.getFocusItemFromJSONObject(gson, mFocusList.getJSONObject(i));
                                    if (item != null) {
                                        items.add(item);
                                    }
                                }
                            }

                            AuctionAlertData data;
                            try {
                                // phaseData is optional: a missing object or any parse exception
                                // gives null data instead of failing the load, so onLoaded may
                                // receive null.
                                data = AuctionAlertData.geAuctionAlertDataFromJSONObject(gson, json.optJSONObject("phaseData"));
                            } catch (Exception e) {
                                data = null;
                            }
                            // Called even when no banners were parsed, with an empty list.
                            callback.onLoaded(items, data);
                        } else {
                            // Every failure here reports an empty message, unlike the other two
                            // loaders, which pass the server's msg or the unknown-error string on
                            // most paths.
                            callback.error("");
                        }
                    } catch (JSONException e) {
                        callback.error("");
                    }
                } else {
                    callback.error("");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The exception and msg from the HTTP layer are not passed on.
                callback.error("");
            }
        });
    }

    /**
     * Same request flow as loadAuctionBanners with a fixed news URL and no banner cap; the
     * response carries three arrays, huandengList for banners, list for articles and barList for
     * bars.
     */
    public static void loadNews(final Activity activity, final NewsCallback callback) {
        final BaseApplication app = (BaseApplication) activity.getApplication();
        String mAccessToken = "";
        try {
            mAccessToken = app.getAccessTokenManager().getAccessToken();
        } catch (Exception ignored) {

        }
        String url = "http://server.example/app/_zixun.php?ver=android_2.8&token=%s&page=%s";
        url = UrlHelper.formatString(activity, url, new String[]{mAccessToken, String.valueOf(1)});
        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        HttpUtilsHolder.getHttpUtils().configTimeout(8000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
        HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                final String content = responseInfo.result;
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject json = new JSONObject(content);
                        final boolean status = "success".equalsIgnoreCase(json.getString("status"));
                        if (status) {
                            final JSONArray mFocusList = json.optJSONArray("huandengList");
                            ArrayList<FocusItem> items = new ArrayList<>();
                            if (mFocusList != null && mFocusList.length() > 0) {
                                // Each banner entry has its own try, so an entry that is not an
                                // object is logged and skipped while the rest still load.
                                for (int i = 0; i < mFocusList.length(); ++i) {
                                    JSONObject jo;
                                    try {
                                        jo = mFocusList.getJSONObject(i);
                                        final FocusItem item = FocusItem.getFocusItemFromJSONObject(app.gson, jo);
                                        items.add(item);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            final JSONArray mArtRecommendList = json.optJSONArray("list");
                            ArrayList<Article> mRecommendArticleList = new ArrayList<>();
                            if (mArtRecommendList != null && mArtRecommendList.length() > 0) {
                                final Gson gson = app.gson;
                                for (int i = 0; i < mArtRecommendList.length(); ++i) {
                                    // getJSONObject here has no inner try, so one non-object entry
                                    // in list aborts the whole response into the unknown-error
                                    // branch.
                                    Article item = Article.getArticleFromJsonObject(gson, mArtRecommendList.getJSONObject(i));
                                    if (item != null) {
                                        mRecommendArticleList.add(item);
                                    }
                                }
                            }

                            final JSONArray bars = json.optJSONArray("barList");
                            ArrayList<Bar> bs = new ArrayList<>();
                            if (bars != null && bars.length() > 0) {
                                for (int i = 0; i < bars.length(); ++i) {
                                    // A missing barList leaves bs empty rather than null, so
                                    // onLoaded always gets three non-null lists.
                                    Bar b = Bar.getBarFromJSONObject(app.gson, bars.getJSONObject(i));
                                    if (b != null) {
                                        bs.add(b);
                                    }
                                }
                            }
                            // Arguments follow NewsCallback's order, banners, bars, then articles,
                            // not the order the arrays were parsed in.
                            callback.onLoaded(items, bs, mRecommendArticleList);
                        } else {
                            // When status is not success the server's msg is forwarded; if msg is
                            // absent getString throws and the catch sends the unknown-error string
                            // instead.
                            final String errorMsg = json.getString("msg");
                            callback.error(errorMsg == null ? activity.getString(R.string.error_unknown) : errorMsg);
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
                // Network failures report an empty message here, not the unknown-error string used
                // for unusable responses.
                callback.error("");
            }
        });
    }

    /**
     * Same flow as loadNews against the activities URL; kechengList and pinjianList are parsed as
     * two Article lists in place of list and barList.
     */
    public static void loadActivities(final Activity activity, final ActivitiesCallback callback) {
        final BaseApplication app = (BaseApplication) activity.getApplication();
        String mAccessToken = "";
        try {
            mAccessToken = app.getAccessTokenManager().getAccessToken();
        } catch (Exception ignored) {

        }
        String url = "http://server.example/app/activities.php?ver=android_2.8&token=%s&page=%s";
        url = UrlHelper.formatString(activity, url, new String[]{mAccessToken, String.valueOf(1)});
        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        HttpUtilsHolder.getHttpUtils().configTimeout(8000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
        HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                final String content = responseInfo.result;
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject json = new JSONObject(content);
                        final boolean status = "success".equalsIgnoreCase(json.getString("status"));
                        if (status) {
                            // Banner parsing matches loadNews: a bad entry is logged and skipped
                            // without failing the response.
                            final JSONArray mFocusList = json.optJSONArray("huandengList");
                            ArrayList<FocusItem> items = new ArrayList<>();
                            if (mFocusList != null && mFocusList.length() > 0) {
                                for (int i = 0; i < mFocusList.length(); ++i) {
                                    JSONObject jo;
                                    try {
                                        jo = mFocusList.getJSONObject(i);
                                        final FocusItem item = FocusItem.getFocusItemFromJSONObject(app.gson, jo);
                                        items.add(item);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            final JSONArray mArtRecommendList = json.optJSONArray("kechengList");
                            ArrayList<Article> mRecommendArticleList = new ArrayList<>();
                            if (mArtRecommendList != null && mArtRecommendList.length() > 0) {
                                final Gson gson = app.gson;
                                for (int i = 0; i < mArtRecommendList.length(); ++i) {
                                    // As in loadNews, a non-object entry in this list or in
                                    // pinjianList throws past the loop into the unknown-error
                                    // branch.
                                    Article item = Article.getArticleFromJsonObject(gson, mArtRecommendList.getJSONObject(i));
                                    if (item != null) {
                                        mRecommendArticleList.add(item);
                                    }
                                }
                            }

                            final JSONArray mFavoriteArticleListArray = json.optJSONArray("pinjianList");
                            ArrayList<Article> mFavoriteArticleList = new ArrayList<>();
                            if (mFavoriteArticleListArray != null && mFavoriteArticleListArray.length() > 0) {
                                final Gson gson = app.gson;
                                for (int i = 0; i < mFavoriteArticleListArray.length(); ++i) {
                                    Article item = Article.getArticleFromJsonObject(gson, mFavoriteArticleListArray.getJSONObject(i));
                                    if (item != null) {
                                        mFavoriteArticleList.add(item);
                                    }
                                }
                            }
                            // The kechengList articles go in as lessons and the pinjianList
                            // articles as tastes, per ActivitiesCallback's parameter order.
                            callback.onLoaded(items, mRecommendArticleList, mFavoriteArticleList);
                        } else {
                            final String errorMsg = json.getString("msg");
                            callback.error(errorMsg == null ? activity.getString(R.string.error_unknown) : errorMsg);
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
                // As in the other loaders, a network failure gives an empty message.
                callback.error("");
            }
        });
    }


    /**
     * onLoaded gets at most five banners and auction data that may be null; error receives an
     * empty string on every failure path.
     */
    public interface AuctionAlertCallback {
        void onLoaded(ArrayList<FocusItem> hotActivities, AuctionAlertData auctionAlertData);

        void error(String msg);
    }

    /**
     * error receives the server's msg, the unknown-error string for unusable responses, or an
     * empty string after a network failure.
     */
    public interface NewsCallback {
        void onLoaded(ArrayList<FocusItem> hotNews, ArrayList<Bar> bars, ArrayList<Article> remondArticle);

        void error(String msg);
    }

    /**
     * Same error rules as NewsCallback; onLoaded's three lists are never null but may be empty.
     */
    public interface ActivitiesCallback {
        void onLoaded(ArrayList<FocusItem> hotActivities, ArrayList<Article> lessons, ArrayList<Article> tastes);

        void error(String msg);
    }
}
