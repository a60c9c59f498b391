/*
 * Sets up the three action buttons on a refund screen from the latest refund record and the
 * current user, and carries out the actions those buttons trigger. bindActionButtons first makes
 * every button visible, then picks one of three layouts: the delete action for action statuses 99,
 * 91 and 90; contact and modify when the current user made the latest action; and disagree and
 * agree otherwise. The action methods either navigate through ActivityNavigator or ask for
 * confirmation and call CigarApi3.OrderApi, replacing a loading tip with a success or error tip.
 * The context passed in must be an Activity whose application is a BaseApplication.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.model.Refund;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.ArrayList;

public class RefundActionHelper {

    public static final void bindActionButtons(final Context context, final Refund latestRefund, final Order order, final ArrayList<Refund> refundList, TextView supportLeftBtn, final TextView supportRightBtn, TextView agreeBtn) {
        supportLeftBtn.setVisibility(View.VISIBLE);
        supportRightBtn.setVisibility(View.VISIBLE);
        agreeBtn.setVisibility(View.VISIBLE);

        // Reads the current user's id without checking login first, so a user object must exist
        // when buttons are bound.
        BaseApplication app = ((BaseApplication) context.getApplicationContext());
        int currentUid = app.getUser_2().getId();
        // The status check comes before the initiator check, so these statuses show only the
        // delete button whoever acted last.
        if(latestRefund.getAction_status()==99||latestRefund.getAction_status()==91||latestRefund.getAction_status()==90){
            supportLeftBtn.setText("删除订单");
            supportLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteOrder(context, latestRefund);
                }
            });
            supportRightBtn.setVisibility(View.GONE);
            agreeBtn.setVisibility(View.GONE);
        } else if (currentUid == latestRefund.getAction_uid()){
            //本次发起者是自己
            if(latestRefund.getAction_uid()==latestRefund.getSeller_uid()) { // 如果本次发起者是商家
                supportLeftBtn.setText("联系买家");
            } else {
                supportLeftBtn.setText("联系客服");
            }
            supportLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChat(context, order);
                }
            });

            supportRightBtn.setVisibility(View.GONE);

            agreeBtn.setText("修改协议");
            agreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modifyAgreement(context, latestRefund);
                }
            });
        } else {
            //本次发起者是对方
            supportLeftBtn.setText("不同意");
            supportLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRefundDetail(context, latestRefund, refundList);
                }
            });

            // The mediation button stays hidden here, yet its text and listener are set, so making
            // it visible is enough for it to work.
            supportRightBtn.setVisibility(View.GONE);
            supportRightBtn.setText("申请中介");
            supportRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestMediation(context, latestRefund);
                }
            });

            agreeBtn.setText("同意协议");
            agreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmAgreement(context, latestRefund);
                }
            });
        }
    }

    /**
     * Opens the form for the side that made the latest action, so its author edits their own
     * proposal.
     */
    public static final void modifyAgreement(Context context, Refund latestRefund) {
        if(latestRefund.getAction_uid() == latestRefund.getSeller_uid()){
            ActivityNavigator.openSellerRefundForm(context, latestRefund);
        } else{
            ActivityNavigator.openBuyerRefundForm(context, latestRefund);
        }
    }

    /**
     * Does nothing when logged out or when the order is null. It chats with the buyer if the
     * current user is the order's seller, and with the seller otherwise, skipping silently when
     * that party object is null.
     */
    public static final void openChat(Context context, Order order) {
        BaseApplication app = ((BaseApplication) context.getApplicationContext());
        if (app.isLogin() && order != null) {
            int currentUid = app.getUser_2().getId();
            if (currentUid == order.getSeller_uid()) {
                if (order.getBuyer() != null) {
                    ActivityNavigator.startChat(context, order.getBuyer().getUid(), order.getBuyer().getNickname(), order.getBuyer().getAvatar());
                }
            } else {
                if (order.getSeller() != null) {
                    ActivityNavigator.startChat(context, order.getSeller().getUid(), order.getSeller().getNickname(), order.getSeller().getAvatar());
                }
            }
        }
    }

    public static final void openRefundDetail(Context context, Refund latestRefund, ArrayList<Refund> refundList) {
        // The fallback form data carries only the order id, refund id and order amount from the
        // latest record; it is used when no earlier proposal from the other party is found.
        Refund orderBelongsRefund = new Refund();
        orderBelongsRefund.setOrder_id(latestRefund.getOrder_id());
        orderBelongsRefund.setId(latestRefund.getId());
        orderBelongsRefund.setOrder_amount(latestRefund.getOrder_amount());
        if(refundList!=null && refundList.size()>0){
            int size = refundList.size();
            // 从最新的记录往前找对方发起的协议
            for(int k=size-1; k>=0; k--){
                Refund tempRefund = refundList.get(k);
                if(tempRefund.getAction_status()!=9 && tempRefund.getAction_uid()!=latestRefund.getAction_uid()){
                    orderBelongsRefund = tempRefund;
                    break;
                }
            }
        }
        // Opens the other side's form: when the seller made the latest action the buyer form is
        // shown, and the reverse otherwise.
        if(latestRefund.getAction_uid() == latestRefund.getSeller_uid()) { // 如果本次发起者是商家
            ActivityNavigator.openBuyerRefundForm(context, orderBelongsRefund);
        } else{
            ActivityNavigator.openSellerRefundForm(context, orderBelongsRefund);
        }
    }

    public static final void confirmAgreement(final Context context, final Refund latestRefund) {
        final AlertDialog dialog = new AlertDialog(context);
        dialog.builder();
        // Shows the amount from the latest record so the user confirms the exact sum before the
        // request is sent.
        dialog.setMsg("确定要同意协议吗?同意后￥" + latestRefund.getRefund_money() + "将打入买家帐号");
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
                final TipDialog tip = new TipDialog((Activity) context).showMessage(R.drawable.rotate_loading_white, "正在提交", false);
                // Only success and error have bodies here; each dismisses the loading tip before
                // showing the result tip.
                CigarApi3.OrderApi.confirmRefund((Activity) context, latestRefund.getOrder_id(), latestRefund.getId(), new CigarApi3.OrderCallback() {
                    @Override
                    public void onResult(ArrayList<Order> orders) {

                    }

                    @Override
                    public void onResult(Order order) {

                    }

                    @Override
                    public void success(String msg) {
                        tip.dismiss();
                        new TipDialog((Activity) context).showMessage(R.drawable.ic_success_white, "同意协商成功", true);
                    }

                    @Override
                    public void error(String msg) {
                        tip.dismiss();
                        new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, msg, true);
                    }
                });
            }
        });
        dialog.show();
    }


    /**
     * Builds an Order holding only the order id from the refund and leaves confirmation and
     * deletion to OrderActions.confirmDelete.
     */
    public static final void deleteOrder(final Context context, final Refund latestRefund) {
        Order order = new Order();
        order.setId(latestRefund.getOrder_id());
        OrderActions.confirmDelete(context,order);
    }

    public static final void requestMediation(final Context context, final Refund latestRefund) {
        final AlertDialog dialog = new AlertDialog(context);
        dialog.builder();
        dialog.setMsg("确定要申请中介吗?");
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
                final TipDialog tip = new TipDialog((Activity) context).showMessage(R.drawable.rotate_loading_white, "正在提交", false);
                // Sends only the order id; the refund id is not needed for mediation.
                CigarApi3.OrderApi.requestIntervention((Activity) context, latestRefund.getOrder_id(), new CigarApi3.OrderCallback() {
                    @Override
                    public void onResult(ArrayList<Order> orders) {

                    }

                    @Override
                    public void onResult(Order order) {

                    }

                    @Override
                    public void success(String msg) {
                        tip.dismiss();
                        new TipDialog((Activity) context).showMessage(R.drawable.ic_success_white, "申请中介成功", true);
                    }

                    @Override
                    public void error(String msg) {
                        tip.dismiss();
                        new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, msg, true);
                    }
                });
            }
        });
        dialog.show();
    }

}
