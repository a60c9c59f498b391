/*
 * Shows one order fetched by the id passed in the intent. onCreate reads the id; init fetches the
 * order through CigarApi3.OrderApi and stores it in the order field. fillView then picks the
 * seller or buyer variant, and each variant fills the status header, the address and totals block
 * and the goods list, then binds the action buttons through OrderActions. A broadcast receiver
 * registered in onCreate watches for changes to the displayed order: it closes the screen or
 * reloads it through init. The receiver is unregistered from a BaseActivity finish listener. The
 * order field is shared by the fetch callback, the views, the list click handler and the receiver,
 * and it stays null until the first fetch succeeds.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.cigar.adapter.ListCartFixAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.CartItem;
import com.welvivik.cigar.model.Goods;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.OrderActions;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;

public class OrderDetailActivity extends BaseActivity {
    @ViewInject(R.id.title_title)
    private TextView titleText;

    @ViewInject(R.id.name)
    private TextView nameText;

    @ViewInject(R.id.phone)
    private TextView phoneText;

    @ViewInject(R.id.location)
    private TextView locationText;

    @ViewInject(R.id.freight)
    private TextView freightText;

    @ViewInject(R.id.order_number)
    private TextView orderNumberText;

    @ViewInject(R.id.order_time)
    private TextView orderTimeText;

    @ViewInject(R.id.btn1)
    private TextView button1;

    @ViewInject(R.id.btn2)
    private TextView button2;

    @ViewInject(R.id.confirm)
    private TextView confirmButton;

    @ViewInject(R.id.bar_txt_hint)
    private TextView barHintText;

    @ViewInject(R.id.loadableContainer)
    private LoadableContainer loadableContainer;

    @ViewInject(R.id.order_state_pic)
    private ImageView orderStateImage;

    @ViewInject(R.id.order_state)
    private TextView orderStateText;

    @ViewInject(R.id.order_state_tip)
    private TextView orderStateTipText;

    /**
     * Set to this in onCreate before init runs, because init and the API calls cast it to
     * Activity.
     */
    private Context context;
    /**
     * Taken from the "id" intent extra. Zero means the extra was missing, and onCreate then closes
     * the screen instead of fetching.
     */
    private int orderId;
    private Order order;

    /**
     * Also used as the retry action of the loading container and as the receiver's reload path.
     * Each call shows the loading view and fetches the order again by orderId.
     */
    public void init() {
        titleText.setText(getString(R.string.order_detail_title));
        loadableContainer.showLoadingView();
        loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
            @Override
            public void onClick() {
                // Retrying just reruns init, which starts a fresh fetch for the same orderId.
                init();
            }
        });

        CigarApi3.OrderApi.fetchOrder((Activity) context, orderId, new CigarApi3.OrderCallback() {
            @Override
            public void error(String result) {
                // A failed fetch passes the error text to the container's failed state, where the
                // retry listener set above can restart loading.
                loadableContainer.showFailed(result);
            }

            @Override
            public void success(String result) {
            }

            @Override
            public void onResult(Order order) {
                // The new order replaces any earlier one, so a reload after a broadcast refreshes
                // the order the receiver compares against.
                OrderDetailActivity.this.order = order;
                loadableContainer.showLoadingOverlay();
                fillView();
            }

            @Override
            public void onResult(ArrayList<Order> list) {
            }
        });
    }

    /**
     * Compares the current user id with the order's seller uid to choose the layout. Any
     * exception, such as a null current user, is swallowed and leaves the views partly or wholly
     * unfilled.
     */
    private void fillView() {
        try {
            if (mApp.getCurrentUser().getId() == order.getSeller_uid()) {
                showSellerView();
            } else {
                showBuyerView();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Maps order_status to the header icon, title and tip line. Values not listed here, such as 1,
     * leave the header views as the layout defines them.
     */
    private void iniHeaderView() {
        switch (order.getOrder_status()) {
            case 0:
                orderStateImage.setImageResource(R.drawable.ic_order_notpay);
                orderStateText.setText(getString(R.string.order_not_pay));
                try {
                    orderStateTipText.setVisibility(View.VISIBLE);
                    // The over time is attached to the tip view as its tag before the same view is
                    // passed to formatCountdown together with the server time. Any exception is
                    // swallowed and leaves the tip partly set.
                    orderStateTipText.setTag(order.getOver_time());
                    orderStateTipText.setText(getString(R.string.order_overtime_not_pay, DateTimeUtils.formatCountdown(orderStateTipText, order.getServerTime())));
                } catch (Exception e){}
                break;
            case 2:
                orderStateImage.setImageResource(R.drawable.ic_order_close);
                orderStateText.setText(getString(R.string.order_closed));
                orderStateTipText.setVisibility(View.VISIBLE);
                // For a closed order, a pay_status of 0 shows the closed-by-buyer text. Any other
                // pay status shows the closed-with-refund text.
                if (order.getPay_status() == 0) {
                    orderStateTipText.setText(getString(R.string.order_closed_by_buyer));
                } else {
                    orderStateTipText.setText(getString(R.string.order_closed_with_refund));
                }
                break;
            // Statuses 3 and 4 render identically, with the refund title and no tip line.
            case 3:
                orderStateImage.setImageResource(R.drawable.ic_order_service);
                orderStateText.setText(getString(R.string.order_refund));
                orderStateTipText.setVisibility(View.GONE);
                break;
            case 4:
                orderStateImage.setImageResource(R.drawable.ic_order_service);
                orderStateText.setText(getString(R.string.order_refund));
                orderStateTipText.setVisibility(View.GONE);
                break;
            case 5:
                orderStateImage.setImageResource(R.drawable.ic_order_notsend);
                orderStateText.setText(getString(R.string.order_not_send));
                orderStateTipText.setVisibility(View.GONE);
                break;
            case 6:
                orderStateImage.setImageResource(R.drawable.ic_order_notreceive);
                orderStateText.setText(getString(R.string.order_not_receive));
                try {
                    orderStateTipText.setVisibility(View.VISIBLE);
                    // As in the unpaid case, the tag is set before formatCountdown receives the
                    // view. This tip also shows the over time formatted to the minute.
                    orderStateTipText.setTag(order.getOver_time());
                    orderStateTipText.setText(getString(R.string.order_overtime_not_receive,
                            DateTimeUtils.formatCountdown(orderStateTipText, order.getServerTime()),
                            DateTimeUtils.formatDateMinute(order.getOver_time())));
                } catch (Exception e){}
                break;
            case 7:
                orderStateImage.setImageResource(R.drawable.ic_order_finish);
                orderStateText.setText(getString(R.string.order_finish));
                orderStateTipText.setVisibility(View.GONE);
                break;
        }
    }

    // 商家查看自己的订单
    private void showSellerView() {
        iniHeaderView();
        showOrderInfo();

        // 显示按钮操作
        OrderActions.bindBuyerButtons(context, order, button1, button2, confirmButton);
    }

    // 买家查看订单
    private void showBuyerView() {
        iniHeaderView();
        showOrderInfo();

        // 显示按钮操作
        OrderActions.bindSellerButtons(context, order, button1, button2, confirmButton);
    }

    /**
     * Fills the address, contact, order number, time, points, coupon, goods list and totals lines.
     * String concatenation prints "null" for any missing address part.
     */
    private void showOrderInfo() {
        locationText.setText("收货地址: " + order.getProvince() + order.getCity() + order.getAddress());
        nameText.setText("收货人: " + order.getConsignee());
        phoneText.setText(order.getTel());
        orderNumberText.setText("订单号: " + order.getSn());
        orderTimeText.setText("交易时间: " + DateTimeUtils.formatDateMinute(order.getAdd_time()));

        // Points are shown only for a finished order (status 7) that returned any. For example,
        // returnIntegral 50 at status 7 shows "获得50积分", but the same order at status 6 hides the
        // row.
        if (order.getReturnIntegral() > 0 && order.getOrder_status() == 7) {
            findViewById(R.id.points_get_wrap).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.points_get)).setText("获得" + order.getReturnIntegral() + "积分");
        } else {
            findViewById(R.id.points_get_wrap).setVisibility(View.GONE);
        }

        if (order.getCouponData() != null) {
            // The coupon line is built from the coupon's money and use_cond. For example, money 10
            // and use_cond 100 give "-￥10(满100减10券)".
            findViewById(R.id.card_wrap).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.card)).setText("-￥" + order.getCouponData().getMoney() + "(满" + order.getCouponData().getUse_cond() + "减" + order.getCouponData().getMoney() + "券)");
        } else {
            findViewById(R.id.card_wrap).setVisibility(View.GONE);
        }

        initCartList();

        // Totals the quantities of all goods, so lines with 2 and 3 units give "共5件商品". A null
        // goods list makes this loop throw, and fillView's catch then stops before the totals line
        // is set.
        int count = 0;
        for (Goods goods : order.getGoodsList()) {
            count += goods.getGoods_number();
        }

        freightText.setText("共" + count + "件商品 合计: ￥" + order.getPay_money() + " (含运费" + order.getShipping_fee() + ")");
    }

    /**
     * Builds the goods list with a non-clickable-style adapter over CartItem.valueOf of the
     * order's goods. Any exception during setup is swallowed and leaves the list without an
     * adapter.
     */
    private void initCartList() {
        RecyclerView listView = (RecyclerView) findViewById(R.id.cartItemList);

        try {
            listView.setHasFixedSize(true);
            listView.setNestedScrollingEnabled(false);
            listView.setLayoutManager(new LinearLayoutManager(context));

            ListCartFixAdapter adapter = new ListCartFixAdapter(context, CartItem.valueOf(order.getGoodsList()), false);
            adapter.setOnItemClickListener(new ListCartFixAdapter.OnCartItemClickListener() {
                @Override
                public void onCartItemClick(View view, int position) {
                    // The click position indexes the same goods list the adapter was built from.
                    Goods goods = order.getGoodsList().get(position);
                    // Switching on a null String throws NullPointerException, so goods without a
                    // contype are ignored here first.
                    if (goods.getContype() == null) {
                        return;
                    }

                    // Only contype "2" (trade detail) and "7" (auction detail) open another
                    // screen. The other listed values and any unknown value do nothing.
                    switch (goods.getContype()) {
                        case "4":
                            break;
                        case "5":
                            break;
                        case "3":
                            break;
                        case "2":
                            ActivityNavigator.openTradeDetailById(context, goods.getGoods_id());
                            break;
                        case "7":
                            ActivityNavigator.openAuctionDetailById(context, goods.getGoods_id());
                            break;
                        case "1":
                            break;
                    }
                }
            });
            listView.setAdapter(adapter);

        } catch (Exception e) {

        }
    }

    /**
     * Kept so the finish listener added in onCreate can unregister the same instance.
     */
    OrderReceiver receiver;

    private void registerReceiver(Activity mActivity) {
        receiver = new OrderReceiver();
        IntentFilter filter = new IntentFilter("com.welvivik.cigar.topicStateChange.broadcast");
        // On API 33 and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from
        // within the app. Older versions use the two-argument form, which has no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(receiver, filter);
        }
    }

    protected class OrderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // A missing "orderExtraId" reads as 0 and is ignored, as are broadcasts that arrive
            // before the first fetch has set order.
            int orderId = extras.getInt("orderExtraId");
            if (orderId == 0 || OrderDetailActivity.this.order == null) {
                return;
            }

            if (orderId == OrderDetailActivity.this.order.getId()) {
                // The decision uses the status of the order already held, before any reload. If
                // that status is 2 or 7 the screen closes; otherwise init fetches the order again.
                if (OrderDetailActivity.this.order.getOrder_status() == 2 || OrderDetailActivity.this.order.getOrder_status() == 7) {
                    finish();
                } else {
                    init();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ViewUtils.inject(this);

        context = this;
        // 获取数据
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which the check below treats as an error.
        orderId = intent.getIntExtra("id", 0);

        // When there is no id, a tip dialog is shown and the activity finishes when it hides. The
        // return skips the fetch, the receiver registration and the finish listener.
        if (orderId == 0) {
            new TipDialog(OrderDetailActivity.this).showMessageWithListener(R.drawable.ic_alert_white, "获取订单信息错误", true, new TipDialog.OnHideListener() {
                @Override
                public void onHide() {
                    finish();
                }
            });
            return;
        }

        init();

        // Registered only after a valid id is known, so broadcasts can refresh or close this
        // screen.
        registerReceiver((Activity) context);

        ((BaseActivity) context).addOnFinishLitener(new BaseActivity.OnFinishListener() {
            @Override
            public void onFinish() {
                // Unregistering an unknown receiver throws, and this catch swallows that case.
                try {
                    if (receiver != null) {
                        context.unregisterReceiver(receiver);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Bound to the title bar's back area through the xUtils OnClick annotation.
     */
    @OnClick(R.id.title_left)
    public void onFinish(View view) {
        finish();
    }
}
