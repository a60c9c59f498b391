/*
 * Lists a user's rated posts, one per row. Each row shows the post title, a star rating with its
 * numeric label and a thumbnail. A tap opens the cigar detail page using the comment's cid and id.
 * Rows are recycled through a small view holder, and every bind resets the title, the rating
 * visibility and the image.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvivik.cigar.model.Comment;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.FixTouchConsumeTextView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class CommentRateAdapter extends ArrayAdapter<Comment> {
    private Context context;
    /**
     * The same list passed to the superclass, which getItem reads.
     */
    private List<Comment> comments = new ArrayList<>();

    /**
     * Kept in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class RateViewHolder {
        View wrap;
        FixTouchConsumeTextView title;
        RatingBar ratingBar;
        ViewGroup ratingWrap;
        TextView score;
        ImageView pic;
    }
    public CommentRateAdapter(Context context, List<Comment> comments) {
        super(context, 0, comments);
        this.comments = comments;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Comment comment = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_rate, null);
            RateViewHolder viewHolder = new RateViewHolder();
            viewHolder.wrap = convertView.findViewById(R.id.wrap);
            viewHolder.title = (FixTouchConsumeTextView)convertView.findViewById(R.id.title);
            viewHolder.ratingBar = (RatingBar)convertView.findViewById(R.id.ratingBar);
            viewHolder.score = (TextView)convertView.findViewById(R.id.score);
            viewHolder.pic = (ImageView)convertView.findViewById(R.id.pic);
            viewHolder.ratingWrap = (ViewGroup)convertView.findViewById(R.id.ratingWrap);
            convertView.setTag(viewHolder);
        }


        RateViewHolder holder = (RateViewHolder) convertView.getTag();

        // Same holder object as holder above, declared final so the click listener can use it.
        final RateViewHolder finalHolder = (RateViewHolder) convertView.getTag();
        finalHolder.wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openCigarDetail(context, comment.getCid(), comment.getId());
            }
        });

        if (!StringUtils.isEmpty(comment.getArcTitle())) {
            // An empty keyword is passed, so no text in the title is marked.
            holder.title.setText(SpanUtils.buildSingleMentionText(context, comment.getArcTitle(), "", holder.title.getTextSize()));
            holder.title.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
        } else {
            holder.title.setText("");
        }
        // The stars run 0..50, so a 3.5 score gives progress 35, which is 3.5 of 5 stars.
        holder.ratingBar.setMax(50);
        holder.ratingBar.setProgress((int)(comment.getScoreTotal() * 10));
        // The rating block is hidden for scores of 0 or below, even though progress was already
        // set.
        if (comment.getScoreTotal() <= 0) {
            holder.ratingWrap.setVisibility(View.GONE);
        } else {
            holder.ratingWrap.setVisibility(View.VISIBLE);
            // The label shows the raw score followed by "分 ".
            holder.score.setText(comment.getScoreTotal() + "分 ");
        }

        holder.pic.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(context)
                .load(comment.getArcLitPic())
                .centerCrop()
                .placeholder(R.drawable.ic_loading_default)
                .error(R.drawable.ic_loading_default)
                .crossFade()
                .into(holder.pic);

        return convertView;
    }
}
