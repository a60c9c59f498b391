/*
 * Positive button of the receipt dialog: dismisses it, then opens pay-password mode 2 for the
 * order, taking the context and order from the ReceiptCallback that created it.
 */
package com.welvivik.cigar.ui.utils;

import android.view.View;

import com.welvivik.cigar.widget.dialog.AlertDialog;

class ReceiptConfirmListener implements View.OnClickListener {

    final AlertDialog dialog;
    final ReceiptCallback receiptCallback;

    ReceiptConfirmListener(ReceiptCallback receiptCallback, AlertDialog dialog) {
        this.receiptCallback = receiptCallback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ActivityNavigator.openPayPasswordMode2(receiptCallback.context, receiptCallback.order.getId());

    }
}
