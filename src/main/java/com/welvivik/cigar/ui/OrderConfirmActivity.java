/*
 * Shows the cart items being ordered with a delivery address, freight options and discount cards,
 * keeps a running total, and submits the order. onCreate reads the items and seller details from
 * the launching Intent and calls init, which fills the screen and posts a CHECK_CHANGE message.
 * The handler sums the items locally, then asks the server for shipping fee, freight choices and
 * cards; that callback rebuilds both lists, and each path ends in updateTotal. Item edits, freight
 * picks and card picks all post CHECK_CHANGE again, so each change goes through the same
 * recalculation before onSaveClick sends the order.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.cigar.adapter.ListCardSelectFixedAdapter;
import com.welvivik.cigar.adapter.ListCartFixAdapter;
import com.welvivik.cigar.adapter.ListFreightSelectAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Address;
import com.welvivik.cigar.model.Card;
import com.welvivik.cigar.model.CartItem;
import com.welvivik.cigar.model.FreightSelect;
import com.welvivik.cigar.model.Goods;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.OrderActions;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class OrderConfirmActivity extends BaseActivity {

    /**
     * Message code the handler reacts to; messages with any other what value only reach the
     * superclass handler.
     */
    public static final int CHECK_CHANGE = 10;

    /**
     * Replaced in onCreate by the "cartItems" Intent extra; if that is null, onCreate shows an
     * error tip and finishes instead of calling init.
     */
    public ArrayList<CartItem> mCartItems = new ArrayList<CartItem>();
    @ViewInject(R.id.title_title)
    private TextView titleView;
    @ViewInject(R.id.empty_address)
    private ViewGroup emptyAddressLayout;
    @ViewInject(R.id.wrap)
    private ViewGroup addressWrap;
    @ViewInject(R.id.name)
    private TextView nameView;
    @ViewInject(R.id.phone)
    private TextView phoneView;
    @ViewInject(R.id.location)
    private TextView locationView;
    @ViewInject(R.id.message)
    private TextView messageView;

    @ViewInject(R.id.btn1)
    private TextView contactButton;

    @ViewInject(R.id.btn2)
    private TextView secondButton;

    @ViewInject(R.id.confirm)
    private TextView confirmButton;

    @ViewInject(R.id.bar_txt_hint)
    private TextView totalView;

    /**
     * Set to this activity in onCreate and cast back to Activity for the API calls and dialogs.
     */
    private Context context;
    /**
     * Null until a default address is fetched or one comes back in onActivityResult; onSaveClick
     * refuses to submit while it is null.
     */
    private Address address;
    /**
     * Read from the Intent with 0 as default; the contact button only navigates when this is
     * non-zero and both seller strings are present.
     */
    private int goodsId;
    private String sellerNickname;
    private String sellerAvatar;

    Card selectedCard; //选中的优惠卡

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * activity and handles posted messages one at a time on it.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (msg.what == OrderConfirmActivity.CHECK_CHANGE) {

                NetworkUtils.log("CHECK_CHANGE");

                // Example: items (buy_num 2, price 10.0, shipping 5.0) and (buy_num 1, price 3.0,
                // shipping 0.0) give total 23.0 and shippingFeeTmp 5.0.
                float total = 0.f;
                float shippingFeeTmp = 0.f;

                int size = mCartItems.size();
                for (int i = 0; i < size; i++) {
                    CartItem item = mCartItems.get(i);
                    total += item.getBuy_num() * item.getPrice();
                    shippingFeeTmp += item.getShipping_fee();
                }

                // Captured as final so the async callback below can pass the item sum to
                // setupCards.
                final float baseTotal = total;

                // Shows a total from local data at once; the server callback recomputes it when it
                // answers.
                updateTotal(total, shippingFeeTmp);

                CigarApi3.OrderApi.fetchShippingFee((Activity) context, gson, Goods.valueOf(mCartItems), new CigarApi3.ShippingFeeCallback() {
                    @Override
                    public void error(String errorMessage) {

                    }

                    @Override
                    public void onResult(String shipping_fee, ArrayList<Card> cards,
                                              ArrayList<FreightSelect> fi, String categoryName) {
                        // Stays 0 when shipping_fee cannot be parsed as a float, because the
                        // exception is swallowed.
                        float shippingFee = 0;
                        int curPostion = 0;

                        ((TextView)findViewById(R.id.freightnode)).setText("("+categoryName+")");

                        try {
                            shippingFee = Float.valueOf(shipping_fee);
                        } catch (Exception e) {
                        }

                        // The checked index is read from the previous list before it is replaced,
                        // so the user's freight choice carries over by position onto the new list;
                        // with no checked entry, position 0 is used.
                        try {
                            FreightSelect ch = FreightSelect.getCheckFreight(freightSelects);
                            if (ch != null) {
                                curPostion = freightSelects.indexOf(ch);
                            }

                            NetworkUtils.log("curPostion:" + curPostion);

                            freightSelects = fi;
                            FreightSelect.setFreightCheck(freightSelects, curPostion);
                            setupFreight();

                            // Stored in the field before setupCards runs, because setupCards reads
                            // cards rather than taking it as a parameter.
                            OrderConfirmActivity.this.cards = cards;
                            setupCards(baseTotal, shippingFee);
                        } catch (Exception e) {
                        }

                    }

                });
            }
        }
    };
    private ArrayList<Card> cards = new ArrayList<Card>();
    /**
     * Assigned in setupCards and used only to test whether the selected card is still offered.
     */
    private ArrayList<Card> usableCards = new ArrayList<Card>(); // 可以使用的优惠卡
    private ArrayList<FreightSelect> freightSelects = new ArrayList<FreightSelect>();

    /**
     * May run several times: from onCreate, after a default address arrives, and after an address
     * is returned from another screen; each run rebuilds the item adapter and posts a fresh
     * CHECK_CHANGE.
     */
    public void init() {

        titleView.setText(getString(R.string.order_confirm_title));

        contactButton.setVisibility(View.VISIBLE);
        contactButton.setText("联系卖家");
        contactButton.setOnClickListener(new View.OnClickListener()
                                         {
                                             @Override
                                             public void onClick(View view) {
                                                 if (goodsId != 0 && sellerNickname != null && sellerAvatar != null) {
                                                     // Opens a chat about the first goods entry built
                                                     // from the cart items, together with the seller
                                                     // details from the Intent.
                                                     ActivityNavigator.toChat(context, Goods.valueOf(mCartItems).get(0),
                                                             goodsId, sellerNickname, sellerAvatar);
                                                 }
                                             }
                                         }

        );
        secondButton.setVisibility(View.GONE);
        totalView.setVisibility(View.VISIBLE);
        confirmButton.setText("确认订单");

        this.setupCartList();
        // Posted rather than called, so the first recalculation runs after init returns on the
        // handler's thread.
        handler.sendEmptyMessage(OrderConfirmActivity.CHECK_CHANGE);

        // Exactly one of the filled address block and the empty placeholder is left visible.
        if (address != null) {
            addressWrap.setVisibility(View.VISIBLE);
            locationView.setText(address.getProvince() + address.getCity() + address.getAddress());
            nameView.setText(address.getConsignee());
            phoneView.setText(address.getTel());
            emptyAddressLayout.setVisibility(View.GONE);
        } else {
            addressWrap.setVisibility(View.GONE);
            emptyAddressLayout.setVisibility(View.VISIBLE);
        }

        // With no address yet, the default one is requested; its onResult stores it and reruns
        // init, which refreshes the whole screen.
        if (address == null) {
            CigarApi3.AddressApi addressApi = null;
            addressApi.fetchDefaultAddress(this, new CigarApi3.AddressCallback() {
                @Override
                public void success(String message) {

                }

                @Override
                public void error(String errorMessage) {

                }

                @Override
                public void onResult(Address address) {

                    OrderConfirmActivity.this.address = address;
                    OrderConfirmActivity.this.init();
                }

                @Override
                public void onResult(JSONArray array) {

                }
            });
        }

    }

    /**
     * Request codes 91 and 92 are handled the same way: a non-null Serializable "address" from the
     * result extras replaces the current one and init is rerun; other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 91) {
                Address address = (Address) data.getExtras().getSerializable("address");
                if (address != null) {
                    OrderConfirmActivity.this.address = address;
                    OrderConfirmActivity.this.init();
                }
            } else if (requestCode == 92) {
                Address address = (Address) data.getExtras().getSerializable("address");
                if (address != null) {
                    OrderConfirmActivity.this.address = address;
                    OrderConfirmActivity.this.init();
                }
            }
        }
    }

    /**
     * Tapping the filled address block opens the address list to pick another.
     */
    @OnClick(R.id.wrap)
    public void onAddressClick(View v) {

        ActivityNavigator.toAddressList(context);
    }

    /**
     * Tapping the empty placeholder opens the add-address screen.
     */
    @OnClick(R.id.empty_address)
    public void onAddressEmptyClick(View v) {

        ActivityNavigator.toAddressAdd(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_confirm);
        // Injection must follow setContentView so the annotated fields and click handlers bind to
        // views that already exist.
        ViewUtils.inject(this);

        context = this;

        // Unchecked cast: the extra is expected to be a serialized ArrayList of CartItem.
        mCartItems = ((ArrayList<CartItem>) getIntent().getSerializableExtra("cartItems"));

        goodsId = getIntent().getIntExtra("id", 0);
        sellerNickname = getIntent().getStringExtra("nickname");
        sellerAvatar = getIntent().getStringExtra("avatar");

        if (mCartItems != null) {
            this.init();
        } else {
            new TipDialog(this).showMessageWithListener(R.drawable.ic_alert_white, "获取订单信息错误",true, new TipDialog.OnHideListener() {

                @Override
                public void onHide() {
                    OrderConfirmActivity.this.finish();
                }
            });
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Asks for confirmation before leaving; only the positive button finishes the activity.
     */
    @OnClick(R.id.finish)
    public void onFinish(View v) {

        final AlertDialog dialog = new AlertDialog(this);

        dialog.build();
        dialog.setMessage("确定放弃订单吗?");
        dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
        dialog.show();

    }

    /**
     * Without an address, offers to add one instead of submitting; otherwise shows a loading tip
     * and sends the order.
     */
    @OnClick(R.id.confirm)
    public void onSaveClick(View v) {

        if (address == null) {

            final AlertDialog dialog = new AlertDialog(this);

            dialog.build();
            dialog.setMessage("还没有收获地址?");
            dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("马上去添加地址", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ActivityNavigator.toAddressAdd(context);
                }
            });
            dialog.show();

        } else {

            final TipDialog loadingDialog = new TipDialog((Activity) context).showMessage(R.drawable.rotate_loading_white, "正在提交", false);

            // 0 is sent when no card is selected or the selected card's money is not positive;
            // otherwise that card's coupon id is sent.
            int couponGotId = 0;
            if (selectedCard != null && selectedCard.getMoney() > 0) {
                couponGotId = selectedCard.getCouponGotId();
            }

            FreightSelect cur_freight = FreightSelect.getCheckFreight(freightSelects);
            // 0 is sent when no freight option is checked; otherwise the checked option's
            // getShippingFeeCollect value.
            int freightSelectId = 0;
            if (cur_freight != null) {
                freightSelectId = cur_freight.getShippingFeeCollect();
            }

            // The buyer's note comes straight from the message field's current text.
            CigarApi3.OrderApi.addOrderWithFee((Activity) context, address, Goods.valueOf(mCartItems), messageView.getText().toString(), couponGotId, freightSelectId, new CigarApi3.OrderCallback() {
                @Override
                public void success(String message) {

                }

                @Override
                public void error(String errorMessage) {
                    loadingDialog.dismiss();
                    new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, errorMessage, true);
                }

                @Override
                public void onResult(Order order) {

                }

                @Override
                public void onResult(ArrayList<Order> orders) {
                    // 判断是否是领取赠品
                    if (mCartItems.get(0).getContype() == 12) {
                        // The loading tip is reused to show success, and the activity finishes
                        // once it hides.
                        loadingDialog.showMessageWithListener(R.drawable.ic_success_white, "领取成功", true, new TipDialog.OnHideListener() {
                            @Override
                            public void onHide() {
                                OrderConfirmActivity.this.finish();
                            }
                        });
                    } else {
                        // Other orders dismiss the tip, start payment for the first returned order
                        // if any, then close this screen.
                        loadingDialog.dismiss();
                        // The new order is paid at once from the wallet.
                        if (orders.size() > 0) {
                            OrderActions.payNow(context, orders.get(0));
                        }
                        OrderConfirmActivity.this.finish();
                    }

                }

            });

        }

    }

    /**
     * Any change the adapter reports posts CHECK_CHANGE, so the total and server-side fees are
     * recalculated; a setup exception is swallowed and leaves the list empty.
     */
    private void setupCartList() {


        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.cartItemList);
        try {

            recyclerView.setHasFixedSize(true);
            // Nested scrolling is turned off so the list scrolls with its parent instead of on its
            // own.
            recyclerView.setNestedScrollingEnabled(false);

            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            ListCartFixAdapter adapter = new ListCartFixAdapter(context, mCartItems);
            adapter.setOnChangeListener(new ListCartFixAdapter.OnCartChangeListener() {

                @Override
                public void onCartChanged(View view) {

                    handler.sendEmptyMessage(OrderConfirmActivity.CHECK_CHANGE);
                }
            });
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
        }

    }

    /**
     * With at least one card, shows the card area and its pop-up list; with none, hides it and
     * clears the selection. Either way it ends by refreshing the displayed total.
     */
    private void setupCards(final float total, float shippingFee) {

        if (cards != null && cards.size() > 0) {
            // usableCards refers to the same list object as cards, so the blank Card appended next
            // also appears in the adapter built from cards below.
            usableCards = cards;
            Card c = new Card(); // 放在最后一个的优惠卡，手动添加
            usableCards.add(c);
            findViewById(R.id.card_wrap).setVisibility(View.VISIBLE);
            findViewById(R.id.card_wrap).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // The card picker panel is opened here and closed by the close button
                            // or by choosing a card.
                            findViewById(R.id.card_get_wrap).setVisibility(View.VISIBLE);
                        }

                    }
            );

            findViewById(R.id.card_get_close).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            findViewById(R.id.card_get_wrap).setVisibility(View.GONE);
                        }

                    }
            );

            // 设置优惠卡列表.
            final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.card_list);
            try {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));

                ListCardSelectFixedAdapter adapter = new ListCardSelectFixedAdapter(context, cards);
                adapter.setCardSelectListener(new ListCardSelectFixedAdapter.OnCardSelectListener() {
                    @Override
                    public void onCardSelected(Card card) {

                        // The chosen card is stored and CHECK_CHANGE posted, so the saving text
                        // and total are redrawn through the same path.
                        selectedCard = card;
                        handler.sendEmptyMessage(OrderConfirmActivity.CHECK_CHANGE);

                        findViewById(R.id.card_get_wrap).setVisibility(View.GONE);
                    }
                });
                recyclerView.setAdapter(adapter);
            } catch (Exception e) {

            }

        } else {
            findViewById(R.id.card_wrap).setVisibility(View.GONE);
            selectedCard = null;
        }

        // A previous choice is kept only while it is still in the list; otherwise the first card
        // becomes the selection.
        if (cards != null && cards.size() > 0 && !Card.isListContains(usableCards, selectedCard)) {
            selectedCard = cards.get(0);
        }

        updateTotal(total, shippingFee);
    }

    /**
     * Adds the item sum to a fee; a checked freight option's money replaces the passed
     * shippingFee. Example: t 23.0, shippingFee 5.0, checked freight money 8.0 give 31.0; a
     * selected card with money 10.0 then shows 21.0.
     */
    private void updateTotal(float t, float shippingFee) {
        float fees = shippingFee + t;

        FreightSelect curFee = FreightSelect.getCheckFreight(freightSelects);
        if (curFee != null) {
            fees = t + curFee.getMoney();
        }

        // A card whose money is 0 is treated as no discount and shows the no-coupon text.
        if (selectedCard != null && selectedCard.getMoney() != 0) {
            ((TextView) findViewById(R.id.card_first_txt)).setText("省" + selectedCard.getMoney() + "元：满" + selectedCard.getUse_cond() + "使用");
            totalView.setText("合计：￥" + (fees - selectedCard.getMoney()));

        } else {
            ((TextView) findViewById(R.id.card_first_txt)).setText("不使用优惠券");
            totalView.setText("合计：￥" + (fees));
        }

    }

    /**
     * Rebuilt on every server reply with a horizontal list; a pick marks that position checked and
     * posts CHECK_CHANGE, which refetches fees and rebuilds this list.
     */
    private void setupFreight() {

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.freightlist);
        try {

            LinearLayoutManager ll = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(ll);

            ListFreightSelectAdapter adapter = new ListFreightSelectAdapter(context, freightSelects);
            adapter.setOnSelectListener(new ListFreightSelectAdapter.OnFreightSelectListener() {
                @Override
                public void onSelect(int postion, FreightSelect item) {

                    NetworkUtils.log("onItemClick postion:" + postion);
                    FreightSelect.setFreightCheck(freightSelects, postion);
                    handler.sendEmptyMessage(OrderConfirmActivity.CHECK_CHANGE);

                }
            });
            recyclerView.setAdapter(adapter);

        } catch (Exception e) {

        }
    }
}
