/*
 * Lists the bids of an auction: bidder name and avatar, bid time and amount. The newest bid is
 * drawn in red with a coloured icon; the others are grey. getView inflates or reuses a row and
 * delegates to the static bindItem. Tapping the name or avatar opens the bidder's posts unless the
 * bid is anonymous.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.AuctionPrice;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.widget.CircleImageView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍卖出价记录 Adapter
 *
 */
public class AuctionPriceAdapter extends ArrayAdapter<AuctionPrice> {

    /**
     * The same list object handed to the ArrayAdapter constructor; getView reads each row's bid
     * from it.
     */
    private List<AuctionPrice> prices = new ArrayList<>();
    private LayoutInflater inflater;
    private BaseActivity activity;

    /**
     * The activity must be a BaseActivity, otherwise the cast fails here.
     */
    public AuctionPriceAdapter(Activity activity, List<AuctionPrice> objects) {
        super(activity, 0, objects);
        this.prices = objects;
        this.activity = (BaseActivity) activity;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final AuctionPrice price = prices.get(position);
        View v;

        v = convertView == null ? inflateItemView(inflater, new PriceHolder()) : convertView;

        final PriceHolder holder = (PriceHolder) v.getTag();

        bindItem(activity, holder, price);

        return v;
    }

    public static class PriceHolder {

        public ViewGroup wrap;
        public TextView time;
        public TextView price;
        public ImageView priceIc;
        public CircleImageView avatar;
        public TextView name;
        public ImageView priceExIc;
        public View icV;

    }

    /**
     * Inflates the bid row with no parent and caches its views in the holder, which is stored as
     * the view's tag.
     */
    public static final View inflateItemView(LayoutInflater inflater, PriceHolder holder) {

        View v = inflater.inflate(R.layout.item_list_auction_price, null);

        holder.wrap = (ViewGroup) v.findViewById(R.id.wrap);
        holder.name = (TextView) v.findViewById(R.id.name);
        holder.avatar = (CircleImageView) v.findViewById(R.id.avatar);
        holder.icV = v.findViewById(R.id.ic_v);
        holder.time = (TextView) v.findViewById(R.id.time);
        holder.priceIc = (ImageView) v.findViewById(R.id.price_ic);
        holder.price = (TextView) v.findViewById(R.id.price);
        holder.priceExIc = (ImageView) v.findViewById(R.id.price_ex_ic);

        v.setTag(holder);
        return v;
    }


    /**
     * Reads price.getUser() directly for the name, click targets and avatar, so every bid passed
     * in needs a user.
     */
    public static final void bindItem(final Context context, PriceHolder holder,
                                      final AuctionPrice price) {
        holder.name.setText(price.getUser().getNickname());
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an anonymous value of 0 opens the member's posts; any other value makes the
                // tap do nothing.
                if (price.getAnonymous() == 0)
                    ActivityNavigator.openMemberPosts(context, price.getUser().getUid()
                            , price.getUser().getNickname());
            }
        });
        // The avatar repeats the name's listener, so both targets follow the same anonymity rule.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (price.getAnonymous() == 0)
                    ActivityNavigator.openMemberPosts(context, price.getUser().getUid()
                            , price.getUser().getNickname());
            }
        });

        // Posttime is formatted through DateTimeUtils with the context, which the formatter
        // receives alongside the value.
        holder.time.setText(DateTimeUtils.formatTimestamp(context, price.getPosttime()));
        // Glide loads the bidder's avatar cropped to the circle view and falls back to the default
        // avatar drawable on error.
        com.bumptech.glide.Glide.with(context).load(price.getUser().getAvatar())
                .centerCrop()
                .error(R.drawable.ic_user_avatar)
                .into(holder.avatar);

        // Both branches print the same text, for example 500 gives "最新出价 500 元". Only the colour
        // and the icon mark the newest bid.
        if (price.isNew()) {
            holder.price.setText("最新出价 " + price.getPrice() + " 元");
            holder.price.setTextColor(context.getResources().getColor(R.color.color_red));
            holder.priceExIc.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_auction_price_color));
        } else {
            holder.price.setText("最新出价 " + price.getPrice() + " 元");
            holder.price.setTextColor(context.getResources().getColor(R.color.color_999999));
            holder.priceExIc.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_auction_price));
        }

    }


}
