/*
 * Shows a list of ratings: the buyer's avatar and name, the review text with clickable mention
 * spans, a star rating and the date it was added. getView inflates or reuses a row and delegates
 * to the static bindItem, which can also bind any RateHolder built by inflateItemView. Tapping the
 * buyer's name or avatar opens that member's posts.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Rate;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.widget.CircleImageView;
import com.welvivik.cigar.widget.FixTouchConsumeTextView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RateAdapter
 *
 */
public class RateAdapter extends ArrayAdapter<Rate> {

    /**
     * The same list object handed to the ArrayAdapter constructor; getView reads each row's rate
     * from it.
     */
    private List<Rate> rates = new ArrayList<>();
    private LayoutInflater inflater;
    private BaseActivity activity;

    public RateAdapter(Activity activity, List<Rate> objects) {
        super(activity, 0, objects);

        this.rates = objects;
        this.activity = (BaseActivity) activity;
        inflater = LayoutInflater.from(this.activity);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Rate rate = rates.get(position);
        View v;

        v = convertView == null ? inflateItemView(inflater, new RateHolder()) : convertView;

        final RateHolder holder = (RateHolder) v.getTag();

        bindItem(activity, holder, rate);

        return v;
    }

    /**
     * Inflates the rate row with no parent, fills the holder and stores it as the view's tag for
     * reuse in getView.
     */
    public static final View inflateItemView(LayoutInflater inflater, RateHolder holder) {

        View v = inflater.inflate(R.layout.item_list_rate, null);

        holder.wrap = (ViewGroup) v.findViewById(R.id.item_rate_wrap);
        holder.avatar = (CircleImageView) v.findViewById(R.id.item_rate_avatar);
        holder.name = (TextView) v.findViewById(R.id.item_rate_name);
        holder.content = (FixTouchConsumeTextView) v.findViewById(R.id.item_rate_content);
        holder.from = (TextView) v.findViewById(R.id.item_rate_from);
        holder.ratingBar = (RatingBar) v.findViewById(R.id.item_rate_ratingBar);
        holder.date = (TextView) v.findViewById(R.id.item_rate_date);
        holder.gap = v.findViewById(R.id.item_rate_gap);

        v.setTag(holder);
        return v;
    }

    public static class RateHolder {

        public ViewGroup wrap;
        public CircleImageView avatar;
        public TextView name;
        public FixTouchConsumeTextView content;
        public TextView from;
        public RatingBar ratingBar;
        public TextView date;
        public View gap;

    }

    public static final void bindItem(final Context context, RateHolder holder, final Rate rate) {

        final Relation buyer = rate.getBuyer();

        // When there is no buyer, the avatar, name and click listeners are reset, so a
        // recycled row does not keep the previous buyer.
        if (buyer != null) {
            // The placeholder shows the default avatar while Glide loads the buyer's picture into
            // the recycled image view.
            com.bumptech.glide.Glide.with(context).load(buyer.getAvatar())
                    .crossFade()
                    .centerCrop()
                    .placeholder(R.drawable.ic_user_avatar)
                            .into(holder.avatar);

            holder.name.setText(buyer.getNickname());
            // Name and avatar open the same member page, using the buyer captured for this bind.
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openMemberPosts(context, buyer.getUid(), buyer.getNickname());
                }
            });
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openMemberPosts(context, buyer.getUid(), buyer.getNickname());
                }
            });
        } else {
            com.bumptech.glide.Glide.clear(holder.avatar);
            holder.avatar.setImageResource(R.drawable.ic_user_avatar);
            holder.name.setText("");
            holder.name.setOnClickListener(null);
            holder.avatar.setOnClickListener(null);
        }

        // A null quality_content becomes an empty string before span building, so null content
        // yields an empty text.
        String content = rate.getQuality_content() == null ? "" : rate.getQuality_content();
        // The current text size is passed so that spans built for mentions match the size of the
        // surrounding text.
        holder.content.setText(SpanUtils.buildMentionText(context, content, false, holder.content.getTextSize()));
        // Without this movement method the mention spans would not respond to taps.
        holder.content.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());

        // The quality score is used directly as the number of stars.
        holder.ratingBar.setRating(rate.getQuality_score());

        // add_time is turned into a string first because formatTimeString takes a string.
        holder.date.setText(DateTimeUtils.formatTimeString(context, String.valueOf(rate.getAdd_time())));

    }


}
