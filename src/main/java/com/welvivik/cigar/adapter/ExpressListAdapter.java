/*
 * Feeds a RecyclerView with one square cell per Express, followed by a single footer slot, using
 * the same item-plus-footer scheme as ButtonTagAdapter. Each cell is a quarter of the screen width
 * wide and shows the carrier's logo through Glide and its name. The last position holds a
 * RelativeLayout into which the registered footer views are moved. The Context must be an
 * Activity, because the screen width is read through a cast at bind time, and clicks go to the
 * optional OnExpressClickListener with the bound position.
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

import com.bumptech.glide.Glide;
import com.welvivik.cigar.model.Express;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ExpressListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = TYPE_ITEM + 1;

    private Context context;
    private List<Express> expresses = new ArrayList<Express>();
    private List<View> footerViews = new ArrayList<View>();
    /**
     * Default item layout; it must contain views with the ids wrap, pic and txt.
     */
    private int itemLayoutRes = R.layout.item_addtag_tag;
    private OnExpressClickListener itemClickListener;

    public interface OnExpressClickListener {
        public void onExpressClick(View v, int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup wrapLayout;
        public ImageView picView;
        public TextView txtView;

        public ItemViewHolder(View v) {
            super(v);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout footerContainer;

        public FooterViewHolder(View v) {
            super(v);
            footerContainer = (RelativeLayout) v;
        }
    }

    public ExpressListAdapter(Context context,
                           List<Express> expresses) {
        this.expresses = expresses;
        this.context = context;
    }

    public ExpressListAdapter(Context context,
                           List<Express> expresses,
                           int itemLayoutRes) {
        this.expresses = expresses;
        this.context = context;
        this.itemLayoutRes = itemLayoutRes;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer: with 8 carriers, positions 0 to 7 are cells and 8 is
        // the footer.
        if ((position + 1) == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    public int getItemLayoutRes() {
        return itemLayoutRes;
    }

    public List<Express> getExpresses() {
        return expresses;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            // Inflated without a parent; the wrap view's layout params are resized on every bind.
            View itemView = View.inflate(parent.getContext(), itemLayoutRes, null);
            ItemViewHolder vh = new ItemViewHolder(itemView);
            vh.wrapLayout = (ViewGroup) itemView.findViewById(R.id.wrap);
            vh.picView = (ImageView) itemView.findViewById(R.id.pic);
            vh.txtView = (TextView) itemView.findViewById(R.id.txt);
            return vh;
        } else if (viewType == TYPE_FOOTER) {
            RelativeLayout container = new RelativeLayout(context);
            FooterViewHolder fvh = new FooterViewHolder(container);
            return fvh;
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer, so an empty list still gives one position.
        return expresses.size() + 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {
        if (holder instanceof ItemViewHolder) {
            Express express = expresses.get(position);
            int tableW = DisplayUtils.getScreenWidth((Activity) context);

            // 每行4个布局
            int itemW = tableW / 4;

            ItemViewHolder vh = (ItemViewHolder) holder;
            // Width and height are both set to itemW, which makes each cell square: 270 x 270 px
            // on a 1080 px screen.
            vh.wrapLayout.getLayoutParams().width = itemW;
            vh.wrapLayout.getLayoutParams().height = itemW;
            // The logo is center-cropped into the image view with a cross-fade.
            Glide.with(context).load(express.getShipping_logo()).crossFade().centerCrop().into(vh.picView);
            vh.txtView.setText(express.getShipping_name());
            // Set again on every bind, so a click reports the position currently bound to this
            // holder.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onExpressClick(((ItemViewHolder) holder).itemView, position);
                    }
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            // Moves every footer view into this slot, first detaching it from whichever ViewGroup
            // holds it.
            for (View v : footerViews) {
                ViewGroup vg = (ViewGroup) v.getParent();
                if (vg != null) {
                    vg.removeView(v);
                }
                ((FooterViewHolder) holder).footerContainer.addView(v);
            }
        }
    }

    /**
     * Only holders inflated after this call use the new layout.
     */
    public void setItemLayoutRes(int layoutRes) {
        this.itemLayoutRes = layoutRes;
    }

    public void setOnItemClickListener(OnExpressClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void addFooterView(View v) {
        footerViews.add(v);
    }

    /**
     * Replaces the list reference without notifying the RecyclerView.
     */
    public void setExpresses(List<Express> expresses) {
        this.expresses = expresses;
    }

    public void removeFooterView(View v) {
        footerViews.remove(v);
    }
}
