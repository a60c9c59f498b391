package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Chat;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.MessageApi;
import com.welvivik.cigar.ui.utils.Prefs;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the conversation list. A row is either a one-to-one chat (type 0) or a system entry
 * (type -1) whose toUserId picks the category. Any other type hides the row. A long press offers
 * deletion, and each removal is reported through listener.
 */
public class ChatAdapter extends ArrayAdapter<Chat> {
  BaseActivity activity;
  List<Chat> chats = new ArrayList<>();
  private LayoutInflater inflater;
  public OnChatRemovedListener listener;

  /**
   * activity must be a BaseActivity or the cast throws ClassCastException. The list is shared with
   * ArrayAdapter, so removing from chats, as the delete dialog does, changes what the adapter
   * shows.
   */
  public ChatAdapter(Activity activity, List<Chat> chats) {
    super(activity, 0, chats);
    this.chats = chats;
    this.activity = (BaseActivity) activity;
    this.inflater = LayoutInflater.from(activity);
  }

  /**
   * Rows are recycled through the ChatViewHolder kept in the view tag. Every bind must reset
   * visibility, text and listeners, because a recycled row still carries the previous chat's
   * state.
   */
  public View getView(int position, View reusableView, ViewGroup parent) {

    final Chat chat = chats.get(position);

    if (reusableView == null) {
      reusableView = inflateItemView(inflater, new ChatViewHolder());
    }

    ChatViewHolder holder = (ChatViewHolder) reusableView.getTag();

    bindChatItem(activity, holder, chat, this);

    // The listener is replaced on every bind so a recycled row deletes the chat it shows now, not
    // the one it was inflated for.
    holder.wrap.setOnLongClickListener(new ChatLongClickListener(this, chat));

    return reusableView;
  }

  public void setOnChatRemovedListener(OnChatRemovedListener listener) {
    this.listener = listener;
  }

  /**
   * Inflated with a null parent, so the layout_* attributes on the root of item_chat are ignored.
   * getView relies on the holder being stored as the tag.
   */
  public static final View inflateItemView(LayoutInflater inflater, ChatViewHolder holder) {
    final View v = inflater.inflate(R.layout.item_chat, null);
    holder.wrap = (ViewGroup)v.findViewById(R.id.chat_wrap);
    holder.image = (ImageView)v.findViewById(R.id.chat_image);
    holder.title = (TextView)v.findViewById(R.id.chat_title);
    holder.description = (TextView)v.findViewById(R.id.chat_description);
    holder.date = (TextView)v.findViewById(R.id.chat_date);
    holder.unreadCount = (TextView)v.findViewById(R.id.chat_noRead);
    v.setTag(holder);
    return v;
  }

  /**
   * Static so the same binding can be used outside this adapter. wrap is made visible first
   * because the hiding branches below may have hidden it on a recycled row.
   */
  public static final void bindChatItem(final Context context, ChatViewHolder holder, final Chat chat, final ChatAdapter adapter) {
    holder.wrap.setVisibility(View.VISIBLE);
    if (chat.getType() == 0) {//新消息
      holder.date.setVisibility(View.VISIBLE);
      holder.date.setText(DateTimeUtils.formatDate(context, DateTimeUtils.toDate((chat.getDate()))));
      com.bumptech.glide.Glide.with(context).load(chat.getPic()).crossFade().centerCrop().placeholder(R.drawable.ic_user_avatar).into(holder.image);
      holder.title.setText(chat.getTitle());
      holder.description.setVisibility(View.VISIBLE);
      holder.description.setText(chat.getContent());

      // The badge appears only for a positive count. Zero or negative counts hide it.
      if (chat.getNotRead() > 0) {
        holder.unreadCount.setVisibility(View.VISIBLE);
        holder.unreadCount.setText(String.valueOf(chat.getNotRead()));
      } else {
        holder.unreadCount.setVisibility(View.GONE);
      }

      // A tap clears the unread count in memory, saves it if a stored record exists, and refreshes
      // the list before opening the conversation, so the badge is already gone on return.
      holder.wrap.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          chat.setNotRead(0);
          Chat chatFromDb = Chat.findChatFromDb(context, chat.getUserId(), chat.getToUserId());
          if (chatFromDb != null) {
            chatFromDb.setNotRead(0);
            Chat.saveChatToDb(context, chat);
          }
          adapter.notifyDataSetChanged();
          ActivityNavigator.openChatWithUser(context, chat.getToUserId(), chat.getTitle(), chat.getPic());
        }
      });
    } else if (chat.getType() == -1) {//系统
      holder.date.setVisibility(View.GONE);
      holder.description.setVisibility(View.GONE);
      // toUserId selects the system category: -1 mentions, -2 comments, -3 likes, -4 follows, -5
      // notices. Any other value hides the row.
      switch (chat.getToUserId()) {
        case -1://@我
          holder.image.setImageResource(R.drawable.ic_msg_at);
          holder.title.setText(context.getString(R.string.at_me));
          holder.wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              chat.setNotRead(0);
              Chat chatFromDb = Chat.findChatFromDb(context, chat.getUserId(), chat.getToUserId());
              if (chatFromDb != null) {
                chatFromDb.setNotRead(0);
                Chat.saveChatToDb(context, chat);
              }
              // Each category also clears its own notification count key, here "atMsg".
              Prefs.MsgNotifyPrefs.saveCount(context, "atMsg", 0);
              MessageApi.clearBadgeByType(context, "at", BADGE_CLEARED);
              adapter.notifyDataSetChanged();
              ActivityNavigator.openAtMessages(context);
            }
          });
          break;
        case -2://评论
          holder.image.setImageResource(R.drawable.ic_msg_comment);
          holder.title.setText(context.getString(R.string.reply));
          holder.wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              chat.setNotRead(0);
              Chat chatFromDb = Chat.findChatFromDb(context, chat.getUserId(), chat.getToUserId());
              if (chatFromDb != null) {
                chatFromDb.setNotRead(0);
                Chat.saveChatToDb(context, chat);
              }
              Prefs.MsgNotifyPrefs.saveCount(context, "commentMsg", 0);
              MessageApi.clearBadgeByType(context, "comment", BADGE_CLEARED);
              ActivityNavigator.openCommentMessages(context);
            }
          });
          break;
        case -3://赞
          holder.image.setImageResource(R.drawable.ic_msg_parise);
          holder.title.setText(context.getString(R.string.zan_me));
          holder.wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              chat.setNotRead(0);
              Chat chatFromDb = Chat.findChatFromDb(context, chat.getUserId(), chat.getToUserId());
              if (chatFromDb != null) {
                chatFromDb.setNotRead(0);
                Chat.saveChatToDb(context, chat);
              }
              Prefs.MsgNotifyPrefs.saveCount(context, "praiseMsg", 0);
              MessageApi.clearBadgeByType(context, "praise", BADGE_CLEARED);
              ActivityNavigator.openLikeMessages(context);
            }
          });
          break;

        case -4://关注
          holder.image.setImageResource(R.drawable.ic_msg_follow);
          holder.title.setText(context.getString(R.string.message_follow));
          holder.wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              chat.setNotRead(0);
              Chat chatFromDb = Chat.findChatFromDb(context, chat.getUserId(), chat.getToUserId());
              if (chatFromDb != null) {
                chatFromDb.setNotRead(0);
                Chat.saveChatToDb(context, chat);
              }
              Prefs.MsgNotifyPrefs.saveCount(context, "followMsg", 0);
              MessageApi.clearBadgeByType(context, "follow", BADGE_CLEARED);
              ActivityNavigator.openFollowMessages(context);
            }
          });
          break;

        case -5://系统通知
          holder.image.setImageResource(R.drawable.ic_msg_notice);
          holder.title.setText(context.getString(R.string.system_notice));
          holder.wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              chat.setNotRead(0);
              Chat chatFromDb = Chat.findChatFromDb(context, chat.getUserId(), chat.getToUserId());
              if (chatFromDb != null) {
                chatFromDb.setNotRead(0);
                Chat.saveChatToDb(context, chat);
              }
              Prefs.MsgNotifyPrefs.saveCount(context, "noticeMsg", 0);
              MessageApi.clearBadgeByType(context, "notice", BADGE_CLEARED);
              ActivityNavigator.openSystemNotices(context);
            }
          });
          break;

        default:
          // Unknown category: the row is hidden, but the unread badge below is still set.
          holder.wrap.setVisibility(View.GONE);
          break;
      }
      // A null count hides the badge, the same as zero.
      if (chat.getNotRead() != null && chat.getNotRead() > 0) {
        holder.unreadCount.setVisibility(View.VISIBLE);
        holder.unreadCount.setText(String.valueOf(chat.getNotRead()));
      } else {
        holder.unreadCount.setVisibility(View.GONE);
      }

    } else {
      // Unknown chat types are hidden rather than removed, so they still take a list position.
      holder.wrap.setVisibility(View.GONE);
    }
  }

  // A box's badge is cleared on the server too; MessageApi then tells the badges to refresh.
  private static final MessageApi.ResultCallback BADGE_CLEARED = new MessageApi.ResultCallback() {
    @Override
    public void error(String msg) {
    }

    @Override
    public void success(String msg) {
    }
  };

  class ChatViewHolder {

    ViewGroup wrap;
    ImageView image;// 头像
    TextView title;//用户名  题目   系统通知  评论  关注  赞
    TextView description;//内容
    TextView date;//日期
    TextView unreadCount;//未读数
  }

  /**
   * Called after a chat has been removed through the long-press delete dialog.
   */
  public interface OnChatRemovedListener {
    void onChatRemoved(Chat chat);
  }
}
