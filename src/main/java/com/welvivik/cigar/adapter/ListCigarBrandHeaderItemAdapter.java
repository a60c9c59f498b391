/*
 * Lists CigarBrand entries as picture-and-title rows in a RecyclerView, followed by one footer row
 * holding views passed to addFooterView. getItemCount adds the footer slot and getItemViewType
 * marks the last position as footer. onCreateViewHolder and onBindViewHolder then build and fill
 * the matching holder. Taps on a row's wrap view reach the OnHeaderClickListener with the row root
 * and the bind-time position. Unlike addFooterView, removeFooterView also detaches a view that is
 * already on screen.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.model.CigarBrand;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListCigarBrandHeaderItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int TYPE_FOOTER = 1;
    private final static int TYPE_ITEM = 0;
    private Context context;
    private List<CigarBrand> brands = new ArrayList<>();
    private List<View> footerViews = new ArrayList<>();
    private int layoutResId = R.layout.item_cigar_brand_header_item;
    private OnHeaderClickListener headerClickListener;

    public ListCigarBrandHeaderItemAdapter(Context context, List<CigarBrand> brands) {
        this.brands = brands;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer, so 2 brands give positions 0 and 1 as items and 2 as
        // the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still shows one row.
        return brands.size() + 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            CigarBrand brand = brands.get(position);
            // Loads litpic center-cropped into the picture view. The title color is then reset to
            // txt_main on every bind, so a recycled holder never keeps another color.
            com.bumptech.glide.DrawableRequestBuilder<String> loader = com.bumptech.glide.Glide.with(context).load(brand.getLitpic()).centerCrop();
            loader.into(((ItemViewHolder) holder).pictureView);
            ((ItemViewHolder) holder).titleText.setText(brand.getTitle());
            ((ItemViewHolder) holder).titleText.setTextColor(context.getResources().getColor(R.color.txt_main));
            ((ItemViewHolder) holder).wrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the holder's itemView, the row root, not the wrap view that was
                    // tapped, along with the position captured at bind.
                    if (headerClickListener != null)
                        headerClickListener.onHeaderClick(((ItemViewHolder) holder).itemView, position);
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            for (View view : footerViews) {
                // A View has only one parent, so each footer view leaves its previous container
                // before being added to this one.
                ViewGroup parent = (ViewGroup) (view.getParent());
                if (parent != null) {
                    parent.removeView(view);
                }
                ((FooterViewHolder) holder).container.addView(view);
            }
        }
    }

    public void setOnHeaderClickListener(final OnHeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(View view, int position);
    }

    public void addFooterView(View view) {
        footerViews.add(view);
    }

    public void removeFooterView(View view) {
        // Detaches only a view that was in the list, leaving an unknown view where it is. A
        // removed view leaves a bound footer at once rather than on its next bind.
        if (footerViews.remove(view)) {
            ViewGroup parent = (ViewGroup) (view.getParent());
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    /**
     * The given layout must provide wrap, pic and txt ids, as looked up in onCreateViewHolder.
     */
    public ListCigarBrandHeaderItemAdapter(Context context, List<CigarBrand> brands, int layoutResId) {
        this.brands = brands;
        this.context = context;
        this.layoutResId = layoutResId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_ITEM) {
            final View view = View.inflate(viewGroup.getContext(), layoutResId, null);
            ItemViewHolder holder = new ItemViewHolder(view);
            holder.wrap = (ViewGroup) view.findViewById(R.id.wrap);
            holder.pictureView = (ImageView) view.findViewById(R.id.pic);
            holder.titleText = (TextView) view.findViewById(R.id.txt);
            return holder;
        } else if (viewType == TYPE_FOOTER) {
            RelativeLayout container = new RelativeLayout(context);
            return new FooterViewHolder(container);
        }
        // Only TYPE_ITEM and TYPE_FOOTER come from getItemViewType, so this null is not reached
        // through it.
        return null;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup wrap;
        public ImageView pictureView;
        public TextView titleText;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;

        public FooterViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v;
        }
    }

}
