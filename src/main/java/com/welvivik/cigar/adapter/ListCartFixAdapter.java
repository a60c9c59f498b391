/*
 * Shows cart items in a RecyclerView, each with a quantity stepper and a computed line total,
 * followed by one trailing footer row that hosts views given to addFooterView. Each bind fills an
 * item holder from its CartItem, rewires the minus and add buttons, and replaces the holder's
 * TextWatcher on the count text. The buttons change buy_num on the CartItem, write it into the
 * count text and notify the OnCartChangeListener. The watcher then refreshes the button images,
 * count hint and total from that text. The context must be an Activity, because it is cast to one
 * for dialogs and dp conversion.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.model.CartItem;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListCartFixAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called with a null view after each successful quantity change.
     */
    public OnCartChangeListener changeListener;
    private Context context;
    private List<CartItem> items = new ArrayList<>();
    private List<View> footerViews = new ArrayList<>();
    /**
     * Controls whether the quantity button row is visible. Only the constructor that takes a
     * boolean changes it from true.
     */
    private boolean showButtons = true;
    private int layoutResId = R.layout.item_list_order_cart;
    private OnCartItemClickListener itemClickListener;

    public ListCartFixAdapter(Context context, List<CartItem> items) {
        this.items = items;
        this.context = context;
    }

    private final static int TYPE_FOOTER = 1;
    private final static int TYPE_ITEM = 0;

    public int getLayoutResId() {
        return layoutResId;
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void setOnChangeListener(final OnCartChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer row, so with 2 items positions 0 and 1 are items and 2
        // is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty cart still yields a count of 1.
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final CartItem cartItem = items.get(position);
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            com.bumptech.glide.Glide.with(context).load(cartItem.getLitpic()).centerCrop()
                    .crossFade().placeholder(R.drawable.ic_loading_default).error(R.drawable.ic_loading_default).into(itemHolder.pictureView);
            itemHolder.titleText.setText(cartItem.getTitle());
            itemHolder.priceText.setText("￥" + cartItem.getPrice());
            itemHolder.buttonWrap.setVisibility(showButtons ? View.VISIBLE : View.GONE);
            // The old watcher is removed before setText. On a recycled holder it would otherwise
            // fire for the new text using the previous item's CartItem.
            if (itemHolder.countWatcher != null) {
                itemHolder.countText.removeTextChangedListener(itemHolder.countWatcher);
            }
            itemHolder.countText.setText("" + cartItem.getBuy_num());
            // Initial button images follow buy_num: minus is disabled at 1 or below, and add is
            // disabled once buy_num reaches goods_num.
            itemHolder.minusButton.setBackground(context.getResources().getDrawable
                    (cartItem.getBuy_num() > 1 ? R.drawable.ic_btn_minus : R.drawable.ic_btn_minus_disable));
            itemHolder.addButton.setBackground(context.getResources().getDrawable
                    (cartItem.getBuy_num() < cartItem.getGoods_num() ? R.drawable.ic_btn_add : R.drawable.ic_btn_add_disable));
            itemHolder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The displayed count, not buy_num, decides whether decreasing is allowed. At
                    // 1 or below a tip dialog is shown and nothing changes.
                    int currentCount = Integer.valueOf(itemHolder.countText.getText().toString());
                    if (currentCount <= 1) {
                        new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "已经是最少数量了", true);
                    } else {
                        // Changing buy_num and then writing it into countText fires the watcher
                        // added below, which redraws the buttons, hint and total.
                        cartItem.setBuy_num(cartItem.getBuy_num() - 1);
                        itemHolder.countText.setText("" + cartItem.getBuy_num());
                        if (changeListener != null) {
                            changeListener.onCartChanged(null);
                        }
                    }
                }
            });
            itemHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currentCount = Integer.valueOf(itemHolder.countText.getText().toString());
                    // Increasing stops at goods_num. For goods_num 5 and a shown count of 5, only
                    // the tip dialog appears.
                    if (currentCount >= cartItem.getGoods_num()) {
                        new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "已经是最大数量了", true);
                    } else {
                        cartItem.setBuy_num(cartItem.getBuy_num() + 1);
                        itemHolder.countText.setText("" + cartItem.getBuy_num());
                        if (changeListener != null) {
                            changeListener.onCartChanged(null);
                        }
                    }
                }
            });
            itemHolder.countWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Recomputes from the text just set. With price 50, count 3 and shipping_fee
                    // 10, the total shows 50*3+10 = 160.
                    int currentCount = Integer.valueOf(itemHolder.countText.getText().toString());
                    itemHolder.minusButton.setBackground(context.getResources().getDrawable
                            (currentCount > 1 ? R.drawable.ic_btn_minus : R.drawable.ic_btn_minus_disable));
                    itemHolder.addButton.setBackground(context.getResources().getDrawable
                            (currentCount < cartItem.getGoods_num() ? R.drawable.ic_btn_add : R.drawable.ic_btn_add_disable));
                    itemHolder.countHintText.setText("购买数量:x " + currentCount);
                    itemHolder.totalPriceText.setText("￥" + (cartItem.getPrice() * currentCount + cartItem.getShipping_fee()));
                }
            };
            // Attached after the initial setText above, so the starting hint and total are set
            // directly below rather than by the watcher.
            itemHolder.countText.addTextChangedListener(itemHolder.countWatcher);
            // Both check boxes are hidden on every bind, so this adapter shows no selection or
            // delete marking.
            itemHolder.selectBox.setVisibility(View.GONE);
            itemHolder.deleteCheckBox.setVisibility(View.GONE);
            itemHolder.countHintText.setText("购买数量:x " + cartItem.getBuy_num());
            itemHolder.totalPriceText.setText("￥" + (cartItem.getPrice() * cartItem.getBuy_num() + cartItem.getShipping_fee()));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemHolder.pictureView.getLayoutParams();
            // Sets left and bottom margins of 12 dp on the picture, reapplied on each bind to its
            // existing RelativeLayout params.
            params.setMargins(DisplayUtils.dpToPx((Activity) context, 12), 0, 0, DisplayUtils.dpToPx((Activity) context, 12));
            itemHolder.pictureView.setLayoutParams(params);
            itemHolder.wrapLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this holder was bound.
                    if (itemClickListener != null) itemClickListener.onCartItemClick(v, position);
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            // A View has only one parent, so each footer view is detached from where it was before
            // being added to this footer container.
            for (View view : footerViews) {
                ViewGroup parent = (ViewGroup) (view.getParent());
                if (parent != null) {
                    parent.removeView(view);
                }
                ((FooterViewHolder) holder).container.addView(view);
            }
        }
    }

    public void setOnItemClickListener(OnCartItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void addFooterView(View view) {
        footerViews.add(view);
    }

    /**
     * Same as the two-argument constructor, but also sets whether the quantity buttons are shown.
     */
    public ListCartFixAdapter(Context context, List<CartItem> items, boolean showButtons) {
        this.items = items;
        this.context = context;
        this.showButtons = showButtons;
    }

    /**
     * Same as the two-argument constructor, but with another item layout, which must contain every
     * id looked up in onCreateViewHolder.
     */
    public ListCartFixAdapter(Context context, List<CartItem> items, int layoutResId) {
        this.items = items;
        this.context = context;
        this.layoutResId = layoutResId;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_ITEM) {
            final View view = View.inflate(viewGroup.getContext(), layoutResId, null);
            ItemViewHolder holder = new ItemViewHolder(view);
            holder.wrapLayout = (RelativeLayout) view.findViewById(R.id.wrap);
            holder.selectBox = (CheckBox) view.findViewById(R.id.check);
            holder.pictureView = (ImageView) view.findViewById(R.id.pic);
            holder.titleText = (TextView) view.findViewById(R.id.title);
            holder.priceText = (TextView) view.findViewById(R.id.price);
            // countText holds the quantity shown between the buttons. It is the value that both
            // click handlers and the watcher parse as an integer.
            holder.countText = (TextView) view.findViewById(R.id.btn_txt);
            holder.minusButton = view.findViewById(R.id.btn_minus);
            holder.addButton = view.findViewById(R.id.btn_add);
            holder.countHintText = (TextView) view.findViewById(R.id.count_hint);
            holder.totalPriceText = (TextView) view.findViewById(R.id.price_count);
            holder.deleteCheckBox = (CheckBox) view.findViewById(R.id.checkDel);
            holder.buttonWrap = (ViewGroup) view.findViewById(R.id.btn_wrap);
            return holder;
        } else if (viewType == TYPE_FOOTER) {
            RelativeLayout container = new RelativeLayout(context);
            return new FooterViewHolder(container);
        }
        // Only the two types from getItemViewType arrive here, so this null is not reached through
        // it.
        return null;
    }

    public void removeFooterView(View view) {
        // Only drops the view from the list read on the next footer bind.
        footerViews.remove(view);
    }


    public interface OnCartItemClickListener {
        void onCartItemClick(View view, int position);
    }


    public interface OnCartChangeListener {
        void onCartChanged(View view);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout wrapLayout;
        public CheckBox selectBox;
        public ImageView pictureView;
        public TextView titleText;
        public TextView priceText;
        public TextView countText;
        public View minusButton, addButton;
        public TextView countHintText;
        public TextView totalPriceText;
        public ViewGroup buttonWrap;
        public CheckBox deleteCheckBox;
        /**
         * The watcher currently attached to countText, kept so that the next bind can remove it.
         */
        public TextWatcher countWatcher;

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
