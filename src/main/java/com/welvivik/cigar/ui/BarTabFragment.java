/*
 * Shows a three-page list of bars under a row of tabs, and one of those tabs also flips the price
 * sort order. newInstance packs the city and coordinates into the arguments, and onCreateView
 * reads them back. initViews then builds three BarListFragment pages inside a ViewPager. Swiping
 * or tapping a tab posts a PAGE_SELECTED_WHAT message, and the handler calls selectPage, which may
 * ask for login, loads data and moves the tab highlight. currentPosition is shared by all of these
 * as both the shown page and the highlighted tab.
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
import android.widget.ImageView;

import com.welvivik.cigar.adapter.FragmentAdapter;
import com.welvivik.cigar.list.BaseFragment;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部tab控制 + Listfragment 内容
 */
public class BarTabFragment extends BaseFragment {

    /**
     * Message code that the page listener posts and the handler matches; the message obj carries
     * the new page index as an Integer.
     */
    public static final int PAGE_SELECTED_WHAT = 11;
    private Context activity;
    @ViewInject(R.id.tab_wrap)
    private ViewGroup tabWrap;
    private View rootView;

    @ViewInject(R.id.bar_viewpager)
    private ViewPager viewPager;

    private FragmentAdapter adapter;

    private List<BaseListFragment> fragments = new ArrayList<BaseListFragment>();
    private BaseListFragment hotFragment;
    private BaseListFragment distanceFragment;
    private BaseListFragment lowFragment;

    @ViewInject(R.id.tab_price_ic)
    private ImageView priceIcon;

    /**
     * Index of the page whose tab is highlighted; only highlightTab changes it, and only after
     * both divider updates succeed.
     */
    private int currentPosition = 0;
    float longitude;
    float latitude;
    String city;

    /**
     * Page changes arrive here through the message queue, so selectPage runs after onPageSelected
     * has returned rather than inside it.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == PAGE_SELECTED_WHAT) {
                selectPage((Integer)msg.obj);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_bar_tab, container, false);
        com.lidroid.xutils.ViewUtils.inject(this, rootView);
        activity = getActivity();

        // newInstance always sets the arguments; the coordinates were stored as doubles and are
        // narrowed back to float here.
        this.city = getArguments().getString("city");
        this.longitude = (float) getArguments().getDouble("lng");
        this.latitude = (float) getArguments().getDouble("lat");

        initViews(rootView);
        return rootView;
    }

    public static BarTabFragment newInstance(String city, float latitude, float longitude) {

        BarTabFragment fragment = new BarTabFragment();
        fragment.setArguments(new Bundle());
        fragment.getArguments().putString("city", city);
        fragment.getArguments().putDouble("lat", latitude);
        fragment.getArguments().putDouble("lng", longitude);
        return fragment;
    }

    /**
     * Hides the child tagged "divider" in the old tab and shows it in the new one. If either
     * lookup throws, the exception is dropped and currentPosition keeps its old value.
     */
    private void highlightTab(int position) {
        try {
            tabWrap.getChildAt(currentPosition).findViewWithTag("divider").setVisibility(View.INVISIBLE);
            tabWrap.getChildAt(position).findViewWithTag("divider").setVisibility(View.VISIBLE);
            currentPosition = position;
        } catch (Exception ex) {

        }
    }


    /**
     * Price sort state of the second tab: null before its first tap, then "typeLow" or "typeTop".
     */
    String sortType = null;

    /**
     * The list order fixes the page indexes: 0 is "typeHot", 1 is "typeLow" and 2 is
     * "typeDistance", and the tab click code treats index 1 as the price page. Clearing first
     * keeps repeated calls at three entries.
     */
    private void createFragments() {
        hotFragment = BarListFragment.newInstance(BarListFragment.class, "typeHot",
                mApp.getCity(), city, latitude, longitude);
        lowFragment = BarListFragment.newInstance(BarListFragment.class, "typeLow",
                mApp.getCity(), city, latitude, longitude);
        distanceFragment = BarListFragment.newInstance(BarListFragment.class, "typeDistance",
                mApp.getCity(), city, latitude, longitude);

        fragments.clear();
        fragments.add(hotFragment);
        fragments.add(lowFragment);
        fragments.add(distanceFragment);
    }

    /**刷新当前页的内容*/
    public void refreshCurrent() {
        try {
            // Reloads the visible page; an out-of-range index or any other failure is ignored.
            fragments.get(currentPosition).prepareContent();
        } catch (Exception ex) {

        }
    }

    private void initViews(View rootView) {

        createFragments();

        adapter = new FragmentAdapter(((FragmentActivity) activity).getSupportFragmentManager(),
                (List) fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Message msg = new Message();
                msg.obj = position;
                msg.what = PAGE_SELECTED_WHAT;
                handler.sendMessage(msg);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
        viewPager.setCurrentItem(currentPosition, false); // 取非滑动状态
        // With three pages, a limit of 3 keeps every page alive, so each keeps its loaded list
        // when swiped away.
        viewPager.setOffscreenPageLimit(3); // 预加载多个页

        // 点击改变tab
        for (int i = 0; i < tabWrap.getChildCount(); i++) {
            final int tabIndex = i;
            tabWrap.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a different tab changes the page; the page listener then updates the
                    // highlight through the handler.
                    if (tabIndex != currentPosition)
                        viewPager.setCurrentItem(tabIndex);

                    // Cycle for the price tab. The first tap only records "typeLow", because page
                    // 1 was built with that sort. The second tap rebuilds its URL with "typeTop",
                    // reloads and shows the descending icon. The third goes back to "typeLow" with
                    // the ascending icon, and so on. A tap that switches to this tab from another
                    // one still advances the cycle.
                    if (tabIndex == 1) {// 点击价格排序

                        // 初次点击为从低到高
                        if (StringUtils.isEmpty(sortType)) {
                            sortType = "typeLow";
                        }
                        // 再次点击切换降序
                        else if (sortType.equals("typeLow")) {
                            fragments.get(tabIndex).setUrl(
                                    BarListFragment.buildBarListUrl("typeTop",
                                            mApp.getCity(), city, latitude, longitude)
                            );
                            fragments.get(tabIndex).prepareContent();
                            sortType = "typeTop";
                            priceIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_price_desc));
                        }
                        // 点击升序
                        else {
                            fragments.get(tabIndex).setUrl(
                                    BarListFragment.buildBarListUrl("typeLow",
                                            mApp.getCity(), city, latitude, longitude)
                            );
                            fragments.get(tabIndex).prepareContent();
                            sortType = "typeLow";
                            priceIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_price_asc));
                        }
                    }
                }
            });
        }
    }

    /**
     * Ignores the current index. For a page that needs login, it shows the login dialog when the
     * app is not logged in and loads the page if it has no data yet, then moves the highlight. Any
     * exception is dropped.
     */
    public void selectPage(int position) {
        try {
            if (currentPosition != position) {
                BaseListFragment fg = fragments.get(position);
                if (fg.isNeedLogin() && !mApp.isLogin())
                    LoginHelper.showLoginConfirmDialog(activity);
                if (fg.isNeedLogin() && !fg.hasData())
                    fg.prepareContent();

                highlightTab(position);
            }
        } catch (Exception ex) {

        }
    }


}
