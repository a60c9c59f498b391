/*
 * Shows each redeemed gift as a row with its status label, time, points total, title and
 * thumbnail. getView reads the item through ArrayAdapter's getItem, inflates a row with a holder
 * tag only when none can be reused, and then rewrites every field. Because every field is
 * rewritten, a recycled row keeps nothing from its earlier item.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.cigar.model.GiftDetail;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class PointsDetailAdapter extends ArrayAdapter<GiftDetail> {

    private List<GiftDetail> items = new ArrayList<>();
    private Context context;

    public PointsDetailAdapter(Context context, List<GiftDetail> items) {
        super(context, 0, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The item comes from the list given to the ArrayAdapter constructor. The items field
        // holds the same reference but is never read here.
        final GiftDetail item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_points_product_detail, null);
            PointsDetailHolder holder = new PointsDetailHolder();
            holder.stateText = (TextView) convertView.findViewById(R.id.item_state);
            holder.dateText = (TextView) convertView.findViewById(R.id.item_date);
            holder.pointsText = (TextView) convertView.findViewById(R.id.item_points);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
            holder.image = (ImageView) convertView.findViewById(R.id.item_img);
            convertView.setTag(holder);
        }

        PointsDetailHolder holder = (PointsDetailHolder) convertView.getTag();

        // Status codes 0, 5 and 6 map to the labels listed in the holder comment. Any other code
        // clears the text, so a recycled row shows no earlier label.
        if (item.getOrder_status() == 0) {
            holder.stateText.setText("审核中");
        } else if (item.getOrder_status() == 5) {
            holder.stateText.setText("已审核");
        } else if (item.getOrder_status() == 6) {
            holder.stateText.setText("已发货");
        } else {
            holder.stateText.setText("");
        }
        // The add time is formatted to minute precision by DateTimeUtils. The points value gets a
        // fixed suffix appended.
        holder.dateText.setText(DateTimeUtils.formatDateMinute(item.getAdd_time()));
        holder.pointsText.setText(item.getSum_integral() + "分");
        holder.titleText.setText(item.getGoods_name());

        // Glide shows the loading placeholder until the thumbnail arrives. The center crop fills
        // the image view.
        com.bumptech.glide.Glide.with(context).load(item.getGoods_litpic())
                .crossFade()
                .placeholder(R.drawable.ic_loading_default)
                .centerCrop()
                .into(holder.image);

        return convertView;

    }

    /**
     * Caches the row's five views so a reused row skips findViewById.
     */
    class PointsDetailHolder {

        /**
         * 状态
         * 0，审核中
         * 5，已审核
         * 6，已发货
         */
        TextView stateText;

        /**
         * 兑换日期
         */
        TextView dateText;

        /**
         * 兑换积分数
         */
        TextView pointsText;

        /**
         * 兑换标题
         */
        TextView titleText;

        /**
         * 兑换图片
         */
        ImageView image;
    }
}
