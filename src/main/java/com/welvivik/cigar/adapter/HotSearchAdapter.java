/*
 * Feeds a RecyclerView with a ranked list of tags plus one trailing footer row. Each tag row shows
 * the tag name and its 1-based rank in a CheckBox, which is checked for the first three. On every
 * bind, the last row is a RelativeLayout that is emptied and refilled with the views registered
 * through addFooter. The list can be swapped with setItems, and row taps are reported to the
 * listener with the bound position.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.model.ButtonTag;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerViewAdapter
 */
public class HotSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ButtonTag> items = new ArrayList<>();
    private List<View> footers = new ArrayList<>();// 底部显示的布局列表
    /**
     * Default row layout. It must contain btn_tag, a CheckBox with id btn_tag_icon, and
     * btn_tag_txt.
     */
    private int layoutId = R.layout.item_hot_search;

    private HotSearchItemClickListener listener;


    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * 获取列表类型
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // getItemCount counts the footer, so the final position is the footer. For example, 5 tags
        // give item positions 0 to 4 and a footer at position 5.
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
     * Keeps the caller's list reference, which must not be null because getItemCount reads its
     * size.
     */
    public HotSearchAdapter(Context context, List<ButtonTag> items) {
        this.items = items;
        this.context = context;
    }

    public HotSearchAdapter(Context context, List<ButtonTag> items, int layoutId) {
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
        if(viewType == TYPE_ITEM) {
            View v = View.inflate(parent.getContext(), layoutId, null);
            ItemViewHolder vh = new ItemViewHolder(v);
            vh.root = (ViewGroup) v;
            vh.tagLayout = (ViewGroup) v.findViewById(R.id.btn_tag);
            vh.tagIcon = (CheckBox) v.findViewById(R.id.btn_tag_icon);
            vh.tagText = (TextView) v.findViewById(R.id.btn_tag_txt);
            return vh;
        }
        if(viewType == TYPE_FOOTER) {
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
                final ButtonTag tag = items.get(position);
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                itemViewHolder.tagText.setText(tag.getName());
                // The rank is indexOf plus one, which for distinct tags equals position + 1, so
                // the tag at position 0 shows "1". indexOf returns the first equal element, so
                // equal tags share the first one's rank.
                itemViewHolder.tagIcon.setText("" + (items.indexOf(tag) + 1));

                // Indices 0, 1 and 2 are checked; setting false otherwise clears state a recycled
                // holder may carry. For example, position 3 shows "4" unchecked.
                if(items.indexOf(tag) <= 2) {
                    itemViewHolder.tagIcon.setChecked(true);
                } else {
                    itemViewHolder.tagIcon.setChecked(false);
                }

                // position is fixed at bind time and passed to the listener unchanged.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onItemClick(((ItemViewHolder)holder).itemView, position);
                        }
                    }
                });


            } catch (Exception e) {
            }
        } else if(holder instanceof FooterViewHolder) {
            ((FooterViewHolder)holder).container.removeAllViews();
            // The container was emptied just above so footers are not stacked twice on a rebind.
            // Each footer is also detached from any other parent, since a view can have only one.
            for (View footer:footers) {
                if (footer.getParent() != null) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                ((FooterViewHolder)holder).container.addView(footer);
            }
        }
    }


    public interface HotSearchItemClickListener {
        public void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(HotSearchItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect when the footer row is next bound.
     */
    public void addFooter(View footer) {
        this.footers.add(footer);
    }

    public void removeFooter(View footer) {
        this.footers.remove(footer);
    }

    /**
     * Get the data of list
     * @return
     */
    public List<ButtonTag> getItems() {
        // Returns the live list, so edits through it change what the adapter binds.
        return items;
    }

    /**
     * Set the data of list
     * @param items
     */
    public void setItems(List<ButtonTag> items) {
        // Replaces the reference only; the RecyclerView shows the new list once the adapter is
        // notified of the change.
        this.items = items;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup root;
        public ViewGroup tagLayout;
        public CheckBox tagIcon;
        public TextView tagText;
        public ItemViewHolder(View v) {
            super(v);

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
