/*
 * Binds each Auction to a recycled list row: picture, status, bid or view count, a price block
 * chosen by the auction's state, and either a date or a live countdown. Every bind creates a new
 * Handler, stores it in the row's AuctionHolder and drops the queued ticks of the previous one. A
 * java.util.Timer, started only on the row view's first bind, sends a tick every second to
 * whichever handler the holder holds at that moment. That handler adds 1 to the auction's server
 * time and redraws the countdown. setServerTime pushes one server clock value into every auction,
 * and the countdown arithmetic starts from that value.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Auction;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.AuctionUtils;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 拍卖列表 Adapter
 *
 */
public class AuctionAdapter extends ArrayAdapter<Auction> {

    /**
     * The same list object passed to the ArrayAdapter constructor; getView reads rows from it and
     * setServerTime writes into its items.
     */
    private List<Auction> auctions = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Kept as BaseActivity because the row timers register their cancellation through its finish
     * listeners; the constructor's cast fails for any other Activity.
     */
    private BaseActivity activity;
    /**
     * Last value given to setServerTime; getView reads the time from each Auction instead.
     */
    private long serverTime;

    public AuctionAdapter(Activity activity, List<Auction> objects) {
        super(activity, 0, objects);
        this.auctions = objects;
        this.activity = (BaseActivity) activity;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Auction auction = auctions.get(position);
        View v;

        // Only a fresh view gets a new holder; a recycled view keeps the holder that
        // inflateItemView stored as its tag, including its handler and the timer flag on
        // noticeWrap.
        v = convertView == null ? inflateItemView(inflater, new AuctionHolder()) : convertView;

        final AuctionHolder holder = (AuctionHolder) v.getTag();

        com.bumptech.glide.Glide.with(activity).load(auction.getLitpic())
                .crossFade().centerCrop()
                .into(holder.pic);

        AuctionUtils.showStatusText(activity, auction, holder.status);

        // State -1 replaces the bid count with the view count, and the price block below labels
        // that state with the starting price.
        holder.times.setText(auction.getAddPriceTimes() + "次出价");
        if (auction.getState(activity) == -1) {
            holder.times.setText(auction.getHits() + "次围观");
        }

        // A self_operate value above zero shows the official badge; zero or negative hides it, so
        // a recycled row does not keep the badge.
        if (auction.getSelf_operate() > 0) {
            holder.official.setVisibility(View.VISIBLE);
        } else {
            holder.official.setVisibility(View.GONE);
        }

        holder.title.setText(auction.getTitle());

        // State -1 shows only the starting price, state 0 shows the current price plus the
        // starting price in brackets, and any other state shows the final price from getPriceNew.
        if (auction.getState(activity) == -1) {
            holder.priceEx.setText("起拍价：");
            holder.price.setText("￥" + SpanUtils.formatIntString(auction.getPrice()));
            holder.priceStart.setVisibility(View.GONE);
        } else if (auction.getState(activity) == 0) {
            holder.priceEx.setText("当前价：");
            holder.price.setText("￥" + SpanUtils.formatIntString(auction.getPriceNew()));
            holder.priceStart.setVisibility(View.VISIBLE);
            holder.priceStart.setText("(" + SpanUtils.formatIntString(auction.getPrice()) + "元起拍)");
        } else {
            holder.priceEx.setText("成交价：");
            holder.price.setText("￥" + SpanUtils.formatIntString(auction.getPriceNew()));
            holder.priceStart.setVisibility(View.GONE);
        }

        holder.priceCommon.setText("￥" + SpanUtils.formatIntString(auction.getMarket_price()) + "左右");

        // Captured once per bind; the handler below compares against it to decide which date to
        // show when the countdown ends.
        final long endTime = auction.getEndTime();

        // The timer is started only on a view's first bind and posts to the latest bind's
        // handler. This tag is the one value the handler reads from the view, so it is set on
        // every bind to follow the row the recycled view now shows.
        holder.endTimeHours.setTag(endTime);

        // Start 100, server 150, end 200 falls through to the countdown with 50 left. Server equal
        // to the start or the end still counts as running, because both tests are strict.
        if (auction.getStartTime() > auction.getServerTime()) {
            holder.endTimeWrap.setVisibility(View.GONE);
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(
                    DateTimeUtils.formatSmartDate(DateTimeUtils.toDate(auction.getStartTime())));
            holder.datePrex.setText("开始时间：");
        } else if (auction.getServerTime() > endTime) {
            holder.endTimeWrap.setVisibility(View.GONE);

            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(
                    DateTimeUtils.formatSmartDate(DateTimeUtils.toDate(auction.getEndTime())));
            holder.datePrex.setText("结拍时间：");
        } else {
            holder.endTimeWrap.setVisibility(View.VISIBLE);
            holder.date.setVisibility(View.GONE);

            holder.endTimeHours.setTag(auction.getEndTime());
            // 显示倒计时
            AuctionUtils.showCountdown(activity, auction.getServerTime(),
                    auction.getEndTime(),
                    holder.endTimeHours, holder.endTimeMinutes, holder.endTimeSeconds);

            holder.datePrex.setText("结拍时间：");
        }

        // The no-argument Handler runs on the looper of the thread calling getView, so ticks sent
        // from the timer thread update the views on that thread. It captures this bind's auction,
        // holder and endTime.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The tag holds the end time set at the start of this bind. Rows that show a
                    // start or end date also tick while server time is below it: time advances and
                    // the hidden countdown views are redrawn.
                    if (auction.getServerTime() < (Long) holder.endTimeHours.getTag()) {
                        auction.setServerTime(auction.getServerTime() + 1);

                        AuctionUtils.showCountdown(activity, auction.getServerTime(), endTime,
                                holder.endTimeHours,
                                holder.endTimeMinutes,
                                holder.endTimeSeconds);
                    } else {
                        // Once the end is reached, the row swaps the countdown for the end date
                        // taken from the tag.
                        if (endTime == auction.getEndTime()) {
                            holder.endTimeWrap.setVisibility(View.GONE);
                            holder.date.setVisibility(View.VISIBLE);
                            holder.date.setText(
                                    DateTimeUtils.formatSmartDate(DateTimeUtils.toDate
                                            (Long.valueOf((long) holder.endTimeHours.getTag()))));
                            holder.datePrex.setText("结拍时间：");
                        } else if (endTime == auction.getStartTime()) {
                            holder.endTimeWrap.setVisibility(View.GONE);
                            holder.date.setVisibility(View.VISIBLE);
                            holder.date.setText(
                                    DateTimeUtils.formatSmartDate(DateTimeUtils.toDate
                                            (auction.getStartTime())));
                            holder.datePrex.setText("开始时间：");
                        }
                    }
                }
                super.handleMessage(msg);
            }
        };

        // Removing what-1 messages from the previous handler stops ticks already queued for an
        // earlier bind from advancing that earlier auction's server time or redrawing this row.
        if (holder.handler != null) {
            holder.handler.removeMessages(1);
        }
        // The timer reads holder.handler on every tick, so this assignment redirects all later
        // ticks from the row's single timer to this bind's handler.
        holder.handler = handler;

        // 每个条目视图只启动一次计时器，页面结束时取消
        if (holder.noticeWrap.getTag() == null) {
            final Timer timer = new Timer();
            // The first tick comes after 1000 ms and then every 1000 ms, on the Timer's own
            // background thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    holder.handler.sendMessage(message);
                }
            }, 1000, 1000);

            // Each row view adds one listener that cancels its timer when the activity finishes;
            // any exception from cancel is ignored.
            activity.addOnFinishLitener(new BaseActivity.OnFinishListener() {
                @Override
                public void onFinish() {
                    try {
                        timer.cancel();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            });

            holder.noticeWrap.setTag(true);
        }

        AuctionUtils.bindRemindButton(activity, auction, (ViewGroup) holder.noticeWrap,
                holder.noticePic, holder.noticeTxt, true);

        // The whole row opens the auction detail for this bind's auction id; the listener is
        // replaced on every bind.
        holder.wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openAuctionDetailById(activity, auction.getId());
            }
        });

        return v;
    }

    public long getServerTime() {
        return serverTime;
    }

    /**
     * Writes the value into every auction in the list without notifying the adapter. Visible rows
     * pick it up on their next bind, or through the running tick, which reads the auction's server
     * time.
     */
    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
        for (Auction auction : auctions) {
            auction.setServerTime(serverTime);
        }
    }

    /**
     * Views of one row, plus the handler of its latest bind, which the row's timer reads on each
     * tick.
     */
    public static class AuctionHolder {

        public ViewGroup wrap;
        public ImageView pic;
        public TextView times;
        public TextView status;
        public TextView official;
        public TextView title;
        public TextView priceEx;
        public TextView price;
        public TextView priceStart;
        public TextView priceCommon;
        public TextView datePrex;
        public TextView date;
        public View endTimeWrap;
        public TextView endTimeHours;
        public TextView endTimeMinutes;
        public TextView endTimeSeconds;

        public View noticeWrap;
        public TextView noticeTxt;
        public ImageView noticePic;

        /**
         * Volatile because getView assigns it on the UI thread while the timer thread reads it.
         */
        public volatile Handler handler;
    }

    /**
     * Inflates the row with no parent, fills the holder and stores it as the view's tag; getView
     * depends on that tag to recover the holder from a recycled view.
     */
    public static final View inflateItemView(LayoutInflater inflater, AuctionHolder holder) {

        View v = inflater.inflate(R.layout.item_list_auction, null);

        holder.wrap = (ViewGroup) v.findViewById(R.id.wrap);
        holder.pic = (ImageView) v.findViewById(R.id.pic);
        holder.times = (TextView) v.findViewById(R.id.times);
        holder.status = (TextView) v.findViewById(R.id.status);
        holder.official = (TextView) v.findViewById(R.id.official);
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.priceEx = (TextView) v.findViewById(R.id.price_ex);
        holder.price = (TextView) v.findViewById(R.id.price);
        holder.priceStart = (TextView) v.findViewById(R.id.price_start);
        holder.priceCommon = (TextView) v.findViewById(R.id.price_common);
        holder.datePrex = (TextView) v.findViewById(R.id.date_prex);
        holder.date = (TextView) v.findViewById(R.id.date);
        holder.endTimeWrap = v.findViewById(R.id.end_time_wrap);
        holder.endTimeHours = (TextView) v.findViewById(R.id.end_time_hours);
        holder.endTimeMinutes = (TextView) v.findViewById(R.id.end_time_minutes);
        holder.endTimeSeconds = (TextView) v.findViewById(R.id.end_time_seconds);
        holder.noticeWrap = v.findViewById(R.id.notice_wrap);
        holder.noticeTxt = (TextView) v.findViewById(R.id.notice_txt);
        holder.noticePic = (ImageView) v.findViewById(R.id.notice_pic);

        v.setTag(holder);

        return v;
    }


}
