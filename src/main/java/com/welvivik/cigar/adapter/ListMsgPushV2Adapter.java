/*
 * Binds push notification messages into ListView rows. Each row shows the sender's avatar, name
 * and level, the message text with mention spans, an unread badge, a follow toggle and an optional
 * related-item preview. The constructor registers a UserReceiver for follow-change broadcasts and
 * asks the hosting BaseActivity to unregister it on finish, so the context must be an Activity
 * that is also a BaseActivity. getView reuses a holder stored in the row's tag and rebinds every
 * view and listener for the current message. Clicking a row or its preview clears the badge
 * locally and on the server, then routes to the message's action.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.MessageApi;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.ui.utils.VipHelper;
import com.welvivik.cigar.widget.CircleImageView;
import com.welvivik.cigar.widget.FixTouchConsumeTextView;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListMsgPushV2Adapter extends ArrayAdapter<NotifyMsg> {
    private Context context;
    /**
     * This is the same list object passed to the superclass, so removing a message here also
     * removes it from what getItem and getCount return.
     */
    private List<NotifyMsg> msgs = new ArrayList();
    /**
     * Created in registerUserReceiver and unregistered when the activity finishes.
     */
    UserReceiver userReceiver;

    /**
     * Caches the row's child views in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    class MsgViewHolder {
        CircleImageView avatar;
        FixTouchConsumeTextView title;
        TextView arcTitle;
        View arcWrap;
        ImageView arcPic;
        TextView date;
        LinearLayout followBtn;
        ImageView followIcon;
        TextView followText;
        TextView userName;
        ViewGroup flagWrap;
        View wrap;
        TextView unreadBadge;
    }

    /**
     * Handles com.welvivik.cigar.userFollow.broadcast and copies the new follow flag onto every
     * message from that user.
     */
    protected class UserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // getInt returns 0 for a missing key, and an id or type of 0 stops the update below.
            int id = bundle.getInt("userIdExtra");
            int follow = bundle.getInt("userFlagExtra");
            int follow_type = bundle.getInt("userTypeExtra");
            // Stops when the broadcast lacks a user id or type, or when there are no messages to
            // update.
            if (id == 0 || follow_type == 0 || ListMsgPushV2Adapter.this.msgs.size() <= 0) {
                return;
            }
            ArrayList<NotifyMsg> removeMsgs = new ArrayList<>();
            for (NotifyMsg msg : ListMsgPushV2Adapter.this.msgs) {
                if (msg.getUid() == id) {
                    // Only type 2 writes the flag. Other nonzero types leave the messages
                    // unchanged but still trigger the redraw below.
                    if (follow_type == 2) {
                        msg.getUserData().setIsFocus(follow);
                    }
                }
            }
            ListMsgPushV2Adapter.this.msgs.removeAll(removeMsgs);
            // Redraws the visible rows so their follow buttons read the updated flag.
            ListMsgPushV2Adapter.this.notifyDataSetChanged();
        }
    }

    public ListMsgPushV2Adapter(Context context2, List<NotifyMsg> msgs2) {
        // Resource id 0 is passed because getView inflates its own layout and never calls the
        // superclass version.
        super(context2, 0, msgs2);
        this.msgs = msgs2;
        this.context = context2;
        // The cast fails unless the context is an Activity, and the next statement also needs it
        // to be a BaseActivity.
        registerUserReceiver((Activity) context2);
        ((BaseActivity) this.context).addOnFinishLitener(new BaseActivity.OnFinishListener() {
            @Override
            public void onFinish() {
                // Unregister errors are swallowed so finishing the activity cannot crash here, for
                // example when the receiver is no longer registered.
                try {
                    if (ListMsgPushV2Adapter.this.userReceiver != null) {
                        ListMsgPushV2Adapter.this.context.unregisterReceiver(ListMsgPushV2Adapter.this.userReceiver);
                    }
                } catch (Exception ignored) {}
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NotifyMsg msg = getItem(position);
        // Views are inflated and cached only for a new row; a recycled convertView already carries
        // its holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_list_msg_push_v2, null);
            MsgViewHolder holder = new MsgViewHolder();
            holder.wrap = convertView.findViewById(R.id.wrap);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.flagWrap = (ViewGroup) convertView.findViewById(R.id.v_flag_wrap);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.title = (FixTouchConsumeTextView) convertView.findViewById(R.id.title);
            holder.arcWrap = convertView.findViewById(R.id.arc_wrap);
            holder.arcTitle = (TextView) convertView.findViewById(R.id.arc_title);
            holder.arcPic = (ImageView) convertView.findViewById(R.id.arc_pic);
            holder.followBtn = (LinearLayout) convertView.findViewById(R.id.btn_follow);
            holder.followIcon = (ImageView) convertView.findViewById(R.id.ic_follow);
            holder.followText = (TextView) convertView.findViewById(R.id.tv_follow);
            holder.unreadBadge = (TextView) convertView.findViewById(R.id.chat_top_noRead);
            convertView.setTag(holder);
        }
        final MsgViewHolder holder2 = (MsgViewHolder) convertView.getTag();
        holder2.date.setText(DateTimeUtils.formatTimestamp(this.context, msg.getSendtime()));
        // Listeners are replaced on every bind so a recycled row acts on the current message
        // rather than the one it showed before.
        holder2.wrap.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ShareDialog.showMsgMoreDialog((Activity) ListMsgPushV2Adapter.this.context, msg, new CigarApi3.NotifyMsgCallback() {
                    @Override
                    public void onResult(NotifyMsg notifyMsg) {
                        // Removes the message the dialog passes back, matched by equals, and
                        // refreshes the list.
                        if (ListMsgPushV2Adapter.this.msgs != null && notifyMsg != null) {
                            ListMsgPushV2Adapter.this.msgs.remove(notifyMsg);
                            ListMsgPushV2Adapter.this.notifyDataSetChanged();
                        }
                    }
                });
                // Returning true consumes the long press.
                return true;
            }
        });
        // Both branches set visibility because a recycled row keeps the previous message's badge
        // state.
        if (msg.getBadge() > 0) {
            holder2.unreadBadge.setVisibility(View.VISIBLE);
        } else {
            holder2.unreadBadge.setVisibility(View.GONE);
        }
        holder2.wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the badge locally and redraws first, so the row updates without waiting
                // for the server. Both the success and error results of the server call are
                // ignored.
                msg.setBadge(0);
                ListMsgPushV2Adapter.this.notifyDataSetChanged();
                MessageApi.clearBadgeById(ListMsgPushV2Adapter.this.context, String.valueOf(msg.getId()), new MessageApi.ResultCallback() {
                    @Override
                    public void success(String response) {}

                    @Override
                    public void error(String errorMsg) {}
                });
                // Passes the message body as the title argument, whereas the preview click below
                // passes the related item's title.
                ActivityNavigator.routeShareAction(ListMsgPushV2Adapter.this.context, msg.getExectype(), msg.getExeccmd(), msg.getContype(), msg.getMsgbody(), msg.getHtmlShareData());
            }
        });
        com.bumptech.glide.Glide.with(this.context).load(msg.getUserData().getAvatar()).crossFade().centerCrop().placeholder(R.drawable.ic_user_avatar).into(holder2.avatar);
        holder2.userName.setText(msg.getUserData().getNickname());
        holder2.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openMemberPosts(ListMsgPushV2Adapter.this.context, msg.getUserData().getId(), null);
            }
        });
        Relation userinfo = msg.getUserData();
        if (userinfo != null) {
            VipHelper.showUserLevel(context, userinfo, holder2.flagWrap);
        }
        holder2.title.setText(SpanUtils.buildMentionText(this.context, msg.getMsgbody(), true, holder2.title.getTextSize()));
        // The movement method makes the mention spans built above respond to taps.
        holder2.title.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
        // Shows the follow button when nobody is logged in or when someone else sent the message;
        // it is hidden on the current user's own messages.
        if (((BaseApplication) this.context.getApplicationContext()).getCurrentUser() == null || ((BaseApplication) this.context.getApplicationContext()).getCurrentUser().getId() != msg.getUid()) {
            updateFollowState(msg.getUserData().getIsFocus() > 0, holder2.followIcon, holder2.followText);
            NetworkUtils.showView(holder2.followBtn);
        } else {
            NetworkUtils.hideView(holder2.followBtn);
        }
        holder2.followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: a user who is not logged in gets the login prompt,
                // a logged-in user without network gets a tip, and only a logged-in, connected tap
                // sends the follow.
                if (((BaseApplication) ListMsgPushV2Adapter.this.context.getApplicationContext()).isLogin()) {
                    if (NetworkUtils.isNetworkConnected(ListMsgPushV2Adapter.this.context)) {
                        // Sends the flag as it was before the tap, then flips it locally. 0
                        // becomes 1 and any nonzero value becomes 0, and the button is redrawn
                        // from the new value.
                        CigarApi3.UserRelationApi.followUser((Activity) ListMsgPushV2Adapter.this.context, msg.getUserData().getId(), msg.getUserData().getIsFocus());
                        msg.getUserData().setIsFocus(msg.getUserData().getIsFocus() == 0 ? 1 : 0);
                        ListMsgPushV2Adapter.this.updateFollowState(msg.getUserData().getIsFocus() > 0, holder2.followIcon, holder2.followText);
                        return;
                    }
                    new TipDialog((Activity) ListMsgPushV2Adapter.this.context).showWithIcon(R.drawable.ic_alert_white, R.string.tip_load_wifi_failure, true);
                    return;
                }
                LoginHelper.showLoginConfirmDialog(ListMsgPushV2Adapter.this.context);
            }
        });
        // Any exception while binding the preview is logged and the preview area is hidden, so the
        // rest of the row still binds.
        try {
            if (msg.getRelate() == null) {
                holder2.arcWrap.setVisibility(View.GONE);
            } else {
                holder2.arcWrap.setVisibility(View.VISIBLE);
                holder2.arcTitle.setText(msg.getRelate().getTitle());
                // Without an image URL the preview shows only its title.
                if (StringUtils.isEmpty(msg.getRelate().getImg())) {
                    holder2.arcPic.setVisibility(View.GONE);
                } else {
                    holder2.arcPic.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(this.context).load(msg.getRelate().getImg()).crossFade().centerCrop().placeholder(R.drawable.ic_loading_default).error(R.drawable.ic_loading_default).into(holder2.arcPic);
                }
                holder2.arcWrap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        msg.setBadge(0);
                        ListMsgPushV2Adapter.this.notifyDataSetChanged();
                        MessageApi.clearBadgeById(ListMsgPushV2Adapter.this.context, String.valueOf(msg.getId()), new MessageApi.ResultCallback() {
                            @Override
                            public void success(String response) {}

                            @Override
                            public void error(String errorMsg) {}
                        });
                        // Uses the related item's action fields and title, but the message's own
                        // share data.
                        ActivityNavigator.routeShareAction(ListMsgPushV2Adapter.this.context, msg.getRelate().getExectype(), msg.getRelate().getExeccmd(), msg.getRelate().getContype(), msg.getRelate().getTitle(), msg.getHtmlShareData());
                    }
                });
            }
        } catch (Exception e) {
            NetworkUtils.log(e.getMessage());
            holder2.arcWrap.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void registerUserReceiver(Activity activity) {
        this.userReceiver = new UserReceiver();
        // From API level TIRAMISU the receiver is registered as not exported, so only broadcasts
        // from within the app reach it. Lower levels use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(this.userReceiver, new IntentFilter("com.welvivik.cigar.userFollow.broadcast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(this.userReceiver, new IntentFilter("com.welvivik.cigar.userFollow.broadcast"));
        }
    }

    /**
     * Sets the icon, label and text color together so they always match. A followed user gets the
     * added icon, the followed label and grey text; otherwise the row shows the add icon, the add
     * label and black text.
     */
    private void updateFollowState(boolean isFollow, ImageView view, TextView tv) {
        view.setBackgroundResource(isFollow ? R.drawable.ic_fans_added : R.drawable.ic_fans_add);
        tv.setText(isFollow ? R.string.followed : R.string.add_follow);
        tv.setTextColor(this.context.getResources().getColor(isFollow ? R.color.color_999999 : R.color.black));
    }
}
