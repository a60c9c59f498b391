/*
 * Binds each NotifyMsg to a row whose layout depends on the message. A message with a user id gets
 * a sender block; one without gets its subject as a title. Each row also has mention-aware body
 * text, an optional picture sized by a ratio, an optional related-content card and an optional
 * action bar. The card and the bar open a web view from exec fields. A long press opens a dialog
 * whose callback may remove the message from the list.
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

import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.CircleImageView;
import com.welvivik.cigar.widget.FixTouchConsumeTextView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class NotifyMsgListAdapter extends ArrayAdapter<NotifyMsg> {

    /**
     * The context must be an Activity, because it is cast for the dialog and for the screen-size
     * calls.
     */
    public NotifyMsgListAdapter(Context context, List<NotifyMsg> objects) {
        super(context, 0, objects);
        this.messages = objects;
        this.context = context;
    }

    /**
     * This initial list is always discarded: field initializers run before the constructor body,
     * which stores the list given to the superclass.
     */
    private List<NotifyMsg> messages = new ArrayList<>();
    private Context context;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NotifyMsg msg = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_msg_push, null);
            NotifyMsgViewHolder viewHolder = new NotifyMsgViewHolder();
            viewHolder.wrapView = convertView.findViewById(R.id.wrap);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.userWrap = convertView.findViewById(R.id.user_wrap);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.userAvatar = (CircleImageView) convertView.findViewById(R.id.user_avatar);
            viewHolder.contentView = (FixTouchConsumeTextView) convertView.findViewById(R.id.content);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.arcWrap = convertView.findViewById(R.id.arc_wrap);
            viewHolder.arcTitle = (TextView) convertView.findViewById(R.id.arc_title);
            viewHolder.arcDesc = (FixTouchConsumeTextView) convertView.findViewById(R.id.arc_desc);
            viewHolder.arcImage = (ImageView) convertView.findViewById(R.id.arc_img);
            viewHolder.barWrap = convertView.findViewById(R.id.bar);
            convertView.setTag(viewHolder);
        }
        NotifyMsgViewHolder holder = (NotifyMsgViewHolder) convertView.getTag();
        holder.dateView.setText(DateTimeUtils.formatTimestamp(context, msg.getSendtime()));

        // The dialog's callback removes the returned message from the shared list and redraws; if
        // the result or the list is null, nothing changes.
        holder.wrapView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ShareDialog.showMsgMoreDialog((Activity)context, msg, new CigarApi3.NotifyMsgCallback() {
                    @Override
                    public void onResult(NotifyMsg data) {
                        if (messages != null && data != null) {
                            messages.remove(data);
                            notifyDataSetChanged();
                        }
                    }
                });
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        // A uid of 0 marks a message with no sender: the user block is hidden, and the subject,
        // when present, becomes the title.
        if (msg.getUid() == 0) {
            holder.userWrap.setVisibility(View.GONE);
            if (StringUtils.isEmpty(msg.getSubject())) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(msg.getSubject());
            }
        } else {
            // With a sender, the subject is shown as the user's name and the title is hidden; a
            // default avatar shows until the image loads.
            holder.titleView.setVisibility(View.GONE);
            holder.userWrap.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(context)
                    .load(msg.getAvatar())
                    .crossFade()
                    .centerCrop()
                    .placeholder(R.drawable.ic_user_avatar)
                    .into(holder.userAvatar);
            holder.userName.setText(msg.getSubject());
            // Tapping the avatar opens the posts of the sender with this uid.
            holder.userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openMemberPosts(context, msg.getUid(), null);
                }
            });
        }
        // The body is turned into spans for mentions, sized from the view's text size. The
        // movement method is what makes those spans respond to taps.
        holder.contentView.setText(SpanUtils.buildMentionText(context, msg.getMsgbody(), true, holder.contentView.getTextSize()));
        holder.contentView.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());

        if (StringUtils.isEmpty(msg.getLitpic())) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);

            // Height is the screen width minus 60dp, times the message's picture ratio, or times
            // 0.4 when the ratio is zero or negative. For example, on a 1080px screen at density
            // 3, (1080 - 180) * 0.4 gives 360.
            float imgRatio = 0.4f;
            if (msg.getLitpicRatio() > 0) {
                imgRatio = msg.getLitpicRatio();
            }

            int height = (int) ((DisplayUtils.getScreenWidth((Activity) context) - DisplayUtils.dpToPx((Activity) context, 60)) * imgRatio); //按照图片尺寸显示

            ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
            layoutParams.height = height;

            com.bumptech.glide.Glide.with(context)
                    .load(msg.getLitpic())
                    .crossFade()
                    .centerCrop()
                    .placeholder(R.drawable.ic_loading_default)
                    .into(holder.imageView);
        }

        // The card is shown only when the related object exists and has an image. Any exception
        // while filling it hides the card rather than failing the whole row.
        try {
            if (msg.getRelate() != null && !StringUtils.isEmpty(msg.getRelate().getImg())) {
                holder.arcWrap.setVisibility(View.VISIBLE);
                holder.arcTitle.setText(msg.getRelate().getTitle());
                holder.arcDesc.setText(SpanUtils.buildMentionText(context, msg.getRelate().getContent(), true, holder.arcDesc.getTextSize()));
                holder.arcDesc.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
                com.bumptech.glide.Glide.with(context)
                        .load(msg.getRelate().getImg())
                        .crossFade()
                        .centerCrop()
                        .placeholder(R.drawable.ic_loading_default)
                        .into(holder.arcImage);
                // The card opens a web view from the related object's exec fields and title, but
                // shares using the message's own share data.
                holder.arcWrap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openWebView(context, msg.getRelate().getExectype(), msg.getRelate().getExeccmd(), msg.getRelate().getContype(), msg.getRelate().getTitle(), msg.getHtmlShareData());
                    }
                });
            } else {
                holder.arcWrap.setVisibility(View.GONE);
            }
        } catch (Exception e){
            holder.arcWrap.setVisibility(View.GONE);
        }

        // The action bar is shown only when the message has an exec type. Its listener is set
        // either way, but a GONE view receives no taps.
        if (StringUtils.isEmpty(msg.getExectype())) {
            holder.barWrap.setVisibility(View.GONE);
        } else {
            holder.barWrap.setVisibility(View.VISIBLE);
        }

        holder.barWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar passes the message body where the card passes a title.
                ActivityNavigator.openWebView(context, msg.getExectype(), msg.getExeccmd(), msg.getContype(), msg.getMsgbody(), msg.getHtmlShareData());
            }
        });

        return convertView;
    }

    /**
     * Holds child views looked up once when the row is inflated and reused for every later bind.
     */
    class NotifyMsgViewHolder {
        View wrapView;
        TextView dateView;
        TextView titleView;
        View userWrap;
        TextView userName;
        TextView userSubtitle;
        CircleImageView userAvatar;
        FixTouchConsumeTextView contentView;
        ImageView imageView;
        View arcWrap;
        TextView arcTitle;
        FixTouchConsumeTextView arcDesc;
        ImageView arcImage;
        View barWrap;
    }
}
