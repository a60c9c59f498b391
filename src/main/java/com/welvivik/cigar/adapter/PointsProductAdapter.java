/*
 * Lays out gift products as half-screen-wide cards, each with a square image, a points price, an
 * out-of-stock icon and a limit or expired badge. getView inflates a row with a holder tag only
 * when none can be reused. On each bind it rebuilds the layout params from the screen width and
 * rewrites every view, so a reused row keeps no earlier size or state. A tap on a card opens that
 * gift's detail page by id.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.model.Gift;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class PointsProductAdapter extends ArrayAdapter<Gift> {
    private List<Gift> gifts = new ArrayList<>();
    private Context context;

    public PointsProductAdapter(Context context, List<Gift> prods) {
        super(context, 0, prods);
        gifts = prods;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The gift is read through getItem, from the list given to the constructor.
        final Gift gift = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_points_product, null);
            PointsProductHolder holder = new PointsProductHolder();
            holder.wrap = (ViewGroup) convertView.findViewById(R.id.wrap);
            holder.pic = (ImageView) convertView.findViewById(R.id.pic);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.points = (TextView) convertView.findViewById(R.id.points);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.state);
            holder.limitText = (TextView) convertView.findViewById(R.id.no);
            convertView.setTag(holder);
        }

        PointsProductHolder holder = (PointsProductHolder) convertView.getTag();

        // The context is cast to Activity here and below, so the adapter must be built with an
        // Activity. Each card gets half the screen width.
        int screenWidth = DisplayUtils.getScreenWidth((Activity) context) / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        holder.wrap.setLayoutParams(params);

        // The image is square, and its side is the card width minus 30dp, which the 15dp margins
        // on the left and right use up. Example: a 1080px screen at density 3 gives a 540px card,
        // 90px removed, a 450px image and two 45px margins, for 540px in total.
        int imageWidth = screenWidth - DisplayUtils.dpToPx((Activity) context, 30);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
        int m = DisplayUtils.dpToPx((Activity) context, 15);
        imageParams.setMargins(m, m, m, m);
        holder.pic.setLayoutParams(imageParams);

        com.bumptech.glide.Glide.with(context).load(gift.getLitpic()).centerCrop().crossFade().into(holder.pic);

        holder.title.setText(gift.getTitle());
        holder.points.setText(gift.getIntegral() + "积分");

        // A stock count of zero or below shows the state icon. Any positive count hides it again
        // on a reused row.
        if (gift.getGoods_num() <= 0) {
            holder.stateIcon.setVisibility(View.VISIBLE);
        } else {
            holder.stateIcon.setVisibility(View.GONE);
        }

        // An isover value of 1 shows the expired label on the grey badge. Any other value shows
        // the limit count over two lines on the normal badge.
        if (gift.getIsover() == 1) {
            holder.limitText.setText("已过期");
            holder.limitText.setBackground(context.getResources().getDrawable(R.drawable.ic_points_product_no_grey));
        } else {
            holder.limitText.setText("限量\n" + gift.getLimit_num() + "个");
            holder.limitText.setBackground(context.getResources().getDrawable(R.drawable.ic_points_product_no));
        }

        holder.wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gift is captured when the card is bound, so a tap opens the detail of the
                // gift shown at that moment.
                ActivityNavigator.openGiftDetail(context, gift.getId());
            }
        });


        return convertView;


    }

    class PointsProductHolder {
        /**
         * 内框
         */
        ViewGroup wrap;

        /**
         * 商品预览图
         */
        ImageView pic;

        /**
         * 商品标题
         */
        TextView title;

        /**
         * 需要的积分
         */
        TextView points;

        /**
         * 商品状态
         * 如果库存不足，显示icon
         */
        ImageView stateIcon;

        /**
         * 数量
         */
        TextView limitText;
    }
}
