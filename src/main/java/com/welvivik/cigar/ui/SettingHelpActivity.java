/*
 * Shows a web page in an in-app WebView, taking the address and an optional title from the
 * launching Intent. onCreate reads those extras and calls init, which configures the WebView,
 * attaches its clients and loads the page, or shows an error dialog when no address was given. As
 * pages load, the title each page reports replaces the header title. The close control is visible
 * only while the WebView has back history, and both onPageFinished and onResume recompute this.
 * onCloseClick rewinds history to the first page or finishes the activity, and onResume also asks
 * the page to refresh through a JavaScript call.
 */
package com.welvivik.cigar.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.JsCallback;
import com.welvivik.cigar.model.ShareData;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class SettingHelpActivity extends BaseActivity {

	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TITLE = "title";

	@ViewInject(R.id.webview)
	private WebView webView;

	@ViewInject(R.id.title_title)
	private TextView titleView;
	@ViewInject(R.id.title_right)
	private View rightView;
	@ViewInject(R.id.title_close)
	private View closeView;
	private String url;
	private String title;
	private ShareData shareData;

	/**
	 * Held as a field so the anonymous clients and dialogs can reach the activity; error() casts
	 * it to Activity, which holds because it is this activity.
	 */
	private Context context = this;

	private void error() {
		new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "加载出错", true);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		if(title!=null){
			titleView.setText(title);
		}	
		// A missing or empty extra stops setup before any WebView configuration, so only the error
		// dialog appears and nothing is loaded.
		if (url == null || TextUtils.isEmpty(url)) {
			error();
			return;
		}
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		// Every load goes to the network instead of reusing cached responses.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Overwrites both the header and the stored title, so the Intent title shows only
				// until the first page reports its own.
				titleView.setText(title);
				SettingHelpActivity.this.title = title;
			}
		});
		// Page scripts can reach this JsCallback instance through the global name JsCallback.
		webView.addJavascriptInterface(new JsCallback(context), "JsCallback");
		// Replaces the default user agent with a fixed string, so servers see every request from
		// this WebView as coming from that browser.
		webSettings.setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X)(jjApp) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B143 Safari/601.1");

		
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Third-party cookies and mixed-content mode can only be set from API 21, hence the
		// version check.
		if (Build.VERSION.SDK_INT >= 21) {
			cookieManager.setAcceptThirdPartyCookies(webView, true);
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		
		webView.setWebViewClient(new WebViewClient() {
            // Address of the page most recently started in this WebView, compared in
            // shouldOverrideUrlLoading.
            private String pageUrl;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                NetworkUtils.log(webView.canGoBack());
                // Shows the close control once the finished page has history behind it, and hides
                // it again on the first page.
                if(webView.canGoBack()){
                	closeView.setVisibility(View.VISIBLE);
                }else{
                	closeView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 与当前开始加载的页面相同的地址在本WebView内加载
                if (pageUrl != null && pageUrl.equals(url)) {
                    view.loadUrl(url);
                    return true;
                } else {
                    // Any other address gets the default WebViewClient handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
		webView.loadUrl(url);		
	}

	/**
	 * Finishes at once, whatever the WebView history holds.
	 */
	@OnClick(2131232063)
	public void onClose2Click(View view){
		finish();
	}
	
	@OnClick(2131232068)
	public void onCloseClick(View view) {
		if (webView != null) {
			if (webView.canGoBack()) {
				// 返回到H5原有的上一页（可返回多级）
				int steps = webView.copyBackForwardList().getCurrentIndex();
				// The current index counts the pages behind the current one, so going back by that
				// many lands on index 0; with history A, B, C and C current, steps is 2 and A is
				// shown.
				webView.goBackOrForward(-steps);
			} else {
				// 返回到原生App上一页
				finish();
			}
		} else {
			// 返回到原生App上一页
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_help);
		ViewUtils.inject(this);
		url = getIntent().getStringExtra(EXTRA_URL);
		title = getIntent().getStringExtra(EXTRA_TITLE);
		shareData = (ShareData) getIntent().getSerializableExtra("sharedata");
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			try {
				webView.destroy();
				// Nulling the field makes the later null checks in onCloseClick and onResume skip
				// the destroyed view.
				webView = null;
			} catch (Exception e) {
			}
		}
	}
	
	@OnClick(2131232067)
	public void onFeedback(View view) {
		// Opens a chat with a fixed support contact through ActivityNavigator.
		ActivityNavigator.openChatWithUser(context, 888, "客服","http://data.mallhost.example//images/avatar.png" );
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			// Posted so the script call and visibility check run on the view's message queue after
			// the resume work.
			webView.post(new Runnable() {
				@Override
				public void run() {
					// 通知H5页面刷新
					webView.loadUrl("javascript:_web_need_refresh()");
					if (webView.canGoBack()) {
						closeView.setVisibility(View.VISIBLE);
					} else {
						closeView.setVisibility(View.GONE);
					}
				}
			});
			
		}
	}
	
}
