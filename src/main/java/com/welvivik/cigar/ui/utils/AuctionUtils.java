/*
 * Binds auction data to list and detail views and sends the app's auction requests: remind
 * toggles, phase reminders, item detail loads, bids, auto-bids and the focus list. The binding
 * helpers read the auction's state code and its server time to choose labels, colors and countdown
 * digits. The countdown helpers read the end time from the hours view's tag, so that tag has to
 * hold a Long before they run. Each network method checks connectivity first, then posts its
 * parameters and parses a JSON reply whose "status" field decides between the success and error
 * callbacks. Phase reminders, bids and auto-bids pass null to onSuccess; detail loads pass the
 * parsed auction, and remind toggles pass the same auction with its flag flipped.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.model.Auction;
import com.welvivik.cigar.model.AuctionAlertData;
import com.welvivik.cigar.model.FocusItem;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yzl.ciger.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍卖相关辅助类
 */
public class AuctionUtils {

    /**
     * 错误回调:所有数据结果/错误码的回调都将通过  {@link #error(String)}  返回错误信息给调用者
     * 而成功结果的不同根据不同的方法,将通过不同的回调返回.
     */
    public interface AuctionActionCallback {

        /**
         * Receives the updated or loaded auction from toggleRemind and loadAuctionContent, but
         * null from remindPhase, placeBid and placeAutoBid, so implementations must allow a null
         * argument.
         */
        void onSuccess(Auction auction);

        void error(String message);

    }

    public interface ResultCallback {

        void success(String message);

        void error(String message);

    }

    /**
     * Draws the reminded or not-reminded look on the icon and label. When updateVisibility is
     * true, only one of the two views stays visible: the label when reminded, the icon when not.
     */
    static final void updateRemindView(boolean isRemind, ImageView icon, TextView text,boolean updateVisibility) {
        icon.setBackgroundResource(isRemind ? R.drawable.auction_notice_ic : R.drawable.auction_notice_ic_normal);
        text.setText(isRemind ? R.string.noticed : R.string.notice);
        text.setTextColor(Color.parseColor(isRemind?"#e8bd8e":"#999999"));

        if (updateVisibility) {
            if (isRemind) {
                icon.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.VISIBLE);
                text.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bridges toggleRemind back to the UI that was clicked. It shows the outcome in the dialog and
     * repaints the icon and label held by the originating listener.
     */
    static final class RemindToggleCallback implements AuctionActionCallback {

        /**
         * Supplies the icon, label and visibility mode that were bound by bindRemindButton.
         */
        final RemindClickListener listener;
        final TipDialog dialog;

        RemindToggleCallback(RemindClickListener listener, TipDialog dialog) {
            this.listener = listener;
            this.dialog = dialog;
        }

        @Override
        public void onSuccess(Auction auction) {
            // toggleRemind flips the flag before calling here, so getIsRemind already holds the
            // new state: 1 shows the "followed" message and 0 shows the "unfollowed" one.
            dialog.showMessage(R.drawable.ic_success_white, auction.getIsRemind() == 1 ? "已关注" : "取消关注", true);
            updateRemindView(auction.getIsRemind() == 1, listener.icon, listener.text, listener.updateVisibility);
        }

        @Override
        public void error(String message) {
            dialog.showMessage(R.drawable.ic_alert_white, message, true);
        }
    }

    /**
     * Maps state -1 to the preview label, 0 to the running label and any other value to the ended
     * label, each with its own background color.
     */
    public static final void showStatusText(Context context, Auction auction, TextView statusFlag) {
        if (auction.getState(context) == -1) {
            statusFlag.setText("预展中");
            statusFlag.setBackgroundColor(Color.parseColor("#28b4f1"));
        } else if (auction.getState(context) == 0) {
            // A running auction whose end time is within 3 * 3600 = 10800 units of the server time
            // is labeled as ending soon. With times in seconds, that is the last three hours.
            if ((auction.getEndTime() - 3 * 3600) <= auction.getServerTime()) {
                statusFlag.setText("即将结拍");
            } else {
                statusFlag.setText("拍卖中");
            }
            statusFlag.setBackgroundColor(Color.parseColor("#ff0000"));
        } else {
            statusFlag.setText("已结束");
            statusFlag.setBackgroundColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Fills one list row by looking up its views by id and delegating to showStatusText and
     * bindTimeView.
     */
    public static final void bindAuctionItem(Context context, Auction auction, View layout, long serverTime) {
        TextView status = (TextView) layout.findViewById(R.id.status_flag);
        showStatusText(context, auction, status);

        TextView date = (TextView) layout.findViewById(R.id.date);
        View endTimeWrap = layout.findViewById(R.id.end_time_wrap);
        TextView endTimeHours = (TextView) layout.findViewById(R.id.end_time_hours);
        TextView endTimeMinutes = (TextView) layout.findViewById(R.id.end_time_minutes);
        TextView endTimeSeconds = (TextView) layout.findViewById(R.id.end_time_seconds);

        // 倒计时所用的结束时间
        endTimeHours.setTag(auction.getEndTime());

        // The tag was set just above because bindTimeView casts the hours tag to long before doing
        // anything else.
        bindTimeView(context, auction, null, date, endTimeWrap, endTimeHours, endTimeMinutes, endTimeSeconds, serverTime);
    }

    /**
     * Picks one of three time displays from the auction's start time, the tagged end time and the
     * auction's own server time. If not started, it shows the start date. If running, it shows the
     * live countdown. Otherwise, it shows the end date. A null prefix means the "start" or "end"
     * word is appended to the date text; a non-null prefix gets the matching label instead.
     */
    public static final void bindTimeView(Context context, Auction auction, TextView prefix, TextView date, View endTimeWrap, TextView endTimeHours, TextView endTimeMinutes, TextView endTimeSeconds, long serverTime) {
        // Throws if the tag was never set, so callers must store the end time on endTimeHours
        // first, as bindAuctionItem does.
        long endTime = (long) endTimeHours.getTag();
        if (auction.getStartTime() > auction.getServerTime()) {
            endTimeWrap.setVisibility(View.GONE);
            date.setVisibility(View.VISIBLE);
            date.setText(DateTimeUtils.formatSmartDate(DateTimeUtils.toDate(auction.getStartTime())));
            if (prefix == null)
                date.setText(date.getText().toString() + "开始");
            else
                prefix.setText("开始时间：");
        } else if (auction.getStartTime() < auction.getServerTime() && endTime > auction.getServerTime()) {
            // Running branch: the countdown boxes replace the date, and the tag is refreshed
            // because showCountdown reads its end time from it.
            endTimeWrap.setVisibility(View.VISIBLE);
            date.setVisibility(View.GONE);
            // 设置结束时间
            endTimeHours.setTag(auction.getEndTime());
            showCountdown(context, auction.getServerTime(), auction.getEndTime(),  endTimeHours, endTimeMinutes, endTimeSeconds);
            if (prefix == null)
                date.setText(date.getText().toString() + "结束");
            if (prefix != null)
                prefix.setText("结拍时间：");
        } else {
            // Ended branch: the countdown is hidden and the end date is formatted through
            // DateTimeUtils.
            endTimeWrap.setVisibility(View.GONE);
            date.setVisibility(View.VISIBLE);
            date.setText(DateTimeUtils.formatSmartDate(DateTimeUtils.toDate(auction.getEndTime())));
            if (prefix == null)
                date.setText(date.getText().toString() + "结束");
            else
                prefix.setText("结拍时间：");
        }
    }

    /**
     * Convenience overload that also adjusts the hours text size.
     */
    public static final void showCountdown(Context context, long ctime, long deadLine, TextView hours, TextView minutes, TextView seconds) {
        showCountdown(context, ctime, deadLine, hours, minutes, seconds, true);
    }

    /**
     * Writes zero-padded hours, minutes and seconds. The end time comes from the hours view's tag
     * and the current time from ctime. Whole days are folded into the hour count, so the hours
     * field can exceed 24.
     */
    public static final void showCountdown(Context context, long ctime, long deadLine, TextView hours, TextView minutes, TextView seconds, boolean modifyTextSize) {
        long endTime = (long) hours.getTag();
        long currentTimeMillis = ctime;
        // Once the end time has been reached or passed, all three fields show 0 without padding.
        if (endTime - currentTimeMillis <= 0) {
            hours.setText("0");
            minutes.setText("0");
            seconds.setText("0");
        } else {
            // Any value below 10,000,000,000 is treated as seconds and scaled to milliseconds, so
            // each time can arrive in either unit.
            if (endTime < 10000000000L) {
                endTime *= 1000;
            }
            if (currentTimeMillis < 10000000000L) {
                currentTimeMillis *= 1000;
            }
            // Example: a gap of 90061 seconds gives day = 1, h = 25 % 24 + 24 = 25, m = 1501 % 60
            // = 1 and s = 1, which is displayed as "25", "01" and "01".
            int dt = (int) (Math.ceil((endTime - currentTimeMillis) / 1000));
            dt = dt > 0 ? dt:0;
            int day = (int) Math.floor(dt / 86400);// 天
            int h = ((int) Math.floor(dt / 3600)) % 24 + day * 24;// 时
            int m = ((int) Math.floor((dt / 60))) % 60;// 分钟
            int s = ((int)Math.floor(dt)) % 60;// 秒
            // Three-digit hour counts, meaning 100 hours or more, get a smaller font size (10
            // instead of 14) so they fit in the hours box.
            if (modifyTextSize) {
                if (h > 99) {
                    hours.setTextSize(10);
                } else
                    hours.setTextSize(14);
            }
            String hPrefix = h < 10 ? "0" : "";
            hours.setText(hPrefix + h);
            String mPrefix = m < 10 ? "0" : "";
            minutes.setText(mPrefix + m);
            String sPrefix = s < 10 ? "0" : "";
            seconds.setText(sPrefix + s);
        }
    }

    /**
     * Same arithmetic as showCountdown, but it uses deadLine directly instead of a view tag and
     * returns text. It gives the ended label when no time is left.
     */
    public static final String formatCountdown(Context context, long ctime, long deadLine) {
        String result;
        long endTime = deadLine;
        long currentTimeMillis = ctime;
        if (endTime - currentTimeMillis <= 0) {
            result = "已结束";
        } else {
            if (endTime < 10000000000L) {
                endTime *= 1000;
            }
            if (currentTimeMillis < 10000000000L) {
                currentTimeMillis *= 1000;
            }
            int dt = (int) (Math.ceil((endTime - currentTimeMillis) / 1000));
            dt = dt>0?dt:0;
            int day = (int) Math.floor(dt / 86400);// 天
            int h = ((int) Math.floor(dt / 3600)) % 24 + day * 24;// 时
            int m = ((int) Math.floor((dt / 60))) % 60;// 分钟
            int s = ((int)Math.floor(dt)) % 60;// 秒
            // No zero padding here, so a gap of 90061 seconds yields "25:1:1".
            result = h + ":" + m + ":" + s;
        }
        return result;
    }

    /**
     * Hides the inform layout and the three remaining-time views together.
     */
    public static final void hideViews(View auctionInformLayout, View leftDays, View leftHours, View leftSeconds) {
        auctionInformLayout.setVisibility(View.GONE);
        leftDays.setVisibility(View.GONE);
        leftHours.setVisibility(View.GONE);
        leftSeconds.setVisibility(View.GONE);
    }

    /**
     * Paints the current remind state and attaches a click listener that toggles it. The context
     * must be an Activity, because the listener casts it when clicked.
     */
    public static final void bindRemindButton(Context context,Auction auction, ViewGroup remindToggleWrap, ImageView icon, TextView text, boolean updateVisibility) {
        updateRemindView(auction.getIsRemind() == 1, icon, text, updateVisibility);
        remindToggleWrap.setOnClickListener(new RemindClickListener(context, auction, icon, text,updateVisibility));
    }

    /**
     * Holds everything needed to toggle a reminder and to repaint the views afterwards via
     * RemindToggleCallback.
     */
    static final class RemindClickListener implements View.OnClickListener {

        final Context context;
        final Auction auction;
        final ImageView icon;
        final TextView text;
        final boolean updateVisibility;

        RemindClickListener(Context context, Auction auction, ImageView icon, TextView text,boolean updateVisibility) {
            this.context = context;
            this.auction = auction;
            this.icon = icon;
            this.text = text;
            this.updateVisibility = updateVisibility;
        }

        @Override
        public void onClick(View v) {
            // Users who are not logged in are sent to the login screen and no request is made.
            if (((BaseApplication) context.getApplicationContext()).isLogin()) {
                // The Activity cast requires the bound context to be an Activity; a plain
                // application context would throw here.
                TipDialog dialog = new TipDialog((Activity) context);
                toggleRemind((Activity) context, auction, new RemindToggleCallback(this, dialog));
            } else
                LoginHelper.openLogin(context);
        }
    }

    /**
     * Sets the action button for each state code. -1 gets a grey "not started" label, 3 gets a red
     * "pay now" label, and 4 gets a red "view order" label. 0 hides the button, and any other code
     * gets a grey "ended" label. The button is first made visible so that it does not stay hidden
     * from an earlier binding.
     */
    public static final void bindActionButton(Activity activity, Auction auction, Button actionButton) {
        actionButton.setVisibility(View.VISIBLE);
        if (auction.getState(activity) == -1) {
            actionButton.setText("未开始");
            actionButton.setBackgroundColor(Color.parseColor("#b5b5b5"));
        } else if (auction.getState(activity) == 3) {
            actionButton.setText("立即付款");
            actionButton.setBackgroundColor(Color.parseColor("#ff0000"));
        } else if (auction.getState(activity) == 4) {
            actionButton.setText("查看订单");
            actionButton.setBackgroundColor(Color.parseColor("#ff0000"));
        } else if (auction.getState(activity) == 0) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setText("已结束");
            actionButton.setBackgroundColor(Color.parseColor("#b5b5b5"));
        }
    }

    /**
     * 关注/取消关注某个拍品
     */
    public static void toggleRemind(final Activity activity, final Auction auction, final AuctionActionCallback callback) {
        BaseApplication application = (BaseApplication) activity.getApplication();
        // Without a network, the error callback fires at once and no request is sent. The other
        // request methods here start the same way.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            callback.error(activity.getString(R.string.tip_load_wifi_failure));
            return;
        }
        RequestParams pairs = new RequestParams();
        pairs.addQueryStringParameter("action", "setremind");
        pairs.addQueryStringParameter("cid", String.valueOf(auction.getId()));
        // The request asks to add the reminder when the local flag is 0 and to remove it
        // otherwise, so the local flag must match the server.
        pairs.addQueryStringParameter("remind", auction.getIsRemind() == 0 ? "add" : "del");
        pairs.addQueryStringParameter("token", application.getAccessTokenManager().getAccessToken());

        // Cache expiry is set to 0 and both the connect and the socket timeout to 8000 ms just
        // before sending, so the reply is not served from the HTTP cache.
        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        HttpUtilsHolder.getHttpUtils().configTimeout(8000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
        HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, "http://data.cigar-house.example/app/auction.php", pairs, new
                RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> str) {
                        String result = str.result;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject object = new JSONObject(result);
                                if ("success".equalsIgnoreCase(object.getString("status"))) {
                                    // The local flag is flipped only after the server confirms, so
                                    // a failed call leaves the auction unchanged.
                                    auction.setIsRemind(auction.getIsRemind() == 0 ? 1 : 0);
                                    callback.onSuccess(auction);
                                } else {
                                    String msg = object.getString("msg");
                                    if (msg == null) {
                                        msg = activity.getString(R.string.error_unknown);
                                    }
                                    callback.error(msg);
                                }
                            } catch (JSONException e) {
                                // A malformed reply, a missing field, an empty body and a
                                // transport failure all end in the same generic error string.
                                callback.error(activity.getString(R.string.error_unknown));
                            }
                        } else {
                            callback.error(activity.getString(R.string.error_unknown));
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String res) {
                        callback.error(activity.getString(R.string.error_unknown));
                    }
                });
    }

    /**
     * 关注某个拍卖阶段.
     */
    public static void remindPhase(final Activity activity, int phaseId, final AuctionActionCallback callback) {

        // Like toggleRemind, but it always asks to add a reminder for a phase id and reports
        // success with a null auction.
        BaseApplication application = (BaseApplication) activity.getApplication();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            callback.error(activity.getString(R.string.tip_load_wifi_failure));
            return;
        }
        RequestParams pairs = new RequestParams();
        pairs.addQueryStringParameter("action", "setremind");
        pairs.addQueryStringParameter("phaseId", String.valueOf(phaseId));
        pairs.addQueryStringParameter("remind", "add");
        pairs.addQueryStringParameter("token", application.getAccessTokenManager().getAccessToken());

        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        HttpUtilsHolder.getHttpUtils().configTimeout(8000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
        HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, "http://data.cigar-house.example/app/auction.php", pairs, new
                RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> str) {
                        String result = str.result;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject object = new JSONObject(result);
                                if ("success".equalsIgnoreCase(object.getString("status"))) {
                                    callback.onSuccess(null);
                                } else {
                                    String msg = object.getString("msg");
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
                    public void onFailure(HttpException exception, String res) {
                        callback.error(activity.getString(R.string.error_unknown));
                    }
                });
    }

    /**
     * Loads the refresh-only view of an item by passing isAll = false.
     */
    public static void loadAuctionContent(final Activity activity, final Gson gson, int auctionId, final AuctionActionCallback callback) {
        loadAuctionContent(activity, gson, auctionId, callback, false);
    }

    /**
     * 获取指定编号的拍品详情
     */
    public static void loadAuctionContent(final Activity activity, final Gson gson, int auctionId, final AuctionActionCallback callback, boolean isAll) {
        // Fetches one item's details and returns a new Auction built from the reply's "data"
        // object.
        BaseApplication application = (BaseApplication) activity.getApplication();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            callback.error(activity.getString(R.string.tip_load_wifi_failure));
            return;
        }
        RequestParams pairs = new RequestParams();
        pairs.addQueryStringParameter("action", "conview");
        pairs.addQueryStringParameter("cid", String.valueOf(auctionId));
        pairs.addQueryStringParameter("token", application.getAccessTokenManager().getAccessToken());
        // When isAll is false, the "qType=refresh" parameter is added to ask for the refresh form
        // of the content.
        if (!isAll)
            pairs.addQueryStringParameter("qType", "refresh");

        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        // This call uses 6000 ms timeouts, shorter than the 8000 ms used by the other requests.
        HttpUtilsHolder.getHttpUtils().configTimeout(6000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(6000);
        HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, "http://data.cigar-house.example/app/content.php", pairs, new
                RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> str) {
                        String result = str.result;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject object = new JSONObject(result);
                                if ("success".equalsIgnoreCase(object.getString("status"))) {
                                    JSONObject data = object.optJSONObject("data");
                                    // The server time from the reply is stored on the auction, so
                                    // the state and countdown helpers compare times against the
                                    // server's clock.
                                    long serverTime = object.optLong("serverTime");
                                    Auction auction = Auction.getAuctionFromJSONObject(gson, data);
                                    if (auction != null) {
                                        auction.setServerTime(serverTime);
                                        callback.onSuccess(auction);
                                    } else {
                                        // A reply marked success but whose data cannot be turned
                                        // into an Auction is still reported as an error.
                                        callback.error(activity.getString(R.string.error_unknown));
                                    }
                                } else {
                                    String msg = object.getString("msg");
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
                    public void onFailure(HttpException exception, String res) {
                        callback.error(activity.getString(R.string.error_unknown));
                    }
                });
    }

    /**
     * 对指定的拍品进行竞拍
     *
     * @param auctionId 拍卖品编号
     * @param price     预期出价
     */
    public static void placeBid(final Activity activity, int auctionId, float price, int anonymous, final AuctionActionCallback callback) {
        // Sends one bid for an item. The price is sent as the float's string form and the
        // anonymous flag as an int. Success passes null, so callers must reload the item to see
        // the new state.
        BaseApplication application = (BaseApplication) activity.getApplication();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            callback.error(activity.getString(R.string.tip_load_wifi_failure));
            return;
        }
        RequestParams pairs = new RequestParams();
        pairs.addQueryStringParameter("action", "bidding");
        pairs.addQueryStringParameter("cid", String.valueOf(auctionId));
        pairs.addQueryStringParameter("price", String.valueOf(price));
        pairs.addQueryStringParameter("anonymous", String.valueOf(anonymous));
        pairs.addQueryStringParameter("token", application.getAccessTokenManager().getAccessToken());

        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        HttpUtilsHolder.getHttpUtils().configTimeout(8000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
        HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, "http://data.cigar-house.example/app/auction.php", pairs, new
                RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> str) {
                        String result = str.result;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject object = new JSONObject(result);
                                if ("success".equalsIgnoreCase(object.getString("status"))) {
                                    // The success reply carries no item data, only the status
                                    // field.
                                    callback.onSuccess(null);
                                } else {
                                    String msg = object.getString("msg");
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
                    public void onFailure(HttpException exception, String res) {
                        callback.error(activity.getString(R.string.error_unknown));
                    }
                });
    }

    /**
     * 设置指定拍品的自动竞拍
     *
     * @param auctionId 拍卖品编号
     * @param price     预期出价
     */
    public static void placeAutoBid(final Activity activity, int auctionId, float price, int anonymous, final AuctionActionCallback callback) {
        // Same request shape as placeBid, but with the "setAutoBid" action, which registers an
        // automatic bid up to the given price.
        BaseApplication application = (BaseApplication) activity.getApplication();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            callback.error(activity.getString(R.string.tip_load_wifi_failure));
            return;
        }
        RequestParams pairs = new RequestParams();
        pairs.addQueryStringParameter("action", "setAutoBid");
        pairs.addQueryStringParameter("cid", String.valueOf(auctionId));
        pairs.addQueryStringParameter("price", String.valueOf(price));
        pairs.addQueryStringParameter("anonymous", String.valueOf(anonymous));
        pairs.addQueryStringParameter("token", application.getAccessTokenManager().getAccessToken());

        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        HttpUtilsHolder.getHttpUtils().configTimeout(8000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
        HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, "http://data.cigar-house.example/app/auction.php", pairs, new
                RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> str) {
                        String result = str.result;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject object = new JSONObject(result);
                                if ("success".equalsIgnoreCase(object.getString("status"))) {
                                    callback.onSuccess(null);
                                } else {
                                    String msg = object.getString("msg");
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
                    public void onFailure(HttpException exception, String res) {
                        callback.error(activity.getString(R.string.error_unknown));
                    }
                });
    }

    /**
     * Loads the carousel focus items for one of three list types, together with the optional phase
     * alert data. Results arrive through HomeDataLoader's callback. Every failure, whatever its
     * cause, is reported with an empty message.
     */
    public static void loadFocusList(final Activity context, String type, final HomeDataLoader.AuctionAlertCallback
            callback) {
        String url = "";
        final BaseApplication application = ((BaseApplication) context.getApplication());
        String token = "";
        // Any exception while reading the token is ignored, and the request goes out with an empty
        // token.
        try {
            token = application.getAccessTokenManager().getAccessToken();
        } catch (Exception e) {
        }

        // Each type selects a time_status value of current, notstart or isover in an otherwise
        // identical URL template.
        switch (type) {
            case "TYPE_NORMAL"://正在进行中
                url = "http://data.cigar-house" +
                        ".example/app/auction.php?action=huandeng&time_status=current&ver=android_2.8&token=%s&page=%s";
                break;
            case "TYPE_NOTSTART"://预展中
                url = "http://data.cigar-house" +
                        ".example/app/auction.php?action=huandeng&time_status=notstart&ver=android_2.8&token=%s&page=%s";
                break;
            case "TYPE_HISTORY"://历史拍卖
                url = "http://data.cigar-house" +
                        ".example/app/auction.php?action=huandeng&time_status=isover&ver=android_2.8&token=%s&page=%s";
                break;
        }
        // Fills the token and a fixed page number of 1 into the template's placeholders.
        url = UrlHelper.formatString(context, url, new String[]{token, String.valueOf(1)});
        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        HttpUtilsHolder.getHttpUtils().configTimeout(8000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
        // This overload sends no RequestParams; all parameters travel in the URL query string.
        HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> str) {
                String result = str.result;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if ("success".equalsIgnoreCase(object.getString("status"))) {
                            Gson gson = application.gson;
                            JSONArray data = object.optJSONArray("list");
                            ArrayList<FocusItem> list = new ArrayList<>();
                            if (data != null && data.length() > 0) {
                                // 最多取前 5 条
                                int length = data.length() > 5 ? 5 : data.length();
                                // At most 5 items are parsed. Entries that FocusItem cannot build
                                // are skipped, so the list may hold fewer.
                                for (int i = 0; i < length; i++) {
                                    FocusItem item = FocusItem.getFocusItemFromJSONObject(gson, data.getJSONObject(i));
                                    if (item != null) {
                                        list.add(item);
                                    }
                                }
                            }
                            // 拍卖阶段数据,解析失败时为 null
                            AuctionAlertData auctionAlertData = null;
                            // Any exception while parsing phase data is swallowed, so a bad
                            // "phaseData" block still lets the item list be delivered, with null
                            // alert data.
                            try {
                                auctionAlertData = AuctionAlertData.geAuctionAlertDataFromJSONObject(gson, object
                                        .optJSONObject("phaseData"));
                            } catch (Exception e) {
                            }
                            // Called even when the list is empty, as long as the reply's status is
                            // "success".
                            callback.onLoaded(list, auctionAlertData);
                        } else {
                            // A non-success status reports an empty message, unlike the auction
                            // methods, which pass on the server's "msg".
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
            public void onFailure(HttpException exception, String res) {
                callback.error("");
            }
        });
    }
}
