/*
 * Renders each cart item as a list row with a thumbnail, title, unit price, a quantity stepper and
 * a running line total, and turns taps into cart changes. In normal mode a row's checkbox shows
 * the purchase selection; in edit mode a second checkbox shows the delete selection, and tapping
 * the row toggles whichever flag is active. The minus and plus buttons change the item's buy count
 * locally, send the change through OrderApi, then call the OnCartItemListener so the host can
 * recompute totals. Rows are recycled through CartViewHolder, whose stored TextWatcher keeps the
 * stepper icons, hint and total in step with the displayed count.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.CartItem;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.ui.utils.CigarApi3.OrderApi;
import com.welvivik.cigar.ui.utils.CigarApi3.OrderCallback;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends ArrayAdapter<CartItem> {

    /**
     * Host activity, cast from the constructor's Activity; it supplies Glide's lifecycle, the
     * resources for the stepper icons and the parent for every TipDialog.
     */
    private BaseActivity activity;
    private LayoutInflater inflater;

    /**
     * Called after each count change with a null view and after each row tap with the tapped row;
     * it may stay null, and every call site checks for that.
     */
    public OnCartItemListener listener;

    /**
     * Chooses which checkbox a row shows and which item flag a row tap flips; changing it takes
     * effect only when rows are next bound.
     */
    private boolean editMode = false;

    /**
     * The context must be a BaseActivity, since it is cast to one here; any other Activity throws
     * ClassCastException.
     */
    public CartAdapter(Activity context, List<CartItem> objects) {
        super(context, 0, objects);
        this.items = objects;
        this.activity = (BaseActivity) context;
        this.inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Field initializers run before the constructor body, so this empty list is replaced by the
     * list passed in; rows are read from that same list by position.
     */
    private List<CartItem> items = new ArrayList<>();

    /**
     * Caches one row's views so findViewById runs once per inflated row; countWatcher remembers
     * the watcher attached to btnText so a recycled row can detach the previous item's watcher.
     */
    class CartViewHolder {
        RelativeLayout wrap;
        CheckBox checkBox;
        CheckBox deleteCheck;
        ImageView pic;
        TextView title;
        TextView price;
        View minusBtn;
        TextView btnText;
        View addBtn;
        ViewGroup btnWrap;
        TextView countHint;
        TextView priceCount;
        TextWatcher countWatcher;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CartItem cartItem = items.get(position);

        // Views are inflated and looked up only for a new row; a recycled convertView already
        // carries its holder as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_order_cart, null);
            CartViewHolder holder = new CartViewHolder();
            holder.wrap = (RelativeLayout) convertView.findViewById(R.id.wrap);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            holder.pic = (ImageView) convertView.findViewById(R.id.pic);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.minusBtn = convertView.findViewById(R.id.btn_minus);
            holder.btnText = (TextView) convertView.findViewById(R.id.btn_txt);
            holder.addBtn = convertView.findViewById(R.id.btn_add);
            holder.countHint = (TextView) convertView.findViewById(R.id.count_hint);
            holder.priceCount = (TextView) convertView.findViewById(R.id.price_count);
            holder.deleteCheck = (CheckBox) convertView.findViewById(R.id.checkDel);

            holder.btnWrap = (ViewGroup) convertView.findViewById(R.id.btn_wrap);
            convertView.setTag(holder);
        }

        final CartViewHolder holder = (CartViewHolder) convertView.getTag();

        // Each mode hides the other checkbox, so a recycled row never shows both; the two flags
        // are separate, so picking items for purchase and for deletion don't affect each other.
        if (editMode) {
            holder.checkBox.setVisibility(View.GONE);
            holder.deleteCheck.setVisibility(View.VISIBLE);
            holder.deleteCheck.setChecked(cartItem.isCheckDel());
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.deleteCheck.setVisibility(View.GONE);
            holder.checkBox.setChecked(cartItem.isCheck());
        }

        com.bumptech.glide.Glide.with(activity).load(cartItem.getLitpic()).centerCrop().crossFade().placeholder(R.drawable.ic_loading_default).error(R.drawable.ic_loading_default).into(holder.pic);

        holder.title.setText(cartItem.getTitle());
        holder.price.setText("￥" + cartItem.getPrice());

        boolean isOrderPage = editMode;
        holder.btnWrap.setVisibility(View.VISIBLE);

        // The watcher left from the previous binding holds the old item; detaching it before
        // setText keeps it from firing here and computing icons and total with the old item's
        // price and stock.
        if (holder.countWatcher != null) {
            holder.btnText.removeTextChangedListener(holder.countWatcher);
        }
        holder.btnText.setText(cartItem.getBuy_num() + "");
        // Minus looks enabled above 1 and plus below the stock in goods_num; with buy_num 5 and
        // goods_num 5 the plus shows its disabled icon.
        holder.minusBtn.setBackground(activity.getResources().getDrawable(cartItem.getBuy_num() > 1 ? R.drawable.ic_btn_minus : R.drawable.ic_btn_minus_disable));
        holder.addBtn.setBackground(activity.getResources().getDrawable(cartItem.getBuy_num() < cartItem.getGoods_num() ? R.drawable.ic_btn_add : R.drawable.ic_btn_add_disable));

        holder.minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the displayed count, which was last written from buy_num, so the two
                // agree; at 1 a tip dialog is shown instead of a decrement.
                if (Integer.valueOf(holder.btnText.getText().toString()) <= 1) {
                    new TipDialog(activity).showMessage(R.drawable.ic_alert_white, "已经是最少数量了", true);
                } else {
                    // The item and the label change before the request is sent, so the row updates
                    // at once; this setText fires the watcher, which refreshes icons, hint and
                    // line total.
                    cartItem.setBuy_num(cartItem.getBuy_num() - 1);
                    holder.btnText.setText(cartItem.getBuy_num() + "");
                    // Asks the server to reduce the cart entry identified by cid by one unit; the
                    // callbacks leave the row as already updated.
                    OrderApi.reduceCart(activity, cartItem.getCid(), 1, new OrderCallback() {
                        @Override
                        public void onResult(Order order) {
                        }

                        @Override
                        public void onResult(ArrayList<Order> orders) {
                        }

                        @Override
                        public void error(String msg) {
                        }

                        @Override
                        public void success(String msg) {
                        }
                    });
                    // The null view lets the listener tell a count change from a row tap.
                    if (null != listener) {
                        listener.onCartChanged(null);
                    }
                }
            }
        });

        holder.addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // goods_num bounds the count from above: at 3 of 3 the tip dialog appears and
                // nothing changes.
                if (Integer.valueOf(holder.btnText.getText().toString()) >= cartItem.getGoods_num()) {
                    new TipDialog(activity).showMessage(R.drawable.ic_alert_white, "已经是最大数量了", true);
                } else {
                    cartItem.setBuy_num(cartItem.getBuy_num() + 1);
                    holder.btnText.setText(cartItem.getBuy_num() + "");
                    OrderApi.addToCart(activity, cartItem.getCid(), 1, new OrderCallback() {
                        @Override
                        public void onResult(Order order) {
                        }

                        @Override
                        public void onResult(ArrayList<Order> orders) {
                        }

                        @Override
                        public void error(String msg) {
                        }

                        @Override
                        public void success(String msg) {
                        }
                    });
                    if (null != listener) {
                        listener.onCartChanged(null);
                    }
                }
            }
        });

        // A fresh watcher per binding closes over this row's item and holder; it is attached only
        // after the count text was set, so that initial setText does not trigger it.
        holder.countWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The label only ever holds digits written from an int, so parsing it gives the
                // new count.
                int count = Integer.valueOf(holder.btnText.getText().toString());
                holder.minusBtn.setBackground(activity.getResources().getDrawable(count > 1 ? R.drawable.ic_btn_minus : R.drawable.ic_btn_minus_disable));
                holder.addBtn.setBackground(activity.getResources().getDrawable(count < cartItem.getGoods_num() ? R.drawable.ic_btn_add : R.drawable.ic_btn_add_disable));

                holder.countHint.setText("购买数量:x " + count);
                // Line total is unit price times count plus the item's shipping fee: price 50,
                // count 3 and fee 10 give 160.
                holder.priceCount.setText("￥" + (cartItem.getPrice() * count + cartItem.getShipping_fee()));
            }
        };
        holder.btnText.addTextChangedListener(holder.countWatcher);

        // Because the watcher was attached after the count was written, the first display's hint
        // and total are filled in directly here.
        holder.countHint.setText("购买数量:x " + cartItem.getBuy_num());
        holder.priceCount.setText("￥" + (cartItem.getPrice() * cartItem.getBuy_num() + cartItem.getShipping_fee()));

        // A row tap flips the flag of the current mode and hands the tapped view to the listener;
        // the checkboxes are redrawn only when the list is bound again.
        holder.wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editMode) {
                    cartItem.setCheckDel(!cartItem.isCheckDel());
                } else {
                    cartItem.setCheck(!cartItem.isCheck());
                }

                if (null != listener) {
                    listener.onCartChanged(view);
                }
            }
        });

        return convertView;
    }

    public interface OnCartItemListener {
        void onCartChanged(View view);
    }

    public void setListener(OnCartItemListener listener) {
        this.listener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Marks every item for purchase but leaves delete flags unchanged and does not redraw; the
     * caller refreshes the list to show the ticks.
     */
    public void checkAll() {
        for (CartItem cartItem : items) {
            cartItem.setCheck(true);
        }
    }
}
