/*
 * Places the bid chosen in the add-price dialog anonymously, using the context, list and auction
 * held by the AddPriceClickListener that created it.
 */
package com.welvivik.cigar.adapter;

import android.view.View;

import com.welvivik.cigar.widget.dialog.AlertDialog;

class AnonymousBidListener implements View.OnClickListener {
    final AddPriceClickListener listener;
    final float price;
    final AlertDialog dialog;

    AnonymousBidListener(final AddPriceClickListener listener, final float price, final AlertDialog dialog) {
        this.listener = listener;
        this.price = price;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // Passes 1 as firstTime where BidConfirmListener passes 0; the dialog closes right after
        // the call.
        AuctionAdapter2.placeBid(this.listener.context, this.listener.gson, this.listener.adapter, this.listener.list, this.listener.auction, 1, this.price);
        this.dialog.dismiss();
    }
}
