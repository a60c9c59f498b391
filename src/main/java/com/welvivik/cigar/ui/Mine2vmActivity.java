/*
 * Shows one image, whose URL arrives in the EXTRA_IMG extra, sized to fit the screen, with back,
 * save and share buttons. onCreate stores the URL in imageUrl, and the save and share handlers
 * pass that same field on.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

/**
 * 个人二维码
 */
public class Mine2vmActivity extends BaseActivity {

    public static final String EXTRA_IMG = "EXTRA_IMG";
    private Context context = this;
    @ViewInject(R.id.img)
    private ImageView imageView;
    String imageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_2vm);
        ViewUtils.inject(this);

        imageUrl = getIntent().getStringExtra(EXTRA_IMG);

        int navWidth = DisplayUtils.getScreenWidth((Activity) context);
        int padd = DisplayUtils.dpToPx((Activity) context, 80);
        // Width is the screen width less 80dp converted to pixels.
        int width = navWidth - padd;
        imageView.getLayoutParams().width = width;
        // Height keeps an 846:1245 width-to-height ratio. The float divisor matters: integer
        // division would give 0 for any width under 846. For a 1080px screen where dpToPx gives
        // 240, width is 840 and height is 840 / 846 * 1245 ≈ 1236.
        imageView.getLayoutParams().height = (int) (width / 846f * 1245);

        Glide.with(context).load(imageUrl)
                .centerCrop().into(imageView);
    }

    @OnClick(R.id.btn_back)
    public void onFinish(View view) {
        finish();
    }

    @OnClick(R.id.save)
    public void onSave(View view) {
        NetworkUtils.saveImage(context, imageUrl);
    }

    @OnClick(R.id.share)
    public void onShare(View view) {
        ShareDialog.showDownloadDialog((Activity) context, imageUrl, ShareDialog.buildShareImage(context, imageUrl));
    }


}
