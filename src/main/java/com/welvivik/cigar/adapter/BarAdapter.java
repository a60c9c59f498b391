/*
 * Shows bars as rows with a title, subtitle, city, distance, average cost, rounded picture and
 * star rating, and opens the bar's detail screen on tap. The holder is built once per inflated row
 * and kept in its tag. Every bind then resets text, visibility and the click listener, because
 * rows are reused.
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

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.welvivik.cigar.model.Bar;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class BarAdapter extends ArrayAdapter<Bar> {
    private List<Bar> bars = new ArrayList<Bar>();
    private Context context;

    public BarAdapter(Context context, List<Bar> list) {
        super(context, 0, list);
        this.bars = list;
        this.context = context;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Bar bar = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_list_bar, null);
            BarViewHolder holder = new BarViewHolder();
            holder.wrap = convertView.findViewById(R.id.wrap);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.pic = (ImageView) convertView.findViewById(R.id.pic);
            holder.picWrap = (ViewGroup) convertView.findViewById(R.id.pic_wrap);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.rateScore = (TextView) convertView.findViewById(R.id.item_rate_score);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.item_rate_ratingBar);
            convertView.setTag(holder);
        }
        BarViewHolder holder = (BarViewHolder) convertView.getTag();
        holder.wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openBarDetail(context, bar.getId());
            }
        });
        holder.title.setText(bar.getTitle());
        holder.desc.setText(bar.getTitle2());
        // The distance line appears with its 离你 prefix only when a distance is present. Otherwise
        // the text is cleared so a reused row shows none.
        if (!StringUtils.isEmpty(bar.getDistance())) {
            holder.distance.setText("离你" + bar.getDistance() + "");
        } else {
            holder.distance.setText("");
        }
        holder.location.setText(bar.getCity());
        // Only the exact string ￥0 hides the price. The text is still set either way, so it is
        // correct whenever the view is shown again.
        if (bar.getAverageCost().equals("￥0")) {
            holder.price.setVisibility(View.GONE);
        } else {
            holder.price.setVisibility(View.VISIBLE);
        }
        holder.price.setText("人均" + bar.getAverageCost());
        // The picture box is the screen width less 24dp wide and half that high. E.g. on a 1080 px
        // screen at density 3: 1080 - 72 = 1008 wide by 504 high.
        int width = DisplayUtils.getScreenWidth((Activity) context) - DisplayUtils.dpToPx((Activity) context, 24);
        holder.picWrap.getLayoutParams().width = width;
        holder.picWrap.getLayoutParams().height = (int) (width * 0.5);
        // The picture is center-cropped first, then given 4dp rounded corners; the round
        // placeholder covers both loading and failure.
        com.bumptech.glide.Glide.with(this.context).load(bar.getLitpic()).bitmapTransform(new CenterCrop(this.context), new RoundedCornersTransformation(context, DisplayUtils.dpToPx((Activity) context, 4), 0)).placeholder(R.drawable.pic_load_round_default).error(R.drawable.pic_load_round_default).crossFade().into(holder.pic);
        // 50 steps: the star score times ten
        holder.ratingBar.setMax(50);
        // Scaling by ten and casting to int drops any remaining fraction; e.g. 4.5 stars gives 45
        // of 50.
        holder.ratingBar.setProgress((int) (10 * bar.getStars()));
        holder.rateScore.setText(bar.getStars() + "分");
        return convertView;
    }

    class BarViewHolder {
        View wrap;
        TextView location;
        TextView title;
        ViewGroup picWrap;
        ImageView pic;
        TextView price;
        TextView desc;
        TextView rateScore;
        TextView distance;
        RatingBar ratingBar;
    }
}
