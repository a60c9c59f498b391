/*
 * Reacts to a tap on an auction row's add-price button by opening a confirmation dialog that
 * offers one increment above the current price. Its fields carry everything a bid needs.
 * BidConfirmListener and AnonymousBidListener read them back and call AuctionAdapter2.placeBid, so
 * both are built with this listener and the same price.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.welvivik.cigar.model.Auction;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.widget.dialog.AlertDialog;

import java.util.ArrayList;

final class AddPriceClickListener implements View.OnClickListener {
    final Context context;
    final Auction auction;
    final Gson gson;
    final AuctionAdapter2 adapter;
    final ArrayList list;

    AddPriceClickListener(final Context context, final Auction auction, final Gson gson, final AuctionAdapter2 adapter, final ArrayList list) {
        this.context = context;
        this.auction = auction;
        this.gson = gson;
        this.adapter = adapter;
        this.list = list;

    }

    @Override
    public void onClick(View v) {
        final AlertDialog dialog = new AlertDialog(context);
        dialog.init();
        // The offered bid is the current price plus the increment, fixed when the dialog opens:
        // e.g. 120 + 10 gives 130.
        final float price = auction.getPriceNew() + auction.getAddPrice();
        dialog.setMessage("是否加一手到 ￥" + SpanUtils.formatFloat(price) + " ?");
        // The anonymous option appears only when enable_anonymous is positive.
        if (auction.getEnable_anonymous() > 0) {
            dialog.setNeutralButton("匿名出价", new AnonymousBidListener(this, price, dialog));
        }
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("出价", new BidConfirmListener(this, price, dialog));
        dialog.show();
    }


}
