/*
 * Turns each AuctionSet into a list row. getView inflates the row layout only when no recycled
 * view is passed in, and caches its child views in an AuctionSetViewHolder stored as the view's
 * tag. On every call it then rebinds the title, the preview and auction times, a cover image sized
 * from the screen width, and a click handler. Tapping a row opens the auction phase screen with
 * that set's name and id.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.cigar.model.AuctionSet;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 专场列表Adapter
 */
public class AuctionSetAdapter extends ArrayAdapter<AuctionSet> {

    /**
     * Holds the same list handed to the superclass, though getView reads items through getItem
     * instead of this field.
     */
    private List<AuctionSet> auctionSets = new ArrayList<AuctionSet>();
    private Context context;

    public AuctionSetAdapter(List<AuctionSet> objects, FragmentActivity activity) {
        super(activity, 0, objects);
        auctionSets = objects;
        context = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Final so the click listener created below can capture this row's item.
        final AuctionSet auctionSet = getItem(position);
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_auction_set, null);

            AuctionSetViewHolder holder = new AuctionSetViewHolder();
            holder.wrap = convertView.findViewById(R.id.wrap);
            holder.pic = (ImageView) convertView.findViewById(R.id.pic);
            holder.startTime = (TextView) convertView.findViewById(R.id.time_start);
            holder.endTime = (TextView) convertView.findViewById(R.id.time_end);
            holder.title = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        }

        // The listener is replaced on every bind, so a recycled row always navigates to the set it
        // currently shows.
        AuctionSetViewHolder holder = (AuctionSetViewHolder) convertView.getTag();
        holder.wrap.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ActivityNavigator.openAuctionPhase(context, auctionSet.getName(), auctionSet.getId());
            }
        });

        holder.title.setText(auctionSet.getName());
        holder.startTime.setText(auctionSet.getPreviewTimeStr());
        holder.endTime.setText(auctionSet.getAuctionTimeStr());

        // The cover spans the screen width less 20dp, at a 2:1 ratio: on a 1080px screen where
        // dpToPx returns 60, the image is 1020 by 510 pixels. The Activity casts hold because the
        // constructor only accepts a FragmentActivity.
        int width = DisplayUtils.getScreenWidth((Activity) context) - DisplayUtils.dpToPx((Activity) context, 20);
        holder.pic.getLayoutParams().width = width;
        holder.pic.getLayoutParams().height = (int) ((float)width * 0.5);

        com.bumptech.glide.Glide.with(context).load(auctionSet.getLitpic()).centerCrop().into(holder.pic);

        return convertView;
    }

    class AuctionSetViewHolder {
        View wrap;
        ImageView pic;
        TextView startTime;
        TextView endTime;
        TextView title;
    }
}
