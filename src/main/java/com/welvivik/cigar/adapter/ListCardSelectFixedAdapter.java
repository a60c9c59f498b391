/*
 * Shows a single-choice list of Card discounts in a RecyclerView, followed by one footer row that
 * hosts any views passed to addFooterView. getItemCount reserves the last position for the footer,
 * getItemViewType maps each position to item or footer, and onCreateViewHolder builds the matching
 * holder. Selection state lives in each Card's isCheck value. A click clears it on every card,
 * sets it on the tapped one, redraws the list and then tells the OnCardSelectListener. Footer
 * views are kept in a list and attached to the footer container each time that row is bound.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.model.Card;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListCardSelectFixedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int TYPE_FOOTER = 1;
    private final static int TYPE_ITEM = 0;
    private Context context;
    private List<Card> cards = new ArrayList<>();
    private List<View> footerViews = new ArrayList<>();
    /**
     * Reference to this adapter so the anonymous click listener in onBindViewHolder can call
     * notifyDataSetChanged through it.
     */
    private ListCardSelectFixedAdapter adapter = this;
    private int layoutResId = R.layout.item_card_select;
    private OnCardSelectListener cardSelectListener;

    public ListCardSelectFixedAdapter(Context context, List<Card> cards) {
        this.cards = cards;
        this.context = context;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer. With 3 cards the count is 4, positions 0 to 2 are cards
        // and 3 is the footer; an empty list gives only the footer at 0.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer row, present even when cards is empty.
        return cards.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final Card item = cards.get(position);
            itemViewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every card first leaves exactly one card marked after a click. The
                    // full redraw then updates all check boxes before the listener is told.
                    for (Card it : cards) {
                        it.setIsCheck(0);
                    }
                    item.setIsCheck(1);
                    adapter.notifyDataSetChanged();


                    if (cardSelectListener != null) cardSelectListener.onCardSelected(item);
                }
            });
            // Set in both branches because a recycled holder keeps the check state of the card it
            // showed before.
            if (item.getIsCheck() > 0) {
                itemViewHolder.checkBox.setChecked(true);
            } else {
                itemViewHolder.checkBox.setChecked(false);
            }
            // A money of 0 gets a fixed label. Otherwise the text is built from money and
            // use_cond, so money 10 with use_cond 100 gives 省10元：满100使用.
            if (item.getMoney() == 0) {
                itemViewHolder.discountText.setText("不使用优惠券");
            } else {
                itemViewHolder.discountText.setText("省" + item.getMoney() + "元：满" + item.getUse_cond() + "使用");
            }
        } else if (holder instanceof FooterViewHolder) {
            for (View view : footerViews) {
                // A View can have only one parent, so each footer view is detached from its
                // previous container first; addView would otherwise throw.
                ViewGroup parent = (ViewGroup) (view.getParent());
                if (parent != null) {
                    parent.removeView(view);
                }
                ((FooterViewHolder) holder).container.addView(view);
            }
        }
    }

    public OnCardSelectListener getCardSelectListener() {
        return cardSelectListener;
    }

    public void setCardSelectListener(final OnCardSelectListener listener) {
        this.cardSelectListener = listener;
    }

    public interface OnCardSelectListener {
        void onCardSelected(Card item);
    }

    public void addFooterView(View view) {
        footerViews.add(view);
    }

    /**
     * Only drops the view from the list read on the next footer bind; the container is not changed
     * here.
     */
    public void removeFooterView(View view) {
        footerViews.remove(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_ITEM) {
            final View view = View.inflate(viewGroup.getContext(), layoutResId, null);
            ItemViewHolder holder = new ItemViewHolder(view);
            // The inflated root itself becomes the click target, so the item layout's root must be
            // a ViewGroup.
            holder.itemContainer = (ViewGroup) view;
            holder.discountText = (TextView) view.findViewById(R.id.txt);
            holder.checkBox = (CheckBox) view.findViewById(R.id.check);
            return holder;
        } else if (viewType == TYPE_FOOTER) {
            RelativeLayout container = new RelativeLayout(context);
            return new FooterViewHolder(container);
        }
        // getItemViewType returns only TYPE_ITEM or TYPE_FOOTER, so this null is not reached
        // through it.
        return null;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ViewGroup itemContainer;
        TextView discountText;
        CheckBox checkBox;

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
