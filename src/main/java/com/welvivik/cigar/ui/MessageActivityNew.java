package com.welvivik.cigar.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivik.cigar.adapter.ChatAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Chat;
import com.welvivik.cigar.service.BroadcastSender;
import com.welvivik.cigar.service.MessageReceiver;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.MessageApi;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.Prefs;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The message centre: the five system entries (@me, comments, likes, follows, notices) on top,
 * then the stored conversations, newest first. System entries live only in memory and take their
 * unread counts from Prefs.MsgNotifyPrefs (set from the server's counts, message.php countbadge,
 * on every resume, raised by MessageReceiver, cleared by ChatAdapter on tap, on the server too).
 * Conversations come from the CHAT table, merged with the server's unread counts
 * (chat.php countNoreadNum) on every resume and on each chat push. A long press deletes a row
 * locally (ChatAdapter); onChatRemoved then clears it on the server too. The title bar's contacts
 * button shows the user's contacts instead.
 */
public class MessageActivityNew extends BaseActivity implements ChatAdapter.OnChatRemovedListener {

    // Indexed by -toUserId - 1: Chat.ID_AT (-1) .. Chat.ID_NOTICE (-5).
    private static final String[] SYSTEM_COUNT_KEYS = {Prefs.MsgNotifyPrefs.atMsg,
            Prefs.MsgNotifyPrefs.commentMsg, Prefs.MsgNotifyPrefs.praiseMsg,
            Prefs.MsgNotifyPrefs.followMsg, Prefs.MsgNotifyPrefs.noticeMsg};

    @ViewInject(R.id.title_title)
    private TextView titleView;

    @ViewInject(R.id.message_list)
    private ListView listView;

    @ViewInject(R.id.message_contacts)
    private View contactsView;

    private final List<Chat> chats = new ArrayList<Chat>();
    private ChatAdapter adapter;
    private MsgPushReceiver msgPushReceiver;
    private Context context;

    {
        context = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        ViewUtils.inject(this);
        titleView.setText(R.string.message_center_title);
        // Every row needs the signed-in user's id, so a guest goes to the login screen instead.
        if (!mApp.isLogin()) {
            LoginHelper.openLogin(this);
            finish();
            return;
        }
        adapter = new ChatAdapter(this, chats);
        adapter.setOnChatRemovedListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter == null) {
            return;
        }
        showChats();
        fetchUnreadChats();
        fetchSystemCounts();
        msgPushReceiver = new MsgPushReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(msgPushReceiver, new IntentFilter(MessageReceiver.notifyAction), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(msgPushReceiver, new IntentFilter(MessageReceiver.notifyAction));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (msgPushReceiver != null) {
            unregisterReceiver(msgPushReceiver);
            msgPushReceiver = null;
        }
        if (httpHandler != null) {
            httpHandler.cancel();
        }
    }

    @OnClick(R.id.title_left)
    public void onFinish(View v) {
        finish();
    }

    /**
     * The user's contacts (everyone he follows, A-Z, under the contact search's bar) in place of
     * the messages, and back.
     */
    @OnClick(R.id.title_right)
    public void onContacts(View v) {
        boolean show = contactsView.getVisibility() != View.VISIBLE;
        if (show && getSupportFragmentManager().findFragmentById(R.id.message_contacts) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.message_contacts, UserSetListFragment.newInstance(
                    UserSetListFragment.class, "https://api.example/app/user_relation.php?action=myfollowall&token=%s&page=%s")).commit();
        }
        contactsView.setVisibility(show ? View.VISIBLE : View.GONE);
        listView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Rebuilds the list in place (the adapter shares it): system entries first, then the stored
     * conversations of the current user, newest first.
     */
    private void showChats() {
        if (mApp.getCurrentUser() == null) {
            return;
        }
        int userId = mApp.getCurrentUser().getId();
        chats.clear();
        for (int toUserId = Chat.ID_AT; toUserId >= Chat.ID_NOTICE; toUserId--) {
            Chat chat = new Chat();
            chat.setUserId(userId);
            chat.setToUserId(toUserId);
            chat.setType(Chat.TYPE_SYSTEM);
            chat.setNotRead(Prefs.MsgNotifyPrefs.getCount(context, SYSTEM_COUNT_KEYS[-toUserId - 1]));
            chats.add(chat);
        }
        List<Chat> stored = Chat.getAllChatsFromDbByUserId(context, userId);
        Collections.reverse(stored);
        chats.addAll(stored);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each sender with unread messages updates (or creates) its stored conversation, which then
     * carries the server's count, last text and time.
     */
    private void fetchUnreadChats() {
        httpHandler = MessageApi.getUnreadChats(context, new MessageApi.ChatCallback() {
            @Override
            public void error(String msg) {
            }

            @Override
            public void onLoaded(ArrayList<Chat> messages) {
                for (Chat chat : messages) {
                    Chat.saveOrUpateChatToDb(context, chat);
                }
                showChats();
            }
        });
    }

    /**
     * The server's unread counts of the five system boxes replace the stored ones (pushes missed
     * while the app was closed count too).
     */
    private void fetchSystemCounts() {
        MessageApi.getBadgeCounts(context, new MessageApi.CountsCallback() {
            @Override
            public void error(String msg) {
            }

            @Override
            public void onCounts(int at, int comment, int praise, int follow, int notice, int chat, int trade) {
                int[] counts = {at, comment, praise, follow, notice};
                for (int i = 0; i < counts.length; i++) {
                    Prefs.MsgNotifyPrefs.saveCount(context, SYSTEM_COUNT_KEYS[i], counts[i]);
                }
                showChats();
            }
        });
    }

    /**
     * The row is already gone from the list and the local tables. A system entry clears its box on
     * the server (message.php del) and its local count; a conversation is reset on the server
     * (chat.php resetchat).
     */
    @Override
    public void onChatRemoved(Chat chat) {
        if (chat.getType() == Chat.TYPE_SYSTEM) {
            Prefs.MsgNotifyPrefs.saveCount(context, SYSTEM_COUNT_KEYS[-chat.getToUserId() - 1], 0);
        }
        MessageApi.getMessagesByType(context, chat.getToUserId(), new MessageApi.ResultCallback() {
            @Override
            public void error(String msg) {
                NetworkUtils.showToastRes(context, R.string.message_center_delete_failed);
            }

            @Override
            public void success(String msg) {
                BroadcastSender.sendMessageCountChange(context);
            }
        });
    }

    /**
     * A push for a system box has already raised its count; a chat push (extra Chat.CHAT) asks
     * the server for the new unread counts.
     */
    public class MsgPushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getSerializableExtra(Chat.CHAT) != null) {
                fetchUnreadChats();
            } else {
                showChats();
            }
        }
    }
}
