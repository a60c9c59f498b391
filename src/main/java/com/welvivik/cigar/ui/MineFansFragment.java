/*
 * Shows two paged user lists, the people the current user follows and the people who follow them,
 * switched by swiping or by tapping tabs. onCreateView inflates the layout, reads the current
 * user, builds both list fragments from URLs carrying that user's id and hands them to a
 * FragmentAdapter on the ViewPager. Each page change is posted to the Handler as
 * MSG_PAGE_SELECTED, which calls selectPage to prompt a login or load data when needed, then
 * restyles the tabs and records the new index. currentIndex is shared by tab clicks, selectPage
 * and refreshCurrentFragment.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvivik.cigar.adapter.FragmentAdapter;
import com.welvivik.cigar.list.BaseFragment;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝列表
 */
public class MineFansFragment extends BaseFragment {

    private View rootView;
    @ViewInject(R.id.tab_wrap)
    private ViewGroup tabWrap;

    @ViewInject(R.id.mine_fans_viewpager)
    private ViewPager viewPager;
    private Context context;
    /**
     * Index 0 is the following list and 1 the followers list; tab i in tabWrap moves the pager to
     * page i, so the tab order must match.
     */
    private List<BaseListFragment> fragments = new ArrayList<BaseListFragment>();
    private FragmentAdapter adapter;
    /**
     * Changes only in recordPageSwitch.
     */
    private int currentIndex = 0;
    public static final int MSG_PAGE_SELECTED = 11;
    User user;
    private BaseListFragment followingFragment;
    private BaseListFragment followersFragment;
    /**
     * Page changes are handled here, after the pager's own callback has returned.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PAGE_SELECTED:
                    // msg.obj carries the boxed page position set in onPageSelected.
                    selectPage((Integer) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_mine_fans, container, false);
        ViewUtils.inject(this, rootView);
        context = getActivity();
        // Must be non-null: initFragments reads this user's id to build both URLs.
        user = mApp.getCurrentUser();
        setupViewPager(rootView);
        return rootView;
    }

    private void setupViewPager(View view) {

        initFragments();
        // Uses the activity's fragment manager and passes the list as a raw List.
        adapter = new FragmentAdapter(((FragmentActivity) context).getSupportFragmentManager(),
                (List) fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                Message msg = new Message();
                msg.obj = arg0;
                msg.what = MSG_PAGE_SELECTED;
                handler.sendMessage(msg);
            }
        });

        viewPager.setCurrentItem(currentIndex, false);
        for (int i = 0; i < tabWrap.getChildCount(); i++) {
            final int tabIndex = i;
            tabWrap.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab already shown does nothing; otherwise the pager change runs
                    // onPageSelected and the Handler.
                    if (tabIndex != currentIndex) {
                        viewPager.setCurrentItem(tabIndex);
                    }
                }
            });
        }
    }

    public static MineFansFragment newInstance() {
        MineFansFragment newfragment = new MineFansFragment();
        return newfragment;
    }

    /**
     * 刷新当前Fragment
     */
    public void refreshCurrentFragment() {
        try {
            // Reloads the list on the current page; any error, such as an index outside the list,
            // is ignored.
            BaseListFragment cf = fragments.get(currentIndex);
            cf.prepareContent();
        } catch (Exception e) {
        }
    }

    @OnClick(2131232068)
    public void onBackClick(View v) {
        // Closes the whole host activity.
        getActivity().finish();
    }

    public void selectPage(int index) {
        try {
            // Selecting the page already current skips the login check, the load and the tab
            // restyle.
            if (currentIndex == index) {
                return;
            }
            BaseListFragment fragment = fragments.get(index);

            // Only prompts: the switch still goes ahead while the login dialog is shown.
            if (fragment.isNeedLogin() && !mApp.isLogin()) {

                LoginHelper.showLoginConfirmDialog(context);

            }
            // Loads only pages that need login and hold no data yet; other pages are left as they
            // are.
            if (fragment.isNeedLogin() && !fragment.hasData()) {
                fragment.prepareContent();
            }
            recordPageSwitch(index);
        } catch (Exception e) {
        }
    }

    private void recordPageSwitch(int index) {

        try {
            // Restyles the tabs from the old index to the new one; if this throws and logging also
            // throws, the method returns with currentIndex unchanged, otherwise currentIndex is
            // set to index.
            DisplayUtils.selectTitleBarTab(context, tabWrap, index, currentIndex);
            currentIndex = index;
        } catch (Exception e) {
            try {
                NetworkUtils.log(e.getMessage());
            } catch (Exception e1) {
                return;
            }

        }
        currentIndex = index;
    }

    private void initFragments() {

        // The user id is fixed now, while token and page are left as %s placeholders in the
        // string.
        String myFollowingUrl = "http://data.shop.example/app/user_relation.php?action=myfollow&uid="
                + user.getId() + "&token=%s&page=%s";
        followingFragment = BaseListFragment.createWithFlags(myFollowingUrl, false,
                true, UserListFragment.class);
        String followMeUrl = "http://data.shop.example/app/user_relation.php?action=followme&uid="
                + user.getId() + "&token=%s&page=%s";
        followersFragment = BaseListFragment.createWithFlags(followMeUrl, false, true,
                UserListFragment.class);
        // Clears first so a repeated onCreateView does not add the pages twice.
        fragments.clear();
        fragments.add(followingFragment);
        fragments.add(followersFragment);
    }

}
