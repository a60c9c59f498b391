/*
 * Hosts five auction list fragments in a ViewPager, with a row of tab views above it, and keeps
 * the selected index in currentPage. A swipe or a tab click both reach onPageSelected, which posts
 * MSG_SELECT_PAGE to the handler. The handler calls selectPage, which may show the login prompt or
 * start a load. updateTabDivider then moves the visible divider and records the new currentPage.
 * onCreateView must inject the views and set context before initViews, which uses viewPager,
 * tabWrap and the activity's fragment manager.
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
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Five auction tabs in a ViewPager. The order in fragments must match the children of tabWrap,
 * since tab i selects page i.
 */
public class AuctionTabFragment extends BaseFragment {
    /**
     * The what code for page selection; msg.obj carries the new page index as an Integer.
     */
    public static final int MSG_SELECT_PAGE = 11;

    @ViewInject(R.id.auction_viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tab_wrap)
    private ViewGroup tabWrap;
    private View rootView;
    private Context context;

    public static AuctionTabFragment newInstance() {
        AuctionTabFragment f = new AuctionTabFragment();
        return f;
    }

    private FragmentAdapter adapter;

    private void initViews(View view) {
        // The fragments are created once per instance, so a recreated view reuses the same list
        // fragments.
        if (fragments.isEmpty()) {
            createFragments();
        }
        // Uses the hosting activity's fragment manager rather than a child manager.
        adapter = new FragmentAdapter(((FragmentActivity) context).getSupportFragmentManager(), (List) fragments);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The selection is posted rather than handled inline, so selectPage and
                // notifyDataSetChanged run after this pager callback returns.
                Message msg = new Message();
                msg.obj = position;
                msg.what = MSG_SELECT_PAGE;
                handler.sendMessage(msg);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Restores the last selected page without animation; on first creation currentPage is 0.
        viewPager.setCurrentItem(currentPage, false);

        for (int i = 0; i < tabWrap.getChildCount(); i++) {
            final int index = i;
            tabWrap.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the active tab does nothing; other tabs only move the pager, and the
                    // divider update follows through onPageSelected.
                    if (index != currentPage) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
        }
    }

    private BaseListFragment auctionFragment;
    private BaseListFragment setFragment;
    private BaseListFragment simpleFragment;
    private List<BaseListFragment> fragments = new ArrayList<BaseListFragment>();

    private void createFragments() {
        auctionFragment = AuctionListFragment.createWithType(AuctionListFragment.class, "TYPE_NORMAL");
        setFragment = AuctionSetListFragment.create(AuctionSetListFragment.class);
        simpleFragment = BaseListFragment.createWithFlags(
                "http://api.example/app/conlist.php?action=partakeauctionlist&contype=7&token=%s&page=%s", false, true, AuctionSimpleListFragment.class);

        // Cleared first so that another onCreateView on the same instance doesn't leave ten
        // fragments.
        fragments.clear();
        // Insertion order fixes the tab mapping: 0 TYPE_NORMAL, 1 TYPE_NOTSTART, 2 TYPE_HISTORY, 3
        // the set list, 4 AuctionSimpleListFragment.
        fragments.add(auctionFragment);
        fragments.add(AuctionListFragment.createWithType(AuctionListFragment.class, "TYPE_NOTSTART"));
        fragments.add(AuctionListFragment.createWithType(AuctionListFragment.class, "TYPE_HISTORY"));
        fragments.add(setFragment);
        fragments.add(simpleFragment);
    }

    /**
     * Index of the page whose divider is visible; only updateTabDivider assigns it.
     */
    private int currentPage = 0;

    private void updateTabDivider(int pos) {
        try {
            // The old divider is hidden before the new one is shown. currentPage is assigned only
            // if both lookups succeed, so a missing tab child or a missing "divider" tag leaves it
            // unchanged.
            tabWrap.getChildAt(currentPage).findViewWithTag("divider").setVisibility(View.INVISIBLE);
            tabWrap.getChildAt(pos).findViewWithTag("divider").setVisibility(View.VISIBLE);
            currentPage = pos;
        } catch (Exception e) {
        }
    }

    public void refreshCurrentPage() {
        try {
            // Reloads the visible list; an out-of-range index or an exception from prepareContent
            // is swallowed.
            fragments.get(currentPage).prepareContent();
        } catch (Exception e) {
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SELECT_PAGE:
                selectPage((Integer) msg.obj);
                // The adapter is refreshed after each selection, including when selectPage
                // returned early.
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    };

    public void selectPage(int position) {
        try {
            // Nothing happens when the page is already current, e.g. a selection of page 0 on
            // first display.
            if (currentPage != position) {
                BaseListFragment fragment = fragments.get(position);
                // The login dialog is shown, but the page switch below still goes ahead.
                if (fragment.isNeedLogin() && !application.isLogin()) {
                    LoginHelper.showLoginConfirmDialog(context);
                }
                
                // Only login-gated pages that still hold no data are loaded here, e.g. the first
                // switch to such a page calls prepareContent once.
                if(fragment.isNeedLogin()&&!fragment.hasData()){
                    fragment.prepareContent();
                }
                updateTabDivider(position);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_auction_tab, container, false);
        // Injection has to come before initViews, which reads viewPager and tabWrap.
        ViewUtils.inject(this, rootView);

        context = getActivity();
        initViews(rootView);

        return rootView;
    }
}
