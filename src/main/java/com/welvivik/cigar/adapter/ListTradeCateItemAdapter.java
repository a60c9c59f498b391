/*
 * Shows category entries in a RecyclerView, with one footer row after them. Positions 0 to n-1
 * bind entries from cateList: Glide loads the picture and the name goes into the title. Position n
 * is always a footer. Its holder is a bare RelativeLayout, and every view registered with
 * addFooterView is moved into it at bind time. Taps on an entry's wrapper are passed to the
 * OnItemClickListener with the bound position. The item layout can be swapped, but it must contain
 * the wrap, pic and txt ids.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.model.AuctionCate;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListTradeCateItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * Views added here are reparented into the footer row when it binds. If the list is empty, the
     * footer row still exists as an empty RelativeLayout.
     */
    private List<View> footerViews = new ArrayList<>();

    private Context context;
    private List<AuctionCate.CateList> cateList = new ArrayList<>();

    private OnItemClickListener itemClickListener;
    /**
     * Read only in onCreateViewHolder, so a change affects only holders created afterwards.
     */
    private int layoutId = R.layout.item_trade_cate_item;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup itemWrap;
        public ImageView picView ;
        public TextView titleView ;

        public ItemViewHolder(View view) {
            super(view);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout wrapper;
        public FooterViewHolder(View view) {
            super(view);
            wrapper = (RelativeLayout) view;
        }
    }

    /**
     * Does not notify the adapter; the new view appears the next time the footer row binds.
     */
    public void addFooterView(View view) {
        footerViews.add(view);
    }

    public void removeFooterView(View view) {
        footerViews.remove(view);
    }

    // The last position always holds the footer
    @Override
    public int getItemViewType(int position) {
        // For example, with 3 categories the count is 4, so position 3 gives TYPE_FOOTER and
        // positions 0 to 2 give TYPE_ITEM.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public ListTradeCateItemAdapter(Context context, List<AuctionCate.CateList> list) {
        // The caller's list is stored as given, so later changes to it show after a notify call.
        this.cateList = list;
        this.context = context;
    }

    public ListTradeCateItemAdapter(Context context, List<AuctionCate.CateList> list, int layoutId) {
        this.cateList = list;
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer slot, so an empty list still yields one row.
        return cateList.size()+1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ItemViewHolder) {
            // Always within range, because the last position binds as a footer and never reaches
            // this branch.
            final AuctionCate.CateList listItem=cateList.get(position);
            com.bumptech.glide.Glide.with(context).load(listItem.getLitpic()).crossFade().into(((ItemViewHolder) viewHolder).picView);
            ((ItemViewHolder) viewHolder).titleView.setText(listItem.getName());
            ((ItemViewHolder) viewHolder).itemWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // Reports the position captured at bind time, not one looked up at click
                        // time.
                        itemClickListener.onItemClick(viewHolder.itemView, position);
                    }
                }
            });
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
            for(View view : footerViews){
                // A view can have only one parent, and addView fails if it is still attached.
                // Footer views are therefore detached first, from an earlier footer holder or from
                // anywhere else.
                ViewGroup viewParent = (ViewGroup) view.getParent();
                if(null != viewParent){
                    viewParent.removeView(view);
                }

                footerViewHolder.wrapper.addView(view);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_ITEM) {
            // Inflated without a parent, so the root's layout_* attributes are not resolved
            // against the RecyclerView.
            View view = View.inflate(viewGroup.getContext(), layoutId, null);
            RecyclerView.ViewHolder viewHolder = new ItemViewHolder(view);
            ((ItemViewHolder) viewHolder).itemWrap = (ViewGroup) view.findViewById(R.id.wrap);
            ((ItemViewHolder) viewHolder).picView = (ImageView) view.findViewById(R.id.pic);
            ((ItemViewHolder) viewHolder).titleView = (TextView) view.findViewById(R.id.txt);
            return viewHolder;
        } else if (viewType == TYPE_FOOTER) {
            // The footer wrapper is built in code with the adapter's context. It holds whatever
            // footer views are bound into it.
            RelativeLayout wrap = new RelativeLayout(context);
            RecyclerView.ViewHolder viewHolder = new FooterViewHolder(wrap);
            return viewHolder;
        }
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        // The click handlers read this field at click time, so setting it also affects rows that
        // are already bound.
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
