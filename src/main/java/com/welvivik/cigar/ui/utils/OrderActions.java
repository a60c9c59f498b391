/*
 * Maps an order's status to up to three action buttons and carries out the action behind each
 * button. bindBuyerButtons and bindSellerButtons pick labels and listeners from order_status, and
 * for some statuses from pay_status or appraise_status. Each listener keeps the context and order
 * and calls one of the static actions below. An action either opens a screen through
 * ActivityNavigator, or asks for confirmation in an AlertDialog and then calls CigarApi3.OrderApi
 * behind a loading TipDialog. Receipt confirmation refreshes the user through AccountApi and
 * continues in ReceiptCallback. Several actions cast the context to Activity, and confirmReceipt
 * casts it to BaseActivity, so they need a context that really is one.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.model.Refund;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.ArrayList;

public class OrderActions {

    /**
     * The seller's buttons, on an order shown with its buyer (contact the buyer, ship, ...).
     * Sets the text, click listener and visibility of tv1, tv2 and tv3 from order_status. Covered
     * statuses are 0 and 2 to 7. Any other status leaves all three visible, keeping whatever text
     * and listeners an earlier call gave them.
     */
    public static final void bindBuyerButtons(final Context context, final Order order, TextView tv1, TextView tv2,
                                              TextView tv3) {
        // Every call starts from three visible buttons, so binding the same views again for
        // another status does not keep a GONE left by an earlier call; each case then hides only
        // what it does not use.
        tv1.setVisibility(View.VISIBLE);
        tv2.setVisibility(View.VISIBLE);
        tv3.setVisibility(View.VISIBLE);
        // For example, status 6 gives contact and logistics with tv3 hidden; 5 gives contact and
        // ship with tv2 hidden; 3 and 4 give contact, ship and progress; 0 gives contact, cancel
        // and edit price; 7 gives logistics and delete.
        switch (order.getOrder_status()) {
            case 6:
                tv1.setText("联系买家");
                tv1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // contactCounterparty chooses the chat partner from the logged-in user,
                        // not from which bind method set the listener, so here it opens the buyer
                        // when the current user is the order's seller.
                        contactCounterparty(context, order);
                    }
                });
                tv2.setText("查看物流");
                tv2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewLogistics(context, order);
                    }
                });

                tv3.setVisibility(View.GONE);
                break;
            case 5:
                tv1.setText("联系买家");
                tv1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contactCounterparty(context, order);
                    }
                });
                // In status 5 the middle button is hidden and ship sits in tv3, the last slot,
                // while statuses 3 and 4 put ship in tv2.
                tv2.setVisibility(View.GONE);
                tv3.setText("立即发货");
                tv3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shipNow(context, order);
                    }
                });
                break;
            case 4:
                tv1.setText("联系买家");
                tv1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contactCounterparty(context, order);
                    }
                });
                tv2.setText("立即发货");
                tv2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shipNow(context, order);
                    }
                });
                tv3.setText("查看进度");
                tv3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewProgress(context, order);
                    }
                });
                break;
            // Status 3 binds the same three buttons with the same actions as status 4.
            case 3:
                tv1.setText("联系买家");
                tv1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contactCounterparty(context, order);
                    }
                });
                tv2.setText("立即发货");
                tv2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shipNow(context, order);
                    }
                });
                tv3.setText("查看进度");
                tv3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewProgress(context, order);
                    }
                });
                break;
            case 0:
                tv1.setText("联系买家");
                tv1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contactCounterparty(context, order);
                    }
                });
                tv2.setText("取消订单");
                tv2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmCancel(context, order);
                    }
                });
                tv3.setText("修改价格");
                tv3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // editPrice receives the whole order, not just its id, unlike shipNow.
                        editPrice(context, order);

                    }
                });
                break;
            case 2:
                // Status 2 splits on pay_status: 0 leaves a single delete button; any other value,
                // for example 1, shows contact and progress with tv2 hidden.
                if (order.getPay_status() == 0) {
                    tv1.setText("删除订单");
                    tv1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            confirmDelete(context, order);
                        }
                    });

                    tv2.setVisibility(View.GONE);
                    tv3.setVisibility(View.GONE);
                } else {
                    tv1.setText("联系买家");
                    tv1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            contactCounterparty(context, order);
                        }
                    });
                    tv2.setVisibility(View.GONE);
                    tv3.setText("查看进度");
                    tv3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            viewProgress(context, order);
                        }
                    });
                }

                break;
            // Status 7 offers logistics and delete only; the rating button exists on the other
            // side only.
            case 7:
                tv1.setText("查看物流");
                tv1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewLogistics(context, order);
                    }
                });
                tv2.setText("删除订单");
                tv2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDelete(context, order);
                    }
                });
                tv3.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The buyer's buttons, on an order shown with its seller (pay, confirm receipt, ...).
     * Has the same contract as bindBuyerButtons, including the reset to VISIBLE and no change for
     * statuses other than 0 and 2 to 7. Only the labels and actions per status differ.
     */
    public static final void bindSellerButtons(final Context context, final Order order, TextView tv1,
                                               TextView tv2, TextView tv3) {
        tv1.setVisibility(View.VISIBLE);
        tv2.setVisibility(View.VISIBLE);
        tv3.setVisibility(View.VISIBLE);
        // Labels differ from bindBuyerButtons, but the contact buttons in statuses 0, 2, 3, 4 and
        // 5 all call contactCounterparty whatever their text says, so the chat partner is still
        // chosen by comparing the user with seller_uid.
        switch (order.getOrder_status()) {
            case 6:
                tv1.setText("查看物流");
                tv1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewLogistics(context, order);
                    }
                });
                tv2.setText("退款/退货");
                tv2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // applyRefund decides for itself whether the seller form or the buyer edit
                        // screen opens, so this button does not fix which one.
                        applyRefund(context, order);
                    }
                });
                tv3.setText("确认收货");
                tv3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmReceipt(context, order);
                    }
                });
                break;
            case 5:
                tv1.setText("联系客服");
                tv1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contactCounterparty(context, order);
                    }
                });
                tv2.setText("退款");
                tv2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        applyRefund(context, order);
                    }
                });
                tv3.setVisibility(View.GONE);
                break;
            case 4:
                tv1.setText("联系客服");
                tv1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contactCounterparty(context, order);
                    }
                });
                tv2.setVisibility(View.GONE);
                tv3.setText("查看进度");
                tv3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewProgress(context, order);
                    }
                });

                break;

            case 3:
                tv1.setText("联系卖家");
                tv1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contactCounterparty(context, order);
                    }
                });
                tv2.setVisibility(View.GONE);
                tv3.setText("查看进度");
                tv3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewProgress(context, order);
                    }
                });
                break;
            case 2:
                // Same pay_status split as on the other side: unpaid status 2 orders only offer
                // delete.
                if (order.getPay_status() == 0) {
                    tv1.setText("删除订单");
                    tv1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            confirmDelete(context, order);
                        }
                    });
                    tv2.setVisibility(View.GONE);
                    tv3.setVisibility(View.GONE);
                } else {
                    tv1.setText("联系客服");
                    tv1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            contactCounterparty(context, order);
                        }
                    });
                    tv2.setVisibility(View.GONE);
                    tv3.setText("查看进度");
                    tv3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            viewProgress(context, order);
                        }
                    });

                }
                break;
            case 0:
                tv1.setText("联系卖家");
                tv1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contactCounterparty(context, order);
                    }
                });
                tv2.setText("取消订单");
                tv2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmCancel(context, order);
                    }
                });
                tv3.setText("立即付款");
                tv3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Payment goes through payNow, which charges the order's pay_money.
                        payNow(context, order);
                    }
                });
                break;
            case 7:
                tv1.setText("查看物流");
                tv1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewLogistics(context, order);
                    }
                });
                tv2.setText("删除订单");
                tv2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDelete(context, order);
                    }
                });
                // The buyer rates a finished order that is not rated yet.
                if (order.getAppraise_status() == 0) {
                    tv3.setText("评价");
                    tv3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openOrderDetail(context, order);
                        }
                    });
                } else {
                    // Any appraise_status other than 0 counts as already rated, leaving only
                    // logistics and delete.
                    tv3.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * A logged-in user opens a chat only when the chosen party is present on the order; a null
     * buyer or seller makes the click do nothing, and a logged-out user gets a tip dialog, which
     * needs context to be an Activity.
     */
    public static final void contactCounterparty(Context context, Order order) {
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        if (application.isLogin()) {
            // When the current user is the seller, the chat partner is the buyer; any other user,
            // buyer or not, is sent to the seller.
            if (order.getSeller_uid() == application.getCurrentUser().getId()) {
                if (order.getBuyer() != null)
                    ActivityNavigator.openChatWithUser(context, order.getBuyer().getUid(), order.getBuyer()
                            .getNickname(), order.getBuyer().getAvatar());
            } else {

                if (order.getSeller() != null)
                    ActivityNavigator.openChatWithUser(context, order.getSeller().getUid(), order.getSeller()
                            .getNickname(), order.getSeller().getAvatar());
            }
        } else {
            TipDialog dialog = new TipDialog((Activity) context);
            dialog.showMessage(R.drawable.ic_alert_white, "请先登录", true);
        }
    }

    /**
     * ReceiptCallback uses this when the user has no pay password; confirm hides the dialog and
     * opens the set-pay-password page, cancel only hides it.
     */
    static void promptPaySetup(final Context context) {
        final AlertDialog dialog = new AlertDialog(context);
        dialog.builder();
        dialog.setMessage("还没有设置支付密码,立即设置？");
        dialog.setNegativeButton(context.getResources().getString(R.string.cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.hide();
            }
        });
        dialog.setPositiveButton(context.getResources().getString(R.string.confirm), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.hide();
                ActivityNavigator.openSetPayPasswordPage(context);
            }
        });
        dialog.show();
    }

    /**
     * Two steps: the confirm dialog first, then, only after the positive button, the delete
     * request with a loading tip that stays up until the request reports back.
     */
    public static final void confirmDelete(final Context context, final Order order) {
        final AlertDialog dialog = new AlertDialog(context);
        dialog.builder();
        dialog.setMessage("确定删除订单吗?");
        dialog.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(context.getString(R.string.confirm), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirm dialog goes away before the loading tip appears and the request
                // starts; each result path dismisses the loading tip before showing its own tip.
                dialog.dismiss();
                final TipDialog loading = new TipDialog((Activity) context)
                        .showMessage(R.drawable.rotate_loading_white, "正在提交", false);
                // Only success and error matter for deleting; both onResult overloads of
                // OrderCallback are left empty.
                CigarApi3.OrderApi.deleteOrder((Activity) context, order.getId(), new CigarApi3.OrderCallback() {

                    @Override
                    public void onResult(ArrayList<Order> orders) {
                    }

                    @Override
                    public void onResult(Order order) {
                    }

                    @Override
                    public void success(String msg) {
                        loading.dismiss();
                        new TipDialog((Activity) context).showMessage(R.drawable.ic_success_white, "订单删除成功", true);

                    }

                    @Override
                    public void error(String msg) {
                        loading.dismiss();
                        // The server's message is shown as is, and the order views are not rebound
                        // here.
                        new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, msg, true);

                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * The amount sent is getPay_money, while the refund path uses getOrder_amount.
     */
    public static final void payNow(Context context, Order order) {
        ArrayList<Order> data = new ArrayList<Order>();
        data.add(order);
        // Pays from the wallet: the pay-password screen sends order.php payorder.
        ActivityNavigator.openPayPasswordMode1(context, order.getId(), order.getPay_money());
    }

    /**
     * Same flow as confirmDelete, with the cancel text and CigarApi3.OrderApi.cancelOrder instead
     * of deleteOrder.
     */
    public static final void confirmCancel(final Context context, final Order order) {
        final AlertDialog dialog = new AlertDialog(context);
        dialog.builder();
        dialog.setMessage("确定取消订单吗?");
        dialog.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(context.getString(R.string.confirm), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final TipDialog loading = new TipDialog((Activity) context)
                        .showMessage(R.drawable.rotate_loading_white, "正在提交", false);
                CigarApi3.OrderApi.cancelOrder((Activity) context, order.getId(), new CigarApi3.OrderCallback() {

                    @Override
                    public void onResult(ArrayList<Order> orders) {
                    }

                    @Override
                    public void onResult(Order order) {
                    }

                    @Override
                    public void success(String msg) {
                        loading.dismiss();
                        new TipDialog((Activity) context).showMessage(R.drawable.ic_success_white, "订单取消成功", true);

                    }

                    @Override
                    public void error(String msg) {
                        loading.dismiss();
                        new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, msg, true);

                    }
                });
            }
        });
        dialog.show();

    }

    public static final void confirmReceipt(final Context context, final Order order) {

        // Confirmation starts with a user refresh; ReceiptCallback.success then decides between
        // the confirm dialog and the pay-password setup prompt. context must be a BaseActivity,
        // because its gson field is read.
        AccountApi.refreshUserInfo(((BaseActivity) context).gson, (Activity) context, new ReceiptCallback(context,
                order));

    }

    public static final void viewLogistics(Context context, Order order) {
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        // A logged-out user gets no feedback here. The web page's address carries the order id and
        // the current user's id as query parameters.
        if (application.isLogin()) {
            ActivityNavigator.openWebPage(context, "http://data.orders.example/app/order_shipping.php?orderid="
                    + order.getId() + "&uid=" + application.getCurrentUser().getId(), "查看物流");
        }

    }

    public static final void applyRefund(Context context, Order order) {
        Refund refund = null;
        ArrayList<Refund> refundList = order.getRefundList();
        // The current user's id decides below whether the seller refund form or the buyer edit
        // screen opens.
        int uid = ((BaseApplication) context.getApplicationContext()).getCurrentUser().getId();
        if (uid == order.getSeller_uid()) {
            if (refundList != null)
                for (Refund refund2 : refundList) {
                    if (refund2.getAction_uid() == uid) {
                        refund = refund2;
                    }
                }
            if (refund == null) {
                // With no refund list or no entry by this user, an empty Refund is passed on
                // instead.
                refund = new Refund();
            }
            // Amount and order id are written onto the chosen refund even when it came from the
            // list, replacing the values it had.
            refund.setOrder_amount(order.getOrder_amount());
            refund.setOrder_id(order.getId());
            ActivityNavigator.openRefundSellerForm(context, refund);

        } else {
            // Same search as in the seller branch; only the screen opened afterwards differs.
            if (refundList != null)
                for (Refund refund2 : refundList) {
                    if (refund2.getAction_uid() == uid) {
                        refund = refund2;
                    }
                }
            if (refund == null) {
                refund = new Refund();
            }
            refund.setOrder_amount(order.getOrder_amount());
            refund.setOrder_id(order.getId());
            // Non-seller users, in practice the buyer, edit their refund request here.
            ActivityNavigator.openRefundBuyerEdit(context, refund);
        }

    }

    public static final void viewProgress(Context context, Order order) {

        // Progress is the order's refund list; the screen gets the whole order.
        ActivityNavigator.openRefundList(context, order);
    }

    public static final void shipNow(Context context, Order order) {

        // Only the order id is passed to the shipping screen.
        ActivityNavigator.openSendOrder(context, order.getId());
    }

    public static final void openOrderDetail(Context context, Order order) {
        ActivityNavigator.openAddRate(context, order);

    }

    public static final void editPrice(Context context, Order order) {
        // The edit-price screen gets the whole order, so it has the current price without another
        // lookup.
        ActivityNavigator.openEditOrderPrice(context, order);
    }

}
