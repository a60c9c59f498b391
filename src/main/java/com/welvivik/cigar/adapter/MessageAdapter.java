/*
 * Renders a chat list in which one inflated layout holds three row forms: a message from another
 * user, the current user's own message, and a goods card. getView decides which form to show. Type
 * 4 rows go to bindGoodsCard. Every other row goes to the self or other binder, chosen by
 * comparing the sender id with the application user's id. Both binders share the date,
 * loading-icon, text and image helpers. The date helper and the image click handler read the whole
 * messages list, so each row's output also depends on its neighbours and on the other image
 * messages.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Message;
import com.welvivik.cigar.model.MessageGoods;
import com.welvivik.cigar.model.Photo;
import com.welvivik.cigar.ui.GalleryActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.widget.CircleImageView;
import com.welvivik.cigar.widget.FixTouchConsumeTextView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageAdapter extends ArrayAdapter<Message> {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private List<Message> messages = new ArrayList<>();

    /**
     * The context must be a BaseActivity, because the cast feeds the application lookup and the
     * gson field used in binding.
     */
    public MessageAdapter(Activity context, List<Message> data) {
        super(context, 0, data);
        this.messages = data;
        this.activity = (BaseActivity) context;
        this.inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Message message = messages.get(position);

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_message, null);

            MessageHolder holder = new MessageHolder();
            holder.messageWrap = (ViewGroup) convertView.findViewById(R.id.message_item_wrap);
            holder.messageDate = (TextView) convertView.findViewById(R.id.message_date);
            holder.messageAvatar = (CircleImageView) convertView.findViewById(R.id.message_image);
            holder.messageContentWrap = (ViewGroup) convertView.findViewById(R.id.message_content_wrap);
            holder.messageContentText = (FixTouchConsumeTextView) convertView.findViewById(R.id.message_content_txt);
            holder.messageContentImage = (ImageView) convertView.findViewById(R.id.message_content_img);
            holder.messageLoading = (ProgressBar) convertView.findViewById(R.id.message_content_loading);
            holder.mineWrap = (ViewGroup) convertView.findViewById(R.id.message_item_wrap_mine);
            holder.mineDate = (TextView) convertView.findViewById(R.id.message_date_mine);
            holder.mineAvatar = (CircleImageView) convertView.findViewById(R.id.message_image_mine);
            holder.mineContentWrap = (ViewGroup) convertView.findViewById(R.id.message_content_wrap_mine);
            holder.mineContentText = (FixTouchConsumeTextView) convertView.findViewById(R.id.message_content_txt_mine);
            holder.mineContentImage = (ImageView) convertView.findViewById(R.id.message_content_img_mine);
            holder.mineLoading = (ProgressBar) convertView.findViewById(R.id.message_content_loading_mine);
            holder.goodsBar = convertView.findViewById(R.id.goods_bar);
            holder.goodsPic = (ImageView) convertView.findViewById(R.id.goods_pic);
            holder.goodsPrice = (TextView) convertView.findViewById(R.id.goods_price);
            holder.goodsTitle = (TextView) convertView.findViewById(R.id.goods_title);
            holder.goodsUser = (TextView) convertView.findViewById(R.id.goods_user);
            holder.goodsDate = (TextView) convertView.findViewById(R.id.goods_date);
            holder.goodsWrap = (ViewGroup) convertView.findViewById(R.id.goods_wrap);

            convertView.setTag(holder);
        }

        // Each branch sets the visibility of the wraps it uses, so a reused row never keeps a wrap
        // from the row it showed before.
        MessageHolder holder = (MessageHolder) convertView.getTag();
        if (message.getType() == 4) {
            holder.goodsWrap.setVisibility(View.VISIBLE);
            holder.mineWrap.setVisibility(View.GONE);
            holder.messageWrap.setVisibility(View.GONE);
            bindGoodsCard(holder, message);
        } else {
            holder.goodsWrap.setVisibility(View.GONE);
            // Compares the sender id with the logged-in user's id held by the application. A match
            // takes the right-hand "mine" layout, and any other id takes the left-hand one.
            if (message.getActionUid() == ((BaseApplication) activity.getApplication()).getUser_2().getId()) {
                bindSelfMessage(holder, message);
            } else {
                bindOtherMessage(holder, message);
            }
        }
        return convertView;
    }

    // bind goods card message
    private void bindGoodsCard(MessageHolder holder, Message message) {
        // The data string is parsed as JSON into a goods object. Any exception leaves msgGoods
        // null, and the row then shows nothing, because getView has already hidden both message
        // wraps.
        MessageGoods msgGoods = null;
        try {
            JSONObject goodsObject = new JSONObject(message.getData());
            msgGoods = MessageGoods.getMessageGoodsFromJSONObject(activity.gson, goodsObject);
        } catch (Exception ex) {

        }
        if (msgGoods != null) {
            holder.goodsWrap.setVisibility(View.VISIBLE);
            MessageGoods finalMsgGoods = msgGoods;

            com.bumptech.glide.Glide.with(activity).load(finalMsgGoods.getLitpic())
                    .centerCrop()
                    .placeholder(R.drawable.ic_loading_default)
                    .crossFade()
                    .into(holder.goodsPic);

            holder.goodsTitle.setText(msgGoods.getTitle());
            holder.goodsPrice.setText("￥" + msgGoods.getPrice());
            holder.goodsUser.setText("卖家:" + msgGoods.getNickname());
            holder.goodsBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The goods object carries its own command string, and the navigator runs that
                    // command when the bar is tapped.
                    ActivityNavigator.openExecCommand(activity, finalMsgGoods.getExeccmd());
                }
            });
            bindDate(holder.goodsDate, message);
        } else {
            holder.goodsWrap.setVisibility(View.GONE);
        }
    }

    // bind self message
    private void bindSelfMessage(MessageHolder holder, final Message message) {
        // Only the mine wrap is visible, so the other side's views on a reused row stay hidden.
        holder.messageWrap.setVisibility(View.GONE);
        holder.mineWrap.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(activity).load(message.getActionAvatar()).crossFade()
                .placeholder(R.drawable.ic_user_avatar)
                .centerCrop()
                .into(holder.mineAvatar);
        holder.mineAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openMemberHome(activity, message.getActionUid(), null, "fromMessage", null);
            }
        });
        holder.mineLoading.setVisibility(View.GONE);
        bindDate(holder.mineDate, message);
        setLoadingState(holder.mineLoading, message.getState());
        // Type 0 is shown as mention-aware text and type 1 as an image. Any other type is shown as
        // text with a fixed notice in place of its data.
        if (message.getType() == 0) {
            holder.mineContentImage.setVisibility(View.GONE);
            holder.mineContentText.setVisibility(View.VISIBLE);
            setTextContent(holder.mineContentText, message.getData());
        } else if (message.getType() == 1) {
            holder.mineContentImage.setVisibility(View.VISIBLE);
            holder.mineContentText.setVisibility(View.GONE);
            bindImageContent(holder.mineContentImage, message.getData(), message.getW(), message.getH());
        } else {
            // The notice replaces the data, so the raw payload of an unknown type is never shown.
            holder.mineContentImage.setVisibility(View.GONE);
            holder.mineContentText.setVisibility(View.VISIBLE);
            setTextContent(holder.mineContentText, "不支持的消息类型,请升级客户端");
        }
    }

    // bind other message
    private void bindOtherMessage(MessageHolder holder, final Message message) {
        // Mirror of bindSelfMessage that binds the left-hand views. The avatar tap opens the
        // sender's home page in the same way.
        holder.messageWrap.setVisibility(View.VISIBLE);
        holder.mineWrap.setVisibility(View.GONE);
        com.bumptech.glide.Glide.with(activity).load(message.getActionAvatar()).crossFade()
                .placeholder(R.drawable.ic_user_avatar)
                .centerCrop()
                .into(holder.messageAvatar);
        holder.messageAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openMemberHome(activity, message.getActionUid(), null, "fromMessage", null);
            }
        });
        holder.messageLoading.setVisibility(View.GONE);
        bindDate(holder.messageDate, message);
        setLoadingState(holder.messageLoading, message.getState());
        if (message.getType() == 0) {
            holder.messageContentImage.setVisibility(View.GONE);
            holder.messageContentText.setVisibility(View.VISIBLE);
            setTextContent(holder.messageContentText, message.getData());
        } else if (message.getType() == 1) {
            holder.messageContentImage.setVisibility(View.VISIBLE);
            holder.messageContentText.setVisibility(View.GONE);
            bindImageContent(holder.messageContentImage, message.getData(), message.getW(), message.getH());
        } else {
            holder.messageContentImage.setVisibility(View.GONE);
            holder.messageContentText.setVisibility(View.VISIBLE);
            setTextContent(holder.messageContentText, "不支持的消息类型,请升级客户端");
        }
    }


    // loadingImg icon
    private void setLoadingState(ProgressBar progressBar, int state) {
        // The indicator shows a 20dp rotating drawable for state 11 and a 20dp alert drawable for
        // state 12. Every other state sets it INVISIBLE, which keeps its space in the layout.
        switch (state) {
            case 11:
                progressBar.setVisibility(View.VISIBLE);
                Drawable progressSending = activity.getResources().getDrawable(R.drawable.rotate_loading_min);
                progressSending.setBounds(0, 0, DisplayUtils.dpToPx(activity, 20), DisplayUtils.dpToPx(activity, 20));
                progressBar.setIndeterminateDrawable(progressSending);
                break;
            case 12:
                progressBar.setVisibility(View.VISIBLE);
                Drawable progressError = activity.getResources().getDrawable(R.drawable.ic_message_alert);
                progressError.setBounds(0, 0, DisplayUtils.dpToPx(activity, 20), DisplayUtils.dpToPx(activity, 20));
                progressBar.setIndeterminateDrawable(progressError);
                break;
            case 13:
                progressBar.setVisibility(View.INVISIBLE);
                break;
            default:
                progressBar.setVisibility(View.INVISIBLE);
                break;
        }
    }

    // bind Text Content
    private void setTextContent(FixTouchConsumeTextView textView, String data) {
        // Builds the display text through SpanUtils at the view's own text size. The span movement
        // method is set on each bind so the links in the built text respond to taps.
        CharSequence CharSequence = SpanUtils.buildMentionText(activity, data, false, textView.getTextSize());
        textView.setText(CharSequence);
        textView.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
    }

    // bind Image Content
    private void bindImageContent(ImageView imageView, final String url, int w, int h) {
        float ratio;
        // A missing width or height falls back to ratio 1, which gives a square box.
        if (w == 0 || h == 0) {
            ratio = 1;
        } else {
            ratio = (float) w / h;
        }
        int roundRate = DisplayUtils.dpToPx(activity, 160);
        // The longer side is fixed at 160dp. For example, w=400 and h=200 give ratio 2, so the
        // width is 160dp and the height is 80dp. w=100 and h=200 give ratio 0.5, so the height is
        // 160dp and the width is 80dp.
        if (ratio > 1) {
            imageView.getLayoutParams().width = roundRate;
            imageView.getLayoutParams().height = (int) (roundRate / ratio);
        } else {
            imageView.getLayoutParams().height = roundRate;
            imageView.getLayoutParams().width = (int) (roundRate * ratio);
        }// load image
        com.bumptech.glide.Glide.with(activity).load(url).placeholder(R.drawable.ic_loading_default)
                .fitCenter().crossFade().into(imageView);
        // to gallery when click
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery list is built when the image is tapped, from every type 1 message in
                // the adapter in list order, so images added later are included.
                Intent intent = new Intent(activity, GalleryActivity.class);
                List<Photo> photoList = new ArrayList<Photo>();
                Photo p;
                // add all photo of this Message
                for (Message m : messages) {
                    if (m.getType() == 1) {
                        p = new Photo();
                        // Replaces "/s_" with "/" in each entry. The clicked url gets the same
                        // change, so both sides are compared in the same form.
                        p.setUrl(m.getData().replace("/s_", "/")); // get normal image url
                        photoList.add(p);
                    }
                }
                intent.putExtra("photoList", (java.io.Serializable) photoList);
                // A url that matches no entry falls back to index 0, so the gallery opens at the
                // first photo.
                intent.putExtra("current", indexOfPhoto(photoList, url.replace("/s_", "/"))); // get index
                activity.startActivity(intent);
            }
        });
    }

    // get Photo index
    private int indexOfPhoto(List<Photo> photoList, String url) {
        // Returns the position of the first photo whose url equals the given one, or 0 when there
        // is no match or the list is null.
        if (photoList != null) {
            for (Photo p : photoList) {
                if (p.getUrl().equals(url)) {
                    return photoList.indexOf(p);
                }
            }
        }
        return 0;
    }

    // 单独一条时，显示日期
    private void bindDate(TextView dateTextView, Message message) {
        int index;
        // The first message always shows its date. A later message hides its date when it is at
        // most 60 getDate units after the message before it. Example: previous 1000 and current
        // 1050 give a gap of 50, so the date is hidden. Current 1070 gives 70, so the date is
        // shown.
        if ((index = messages.indexOf(message)) != 0) {
            if (message.getDate() - messages.get(index - 1).getDate() <= 60) {
                dateTextView.setVisibility(View.GONE);
                return;
            }
        }
        dateTextView.setVisibility(View.VISIBLE);
        dateTextView.setText(DateTimeUtils.formatDate(activity, DateTimeUtils.toDate((message.getDate()))));
    }

    /**
     * Holds the views of all three row forms from the single item_message layout. Binding switches
     * between them by visibility alone.
     */
    class MessageHolder {
        ViewGroup messageWrap;             // 对方消息条
        TextView messageDate;              // 日期
        CircleImageView messageAvatar;     // 头像
        ViewGroup messageContentWrap;      // 内容
        FixTouchConsumeTextView messageContentText;        // 内容_文字
        ImageView messageContentImage;     // 内容_图片
        ProgressBar messageLoading;        // sending and error icon

        ViewGroup mineWrap;                // 我的消息条
        TextView mineDate;                 // 日期
        CircleImageView mineAvatar;        // 头像
        ViewGroup mineContentWrap;         // 内容部分
        FixTouchConsumeTextView mineContentText;              // 内容_文字
        ImageView mineContentImage;        // 内容_图片
        ProgressBar mineLoading;           // sending and error icon

        ViewGroup goodsWrap;               // 消息条
        View goodsBar;                     // Goods
        ImageView goodsPic;                // 图片
        TextView goodsTitle;               // 标题
        TextView goodsPrice;               // 价格
        TextView goodsUser;                // 卖家
        TextView goodsDate;                // 日期
    }
}
