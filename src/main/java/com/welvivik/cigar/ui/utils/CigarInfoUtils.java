/*
 * Fetches one cigar brand's details from the server and shows a popup bubble with a cigar's five
 * scores next to a tapped view. loadBrandInfo checks connectivity and sends the brand id with the
 * current access token. It parses the JSON reply and hands either a CigarBrand or an error text to
 * BrandLoadCallback. showCigarBubble reads where the tapped view sits in the window and fills a
 * bubble layout with rating rows. It opens the bubble below the view when the view's top is in the
 * upper half of the screen, otherwise above it.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Cigar;
import com.welvivik.cigar.model.CigarBrand;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.xujiaji.happybubble.BubbleDialog;
import com.xujiaji.happybubble.BubbleLayout;
import com.yzl.ciger.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CigarInfoUtils {

    /**
     * Receives the result of loadBrandInfo: the brand parsed from the reply, or a displayable
     * error text taken from the server's msg field or from string resources.
     */
    public interface BrandLoadCallback {
        void onBrandLoaded(CigarBrand brand);

        void error(String message);
    }

    /**
     * The Activity is needed for getApplication(), which must be a BaseApplication to supply the
     * token, and for resolving error strings. When there is no network, the error callback runs at
     * once on the caller's thread; otherwise it runs later from the HTTP callback.
     */
    public static void loadBrandInfo(Activity context, final Gson gson, String brandId, final BrandLoadCallback callback) {
        final Activity activity = context;
        BaseApplication application = (BaseApplication) activity.getApplication();

        // Returns before any request is built, so an offline device never touches the HTTP client.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            callback.error(activity.getString(R.string.tip_load_wifi_failure));
            return;
        }

        final RequestParams params = new RequestParams();
        params.addQueryStringParameter("action", "brandView");
        params.addQueryStringParameter("brand", String.valueOf(brandId));
        params.addQueryStringParameter("token",
                application.getAccessTokenManager().getToken());
        // These settings are applied to the object HttpUtilsHolder returns, right before the send
        // that uses it: cache expiry 0, and 8000 ms connect and socket timeouts.
        HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
        HttpUtilsHolder.getHttpUtils().configTimeout(8000);
        HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
        HttpUtilsHolder.getHttpUtils().send(
                AppConstants.HTTP_METHOD,
                "http://data.example/app/baike.php",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // A null or empty body, a JSON parse failure and a transport failure all
                        // end in the generic unknown-error string. Only a non-success status
                        // forwards the server's own msg.
                        final String result = responseInfo.result;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject
                                        .getString("status");
                                // The status check ignores case, so "SUCCESS" also counts.
                                // optJSONObject yields null when there is no data object, and that
                                // null is passed to the brand factory as is.
                                if ("success"
                                        .equalsIgnoreCase(status)) {

                                    CigarBrand brand = CigarBrand.getCigarBrandFromJSONObject(gson, jsonObject.optJSONObject("data"));
                                    callback.onBrandLoaded(brand);
                                } else {
                                    String msg = jsonObject
                                            .getString("msg");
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
                    public void onFailure(HttpException error, String msg) {
                        // The library's failure message is dropped in favour of the generic
                        // unknown-error string.
                        callback.error(activity.getString(R.string.error_unknown));
                    }
                });
    }

    /**
     * The context must be an Activity because of the cast below. The link button also casts it to
     * BaseActivity. Each score appears twice: as a RatingBar with max 50 and progress score times
     * ten, and as raw text.
     */
    public static final void showCigarBubble(final Context context,
                                             final Cigar cigar,
                                             View v) {
        // getLocationInWindow fills l with the view's x and y in window coordinates. Only y, the
        // top edge, decides placement.
        int[] l = new int[2];
        v.getLocationInWindow(l);

        int posY = l[1];

        final Activity activity = (Activity) context;
        int height = DisplayUtils.getScreenHeight(activity);

        // Example: a screen height of 1920 gives a midpoint of 960. A view at y = 400 gives pos 1
        // and a bubble below it; a view at y = 1200 gives pos 0 and a bubble above it.
        int pos = height / 2 > posY ? 1 : 0;// 1:down;0:up

        BubbleLayout bubbleLayout = new BubbleLayout(context);
        bubbleLayout.setBubbleColor(Color.WHITE);
        bubbleLayout.setShadowColor(Color.parseColor("#dbdbdb"));
        bubbleLayout.setShadowX(1);
        bubbleLayout.setShadowY(1);
        bubbleLayout.setLookLength(com.xujiaji.happybubble.Util.dpToPx(context, 10.0F));
        bubbleLayout.setLookWidth(com.xujiaji.happybubble.Util.dpToPx(context, 10.0F));
        // Inflated with no parent; the dialog attaches it as content at the end. Each score row is
        // a ViewGroup whose children are found by the tags "ratingBar" and "score", so every row
        // must hold both.
        final ViewGroup bubbleview = (ViewGroup) LayoutInflater
                .from(context).inflate(R.layout.view_cigar_bubble, null);
        // The cast truncates. If the getter returns 3.75, progress becomes 37 of 50 while the text
        // still shows 3.75.
        ViewGroup rs = (ViewGroup) bubbleview.findViewById(R.id.scoreShape);
        ((RatingBar) rs.findViewWithTag("ratingBar")).setMax(50);
        ((RatingBar) rs.findViewWithTag("ratingBar"))
                .setProgress((int) (cigar.getScoreShape() * 10));
        ((TextView) rs.findViewWithTag("score")).setText(""
                + cigar.getScoreShape());

        // The remaining four rows repeat the same lookup, scaling and text steps for their own
        // score getters.
        rs = (ViewGroup) bubbleview.findViewById(R.id.scoreBlock);
        ((RatingBar) rs.findViewWithTag("ratingBar")).setMax(50);
        ((RatingBar) rs.findViewWithTag("ratingBar"))
                .setProgress((int) (cigar.getScoreBlock() * 10));
        ((TextView) rs.findViewWithTag("score")).setText(""
                + cigar.getScoreBlock());

        rs = (ViewGroup) bubbleview.findViewById(R.id.scoreBurn);
        ((RatingBar) rs.findViewWithTag("ratingBar")).setMax(50);
        ((RatingBar) rs.findViewWithTag("ratingBar"))
                .setProgress((int) (cigar.getScoreBurn() * 10));
        ((TextView) rs.findViewWithTag("score")).setText(""
                + cigar.getScoreBurn());

        rs = (ViewGroup) bubbleview.findViewById(R.id.scoreSmell);
        ((RatingBar) rs.findViewWithTag("ratingBar")).setMax(50);
        ((RatingBar) rs.findViewWithTag("ratingBar"))
                .setProgress((int) (cigar.getScoreSmell() * 10));
        ((TextView) rs.findViewWithTag("score")).setText(""
                + cigar.getScoreSmell());

        rs = (ViewGroup) bubbleview.findViewById(R.id.scoreSweet);
        ((RatingBar) rs.findViewWithTag("ratingBar")).setMax(50);
        ((RatingBar) rs.findViewWithTag("ratingBar"))
                .setProgress((int) (cigar.getScoreSweet() * 10));
        ((TextView) rs.findViewWithTag("score")).setText(""
                + cigar.getScoreSweet());

        // Created before the click listener so the listener can capture it and dismiss it.
        final BubbleDialog bubbleDialog = new BubbleDialog(context);
        bubbleview.findViewById(R.id.link_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Opens the detail screen first, then dismisses the bubble only while the
                        // host activity is not finishing.
                        ActivityNavigator.openCigarDetail(context, cigar.getId(),
                                -1);
                        if (!((BaseActivity) context).isFinishing())
                            bubbleDialog.dismiss();
                    }
                });
        // pos 1 places the bubble at BOTTOM with a -10 dp Y offset; pos 0 places it at TOP with a
        // +5 dp offset. The clicked view is the anchor and the background is transparent.
        bubbleDialog
                .setBubbleLayout(bubbleLayout)
                .addContentView(bubbleview)
                .setClickedView(v)
                .setPosition(new BubbleDialog.Position[]{
                        pos != 0 ? BubbleDialog.Position.BOTTOM : BubbleDialog.Position.TOP})
                .calBar(true)
                .setOffsetY(pos != 0 ? -DisplayUtils.dpToPx(activity, 10) : DisplayUtils.dpToPx(activity, 5))
                .setTransParentBackground().show();
    }
}
