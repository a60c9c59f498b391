/*
 * Shows collected items in a two-page ViewPager, switched by swiping or by tapping the children of
 * tabWrap. Every page change reaches onPageSelected, which posts a message to the handler. The
 * handler calls switchPage, which may ask the user to log in and may load the page, and then
 * refreshes the adapter. currentPage holds the selected index that tab clicks, switchPage and
 * refreshCurrent all read. initFragments must fill fragments before the adapter is built from that
 * list.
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class MineCollectFragment extends BaseFragment {
    public static final int MSG_PAGE_SELECTED = 11;
    private Context context;
    private View rootView;
    @ViewInject(R.id.tab_wrap)
    private ViewGroup tabWrap;
    private BaseListFragment bbsFragment;
    private BaseListFragment cigarFragment;
    private FragmentAdapter adapter;
    @ViewInject(R.id.collect_viewpager)
    private ViewPager viewPager;
    private List<BaseListFragment> fragments = new ArrayList<>();
    /**
     * Indexes both fragments and the highlighted tab, and is changed only in savePage.
     */
    private int currentPage = 0;

    /**
     * The Handler is bound to the looper of the thread that creates the fragment. msg.obj carries
     * the boxed page index sent from onPageSelected.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_PAGE_SELECTED) {
                int page = (Integer) msg.obj;
                switchPage(page);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collect, container, false);
        ViewUtils.inject(this, rootView);
        context = getActivity();
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        initFragments();
        adapter = new FragmentAdapter(((FragmentActivity) context).getSupportFragmentManager(), (List) fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Posting a message instead of calling switchPage directly delays the switch until
                // the pager's callback has returned.
                Message message = new Message();
                message.obj = position;
                message.what = MSG_PAGE_SELECTED;
                handler.sendMessage(message);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(currentPage, false);
        for (int i = 0; i < tabWrap.getChildCount(); i++) {
            final int position = i;
            View tab = tabWrap.getChildAt(i);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab that is already selected does nothing. Otherwise
                    // setCurrentItem animates to that page, and the change reaches switchPage
                    // through onPageSelected and the handler.
                    if (position != currentPage) {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
        }
    }

    public static MineCollectFragment newInstance() {
        MineCollectFragment f = new MineCollectFragment();
        return f;
    }

    /**
     * Reloads the list on the current page. An out-of-range index or any exception from
     * prepareContent is swallowed.
     */
    public void refreshCurrent() {
        try {
            final BaseListFragment listFragment = fragments.get(currentPage);
            listFragment.prepareContent();
        } catch (Exception e) {
        }
    }

    @OnClick(R.id.btn_back)
    public void onBack(View view) {
        getActivity().finish();
    }

    public void switchPage(int page) {
        try {
            if (currentPage != page) {
                final BaseListFragment fragment = fragments.get(page);
                // The login prompt does not stop the load below. A login-required page with no
                // data is prepared whether or not the user is logged in, and pages that don't need
                // login are never prepared here.
                if (fragment.isNeedLogin() && !accountManager.isLogin()) {
                    LoginHelper.showLoginConfirmDialog(context);
                }
                if (fragment.isNeedLogin() && !fragment.hasData()) {
                    fragment.prepareContent();
                }
                // savePage runs last so that the tab highlight change still sees the old
                // currentPage.
                savePage(page);
            }
        } catch (Exception e) {
            //Ignore;
        }
    }

    private void savePage(int page) {
        try {
            // selectTitleBarTab receives the new and old index before currentPage is updated. If
            // it throws, the message is logged and currentPage is still set below. Only when
            // logging also throws does the method return with the old value.
            DisplayUtils.selectTitleBarTab(context, tabWrap, page, currentPage);
            currentPage = page;
        } catch (Exception se) {
            try {
                NetworkUtils.log(se.getMessage());
            } catch (Exception se2) {
                return;
            }
        }
        try {
            currentPage = page;
        } catch (Exception ee) {

        }
    }

    private void initFragments() {
        // The add order fixes the page indices: 0 is bbsFragment and 1 is cigarFragment, and tab i
        // in tabWrap selects page i.
        bbsFragment = BBSListFragment.createFragment(BBSListFragment.class, "typeCollect");
        cigarFragment = BaseListFragment.createWithFlags("http://data.service.example/app/conlist.php?action=favlist&contype=3&token=%s&page=%s", false, true, CigarListFragment.class);
        // Clearing first keeps exactly two pages if the view, and with it initFragments, is
        // created again.
        fragments.clear();
        fragments.add(bbsFragment);
        fragments.add(cigarFragment);
    }

}
