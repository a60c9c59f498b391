/*
 * Lists the replies under a single parent comment. Each row shows one reply as "nickname : body",
 * with an owner mark and the post time. Tapping a row opens a reply dialog aimed at the parent
 * comment, with a prompt that names the tapped reply's author. A posted reply is appended to the
 * adapter's own list, which refreshes the list, and is then passed on to an optional callback.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvivik.cigar.model.Comment;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.ReplyUtils;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.FixTouchConsumeTextView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class SubCommentAdapter extends ArrayAdapter<Comment> {
    private Context context;
    /**
     * Starts true and nothing in this class changes it, so every row ends with its post time.
     */
    private boolean showTime = true;

    /**
     * The top-level comment that every reply here targets; it must be non-null when a row is
     * tapped.
     */
    private Comment parent;
    /**
     * The same list object given to the superclass, so adding to it changes what the adapter
     * shows.
     */
    private List<Comment> comments = new ArrayList<>();
    private ReplyUtils.ReplyCallback replyListener;

    private SubCommentAdapter self = this;

    class SubCommentViewHolder {
        View wrap;
        FixTouchConsumeTextView content;
    }

    public SubCommentAdapter(Context context, List<Comment> comments, Comment parent, ReplyUtils.ReplyCallback replyListener) {
        super(context, 0, comments);
        this.comments = comments;
        this.replyListener = replyListener;
        this.parent = parent;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Comment comment = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_sub_comment, null);
            SubCommentViewHolder viewHolder = new SubCommentViewHolder();
            viewHolder.wrap = convertView.findViewById(R.id.wrap);
            viewHolder.content = (FixTouchConsumeTextView)convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
        }

        // Bound from the row's tag; only rows inflated above carry a holder.
        SubCommentViewHolder holder = (SubCommentViewHolder)convertView.getTag();
        TextView subCommentView = holder.content;

        // For an owner reply by "Ann" saying "hi", this builds "Ann :楼主: : hi" and then appends
        // the time.
        String replyText = comment.getNickname() + ((comment.getCon_uid() == comment.getUid()) ? " :楼主:" : "") + " : " + comment.getComment_body();
        if (showTime) {
            replyText += " " + DateTimeUtils.formatTimestamp(context, comment.getPosttime());
        }
        ArrayList<String> mentions = new ArrayList<>();
        mentions.add(comment.getNickname());
        // An empty body hides the whole row text, even though the text was already built.
        if (StringUtils.isEmpty(comment.getComment_body())) {
            subCommentView.setVisibility(View.GONE);
        } else {
            subCommentView.setVisibility(View.VISIBLE);
            subCommentView.setText(SpanUtils.buildMentionTextWithTag(
                    context,
                    replyText,
                    mentions,
                    (comment.getCon_uid() == comment.getUid()),
                    DateTimeUtils.formatTimestamp(context, comment.getPosttime()),
                    subCommentView.getTextSize(),
                    subCommentView
            ));
            subCommentView.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
        }

        holder.wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The getView parameter named parent shadows the field, so the parent Comment is
                // reached through SubCommentAdapter.this.
                ReplyUtils.showReplyBoxDialog(context, comment.getCid(), SubCommentAdapter.this.parent.getId(), "回复 " + comment.getNickname() + ": ", "我来说两句", false, new ReplyUtils.ReplyCallback() {
                    @Override
                    public void onCommentAdded(Comment data) {
                        // Appending to the shared list and notifying makes the new reply appear at
                        // the end right away.
                        comments.add(data);
                        self.notifyDataSetChanged();
                        if (replyListener != null) replyListener.onCommentAdded(data);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        return convertView;
    }

    public Comment getParent() {
        return parent;
    }

    /**
     * Later reply dialogs target the new parent; rows already shown are not redrawn.
     */
    public void setParent(Comment parent) {
        this.parent = parent;
    }
}
