/*
 * Shows one cigar's details as a list header, with that cigar's comments as the list rows.
 * setupViews builds url2, the detail request. handleJson turns that response into cigar and sends
 * message 3 on success or 2 on failure to statusHandler. url is a comment-list template with token
 * and page placeholders; parseItems appends each page and removes duplicates. Two broadcast
 * receivers are registered in initHeaderContent and unregistered in onDestroy; they reload the
 * detail after a rating or copy favorite and like changes into cigar. An optional "tag" argument
 * picks a comment, or -1, to scroll to once after the first load.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvivik.cigar.adapter.CommentAdapter;
import com.welvivik.cigar.list.BaseHeaderListFrgment;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.BaseObject;
import com.welvivik.cigar.model.Cigar;
import com.welvivik.cigar.model.Comment;
import com.welvivik.cigar.model.KV;
import com.welvivik.cigar.model.MyRate;
import com.welvivik.cigar.model.Square;
import com.welvivik.cigar.ui.utils.AppUtils;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.ReplyUtils;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.BannerView;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 雪茄详情界面
 *
 */
public class CigarDetailFrgment extends BaseHeaderListFrgment {
    /**
     * Both receivers stay null until registerReceivers runs, which is why onDestroy checks them
     * before unregistering.
     */
    private RateReceiver rateReceiver;
    private CigarReceiver cigarReceiver;

    /**
     * Holds the anchor comment id as text, or null. scrollToComment clears it after one use, so
     * later reloads do not jump again.
     */
    private String tagValue;
    private int cigarId;

    /**
     * Stays null until handleJson succeeds. Every click handler and every header step checks it
     * first.
     */
    private Cigar cigar;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch absorbs that and any other failure here.
        try {
            if (rateReceiver != null) {
                activity.unregisterReceiver(rateReceiver);
            }
            if (cigarReceiver != null) {
                activity.unregisterReceiver(cigarReceiver);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void initHeaderContent(LayoutInflater inflater, ViewGroup root,
                                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_cigar_detail, root, false);

        // These values are read back from the arguments that newInstanceWithTag stored. "tag" may
        // be null.
        this.tagValue = getArguments().getString("tag");
        this.cigarId = getArguments().getInt("id");
        // Receivers are registered while the header is being created, so broadcasts sent while
        // this screen is open update it.
        registerReceivers(activity);
    }

    @Override
    public void setupViews() {
        // url2 is the detail request for this cigar. For example, cigarId 42 adds "&cid=42". A
        // token is appended only when logged in, so anonymous requests leave it out.
        url2 = "http://data.cigarapp.example/app/content.php?action=conview&ver=android_2.8";
        url2 += "&cid=" + String.valueOf(cigarId);

        if (accountManager.isLogin()) {
            url2 += "&token=" + accountManager.getAccessTokenManager().getToken();
        }
    }

    @Override
    public void initHeaderLayout() {
        // Keeps two %s placeholders, for the token and then the page number, in that order.
        url = "http://data.cigarapp.example/app/content.php?action=commentlist&ver=android_2.8&cid=" + String.valueOf(cigarId) + "&token=%s&page=%s";
        // If cigar is still null, bindActions attaches the listeners but skips the praise and rate
        // labels. Those labels are filled in when it runs again after refreshHeader.
        bindActions();

        configList();
    }

    @Override
    public void createAdapter() {
        // The adapter gets the anchor comment id, or 0 when there is none. For example, tag "17"
        // gives 17.
        int selectedId = 0;
        if (tagValue != null)
            selectedId = Integer.valueOf(tagValue);
        adapter = new CommentAdapter(activity, (List) dataList,
                new ReplyUtils.ReplyCallback() {
                    // A reply posted through the adapter means the list now has content, so the
                    // empty and error views are hidden.
                    public void onCommentAdded(Comment c) {
                        try {
                            emptyView.setVisibility(View.GONE);
                            errorView.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }

                    public void onCancel() {
                    }
                }, selectedId);
        ((CommentAdapter) adapter)
                .setListener(new CommentAdapter.OnReplyClickListener() {
                    @Override
                    public void onItemClick(View v, int pos) {
                        Comment item = (Comment) adapter.getItem(pos);
                        // The detail key joins the comment's cid and id with a dash. For example,
                        // cid 42 and id 7 give "42-7".
                        String id = item.getCid() + "-" + item.getId();
                        ActivityNavigator.openCommentDetail(activity, id);
                    }

                });

    }

    @Override
    public void onEmpty() {
        // Scrolling runs on both the empty and the loaded outcome, so the anchor is honored either
        // way.
        scrollToComment();

    }

    @Override
    public void onDataLoaded() {
        scrollToComment();

    }

    private void scrollToComment() {
        // scroll to the anchor
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (tagValue != null && listView != null) {
                    int index = 0;
                    try {
                        int commentId = Integer.valueOf(tagValue);
                        // A value of -1 selects position 2 when comments exist. With no comments
                        // it selects the last row (getCount() - 1).
                        if (commentId == -1) {
                            if (dataList.size() == 0) {
                                index = listView.getCount() - 1;
                            } else {
                                index = 2;
                            }
                        } else {
                            index = indexOfComment(commentId);
                        }
                        listView.setSelection(index);
                    } catch (Exception e) {
                    }
                    // Cleared even when parsing or selection fails, so the jump is tried only
                    // once.
                    tagValue = null;
                }
            }
        }, 100);
    }

    /**
     * Returns a list position: the matching comment's dataList index plus 2. For example, a
     * comment at index 3 gives position 5. If nothing matches, the result is 2. With an empty
     * dataList, the result is the last row.
     */
    int indexOfComment(int commentId) {
        int index = 2;
        if (dataList.size() == 0) {
            index = listView.getCount() - 1;
        }
        if ((dataList != null) && (dataList.size() > 0)) {
            for (Object item : dataList) {
                if (((Comment) item).getId() == commentId) {
                    index = dataList.indexOf(item) + 2;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Creates the fragment with no anchor comment.
     */
    public static BaseListFragment newInstance(int id) {
        return CigarDetailFrgment.newInstanceWithTag(id, null);
    }

    public static BaseListFragment newInstanceWithTag(int id, String tagValue) {
        // The id and tag are stored in the fragment's arguments, which initHeaderContent reads
        // back.
        BaseListFragment f = BaseListFragment.createFragment("",
                R.drawable.ic_none_default, R.string.empty_default, false,
                R.layout.view_empty, false, CigarDetailFrgment.class);
        f.getArguments().putString("tag", tagValue);
        f.getArguments().putInt("id", id);

        return f;
    }

    /**
     * Does nothing. Comment rows are added in parseItems.
     */
    @Override
    public void addItem(Object obj) {

    }

    @Override
    public void handleJson(JSONObject rootJson) {
        try {
            // A "status" of "success", in any letter case, parses "data" into cigar, stores it in
            // testData and sends 3. Any other status, or a missing key that makes getString throw,
            // sends 2.
            String status = rootJson.getString("status");
            if ("success".equalsIgnoreCase(status)) {
                JSONObject json = rootJson.optJSONObject("data");
                cigar = Cigar.getWineFromJSONObject(context, json);
                testData = cigar;
                // 详情加载成功
                statusHandler.sendEmptyMessage(3);
            } else {
                // 加载失败
                statusHandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            statusHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void parseItems(JSONArray items) {
        try {
            // The new page is appended first, and then duplicates are removed across the whole
            // list, so overlapping pages do not show a comment twice.
            dataList.addAll(Comment.getCommentListFromJSONObject(context, items));
            SpanUtils.removeDuplicateComments((ArrayList) dataList);
        } catch (Exception e) {

        }
    }

    @Override
    public void createHeaderView() {
        // Rewires the title bar. layoutContent then builds the header only if cigar has loaded.
        configList();
        layoutContent();
    }

    @Override
    public void configList() {
        // The back button closes the hosting activity.
        LinearLayout btn_left = (LinearLayout) rootView.findViewById(R.id.title_bar_back);
        btn_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        LinearLayout btn_right = (LinearLayout) rootView.findViewById(R.id.title_bar_more);
        btn_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only once cigar has loaded. The dialog callback finishes the activity on
                // either result, an object or an error code.
                if (cigar != null) {
                    ShareDialog.showFavoriteDialog(activity, cigar, new CigarApi3.IntOrObjectCallback() {

                        @Override
                        public void onResult(BaseObject object) {
                            activity.finish();
                        }

                        @Override
                        public void onResult(int errorCode) {
                            activity.finish();
                        }
                    });
                }
            }
        });
    }

    private void registerReceivers(Activity a) {

        rateReceiver = new RateReceiver();
        IntentFilter rateReceiverFilter = new IntentFilter("com.welvivik.cigar.publishRate.broadcast");
        // On API 33 and above, the flag form is used. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            a.registerReceiver(rateReceiver, rateReceiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            a.registerReceiver(rateReceiver, rateReceiverFilter);
        }
        cigarReceiver = new CigarReceiver();
        // The second receiver listens for the article state change action, whose extras carry
        // favorite and like updates.
        IntentFilter articleReceiverFilter = new IntentFilter("com.welvivik.cigar.articleStateChange.broadcast");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            a.registerReceiver(cigarReceiver, articleReceiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            a.registerReceiver(cigarReceiver, articleReceiverFilter);
        }
    }

    /**
     * Any broadcast with the rating action calls requestData2. The intent's contents are not read.
     */
    protected class RateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestData2();
        }

    }

    /**
     * Copies favorite or like state from a broadcast object into cigar when the ids match, then
     * redraws the header and buttons.
     */
    protected class CigarReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {

            //获取Bundle
            Bundle bundle = intent.getExtras();
            //获取Bundle里面保存的对象
            BaseObject articleStateChangeExtra = (BaseObject) bundle.get("articleStateChangeExtra");
            //获取Bundle里面保存的状态类型 1-收藏 2-点赞
            int bundleType = bundle.getInt("articleStateChangeExtraType");
            // A missing int extra reads as 0, so broadcasts without a type, or without an object,
            // are ignored.
            if (articleStateChangeExtra == null || bundleType == 0) {
                return;
            }


            // Only a broadcast for this cigar's id applies. Type 1 copies isFav; type 2 copies
            // isPraise and praisetimes. Any other type changes nothing, but the header is still
            // redrawn.
            if (cigar != null && cigar.getId() == articleStateChangeExtra.getId()) {
                switch (bundleType) {
                    case 1: {
                        //收藏
                        cigar.setIsFav(articleStateChangeExtra.getIsFav());
                        break;
                    }
                    case 2: {
                        //点赞
                        cigar.setIsPraise(articleStateChangeExtra.getIsPraise());
                        if (cigar.getIsPraise() == 1) {
                            cigar.setPraisetimes(articleStateChangeExtra.getPraisetimes());
                        } else {
                            cigar.setPraisetimes(articleStateChangeExtra.getPraisetimes());
                        }

                        break;
                    }

                }
                // refreshHeader runs first, then bindActions, so the header and the like and rate
                // buttons both show the new values.
                refreshHeader();
                bindActions();
            }
        }
    }

    /**
     * Sizes the banner as a square of screen width. If the cigar has a video, it comes first, with
     * litpic as its picture when non-empty, followed by one entry per image; for example, a video
     * plus 3 images gives 4 entries. With no entries, or on any exception, the banner is hidden.
     */
    private void setupBanner(ViewGroup root) {
        BannerView ov = (BannerView)root.findViewById(R.id.banner_view_id);

        try {
            int screenWidth = DisplayUtils.getScreenWidth(activity);
            ov.getLayoutParams().height = screenWidth;
            ov.getLayoutParams().width = screenWidth;

            ArrayList<Square.Banner> arrayList = new ArrayList<Square.Banner>();
            if (cigar.getVideo() != null) {
                Square.Banner bannerVideo = new Square.Banner();
                bannerVideo.setVideourl(cigar.getVideo().getFilepath());
                if (!StringUtils.isEmpty(cigar.getLitpic())) {
                    bannerVideo.setPicurl(cigar.getLitpic());
                }
                arrayList.add(bannerVideo);
            }
            if (cigar.getImglist() != null) {
                for (String str : cigar.getImglist()) {
                    Square.Banner bannerPic = new Square.Banner();
                    bannerPic.setPicurl(str);
                    arrayList.add(bannerPic);
                }
            }
            if (arrayList.size() > 0) {
                ov.setVisibility(View.VISIBLE);
                ov.setImageResources(arrayList);
            } else {
                ov.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            AppUtils.logError(ex.getMessage());
            ov.setVisibility(View.GONE);
        }
    }

    private void layoutContent() {
        // 雪茄主体信息
        if (cigar == null) return;
        // The header is inflated with no parent and becomes contentView. Later callbacks toggle
        // the emptyView and errorView found inside it.
        ViewGroup root = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.view_cigar_detail_header, null);
        contentView = root;

        emptyView = (ViewGroup) root.findViewById(R.id.listemptyview);
        errorView = (ViewGroup) root.findViewById(R.id.listerrorview);

        setupBanner(root);

        ((TextView) root.findViewById(R.id.commentTotal)).setText("点评 " + (cigar.getReptimes() > 0 ? cigar.getReptimes() : ""));

        if (!StringUtils.isEmpty(cigar.getTitle())) {
            ((TextView) root.findViewById(R.id.title)).setText(cigar.getTitle());
        }

        ((TextView) root.findViewById(R.id.length)).setText(cigar.getLength());
        ((TextView) root.findViewById(R.id.width)).setText(cigar.getWidth());
        ((TextView) root.findViewById(R.id.size)).setText(cigar.getSize());
        ((TextView) root.findViewById(R.id.mark)).setText(cigar.getMark());

        //属性
        ViewGroup kvView = (ViewGroup) root.findViewById(R.id.kv_wrap);
        // One item_kv row is added per attribute. Each entry is cast to KV, and getK and getV fill
        // the views tagged "k" and "v".
        if (cigar.getAttrList() != null && cigar.getAttrList().size() > 0) {
            LayoutInflater lif = LayoutInflater.from(activity);
            for (int i = 0; i < cigar.getAttrList().size(); i++) {
                KV kv = (KV) cigar.getAttrList().get(i);

                ViewGroup row = (ViewGroup) lif.inflate(R.layout.item_kv, null);
                ((TextView) row.findViewWithTag("k")).setText(kv.getK());
                ((TextView) row.findViewWithTag("v")).setText(kv.getV());
                kvView.addView(row);
            }
        }

        //点赞
        if (cigar.getPraisetimes() > 0) {
            // The like count is shown only when greater than 0; otherwise the view is hidden.
            root.findViewById(R.id.like_count).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.like_count)).setText("" + (cigar.getPraisetimes() > 0 ? cigar.getPraisetimes() : ""));
        } else {
            root.findViewById(R.id.like_count).setVisibility(View.GONE);
        }

        //评分
        if (cigar.getScoreTotal() <= 0) {
            ((TextView) root.findViewById(R.id.scoreTotal)).setText("网友评分");
        } else {
            ((TextView) root.findViewById(R.id.scoreTotal)).setText("网友评分 " + cigar.getScoreTotal());
            // The five sub-scores are drawn only when the total is above 0. Each RatingBar has a
            // max of 50 and a progress of score × 10, truncated; for example, 4.35 gives 43 of 50,
            // with "4.35分" as the label.
            ViewGroup vg1 = (ViewGroup) root.findViewById(R.id.scoreShape);
            ((RatingBar) vg1.findViewWithTag("ratingBar")).setMax(50);
            ((RatingBar) vg1.findViewWithTag("ratingBar")).setProgress((int) (cigar.getScoreShape() * 10));
            ((TextView) vg1.findViewWithTag("score")).setText(cigar.getScoreShape() + "分");

            ViewGroup vg2 = (ViewGroup) root.findViewById(R.id.scoreBlock);
            ((RatingBar) vg2.findViewWithTag("ratingBar")).setMax(50);
            ((RatingBar) vg2.findViewWithTag("ratingBar")).setProgress((int) (cigar.getScoreBlock() * 10));
            ((TextView) vg2.findViewWithTag("score")).setText(cigar.getScoreBlock() + "分");

            ViewGroup vg3 = (ViewGroup) root.findViewById(R.id.scoreBurn);
            ((RatingBar) vg3.findViewWithTag("ratingBar")).setMax(50);
            ((RatingBar) vg3.findViewWithTag("ratingBar")).setProgress((int) (cigar.getScoreBurn() * 10));
            ((TextView) vg3.findViewWithTag("score")).setText(cigar.getScoreBurn() + "分");

            ViewGroup vg4 = (ViewGroup) root.findViewById(R.id.scoreSmell);
            ((RatingBar) vg4.findViewWithTag("ratingBar")).setMax(50);
            ((RatingBar) vg4.findViewWithTag("ratingBar")).setProgress((int) (cigar.getScoreSmell() * 10));
            ((TextView) vg4.findViewWithTag("score")).setText(cigar.getScoreSmell() + "分");

            ViewGroup vg5 = (ViewGroup) root.findViewById(R.id.scoreSweet);
            ((RatingBar) vg5.findViewWithTag("ratingBar")).setMax(50);
            ((RatingBar) vg5.findViewWithTag("ratingBar")).setProgress((int) (cigar.getScoreSweet() * 10));
            ((TextView) vg5.findViewWithTag("score")).setText(cigar.getScoreSweet() + "分");
        }

    }

    /**
     * Wires the comment, like, rate and correct buttons and sets the like and rate looks from
     * cigar. It is called again after each state change, and setOnClickListener replaces the
     * earlier listeners.
     */
    private void bindActions() {

        rootView.findViewById(R.id.btn_comment).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (cigar != null) {
                    // Opens the reply box for this cigar. A posted comment is appended to dataList
                    // and shown right away.
                    ReplyUtils.showReplyBoxDialog(activity, cigar.getId(), 0, null, "我来说两句", true, new ReplyUtils.ReplyCallback() {

                        @Override
                        public void onCommentAdded(Comment c) {
                            try {
                                // The reply count is raised locally, so the refreshed header shows
                                // the new total without a reload.
                                cigar.setReptimes(cigar.getReptimes() + 1);
                                if (adapter != null) {
                                    refreshHeader();
                                    bindActions();
                                }

                                dataList.add(c);
                                adapter.notifyDataSetChanged();
                                emptyView.setVisibility(View.GONE);
                                errorView.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });

        ((ViewGroup) rootView.findViewById(R.id.btn_zan)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cigar != null) {
                    if (accountManager.isLogin()) {
                        // Liking needs both a login and Wi-Fi. Without Wi-Fi a tip dialog is
                        // shown; without a login, the login prompt is shown.
                        if (!AppUtils.isWifiAvailable(activity)) {
                            TipDialog importantNotice = new TipDialog(activity);
                            importantNotice.showWithIcon(
                                    R.drawable.ic_alert_white,
                                    R.string.tip_load_wifi_failure, true);
                        } else {
                            CigarApi3.ContentApi.togglePraise(activity, cigar,
                                    new CigarApi3.MessageCallback() {
                                        public void success(String result) {
                                            try {
                                                // On success isPraise is flipped locally between 0
                                                // and 1. praisetimes is not changed here.
                                                cigar.setIsPraise((cigar.getIsPraise() == 0 ? 1 : 0));
                                                if (adapter != null) {
                                                    refreshHeader();
                                                    bindActions();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }

                                        public void error(String message) {

                                        }
                                    });
                        }
                    } else {
                        LoginHelper.showLoginConfirmDialog(activity);
                    }
                }
            }
        });
        ImageView btn_zan_icon = (ImageView) rootView.findViewById(R.id.ic_zan);
        TextView btn_zan_text = (TextView) rootView.findViewById(R.id.txt_zan);
        if (cigar != null) {
            // isPraise == 1 gives the highlighted icon, the main color and "已赞". Any other value
            // gives "点赞".
            btn_zan_icon.setImageResource(cigar.getIsPraise() == 1 ? R.drawable.bar_like_cur : R.drawable.bar_like);
            btn_zan_text.setTextColor(activity.getResources().getColor(cigar.getIsPraise() == 1 ? R.color.txt_main : R.color.txt_light));
            btn_zan_text.setText(cigar.getIsPraise() == 1 ? "已赞" : "点赞");
        }

        ViewGroup btnParctice = (ViewGroup) rootView.findViewById(R.id.btn_rate);
        ImageView btnParcticeIcon = (ImageView) rootView
                .findViewById(R.id.ic_rate);
        TextView btnParcticeText = (TextView) rootView
                .findViewById(R.id.txt_rate);
        if (cigar != null) {
            // The rate button is highlighted when the cigar already carries this user's MyRate.
            btnParcticeIcon.setImageResource(cigar.getMyRate() != null ? R.drawable.bar_rate_cur
                    : R.drawable.bar_rate);

            btnParcticeText.setTextColor(activity.getResources().getColor(
                    cigar.getMyRate() == null ? R.color.txt_light : R.color.txt_main));
            btnParcticeText.setText(cigar.getMyRate() != null ? "已点评" : "点评");
        }
        btnParctice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (accountManager.isLogin()) {
                    if (cigar != null) {
                        // An existing rating is opened for editing. Otherwise a new MyRate is
                        // created that has only the cigar id set.
                        if (cigar.getMyRate() != null) {
                            ActivityNavigator.openPublishCigarRate(activity, cigar, cigar.getMyRate());
                        } else {
                            MyRate mr = new MyRate();
                            mr.setCigar_id(cigar.getId());
                            ActivityNavigator.openPublishCigarRate(activity, cigar, mr);
                        }
                    }
                } else {
                    LoginHelper.showLoginConfirmDialog(activity);
                }
            }
        });

        rootView.findViewById(R.id.btn_correct).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (accountManager.isLogin()) {
                    if (cigar != null) {
                        // Needs a login. It opens PublishCigarActivity with the cigar under the
                        // "cigar" extra.
                        Intent intent = new Intent(activity,PublishCigarActivity.class);
                        intent.putExtra("cigar",cigar);
                        startActivity(intent);
                    }
                } else {
                    LoginHelper.showLoginConfirmDialog(activity);
                }
            }
        });
    }

}
