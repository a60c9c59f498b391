/*
 * Places the regular, non-anonymous bid chosen in the add-price dialog, using the context, list
 * and auction held by its AddPriceClickListener.
 */
package com.welvivik.cigar.adapter;

import android.view.View;

import com.welvivik.cigar.widget.dialog.AlertDialog;

class BidConfirmListener implements View.OnClickListener {
    final AddPriceClickListener listener;
    final float price;
    final AlertDialog dialog;

    BidConfirmListener(final AddPriceClickListener outerInstance, final float price, final AlertDialog dialog) {
        this.listener = outerInstance;
        this.price = price;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // firstTime is passed as 0 here and as 1 on the anonymous path; the dialog closes right
        // after the call.
        AuctionAdapter2.placeBid(this.listener.context, this.listener.gson, this.listener.adapter, this.listener.list, this.listener.auction, 0, this.price);
        this.dialog.dismiss();
    }
}
