/*
 * Shows one post as a list header with its replies below, and lets the user reply to it, like it
 * and follow its author. ParseJsonData handles each server page: reply items from "list" go into
 * dataList through addListAll, and the post from "data" becomes the comment field. After that,
 * addHeaderView rebuilds the header and bindActionButtons refreshes the bottom bar. The comment
 * field is shared state: the reply, praise and follow actions change it in place and then redraw
 * the header rather than reloading. A broadcast receiver, registered in iniView and released in
 * onDestroy, updates the header or closes the screen when a follow event concerns the post's
 * author.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvivik.cigar.adapter.ImageGridAdapter;
import com.welvivik.cigar.adapter.SubCommentAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.Comment;
import com.welvivik.cigar.model.ImageDataList;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.ui.utils.AppUtils;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.ReplyUtils;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.ui.utils.VipHelper;
import com.welvivik.cigar.widget.CircleImageView;
import com.welvivik.cigar.widget.ExpandGridView;
import com.welvivik.cigar.widget.FixTouchConsumeTextView;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * app 评论体列表
 * 点了 用来 查看 单个 品鉴帖子 详情
 */
public class CommentDetailListActivity extends BaseListActivity {

    /**
     * The post shown in the header, parsed from the response's "data" object. It is null until the
     * first ParseJsonData, so every click handler checks it before use; reply, praise and follow
     * handlers change its counters and flags in place.
     */
    private Comment comment;
    /**
     * Shared parser for both the header post and the reply items.
     */
    private Gson gson;
    /**
     * Kept so that onDestroy can unregister the same instance that registerUserReceiver
     * registered.
     */
    private UserReceiver userReceiver;

    @Override
    public void iniView() {
        // These are base-class header settings assigned before the layout is set. addHeaderView
        // only fills mHeaderView when it is non-null.
        showHeader = true;
        headerRes = R.layout.view_empty;
        gson = new Gson();
        setContentView(R.layout.activity_comment_detail);
        loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
        titleView = (TextView) findViewById(R.id.title_title);
        listView = (XListView) findViewById(R.id.list);

        ((LinearLayout) findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Bound before any data arrives, so comment is still null here and the like icon keeps its
        // layout default. The listeners read comment at click time, and ParseJsonData binds again
        // once the post is known.
        bindActionButtons();
        registerUserReceiver(activity);
    }

    @Override
    public void iniAdapter() {
        // Receives comment as it stands at this moment, which may be null. ParseJsonData later
        // pushes the parsed post in with setParent.
        adapter = new SubCommentAdapter(activity, (List) dataList, comment, new ReplyUtils.ReplyCallback() {
            @Override
            public void onCommentAdded(Comment newComment) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Rebuilds the whole header from comment: it clears mHeaderView, inflates a fresh layout,
     * fills it and adds it back, so repeated calls replace the header rather than stack copies. It
     * is called after parsing, after a reply, after a successful praise and on a follow broadcast.
     * It assumes comment is non-null, because it reads the post's fields without a check.
     */
    public void addHeaderView() {
        if (mHeaderView != null) {
            mHeaderView.removeAllViews();
            View view = LayoutInflater.from(activity).inflate(R.layout.view_comment_detail_header, null);
            HeaderHolder headerHolder = new HeaderHolder();
            headerHolder.wrapView = view.findViewById(R.id.wrap);
            headerHolder.timeView = (TextView) view.findViewById(R.id.time);
            headerHolder.ownerMark = view.findViewById(R.id.vowner);
            headerHolder.contentView = (FixTouchConsumeTextView) view.findViewById(R.id.content);
            headerHolder.nameView = (TextView) view.findViewById(R.id.name);
            headerHolder.avatarView = (CircleImageView) view.findViewById(R.id.avatar);
            headerHolder.flagWrap = (ViewGroup) view.findViewById(R.id.v_flag_wrap);
            headerHolder.gridView = (ExpandGridView) view.findViewById(R.id.item_gridview);
            headerHolder.scoreWrap = (ViewGroup) view.findViewById(R.id.scoreWrap);
            headerHolder.scoreBlock = (ViewGroup) view.findViewById(R.id.scoreBlock);
            headerHolder.scoreBurn = (ViewGroup) view.findViewById(R.id.scoreBurn);
            headerHolder.scoreShape = (ViewGroup) view.findViewById(R.id.scoreShape);
            headerHolder.scoreSmell = (ViewGroup) view.findViewById(R.id.scoreSmell);
            headerHolder.scoreSweet = (ViewGroup) view.findViewById(R.id.scoreSweet);
            headerHolder.scoreWrap2 = (ViewGroup) view.findViewById(R.id.scoreWrap2);
            headerHolder.scoreEnvironment = (ViewGroup) view.findViewById(R.id.scoreEnvironment);
            headerHolder.scorePrice = (ViewGroup) view.findViewById(R.id.scorePrice);
            headerHolder.scoreService = (ViewGroup) view.findViewById(R.id.scoreService);
            // The holder is stored as the tag and read straight back on the next line, so holder
            // and headerHolder are the same object.
            view.setTag(headerHolder);

            final HeaderHolder holder = (HeaderHolder) view.getTag();
            final Comment current = comment;
            Relation user = current.getUserData();
            if (user != null) {
                VipHelper.showUserLevel(activity, user, holder.flagWrap);
            }
            // An empty body hides the text view instead of leaving a blank gap. A non-empty body
            // gets mention spans sized to the view's text size and a movement method so that its
            // links respond to taps.
            if (!StringUtils.isEmpty(current.getComment_body())) {
                holder.contentView.setVisibility(View.VISIBLE);
                holder.contentView.setText(SpanUtils.buildMentionText(activity, current.getComment_body(), false, holder.contentView.getTextSize()));
                holder.contentView.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
            } else {
                holder.contentView.setVisibility(View.GONE);
            }
            holder.nameView.setText(current.getNickname());
            // The name and the avatar both open the author's posts, using the same uid and
            // nickname.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.openMemberPosts(activity, current.getUid(), current.getNickname());
                }
            });
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.openMemberPosts(activity, current.getUid(), current.getNickname());
                }
            });
            holder.timeView.setText(DateTimeUtils.formatTimestamp(activity, current.getPosttime()));

            com.bumptech.glide.Glide.with(activity)
                    .load(current.getAvatar())
                    .centerCrop()
                    .error(R.drawable.ic_user_avatar)
                    .crossFade()
                    .into(holder.avatarView);

            // The owner mark appears only when the post author's uid equals getCon_uid().
            if (current.getCon_uid() == current.getUid()) {
                holder.ownerMark.setVisibility(View.VISIBLE);
            } else {
                holder.ownerMark.setVisibility(View.GONE);
            }

            if (current.getImglist() != null && current.getImglist().size() > 0) {
                AppUtils.show(holder.gridView);
                // The grid shows at most nine images. For example, twelve attached images give
                // nine cells and three give three.
                int size = 9 > current.getImglist().size() ? current.getImglist().size() : 9;
                final List list = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    // thumbnail path -> full image path
                    list.add(((ImageDataList) current.getImglist().get(i)).getFilepath().replace("/s_", "/"));
                }
                // An existing grid adapter is reused and refreshed with the new list, so that a
                // header rebuild does not allocate a new adapter.
                if (holder.gridView.getAdapter() != null) {
                    ImageGridAdapter adapter = (ImageGridAdapter) holder.gridView.getAdapter();
                    adapter.setImages(list);
                    adapter.notifyDataSetChanged();
                } else {
                    holder.gridView.setAdapter(new ImageGridAdapter(activity, list));
                }

                // A tapped cell opens the gallery on the same full-size URL list, starting at that
                // cell's index.
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        ActivityNavigator.openGalleryFromUrls(activity, list, i);
                    }
                });
            } else {
                AppUtils.hide(holder.gridView);
            }

            final LinearLayout btnFollow = (LinearLayout) view.findViewById(R.id.btn_follow);
            final ImageView icFollow = (ImageView) view.findViewById(R.id.ic_follow);
            final TextView txtFollow = (TextView) view.findViewById(R.id.tv_follow);
            // ignore current user
            if (user == null || (mApp.getLoginUser() != null && mApp.getLoginUser().getId() == user.getUid())) {
                // Hidden when the post has no user data or when the author's uid matches the
                // logged-in user's id, so users never see a follow button on their own post.
                AppUtils.hide(btnFollow);
            } else {
                updateFollowButton(current.getUserData().getIsFocus() > 0, icFollow, txtFollow);
                AppUtils.show(btnFollow);
            }
            // The listener is attached even when the button is hidden; it then simply cannot be
            // tapped.
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mApp.isLogin()) {
                        if (!AppUtils.isNetworkConnected(activity)) {
                            new TipDialog(activity).showWithIcon(R.drawable.ic_alert_white, R.string.tip_load_wifi_failure, true);
                        } else {
                            // Sends the focus state as it was before the tap, then flips it
                            // locally without waiting for the request. For example, isFocus 0 is
                            // sent as 0 and becomes 1, so the button shows "followed". Any nonzero
                            // value becomes 0.
                            CigarApi3.UserRelationApi.followUser(activity, current.getUserData().getUid(), current.getUserData().getIsFocus());
                            current.getUserData().setIsFocus(current.getUserData().getIsFocus() == 0 ? 1 : 0);
                            updateFollowButton(current.getUserData().getIsFocus() > 0, icFollow, txtFollow);
                        }
                    } else {
                        LoginHelper.showLoginConfirmDialog(activity);
                    }
                }
            });

            ((TextView) view.findViewById(R.id.comment)).setText(current.getReptimes() > 0 ? current.getReptimes() + "" : "");
            ((TextView) view.findViewById(R.id.like)).setText(current.getPraisetimes() > 0 ? current.getPraisetimes() + "" : "");

            // A total of zero or less hides both score blocks. Otherwise, exact zeros for
            // environment, service and price select the five-row block; any nonzero venue score
            // selects the three-row block.
            if (current.getScoreTotal() > 0) {
                if (current.getEnvironment_score() == 0f && current.getService_score() == 0f && current.getPrice_score() == 0f) {
                    holder.scoreWrap.setVisibility(View.VISIBLE);
                    holder.scoreWrap2.setVisibility(View.GONE);
                    // row 1
                    ((RatingBar) holder.scoreShape.findViewWithTag("ratingBar")).setMax(50);
                    ((RatingBar) holder.scoreShape.findViewWithTag("ratingBar")).setProgress((int) (current.getScoreShape() * 10));
                    ((TextView) holder.scoreShape.findViewWithTag("score")).setText(current.getScoreShape() + "分");
                    // row 2
                    ((RatingBar) holder.scoreBlock.findViewWithTag("ratingBar")).setMax(50);
                    ((RatingBar) holder.scoreBlock.findViewWithTag("ratingBar")).setProgress((int) (current.getScoreBlock() * 10));
                    ((TextView) holder.scoreBlock.findViewWithTag("score")).setText(current.getScoreBlock() + "分");
                    // row 3
                    ((RatingBar) holder.scoreBurn.findViewWithTag("ratingBar")).setMax(50);
                    ((RatingBar) holder.scoreBurn.findViewWithTag("ratingBar")).setProgress((int) (current.getScoreBurn() * 10));
                    ((TextView) holder.scoreBurn.findViewWithTag("score")).setText(current.getScoreBurn() + "分");
                    // row 4
                    ((RatingBar) holder.scoreSmell.findViewWithTag("ratingBar")).setMax(50);
                    ((RatingBar) holder.scoreSmell.findViewWithTag("ratingBar")).setProgress((int) (current.getScoreSmell() * 10));
                    ((TextView) holder.scoreSmell.findViewWithTag("score")).setText(current.getScoreSmell() + "分");
                    // row 5
                    ((RatingBar) holder.scoreSweet.findViewWithTag("ratingBar")).setMax(50);
                    ((RatingBar) holder.scoreSweet.findViewWithTag("ratingBar")).setProgress((int) (current.getScoreSweet() * 10));
                    ((TextView) holder.scoreSweet.findViewWithTag("score")).setText(current.getScoreSweet() + "分");
                } else {
                    holder.scoreWrap.setVisibility(View.GONE);
                    holder.scoreWrap2.setVisibility(View.VISIBLE);
                    // row 1
                    ((RatingBar) holder.scoreEnvironment.findViewWithTag("ratingBar")).setMax(50);
                    ((RatingBar) holder.scoreEnvironment.findViewWithTag("ratingBar")).setProgress((int) (current.getEnvironment_score() * 10));
                    ((TextView) holder.scoreEnvironment.findViewWithTag("score")).setText(current.getEnvironment_score() + "分");
                    // row 2
                    ((RatingBar) holder.scorePrice.findViewWithTag("ratingBar")).setMax(50);
                    ((RatingBar) holder.scorePrice.findViewWithTag("ratingBar")).setProgress((int) (current.getPrice_score() * 10));
                    ((TextView) holder.scorePrice.findViewWithTag("score")).setText(current.getPrice_score() + "分");
                    // row 3
                    ((RatingBar) holder.scoreService.findViewWithTag("ratingBar")).setMax(50);
                    ((RatingBar) holder.scoreService.findViewWithTag("ratingBar")).setProgress((int) (current.getService_score() * 10));
                    ((TextView) holder.scoreService.findViewWithTag("score")).setText(current.getService_score() + "分");
                }
            } else {
                holder.scoreWrap.setVisibility(View.GONE);
                holder.scoreWrap2.setVisibility(View.GONE);
            }

            // The new header view is added only after all of its children are filled.
            mHeaderView.addView(view);
        }
    }

    /**
     * Holds the header's view references. They are looked up once per addHeaderView call and kept
     * as the inflated view's tag.
     */
    class HeaderHolder {
        View wrapView;
        TextView nameView;
        TextView timeView;
        ViewGroup flagWrap;
        FixTouchConsumeTextView contentView;
        CircleImageView avatarView;
        TextView extraText;
        ViewGroup extraWrap;
        ExpandGridView gridView;
        View ownerMark;
        // score
        ViewGroup scoreWrap;
        ViewGroup scoreShape;
        ViewGroup scoreBlock;
        ViewGroup scoreBurn;
        ViewGroup scoreSmell;
        ViewGroup scoreSweet;
        /**
         * The three venue rows (environment, price and service), shown instead of scoreWrap when
         * any of those scores is nonzero.
         */
        ViewGroup scoreWrap2;
        ViewGroup scoreEnvironment;
        ViewGroup scoreService;
        ViewGroup scorePrice;
    }
    @Override
    public void afterIniView() {

    }

    @Override
    public void afterIniPage() {

    }

    @Override
    public void addToList(Object object) {

    }

    @Override
    public void ParseJsonData(String json) {
        // An empty response is ignored completely, so the handler gets no message at all.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                // If "maxpage" is missing, optInt yields 0, so any page number of 0 or more ends
                // paging. Message 23 is sent as well as clearing hasMore.
                if (page >= jsonObject.optInt("maxpage")) {
                    hasMore = false;
                    handler.sendEmptyMessage(23);
                }
                // Message 3 is sent whether or not items arrived. If "list" is absent,
                // optJSONArray returns null and the length call throws, which the catch turns into
                // message 2.
                if (jsonArray.length() > 0) {
                    addListAll(jsonArray);
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(3);
                }


                // The header post is parsed after the list items. It must be set before
                // addHeaderView and bindActionButtons, which both read comment.
                comment = Comment.getCommentFromJSONObject(gson, jsonObject.optJSONObject("data"));
                addHeaderView();
                bindActionButtons();
                if (adapter != null) {
                    ((SubCommentAdapter) adapter).setParent(comment);
                }

            } catch (Exception e) {
                // Any parse failure is logged and reported to the handler as message 2; list items
                // added before the failure stay in dataList.
                AppUtils.log(e.getMessage());
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void addListAll(JSONArray data) {
        try {
            // New items are appended and the combined list is then passed to
            // removeDuplicateComments. If parsing throws, the exception is swallowed and dataList
            // is left as it was.
            dataList.addAll(Comment.getCommentListFromJSONObject(gson, data));
            SpanUtils.removeDuplicateComments((ArrayList) dataList);
        } catch (Exception e) {

        }
    }


    @Override
    public void onDestroy() {
        // Unregistering is wrapped in a try because Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        super.onDestroy();
        try {
            if (userReceiver != null) {
                activity.unregisterReceiver(userReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the reply and like click handlers and then paints the like state. It can be called
     * repeatedly: each call replaces the previous listeners, and the icon is painted only once
     * comment is known.
     */
    private void bindActionButtons() {
        findViewById(R.id.btn_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (comment != null) {
                    // The reply box targets the post through its getCid() and getId() values, and
                    // prefills a reply prefix with the author's nickname.
                    ReplyUtils.showReplyBoxDialog(activity,
                            comment.getCid(),
                            comment.getId(),
                            "回复 " + comment.getNickname() + ": ",
                            "我来说两句", false, new ReplyUtils.ReplyCallback() {
                        @Override
                        public void onCommentAdded(Comment newComment) {
                            try {
                                // A new reply is appended locally and the reply count is raised by
                                // one, instead of reloading. addHeaderView then redraws the
                                // header, where the count appears.
                                dataList.add(newComment);
                                comment.setReptimes(comment.getReptimes() + 1);
                                adapter.notifyDataSetChanged();
                                addHeaderView();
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
        ((ViewGroup) findViewById(R.id.btn_zan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (comment != null) {
                    if (mApp.isLogin()) {
                        if (!AppUtils.isNetworkConnected(activity)) {
                            new TipDialog(activity).showWithIcon(R.drawable.ic_alert_white, R.string.tip_load_wifi_failure, true);
                        } else {
                            // The like state changes only when the server call succeeds. Unlike
                            // the follow button, nothing is changed up front.
                            CigarApi3.ContentApi.praiseComment(activity, comment, new CigarApi3.MessageCallback() {
                                @Override
                                public void success(String json) {
                                    try {
                                        // Toggles isPraise and adjusts the count to match. For
                                        // example, 0 likes with isPraise 0 becomes isPraise 1 with
                                        // 1 like, and a second tap returns to 0 and 0. The redraw
                                        // runs only when an adapter exists.
                                        comment.setIsPraise(comment.getIsPraise() == 0 ? 1 : 0);
                                        comment.setPraisetimes(comment.getIsPraise() == 1 ? comment.getPraisetimes() + 1 : comment.getPraisetimes() - 1);
                                        if (adapter != null) {
                                            addHeaderView();
                                            bindActionButtons();
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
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
        ImageView icZan = (ImageView) findViewById(R.id.ic_zan);
        TextView txtZan = (TextView) findViewById(R.id.txt_zan);
        if (comment != null) {
            // Liked (isPraise 1) shows the highlighted icon and main text color; any other value
            // shows the plain icon and light color.
            icZan.setImageResource(comment.getIsPraise() == 1 ? R.drawable.bar_like_cur : R.drawable.bar_like);
            txtZan.setTextColor(activity.getResources().getColor(comment.getIsPraise() == 1 ? R.color.txt_main : R.color.txt_light));
        }
    }

    /**
     * Paints the follow button: the followed state uses the added icon, the "followed" text and
     * gray text, and the unfollowed state uses the add icon and black text.
     */
    private void updateFollowButton(boolean followed, ImageView icImage, TextView txtText) {
        icImage.setBackgroundResource(followed ? R.drawable.ic_fans_added : R.drawable.ic_fans_add);
        txtText.setText(followed ? R.string.followed : R.string.add_follow);
        txtText.setTextColor(activity.getResources().getColor(followed ? R.color.color_999999 : R.color.black));
    }


    private void registerUserReceiver(Activity context) {
        userReceiver = new UserReceiver();
        IntentFilter filter = new IntentFilter("com.welvivik.cigar.userFollow.broadcast");
        // Android 13 (TIRAMISU) and later accept an export flag. RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(userReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(userReceiver, filter);
        }
    }

    /**
     * Reacts to follow events sent as broadcasts on the action registered in registerUserReceiver,
     * but only for the author of the post on this screen.
     */
    protected class UserReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Bundle.getInt returns 0 for a missing key, so a broadcast without a user id or type
            // is dropped by the check below.
            int userId = bundle.getInt("userIdExtra");
            int flag = bundle.getInt("userFlagExtra");
            int type = bundle.getInt("userTypeExtra");
            if (userId == 0 || type == 0) {
                return;
            }
            if (comment != null && comment.getUserData().getUid() == userId) {
                // Type 1 closes this screen unless it is already finishing. Type 2 stores the new
                // follow flag and redraws the header. Any other type is ignored.
                switch (type) {
                    case 1:
                        if (!activity.isFinishing()) {
                            try {
                                activity.finish();
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case 2:
                        comment.getUserData().setIsFocus(flag);
                        addHeaderView();
                        break;
                }
            }

        }
    }
}
