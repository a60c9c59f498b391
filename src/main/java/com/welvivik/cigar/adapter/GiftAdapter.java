/*
 * Feeds a RecyclerView with a grid of points gifts plus one trailing footer row. Every row except
 * the last is inflated from layoutId and bound from the Gift at the same index. Each such row is a
 * half-screen-wide cell with a square picture loaded through Glide, the title, a points price, a
 * state icon and a limit-or-expired label. The last row is a RelativeLayout that hosts the views
 * registered through addFooter. Taps on gift rows go to the listener set by
 * setOnItemClickListener, together with the position the row was bound at.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.model.Gift;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerViewAdapter
 */
public class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private List<Gift> items = new ArrayList<>();
    /**
     * Views shown, in insertion order, inside the single footer row. The list is read only when
     * the footer is bound.
     */
    private List<View> footers = new ArrayList<>();// 底部显示的布局列表
    /**
     * Default row layout. It must contain views with ids pic, title, points, state and no, which
     * onCreateViewHolder casts to the types the holder expects.
     */
    private int layoutId = R.layout.item_points_product;

    private GiftItemClickListener listener;


    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * 获取列表类型
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer because getItemCount adds one. With 3 gifts,
        // positions 0 to 2 are items and 3 is the footer; with an empty list, position 0 is the
        // footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Keeps the caller's list reference, so items must not be null: getItemCount reads its size.
     */
    public GiftAdapter(Context context, List<Gift> items) {
        this.items = items;
        this.context = context;
    }

    public GiftAdapter(Context context, List<Gift> items, int layoutId) {
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;//这里+1，是因为增加的底部布局也算作一个item
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            // Inflated without a parent, so onBindViewHolder sets the row's layout params itself.
            View v = View.inflate(parent.getContext(), layoutId, null);
            ItemViewHolder vh = new ItemViewHolder(v);
            vh.root = (ViewGroup) v;
            vh.pic = (ImageView) v.findViewById(R.id.pic);
            vh.title = (TextView) v.findViewById(R.id.title);
            vh.points = (TextView) v.findViewById(R.id.points);
            vh.stateIcon = (ImageView) v.findViewById(R.id.state);
            vh.limitLabel = (TextView) v.findViewById(R.id.no);
            return vh;
        }
        if (viewType == TYPE_FOOTER) {
            // Each footer holder gets a fresh, empty container; footers are attached only at bind
            // time.
            RelativeLayout relativeLayout = new RelativeLayout(context);
            return new FooterViewHolder(relativeLayout);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        //判断holder类型，位底部布局动态加载做准备
        if (holder instanceof ItemViewHolder) {
            try {
                final Gift gift = items.get(position);
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                // Each cell is half the screen width, and the context must be an Activity for
                // these casts. For example, a 1080px screen gives a total of 540.
                int total = DisplayUtils.getScreenWidth((Activity) context) / 2;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(total,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                itemViewHolder.root.setLayoutParams(layoutParams);


                // The picture is square and 30dp narrower than the cell, with 15dp margins on
                // every side. If dpToPx(30) is 90, picTotal is 450, and 450 + 45 + 45 = 540 fills
                // the cell exactly.
                int picTotal = total - DisplayUtils.dpToPx((Activity) context, 30);
                layoutParams = new RelativeLayout.LayoutParams(picTotal,
                        picTotal);
                int picPading = DisplayUtils.dpToPx((Activity) context, 15);
                layoutParams.setMargins(picPading, picPading, picPading, picPading);
                itemViewHolder.pic.setLayoutParams(layoutParams);
                com.bumptech.glide.Glide.with(context)
                        .load(gift.getLitpic())
                        .centerCrop()
                        .crossFade()
                        .into(itemViewHolder.pic);

                itemViewHolder.title.setText(gift.getTitle());
                itemViewHolder.points.setText(gift.getIntegral() + "积分");


                // The state icon shows when the goods count is zero or negative. Setting both
                // branches matters because a recycled holder keeps its last visibility.
                if (gift.getGoods_num() <= 0) {
                    itemViewHolder.stateIcon.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.stateIcon.setVisibility(View.GONE);
                }

                // An isover value of 1 shows the expired text on a grey background. Any other
                // value shows the limit count on two lines with the normal background.
                if (gift.getIsover() == 1) {
                    itemViewHolder.limitLabel.setText("已过期");
                    itemViewHolder.limitLabel.setBackground(context.getResources().getDrawable(R.drawable.ic_points_product_no_grey));

                } else {
                    itemViewHolder.limitLabel.setText("限量\n" + gift.getLimit_num() + "个");
                    itemViewHolder.limitLabel.setBackground(context.getResources().getDrawable(R.drawable.ic_points_product_no));
                }


                // position is captured at bind time, so the listener receives the index the row
                // had when it was last bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(((ItemViewHolder) holder).itemView, position);
                        }
                    }
                });


            } catch (Exception e) {
            }
        } else if (holder instanceof FooterViewHolder) {
            // A view can have only one parent, so each footer is detached from any earlier
            // container before it is added to this one.
            for (View footer : footers) {
                if (footer.getParent() != null) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                ((FooterViewHolder) holder).container.addView(footer);
            }
        }
    }


    /**
     * Receives the tapped row's view and its bind-time adapter position.
     */
    public interface GiftItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(GiftItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Footer additions and removals take effect only when the footer row is next bound.
     */
    public void addFooter(View footer) {
        this.footers.add(footer);
    }

    public void removeFooter(View footer) {
        this.footers.remove(footer);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup root;
        public ImageView pic;
        public TextView title;
        public TextView points;
        public ImageView stateIcon;
        public TextView limitLabel;
        public ItemViewHolder(View view) {
            super(view);

        }

    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;

        public FooterViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view;
        }
    }
}
