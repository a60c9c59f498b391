/*
 * Shows a fixed confirmation screen after an auction is published: onCreate inflates the layout,
 * injects the views and sets the title, and both bound click targets simply close the screen.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.widget.LoadableContainer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

/**
 * 发布拍卖成功提示页
 */
public class PublishAuctionSuccessActivity extends BaseActivity {

    @ViewInject(R.id.title_title)
    private TextView titleView;
    @ViewInject(R.id.tip)
    private TextView tipView;

    @ViewInject(R.id.loadableContainer)
    private LoadableContainer loadableContainer;

    private Context context = this;

    public void init() {
        titleView.setText("上传拍品");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_auction_success);
        ViewUtils.inject((Activity)context);
        init();
    }

    /**
     * Both ids in this annotation are routed to the same handler, so either one only finishes the
     * activity.
     */
    @OnClick({2131232068, 2131230913})
    public void onClose(View v) {
        finish();
    }

}
