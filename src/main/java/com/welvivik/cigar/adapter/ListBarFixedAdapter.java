/*
 * Lists bars as rows with a rounded thumbnail, title, distance and city, plus one footer slot at
 * the last position. getItemCount adds one, and getItemViewType gives the last index to the
 * footer, whose holder is a RelativeLayout that receives the registered footer views on bind.
 * Tapping a row's wrap view opens that bar's detail page by id.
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

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.welvivik.cigar.model.Bar;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ListBarFixedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private List<Bar> bars = new ArrayList<>();
    private Context context;
    private List<View> footerViews = new ArrayList<>();
    /**
     * Read in onCreateViewHolder, so a layout set through setLayoutRes applies to holders created
     * afterwards; the layout needs the wrap, location, title, pic, pic_wrap and distance ids.
     */
    private int layoutRes = R.layout.item_list_bar_fix;

    public int getLayoutRes() {
        return layoutRes;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /**
     * An empty bar list yields a single footer at position 0.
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
        return bars.size() + 1;
    }

    /**
     * The context is later cast to Activity for dp conversion, so it must be an Activity.
     */
    public ListBarFixedAdapter(Context context, List<Bar> bars) {

        this.bars = bars;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = View.inflate(parent.getContext(), layoutRes, null);
            ItemViewHolder itemViewHolder = new ItemViewHolder(v);
            // The item layout's root is cast to ViewGroup, so it must be one.
            itemViewHolder.root = (ViewGroup) v;
            itemViewHolder.wrap = v.findViewById(R.id.wrap);
            itemViewHolder.location = (TextView) v.findViewById(R.id.location);
            itemViewHolder.title = (TextView) v.findViewById(R.id.title);
            itemViewHolder.pic = (ImageView) v.findViewById(R.id.pic);
            itemViewHolder.picWrap = (ViewGroup) v.findViewById(R.id
                    .pic_wrap);
            itemViewHolder.distance = (TextView) v.findViewById(R.id
                    .distance);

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
            // The click listener is set on every bind so it captures the bar now shown, not the
            // one a recycled holder last held.
            final Bar bar = bars.get(position);
            ((ItemViewHolder) holder).wrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openBarDetail(context, bar.getId());
                }
            });

            ((ItemViewHolder) holder).title.setText(bar.getTitle());
            ((ItemViewHolder) holder).distance.setText(bar.getDistance());
            ((ItemViewHolder) holder).location.setText(bar.getCity());

            // center-crop first, then round the corners
            com.bumptech.glide.load.Transformation[] transformations = new com.bumptech.glide.load.Transformation[2];
            // The corner radius is 4dp with no margin. Rounding runs after the crop because
            // cropping an already rounded bitmap would cut the rounded corners off.
            RoundedCornersTransformation roundedCorners = new RoundedCornersTransformation(context,
                    DisplayUtils.dpToPx((Activity) context, 4), 0);
            transformations[0] = new CenterCrop(context);
            transformations[1] = roundedCorners;
            // The rounded placeholder is also used on error, so a failed load keeps the same
            // rounded shape.
            com.bumptech.glide.Glide.with(context)
                    .load(bar.getLitpic())
                    .bitmapTransform(transformations)
                    .placeholder(R.drawable.pic_load_round_default)
                    .error(R.drawable.pic_load_round_default)
                    .crossFade()
                    .into(((ItemViewHolder) holder).pic);

        } else if (holder instanceof FooterViewHolder) {
            // Each footer is removed from any current parent before being added, because a View
            // can have only one parent and addView would otherwise throw.
            for (View footerView : footerViews) {
                ViewGroup vg = (ViewGroup) footerView.getParent();
                if (vg != null) {
                    vg.removeView(footerView);
                }
                ((FooterViewHolder) holder).container.addView(footerView);
            }
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ViewGroup root;
        View wrap;
        TextView location;
        TextView title;
        ImageView pic;
        ViewGroup picWrap;
        TextView distance;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Only changes the list; the footer shows the change on its next bind.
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
