/*
 * Shows auction categories as image tiles followed by one footer slot at the last position.
 * getItemCount adds one to the category count, and getItemViewType marks that last index as the
 * footer. The footer holder is a bare RelativeLayout that is refilled on each bind with the views
 * registered through addFooterView. Tile size is worked out from the screen width, and tile clicks
 * go to an optional listener along with the adapter position.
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

import com.welvivik.cigar.model.AuctionCate;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListAuctionCateItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private List<AuctionCate.CateList> cates = new ArrayList<>();
    private Context context;
    private List<View> footerViews = new ArrayList<>();
    /**
     * Used only in onCreateViewHolder, so a change through setLayoutRes affects holders created
     * after it.
     */
    private int layoutRes = R.layout.item_auction_cate_item;

    public int getLayoutRes() {
        return layoutRes;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;

    /**
     * With an empty category list, position 0 is the footer, since the count is 1.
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
        return cates.size() + 1;
    }

    public ListAuctionCateItemAdapter(Context context, List<AuctionCate.CateList> cates) {

        this.cates = cates;
        this.context = context;
    }

    /**
     * Same as the two-argument constructor, but with a different item layout that must still
     * contain wrap, pic and txt ids.
     */
    public ListAuctionCateItemAdapter(Context context, List<AuctionCate.CateList> cates, int layoutRes) {
        this.cates = cates;
        this.context = context;
        this.layoutRes = layoutRes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = View.inflate(parent.getContext(), layoutRes, null);
            ItemViewHolder itemViewHolder = new ItemViewHolder(v);
            itemViewHolder.wrap = (ViewGroup) v.findViewById(R.id.wrap);
            itemViewHolder.pic = (ImageView) v.findViewById(R.id.pic);
            itemViewHolder.title = (TextView) v.findViewById(R.id.txt);
            return itemViewHolder;
        } else if (viewType == TYPE_FOOTER) {
            RelativeLayout footerLayout = new RelativeLayout(context);
            return new FooterViewHolder(footerLayout);
        }
        // Returned only for a view type other than the two constants, which getItemViewType never
        // produces.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final AuctionCate.CateList cate =
                    cates.get(position);
            // Three tiles share the width left after 25dp, and each is then shrunk by 12dp, with
            // the height at 0.56 of the width. For example, at 1080px and density 3: (1080 - 75) /
            // 3 = 335, minus 36 gives 299 wide and 167 high. The context is cast to Activity, so
            // it must be one.
            int pW = (DisplayUtils.getScreenWidth((Activity) context) - DisplayUtils.dpToPx
                    ((Activity) context, 25)) / 3 - DisplayUtils.dpToPx((Activity) context, 12);

            ((ItemViewHolder) holder).pic.getLayoutParams().width = pW;
            ((ItemViewHolder) holder).pic.getLayoutParams().height = (int) ((float) pW * 0.56);

            com.bumptech.glide.Glide.with(context)
                    .load(cate.getLitpic())
                    .crossFade()
                    .into(((ItemViewHolder) holder).pic);
            ((ItemViewHolder) holder).title.setText(cate.getName());
            ((ItemViewHolder) holder).wrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is captured at bind time, so a list change made without a
                        // rebind reports a stale index.
                        listener.onItemClick(((ItemViewHolder) holder).itemView, position);
                    }
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).container.removeAllViews();
            for (View footerView : footerViews) {
                ViewGroup vg = (ViewGroup) footerView.getParent();
                if (vg != null) {
                    vg.removeView(footerView);
                }
                ((FooterViewHolder) holder).container.addView(footerView);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup wrap;
        public ImageView pic;
        public TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Only changes the list; the footer shows the change the next time its holder is bound.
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
