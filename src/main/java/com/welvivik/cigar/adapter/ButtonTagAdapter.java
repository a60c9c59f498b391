/*
 * Feeds a RecyclerView with one view per ButtonTag, followed by a single footer slot at the end.
 * getItemCount adds one to the tag count and getItemViewType gives the last position the footer
 * type. onCreateViewHolder therefore builds either an inflated tag item or an empty
 * RelativeLayout. onBindViewHolder fills the item with the tag's name and badge, or fills the slot
 * with the registered footer views. The setters replace or edit the lists without notifying the
 * RecyclerView.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.model.ButtonTag;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ButtonTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    /**
     * The footer type comes right after the item type, and getItemViewType returns only these two
     * values.
     */
    private static final int TYPE_FOOTER = TYPE_ITEM + 1;

    private Context context;
    private List<ButtonTag> tags = new ArrayList<ButtonTag>();
    /**
     * Views placed inside the footer slot, in the order they were added.
     */
    private List<View> footerViews = new ArrayList<View>();
    /**
     * Default item layout; its root must be a LinearLayout and it must contain btn_tag,
     * btn_tag_icon and btn_tag_txt, because onCreateViewHolder casts them.
     */
    private int itemLayoutRes = R.layout.item_btn_topic_txt;
    private OnTagClickListener itemClickListener;

    public interface OnTagClickListener {
        void onTagClick(View v, int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout wrapLayout;
        public RelativeLayout tagLayout;
        public TextView iconView;
        public TextView textView;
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

    public ButtonTagAdapter(Context context,
                            List<ButtonTag> tags) {
        this.tags = tags;
        this.context = context;
    }

    public ButtonTagAdapter(Context context,
                            List<ButtonTag> tags,
                            int itemLayoutRes) {
        this.tags = tags;
        this.context = context;
        this.itemLayoutRes = itemLayoutRes;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. With three tags, positions 0 to 2 are items and
        // 3 is the footer; with no tags, the only position, 0, is the footer.
        if ((position + 1) == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    public int getItemLayoutRes() {
        return itemLayoutRes;
    }

    public List<ButtonTag> getTags() {
        return tags;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            // Inflated with no parent; the root is then cast to LinearLayout.
            View itemView = View.inflate(parent.getContext(), itemLayoutRes, null);
            ItemViewHolder vh = new ItemViewHolder(itemView);
            vh.wrapLayout = (LinearLayout) itemView;
            vh.tagLayout = (RelativeLayout) itemView.findViewById(R.id.btn_tag);
            vh.iconView = (TextView) itemView.findViewById(R.id.btn_tag_icon);
            vh.textView = (TextView) itemView.findViewById(R.id.btn_tag_txt);
            return vh;
        } else if (viewType == TYPE_FOOTER) {
            // The footer slot is a plain RelativeLayout that gets its content at bind time.
            RelativeLayout container = new RelativeLayout(context);
            FooterViewHolder fvh = new FooterViewHolder(container);
            return fvh;
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer slot, so the count is never below 1.
        return tags.size() + 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {
        if (holder instanceof ItemViewHolder) {
            try {
                // Here position is below tags.size(), since the last position always maps to the
                // footer holder.
                ButtonTag tag = tags.get(position);
                ItemViewHolder vh = (ItemViewHolder) holder;
                vh.textView.setText(tag.getName());

                // Hot wins over recommended when both flags are set; each badge gets its own
                // background and text.
                if (tag.getIsHot()) {
                    vh.iconView.setVisibility(View.VISIBLE);
                    vh.iconView.setBackgroundResource(R.drawable.ic_topic_icon_hot);
                    vh.iconView.setText(context.getResources().getString(R.string.topic_icon_txt_hot));
                } else if (tag.getIsRecommend()) {
                    vh.iconView.setVisibility(View.VISIBLE);
                    vh.iconView.setBackgroundResource(R.drawable.ic_topic_icon_recommend);
                    vh.iconView.setText(context.getResources().getString(R.string.topic_icon_txt_recommend));
                } else {
                    // Hidden explicitly because holders are reused and may still show a badge from
                    // an earlier tag.
                    vh.iconView.setVisibility(View.GONE);
                }

                // A new listener is set on every bind, so the reported position matches the tag
                // just bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onTagClick(((ItemViewHolder) holder).itemView, position);
                        }
                    }
                });
            } catch (Exception e) {
            }
        } else if (holder instanceof FooterViewHolder) {
            // Each footer view is detached from any previous container first, because a view can
            // be added to only one container.
            ((FooterViewHolder) holder).footerContainer.removeAllViews();
            for (View v : footerViews) {
                if (v.getParent() instanceof ViewGroup) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                ((FooterViewHolder) holder).footerContainer.addView(v);
            }
        }
    }

    /**
     * Applies only to holders created afterwards; existing item views keep the layout they were
     * inflated with.
     */
    public void setItemLayoutRes(int layoutRes) {
        this.itemLayoutRes = layoutRes;
    }

    public void setOnItemClickListener(OnTagClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Footer changes appear the next time the footer slot is bound; the adapter does not notify
     * the RecyclerView.
     */
    public void addFooterView(View v) {
        footerViews.add(v);
    }

    public void setTags(List<ButtonTag> tags) {
        this.tags = tags;
    }

    public void removeFooterView(View v) {
        footerViews.remove(v);
    }
}
