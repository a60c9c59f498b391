/*
 * Shows the auction home screen: a title bar of buttons and a container holding one
 * AuctionTabFragment. onCreateView inflates the layout, binds the @ViewInject field and the
 * @OnClick handlers through ViewUtils, and then adds the tab fragment once. Each onResume fetches
 * badge counts and writes the total into noticeCountView. refreshTab forwards to the tab fragment
 * once it exists.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseFragment;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.MessageApi;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class AuctionHomeFragment extends BaseFragment {

    private View rootView;
    private Context context;
    /**
     * Stays null until loadTabFragment creates it, and it is created at most once per fragment
     * instance.
     */
    AuctionTabFragment tabFragment ;

    @ViewInject(R.id.titlebar_notice_count)
    private TextView noticeCountView;

    @OnClick(R.id.titlebar_help)
    public void onHelpClick(View view) {
        ActivityNavigator.openAuctionCategories(context);
    }

    @OnClick(R.id.titlebar_message)
    public void onCustomerServiceClick(View view) {

        // Chat, messages and publish all check accountManager.isLogin() first; when the user is
        // not logged in they only show the login confirm dialog.
        if (accountManager.isLogin()) {
            ActivityNavigator.openChatWithUser(context, 999, "拍卖客服", "http://data.auctionapp.example//images/avatar.png");
        } else {
            LoginHelper.showLoginConfirmDialog(context);
        }
    }


    @OnClick(R.id.titlebar_auction)
    public void onMyAuctionClick(View view) {
        if (accountManager.isLogin()) {
            ActivityNavigator.openMessages(context);
        } else {
            LoginHelper.showLoginConfirmDialog(context);
        }
    }

    @OnClick(R.id.titlebar_publish)
    public void onPublishAuctionClick(View view) {
        if (accountManager.isLogin()) {
            startActivity(new Intent(context, PublishAuctionVerifyActivity.class));
        } else {
            LoginHelper.showLoginConfirmDialog(context);

        }
    }

    @OnClick(R.id.titlebar_auctionlist)
    public void onListClick(View view) {
        ActivityNavigator.openSearch(context, 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_auction_home, container, false);
        context = getActivity();
        // Injection has to happen before onResume reads noticeCountView and before any click
        // handler can fire, since both rely on fields bound here.
        ViewUtils.inject(AuctionHomeFragment.this, rootView);
        initTabs();
        return rootView;
    }


    public static AuctionHomeFragment newInstance() {
        return new AuctionHomeFragment();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The messages button counts what the message centre shows unread: its five boxes and the chats.
        MessageApi.getBadgeCounts(context, new MessageApi.CountsCallback() {
            @Override
            public void onCounts(int at, int comment, int praise, int follow, int notice, int chat, int trade) {
                // The trade count is left out of the sum. For example, at=60 and comment=50 with
                // the rest at 0 gives 110, which is shown as "99+"; a total of 0 hides the badge.
                int count = at + comment + praise + follow + notice + chat;
                noticeCountView.setText(count > 99 ? "99+" : String.valueOf(count));
                noticeCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void error(String msg) {
            }
        });
    }

    public void refreshTab() {
        // If tabFragment is still null, or the refresh throws, the exception is swallowed and
        // nothing is refreshed.
        try {
            tabFragment.refreshCurrentPage();
        } catch (Exception e) {

        }
    }

    private void loadTabFragment() {
        // The null check keeps a single tab fragment even when onCreateView runs again.
        // commitAllowingStateLoss lets the commit go through after state has been saved, and a
        // context that is not a FragmentActivity throws a ClassCastException that the catch drops.
        if (tabFragment == null) {
            try {
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                tabFragment = AuctionTabFragment.newInstance();
                fm.beginTransaction()
                        .replace(R.id.fragment_auction_home_container, tabFragment)
                        .commitAllowingStateLoss();
            }
            catch (Exception e){

            }
        }
    }

    private void initTabs() {
        loadTabFragment();
    }
}
