/*
 * Lists auction bids with one footer slot appended at the last position, using the same
 * item/footer scheme as the other fixed adapters. Each bid row shows the bidder's nickname, avatar
 * and bid time, and opens the bidder's posts on tap unless the bid is anonymous. The price line is
 * styled red with a colored icon for a bid flagged new, and grey otherwise. Footer views added
 * through addFooterView are moved into the footer container when it is bound.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.model.AuctionPrice;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.widget.CircleImageView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListAuctionPriceFixedAdapter extends RecyclerView.Adapter<RecyclerView
        .ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private List<AuctionPrice> items = new ArrayList<>();
    private Context context;
    private List<View> footerViews = new ArrayList<>();
    private int layoutRes = R.layout.item_list_auction_price;

    public int getLayoutRes() {
        return layoutRes;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /**
     * Returns the live list, so changes made by a caller show up after the caller notifies the
     * adapter.
     */
    public List<AuctionPrice> getItems() {
        return items;
    }

    /**
     * The last index is always the footer, so bids occupy positions 0 to size - 1.
     */
    @Override
    public int getItemViewType(int position) {
        //footer
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    public ListAuctionPriceFixedAdapter(Context context, List<AuctionPrice> items) {

        this.items = items;
        this.context = context;
    }

    public ListAuctionPriceFixedAdapter(Context context, List<AuctionPrice> items,
                                        int layoutRes) {
        this.items = items;
        this.context = context;
        this.layoutRes = layoutRes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = View.inflate(parent.getContext(), layoutRes, null);
            ItemViewHolder itemViewHolder = new ItemViewHolder(v);
            // The item layout's root must be a RelativeLayout, because it is cast directly.
            itemViewHolder.root = (RelativeLayout) v;
            itemViewHolder.wrap = (ViewGroup) v.findViewById(R.id.wrap);
            itemViewHolder.wrap = (ViewGroup) v.findViewById(R.id.wrap);
            itemViewHolder.name = (TextView) v.findViewById(R.id
                    .name);
            itemViewHolder.avatar = (CircleImageView)
                    v.findViewById(R.id.avatar);
            itemViewHolder.verifiedIcon = v.findViewById(R.id.ic_v);

            itemViewHolder.time = (TextView) v.findViewById(R.id.time);
            itemViewHolder.priceIcon = (ImageView) v.findViewById(R.id.price_ic);
            itemViewHolder.price = (TextView) v.findViewById(R.id.price);
            itemViewHolder.priceExIcon = (ImageView) v.findViewById(R.id
                    .price_ex_ic);

            return itemViewHolder;
        } else if (viewType == TYPE_FOOTER) {
            RelativeLayout footerLayout = new RelativeLayout(context);
            return new FooterViewHolder(footerLayout);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int
            position) {
        if (holder instanceof ItemViewHolder) {
            final AuctionPrice auctionPrice =
                    items.get(position);

            ((ItemViewHolder) holder).name.setText(auctionPrice
                    .getUser().getNickname());
            ((ItemViewHolder) holder).name.setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a bid with anonymous equal to 0 opens the bidder's posts; any other
                    // value makes the tap do nothing.
                    if (auctionPrice.getAnonymous() == 0) {
                        ActivityNavigator.openMemberPosts(context, auctionPrice
                                .getUser().getUid(), auctionPrice.getUser().getNickname());
                    }
                }
            });
            ((ItemViewHolder) holder).avatar.setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (auctionPrice.getAnonymous() == 0) {
                        ActivityNavigator.openMemberPosts(context, auctionPrice
                                .getUser().getUid(), auctionPrice.getUser().getNickname());
                    }
                }
            });
            ((ItemViewHolder) holder).time.setText(DateTimeUtils
                    .formatTimestamp(context, auctionPrice.getPosttime()));
            // Loads the bidder's avatar center-cropped, falling back to the default avatar
            // drawable on error.
            com.bumptech.glide.Glide.with(context).load(auctionPrice.getUser().getAvatar())
                    .centerCrop()
                    .error(R.drawable.ic_user_avatar)
                    .into((((ItemViewHolder) holder)).avatar);

            // Both branches write the same "latest bid X yuan" text; only the text color and the
            // trailing icon tell a new bid from an older one.
            if (auctionPrice.isNew()) {
                ((ItemViewHolder) holder).price.setText("最新出价 " +
                        auctionPrice.getPrice() + " 元");
                ((ItemViewHolder) holder).price.setTextColor(context.getResources().getColor
                        (R.color.color_red));
                ((ItemViewHolder) holder).priceExIcon.setImageDrawable(context.getResources().getDrawable
                        (R.drawable.ic_auction_price_color));

            } else {
                ((ItemViewHolder) holder).price.setText("最新出价 " +
                        auctionPrice.getPrice() + " 元");
                ((ItemViewHolder) holder).price.setTextColor(context.getResources().getColor
                        (R.color.color_999999));
                ((ItemViewHolder) holder).priceExIcon.setImageDrawable(context.getResources().getDrawable
                        (R.drawable.ic_auction_price));
            }
        } else if (holder instanceof FooterViewHolder) {
            // Each footer is detached from its current parent before being added, so a view
            // already in this container is moved rather than duplicated, and addView never sees a
            // view that still has a parent.
            for (View footerView : footerViews) {
                ViewGroup vg = (ViewGroup) footerView.getParent();
                if (vg != null) {
                    vg.removeView(footerView);
                }
                ((FooterViewHolder) holder).container.addView(footerView);
            }
        }
    }

    /**
     * Replaces the list reference without notifying, so the caller must call a notify method for
     * the rows to change.
     */
    public void setItems(List<AuctionPrice> items) {
        this.items = items;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup wrap;
        public RelativeLayout root;
        public CircleImageView avatar;
        public TextView name;
        public View verifiedIcon;
        public TextView time;
        public ImageView priceIcon;
        public TextView price;
        public ImageView priceExIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Takes effect only when the footer holder is next bound.
     */
    public void addFooterView(View footerView) {
        footerViews.add(footerView);
    }

    public void removeFooterView(View footerView) {
        footerViews.remove(footerView);
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;

        public FooterViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView;
        }
    }
}
