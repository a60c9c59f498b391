/*
 * Shows one of three auction lists, chosen by a type string stored in the arguments. For every
 * type except history, a focus carousel is loaded above the list, together with an optional alert
 * bar. The list and the carousel load on their own, each marking itself empty through listEmpty
 * and focusEmpty. Whichever finishes second, finding both empty, sends handler message 1;
 * otherwise message 3 is sent. createWithType must build the fragment so that createContentView
 * can read listType back before initData uses it. Page swipes reach updateFocusNav through
 * pageHandler, which redraws the nav dots.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.AuctionAdapter;
import com.welvivik.cigar.adapter.FragmentAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Auction;
import com.welvivik.cigar.model.AuctionAlertData;
import com.welvivik.cigar.model.FocusItem;
import com.welvivik.cigar.ui.utils.AuctionUtils;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.HomeDataLoader;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuctionListFragment extends BaseListFragment {

    public static final String NORMAL_TYPE = "TYPE_NORMAL";
    public static final String NOT_START_TYPE = "TYPE_NOTSTART";
    public static final String HISTORY_TYPE = "TYPE_HISTORY";
    public static final String TYPE_KEY = "type";

    /**
     * These two flags are the only link between the list load and the focus load. Each path sets
     * its own flag and reads the other's, so the empty outcome waits until both sides are known.
     */
    boolean listEmpty = false;
    boolean focusEmpty = false;

    String listType;

    private RelativeLayout focusLayout;
    private ViewPager focusPager;
    private FragmentManager fragmentManager;
    private FragmentAdapter pagerAdapter;
    private List<Fragment> focusFragments = new ArrayList<>();
    /**
     * The focus page that was last selected. initFocusPager restores the pager to it, and
     * updateFocusNav keeps it up to date.
     */
    private int focusIndex = 0;
    private static final int MSG_FOCUS_PAGE = 2000369;
    /**
     * Page changes come in as Message objects whose obj holds the page index, and they are unboxed
     * here to redraw the dots.
     */
    Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_FOCUS_PAGE) {
                updateFocusNav((int) msg.obj);
            }
        }
    };

    @Override
    public void createAdapter() {
        adapter = new AuctionAdapter(activity, (List) dataList);
    }

    @Override
    public void initData() {

        // The history list has no focus header, so it is marked empty at once, and an empty
        // history list then settles on the list side alone.
        if (!HISTORY_TYPE.equals(listType)) {
            loadFocusData();
        } else {
            focusEmpty = true;
        }
    }

    public void loadFocusData() {
        AuctionUtils.loadFocusList(activity, listType, new HomeDataLoader.AuctionAlertCallback() {
            @Override
            public void onLoaded(ArrayList<FocusItem> itemArrayList, AuctionAlertData alertData) {
                setFocusItems(itemArrayList);
                updateFocus(alertData);
            }

            // On a failed focus load the header is hidden and the focus side is marked empty. If
            // the list is already empty, message 1 is sent at once, with no delay.
            @Override
            public void error(String msg) {
                headerView.setVisibility(View.GONE);
                focusEmpty = true;
                if (listEmpty) {
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    public void initFocusPager() {
        try {
            // Each call builds a new FragmentAdapter over the current focusFragments through the
            // child fragment manager, then moves to focusIndex so the chosen page stays selected.
            fragmentManager = getChildFragmentManager();
            pagerAdapter = new FragmentAdapter(fragmentManager, focusFragments);
            focusPager.setAdapter(pagerAdapter);
            focusPager.setCurrentItem(this.focusIndex);

            focusPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    Message message = new Message();
                    message.obj = i;
                    message.what = MSG_FOCUS_PAGE;
                    pageHandler.sendMessage(message);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        } catch (Exception e) {
            // If the pager setup fails, the whole focus area is hidden.
            focusLayout.setVisibility(View.GONE);
        }
    }

    public static BaseListFragment createWithType(Class fragmentClass, String type) {
        String url = "";
        int typeResId = R.string.empty_default;

        // A type that matches no case keeps the empty URL and the default empty-text resource.
        // Only NORMAL_TYPE gets the auction-specific empty text.
        switch (type) {
            case NORMAL_TYPE:
                url = "http://data.auctionapp.example/app/conlist.php?action=conlist&time_status=notover&contype=7&ver=android_2.8&token=%s&page=%s";
                typeResId = R.string.empty_auction_default;
                break;
            case NOT_START_TYPE:
                url = "http://data.auctionapp.example/app/conlist.php?action=conlist&time_status=notstart&contype=7&ver=android_2.8&token=%s&page=%s";
                break;
            case HISTORY_TYPE:
                url = "http://data.auctionapp.example/app/conlist.php?action=conlist&time_status=isover&contype=7&ver=android_2.8&token=%s&page=%s";
                break;
        }

        BaseListFragment fragment = createFragment(
                url,
                R.drawable.ic_none_default,
                typeResId,
                true,
                R.layout.view_empty,
                false,
                fragmentClass
        );
        // The type goes into the arguments that createFragment set up, and createContentView later
        // reads it back into listType.
        fragment.getArguments().putString(TYPE_KEY, type);
        return fragment;
    }

    @Override
    public void addItem(Object object) {

    }

    @Override
    public void createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_auction_list, container, false);
        loadableContainer = (LoadableContainer) rootView.findViewById(R.id.loadableContainer);
        listView = (XListView) rootView.findViewById(R.id.list);
        // listType has to be read here, before initData runs, because initData and loadFocusData
        // branch on it.
        listType = getArguments().getString(TYPE_KEY);
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public void parseItems(JSONArray array) {
        try {
            // All items are converted before addAll runs, so a conversion error is swallowed and
            // adds nothing from this page.
            dataList.addAll(Auction.getAuctioniSimpleListFromJSONArray(context, array));
        } catch (Exception e) {
        }
    }

    public void updateFocus(final AuctionAlertData alert) {
        try {
            if (focusFragments.size() > 0) {
                // The focus layout is inflated and added only while headerView has no children, so
                // later calls reuse the same layout and pager.
                if (headerView.getChildCount() <= 0) {
                    focusLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.view_auction_focus, null);
                    headerView.addView(focusLayout);

                    RelativeLayout viewPagerWrap = (RelativeLayout) focusLayout.findViewById(R.id.foucs_wrap);

                    int screenWidth = DisplayUtils.getScreenWidth(getActivity());
                    // The focus area is sized to half the screen width, so a 1080-pixel-wide
                    // screen gives a 1080×540 area.
                    int screenHeight = screenWidth / 2;
                    ViewGroup.LayoutParams lp = viewPagerWrap.getLayoutParams();
                    lp.width = screenWidth;
                    lp.height = screenHeight;
                    focusPager = (ViewPager) focusLayout.findViewById(R.id.foucs_tab);

                }
                // The alert is bound and the dots are drawn before the pager is set up, and all
                // three need focusLayout from the block above.
                bindAlert(alert);
                updateFocusNav(this.focusIndex);
                initFocusPager();
            } else {
                // With no focus items, this side uses the same empty rule as parseResponse: if the
                // list is already empty, message 1 is sent after one second, otherwise message 3.
                focusEmpty = true;
                if (listEmpty) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(1);
                        }
                    }, 1000);
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void parseResponse(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                JSONArray array = object.optJSONArray("list");
                // A missing "maxpage" reads as 0, so paging stops on the first page. With page 2
                // and maxpage 2, hasMore becomes false.
                if (page >= object.optInt("maxpage")) {
                    hasMore = false;
                    handler.sendEmptyMessage(23);
                }

                if (array.length() > 0) {
                    parseItems(array);
                    handler.sendEmptyMessage(3);
                } else {
                    // An empty page marks the list side as empty and only reports message 1 when
                    // the focus side is empty too.
                    listEmpty = true;
                    if (focusEmpty) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(1);
                            }
                        }, 1000);
                    } else {
                        handler.sendEmptyMessage(3);
                    }

                }

                long serverTime = object.optLong("serverTime");
                if (adapter != null) {
                    ((AuctionAdapter) adapter).setServerTime(serverTime);
                }

            } catch (Exception e) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    public void bindAlert(final AuctionAlertData alert) {

        if (alert != null) {
            focusLayout.findViewById(R.id.alert_wrap).setVisibility(View.VISIBLE);
            ((TextView) focusLayout.findViewById(R.id.alert_txt))
                    .setText(alert.getTitle());

            final TextView followView = (TextView) focusLayout.findViewById(R.id.alert_follow);
            // The follow button shows only when isRemind is 0 and the time status is "notstart"; a
            // successful remind then hides it until the next bind.
            if (alert.getIsRemind() == 0 && alert.getTimeStatus().equals("notstart")) {
                followView.setVisibility(View.VISIBLE);
                followView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AuctionUtils.remindPhase(activity, alert.getId(), new AuctionUtils.AuctionActionCallback() {
                            @Override
                            public void onSuccess(Auction model) {
                                try {
                                    new TipDialog(activity).showMessage(R.drawable.ic_success_white, "添加关注成功", true);
                                    followView.setVisibility(View.GONE);
                                } catch (Exception e) {

                                }

                            }

                            @Override
                            public void error(String msg) {
                                try {
                                    new TipDialog(activity).showMessage(R.drawable.ic_alert_white, msg, true);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                });
            } else {
                followView.setVisibility(View.GONE);
            }
        } else {
            focusLayout.findViewById(R.id.alert_wrap).setVisibility(View.GONE);
        }
    }

    public void updateFocusNav(int index) {
        try {
            LinearLayout foucs_nav = (LinearLayout) focusLayout.findViewById(R.id.foucs_nav);
            foucs_nav.removeAllViews();
            // The dots are rebuilt on every call, one for each focus fragment. With four items and
            // index 2, only the third dot gets the current-page image.
            for (int i = 0; i < focusFragments.size(); i++) {
                LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_foucs_nav, null);
                ImageView nav_item = (ImageView) layout.findViewWithTag("button");
                if (i == index) {
                    nav_item.setImageResource(R.drawable.ic_focus_nav_cur);
                }
                foucs_nav.addView(layout);
            }

            this.focusIndex = index;

        } catch (Exception e) {
        }
    }

    public void setFocusItems(List<FocusItem> items) {
        // The list is cleared first, so each load replaces the previous pages, with one
        // FocusAuctionItemFragment per item in the order given.
        focusFragments.clear();

        for (FocusItem item : items) {
            FocusAuctionItemFragment fragment = FocusAuctionItemFragment.newInstance(item);
            focusFragments.add(fragment);
        }
    }
}
