/*
 * Hosts four news list pages in a ViewPager and keeps a row of tab views in step with the page on
 * screen. initViews builds the list fragments, binds them through a FragmentAdapter and wires both
 * directions. A page change posts MSG_PAGE_SELECTED to the handler, which calls selectPage. A tab
 * click moves the pager, which then raises that same page change. currentIndex is the shared
 * state: selectPage and updateTabSelection read it as the previous tab, and only
 * updateTabSelection writes it. The title bar's right action opens a search screen, and another
 * click target shows a contact dialog.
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
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment {
    /**
     * Code that the page-change listener puts on its Message and the handler matches; only the
     * agreement between the two matters.
     */
    public static final int MSG_PAGE_SELECTED = 11;
    private Context context;
    private BaseListFragment firstTabFragment;
    private BaseListFragment secondTabFragment;
    private BaseListFragment thirdTabFragment;
    private BaseListFragment fourthTabFragment;
    private FragmentAdapter adapter;


    @ViewInject(R.id.news_viewpager)
    private ViewPager viewPager;

    /**
     * Position in this list is the pager position and is also used as the child index in tabWrap,
     * so both must keep the same order.
     */
    private List<BaseListFragment> fragments = new ArrayList<BaseListFragment>();
    @ViewInject(R.id.tab_wrap)
    private ViewGroup tabWrap;

    /**
     * Starts at 0, which matches the setCurrentItem(currentIndex, false) call in initViews and the
     * tab that is first marked.
     */
    private int currentIndex = 0;
    /**
     * Page changes are delivered here as messages, so selectPage runs later from the message queue
     * rather than inside the pager callback. The adapter is then told to refresh after each
     * selection.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_PAGE_SELECTED) {
                // msg.obj carries the boxed page index that onPageSelected stored.
                selectPage((Integer) msg.obj);
                adapter.notifyDataSetChanged();

            }

        }
    };


    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        // Injection must come before initViews, which uses viewPager and tabWrap as filled in
        // through @ViewInject.
        ViewUtils.inject(this, rootView);
		// The hosting activity is later cast to FragmentActivity to reach its support fragment
		// manager.
		context = getActivity();
        initViews(rootView);

        return rootView;
    }


    public static NewsFragment newInstance() {
        return new NewsFragment();
    }


    /**
     * Reloads the page whose tab is selected. An out-of-range index or a failure inside
     * prepareContent is silently dropped.
     */
    public void refreshCurrentFragment() {

        try {
            fragments.get(currentIndex).prepareContent();

        } catch (Exception e) {
        }
    }

    @OnClick(R.id.title_right)
    public void onActionClick(View view) {

        ActivityNavigator.openSearchType4(context);

    }


    /**
     * Hides the marker on the old tab and shows it on the new one, then records the index. If
     * either lookup throws, currentIndex keeps its old value.
     */
    private void updateTabSelection(int index) {

        try {
            // Each tab holds a child tagged "divider" that marks the selected tab
            tabWrap.getChildAt(currentIndex).findViewWithTag("divider").setVisibility(View.INVISIBLE);
            tabWrap.getChildAt(index).findViewWithTag("divider").setVisibility(View.VISIBLE);


            currentIndex = index;
        } catch (Exception e) {
        }
    }


    @SuppressWarnings("deprecation")
    private void initViews(View view) {

        initFragments();
        // The raw List cast lets the adapter accept the list of BaseListFragment.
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
        viewPager.setCurrentItem(currentIndex, false);

        // Tab i moves the pager to page i, and a click on the tab already selected does nothing.
        // The tab marker then changes through onPageSelected and the handler, not here.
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
     * Shows a dialog with a contact text as its title and a single button that only dismisses it.
     */
    @OnClick(2131231093)
    public void onFeedbackClick(View view) {


        final AlertDialog dialog = new AlertDialog(context);

        dialog.build();
        dialog.setTitle("投稿联系方式\n email：editor@mail.example");
        dialog.setPositiveButton("知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }


    /**
     * Builds the list fragments in tab order. Clearing first keeps the list at four entries if
     * this runs again.
     */
    private void initFragments() {

        firstTabFragment = NewsListFragment.createFragment(NewsListFragment.class, NewsListFragment.TAB_TYPE_1);
        secondTabFragment = NewsListFragment.createFragment(NewsListFragment.class, NewsListFragment.TAB_TYPE_2);
        thirdTabFragment = NewsListFragment.createFragment(NewsListFragment.class, NewsListFragment.TAB_TYPE_3);
        fourthTabFragment = NewsListFragment.createFragment(NewsListFragment.class, NewsListFragment.TAB_TYPE_3);
        fragments.clear();
        fragments.add(firstTabFragment);
        fragments.add(secondTabFragment);
        fragments.add(thirdTabFragment);
        fragments.add(fourthTabFragment);

    }


    /**
     * Returns at once when index is already selected, so a repeated message for the same page is
     * ignored. For a page flagged as needing login, it shows a login prompt when no account is
     * logged in, and it loads the content if the page has no data yet. Other pages are not loaded
     * here. Any exception, such as an index past the end of fragments, is swallowed.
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

            updateTabSelection(index);

        } catch (Exception e) {
        }

    }
}
