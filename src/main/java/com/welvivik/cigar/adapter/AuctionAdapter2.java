/*
 * Shows a user's auctions as rows with a picture, status, end time, current price and their own
 * bid, and lets them raise the bid or share from the row. getView calls createItemView and
 * bindItemView. These are static and take the context, Gson, adapter and list explicitly, so the
 * same rows can be built outside this adapter. A raise goes through AddPriceClickListener to
 * placeBid. After the result dialog, placeBid calls updateAuction, which reloads the auction,
 * swaps it into the list in place and notifies the adapter.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Auction;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.AuctionUtils;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class AuctionAdapter2 extends ArrayAdapter<Auction> {
    private List<Auction> auctions = new ArrayList<Auction>();
    /**
     * This self-reference is handed to the static binder so that bid callbacks can refresh this
     * adapter.
     */
    private AuctionAdapter2 adapter = this;
    private BaseActivity activity;
    private LayoutInflater inflater;
    private long serverTime;

    public long getServerTime() {
        return serverTime;
    }

    /**
     * Copies the time into every current auction as well as keeping it for getView.
     */
    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
        for (Auction auction : auctions) {
            auction.setServerTime(serverTime);
        }
    }

    private boolean compact = false;

    /**
     * The activity must be a BaseActivity or the cast fails. Its gson is passed along to the bid
     * and reload path.
     */
    public AuctionAdapter2(Activity activity, List<Auction> list, boolean compact) {
        super(activity, 0, list);
        this.auctions = list;
        this.activity = (BaseActivity) activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.compact = compact;
    }

    public AuctionAdapter2(Activity activity, List<Auction> list) {
        super(activity, 0, list);
        this.auctions = list;
        this.activity = (BaseActivity) activity;
        this.inflater = LayoutInflater.from(this.activity);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Auction auction = auctions.get(position);
        if (convertView == null) {
            AuctionViewHolder holder = new AuctionViewHolder();
            convertView = createItemView(inflater, holder);
        }
        AuctionViewHolder holder = (AuctionViewHolder) convertView.getTag();
        // The list must be an ArrayList for this cast. This same list object is what updateAuction
        // later edits by index.
        bindItemView(activity, this.activity.gson, adapter, (ArrayList<Auction>)auctions, holder, auction, this.serverTime,this.compact);
        return convertView;
    }

    /**
     * Every optional view is set to visible or gone on each call, since a recycled row may still
     * show the previous auction's state.
     */
    public static final void bindItemView(final Context context, final Gson gson, final AuctionAdapter2 adapter, final ArrayList<Auction> list, AuctionViewHolder holder, final Auction auction, long serverTime, boolean compact) {
        com.bumptech.glide.Glide.with(context).load(auction.getLitpic()).centerCrop().into(holder.pic);
        AuctionUtils.showStatusText(context, auction, holder.status);
        // Falls back to the content body when the title is empty.
        holder.title.setText(!StringUtils.isEmpty(auction.getTitle())?auction.getTitle():auction.getContent_body());
        holder.dateTxt.setText(DateTimeUtils.formatDateMinute(auction.getEndTime()));
        holder.priceTxt.setText("￥" + SpanUtils.formatFloat(auction.getPriceNew()));
        holder.wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openAuctionDetailById(context, auction.getId());
            }
        });
        holder.conditionWrap.setVisibility(View.GONE);
        holder.minePrice.setText("我的出价: ￥" + SpanUtils.formatFloat(auction.getMyBidPrice()));
        // The own-bid line is shown only for a positive bid; e.g. a bid of 0 hides it.
        if (auction.getMyBidPrice() > 0) {
            holder.minePrice.setVisibility(View.VISIBLE);
        } else {
            holder.minePrice.setVisibility(View.GONE);
        }
        holder.addPrice.setVisibility(View.GONE);
        // States 3, 4 and 5 each show a tip line and a badge image; any other state hides both.
        if (auction.getState(context) == 3) {
            holder.tipTxt.setVisibility(View.VISIBLE);
            holder.tipTxt.setText("恭喜中拍，马上去提交订单");
            holder.statusImg.setVisibility(View.VISIBLE);
            holder.statusImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_auction_new));
        } else if (auction.getState(context) == 4) {
            //已下单
            holder.tipTxt.setVisibility(View.VISIBLE);
            holder.tipTxt.setText("已下单，可到《我的订单》查看");
            holder.statusImg.setVisibility(View.VISIBLE);
            holder.statusImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_auction_new));
        } else if (auction.getState(context) == 5) {
            holder.tipTxt.setVisibility(View.VISIBLE);
            holder.tipTxt.setText("已流拍，出价未达到保留价");
            holder.statusImg.setVisibility(View.VISIBLE);
            holder.statusImg.setImageDrawable(context.getResources().getDrawable(R.drawable.auction_fail));
        } else {
            holder.tipTxt.setVisibility(View.GONE);
            holder.statusImg.setVisibility(View.GONE);
            // Only state 0 can show the raise button, and only when the user has paid a deposit or
            // none is required. A cash deposit of 0 shows the button even when the user's own
            // deposit is 0. A required deposit with the user's deposit at 0 keeps it hidden.
            if (auction.getState(context) == 0) {

                if (auction.getMyCashDeposit() > 0 || auction.getCashDeposit() == 0) {
                    holder.addPrice.setVisibility(View.VISIBLE);
                    holder.addPrice.setOnClickListener(new AddPriceClickListener(context, auction, gson, adapter, list));
                }


            }
        }
        holder.shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog.showObjectDialog((Activity) context, auction);
            }
        });
    }


    /**
     * Inflates the row without a parent and stores the filled holder as the view's tag, which
     * getView reads back. A view must come from here before bindItemView can use its holder.
     */
    public static final View createItemView(LayoutInflater inflater, AuctionViewHolder holder) {
        View view = inflater.inflate(R.layout.item_list_auction_simple, null);
        holder.wrap = (ViewGroup) view.findViewById(R.id.wrap);
        holder.pic = (ImageView) view.findViewById(R.id.pic);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.status = (TextView) view.findViewById(R.id.status);
        holder.dateTxt = (TextView) view.findViewById(R.id.date_txt);
        holder.pricePrex = (TextView) view.findViewById(R.id.price_prex);
        holder.priceTxt = (TextView) view.findViewById(R.id.price_txt);
        holder.tipTxt = (TextView) view.findViewById(R.id.tip_txt);
        holder.conditionWrap = (ViewGroup) view.findViewById(R.id.condition_wrap);
        holder.reason = (TextView) view.findViewById(R.id.reason);
        holder.statusImg = (ImageView) view.findViewById(R.id.status_img);
        holder.shareImg = (ImageView) view.findViewById(R.id.share_img);
        holder.addPrice = (Button) view.findViewById(R.id.addprice);
        holder.minePrice = (TextView) view.findViewById(R.id.mine_price);
        holder.edit = (Button) view.findViewById(R.id.edit);
        view.setTag(holder);
        return view;
    }

    public static class AuctionViewHolder {
        public ViewGroup wrap;
        public ImageView pic;
        public TextView title;
        public TextView status;
        public TextView dateTxt;
        public TextView pricePrex;
        public TextView priceTxt;
        public TextView tipTxt;
        public ViewGroup conditionWrap;
        public TextView reason;
        public ImageView statusImg;
        public ImageView shareImg;
        public Button addPrice;
        public TextView minePrice;
        public Button edit;


    }

    /**
     * Fetches the auction again by id and replaces the old object at its place in the list. If the
     * old object is no longer in the list, indexOf gives -1, set throws, and the catch leaves the
     * list unchanged. A failed load also leaves it unchanged.
     */
    private static void updateAuction(final Context context,final Gson gson,final AuctionAdapter2 adapter,final ArrayList<Auction> list,final Auction auction) {
        AuctionUtils.loadAuctionContent((Activity) context,gson, auction.getId(), new AuctionUtils.AuctionActionCallback() {

            @Override
            public void onSuccess(Auction auction2) {
                try {
                    int index = list.indexOf(auction);
                    list.set(index, auction2);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }

            @Override
            public void error(String message) {

            }

        });

    }

    /**
     * Submits the bid with the firstTime flag as given, then shows a success or error tip. Once
     * that tip hides, the row is reloaded in both cases, so the shown price is refreshed even
     * after a rejected bid.
     */
    static void placeBid(final Context context, final Gson gson, final AuctionAdapter2 adapter, final ArrayList<Auction> list,final Auction auction, int firstTime, float price) {
        AuctionUtils.placeBid((Activity) context, auction.getId(), price, firstTime, new AuctionUtils.AuctionActionCallback() {

            @Override
            public void onSuccess(Auction auction2) {
                new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white, "出价成功", true, new TipDialog.OnHideListener() {

                    @Override
                    public void onHide() {
                        try {
                            updateAuction(context,gson,adapter,list,auction);
                        }
                        catch(Exception e) {

                        }
                    }
                });
            }

            @Override
            public void error(String message) {
                new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_alert_white, message, true, new TipDialog.OnHideListener() {

                    @Override
                    public void onHide() {
                        try {
                            updateAuction(context,gson,adapter,list,auction);
                        }
                        catch(Exception e) {

                        }
                    }

                });
            }

        });

    }
}
