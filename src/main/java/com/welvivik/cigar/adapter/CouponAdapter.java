/*
 * Lists coupons and lets the user claim those not yet claimed. Each row is inflated fresh from one
 * of two layouts chosen by the card's isGot flag; a claimed card shows a status icon, an unclaimed
 * one shows a claim button. A tap on the button submits the coupon id through CigarApi.MiscApi; on
 * success the card is marked claimed, the list is redrawn and the OnSuccessListener is called.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.cigar.model.Card;
import com.welvivik.cigar.ui.utils.CigarApi;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends ArrayAdapter<Card> {
    private Context context;
    /**
     * Lets the anonymous callbacks below reach the adapter, where this would refer to the callback
     * object.
     */
    private CouponAdapter self = this;

    public OnSuccessListener getListener() {
        return successListener;
    }

    public void setListener(OnSuccessListener listener) {
        this.successListener = listener;
    }

    /**
     * Called after a claim succeeds and after the list redraw has been requested; it may be null.
     */
    private OnSuccessListener successListener;

    public interface OnSuccessListener {
        public void success();
    }

    /**
     * context is later cast to Activity for the dialogs, so it must be an Activity.
     */
    public CouponAdapter(Context context, List<Card> objects) {
        super(context, 0, objects);
        this.cards = objects;
        this.context = context;
    }

    private List<Card> cards = new ArrayList<>();

    class CouponViewHolder {
        TextView minusText;
        TextView fullText;
        ImageView type1Icon;
        ImageView type2Icon;
        TextView descText;
        TextView dateText;
        TextView btnText;
        ImageView statusIcon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Card card = getItem(position);
        // The layout differs by claim state, so convertView is never reused here: a recycled row
        // could come from the other layout.
        int layId = card.getIsGot() == 1 ? R.layout.item_card_disable : R.layout.item_card_get;

        convertView = LayoutInflater.from(this.context).inflate(layId, null);
        final CouponViewHolder holder = new CouponViewHolder();
        convertView.setTag(holder);

        holder.btnText = (TextView) convertView.findViewById(R.id.card_btn);
        holder.dateText = (TextView) convertView.findViewById(R.id.card_date);
        holder.descText = (TextView) convertView.findViewById(R.id.card_desc);
        holder.fullText = (TextView) convertView.findViewById(R.id.card_full);
        holder.minusText = (TextView) convertView.findViewById(R.id.card_minus);
        holder.type1Icon = (ImageView) convertView.findViewById(R.id.card_type1);
        holder.type2Icon = (ImageView) convertView.findViewById(R.id.card_type2);
        holder.statusIcon = (ImageView) convertView.findViewById(R.id.card_status);

        holder.btnText.setText("领取");
        holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.card_get_success));

        // Only isGot equal to 1 counts as claimed; any other value shows the claim button.
        if (card.getIsGot() == 1) {
            holder.btnText.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            holder.btnText.setVisibility(View.VISIBLE);
            holder.statusIcon.setVisibility(View.GONE);
        }

        holder.btnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CigarApi.MiscApi.submitCouponAction(context, card.getCouponId(), new CigarApi.MessageCallback() {
                    @Override
                    public void error(String msg) {
                        // The server's message is shown as given, over the current screen.
                        new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, msg, true);
                    }

                    @Override
                    public void success(String msg) {
                        new TipDialog((Activity) context).showMessage(R.drawable.ic_success_white, "领取成功", true);
                        // Setting isGot to 1 before redrawing makes getView pick the claimed
                        // layout and status icon for this card.
                        card.setIsGot(1);
                        self.notifyDataSetChanged();
                        if (null != successListener) {
                            successListener.success();
                        }
                    }
                });
            }
        });

        holder.dateText.setText("有效期至" + card.getEnd_date());
        holder.descText.setText(card.getTitle());
        holder.fullText.setText("满" + card.getUse_cond() + "使用");
        holder.minusText.setText(card.getMoney() + "");

        // Equal amount and threshold mark a coupon with no minimum spend: money 10 with use_cond
        // 10 shows the second type icon and replaces the threshold text set above.
        if (card.getMoney() == card.getUse_cond()) {
            holder.type1Icon.setVisibility(View.GONE);
            holder.type2Icon.setVisibility(View.VISIBLE);
            holder.fullText.setText("无门槛使用");
        } else {
            holder.type1Icon.setVisibility(View.VISIBLE);
            holder.type2Icon.setVisibility(View.GONE);
        }

        return convertView;
    }
}
