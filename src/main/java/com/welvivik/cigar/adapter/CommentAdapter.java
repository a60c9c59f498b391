/*
 * Renders a comment thread list. Each row shows the author, level badge, body, star score,
 * thumbnails, a like button and the comment's replies, which are inflated inline. getView binds a
 * recycled row through its holder and rebuilds the reply block each time. Reply dialogs append new
 * replies to the parent comment's reply list and then refresh the whole adapter. Like results
 * update the shared Comment object, and they touch the row's views only if the holder still shows
 * that comment. An optional selectedId highlights one comment, and optional callbacks learn of row
 * taps and added replies.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvivik.cigar.model.Comment;
import com.welvivik.cigar.model.ImageDataList;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.ReplyUtils;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.ui.utils.VipHelper;
import com.welvivik.cigar.widget.CircleImageView;
import com.welvivik.cigar.widget.ExpandGridView;
import com.welvivik.cigar.widget.FixTouchConsumeTextView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends ArrayAdapter<Comment> {
    private Context context;
    private boolean showTime = false;
    /**
     * The same list given to the superclass; getItem reads from it.
     */
    private List<Comment> comments = new ArrayList<>();
    /**
     * Receives row taps with the row view and position; with null, taps do nothing.
     */
    private CommentAdapter.OnReplyClickListener listener;
    /**
     * Told about every reply added through this adapter's dialogs, after the local list has been
     * updated.
     */
    private ReplyUtils.ReplyCallback replyListener;
    /**
     * A comment whose id matches gets the highlight background; constructors without this argument
     * leave it at 0.
     */
    private int selectedId;
    /**
     * Lets the anonymous callbacks refresh this adapter.
     */
    private CommentAdapter self = this;
    public interface OnReplyClickListener {
        void onItemClick(View view, int position);
    }

    public void setListener(CommentAdapter.OnReplyClickListener listener) {
        this.listener = listener;
    }
    class CommentViewHolder {
        View wrap;
        FixTouchConsumeTextView content;
        TextView name;
        TextView time;
        CircleImageView avatar;
        ViewGroup vFlagWrap;
        ViewGroup subWrap;
        TextView more;
        View reply;
        ExpandGridView imageGrid;
        ViewGroup scoreWrap;
        ViewGroup likeButton;
        ImageView likeIcon;
        TextView likeText;
        View ownerBadge;
        /**
         * The comment currently bound to this holder, checked by the asynchronous like callback so
         * a recycled row is not overwritten.
         */
        Comment comment;
    }
    /**
     * No selectedId and showTime false.
     */
    public CommentAdapter(Context context, List<Comment> comments, ReplyUtils.ReplyCallback replyListener) {
        super(context, 0, comments);
        this.comments = comments;
        this.replyListener = replyListener;
        this.context = context;
    }

    /**
     * No reply callback; replies are still added to the list and shown.
     */
    public CommentAdapter(Context context, List<Comment> comments, int selectedId) {
        super(context, 0, comments);
        this.comments = comments;
        this.context = context;
        this.selectedId = selectedId;
    }

    public CommentAdapter(Context context, List<Comment> comments, ReplyUtils.ReplyCallback replyListener, int selectedId) {
        super(context, 0, comments);
        this.comments = comments;
        this.replyListener = replyListener;
        this.context = context;
        this.selectedId = selectedId;
    }

    /**
     * showTime makes each inline reply end with its formatted post time.
     */
    public CommentAdapter(Context context, List<Comment> comments, boolean showTime, ReplyUtils.ReplyCallback callback) {
        super(context, 0, comments);
        this.comments = comments;
        this.context = context;
        this.replyListener = callback;
        this.showTime = showTime;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Comment comment = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
            CommentViewHolder viewHolder = new CommentViewHolder();
            viewHolder.wrap =  convertView.findViewById(R.id.wrap);
            viewHolder.time = (TextView)convertView.findViewById(R.id.time);
            viewHolder.reply = convertView.findViewById(R.id.reply);
            viewHolder.ownerBadge= convertView.findViewById(R.id.vowner);
            viewHolder.content = (FixTouchConsumeTextView)convertView.findViewById(R.id.content);
            viewHolder.name = (TextView)convertView.findViewById(R.id.name);
            viewHolder.avatar = (CircleImageView)convertView.findViewById(R.id.avatar);
            viewHolder.vFlagWrap = (ViewGroup)convertView.findViewById(R.id.v_flag_wrap);
            viewHolder.subWrap = (ViewGroup)convertView.findViewById(R.id.subwrap);
            viewHolder.more = (TextView)convertView.findViewById(R.id.more);
            viewHolder.imageGrid = (ExpandGridView)convertView.findViewById(R.id.item_gridview);
            viewHolder.scoreWrap = (ViewGroup)convertView.findViewById(R.id.scoreWrap);
            viewHolder.likeButton = (ViewGroup)convertView.findViewById(R.id.like_btn);
            viewHolder.likeIcon = (ImageView)convertView.findViewById(R.id.like_ic);
            viewHolder.likeText = (TextView)convertView.findViewById(R.id.like_txt);
            convertView.setTag(viewHolder);
        }

        final CommentViewHolder holder = (CommentViewHolder) convertView.getTag();
        // Recorded before any async work starts, so later callbacks can compare against it.
        holder.comment = comment;

        // V标识
        Relation relation = comment.getUserData();
        // With no user data the level view is hidden.
        if (relation != null) {
            holder.vFlagWrap.setVisibility(View.VISIBLE);
            VipHelper.showUserLevel(context, relation, holder.vFlagWrap);
        } else {
            holder.vFlagWrap.setVisibility(View.GONE);
        }

        // An empty body hides the text view instead of leaving a blank line.
        if (StringUtils.isEmpty(comment.getComment_body())) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(SpanUtils.buildMentionText(context, comment.getComment_body(), false, holder.content.getTextSize()));
            holder.content.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
        }

        holder.name.setText(comment.getNickname());

        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openMemberPosts(context, comment.getUid(), comment.getNickname());
            }
        });

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openMemberPosts(context, comment.getUid(), comment.getNickname());
            }
        });

        // Only positive scores show stars. The bar runs 0..50, so a 4.5 score gives progress 45,
        // which is 4.5 of 5 stars, labelled "4.5分".
        if (comment.getScoreTotal() > 0) {
            holder.scoreWrap.setVisibility(View.VISIBLE);
            ((RatingBar)holder.scoreWrap.findViewWithTag("ratingBar")).setMax(50);
            ((RatingBar)holder.scoreWrap.findViewWithTag("ratingBar")).setProgress((int)(comment.getScoreTotal() * 10));
            ((TextView)holder.scoreWrap.findViewWithTag("score")).setText(comment.getScoreTotal() + "分");
        } else {
            holder.scoreWrap.setVisibility(View.GONE);
        }

        holder.time.setText(DateTimeUtils.formatTimestamp(context, comment.getPosttime()));

        com.bumptech.glide.Glide.with(context)
                .load(comment.getAvatar())
                .centerCrop()
                .error(R.drawable.ic_user_avatar)
                .crossFade()
                .into(holder.avatar);
        final View finalConvertView = convertView;
        // Hands the whole row view to the listener, not the inner wrap that was tapped.
        holder.wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(finalConvertView, position);
                }
            }
        });
        // Both branches set a color, so a recycled row does not keep the highlight.
        if (comment.getId() == selectedId){
            holder.wrap.setBackgroundColor(context.getResources().getColor(R.color.color_F5F5F5));
        } else {
            holder.wrap.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // 显示楼主标记
        if ((comment.getCon_uid() == comment.getUid())) {
            holder.ownerBadge.setVisibility(View.VISIBLE);
        } else {
            holder.ownerBadge.setVisibility(View.GONE);
        }

        // 显示更多回复
        if (comment.getReptimes() > 4) {
            holder.more.setVisibility(View.VISIBLE);
            holder.more.setText("更多" + comment.getReptimes()+ "条回复...");
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openCommentDetail(context, comment.getCid() + "-" + comment.getId());
                }
            });
        } else {
            holder.more.setVisibility(View.GONE);
        }

        // 展示图片
        if (comment.getImglist() != null && comment.getImglist().size() > 0) {
            NetworkUtils.showView(holder.imageGrid);
            // Shows at most 9 images; with 3 images it loops 3 times.
            int limit_count = 9;
            if (comment.getImglist().size() < 9) {
                limit_count = comment.getImglist().size();
            }
            final List<String> imageUrls = new ArrayList<>();
            for (int i = 0; i < limit_count;i++) {
                ImageDataList image = comment.getImglist().get(i);
                // 调整图片尺寸
                String imageUrl = image.getFilepath();
                // Dropping "/s_" from the path; for example ".../s_a.jpg" becomes ".../a.jpg".
                imageUrls.add(imageUrl.replace("/s_", "/"));
            }
            // A recycled grid keeps its adapter, which is given the new URLs instead of being
            // replaced.
            if (holder.imageGrid.getAdapter() != null) {
                ImageGridAdapter adapter = (ImageGridAdapter) holder.imageGrid.getAdapter();
                adapter.setImages(imageUrls);
                adapter.notifyDataSetChanged();
            } else {
                ImageGridAdapter adapter = new ImageGridAdapter(context, imageUrls);
                holder.imageGrid.setAdapter(adapter);
            }
            ImageGridAdapter adapter = (ImageGridAdapter) holder.imageGrid.getAdapter();
            // Set on every bind so the gallery opens with this comment's URLs, not a recycled
            // row's.
            adapter.setOnItemClickListener(new ImageGridAdapter.OnItemClickListener(){
                @Override
                public void onItemClick(View view, int position) {
                    ActivityNavigator.openGalleryFromUrls(context, imageUrls, position);
                }
            });

        } else {
            NetworkUtils.hideView(holder.imageGrid);
        }

        // 点回复框
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply is sent against this comment's cid and id, with a prompt that names
                // its author.
                ReplyUtils.showReplyBoxDialog(context, comment.getCid(), comment.getId(), "回复 " + comment.getNickname() + ": ", "我来说两句", false, new ReplyUtils.ReplyCallback() {
                    @Override
                    public void onCommentAdded(Comment data) {
                        ArrayList<Comment> list;
                        // Creates the reply list when the comment had none, then stores it back so
                        // the next render draws the new reply.
                        if (comment.getRepList() == null) {
                            list = new ArrayList<>();
                        } else {
                            list = comment.getRepList();
                        }
                        list.add(data);
                        comment.setRepList(list);
                        // Refreshing rebinds every row, which redraws the reply block with the
                        // added item.
                        self.notifyDataSetChanged();
                        if (replyListener != null) replyListener.onCommentAdded(data);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        // 清除子评论区
        holder.subWrap.removeAllViews();
        // 渲染回复列表
        if (comment.getRepList() != null && comment.getRepList().size() > 0) {
            for (int i = 0; i < comment.getRepList().size(); i++) {
                final Comment data = comment.getRepList().get(i);
                // A fresh sub-view is inflated for every reply on every bind; nothing is cached.
                View subWrap = LayoutInflater.from(context).inflate(R.layout.item_sub_comment, null);
                holder.subWrap.addView(subWrap);
                TextView subCommentView = (FixTouchConsumeTextView)subWrap.findViewWithTag("comment");
                // For an owner reply by "Ann" saying "hi", this gives "Ann :楼主: : hi".
                String replyText = data.getNickname() + ((data.getCon_uid() == data.getUid()) ? " :楼主:" : "") + " : " + data.getComment_body();
                if (showTime) {
                    replyText += " " + DateTimeUtils.formatTimestamp(context, data.getPosttime());
                }
                ArrayList<String> mentions = new ArrayList<>();
                // Only the replier's nickname is passed as a mention, so only that name gets a
                // span.
                mentions.add(data.getNickname());
                subCommentView.setText(SpanUtils.buildMentionTextWithTag(
                        context,
                        replyText,
                        mentions,
                        (data.getCon_uid() == data.getUid()),
                        DateTimeUtils.formatTimestamp(context, data.getPosttime()),
                        subCommentView.getTextSize(),
                        subCommentView
                ));
                subCommentView.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
                subWrap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The target stays the top-level comment's id; only the prompt names the
                        // reply's author.
                        ReplyUtils.showReplyBoxDialog(context, comment.getCid(), comment.getId(), "回复 " + data.getNickname() + ": ", "我来说两句", false, new ReplyUtils.ReplyCallback() {
                            @Override
                            public void onCommentAdded(Comment datum) {
                                ArrayList<Comment> list;
                                if (comment.getRepList() == null) {
                                    list = new ArrayList<>();
                                } else {
                                    list = comment.getRepList();
                                }
                                list.add(datum);
                                comment.setRepList(list);
                                self.notifyDataSetChanged();
                                if (replyListener != null) replyListener.onCommentAdded(datum);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                });
            }
        }

        // isPraise above 0 shows the filled icon; a count of 0 shows no text.
        holder.likeIcon.setImageResource(comment.getIsPraise() > 0 ? R.drawable.like_new_cur : R.drawable.like_new);
        holder.likeText.setText(((comment.getPraisetimes() > 0) ? comment.getPraisetimes()+"" : ""));
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity, so a tap throws if the adapter was built with
                // another Context.
                CigarApi3.ContentApi.praiseComment((Activity) context, comment, new CigarApi3.MessageCallback() {
                    @Override
                    public void success(String msg) {
                        try {
                            // Toggles locally once the server reports success. A liked comment
                            // with count 3 becomes unliked with count 2; a count of 1 falls to 0,
                            // which shows empty text.
                            comment.setIsPraise(comment.getIsPraise() == 0 ? 1 : 0);
                            comment.setPraisetimes(comment.getIsPraise() == 1 ? comment.getPraisetimes() + 1 : comment.getPraisetimes() - 1);
                            // The views are updated only if this holder still shows the same
                            // comment; otherwise the new state shows on the next bind.
                            if (holder.comment == comment) {
                                holder.likeIcon.setImageResource(comment.getIsPraise() == 1 ? R.drawable.like_new_cur : R.drawable.like_new);
                                holder.likeText.setText(((comment.getPraisetimes() > 0) ? comment.getPraisetimes()+"" : ""));
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void error(String msg) {

                    }
                });
            }
        });
        return convertView;
    }
}
