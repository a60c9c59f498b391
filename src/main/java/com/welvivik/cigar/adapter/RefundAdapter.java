/*
 * Renders the history of a refund negotiation as a chat-like list, one Refund per row. getView
 * recycles rows through a RefundViewHolder that holds two mirrored halves. It fills the right half
 * for entries whose actor is the logged-in user and the left half for everyone else. Both halves
 * share bindTimeLabel, which checks the previous entry to decide whether to show a timestamp, and
 * bindRefundCard, which rebuilds the card from the action's status, type, amount, note and images.
 * Tapping an image opens GalleryActivity on that picture.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Photo;
import com.welvivik.cigar.model.Refund;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.ui.GalleryActivity;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.widget.CircleImageView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class RefundAdapter extends ArrayAdapter<Refund> {

    /**
     * The constructor casts its context to BaseActivity, so this adapter can only be built from
     * such an activity. Its application object supplies the current user.
     */
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * This is the same list given to the superclass; getView and bindTimeLabel index it directly,
     * so it must be the list that backs the adapter's positions.
     */
    private List<Refund> refunds = new ArrayList<Refund>();

    public RefundAdapter(Activity context, List<Refund> objects) {
        super(context, 0, objects);
        refunds = objects;
        activity = (BaseActivity) context;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Refund refund = refunds.get(position);

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_refund, null);

            RefundViewHolder holder = new RefundViewHolder();
            holder.leftWrap = (ViewGroup) convertView.findViewById(R.id.message_item_wrap);
            holder.leftDate = (TextView) convertView.findViewById(R.id.message_date);
            holder.leftAvatar = (CircleImageView) convertView.findViewById(R.id.message_image);
            holder.leftContentWrap = (ViewGroup) convertView.findViewById(R.id.message_content_wrap);
            holder.leftText = (TextView) convertView.findViewById(R.id.message_content_txt);
            holder.leftImage = (ImageView) convertView.findViewById(R.id.message_content_img);
            holder.leftLoading = (ProgressBar) convertView.findViewById(R.id.message_content_loading);

            holder.rightWrap = (ViewGroup) convertView.findViewById(R.id.message_item_wrap_mine);
            holder.rightDate = (TextView) convertView.findViewById(R.id.message_date_mine);
            holder.rightAvatar = (CircleImageView) convertView.findViewById(R.id.message_image_mine);
            holder.rightContentWrap = (ViewGroup) convertView.findViewById(R.id.message_content_wrap_mine);
            holder.rightText = (TextView) convertView.findViewById(R.id.message_content_txt_mine);
            holder.rightImage = (ImageView) convertView.findViewById(R.id.message_content_img_mine);
            holder.rightLoading = (ProgressBar) convertView.findViewById(R.id.message_content_loading_mine);

            convertView.setTag(holder);
        }

        RefundViewHolder holder = (RefundViewHolder) convertView.getTag();
        // Compares the entry's action_uid with the id of the logged-in user read from
        // BaseApplication. A match puts the entry on the right, and any other value puts it on the
        // left.
        if(refund.getAction_uid() == ((BaseApplication) activity.getApplication()).getCurrentUser().getId()) {
            bindRightItem(holder, refund);
        } else {
            bindLeftItem(holder, refund);
        }

        return convertView;
    }

    /**
     * Each bind sets the visibility of both halves, so a row recycled from the other side never
     * shows both. The loading spinner is always hidden, and the avatar shows the default user icon
     * until its image loads.
     */
    private void bindLeftItem(RefundViewHolder holder, Refund refund) {
        holder.leftWrap.setVisibility(View.VISIBLE);
        holder.rightWrap.setVisibility(View.GONE);

        com.bumptech.glide.Glide.with(activity).load(refund.getAction_user().getAvatar()).crossFade().placeholder(R.drawable.ic_user_avatar).centerCrop().into(holder.leftAvatar);

        holder.leftLoading.setVisibility(View.GONE);

        bindTimeLabel(holder.leftDate, refund);
        bindRefundCard(holder.leftContentWrap, refund);
    }

    /**
     * Mirror of bindLeftItem for the current user's own entries: it hides the left half and fills
     * the right one.
     */
    private void bindRightItem(RefundViewHolder holder, Refund refund) {
        holder.leftWrap.setVisibility(View.GONE);
        holder.rightWrap.setVisibility(View.VISIBLE);

        com.bumptech.glide.Glide.with(activity).load(refund.getAction_user().getAvatar()).crossFade().placeholder(R.drawable.ic_user_avatar).centerCrop().into(holder.rightAvatar);

        holder.rightLoading.setVisibility(View.GONE);

        bindTimeLabel(holder.rightDate, refund);
        bindRefundCard(holder.rightContentWrap, refund);
    }

    // The time is only shown when more than 60 seconds passed since the previous entry
    private void bindTimeLabel(TextView view, Refund refund) {
        // The position comes from indexOf, so when equal entries occur, the first match decides
        // which entry counts as the previous one.
        int position = refunds.indexOf(refund);

        // position == 0 is tested first, so the first entry always shows its time and get(position
        // - 1) is never reached with -1. Example: a previous start_time of 1000 and a current one
        // of 1061 differ by 61, so the label shows; a current value of 1060 differs by 60 and
        // hides it.
        if (position == 0 || refund.getStart_time() - (refunds.get(position - 1)).getStart_time() > 60) {
            view.setVisibility(View.VISIBLE);
            view.setText(DateTimeUtils.formatDate(activity, DateTimeUtils.toDate(refund.getStart_time())));
        }
        else {
            view.setVisibility(View.GONE);
        }
    }

    private void bindRefundCard(ViewGroup vg, Refund refund) {
        // A fresh card is inflated on every bind and replaces whatever the content wrap held, so
        // nothing from a recycled row's earlier card carries over.
        ViewGroup group = (ViewGroup) inflater.inflate(R.layout.item_list_refund, null);
        vg.removeAllViews();
        vg.addView(group);

        TextView title = (TextView) group.findViewById(R.id.title);
        TextView shippingStatus = (TextView) group.findViewById(R.id.shipping_status);
        TextView type = (TextView) group.findViewById(R.id.type);
        TextView money = (TextView) group.findViewById(R.id.money);
        TextView reason = (TextView) group.findViewById(R.id.reason);
        ViewGroup imgWrap = (ViewGroup) group.findViewById(R.id.img_wrap);
        ImageView img1 = (ImageView) group.findViewById(R.id.img1);
        ImageView img2 = (ImageView) group.findViewById(R.id.img2);
        ImageView img3 = (ImageView) group.findViewById(R.id.img3);

        // Action status picks the card. 9 requests intermediary handling and shows only the note,
        // 90 is an automatic result after a timeout, 91 is an agreement to the negotiation, and
        // any other value is a negotiation proposal. Only that last branch sets the shipping, type
        // and image views; the other branches leave them as the freshly inflated layout has them.
        if(refund.getAction_status() == 9) {
            // Comparing action_uid with seller_uid decides whether the seller or the buyer wording
            // is used.
            if(refund.getAction_uid() == refund.getSeller_uid()) {
                title.setText("卖家提出申请中介处理");
            } else {
                title.setText("买家提出申请中介处理");
            }
            money.setVisibility(View.GONE);

            reason.setVisibility(View.VISIBLE);
            reason.setText(refund.getAction_note());
        } else if (refund.getAction_status() == 90){
            title.setText("超时自动处理结果");
            money.setVisibility(View.VISIBLE);
            money.setText("退款金额：￥" + refund.getRefund_money() + ",已打入买家账户");
        } else if (refund.getAction_status() == 91){
            if(refund.getAction_uid() == refund.getSeller_uid()) {
                title.setText("卖家同意协商");
            } else {
                title.setText("买家同意协商");
            }
            money.setVisibility(View.VISIBLE);
            money.setText("退款金额：￥" + refund.getRefund_money() + ",已打入买家账户");
        } else {
            // A seller's proposal shows only the proposed amount and the reason; a buyer's
            // proposal also shows the goods status and the refund type.
            if(refund.getAction_uid() == refund.getSeller_uid()) {
                title.setText("卖家提出协商");

                money.setVisibility(View.VISIBLE);
                money.setText("卖家提出退款金额：￥" + refund.getRefund_money());

                reason.setVisibility(View.VISIBLE);
                reason.setText("原因：" + refund.getAction_note());
            } else {
                if (refund.getAction_type() == 1){
                    title.setText("买家提出协商退款");
                } else {
                    title.setText("买家提出协商退货");
                }

                shippingStatus.setVisibility(View.VISIBLE);
                // The element at index 2 of osp_status, split with an empty pattern, is parsed as
                // an integer. 2 labels the goods as received and any other number as not received;
                // a non-numeric element throws NumberFormatException.
                int status = Integer.valueOf(refund.getOsp_status().split("")[2]);
                shippingStatus.setText("货物状态：" + (status == 2 ? "已收到货" : "未收到货"));

                type.setVisibility(View.VISIBLE);
                // Action type 1 means a refund without return, both in the title above and in this
                // label; any other type is shown as a return.
                type.setText("退款类型：" + (refund.getAction_type() == 1 ? "我要退款(无需退货)" : "我要退货"));

                money.setVisibility(View.VISIBLE);
                money.setText("退款金额：￥" + refund.getRefund_money());

                reason.setVisibility(View.VISIBLE);
                reason.setText("退款原因：" + refund.getAction_note());
            }

            ArrayList<TagPic> actionImgs = refund.getAction_imgs();
            // At most three thumbnails show: img1 always, img2 from two images on, img3 only from
            // three. With two images img3 stays gone; with five, only the first three appear.
            if(actionImgs != null && actionImgs.size() > 0) {
                imgWrap.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(activity).load(actionImgs.get(0).getUrl()).crossFade().centerCrop().placeholder(R.drawable.ic_loading_default).into(img1);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);

                if(actionImgs.size() == 2) {
                    img2.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(activity).load(actionImgs.get(1).getUrl()).crossFade().centerCrop().placeholder(R.drawable.ic_loading_default).into(img2);
                } else if(actionImgs.size() > 2) {
                    img2.setVisibility(View.VISIBLE);
                    img3.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(activity).load(actionImgs.get(1).getUrl()).crossFade().centerCrop().placeholder(R.drawable.ic_loading_default).into(img2);
                    com.bumptech.glide.Glide.with(activity).load(actionImgs.get(2).getUrl()).crossFade().centerCrop().placeholder(R.drawable.ic_loading_default).into(img3);
                }

                // Every TagPic URL is copied into a Photo, so the whole set, not just the visible
                // thumbnails, is passed as the photoList extra. One list is shared by all three
                // click handlers.
                final ArrayList<Photo> photos = new ArrayList<Photo>();
                for(TagPic tagPic : actionImgs) {
                    Photo photo = new Photo();
                    photo.setUrl(tagPic.getUrl());
                    photos.add(photo);
                }

                // Each thumbnail opens the gallery at its own index, 0 to 2, which follows the
                // order of actionImgs.
                img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, GalleryActivity.class);
                        intent.putExtra("photoList", photos);
                        intent.putExtra("current", 0);
                        activity.startActivity(intent);
                    }
                });
                img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, GalleryActivity.class);
                        intent.putExtra("photoList", photos);
                        intent.putExtra("current", 1);
                        activity.startActivity(intent);
                    }
                });
                img3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, GalleryActivity.class);
                        intent.putExtra("photoList", photos);
                        intent.putExtra("current", 2);
                        activity.startActivity(intent);
                    }
                });
            } else {
                // With no images, the whole image row is hidden.
                imgWrap.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds both mirrored halves of a row, so either side can be filled without new view lookups
     * after the first inflate.
     */
    class RefundViewHolder {
        ViewGroup leftWrap;
        TextView leftDate;
        CircleImageView leftAvatar;
        ViewGroup leftContentWrap;
        TextView leftText;
        ImageView leftImage;
        ProgressBar leftLoading;

        ViewGroup rightWrap;
        TextView rightDate;
        CircleImageView rightAvatar;
        ViewGroup rightContentWrap;
        TextView rightText;
        ImageView rightImage;
        ProgressBar rightLoading;
    }
}
