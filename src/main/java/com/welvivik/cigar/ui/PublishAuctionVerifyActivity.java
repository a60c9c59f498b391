/*
 * Shows the auction submission notes in a WebView and offers next steps. init enables JavaScript
 * and cookies, keeps followed links inside the WebView and loads a fixed page; from API 21 it also
 * accepts third-party cookies and mixed content. One button opens a support chat for a logged-in
 * user or asks the user to log in, and another closes this screen and opens PublishAuctionActivity
 * without an auction extra, so that form starts empty.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

/**
 * 申请拍酒资格
 */
public class PublishAuctionVerifyActivity extends BaseActivity {

    @ViewInject(R.id.webview)
    private WebView webView;

    @ViewInject(R.id.title_title)
    private TextView titleView;

    private Context context = this;

    public static final int TYPE_AUCTION = 7;

    public void init() {
        // The button container is made visible here before the page loads.
        findViewById(R.id.btn_wrap).setVisibility(View.VISIBLE);
        titleView.setText("征集拍品须知");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            // Loading the URL in the same view and returning true keeps every followed link inside
            // this WebView instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String urlTrue = "http://web.example/html/auction_note.php";
        webView.loadUrl(urlTrue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_auction_verify);
        ViewUtils.inject((Activity)context);
        init();
    }

    @OnClick({2131232068})
    public void onClose(View v) {
        finish();
    }

    @OnClick({2131230913})
    public void onBtn(View v) {
        // A logged-in user gets the support chat with this screen closed first, so it is not left
        // beneath the chat; otherwise a login prompt is shown and the screen stays open.
        if (mApp.isLogin()) {
            finish();
            ActivityNavigator.openChatWithUser(context, 999, "拍卖客服", "http://web.example//images/avatar.png");
        } else {
            LoginHelper.showLoginConfirmDialog(context);
        }
    }

    @OnClick(R.id.btn_publish)
    public void onPublish(View v) {
        finish();
        // The form is opened with no auction extra, so onCreate there creates a new, empty
        // Auction.
        startActivity(new Intent(context, PublishAuctionActivity.class));
    }
}
