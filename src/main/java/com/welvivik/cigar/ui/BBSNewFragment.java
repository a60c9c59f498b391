/*
 * Forum screen with a title bar holding search and an avatar button, above a container that holds
 * a BBSTabFragment. onCreateView injects the views and click handlers, stores the activity as
 * context, then loads the tab fragment. The avatar image is reloaded on resume and whenever the
 * fragment is shown again, and it reflects the current login state.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.list.BaseFragment;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.widget.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class BBSNewFragment extends BaseFragment {
    @ViewInject(R.id.title_title_select)
    private TextView titleSelectText;
    @ViewInject(R.id.titlebar_select_wrap)
    private ViewGroup titleSelectWrap;
    @ViewInject(R.id.bbs_select_wrap)
    private ViewGroup bbsSelectWrap;
    @ViewInject(R.id.titlebar_cover)
    private View titleCover;
    @ViewInject(R.id.title_title)
    private TextView titleText;

    private Context context;
    private View rootView;
    @ViewInject(R.id.title_right_ic)
    private CircleImageView avatarView;
    @ViewInject(R.id.publish_wrap)
    private View publishWrap;

    public static BBSNewFragment newInstance() {
        BBSNewFragment f = new BBSNewFragment();
        return f;
    }

    /**
     * Set by loadTabFragment; refreshList works only after that.
     */
    private BBSTabFragment tabFragment;

    @OnClick(2131230891)
    public void onSearchClick(View v) {
        ActivityNavigator.openSearchType0(context);
    }

    /**
     * Logged-in users open their own posts by id and nickname; other users get the login dialog.
     */
    @OnClick(2131232076)
    public void onAvatarClick(View v) {
        if (application.isLogin()) {
            ActivityNavigator.openMemberPosts(context, application.getCurrentUser().getId(), application.getCurrentUser().getNickname());
        } else {
            LoginHelper.showLoginConfirmDialog(context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bbs_new, container, false);
        ViewUtils.inject(this, rootView);
        context = getActivity();

        // context must already be assigned, because loading casts it to FragmentActivity.
        selectTab(0);

        return rootView;
    }

    public void refreshList() {
        try {
            // Before the first load tabFragment is null, and the resulting exception is swallowed,
            // so an early call does nothing.
            tabFragment.refreshCurrentFragment();
        } catch (Exception e) {
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not trigger onResume, so the avatar is also refreshed
        // here when the fragment becomes visible.
        if (!hidden) {
            refreshAvatar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAvatar();
    }

    void refreshAvatar() {
        if (application.isLogin()) {
            // Loads the user's avatar with a default image on error; signed-out users see a local
            // drawable instead.
            Glide.with(context).load(application.getCurrentUser().getAvatar()).error(R.drawable.ic_user_avatar).centerCrop().into(avatarView);
        } else {
            Glide.with(context).load(Integer.valueOf(R.drawable.bar_mine_publish)).error(R.drawable.ic_user_avatar).centerCrop().into(avatarView);
        }
    }

    public void selectTab(int position) {
        loadTabFragment(position);
    }

    private void loadTabFragment(int position) {
        try {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            // Each call builds a new tab fragment with the tag "全部", and replace removes the
            // previous one from the container.
            tabFragment = BBSTabFragment.newInstance("全部");
            fm.beginTransaction().replace(R.id.fragment_bbs_list_container, tabFragment).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }
}
