/*
 * Builds the editable picture grid for publish screens and sends each kind of publish form to the
 * server. Every publish method follows the same order: collect request parameters, stop with a
 * network alert when offline, add the access token last, send, then parse a JSON reply whose
 * status field chooses between a success path and an alert carrying the server message. A
 * TipDialog is created per call and reused by the asynchronous handlers to show results. Every
 * method here casts the given context to Activity, so each must be called with one.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.Auction;
import com.welvivik.cigar.model.Cigar;
import com.welvivik.cigar.model.MyRate;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.service.BroadcastSender;
import com.welvivik.cigar.ui.MultiImageSelectorActivity;
import com.welvivik.cigar.ui.MultiVideoSelectorActivity;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yzl.ciger.R;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishUtils {

    /**
     * Receives the result of a publish call. success gets the message to show; onCoupon is called
     * only by publishArticle, when the reply carries a coupon image, and receives that image and
     * its action string.
     */
    public interface PublishCallback {
        void success(String msg);

        void onCoupon(String src, String action);
    }

    /**
     * Called after a tile's remove button has taken its picture out of the list; the grid does not
     * redraw itself, so the listener has to react to the change.
     */
    public interface OnPicsChangedListener {
        void onChanged();
    }

    /**
     * Same as the full overload with the action sheet off, so the add tile opens the image picker
     * directly.
     */
    public static final void showPicGrid(final Context context, ViewGroup container, final ArrayList<TagPic> pics,
                                   final int maxCount,
                                   final OnPicsChangedListener listener) {
        showPicGrid(context, container, pics, maxCount, false, listener);
    }

    /**
     * Clears the container, adds one tile per picture, then adds an add tile at the end. A picture
     * loads from its url, made absolute, when that is non-empty, otherwise from getMinDir; with
     * neither, Glide is not called for that tile. The pics list is shared by reference with the
     * remove handlers and the add tile's listener, so changes made through either are seen by
     * both.
     */
    public static final void showPicGrid(final Context context, ViewGroup container, final ArrayList<TagPic> pics,
                                   final int maxCount, boolean showSelectSheet,
                                   final OnPicsChangedListener listener) {
        container.removeAllViews();
        if (pics != null && pics.size() > 0) {
            for (final TagPic pic : pics) {
                // The tile is inflated without a parent. The image view is taken as the first
                // child of the view tagged wrap, and the video, remove and alert markers are found
                // by tag, so the layout must keep those tags.
                ViewGroup item = (ViewGroup) ((Activity)context).getLayoutInflater().inflate(R.layout.item_negotiations_pic, null);
                container.addView(item);
                ImageView piv = (ImageView)((ViewGroup)item.findViewWithTag("wrap")).getChildAt(0);
                View video = item.findViewWithTag("wrap").findViewWithTag("video");
                if (!StringUtils.isEmpty(pic.getUrl())) {
                    com.bumptech.glide.Glide.with(context).load(UrlHelper.toAbsoluteUrl(context, pic.getUrl()))
                            .placeholder(R.drawable.ic_loading_default).crossFade().centerCrop().into(piv);
                } else if (!StringUtils.isEmpty(pic.getMinDir())) {
                    com.bumptech.glide.Glide.with(context).load(pic.getMinDir())
                            .placeholder(R.drawable.ic_loading_default).crossFade().centerCrop().into(piv);
                }

                View rmv = item.findViewWithTag("remove");

                // The video badge shows for video entries and the alert shows for entries whose
                // upload failed; otherwise each is set to GONE.
                if (pic.isVideo()) {
                    video.setVisibility(View.VISIBLE);
                } else {
                    video.setVisibility(View.GONE);
                }
                View alert = item.findViewWithTag("alert");
                if (pic.isUploadError()) {
                    alert.setVisibility(View.VISIBLE);
                } else {
                    alert.setVisibility(View.GONE);
                }

                // ArrayList.remove(Object) drops the first element equal to this entry and then
                // notifies; listener must be non-null or the tap throws.
                rmv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pics.remove(pic);
                        listener.onChanged();
                    }
                });
            }
        }

        // The add tile is always appended, even for an empty or null list, and is hidden once the
        // list reaches maxCount: with maxCount 9 and 9 pictures it is GONE, with 8 it stays
        // VISIBLE.
        ViewGroup item = (ViewGroup) ((Activity)context).getLayoutInflater().inflate(R.layout.item_negotiations_pic_add, null);
        container.addView(item);
        item.setOnClickListener(new PickClickListener(showSelectSheet, context, maxCount, pics));
        item.setVisibility(pics == null || pics.size() < maxCount ? View.VISIBLE : View.GONE);

    }

    /**
     * Opens the multi-image picker with an empty preselection and count mode 1, asking only for
     * the slots left. For example, maxCount 9 with 3 pictures already in the list gives
     * max_select_count 6, and a null list passes maxCount unchanged. The result returns to the
     * calling Activity under request code 9, the same code pickVideo uses.
     */
    static void pickImages(Context context, int maxCount, ArrayList<TagPic> pics) {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        ArrayList<String> selects = new ArrayList<>();
        intent.putExtra("selectedPics", selects);
        intent.putExtra("select_count_mode", 1);
        int newMaxCount = pics == null ? maxCount : maxCount - pics.size();
        intent.putExtra("max_select_count", newMaxCount);
        ((Activity) context).startActivityForResult(intent, 9);
    }

    /**
     * Opens the video picker with no count limit; its result also arrives under request code 9.
     */
    static void pickVideo(Context context) {
        Intent intent = new Intent(context, MultiVideoSelectorActivity.class);
        ((Activity) context).startActivityForResult(intent, 9);
    }

    /**
     * Saves a wine entry. Every text field is sent as given, while upfiles is added only when
     * non-empty. The callback's success runs after the success dialog hides, not when the reply
     * arrives.
     */
    public static final void publishWine(Context context, String upfiles, String title, String habitat,
                                         String flavour, String alcoholic,
                                         String content,
                                         String suggest,
                                         final PublishCallback callback) {
        // The dialog is created up front so both the early return and the asynchronous handlers
        // below can show messages in it.
        final TipDialog tipDialog = new TipDialog((Activity) context);
        BaseApplication baseApplication = ((BaseApplication) context.getApplicationContext());
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("title", title);
        params.addQueryStringParameter("content", content);
        params.addQueryStringParameter("habitat", habitat);
        params.addQueryStringParameter("flavour", flavour);
        params.addQueryStringParameter("alcoholic", alcoholic);
        params.addQueryStringParameter("suggest", suggest);
        params.addQueryStringParameter("cfrom", "android");
        if (!StringUtils.isEmpty(upfiles)) {
            params.addQueryStringParameter("upfiles", upfiles);
        }
        // The offline check comes after the parameters are built but before the token is read, so
        // with no network neither a token lookup nor a request happens.
        if (!AppUtils.isNetworkAvailable(context)) {
            tipDialog.showWithIcon(R.drawable.ic_alert_white, R.string.network_not_connect, true);
            return;
        }
        params.addQueryStringParameter("token", baseApplication.getAccessTokenManager().getToken());

        // The HTTP verb comes from AppConstants.HTTP_METHOD, while every field, the token
        // included, is added as a query string parameter.
        HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, "http://data.publish-service.example/app/content.php?action=saveMyWine", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    // A transport failure shows the generic publish-failed alert; the callback is
                    // not called on any failure path.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        tipDialog.showWithIcon(R.drawable.ic_alert_white, R.string.publish_fail, true);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        // An empty or null reply body ends here silently, with no dialog and no
                        // callback.
                        String content = responseInfo.result;
                        if (!TextUtils.isEmpty(content)) {
                            try {
                                JSONObject resultJO = new JSONObject(content);

                                // status is compared ignoring case. getString throws JSONException
                                // when status, or msg on the failure branch, is missing, and that
                                // lands in the catch below with the generic alert.
                                if ("success".equalsIgnoreCase(resultJO.getString("status"))) {
                                    tipDialog.showMessageWithListener(R.drawable.ic_success_white, "发布成功", true, new TipDialog.OnHideListener() {
                                        @Override
                                        public void onHide() {
                                            callback.success("发布成功");
                                        }
                                    });

                                } else {
                                    // A msg that is present but empty falls back to the
                                    // publish_fail string resource.
                                    String msg = resultJO.getString("msg");
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = context.getResources().getString(R.string.publish_fail);
                                    }
                                    tipDialog.showMessage(R.drawable.ic_alert_white, msg, true);
                                }
                            } catch (JSONException e) {
                                tipDialog.showWithIcon(R.drawable.ic_alert_white, R.string.publish_fail, true);
                            }
                        }
                    }
                });
    }

    /**
     * Saves a Cigar entry, either new or amended. Several fields go out under different names:
     * getArea as region, getWidth as diameter, getSize as inches and getMark as ring_diameter,
     * each through String.valueOf.
     */
    public static final void publishBaike(Context context, com.google.gson.Gson gson, String upfiles, Cigar cigar, final PublishCallback callback) {
        final TipDialog tipDialog = new TipDialog((Activity) context);
        BaseApplication baseApplication = ((BaseApplication) context.getApplicationContext());
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("title", StringUtils.isEmpty(cigar.getTitle()) ? "" : cigar.getTitle());
        String url = "http://data.publish-service.example/app/content.php?action=saveBaike";
        // A non-zero id switches to the amend endpoint and adds baike_id; id 0 keeps the save
        // endpoint.
        if (cigar.getId() != 0) {
            params.addQueryStringParameter("baike_id", cigar.getId() + "");
            url = "http://data.publish-service.example/app/baike.php?action=saveAmend";
        }
        // rtype follows the same id test as the endpoint, so id 42 gives saveAmend with baike_id
        // 42 and rtype correct, while id 0 gives saveBaike with rtype addnew.
        params.addQueryStringParameter("rtype", cigar.getId() != 0 ? "correct" : "addnew");

        params.addQueryStringParameter("brand", String.valueOf(cigar.getBrand()));
        params.addQueryStringParameter("region", String.valueOf(cigar.getArea()));
        params.addQueryStringParameter("length", String.valueOf(cigar.getLength()));
        params.addQueryStringParameter("diameter", String.valueOf(cigar.getWidth()));
        params.addQueryStringParameter("inches", String.valueOf(cigar.getSize()));
        params.addQueryStringParameter("ring_diameter", String.valueOf(cigar.getMark()));
        params.addQueryStringParameter("cfrom", "android");

        // attrList is serialized with the caller's Gson only when it has items, so a null or empty
        // list leaves the parameter out.
        if (cigar.getAttrList() != null && cigar.getAttrList().size() > 0) {
            params.addQueryStringParameter("attrList", gson.toJson(cigar.getAttrList()));
        }
        if (!StringUtils.isEmpty(upfiles)) {
            params.addQueryStringParameter("upfiles", upfiles);
        }
        if (!AppUtils.isNetworkAvailable(context)) {
            tipDialog.showWithIcon(R.drawable.ic_alert_white, R.string.network_not_connect, true);
            return;
        }
        params.addQueryStringParameter("token", baseApplication.getAccessTokenManager().getToken());

        HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        tipDialog.showWithIcon(R.drawable.ic_alert_white, R.string.publish_fail, true);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        String content = responseInfo.result;
                        if (!TextUtils.isEmpty(content)) {
                            try {
                                JSONObject resultJO = new JSONObject(content);

                                // The success text is the server's msg when present, otherwise a
                                // fixed default, and that same text goes to the callback after the
                                // dialog hides. optString returns an empty string for a missing
                                // key, so a missing msg gets the default here instead of throwing.
                                if ("success".equalsIgnoreCase(resultJO.getString("status"))) {
                                    String msg;
                                    if (StringUtils.isEmpty(resultJO.optString("msg"))) {
                                        msg = "提交成功";
                                    } else {
                                        msg = resultJO.optString("msg");
                                    }
                                    final String fmsg = msg;
                                    tipDialog.showMessageWithListener(R.drawable.ic_success_white, msg, true, new TipDialog.OnHideListener() {
                                        @Override
                                        public void onHide() {
                                            callback.success(fmsg);
                                        }
                                    });

                                } else {
                                    String msg = resultJO.getString("msg");
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = context.getResources().getString(R.string.publish_fail);
                                    }
                                    tipDialog.showMessage(R.drawable.ic_alert_white, msg, true);
                                }
                            } catch (JSONException e) {
                                tipDialog.showWithIcon(R.drawable.ic_alert_white, R.string.publish_fail, true);
                            }
                        }
                    }
                });
    }

    /**
     * Saves an auction. Each string field that is null or empty is sent as an empty string rather
     * than left out, and the prices go through String.valueOf.
     */
    public static final void publishAuction(Context context, String upfiles, Auction auction, final PublishCallback callback) {
        final TipDialog tipDialog = new TipDialog((Activity) context);
        BaseApplication baseApplication = ((BaseApplication) context.getApplicationContext());
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("title", StringUtils.isEmpty(auction.getTitle()) ? "" : auction.getTitle());
        params.addQueryStringParameter("year", StringUtils.isEmpty(auction.getYear()) ? "" : auction.getYear());
        params.addQueryStringParameter("pack_date", StringUtils.isEmpty(auction.getPack_date()) ? "" : auction.getPack_date());
        params.addQueryStringParameter("alcoholic", StringUtils.isEmpty(auction.getAlcoholic()) ? "" : auction.getAlcoholic());
        params.addQueryStringParameter("wine_type", StringUtils.isEmpty(auction.getWine_type()) ? "" : auction.getWine_type());
        params.addQueryStringParameter("region_name", StringUtils.isEmpty(auction.getRegion_name()) ? "" : auction.getRegion_name());
        params.addQueryStringParameter("post_note", StringUtils.isEmpty(auction.getPost_note()) ? "" : auction.getPost_note());
        params.addQueryStringParameter("chateau_name", StringUtils.isEmpty(auction.getChateau_name()) ? "" : auction.getChateau_name());
        params.addQueryStringParameter("barrel_shaped", StringUtils.isEmpty(auction.getBarrel_shaped()) ? "" : auction.getBarrel_shaped());
        params.addQueryStringParameter("wine_note", StringUtils.isEmpty(auction.getWine_note()) ? "" : auction.getWine_note());
        params.addQueryStringParameter("reserve_price", String.valueOf(auction.getReserve_price()));
        params.addQueryStringParameter("cfrom", "android");
        // Start and end times are converted before any network check. An exception from either
        // conversion shows the failure alert and sends nothing, even if the start time converted
        // fine.
        try {
            params.addQueryStringParameter("starttime", DateTimeUtils.normalizeToMillis(auction.getStartTime()) + "");
            params.addQueryStringParameter("overtime", DateTimeUtils.normalizeToMillis(auction.getEndTime()) + "");
        } catch (Exception ignored) {
            tipDialog.showWithIcon(R.drawable.ic_alert_white, R.string.publish_fail, true);
            return;
        }
        params.addQueryStringParameter("base_price", String.valueOf(auction.getPrice()));
        params.addQueryStringParameter("markup", String.valueOf(auction.getAddPrice()));
        if (!StringUtils.isEmpty(upfiles)) {
            params.addQueryStringParameter("upfiles", upfiles);
        }
        // Reached only when both times converted; going offline still stops the call before the
        // token is added.
        if (!AppUtils.isNetworkAvailable(context)) {
            tipDialog.showWithIcon(R.drawable.ic_alert_white, R.string.network_not_connect, true);
            return;
        }
        params.addQueryStringParameter("token", baseApplication.getAccessTokenManager().getToken());

        HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, "http://data.publish-service.example/app/content.php?action=saveauction", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        tipDialog.showWithIcon(R.drawable.ic_alert_white, R.string.publish_fail, true);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        String content = responseInfo.result;
                        if (!TextUtils.isEmpty(content)) {
                            try {
                                JSONObject resultJO = new JSONObject(content);
                                // On success this method calls the callback at once and shows no
                                // success dialog, unlike publishWine, publishBaike and
                                // publishCritics, so the caller must give any feedback.
                                if ("success".equalsIgnoreCase(resultJO.getString("status"))) {
                                    String msg;
                                    if (StringUtils.isEmpty(resultJO.optString("msg"))) {
                                        msg = "发布成功";
                                    } else {
                                        msg = resultJO.optString("msg");
                                    }
                                    callback.success(msg);

                                } else {
                                    // As elsewhere, a missing msg throws into the catch and an
                                    // empty one falls back to publish_fail.
                                    String msg = resultJO.getString("msg");
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = context.getResources().getString(R.string.publish_fail);
                                    }
                                    tipDialog.showMessage(R.drawable.ic_alert_white, msg, true);
                                }
                            } catch (JSONException e) {
                                tipDialog.showWithIcon(R.drawable.ic_alert_white, R.string.publish_fail, true);
                            }
                        }
                    }
                });
    }

    /**
     * Saves a rating with optional text. All eight scores are always sent, whatever the target.
     */
    public static final void publishCritics(Context context, MyRate myRate, String upfiles, String critics, final PublishCallback callback) {
        final TipDialog tipDialog = new TipDialog((Activity) context);
        BaseApplication baseApplication = ((BaseApplication) context.getApplicationContext());
        String url = "http://data.publish-service.example/app/baike.php?action=saveCritics";
        // For example, bar id 5 with cigar id 0 goes to the bar endpoint carrying only bar_id, and
        // bar id 0 with cigar id 7 goes to the cigar endpoint with baike_id 7. Both ids are added
        // whenever non-zero, so both can be present.
        if (myRate.getBar_id() != 0) {
            url = "http://data.publish-service.example/app/bar.php?action=saveCritics";
        }
        RequestParams params = new RequestParams();
        // upfiles and content are left out when null or empty.
        if (!StringUtils.isEmpty(upfiles)) {
            params.addQueryStringParameter("upfiles", String.valueOf(upfiles));
        }
        if (myRate.getCigar_id() != 0) {
            params.addQueryStringParameter("baike_id", myRate.getCigar_id() + "");
        }
        if (myRate.getBar_id() != 0) {
            params.addQueryStringParameter("bar_id", myRate.getBar_id() + "");
        }
        if (!StringUtils.isEmpty(critics)) {
            params.addQueryStringParameter("content", String.valueOf(critics));
        }
        params.addQueryStringParameter("cfrom", "android");
        params.addQueryStringParameter("exterior_score", String.valueOf(myRate.getScoreShape()));
        params.addQueryStringParameter("resistance_score", String.valueOf(myRate.getScoreBlock()));
        params.addQueryStringParameter("burn_score", String.valueOf(myRate.getScoreBurn()));
        params.addQueryStringParameter("taste_score", String.valueOf(myRate.getScoreSmell()));
        params.addQueryStringParameter("aroma_score", String.valueOf(myRate.getScoreSweet()));
        params.addQueryStringParameter("environment_score", String.valueOf(myRate.getEnvironment_score()));
        params.addQueryStringParameter("service_score", String.valueOf(myRate.getService_score()));
        params.addQueryStringParameter("price_score", String.valueOf(myRate.getPrice_score()));

        // logged before the token is added
        AppUtils.logObject(new com.google.gson.Gson().toJson(params));

        // Same gate as the other publish methods: when offline it returns before the token is
        // added.
        if (!AppUtils.isNetworkAvailable(context)) {
            tipDialog.showWithIcon(R.drawable.ic_alert_white, R.string.network_not_connect, true);
            return;
        }
        params.addQueryStringParameter("token", baseApplication.getAccessTokenManager().getToken());

        HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        tipDialog.showWithIcon(R.drawable.ic_alert_white, R.string.publish_fail, true);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        String content = responseInfo.result;
                        if (!TextUtils.isEmpty(content)) {
                            try {
                                JSONObject resultJO = new JSONObject(content);

                                // Success handling matches publishBaike: the server msg or a
                                // default is shown, then passed to the callback once the dialog
                                // hides.
                                if ("success".equalsIgnoreCase(resultJO.getString("status"))) {
                                    String msg;
                                    if (StringUtils.isEmpty(resultJO.optString("msg"))) {
                                        msg = "发布成功";
                                    } else {
                                        msg = resultJO.optString("msg");
                                    }
                                    final String fmsg = msg;
                                    tipDialog.showMessageWithListener(R.drawable.ic_success_white, msg, true, new TipDialog.OnHideListener() {
                                        @Override
                                        public void onHide() {
                                            callback.success(fmsg);
                                        }
                                    });

                                } else {
                                    String msg = resultJO.getString("msg");
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = context.getResources().getString(R.string.publish_fail);
                                    }
                                    tipDialog.showMessage(R.drawable.ic_alert_white, msg, true);
                                }
                            } catch (JSONException e) {
                                tipDialog.showWithIcon(R.drawable.ic_alert_white, R.string.publish_fail, true);
                            }
                        }
                    }
                });
    }

    /**
     * Publishes an article without video by passing null for the video url and thumbnail, which
     * the full overload then leaves out.
     */
    public static final void publishArticle(Context context, Article article, String cate, String upfiles, String title, String content, final PublishCallback callback) {
        publishArticle(context, article, cate, upfiles, title, content, null, null, callback);
    }

    /**
     * Posts an article through AsyncHttpClient rather than the shared xUtils client. A non-zero
     * article id is sent as cid, and a linked Cigar adds its id as baike_id. article must be
     * non-null, since it is read here and again in the broadcast. upfiles, cate, videopath and
     * videolitpic are added only when non-empty.
     */
    public static final void publishArticle(final Context context, final Article article, String cate, String upfiles, String title, String content,
                                            String videoUrl, String videoThumb, final PublishCallback callback) {
        final TipDialog tipDialog = new TipDialog((Activity) context);
        BaseApplication baseApplication = ((BaseApplication) context.getApplicationContext());
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.add("title", title);
        params.add("content", content);
        if (article.getId() != 0) {
            params.add("cid", String.valueOf(article.getId()));
        }
        if (article.getCigar() != null) {
            params.add("baike_id", String.valueOf(article.getCigar().getId()));
        }
        params.add("cfrom", "android");
        if (!StringUtils.isEmpty(upfiles)) {
            params.add("upfiles", upfiles);
        }
        if (!StringUtils.isEmpty(cate)) {
            params.add("cate", cate);
        }
        if (!StringUtils.isEmpty(videoUrl)) {
            params.add("videopath", videoUrl);
        }
        if (!StringUtils.isEmpty(videoThumb)) {
            params.add("videolitpic", videoThumb);
        }
        // When offline, the call returns before the token is added and nothing is posted.
        if (!AppUtils.isNetworkAvailable(context)) {
            tipDialog.showWithIcon(R.drawable.ic_alert_white, R.string.network_not_connect, true);
            return;
        }
        params.add("token", baseApplication.getAccessTokenManager().getToken());

        // A new client is created for each call, and the form is sent as POST to a fixed endpoint.
        new com.loopj.android.http.AsyncHttpClient().post("http://data.publish-service.example/app/content.php?action=save", params, new com.loopj.android.http.TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                // Failures reported by the client, including non-2xx statuses, show the generic
                // alert and skip the callback.
                tipDialog.showWithIcon(R.drawable.ic_alert_white, R.string.publish_fail, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                // Unlike the xUtils handlers there is no empty-body check; an empty string makes
                // the JSONObject constructor throw JSONException, which falls into the generic
                // alert.
                try {
                    JSONObject resultJO = new JSONObject(content);
                    if ("success".equalsIgnoreCase(resultJO.getString("status"))) {
                        // couponData is optional. With it absent, or present without an image, img
                        // stays empty and success runs; a coupon with image a and action b leads
                        // to onCoupon(a, b) instead. No success dialog is shown on either path.
                        JSONObject coupon = resultJO.optJSONObject("couponData");
                        String img = "";
                        String action = "";
                        if (coupon != null) {
                            img = coupon.optString("image");
                            action = coupon.optString("action");
                        }
                        // The state-change broadcast with -4 is sent before either callback runs.
                        BroadcastSender.sendArticleStateChange(context, article, -4);
                        if (!StringUtils.isEmpty(img)) {
                            callback.onCoupon(img, action);
                        } else {
                            callback.success("发布成功");
                        }

                    } else {
                        // A missing msg throws into the catch, and an empty one falls back to
                        // publish_fail.
                        String msg = resultJO.getString("msg");
                        if (TextUtils.isEmpty(msg)) {
                            msg = context.getResources().getString(R.string.publish_fail);
                        }
                        tipDialog.showMessage(R.drawable.ic_alert_white, msg, true);
                    }
                } catch (JSONException e) {
                    tipDialog.showWithIcon(R.drawable.ic_alert_white, R.string.publish_fail, true);
                }
            }
        });
    }


}
