/*
 * Shows one user's profile screen from a User passed in the launching intent under the key "user".
 * onCreate inflates the layout, binds the annotated views with xUtils, reads the user and then
 * calls initContent, which fills every view from it. When the extra is missing, the views keep
 * their layout defaults. The close view only finishes the activity.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class UserAvatarActivity extends BaseActivity {

    /**
     * Holds the activity itself; initContent casts it to Activity for the screen-width lookup and
     * passes it to Glide.
     */
    private Context context = this;

    @ViewInject(R.id.avatar)
    private ImageView avatar;
    @ViewInject(R.id.name)
    private TextView nameText;
    @ViewInject(R.id.user_sex)
    private ImageView sexIcon;
    @ViewInject(R.id.user_location)
    private TextView locationText;
    @ViewInject(R.id.v_wrap)
    private View authWrap;
    @ViewInject(R.id.v_txt)
    private TextView authText;
    @ViewInject(R.id.desc_ex)
    private TextView descText;


    private User user;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_avatar);
        // Injection must follow setContentView so the @ViewInject fields resolve against the
        // inflated layout; initContent relies on them being set.
        ViewUtils.inject(this);

        user = (User) getIntent().getSerializableExtra("user");

        initContent();
    }


    public void initContent() {
        if (user != null) {
            nameText.setText(user.getNickname());
            //设置头像
            avatar.getLayoutParams().height = DisplayUtils.getScreenWidth((Activity) context);
            Glide.with(context)
                    .load(user.getAvatar())
                    .error(R.drawable.ic_user_avatar)
                    .crossFade()
                    .into(avatar);

            // The badge row is hidden unless at least one of the three auth values is positive.
            // Otherwise the seller value picks the text: 1 gives the plain seller label, above 1
            // the higher-tier label, and anything else falls back to the auth title, e.g. a user
            // with only auth_expert set shows getAuth_title().
            if (user.getAuth_craft() <= 0
                    && user.getAuth_expert() <= 0
                    && user.getAuth_seller() <= 0) {
                authWrap.setVisibility(View.GONE);
            } else {
                authWrap.setVisibility(View.VISIBLE);
                if (user.getAuth_seller() == 1) {
                    // A positive deposit is appended as a number with a yuan unit, e.g. 500 gives
                    // "...: 500元)"; zero or less shows the label without an amount.
                    if (user.getCash_deposit() > 0) {
                        authText.setText("认证商家(已缴纳保证金: " + user.getCash_deposit() + "元)");
                    } else {
                        authText.setText("认证商家(已缴纳保证金)");
                    }
                } else if (user.getAuth_seller() > 1) {
                    if (user.getCash_deposit() > 0) {
                        authText.setText("特级商家(已缴纳保证金: " + user.getCash_deposit() + "元)");
                    } else {
                        authText.setText("特级商家(已缴纳保证金)");
                    }
                } else {
                    authText.setText(user.getAuth_title());
                }
            }


            if (user.getSignature() == null || TextUtils.isEmpty(user.getSignature())) {
                descText.setText("这家伙很懒，什么都没有留下");
            } else {
                descText.setText(user.getSignature());
            }

            // Only null or whitespace-only values count as blank here; the comparisons below are
            // exact and case-sensitive, so "Male" or " male" fall through and hide the icon.
            if (user.getSex() == null || user.getSex().trim().equals("")) {
                NetworkUtils.hideView(sexIcon);
            } else if ("male".equals(user.getSex())) {
                sexIcon.setVisibility(View.VISIBLE);
                sexIcon.setImageResource(R.drawable.ic_male);
            } else if ("female".equals(user.getSex())) {
                sexIcon.setVisibility(View.VISIBLE);
                sexIcon.setImageResource(R.drawable.ic_female);
            } else {
                NetworkUtils.hideView(sexIcon);
            }
            locationText.setText(user.getLocation());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Closes the screen when the view bound to this id is clicked.
     */
    @OnClick(2131232226)
    public void onFinish(View view) {
        finish();
    }

}
