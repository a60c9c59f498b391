/*
 * Shows a seller's shop card. onCreate injects the views and then asks CigarApi for the profile of
 * the id extra. The callback fills in the name, the introduction and the picture, or shows the
 * error in a dialog.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.SellerProfile;
import com.welvivik.cigar.ui.utils.CigarApi;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

/**
 * 店铺资料: the shop card of the seller whose user id comes as the "id" extra
 * (member.php?action=getUserShop): picture, shop name and the shop's introduction.
 */
public class SellerProfileActivity extends BaseActivity {

    @ViewInject(R.id.title_title)
    private TextView titleView;
    @ViewInject(R.id.seller_pic)
    private ImageView picView;
    @ViewInject(R.id.seller_name)
    private TextView nameView;
    @ViewInject(R.id.seller_about)
    private TextView aboutView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_profile);
        ViewUtils.inject(this);
        titleView.setText(R.string.seller_profile_title);
        // A missing extra gives an id of 0, and that id is still sent.
        CigarApi.SellerApi.getSellerProfile(this, getIntent().getIntExtra("id", 0), new CigarApi.SellerProfileCallback() {
            @Override
            public void onSellerProfile(SellerProfile profile) {
                // The reply can arrive after the screen has been closed, so touching views or
                // starting Glide is skipped once the activity is finishing.
                if (isFinishing()) return;
                // A null profile means there is no shop data; only the about text changes, so the
                // name and the picture keep their layout defaults.
                if (profile == null) {
                    aboutView.setText(R.string.seller_profile_none);
                    return;
                }
                nameView.setText(profile.getShop_name());
                aboutView.setText(profile.getShop_about());
                // Tying Glide to this activity stops the load when it is destroyed. The
                // placeholder shows until the picture arrives, and centerCrop fills the view.
                Glide.with(SellerProfileActivity.this).load(profile.getShop_litpic())
                        .placeholder(R.drawable.ic_loading_default).centerCrop().into(picView);
            }

            @Override
            public void error(String error) {
                if (isFinishing()) return;
                // The error text from the callback is shown unchanged in a tip dialog with an
                // alert icon.
                new TipDialog(SellerProfileActivity.this).showMessage(R.drawable.ic_alert_white, error, true);
            }
        });
    }

    @OnClick(R.id.title_left)
    public void onFinish(View view) {
        finish();
    }
}
