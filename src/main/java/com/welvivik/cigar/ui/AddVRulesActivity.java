/*
 * Shows the application rules page in a WebView with JavaScript and cookies enabled. A button
 * closes this screen and opens the application form through ActivityNavigator. Links load inside
 * the same WebView, the back control in the title bar unwinds the page history before closing, and
 * onDestroy releases the WebView.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class AddVRulesActivity extends BaseActivity
{
	@ViewInject(R.id.webview)
	private WebView webView;

	@ViewInject(R.id.title_title)
	private TextView titleView;

	@ViewInject(R.id.button)
	private Button actionButton;

	private Context context = this;

	private void init()
	{
		titleView.setText("申请认证");

		actionButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				((Activity) context).finish();
				// This screen is finished first, so going back from the form does not return here.
				ActivityNavigator.openAddV(context);
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		// Third-party cookies and mixed content modes exist only from Lollipop on, so older
		// devices skip them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loads every link in this WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl("http://data.shop-portal.example/html/auth_expert.php");
	}

	@OnClick(R.id.title_left)
	public void onCloseClick(View view)
	{
		if (webView != null && webView.canGoBack())
		{
			// Jumps straight to the first page of the history instead of going back one page at a
			// time: at index 3, it moves back 3 steps to index 0.
			int steps = webView.copyBackForwardList().getCurrentIndex();
			webView.goBackOrForward(-steps);
		}
		else
		{
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addvrules);
		ViewUtils.inject(this);
		init();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (webView != null)
		{
			try
			{
				webView.destroy();
				// Nulls the field so the check in onCloseClick treats the destroyed WebView as
				// gone.
				webView = null;
			}
			catch (Exception e)
			{
			}
		}
	}

}
