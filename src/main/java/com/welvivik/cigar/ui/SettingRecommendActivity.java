/*
 * Loads one fixed remote page in a WebView with JavaScript enabled. onCreate injects the views and
 * then calls initContent, which sets the header title and starts the load. The title bar's back
 * control finishes the activity.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

/**
 * 应用推荐页面
 */
public class SettingRecommendActivity extends BaseActivity {


    @ViewInject(R.id.title_title)
    private TextView titleView;

    @ViewInject(R.id.title_left)
    private TextView leftView;

    @ViewInject(R.id.setting_recommend_webview)
    private WebView webView;

    /**
     * Only JavaScript is enabled and no WebViewClient is set, so the page runs with otherwise
     * default WebView settings.
     */
    public void initContent() {
        titleView.setText(R.string.setting_recommend);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://data.appsite.example/update/app-recommend/donghua.html");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_recommend);
        ViewUtils.inject(this);
        initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes the page at once, without first going back through any WebView history.
     */
    @OnClick(2131232068)
    public void onFinish(View v) {
        finish();
    }

}
