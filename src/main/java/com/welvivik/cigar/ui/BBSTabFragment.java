/*
 * Shows three community post lists in a swipeable pager, with a row of tab views above it that
 * stay in step with the visible page. Each list is a BBSListNewFragment built from a distinct type
 * string plus the tag passed to newInstance. Tab clicks and swipes both end in onPageSelected,
 * which posts a message to the handler. The handler runs selectPage, which may prompt for login or
 * load content, then moves the tab highlight and records currentPosition. currentPosition is the
 * state shared by the tab listeners, selectPage and refreshCurrentFragment.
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
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区
 */
public class BBSTabFragment extends BaseFragment {

    private View rootView;

    @ViewInject(R.id.tab_wrap)
    private ViewGroup tabWrap;

    @ViewInject(R.id.bbs_viewpager)
    private ViewPager viewPager;

    private BaseListFragment newFragment;
    private BaseListFragment newPublishFragment;
    private BaseListFragment recommendFragment;
    private List<BaseListFragment> fragments = new ArrayList<BaseListFragment>();

    private FragmentAdapter adapter;
    private Context context;
    private int currentPosition = 0;
    private String tag;

    public static BBSTabFragment newInstance(String modelCode) {
        BBSTabFragment newFragment = new BBSTabFragment();
        newFragment.setArguments(new Bundle());
        newFragment.getArguments().putString("tag", modelCode);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bbs_tab, container, false);
        ViewUtils.inject(this, rootView);
        context = this.getActivity();
        // Must be read before initViews, because initFragments hands the tag to each list
        // fragment.
        tag = getArguments().getString("tag");

        initViews(rootView);

        return rootView;
    }


    public static final int MSG_PAGE_SELECTED = 0x0B;
    /**
     * Page changes are delivered here as messages rather than handled inside the ViewPager
     * callback. selectPage and the adapter refresh therefore run on a later pass of this handler's
     * message loop.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PAGE_SELECTED:
                    // obj carries the boxed page index set in onPageSelected.
                    int position = (Integer) msg.obj;
                    selectPage(position);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

    };

    /**
     * Passes both the new and the old position so DisplayUtils can switch the highlight between
     * them. currentPosition is updated only if selectTab does not throw.
     */
    private void updateTabIndicator(final int position) {
        try {
            DisplayUtils.selectTab(this.context, tabWrap, position, currentPosition);
            currentPosition = position;
        } catch (Exception e) {
            NetworkUtils.log(e.getMessage());
        }
    }

    /**
     * Insertion order sets the page indices: 0 new, 1 newPublish, 2 recommend. These indices must
     * match the order of the children in tabWrap. Clearing first keeps a repeated call from
     * producing six pages.
     */
    private void initFragments() {

        newFragment = BBSListNewFragment.createFragment(BBSListNewFragment.class, "typeNew", tag);
        newPublishFragment = BBSListNewFragment.createFragment(BBSListNewFragment.class, "typeNewPublish", tag);
        recommendFragment = BBSListNewFragment.createFragment(BBSListNewFragment.class, "typeRecommend", tag);
        fragments.clear();
        fragments.add(newFragment);
        fragments.add(newPublishFragment);
        fragments.add(recommendFragment);
    }

    /**
     * Reloads whichever page currentPosition names. Any exception is swallowed.
     */
    public void refreshCurrentFragment() {
        try {
            fragments.get(currentPosition).prepareContent();
        } catch (Exception e) {
        }
    }

    private void initViews(View root) {

        initFragments();

        adapter = new FragmentAdapter(((FragmentActivity) context).getSupportFragmentManager(), (List) fragments);

        //设置数据
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Message msg = new Message();
                msg.obj = position;
                msg.what = BBSTabFragment.MSG_PAGE_SELECTED;
                handler.sendMessage(msg);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // On first creation currentPosition is 0, so page 0 shows without animation. Because
        // selectPage acts only when the position changes, this initial page never passes through
        // it.
        viewPager.setCurrentItem(currentPosition, false);

        // Child i of tabWrap is bound to page i. index is a final copy so the anonymous listener
        // can capture it.
        for (int i = 0; i < tabWrap.getChildCount(); i++) {
            final int index = i;
            tabWrap.getChildAt(index).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    //判断是不是当前的
                    if (index != currentPosition) {
                        // Changing the page fires onPageSelected, which routes the change through
                        // the handler to selectPage.
                        viewPager.setCurrentItem(index);
                    }
                }
            });
        }
    }

    /**
     * Example: current 0, user swipes to 2. If page 2 needs login and nobody is logged in, the
     * dialog shows but the method carries on. If it needs login and has no data yet, it loads now.
     * Finally the tab moves and currentPosition becomes 2. Content is fetched here only for pages
     * that need login. An out-of-range index throws and is swallowed, leaving currentPosition
     * unchanged.
     */
    public void selectPage(int newPosition) {
        try {
            if (currentPosition != newPosition) {
                BaseListFragment fragment = fragments.get(newPosition);
                if (fragment.isNeedLogin() && !accountManager.isLogin()) {
                    LoginHelper.showLoginConfirmDialog(context);
                }
                if (fragment.isNeedLogin() && !fragment.hasData()) {
                    fragment.prepareContent();
                }
                updateTabIndicator(newPosition);
            }
        } catch (Exception e) {
        }
    }

}
