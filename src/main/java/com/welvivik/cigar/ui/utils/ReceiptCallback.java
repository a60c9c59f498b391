/*
 * Continues receipt confirmation after the user refresh started by OrderActions.confirmReceipt:
 * success reads the current user's pay-password flag and either shows a confirm dialog that hands
 * off to ReceiptConfirmListener or offers pay-password setup.
 */
package com.welvivik.cigar.ui.utils;

import android.content.Context;
import android.view.View;

import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.yzl.ciger.R;

final class ReceiptCallback implements AccountApi.ResultCallback {

    final Context context;
    final Order order;

    ReceiptCallback(Context context, Order order) {
        this.context = context;
        this.order = order;
    }

    @Override
    public void success(String msg) {

        try {

            // A pay_pwd above 0 counts as a password being set; 0 or less sends the user to
            // OrderActions.promptPaySetup.
            if (((BaseApplication) context.getApplicationContext()).getCurrentUser().getPay_pwd() > 0) {
                final AlertDialog dialog = new AlertDialog(context);
                dialog.builder();
                dialog.setMessage("确定要确认收货吗?确认后钱款将进入卖家账户。");
                dialog.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The listener reads this object's context and order fields.
                dialog.setPositiveButton(context.getString(R.string.confirm), new ReceiptConfirmListener(this, dialog));
                dialog.show();
            } else {
                OrderActions.promptPaySetup(context);
            }
        } catch (Exception ex) {

        }
    }


    @Override
    public void error(String msg) {

    }
}
