/*
 * Renders a list of ButtonTag values as selectable labels, followed by one footer row for caller
 * views. Each bind draws the tag's name, with the name "0" replaced by a fixed label, and a green
 * or grey style taken from getIsCur. A tap reports the row view and its bind-time position to the
 * OnTagClickListener. The adapter never changes which tag is current, so the caller updates isCur
 * and calls a notify method to restyle the labels.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.model.ButtonTag;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class MoneySelectItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private Context context;
    private List<ButtonTag> tags = new ArrayList<ButtonTag>();
    private OnTagClickListener itemClickListener;
    private List<View> footerViews = new ArrayList<View>();
    /**
     * The layout must contain a TextView with id txt. A change applies only to holders created
     * afterwards.
     */
    private int layoutId = R.layout.item_money_select;

    @Override
    public int getItemViewType(int position) {
        // Example: 4 tags give 5 rows, and position 4 is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Returns the list the adapter reads, not a copy.
     */
    public List<ButtonTag> getTags() {
        return tags;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer row.
        return tags.size() + 1;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            // With a null root, the layout_ attributes on the inflated root are not resolved
            // against the RecyclerView.
            View view = android.view.View.inflate(parent.getContext(), layoutId, null);
            final ItemViewHolder holder = new ItemViewHolder(view);
            holder.label = (TextView) view.findViewById(R.id.txt);
            return holder;
        } else if (viewType == TYPE_FOOTER) {
            RelativeLayout layout = new RelativeLayout(context);
            return new FooterViewHolder(layout);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ItemViewHolder) {
            // Any exception thrown while binding a row is caught and ignored, so that row keeps
            // what it showed before.
            try {
                ButtonTag tag = tags.get(position);
                ItemViewHolder holder = (ItemViewHolder) viewHolder;

                // A name of "0" is shown as a fixed label instead of the digit.
                if (tag.getName().equals("0")) {
                    holder.label.setText("其它");
                } else {
                    holder.label.setText(tag.getName());
                }

                // The current tag gets green text and a green border; every other tag gets grey.
                if (tag.getIsCur()) {
                    holder.label.setTextColor(context.getResources().getColor(R.color.color_00B333));
                    holder.label.setBackgroundResource(R.drawable.background_btn_green_border);
                } else {
                    holder.label.setTextColor(context.getResources().getColor(R.color.color_333333));
                    holder.label.setBackgroundResource(R.drawable.background_btn_grey_border);
                }

                holder.label.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // position is the index captured at bind time, which callers use to
                            // index tags.
                            itemClickListener.onTagClick(((ItemViewHolder) viewHolder).itemView, position);
                        }
                    }
                });
            } catch (Exception e) {

            }
        } else if (viewHolder instanceof FooterViewHolder) {
            // Each view is detached from a previous parent first, because addView throws for a
            // view that already has one.
            for (View view : footerViews) {
                // a footer view can only have one parent
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
                ((FooterViewHolder) viewHolder).container.addView(view);
            }
        }
    }

    public void setOnItemClickListener(OnTagClickListener l) {
        itemClickListener = l;
    }

    public void addFooterView(View v) {
        footerViews.add(v);
    }

    public void removeFooterView(View v) {
        footerViews.remove(v);
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Replaces the list reference without notifying; the caller must call a notify method.
     */
    public void setTags(List<ButtonTag> tags) {
        this.tags = tags;
    }

    /**
     * Uses the default item_money_select layout.
     */
    public MoneySelectItemAdapter(Context context, List<ButtonTag> tags) {
        this.tags = tags;
        this.context = context;
    }

    /**
     * Uses a caller-chosen layout, which must contain the txt id.
     */
    public MoneySelectItemAdapter(Context context, List<ButtonTag> tags, int layoutId) {
        this.tags = tags;
        this.context = context;
        this.layoutId = layoutId;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;

        public FooterViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView;
        }
    }

    public interface OnTagClickListener {
        public void onTagClick(View v, int position);
    }
}
