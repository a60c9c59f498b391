/*
 * Binds each Order to a list row. getView inflates the row and caches its views on first use. It
 * then compares the logged-in user with the order's seller to choose which party to show and which
 * OrderActions button set to bind. It fills a nested list of the order's goods and writes a total
 * line with item count, payment and shipping. The status text is set after the guarded block, so
 * it is updated even when that block fails part way.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.CartItem;
import com.welvivik.cigar.model.Goods;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.OrderActions;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表 Adapter
 *
 */
public class OrderAdapter extends ArrayAdapter<Order> {

    /**
     * The same list object handed to the ArrayAdapter constructor; getView reads each row's order
     * from it.
     */
    private List<Order> orders = new ArrayList<>();
    private BaseActivity activity;
    private LayoutInflater inflater;

    public OrderAdapter(Activity activity, List<Order> objects) {
        super(activity, 0, objects);
        this.orders = objects;
        this.activity = (BaseActivity) activity;
        this.inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Order order = orders.get(position);
        View v = convertView;
        OrderHolder holder;

        // Views are looked up only for a fresh view; a recycled view supplies its OrderHolder
        // through the tag.
        if (v == null) {
            v = inflater.inflate(R.layout.item_list_order, null);

            holder = new OrderHolder();
            holder.wrap = (ViewGroup) v.findViewById(R.id.wrap);
            holder.avatar = (ImageView) v.findViewById(R.id.user_ic);
            holder.user = (TextView) v.findViewById(R.id.user);
            holder.state = (TextView) v.findViewById(R.id.state);
            holder.freight = (TextView) v.findViewById(R.id.freight);
            holder.cartList = (RecyclerView) v.findViewById(R.id.cartItemList);

            holder.btn1 = (TextView) v.findViewById(R.id.btn1);
            holder.btn2 = (TextView) v.findViewById(R.id.btn2);
            holder.btnColor = (TextView) v.findViewById(R.id.btn_color);

            v.setTag(holder);

        }

        holder = (OrderHolder) v.getTag();

        try {
            // Any exception in this block, such as a missing current user, skips the rest of the
            // bindings; the status switch below still runs.
            BaseApplication baseApplication = (BaseApplication) activity.getApplication();
            //获取当前登陆用户
            if (baseApplication.getCurrentUser().getId() == order.getSeller_uid()) {
                // 当前用户为卖家，显示买家
                holder.avatar.setImageResource(R.drawable.ic_buyer);

                // When the current user id equals the order's seller_uid, the row shows the buyer,
                // with an empty name if there is no buyer object.
                holder.user.setText(order.getBuyer() != null ? order.getBuyer().getNickname() : "");

                OrderActions.bindBuyerButtons(activity, order, holder.btn1, holder.btn2, holder.btnColor);
            } else {
                // 当前用户为买家，显示卖家
                holder.avatar.setImageResource(R.drawable.ic_saler);

                // Otherwise it shows the seller, again with an empty name when the seller is null.
                holder.user.setText(order.getSeller() != null ? order.getSeller().getNickname() : "");

                OrderActions.bindSellerButtons(activity, order,
                        holder.btn1, holder.btn2,
                        holder.btnColor);
            }

            // Avatar and name share one action: contacting the counterparty of this order.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderActions.contactCounterparty(activity, order);
                }
            });

            holder.user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderActions.contactCounterparty(activity, order);
                }
            });

            // 商品列表
            try {
                // The goods list gets a new LinearLayoutManager and adapter on each bind, with
                // nested scrolling off so it moves with the outer list.
                holder.cartList.setHasFixedSize(true);
                holder.cartList.setNestedScrollingEnabled(false);

                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

                holder.cartList.setLayoutManager(layoutManager);

                // The order's goods are converted with CartItem.valueOf before reaching the fixed
                // cart adapter; tapping any goods entry opens the order detail.
                ListCartFixAdapter listCartAdapter = new ListCartFixAdapter(activity
                        , CartItem.valueOf(order.getGoodsList()), false);
                listCartAdapter.setOnItemClickListener(new ListCartFixAdapter.OnCartItemClickListener() {
                    @Override
                    public void onCartItemClick(View v, int position) {
                        ActivityNavigator.openOrderDetail(activity, order.getId());
                    }
                });
                holder.cartList.setAdapter(listCartAdapter);
            } catch (Exception e) {
                // On failure the adapter is cleared so a recycled row does not show the goods of
                // the previous order.
                holder.cartList.setAdapter(null);
            }

            // The counts are summed across all goods: quantities 2 and 3 give "共5件商品".
            int goodsNumCount = 0;
            for (Goods goods : order.getGoodsList()) {
                goodsNumCount += goods.getGoods_number();
            }

            // Pay money 120 and shipping fee 10 give "合计: ￥120 (含运费10)"; the pay amount is shown
            // as is, with the fee only quoted inside it.
            holder.freight.setText("共" + goodsNumCount + "件商品 合计: ￥" + order.getPay_money() + " (含运费" + order.getShipping_fee() + ")");

            holder.wrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openOrderDetail(activity, order.getId());
                }
            });


        } catch (Exception e) {

        }
        // Status 1 and any status not listed show an empty state text.
        switch (order.getOrder_status()) {

            case 0:
                holder.state.setText("买家未付款");
                break;
            case 1:
                holder.state.setText("");
                break;
            case 2:
                holder.state.setText("交易关闭");
                break;
            case 3:
                holder.state.setText("退款/退货中");
                break;
            case 4:
                holder.state.setText("退款/退货中");
                break;
            case 5:
                holder.state.setText("卖家未发货");
                break;
            case 6:
                holder.state.setText("卖家已发货");
                break;
            case 7:
                holder.state.setText("交易完成");
                break;
            default:
                holder.state.setText("");
                break;
        }

        return v;
    }

    /**
     * Inner holder for one order row, created only in getView and kept as the row view's tag.
     */
    class OrderHolder {
        ViewGroup wrap;
        ImageView avatar;
        TextView user;
        TextView state;
        TextView freight;
        RecyclerView cartList;

        TextView btn1;
        TextView btn2;
        TextView btnColor;
    }

}
