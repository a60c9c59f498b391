/*
 * Lists the user's coupons and marks those whose invalid flag is 1 as expired. Rows are inflated
 * fresh on each call from one of two layouts picked by that flag: expired cards show the overtime
 * status icon, the others show a use button. Pressing the use button sends a go-to-trade broadcast
 * and closes the hosting activity.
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
import com.welvivik.cigar.service.BroadcastSender;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class InvalidCardAdapter extends ArrayAdapter<Card> {
    private Context context;
    private InvalidCardAdapter self = this;

    /**
     * context must be an Activity, because the use button casts it to one to finish it.
     */
    public InvalidCardAdapter(Context context, List<Card> objects) {
        super(context, 0, objects);
        this.cards = objects;
        this.context = context;
    }

    private List<Card> cards = new ArrayList<>();

    class InvalidCardViewHolder {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final Card card = getItem(position);
        // The layout depends on the flag, so each call inflates anew rather than reusing
        // convertView, which could come from the other layout.
        int layId = card.getInvalid() == 1 ? R.layout.item_card_disable : R.layout.item_card_get;

        convertView = LayoutInflater.from(this.context).inflate(layId, null);
        InvalidCardViewHolder holder = new InvalidCardViewHolder();
        convertView.setTag(holder);

        holder.btnText = (TextView) convertView.findViewById(R.id.card_btn);
        holder.dateText = (TextView) convertView.findViewById(R.id.card_date);
        holder.descText = (TextView) convertView.findViewById(R.id.card_desc);
        holder.fullText = (TextView) convertView.findViewById(R.id.card_full);
        holder.minusText = (TextView) convertView.findViewById(R.id.card_minus);
        holder.type1Icon = (ImageView) convertView.findViewById(R.id.card_type1);
        holder.type2Icon = (ImageView) convertView.findViewById(R.id.card_type2);
        holder.statusIcon = (ImageView) convertView.findViewById(R.id.card_status);

        holder.btnText.setText("立即使用");
        holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.card_overtime));

        if (card.getInvalid() == 1) {
            holder.btnText.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            holder.btnText.setVisibility(View.VISIBLE);
            holder.statusIcon.setVisibility(View.GONE);
        }

        holder.btnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Broadcasts through BroadcastSender first, then finishes the hosting activity.
                BroadcastSender.sendGoToTrade(context);
                ((Activity) context).finish();
            }
        });

        holder.dateText.setText("有效期至" + card.getEnd_date());
        holder.descText.setText(card.getTitle());
        holder.fullText.setText("满" + card.getUse_cond() + "使用");
        holder.minusText.setText(card.getMoney() + "");

        // Same rule as in the coupon list: when money equals use_cond, for example 20 and 20, the
        // second type icon and the no-threshold text are shown.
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
