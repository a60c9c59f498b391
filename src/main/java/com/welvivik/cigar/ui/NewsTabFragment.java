/*
 * Three-page version of the news tab pager, used by NewsListActivity and as the second page of
 * NewsTopFragment. A page change posts a message to the handler. The handler calls selectPage,
 * which may prompt for login or load content, and then updateTabStyle. A tab click only moves the
 * pager, so both paths end in the same handler. currentIndex holds the selected tab and changes
 * only when styling succeeds; the styling itself is delegated to DisplayUtils.selectTab.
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
import com.welvivik.cigar.ui.utils.AppUtils;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class NewsTabFragment extends BaseFragment {
    public static final int MSG_PAGE_SELECTED = 11;
    private Context context;
    private BaseListFragment firstTabFragment;
    private BaseListFragment secondTabFragment;
    private BaseListFragment thirdTabFragment;
    private FragmentAdapter adapter;
    @ViewInject(R.id.news_viewpager)
    private ViewPager viewPager;
    private List<BaseListFragment> fragments = new ArrayList<BaseListFragment>();
    @ViewInject(R.id.tab_wrap)
    private ViewGroup tabWrap;
    /**
     * Previous selection, read by selectPage and the tab click listeners, and written only in
     * updateTabStyle.
     */
    private int currentIndex = 0;
    Handler handler = new Handler() {
        @Override
        public  void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_PAGE_SELECTED) {
                // The page index arrives boxed in msg.obj from onPageSelected.
                selectPage((Integer) msg.obj);
                adapter.notifyDataSetChanged();
            }

        }
    };
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_tab, container, false);
        // Fills the @ViewInject fields; initViews below depends on them.
        ViewUtils.inject(this, rootView);
        context = getActivity();
        initViews(rootView);
        return rootView;
    }


    /**
     * DisplayUtils.selectTab receives the new and old index. currentIndex advances only if that
     * call returns normally; otherwise the exception message is logged and the old index stays.
     */
    private void updateTabStyle(int index) {
        try {

            DisplayUtils.selectTab(this.context, tabWrap, index, currentIndex);
            currentIndex = index;
        } catch (Exception e) {

            AppUtils.log(e.getMessage());
        }

    }


    public static NewsTabFragment newInstance() {
        return new NewsTabFragment();
    }

    /**
     * Reloads the selected page's list; a bad index or a failing load is swallowed.
     */
    public void refreshCurrentFragment() {

        try {
            fragments.get(currentIndex).prepareContent();

        } catch (Exception e) {
        }
    }


    @SuppressWarnings("deprecation")
    private void initViews(View view) {

        initFragments();
        // The fragment manager comes from the hosting activity, cast to FragmentActivity.
        adapter = new FragmentAdapter(((FragmentActivity) context).getSupportFragmentManager(), (List) fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                Message msg = new Message();
                msg.obj = i;
                msg.what = MSG_PAGE_SELECTED;
                handler.sendMessage(msg);
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Opens on the page that currentIndex names, without animation.
        viewPager.setCurrentItem(currentIndex, false);

        // Each tab child jumps the pager to its own position. The matching tab style is applied
        // later through onPageSelected.
        for (int i = 0; i < tabWrap.getChildCount(); i++) {
            final int position = i;

            tabWrap.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position != currentIndex) {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
        }
    }


    /**
     * Builds one list per tab type in tab order. Clearing first prevents duplicates if this runs
     * again.
     */
    private void initFragments() {

        firstTabFragment = NewsListFragment.createFragment(NewsListFragment.class, NewsListFragment.TAB_TYPE_1);
        secondTabFragment = NewsListFragment.createFragment(NewsListFragment.class, NewsListFragment.TAB_TYPE_2);
        thirdTabFragment = NewsListFragment.createFragment(NewsListFragment.class, NewsListFragment.TAB_TYPE_3);
        fragments.clear();
        fragments.add(firstTabFragment);
        fragments.add(secondTabFragment);
        fragments.add(thirdTabFragment);

    }


    /**
     * Returns early for the index already selected. A login-flagged page prompts for login when no
     * account is logged in and loads if it holds no data, and the tabs are then restyled.
     * Exceptions are swallowed, so an out-of-range index changes nothing.
     */
    public void selectPage(int index) {

        try {
            if (currentIndex == index) {
                return;
            }

            BaseListFragment fragment = fragments.get(index);

            if (fragment.isNeedLogin() && !accountManager.isLogin()) {
                LoginHelper.showLoginConfirmDialog(this.context);
            }

            if (fragment.isNeedLogin() && !fragment.hasData()) {
                fragment.prepareContent();
            }

            updateTabStyle(index);

        } catch (Exception e) {
        }

    }
}
