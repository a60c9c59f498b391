/*
 * Shows one post with its paged comments: a header built from a parsed Article, a bottom bar for
 * comment, praise, favourite and share, and the comment rows below. newInstance stores a post id
 * and an optional jump tag as arguments. initHeaderContent reads them and registers two broadcast
 * receivers. setupViews and initHeaderLayout then build the detail and comment-page request URLs.
 * handleJson fills the shared article field and parseItems appends comments to dataList. Click
 * handlers and broadcasts change article in place and then call refreshHeader and
 * bindActionButtons again. After a load, the list scrolls to the comment named by tag.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.welvivik.cigar.adapter.CommentAdapter;
import com.welvivik.cigar.adapter.ListDetailPicListAdapter;
import com.welvivik.cigar.list.BaseHeaderListFrgment;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.BaseObject;
import com.welvivik.cigar.model.Cigar;
import com.welvivik.cigar.model.Comment;
import com.welvivik.cigar.model.ImageDataList;
import com.welvivik.cigar.model.Photo;
import com.welvivik.cigar.model.Praise;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.CigarInfoUtils;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.ReplyUtils;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.VideoItemHelper;
import com.welvivik.cigar.ui.utils.VipHelper;
import com.welvivik.cigar.widget.CircleImageView;
import com.welvivik.cigar.widget.FixTouchConsumeTextView;
import com.welvivik.cigar.widget.MediaControllerEx;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.pili.pldroid.player.widget.PLVideoView;
import com.yzl.ciger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most handlers here read the article field and check it for null, because they can run before the
 * detail response has been parsed.
 */
public class PostDetailFrgment extends BaseHeaderListFrgment {
    /**
     * Stays null until handleJson parses the detail response. createHeaderView and every button
     * handler check it before use.
     */
    private Article article;
    /**
     * Scroll target held as text: null means no jump, "-1" means the top of the comment area, and
     * any other integer is a comment id. scrollToJumpTarget clears it after one attempt. The
     * new-reply broadcast sets it back to "-1".
     */
    private String tag;
    /**
     * Post id read from the fragment arguments. It is appended to both the detail URL and the
     * comment-page URL.
     */
    private int contentId;
    @Override
    public void addItem(Object obj) {

    }
    /**
     * The receivers were registered on the host activity, so they are removed from that activity.
     * The catch block stops teardown from failing if a receiver is no longer registered, because
     * unregisterReceiver throws in that case.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (articleReceiver != null)
                this.activity.unregisterReceiver(articleReceiver);
            if (userReceiver != null)
                this.activity.unregisterReceiver(userReceiver);

        } catch (Exception e) {
        }
    }

    /**
     *   Binds the bottom action bar buttons
     */
    private void bindActionButtons() {
        // This method can be called many times. Each call sets new listeners and redraws the
        // praise and favourite state from article, so it runs again after every state change.
        rootView.findViewById(R.id.btn_comment)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (article != null) {
                            // Opens the reply box for this post. On a successful reply, the count
                            // is raised locally and the header and bar are rebuilt. The new
                            // comment is added to the end of dataList so it shows without a
                            // reload.
                            ReplyUtils.showReplyBoxDialog(activity,
                                    article.getId(),
                                    0,
                                    null,
                                    "我来说两句",
                                    true,
                                    new ReplyUtils.ReplyCallback() {
                                        @Override
                                        public void onCommentAdded(Comment comment) {
                                            try {
                                                // The count is not fetched again from the server. It
                                                // is raised by one here so the header text matches
                                                // the appended comment.
                                                article.setReptimes(article.getReptimes() + 1);
                                                if (adapter != null) {
                                                    refreshHeader();
                                                    bindActionButtons();
                                                }
                                                dataList.add(comment);
                                                adapter.notifyDataSetChanged();
                                                // The list now holds at least one comment, so the
                                                // empty and error placeholders inside the header are
                                                // hidden. The catch block absorbs a failure if those
                                                // views are not available.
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
        rootView.findViewById(R.id.btn_zan)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (article != null) {
                            // Praising requires a logged-in user. Guests get the login prompt.
                            // With no network, a tip dialog is shown and no request is sent.
                            if (accountManager.isLogin()) {
                                if (!NetworkUtils.isNetworkAvailable(activity)) {
                                    new TipDialog(activity)
                                            .showWithIcon(R.drawable.ic_alert_white,
                                                    R.string.tip_load_wifi_failure, true);
                                    return;
                                }
                                // The local praise flag changes only in the success callback. An
                                // error response leaves the article and the bar unchanged.
                                CigarApi3.ContentApi.togglePraise(activity, article, new CigarApi3.MessageCallback() {
                                    @Override
                                    public void success(String str) {
                                        try {
                                            // Flips the flag: 0 becomes 1, and any other value
                                            // becomes 0.
                                            article.setIsPraise(article.getIsPraise() == 0 ? 1 : 0);
                                            if (adapter != null) {
                                                refreshHeader();
                                                bindActionButtons();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }

                                    @Override
                                    public void error(String str) {
                                    }
                                });
                            } else {
                                LoginHelper.showLoginConfirmDialog(activity);
                            }
                        }
                    }
                });
        // Draws the praise icon, colour and label from the current flag. Only the value 1 counts
        // as praised. Nothing is drawn while article is null.
        ImageView imageView = (ImageView) rootView.findViewById(R.id.ic_zan);
        TextView textView = (TextView) rootView.findViewById(R.id.txt_zan);
        if (article != null) {
            imageView.setImageResource(article.getIsPraise() == 1 ? R.drawable.bar_like_cur : R.drawable.bar_like);
            textView.setTextColor(activity.getResources().getColor(
                    article.getIsPraise() == 1 ? R.color.txt_main
                            : R.color.txt_light));
            textView.setText(article.getIsPraise() == 1 ? "已赞" : "点赞");
        }
        rootView.findViewById(R.id.btn_collect)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (article != null) {
                            if (accountManager.isLogin()) {
                                if (!NetworkUtils.isNetworkAvailable(activity)) {
                                    new TipDialog(activity)
                                            .showWithIcon(R.drawable.ic_alert_white,
                                                    R.string.tip_load_wifi_failure, true);
                                    return;
                                }
                                // The favourite request is sent without a callback, and the flag
                                // is flipped right away. So the bar shows the new state before the
                                // server answers. Here 0 becomes 1 and any other value becomes 0.
                                CigarApi3.ContentApi.toggleFavorite(activity, article);
                                article.setIsFav(article.getIsFav() != 0 ? 0 : 1);
                                if (adapter != null) {
                                    refreshHeader();
                                    bindActionButtons();
                                }
                            } else {
                                LoginHelper.showLoginConfirmDialog(activity);
                            }
                        }
                    }
                });
        // Reuses the two view variables for the favourite icon and label, again drawn only when
        // the flag equals 1.
        imageView = (ImageView) rootView.findViewById(R.id.ic_collect);
        textView = (TextView) rootView.findViewById(R.id.txt_collect);
        if (article != null) {
            imageView.setImageResource(article.getIsFav() == 1 ? R.drawable.bar_collect_cur : R.drawable.bar_collect);
            textView.setTextColor(activity.getResources().getColor(article.getIsFav() == 1 ? R.color.txt_main
                    : R.color.txt_light));
            textView.setText(article.getIsFav() == 1 ? "已收藏" : "收藏");
        }
        rootView.findViewById(R.id.btn_share)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (article != null) {
                            // Opens the share dialog. Both result callbacks finish the host
                            // activity, so any outcome that calls back closes this screen.
                            ShareDialog.showFavoriteDialog(activity, article, new CigarApi3.IntOrObjectCallback() {
                                @Override
                                public void onResult(int i) {
                                    activity.finish();
                                }

                                @Override
                                public void onResult(BaseObject article) {
                                    activity.finish();
                                }
                            });
                        }
                    }
                });
    }
    /**
     * Posted with a 100 ms delay on a new Handler, so the selection runs after the current
     * data-loaded or empty callback returns. A non-numeric tag throws inside the try block and is
     * ignored. In every case tag is then cleared so later reloads do not jump again.
     */
    private void scrollToJumpTarget() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tag != null && listView != null) {
                    try {
                        int type = Integer.valueOf(tag);
                        // For "-1": when there are no comments, the last row (getCount() - 1) is
                        // selected. Otherwise row 2 is selected, the first comment row after the
                        // two rows that findCommentIndex also adds as an offset.
                        if (type == -1) {
                            int end = dataList.size() == 0 ? (listView.getCount() - 1) : 2;
                            listView.setSelection(end);

                        } else {
                            // Any other value is treated as a comment id, and findCommentIndex
                            // maps it to a list row.
                            listView.setSelection(findCommentIndex(type));
                        }
                    } catch (Exception e) {
                    }
                    tag = null;
                }
            }
        }, 100);
    }
    /**
     * Opens the post with no jump target.
     */
    public static BaseListFragment createFragment(int id) {
        return newInstance(id, null);
    }

    @Override
    public void onEmpty() {
        scrollToJumpTarget();

    }
    @Override
    public void onDataLoaded() {
        scrollToJumpTarget();
    }
    /**
     * Inflates the fragment layout, reads the id and tag arguments that newInstance stored, and
     * registers the broadcast receivers on the host activity. onDestroy removes them.
     */
    @Override
    public void initHeaderContent(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_post_detail, viewGroup, false);
        tag = getArguments().getString("tag");
        contentId = getArguments().getInt("id");
        registerReceivers(getActivity());
    }
    @Override
    public void createAdapter() {
        // The numeric tag is passed to CommentAdapter as its type, and null maps to 0. Here tag
        // must be null or hold integer text, because this parse has no catch.
        int type = tag != null ? Integer.valueOf(tag) : 0;
        // The adapter's reply callback only hides the empty and error placeholders. It does not
        // touch dataList or the counts.
        adapter = new CommentAdapter(activity, (List) dataList, new ReplyUtils.ReplyCallback() {
            @Override
            public void onCommentAdded(Comment comment) {
                try {
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancel() {
            }
        }, type);
    }

    @Override
    public void setupViews() {
        // Builds the detail request: the post id is appended, and the access token only when a
        // user is logged in. A guest request carries no token parameter.
        url2 = "http://api.forum.example/app/content.php?action=conview&ver=android_2.8";
        url2 += "&cid=" + String.valueOf(contentId);
        if (accountManager.isLogin()) {
            url2 += "&token=" + accountManager.getAccessTokenManager().getToken();
        }
    }

    @Override
    public void initHeaderLayout() {
        // The comment-page URL keeps two %s placeholders, the token and then the page number,
        // which are left unfilled here.
        url = "http://api.forum.example/app/content.php?action=commentlist&ver=android_2.8&cid="
                + String.valueOf(contentId) + "&token=%s&page=%s";
        // Binds the bar before any article is loaded. Its handlers do nothing and no state is
        // drawn until article is set.
        bindActionButtons();
        configList();
    }

    /**
     * Builds a new header view on each call, and only once article exists. emptyView and errorView
     * are taken from this new header, so they change every time the header is rebuilt.
     */
    @Override
    public void createHeaderView() {
        if (article == null)
            return;
        contentView = (ViewGroup) activity.getLayoutInflater().inflate(
                R.layout.view_post_detail_header, null);
        emptyView = (ViewGroup) contentView.findViewById(R.id.listemptyview);
        errorView = (ViewGroup) contentView.findViewById(R.id.listerrorview);
        TextView textView = (TextView) contentView.findViewById(R.id.user_name);
        textView.setText(this.article.getNickname());
        textView = (TextView) contentView.findViewById(R.id.date);
        textView.setText(DateTimeUtils.formatTimestamp(this.activity,
                this.article.getPosttime()));
        FixTouchConsumeTextView textView2 = (FixTouchConsumeTextView) contentView
                .findViewById(R.id.title);
        // The title gets mention spans and the link movement method so links can be tapped. An
        // empty title hides the view instead.
        if (!android.text.TextUtils.isEmpty(this.article.getTitle())) {
            textView2.setText(SpanUtils.buildMentionText(this.activity, this.article.getTitle(), true, textView2.getTextSize()));
            textView2.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
            NetworkUtils.showView(textView2);
        } else
            NetworkUtils.hideView(textView2);
        textView2 = (FixTouchConsumeTextView) contentView
                .findViewById(R.id.content);
        if (!android.text.TextUtils.isEmpty(this.article.getContent_body())) {
            textView2.setText(SpanUtils.buildMentionText(this.activity,
                    this.article.getContent_body(), true, textView2.getTextSize()));
            textView2.setMovementMethod(
                    FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
            NetworkUtils.showView(textView2);
        } else
            NetworkUtils.hideView(textView2);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.img_list);
        SubsamplingScaleImageView singleImage = (SubsamplingScaleImageView) contentView.findViewById(R.id.img_view);
        // With a video, the player container is shown and the picture grid is hidden. The image
        // section below then sets the grid and single image again from the picture count.
        if (this.article.getVideo() != null) {
            contentView.findViewById(R.id.post_video).
                    setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            ((ViewGroup) contentView.findViewById(R.id.post_video)).addView(
                    VideoItemHelper.createVideoItem(this.activity, this.article.getVideo(), true, false, true, 0.618f, false,
                            new MediaControllerEx.FullScreenListener() {
                                @Override
                                public void onFullScreen() {
                                    PLVideoView videoView = (PLVideoView) contentView.findViewById(R.id.post_video)
                                            .findViewById(R.id.video);
                                    videoView.pause();
                                    ArrayList<Photo> videoList = new ArrayList<>();
                                    Photo pic = new Photo();
                                    pic.setVideoUrl(article.getVideo().getFilepath());
                                    videoList.add(pic);
                                    ActivityNavigator.openGallery(activity, videoList, 0);
                                }
                            }
                    ));

        } else {
            contentView.findViewById(R.id.post_video).
                    setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // getImgdatalist must not be null here. More than one picture uses the grid, exactly one
        // uses the large zoomable image, and none hides both.
        int picLength = article.getImgdatalist().size();
        if (picLength > 1) {
            try {
                recyclerView.setVisibility(View.VISIBLE);
                singleImage.setVisibility(View.GONE);
                ArrayList<String> picList = new ArrayList<String>();
                for (ImageDataList pic : article.getImgdatalist()) {
                    picList.add(pic.getFilepath());
                }
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);
                // The grid width is the screen width minus 30 dp. For example, a 1080 px screen at
                // density 3 gives 1080 - 90 = 990 px.
                int picWidth = DisplayUtils.getScreenWidth(this.activity)
                        - DisplayUtils.dpToPx(this.activity, 30);
                recyclerView.getLayoutParams().width = picWidth;
                int spanCount = 3;

                // Two or four pictures use a 2-column grid at two thirds of the width: (990 / 3) *
                // 2 = 660 px, so each cell keeps a third of the width. Every other count uses 3
                // columns at full width.
                if (picLength == 1) {
                    spanCount = 1;
                } else if (picLength == 2 || picLength == 4) {
                    spanCount = 2;
                    recyclerView.getLayoutParams().width = (picWidth / 3) * 2;
                }
                recyclerView.setLayoutManager(new GridLayoutManager(
                        this.activity, spanCount));
                ListDetailPicListAdapter adapter = null;
                // An existing adapter is kept: only its picture list is replaced and it is
                // notified. Otherwise a new adapter is created and set.
                if (recyclerView.getAdapter() == null) {
                    adapter = new ListDetailPicListAdapter(this.activity,
                            picList);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter = (ListDetailPicListAdapter) recyclerView
                            .getAdapter();
                    adapter.setPics(picList);
                    adapter.notifyDataSetChanged();
                }
                // Tapping a grid cell opens the gallery over all of the post's images, starting at
                // the tapped index.
                adapter.setOnItemClickListener(new ListDetailPicListAdapter.OnPicItemClickListener() {
                    @Override
                    public void onItemClick(View view, int index) {
                        ArrayList<Photo> photos = new ArrayList<>();
                        for (ImageDataList pic : article.getImgdatalist()) {
                            Photo photo = new Photo();
                            photo.setUrl(pic.getFilepath());
                            photos.add(photo);
                        }
                        ActivityNavigator.openGallery(activity, photos, index);
                    }
                });
            } catch (Exception e) {
            }
        } else if (picLength > 0) {
            recyclerView.setVisibility(View.GONE);
            singleImage.setVisibility(View.VISIBLE);
            // The aspect ratio is width / height, or 1.0 when either size is missing or zero. The
            // view height is the screen width divided by it. For example, an 800x1600 image gives
            // 0.5, so a 1080 px screen gets a 2160 px tall view.
            float ratio = 1.0f;
            if (article.getImgdatalist().get(0).getImgwidth() > 0 && article.getImgdatalist().get(0).getImgheight() > 0) {
                ratio = (float) article.getImgdatalist().get(0).getImgwidth() / article.getImgdatalist().get(0).getImgheight();
            }

            float singleRatio = ratio;
            NetworkUtils.log(ratio);
            float target = (float) DisplayUtils.getScreenWidth(activity) / ratio;
            NetworkUtils.log(target);
            singleImage.getLayoutParams().height = (int) target;
            // Glide downloads the image to a file instead of decoding it. The file URI is then
            // given to SubsamplingScaleImageView, which loads it in tiles.
            com.bumptech.glide.Glide.with(activity).load(article.getImgdatalist().get(0).getFilepath())
                    .downloadOnly(new com.bumptech.glide.request.target.ViewTarget<SubsamplingScaleImageView, File>(singleImage) {
                @Override
                public void onResourceReady(File file, com.bumptech.glide.request.animation.GlideAnimation<? super File> transition) {
                    singleImage.setImage(ImageSource.uri(Uri.fromFile(file)));
                }
            });

            singleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<Photo> photos = new ArrayList<>();
                    for (ImageDataList pic : article.getImgdatalist()) {
                        Photo photo = new Photo();
                        photo.setUrl(pic.getFilepath());
                        photo.setWidth(pic.getImgwidth());
                        photo.setHeight(pic.getImgheight());
                        photos.add(photo);
                    }

                    // A ratio below 0.333 means the image is more than three times taller than it
                    // is wide. For example, 600x2400 gives 0.25 and opens the long-picture
                    // gallery. Wider images use the normal gallery.
                    if (singleRatio < 0.333f) {
                        ActivityNavigator.openLongPicGallery(activity, photos, 0);
                    } else {
                        ActivityNavigator.openGallery(activity, photos, 0);
                    }
                }
            });
        } else {
            recyclerView.setVisibility(View.GONE);
            singleImage.setVisibility(View.GONE);
        }

        // The author avatar shows the default avatar drawable while loading and when the load
        // fails. Tapping the avatar or the name opens the author's posts.
        com.bumptech.glide.Glide.with(this.activity)
                .load(article.getAvatar()).crossFade()
                .placeholder(R.drawable.ic_user_avatar)
                .error(R.drawable.ic_user_avatar)
                .into((ImageView) contentView.findViewById(R.id.avatar));
        contentView.findViewById(R.id.avatar).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityNavigator.openMemberPosts(activity,
                                article.getUid(), article.getNickname());
                    }
                });
        contentView.findViewById(R.id.user_name).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityNavigator.openMemberPosts(activity,
                                article.getUid(), article.getNickname());
                    }
                });

        contentView.findViewById(R.id.like_share_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityNavigator.openPraisers(activity,
                                article.getId());
                    }
                });
        // Level badges are drawn from the author's relation data into the flag container.
        ViewGroup flags = (ViewGroup) contentView.findViewById(R.id.v_flag_wrap);
        Relation relation = article.getUserData();
        VipHelper.showUserLevel(activity, relation, flags);
        LinearLayout follow = (LinearLayout) contentView.findViewById(R.id.btn_follow);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.ic_follow);
        TextView textView3 = (TextView) contentView.findViewById(R.id.tv_follow);
        // The follow button is hidden when the logged-in user wrote the post.
        if (this.accountManager.getCurrentUser() != null
                && this.accountManager.getCurrentUser().getId() == article.getUid()) {
            NetworkUtils.hideView(follow);
        } else {
            updateFollowButton(article.getIsFocus() > 0, imageView, textView3);
            NetworkUtils.showView(follow);
        }
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (accountManager.isLogin()) {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        new TipDialog(activity)
                                .showWithIcon(R.drawable.ic_alert_white,
                                        R.string.tip_load_wifi_failure, true);
                        return;
                    }
                    // followUser gets the follow state from before the change, so the local flip
                    // must come after this call. The button is redrawn at once, without waiting
                    // for the server.
                    CigarApi3.UserRelationApi.followUser(activity, article.getUid(), article.getIsFocus());
                    article.setIsFocus(article.getIsFocus() == 0 ? 1 : 0);
                    updateFollowButton(article.getIsFocus() > 0, imageView, textView3);
                } else {
                    LoginHelper.showLoginConfirmDialog(activity);
                }
            }
        });
        // Each counter shows its number when it is above zero and a fixed label otherwise.
        if (article.getSharetimes() > 0) {
            ((TextView) contentView.findViewById(R.id.share_count)).setText(article.getSharetimes() + "");
        } else {
            ((TextView) contentView.findViewById(R.id.share_count)).setText("转发");
        }
        // The share counter opens the forward screen rather than the share dialog.
        contentView.findViewById(R.id.share_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (article != null) {
                    // "转发": forward the post with a comment
                    ActivityNavigator.openForward(activity, article);
                }
            }
        });
        if (article.getReptimes() > 0) {
            ((TextView) contentView.findViewById(R.id.comment_count)).setText(article.getReptimes() + "");
        } else {
            ((TextView) contentView.findViewById(R.id.comment_count)).setText("评论");
        }
        // Does the same as the bar's comment button: on success the count is raised, the header
        // and bar are rebuilt, and the comment is appended.
        contentView.findViewById(R.id.comment_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (article != null) {
                    ReplyUtils.showReplyBoxDialog(activity, article.getId(), 0, null, "我来说两句", true, new ReplyUtils.ReplyCallback() {
                        @Override
                        public void onCommentAdded(Comment comment) {
                            try {
                                article.setReptimes(article.getReptimes() + 1);
                                if (adapter != null) {
                                    refreshHeader();
                                    bindActionButtons();
                                }
                                dataList.add(comment);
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
        if (this.article.getPraisetimes() > 0) {
            ((TextView) contentView.findViewById(R.id.like_count)).setText(article.getPraisetimes() + "");
        } else {
            ((TextView) contentView.findViewById(R.id.like_count)).setText("赞");
        }
        // The like counter sends the same praise request as the bar button, with the same login
        // and network checks. It flips the flag only on success.
        contentView.findViewById(R.id.like_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (article != null) {
                    if (accountManager.isLogin()) {
                        if (!NetworkUtils.isNetworkAvailable(activity)) {
                            new TipDialog(activity)
                                    .showWithIcon(R.drawable.ic_alert_white,
                                            R.string.tip_load_wifi_failure, true);
                            return;
                        }
                        CigarApi3.ContentApi.togglePraise(activity, article, new CigarApi3.MessageCallback() {
                            @Override
                            public void success(String str) {
                                try {
                                    article.setIsPraise(article.getIsPraise() == 0 ? 1 : 0);
                                    if (adapter != null) {
                                        refreshHeader();
                                        bindActionButtons();
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void error(String str) {
                            }
                        });
                    } else {
                        LoginHelper.showLoginConfirmDialog(activity);
                    }
                }
            }
        });

        ((TextView) contentView.findViewById(R.id.comment_title)).setText("评论 "
                + (article.getReptimes() > 0 ? article.getReptimes() : ""));
        // Shows at most three praiser avatars, for the first three entries. Later entries are
        // ignored, and avatar slots without an entry keep their layout visibility.
        if (this.article.getPraiselist() != null) {
            for (int i = 0; i < article.getPraiselist().size(); i++) {
                if (i == 0) {
                    CircleImageView imageView1 =
                            (CircleImageView) contentView
                                    .findViewById(R.id.avatar1);
                    imageView1.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(this.activity)
                            .load(article.getPraiselist().get(i).getAvatar()).crossFade()
                            .placeholder(R.drawable.ic_user_avatar)
                            .error(R.drawable.ic_user_avatar).into(imageView1);
                }
                if (i == 1) {
                    CircleImageView imageView2 =
                            (CircleImageView) contentView
                                    .findViewById(R.id.avatar2);
                    imageView2.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(this.activity)
                            .load(article.getPraiselist().get(i).getAvatar()).crossFade()
                            .placeholder(R.drawable.ic_user_avatar)
                            .error(R.drawable.ic_user_avatar).into(imageView2);
                }
                if (i == 2) {
                    CircleImageView imageView3 =
                            (CircleImageView) contentView
                                    .findViewById(R.id.avatar3);
                    imageView3.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(this.activity)
                            .load(article.getPraiselist().get(i).getAvatar()).crossFade()
                            .placeholder(R.drawable.ic_user_avatar)
                            .error(R.drawable.ic_user_avatar).into(imageView3);
                }
            }
        }
        final ViewGroup cigarWrap = (ViewGroup) contentView.findViewById(R.id.cigar_wrap);
        if (article.getCigar() != null) {
            final TextView cigarTitle = (TextView) contentView.findViewById(R.id.cigar_title);
            final ViewGroup scoreWrap = (ViewGroup) contentView.findViewById(R.id.cigar_rate_wrap);
            final RatingBar ratingBar = (RatingBar) contentView.findViewById(R.id.cigar_rate_bar);
            final TextView cigarRateScore = (TextView) contentView.findViewById(R.id.cigar_rate_score);
            final CheckBox cigarRateCheck = (CheckBox) contentView.findViewById(R.id.cigar_rate_check);
            final TextView cigarCommentCount = (TextView) contentView.findViewById(R.id.cigar_comment_count);
            final CircleImageView avatar = (CircleImageView) contentView.findViewById(R.id.cigar_img);
            final Cigar cigar = article.getCigar();
            cigarWrap.setVisibility(View.VISIBLE);
            cigarTitle.setText(cigar.getTitle());
            com.bumptech.glide.Glide.with(activity).load(cigar.getLitpic()).into(avatar);

            // The score is multiplied by 10 and shown against a maximum of 50, so a score of 4.2
            // gives progress 42 of 50. The cast drops any further fraction. A score of zero or
            // less hides the bar, the number and the check box.
            if (cigar.getScoreTotal() > 0) {
                ratingBar.setVisibility(View.VISIBLE);
                cigarRateScore.setVisibility(View.VISIBLE);
                cigarRateCheck.setVisibility(View.VISIBLE);
                float num = cigar.getScoreTotal() * 10;
                ratingBar.setMax(50);
                ratingBar.setProgress((int) num);
                cigarRateScore.setText(cigar.getScoreTotal() + "");
            } else {
                ratingBar.setVisibility(View.GONE);
                cigarRateScore.setVisibility(View.GONE);
                cigarRateCheck.setVisibility(View.GONE);
            }
            // Shows the cigar's comment count with a suffix, or empty text when there are none.
            if (cigar.getReptimes() > 0) {
                cigarCommentCount.setText(cigar.getReptimes() + "评论");
            } else {
                cigarCommentCount.setText("");
            }
            cigarWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.openCigarDetailById(activity, cigar.getId());
                }
            });
            // Tapping the score area shows the cigar bubble anchored to it. Tapping elsewhere in
            // the wrap opens the cigar detail by id.
            scoreWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CigarInfoUtils.showCigarBubble(activity, cigar, scoreWrap);
                }
            });

        } else {
            cigarWrap.setVisibility(View.GONE);
        }

    }
    /**
     * Sets up the title bar: the left button finishes the activity. The right button opens the
     * share dialog with empty callbacks, so unlike the bottom share button it leaves the screen
     * open.
     */
    @Override
    public void configList() {
        rootView.findViewById(R.id.title_left).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.finish();
                    }
                });
        ((TextView) rootView.findViewById(R.id.title_detail))
                .setText("贴子详情");
        rootView.findViewById(R.id.title_right).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (article != null) {
                            ShareDialog.showFavoriteDialog(activity, article, new CigarApi3.IntOrObjectCallback() {
                                @Override
                                public void onResult(int i) {
                                }

                                @Override
                                public void onResult(BaseObject article) {
                                }
                            });
                        }
                    }
                });
    }
    /**
     * Creates the fragment through the base factory with a default empty-state icon, text and
     * layout. It then writes tag and id into the arguments bundle that initHeaderContent reads.
     */
    public static BaseListFragment newInstance(int id, String str) {
        BaseListFragment f = BaseListFragment.createFragment("",
                R.drawable.ic_none_default, R.string.empty_default, false,
                R.layout.view_empty, false, PostDetailFrgment.class);
        NetworkUtils.log("tag:" + str);
        f.getArguments().putString("tag", str);
        f.getArguments().putInt("id", id);
        return f;
    }
    /**
     * A case-insensitive "success" status parses the data object into article, also assigns it to
     * testData, and sends message 3. Any other status, or a missing status key (getString throws),
     * sends message 2.
     */
    @Override
    public void handleJson(JSONObject jsobj) {
        try {
            if ("success".equalsIgnoreCase(jsobj.getString("status"))) {
                JSONObject root = jsobj.optJSONObject("data");
                testData = article = Article.getArticleFromJsonObject(context, root);
                statusHandler.sendEmptyMessage(3);
            } else {
                statusHandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            statusHandler.sendEmptyMessage(2);
        }
    }
    /**
     * New comments are added after the existing ones, and the whole list is then passed to
     * removeDuplicateComments. A parse failure is ignored, and dataList keeps whatever was already
     * added.
     */
    @Override
    public void parseItems(JSONArray jsonArray) {
        try {
            dataList.addAll(Comment.getCommentListFromJSONObject(context, jsonArray));
            SpanUtils.removeDuplicateComments((ArrayList) dataList);
        } catch (Exception e) {
        }
    }

    /**
     * Maps a comment id to a list row: the comment's index in dataList plus 2. For example, index
     * 3 gives row 5. With no match, the result is the same fallback that the "-1" jump uses.
     */
    int findCommentIndex(int id) {
        int returnIndex = dataList.size() == 0 ? (listView.getCount() - 1) : 2;
        if (dataList != null && dataList.size() > 0) {
            for (Object item : dataList) {
                Comment comment = (Comment) item;
                if (comment.getId() == id) {
                    returnIndex = dataList.indexOf(comment) + 2;
                    break;
                }
            }
        }
        NetworkUtils.log("returnIndex:" + returnIndex);
        return returnIndex;
    }

    /**
     * Set by registerReceivers. onDestroy unregisters them only when they are not null.
     */
    private AriticleReceiver articleReceiver;
    private UserReceiver userReceiver;
    /**
     * Draws the follow state: when flag is true, the followed background, text and grey colour;
     * when false, the add-follow ones with black text.
     */
    private void updateFollowButton(boolean flag, ImageView imageView,
                                    TextView textView) {
        imageView.setBackgroundResource(flag ? R.drawable.ic_fans_added
                : R.drawable.ic_fans_add);
        textView.setText(flag ? R.string.followed : R.string.add_follow);
        textView.setTextColor(activity.getResources().getColor(
                flag ? R.color.color_999999 : R.color.black));
    }

    /**
     * On API 33 and above the receivers are registered as not exported, so only broadcasts from
     * this app reach them. Older versions use the two-argument form.
     */
    private void registerReceivers(Activity activity) {
        articleReceiver = new AriticleReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "com.welvivik.cigar.articleStateChange.broadcast");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(articleReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(articleReceiver, intentFilter);
        }
        userReceiver = new UserReceiver();
        intentFilter = new IntentFilter(
                "com.welvivik.cigar.userFollow.broadcast");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(userReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(userReceiver, intentFilter);
        }
    }

    /**
     * Reacts only when the extras name this post's id and a non-zero type. It updates the matching
     * field, or for -1 closes the screen, or for -4 reloads comments. Afterwards it rebuilds the
     * header and bar.
     */
    protected class AriticleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkUtils.log("AriticleReceiver onReceive");
            Bundle items = intent.getExtras();
            BaseObject object = (BaseObject) items
                    .get("articleStateChangeExtra");
            int type = (int) items
                    .getInt("articleStateChangeExtraType");
            if (object != null && type != 0) {
                if (article != null && article.getId() == object.getId()) {
                    switch (type) {
                        case 1: // favorite
                            article.setIsFav(object.getIsFav());
                            break;
                        case 4: // share
                            article.setSharetimes(object.getSharetimes());
                            break;
                        case 2: // praise
                            article.setIsPraise(object.getIsPraise());
                            // For a praise change, the current user's first entry is removed from
                            // the praiser list. If the post is now praised, a new entry for that
                            // user is put at the front. This keeps the user at most once and first
                            // in the list.
                            if (article.getPraiselist() != null
                                    && article.getPraiselist().size() > 0) {
                                if (accountManager.isLogin()
                                        && accountManager.getCurrentUser() != null) {
                                    List<Praise> removePraises = new ArrayList<Praise>();
                                    for (Praise praise : article.getPraiselist()) {
                                        if (praise.getUid() == accountManager
                                                .getCurrentUser().getId()) {
                                            removePraises.add(praise);
                                            break;
                                        }
                                    }
                                    article.getPraiselist().removeAll(
                                            removePraises);
                                    try {
                                        article.setPraisetimes(object
                                                .getPraisetimes());
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            // This needs getCurrentUser to be non-null whenever the broadcast
                            // reports the post as praised.
                            if (article.getIsPraise() == 1) {
                                Praise praise = new Praise();
                                praise.setUid(accountManager.getCurrentUser().getId());
                                praise.setNickname(accountManager.getCurrentUser()
                                        .getNickname());
                                praise.setAvatar(accountManager.getCurrentUser()
                                        .getAvatar());
                                if (article.getPraiselist() == null) {
                                    article.setPraiselist(new ArrayList<Praise>());
                                }
                                article.getPraiselist().add(0, praise);
                                try {
                                    article.setPraisetimes(object
                                            .getPraisetimes());
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case -1: // closed
                            if (!activity.isFinishing()) {
                                try {
                                    activity.finish();
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case -4: // new reply
                            // A new reply starts a comment reload and sets tag to "-1", so the
                            // next load scrolls to the comment area.
                            requestData2();
                            tag = "-1";
                            break;
                        default:
                            break;
                    }
                    // Runs for every matching type, including the close case.
                    refreshHeader();
                    bindActionButtons();
                }
            }
        }
    }

    /**
     * Handles events about the post's author only. A follow change updates isFocus and rebuilds
     * the header, but not the bar. Type 1 closes the screen.
     */
    protected class UserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle items = intent.getExtras();
            int uid = (int) items.getInt("userIdExtra");
            int flag = (int) items
                    .getInt("userFlagExtra");
            int type = (int) items
                    .getInt("userTypeExtra");
            if (uid != 0 && type != 0) {
                if (article != null && article.getUid() == uid) {
                    switch (type) {
                        case 2: // follow state changed
                            article.setIsFocus(flag);
                            refreshHeader();
                            break;
                        case 1: // user blocked
                            if (!activity.isFinishing()) {
                                try {
                                    activity.finish();
                                } catch (Exception e) {
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

}
