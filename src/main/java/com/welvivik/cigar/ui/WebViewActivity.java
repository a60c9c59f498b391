/*
 * Shows the page given by the "url" extra in a WebView under a title bar. Optional ShareData makes
 * the share button visible. init configures the WebView, exposes a JsCallback object to page
 * scripts, copies page titles into the title bar, and sends downloads to an external viewer. A
 * missing URL shows an error dialog instead. The close button is visible only when the WebView has
 * back history. Tapping it rewinds to the first history entry, and the second close button always
 * finishes the activity. On every resume the page's _web_need_refresh script function is called.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.JsCallback;
import com.welvivik.cigar.model.ShareData;
import com.welvivik.cigar.ui.utils.Logger;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.media.UMImage;
import com.yzl.ciger.R;

public class WebViewActivity extends BaseActivity{
	
	public final static String EXTRA_URL = "url";
	public final static String EXTRA_TITLE = "title";
	
	private Context mContext = this;
	@ViewInject(R.id.webview)
	private WebView mWebView;
	@ViewInject(R.id.title_title)
	private TextView mTitleTxt;
	@ViewInject(R.id.title_right)
	private View mTitleRight;
	@ViewInject(R.id.title_close)
	private View mTitleClose;
	
	private ShareData mShareData;
	private String mUrl;
	private String mTitle;

	private void init() {
		// A null title leaves the layout's default text; the page title can replace it later.
		if (mTitle != null) {
			mTitleTxt.setText(mTitle);
		}

		mTitleRight.setVisibility(mShareData == null ? View.GONE : View.VISIBLE);
		if (mUrl != null && !TextUtils.isEmpty(mUrl)) {
			WebSettings ws = mWebView.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setPluginState(WebSettings.PluginState.ON);
			ws.setDomStorageEnabled(true);
			ws.setJavaScriptCanOpenWindowsAutomatically(true);
			ws.setAllowFileAccess(true);
			ws.setDefaultTextEncodingName("UTF-8");
			ws.setLoadWithOverviewMode(true);
			ws.setUseWideViewPort(true);
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					// A title containing "http" is stored in mTitle but not shown, so the bar
					// keeps its previous text.
					if(!title.contains("http")){
						mTitleTxt.setText(title);
					}
					mTitle = title;
				}
			});
			mWebView.addJavascriptInterface(new JsCallback(mContext), "JsCallback");
			// The suffix is added to the default agent string, so the page sees the normal WebView
			// agent plus "(jjApp)".
			ws.setUserAgentString(ws.getUserAgentString() + "(jjApp)");
	        CookieManager.getInstance().setAcceptCookie(true);
	        // The third-party cookie and mixed-content settings exist only from API 21, so older
	        // devices skip them.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        	CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
                ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
			mWebView.setWebViewClient(new WebViewClient() {
				// Holds the URL of the page currently loading and is updated in onPageStarted.
				private String pageUrl;
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					Logger.log(mWebView.canGoBack());
					// Runs after each page finishes, because that is when the back history has
					// changed.
					if( mWebView.canGoBack() ){
						mTitleClose.setVisibility(View.VISIBLE);
					}else{
						mTitleClose.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					pageUrl = url;
				}
				

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// A request for the URL that just started loading is loaded directly and
					// reported as handled. Any other URL gets the default handling.
					if (pageUrl != null && pageUrl.equals(url)) {
						view.loadUrl(url);
						return true;
					}
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			mWebView.setDownloadListener(
					new DownloadListener() {
						@Override
						public void onDownloadStart(String url, String userAgent,
								String contentDisposition, String mimetype,
								long contentLength) {
							// Downloads are passed to whatever app handles the URL. If no app can
							// open it, the exception is swallowed and nothing happens.
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								intent.setData(Uri.parse(url));
								startActivity(intent);
							}catch(Exception e){
								
							}
						}
					});
			
			mWebView.loadUrl(mUrl);
		} else {
			error();
		}
	}
	
	private void error(){
		// The cast works because mContext is this activity.
		new TipDialog((Activity) mContext).showMessage(R.drawable.ic_alert_white,"加载出错", true);
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		if(mWebView != null){
			// Posting defers the call until the view's queue runs after resume. The close button's
			// visibility is checked again at that point.
			mWebView.post(new Runnable() {
				@Override
				public void run() {
				    mWebView.loadUrl("javascript:_web_need_refresh()");
				    if( mWebView.canGoBack() ){
						mTitleClose.setVisibility(View.VISIBLE);
					}else{
						mTitleClose.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		ViewUtils.inject(this);
		mUrl = getIntent().getStringExtra(EXTRA_URL);
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
		mShareData = (ShareData) getIntent().getSerializableExtra("sharedata");
		init();
	}
	
	@OnClick(R.id.title_close)
	public void onCloseClick(View v){
		// The current history index equals the number of steps back to the first entry. With
		// history A, B, C and C showing, the index is 2, so -2 returns to A.
		if (mWebView != null && mWebView.canGoBack()) {
			int steps = mWebView.copyBackForwardList().getCurrentIndex();
			mWebView.goBackOrForward(-steps);
		}else{
			finish();
		}
	}
	
	@OnClick(R.id.title_close2)
	public void onClose2Click(View v){
		finish();
	}
	
	@OnClick(R.id.title_right)
	public void onSare(View v){
	
		// Requires mShareData to be non-null, which holds while the share button is visible only
		// when it is set.
		ShareDialog.showShareDialog((Activity)mContext,
				mShareData.getTitle(),mShareData.getDescription(),mShareData.getUrl(),new UMImage(mContext, mShareData.getLitpic()));
	}
	
	/**
	 * Lets share data arrive after creation and shows or hides the share button to match.
	 */
	public void iniShareData(ShareData sharedata) {
		mShareData = sharedata;
		mTitleRight.setVisibility(mShareData == null ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mWebView != null){
			try{
				mWebView.destroy();
				// Cleared after destroy so onResume's null check skips the posted script call.
				mWebView = null;
			}catch(Exception e){}
		}
	}
}
