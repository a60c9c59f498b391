/*
 * Binds Article items to recycled list rows that show the author avatar and name, title and
 * content with the keyword highlighted, post time, share/comment/like counters, level badges, and
 * either a video thumbnail or an image grid. Each constructor registers a broadcast receiver for
 * article state changes and adds a finish listener on the host activity that unregisters it. When
 * that receiver reports a deleted article, it removes the article from the shared list and
 * refreshes the rows. The activity passed in is cast to BaseActivity, so it must be one. Tapping a
 * row or any of its images opens the post detail by id.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.BaseObject;
import com.welvivik.cigar.model.ImageDataList;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.model.Video;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.VipHelper;
import com.welvivik.cigar.widget.CircleImageView;
import com.welvivik.cigar.widget.FixTouchConsumeTextView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListArticleNewV2Adapter extends ArrayAdapter<Article> {

    /**
     * The same list instance is handed to super, and ArrayAdapter keeps that reference, so
     * removals made by the receivers also change what the adapter counts and returns.
     */
    public List<Article> articles = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Held as BaseActivity so the finish listener can be added; the cast in the constructors
     * throws ClassCastException for any other Activity.
     */
    private BaseActivity activity;
    UserReceiver userReceiver;

    AriticleReceiver articleReceiver;

    /**
     * Builds the adapter with no highlighting, because keyword keeps its empty default.
     */
    public ListArticleNewV2Adapter(List<Article> articles, Activity activity) {
        super(activity, 0, articles);
        this.articles = articles;
        this.activity = (BaseActivity) activity;
        inflater = LayoutInflater.from(this.activity);
        registerArticleReceiver(this.activity);
        // Unregisters on activity finish so the receiver does not outlive its activity;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which the empty catch absorbs.
        this.activity.addOnFinishLitener(new BaseActivity
                .OnFinishListener() {
            @Override
            public void onFinish() {
                try {
                    if (articleReceiver != null)
                        ListArticleNewV2Adapter.this.activity.unregisterReceiver(articleReceiver);
                } catch (Exception e) {

                }
            }
        });
    }
    /**
     * API 33 and later take the RECEIVER_NOT_EXPORTED flag, so only broadcasts sent from inside
     * the app reach the receiver. Older versions use the overload without flags, because the
     * constant does not exist there.
     */
    private void registerArticleReceiver(Activity activity) {
        articleReceiver = new AriticleReceiver();
        IntentFilter articleFilter = new IntentFilter("com.welvivik.cigar.articleStateChange.broadcast");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(articleReceiver, articleFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(articleReceiver, articleFilter);
        }
    }

    /**
     * Text passed to SpanUtils when building the title and content spans, so matches can be marked
     * in search results.
     */
    private String keyword = "";

    /**
     * Same setup as the two-argument constructor, except that keyword is set before any row is
     * bound.
     */
    public ListArticleNewV2Adapter(List<Article> articles, Activity activity, String keyword) {
        super(activity, 0, articles);
        this.articles = articles;
        this.activity = (BaseActivity) activity;
        inflater = LayoutInflater.from(this.activity);
        this.keyword = keyword;
        registerArticleReceiver(this.activity);
        this.activity.addOnFinishLitener(new BaseActivity
                .OnFinishListener() {
            @Override
            public void onFinish() {
                try {
                    if (articleReceiver != null)
                        ListArticleNewV2Adapter.this.activity.unregisterReceiver(articleReceiver);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Reuses convertView through the tag-stored holder and rebinds every field and listener on
     * each call, because a recycled row still carries the previous article's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Article article = articles.get(position);
        ArticleViewHolder holder = null;
        if (convertView == null) {
            holder = new ArticleViewHolder();
            // Inflated with a null parent, so the row's root layout params come from the inflater
            // defaults rather than from the ListView.
            convertView = inflater.inflate(R.layout.item_list_article_v2, null);
            holder.author = (TextView) convertView.findViewById(R.id.author);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.content = (FixTouchConsumeTextView) convertView.findViewById(R.id.content);
            holder.title = (FixTouchConsumeTextView) convertView.findViewById(R.id.title);
            holder.imgList = (RecyclerView) convertView.findViewById(R.id.img_list);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.commentCount = (TextView) convertView.findViewById(R.id.comment_count);
            holder.likeCount = (TextView) convertView.findViewById(R.id.like_count);
            holder.shareCount = (TextView) convertView.findViewById(R.id.share_count);
            holder.more = (ImageButton) convertView.findViewById(R.id.more);
            holder.flagWrap = (ViewGroup) convertView.findViewById(R.id.v_flag_wrap);

            holder.videoWrap = convertView.findViewById(R.id.video_wrap);
            holder.videoPic = (ImageView) convertView.findViewById(R.id.video_pic);

            convertView.setTag(holder);
        } else {
            holder = (ArticleViewHolder) convertView.getTag();
        }

        com.bumptech.glide.Glide.with(activity)
                .load(article.getAvatar())
                .placeholder(R.drawable.ic_user_avatar)
                .error(R.drawable.ic_user_avatar)
                .crossFade()
                .centerCrop()
                .into(holder.avatar);
        // Listeners are replaced on every bind, so each click captures the article of the current
        // position and not the one a recycled row last showed.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openMemberPosts(activity, article.getUid(), article.getNickname());
            }
        });
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both result callbacks are empty, so the dialog's outcome does not change this
                // row.
                ShareDialog.showFavoriteDialog(activity, article, new CigarApi3.IntOrObjectCallback() {
                    @Override
                    public void onResult(int status) {

                    }

                    @Override
                    public void onResult(BaseObject status) {

                    }
                });
            }
        });
        holder.author.setText(article.getNickname());
        //内容

        if (!TextUtils.isEmpty(article.getContent_body())) {
            holder.content.setText(SpanUtils.buildSingleMentionText(activity, article.getContent_body(), keyword,
                    holder.content.getTextSize()));
            holder.content.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod
                    .getInstance());
            NetworkUtils.show(holder.content);
        } else {
            NetworkUtils.hide(holder.content);
        }
        if (!TextUtils.isEmpty(article.getTitle())) {
            holder.title.setText(SpanUtils.buildSingleMentionText(activity, article.getTitle(), keyword, holder
                    .title.getTextSize()));
            holder.title.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod
                    .getInstance());
            NetworkUtils.show(holder.title);
        } else {
            NetworkUtils.hide(holder.title);
        }
        // Each counter is the raw number followed by a label, for example 12 shares is shown as
        // "12 转发".
        holder.date.setText(DateTimeUtils.formatTimestamp(activity, article.getPosttime()));
        holder.shareCount.setText(article.getSharetimes() + " 转发");
        holder.commentCount.setText(article.getReptimes() + " 评论");
        holder.likeCount.setText(article.getPraisetimes() + " 赞");

        // Level badges are drawn into flagWrap only when the article carries user data.
        Relation relation = article.getUserData();
        if (relation != null) {
            VipHelper.showUserLevel(activity, relation, holder.flagWrap);
        }

        Video video = article.getVideo();
        if (video != null) {
            holder.imgList.setVisibility(View.GONE);
            holder.videoWrap.setVisibility(View.VISIBLE);
            
            // The video box is a square half the width left after an 82dp margin. For example, a
            // 1080px screen at density 3 gives 1080 - 246 = 834, so the box is 417 by 417 pixels.
            int pW = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 82);
            holder.videoWrap.getLayoutParams().width = pW/2;
            holder.videoWrap.getLayoutParams().height = pW/2;

            com.bumptech.glide.Glide.with(activity).load(article.getVideo().getLitpic())
                    .centerCrop()
                    .into(holder.videoPic);

        } else {
            holder.imgList.setVisibility(View.VISIBLE);
            holder.videoWrap.setVisibility(View.GONE);
        }

        // This check runs after the video branch, so its visibility result decides the grid: no
        // images hides it, and any images show it again even when a video is present.
        int size = article.getImgdatalist().size();
        if (size <= 0) {
            holder.imgList.setVisibility(View.GONE);
        } else {
            // Any exception while building the grid is swallowed, which leaves the grid in
            // whatever state it reached.
            try {
                ArrayList<String> pics = new ArrayList<>();
                for (ImageDataList el : article.getImgdatalist()) {
                    pics.add(el.getFilepath());
                }
                holder.imgList.setVisibility(View.VISIBLE);
                holder.imgList.setHasFixedSize(true);
                holder.imgList.setNestedScrollingEnabled(false);
                // One image uses 1 column, two or four use 2 (so four form a 2x2 block), and every
                // other count uses 3. For example, 5 images give 3 columns over 2 rows.
                int column = size == 1 ? 1 : size == 2 || size == 4 ? 2 : 3;
                GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, column);
                holder.imgList.setLayoutManager(gridLayoutManager);


                final ListDetailPicListAdapter picAdapter;

                // A recycled row already has a picture adapter, so its list is swapped and
                // refreshed instead of building a new adapter on each bind.
                if (holder.imgList.getAdapter() == null) {
                    picAdapter = new ListDetailPicListAdapter(this.activity, pics);
                    holder.imgList.setAdapter(picAdapter);
                } else {
                    picAdapter = (ListDetailPicListAdapter) holder.imgList.getAdapter();
                    picAdapter.setPics(pics);
                    picAdapter.notifyDataSetChanged();
                }

                // Tapping an image opens the post detail, the same target as tapping the row.
                picAdapter.setOnItemClickListener(new ListDetailPicListAdapter.OnPicItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        ActivityNavigator.openPostDetailById(activity,
                                article.getId());
                    }
                });

            } catch (Exception e) {

            }
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPostDetailById(activity,
                        article.getId());
            }
        });

        return convertView;
    }

    /**
     * Reads the changed object and a type code from the extras and acts only on type -1,
     * collecting every article whose id matches. A missing int extra reads as 0, which skips the
     * work. Matches are removed after the loop, because removing during the for-each would throw
     * ConcurrentModificationException. notifyDataSetChanged then redraws the list.
     */
    protected class AriticleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bl = intent.getExtras();
            BaseObject article = (BaseObject) bl.get("articleStateChangeExtra");
            int stateType = bl.getInt("articleStateChangeExtraType");
            if (article != null && stateType != 0 && articles.size() > 0) {
                List<Article> removedArticles = new ArrayList<>();
                for (BaseObject el : articles) {
                    switch (stateType) {
                        // -1: the article was deleted
                        case -1:
                            if (el.getId() == article.getId()) {
                                removedArticles.add((Article) el);
                            }
                            break;
                    }
                }

                articles.removeAll(removedArticles);
                ListArticleNewV2Adapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Acts only when both userId and the state are non-zero. State 1 removes every article by that
     * user, and state 2 copies userFlag into each matching article's focus flag. Removal happens
     * after iteration for the same reason as in the article receiver.
     */
    protected class UserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bl = intent.getExtras();
            int userId = bl.getInt("userIdExtra");
            int userFlag = bl.getInt("userFlagExtra");
            int userState = bl.getInt("userTypeExtra");
            if (userId != 0 && userState != 0 && articles.size() > 0) {
                List<Article> removedArticles = new ArrayList<>();
                for (BaseObject el : articles) {
                    if (el.getUid() == userId) {
                        switch (userState) {
                            // 1: drop the user's articles, 2: update the follow flag
                            case 1:
                                removedArticles.add((Article) el);
                                break;
                            case 2:
                                el.setIsFocus(userFlag);
                                break;
                        }
                    }
                }

                articles.removeAll(removedArticles);
                ListArticleNewV2Adapter.this.notifyDataSetChanged();
            }
        }
    }


    /**
     * Caches the row's child views, found once at inflation, so binding avoids repeated
     * findViewById calls.
     */
    class ArticleViewHolder {
        TextView author;
        CircleImageView avatar;
        FixTouchConsumeTextView content;
        FixTouchConsumeTextView title;
        RecyclerView imgList;
        TextView shareCount;
        TextView date;
        TextView commentCount;
        TextView likeCount;
        ImageButton more;

        ViewGroup flagWrap;

        View videoWrap;
        ImageView videoPic;

    }
}
