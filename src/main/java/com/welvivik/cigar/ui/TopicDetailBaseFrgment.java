/*
 * Shared base for the topic detail tabs. It is a list fragment whose header shows one topic's
 * image, name, badge, counts, hot bar, follow and sign buttons and a four-tab strip, while
 * subclasses supply the adapter, item parsing and list URL. initHeaderContent reads the arguments,
 * setupViews builds the detail request, and handleJson replaces the topic from the response.
 * createHeaderView renders whatever topic is held and does nothing until one exists. Button taps
 * and topic-change broadcasts mutate the shared topic and then call refreshHeader, and tab taps go
 * to a TabClickListener together with the current scroll distance.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.list.BaseHeaderListFrgment;
import com.welvivik.cigar.model.Topic;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TopicDetailBaseFrgment extends BaseHeaderListFrgment {
    /**
     * Set from the EXTRA_TOPIC argument; subclasses put it into their list URLs, and setupViews
     * adds it to the detail request only when it is non-null.
     */
    protected String topicId;

    /**
     * Argument keys that the subclasses' newInstance methods write and initHeaderContent reads
     * back.
     */
    public static final String EXTRA_TOPIC = "extraTopic";
    public static final String EXTRA_TOPIC_OBJECT = "extraTopicObject";
    public static final String EXTRA_TAB_CUR = "extraTabCur";

    /**
     * Topic shown in the header; it starts as the passed object, which may be null, is replaced by
     * each successful detail response, and is mutated in place by taps and broadcasts.
     */
    private Topic topic;
    /**
     * Item heights keyed by list position; each getScrollDistance call caches the first visible
     * item, so positions that were never first stay absent.
     */
    private Dictionary<Integer, Integer> itemHeights = new Hashtable<Integer, Integer>();
    public TabClickListener tabClickListener;
    private TopicReceiver topicReceiver;
    /**
     * Index of the tab to highlight, matching the order all, recommend, trade, member used in
     * createHeaderView.
     */
    private int tabCur;

    // Scrolled distance: offset of the first visible item plus the cached heights of the items above it
    private int getScrollDistance() {
        View view = listView.getChildAt(0);
        int itemHeight = view.getHeight();
        // The first child's top is zero or negative once it is partly scrolled off, so negating it
        // gives the hidden part of that item.
        int saveHeight = -view.getTop();
        // Caches the current first item's height so later calls can count it once it has scrolled
        // above the top.
        itemHeights.put(listView.getFirstVisiblePosition(), Integer.valueOf(itemHeight));
        for (int i = 0; i < listView.getFirstVisiblePosition(); i++) {
            // Positions skipped by a fast scroll were never cached and add nothing; e.g. top -40,
            // cached heights 300 and 100 for positions 0 and 1, and first visible position 2 give
            // 40 + 300 + 100 = 440.
            if (itemHeights.get(i) != null) {
                saveHeight += itemHeights.get(i).intValue();
            }
        }
        return saveHeight;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any failure while unregistering is swallowed, so destroy still completes.
        try {
            if (topicReceiver != null) {
                activity.unregisterReceiver(topicReceiver);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setupViews() {
        // Detail request URL; the topic parameter is appended only when an id was passed, and the
        // access token only for a logged-in user.
        url2 = "http://api.appserver.example/app/topic.php?action=getdetails&ver=android_2.8";

        if (topicId != null) {
            url2 += "&topic=" + topicId;
        }

        if (application.isLogin()) {
            url2 += "&token=" + application.getAccessTokenManager().getAccessToken();
        }

    }

    @Override
    public void createHeaderView() {
        // Without a topic no header is inflated; it can only be built once the arguments carried a
        // topic or handleJson has set one.
        if (topic == null) {
            return;
        }
        contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.view_list_topic_header_new, null);
        emptyView = (ViewGroup) contentView.findViewById(R.id.listemptyview);
        errorView = (ViewGroup) contentView.findViewById(R.id.listerrorview);


        ImageView pic = (ImageView) contentView.findViewById(R.id.pic);
        TextView btnTagIcon = (TextView) contentView.findViewById(R.id.btn_tag_icon);
        TextView title = (TextView) contentView.findViewById(R.id.title);

        TextView number_Follow = (TextView) contentView.findViewById(R.id.follow_count);
        TextView number_Thread = (TextView) contentView.findViewById(R.id.arc_count);
        View topicHotBar = contentView.findViewById(R.id.topc_hot_bar);

        ViewGroup followBtn = (ViewGroup) contentView.findViewById(R.id.follow_btn);
        final ImageView followIc = (ImageView) contentView.findViewById(R.id.follow_ic);
        final TextView followTxt = (TextView) contentView.findViewById(R.id.follow_txt);

        final ViewGroup hotBtn = (ViewGroup) contentView.findViewById(R.id.hot_btn);
        final TextView hotTxt = (TextView) contentView.findViewById(R.id.hot_txt);

        ViewGroup tabAll = (ViewGroup) contentView.findViewById(R.id.tab_all);
        ViewGroup tabRecommend = (ViewGroup) contentView.findViewById(R.id.tab_recommend);
        ViewGroup tabTrade = (ViewGroup) contentView.findViewById(R.id.tab_trade);
        ViewGroup tabMember = (ViewGroup) contentView.findViewById(R.id.tab_member);

        // This list order fixes the index each tab reports and the value tabCur is compared
        // against.
        ArrayList<ViewGroup> tabs = new ArrayList<ViewGroup>();
        tabs.add(tabAll);
        tabs.add(tabRecommend);
        tabs.add(tabTrade);
        tabs.add(tabMember);

        for (int i = 0; i < tabs.size(); i++) {
            ViewGroup tab = tabs.get(i);
            final int j = i;

            // Only the current tab gets the highlight colour and a visible divider; the others
            // keep the layout's defaults.
            if (i == tabCur) {
                final TextView btnTxt = (TextView) tab.findViewWithTag("txt");
                btnTxt.setTextColor(activity.getResources().getColor(R.color.color_9e987b));

                final View btnDivider = tab.findViewWithTag("divider");
                View imgDivider = btnDivider.findViewWithTag("divider");
                imgDivider.setVisibility(View.VISIBLE);
            }

            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) {
                        // The scroll distance is measured at the moment of the tap, not when the
                        // header was built.
                        tabClickListener.onTabClick(j, getScrollDistance());
                    }
                }
            });
        }

        Glide.with(activity)
                .load(topic.getTopicimg())
                .centerCrop()
                .error(R.drawable.ic_topic_default)
                .into(pic);

        title.setText(topic.getTopicname());

        // The hot badge takes precedence: a topic flagged both hot and recommended shows only the
        // hot badge, and with neither flag the badge is hidden.
        if (topic.getIshot() == 1) {
            btnTagIcon.setVisibility(View.VISIBLE);
            btnTagIcon.setBackgroundResource(R.drawable.ic_topic_icon_hot);
            String txt = activity.getResources().getString(R.string.topic_icon_txt_hot);
            btnTagIcon.setText(txt);
        } else if (topic.getIscommend() == 1) {
            btnTagIcon.setVisibility(View.VISIBLE);
            btnTagIcon.setBackgroundResource(R.drawable.ic_topic_icon_recommend);
            String txt = activity.getResources().getString(R.string.topic_icon_txt_recommend);
            btnTagIcon.setText(txt);
        } else {
            btnTagIcon.setVisibility(View.GONE);
        }

        number_Follow.setText(String.valueOf(topic.getFollownum()));
        number_Thread.setText(String.valueOf(topic.getTopictimes()));

        // The bar width is the topic's share of the maximum hot count applied to 90 dp; e.g.
        // hotnum 30 of maxHot 120 gives a quarter of the 90 dp width in pixels.
        int maxLen = DisplayUtils.dpToPx(activity, 90);
        float scale = ((float) topic.getHotnum()) / topic.getMaxHot();
        int hotBarLen = (int) (maxLen * scale);
        topicHotBar.getLayoutParams().width = hotBarLen;

        updateFollowState(topic.getIsFollows() == 1, followBtn, followIc, followTxt);

        updateHotState(topic.getIsHoted() == 1, hotBtn, hotTxt);

        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at tap time, not when the header was built; logged-out users
                // get the login prompt instead.
                BaseApplication application = (BaseApplication) activity.getApplication();
                if (application.isLogin()) {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        TipDialog tipDialog = new TipDialog(activity);
                        tipDialog.showWithIcon(R.drawable.ic_alert_white, R.string.tip_load_wifi_failure, true);
                        return;
                    }

                    // The local follow flag is flipped right after the request is issued, without
                    // using any result, and the header is redrawn from it.
                    CigarApi3.TopicApi.followTopic(activity, topic);
                    topic.setIsFollows(topic.getIsFollows() == 0 ? 1 : 0);
                    refreshHeader();

                } else {
                    LoginHelper.showLoginConfirmDialog(activity);
                }
            }
        });

        hotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication application = (BaseApplication) activity.getApplication();

                if (application.isLogin()) {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        TipDialog tipDialog = new TipDialog(activity);
                        tipDialog.showWithIcon(R.drawable.ic_alert_white, R.string.tip_load_wifi_failure, true);
                        return;
                    }
                    // A topic already marked hot shows a notice and stops, so the toggle below
                    // only runs when the flag is not 1 and turns a 0 into 1.
                    if (topic.getIsHoted() == 1) {
                        TipDialog tipDialog = new TipDialog(activity);
                        tipDialog.showMessage(R.drawable.ic_alert_white, "今天已签到", true);
                        return;
                    }
                    CigarApi3.TopicApi.praiseTopic(activity, topic);
                    topic.setIsHoted(topic.getIsHoted() == 0 ? 1 : 0);
                    refreshHeader();

                } else {
                    LoginHelper.showLoginConfirmDialog(activity);
                }
            }
        });

        // The blurred cover is loaded only when the topic has an image path; center crop runs
        // before the blur, and any exception from the request is ignored, leaving the view as it
        // was.
        if (!StringUtils.isEmpty(topic.getTopicimg())) {
            ImageView ivCover = (ImageView) contentView.findViewById(R.id.cover);

            try {
                Glide.with(activity)
                        .load(topic.getTopicimg())
                        .crossFade()
                        .error(R.drawable.ic_blur_default)
                        .placeholder(R.drawable.ic_blur_default)
                        .bitmapTransform(new Transformation[]{
                                new CenterCrop(activity),
                                new BlurTransformation(activity, 2, 70)})
                        .into(ivCover);
            } catch (Exception e) {

            }

        }

    }

    /**
     * Left empty here; each tab subclass overrides it with its own adapter.
     */
    @Override
    public void createAdapter() {

    }

    /**
     * Left empty here; the tab subclasses override it to parse their item type.
     */
    @Override
    public void addItem(Object itemJSON) {

    }

    @Override
    public void configList() {
        final View btnMore = rootView.findViewById(R.id.btn_more);

        // The back arrow in the title bar finishes the hosting activity.
        rootView.findViewById(R.id.title_left_ex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // The more button is made visible, but its click handler does nothing.
        btnMore.setVisibility(View.VISIBLE);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        listView.setXScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While position 0, the header, is the first visible item, the bar stays
                // transparent over the cover; once it scrolls past, the bar turns solid and shows
                // the topic name.
                if (firstVisibleItem == 0) {
                    updateTitleBar(false);
                } else {
                    updateTitleBar(true);
                }
            }
        });
    }

    /**
     * The title bar views are looked up again on every call, and this runs on each scroll
     * callback; false gives shadowed icons with no background, divider or title, true gives the
     * opaque bar, plain icons, divider and title.
     */
    private void updateTitleBar(boolean isBackgroundColor) {
        final ImageView imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
        final ImageView imgMore = (ImageView) rootView.findViewById(R.id.imgMore);
        final View bar = rootView.findViewById(R.id.barDivider);
        final TextView title = (TextView) rootView.findViewById(R.id.title_title_ex);
        View titleBar = rootView.findViewById(R.id.titlebar_wrap);

        if (isBackgroundColor == false) {
            imgBack.setImageResource(R.drawable.ic_back_white_shadow);
            imgMore.setImageResource(R.drawable.ic_memberhome_more_shadow);

            bar.setVisibility(View.GONE);
            titleBar.setBackground(null);
            title.setVisibility(View.GONE);
        } else {
            imgBack.setImageResource(R.drawable.ic_back);
            imgMore.setImageResource(R.drawable.ic_memberhome_more);

            bar.setVisibility(View.VISIBLE);
            titleBar.setBackground(activity.getResources().getDrawable(
                    R.drawable.topbar_bg));
            title.setVisibility(View.VISIBLE);

            // The topic may still be null before the detail response arrives, in which case the
            // title keeps its previous text.
            if (topic != null) {
                title.setText(topic.getTopicname());
            }
        }
    }

    @Override
    public void initHeaderLayout() {

    }

    @Override
    public void initHeaderContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_topic_detail_base, container, false);

        // The topic object may be null when a caller passed only an id; the header then waits for
        // handleJson to supply one.
        topicId = getArguments().getString(EXTRA_TOPIC);
        tabCur = getArguments().getInt(EXTRA_TAB_CUR);
        // testData and topic are both read from the same argument key.
        testData = getArguments().getSerializable(EXTRA_TOPIC_OBJECT);
        topic = (Topic) getArguments().getSerializable(EXTRA_TOPIC_OBJECT);

        // The receiver is registered on the activity and unregistered in onDestroy.
        registerTopicReceiver(activity);
    }

    @Override
    public void handleJson(JSONObject jsonObject) {
        try {
            // A status of success in any letter case replaces the topic and sends message 3; any
            // other status, or a missing key that throws JSONException, sends message 2.
            if ("success".equalsIgnoreCase(jsonObject.getString("status"))) {
                topic = Topic.getTopicFromJSONObject(gson, jsonObject);
                statusHandler.sendEmptyMessage(3);
            } else
                statusHandler.sendEmptyMessage(2);
        } catch (JSONException e) {
            statusHandler.sendEmptyMessage(2);
        }
    }

    private void registerTopicReceiver(Activity activity) {
        topicReceiver = new TopicReceiver();
        IntentFilter intentFilter = new IntentFilter("com.welvivik.cigar.topicStateChange.broadcast");
        // Android 13 and later take an export flag at runtime registration; not exported keeps
        // broadcasts from other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(topicReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(topicReceiver, intentFilter);
        }
    }

    /**
     * Applies topic state changes received under the topic state change action to the held topic,
     * matched on topic id.
     */
    protected class TopicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Topic topicExtra = (Topic) bundle.get("topicExtra");
            int topicTypeExtra = bundle.getInt("topicTypeExtra");

            // A missing topic extra, a type of 0 (also what getInt returns when the key is
            // absent), or no topic yet ends handling here.
            if (topicExtra == null || topicTypeExtra == 0 || topic == null) {
                return;
            }

            if (topic.getId() == topicExtra.getId()) {
                // Type 1 marks the topic hot and adds one to its hot count, type 2 copies the
                // follow flag from the extra, and any other type changes nothing.
                switch (topicTypeExtra) {
                    case 1:
                        topic.setIsHoted(1);
                        topic.setHotnum(topic.getHotnum() + 1);
                        break;
                    case 2:
                        topic.setIsFollows(topicExtra.getIsFollows());
                        break;
                    default:
                        break;
                }
            }
            // This runs for every broadcast that passed the checks above, including ones whose
            // topic id differs.
            refreshHeader();
        }
    }

    /**
     * Returns the list to its top, and when the position is at or beyond the header's measured
     * height it also restores the transparent title bar; without a header view nothing happens,
     * and exceptions are ignored.
     */
    public void scrollToTab(int position) {
        try {
            if (headerView != null) {
                if (position < DisplayUtils.measureHeight(activity, headerView)) {
                    listView.setSelectionFromTop(0, 0);
                } else {
                    listView.setSelectionFromTop(0, 0);
                    updateTitleBar(false);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Receives the tapped tab's index, 0 to 3, and the scroll distance at the time of the tap.
     */
    public interface TabClickListener {
        void onTabClick(int position, int scrollDistance);
    }

    public void setTabClickListener(TabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    /**
     * Switches the icon, label and colour between the followed and the add-follow look; the button
     * view itself is left unchanged.
     */
    private void updateFollowState(boolean isFollowState, View followBtn, ImageView followIc, TextView followTxt) {
        followIc.setBackgroundResource(!isFollowState ? R.drawable.ic_fans_add : R.drawable.ic_followed);
        followTxt.setText(isFollowState ? R.string.followed : R.string.add_follow);
        followTxt.setTextColor(activity.getResources()
                .getColor(isFollowState ? R.color.color_999999 : R.color.color_9dcc64));
    }

    /**
     * Switches only the label and colour of the sign button between the signed and unsigned
     * states.
     */
    private void updateHotState(boolean isHot, View hotBtn, TextView hotTxt) {
        hotTxt.setText(isHot ? R.string.added_sign : R.string.add_sign);
        hotTxt.setTextColor(activity.getResources()
                .getColor(isHot ? R.color.color_999999 : R.color.color_ffa8a8));
    }
}
