package com.welvivik.cigar.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welvivik.cigar.model.Goods;
import com.welvivik.cigar.model.Message;
import com.welvivik.cigar.ui.LoginByPhoneCodeActivity;
import com.welvivik.cigar.ui.MessageActivityNew;
import com.welvivik.cigar.ui.MessagePageNewActivity;
import com.welvivik.cigar.ui.NotifyMsgListActivity;
import com.welvivik.cigar.ui.PostDetailActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.Prefs;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The rules the messages jobs rest on: who may be written to, what is sent, guests, failures, deleting whole boxes. */
public class MessagesRulesTest extends MessagesBase {

    /** A peer who turned chat off, or one who doesn't exist, can't be written to: input covered, no goods card. */
    @Test
    public void chatRefusedCoversTheInput() throws Exception {
        login("雪茄客");
        JsonObject off = new JsonObject();
        off.addProperty("chat", 0);
        backend.store.user(2).add("msgSet", off);
        Goods goods = new Goods();
        goods.setGoods_id(105);
        MessagePageNewActivity chat = openChat(2, "茄友小王", goods);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.message_disable_cover).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.message_send_goods_wrap).getVisibility());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "对方已关闭私信"));

        chat = openChat(13999, "无此人", null);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.message_disable_cover).getVisibility());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该用户不存在"));

        chat = openChat(3, "古巴老李", null);
        assertEquals(View.GONE, chat.findViewById(R.id.message_disable_cover).getVisibility());
    }

    /** Blank input can't be sent; a send the server refuses leaves the line marked failed, and nothing is stored. */
    @Test
    public void blankInputIsNotSentAndARefusedSendIsMarkedFailed() throws Exception {
        login("雪茄客");
        MessagePageNewActivity chat = openChat(2, "茄友小王", null);
        EditText input = chat.findViewById(R.id.message_footbar_input);
        input.setText("   ");
        assertEquals(View.GONE, chat.findViewById(R.id.btnSend).getVisibility());
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        run(1000);
        assertTrue(chats(1, 2).isEmpty());
        assertTrue(Message.getAllMessageFromDb(app, 1, 2, 1).isEmpty());

        backend.store.table("users").remove(backend.store.user(2)); // the peer is gone by the time he is written to
        send(chat, "在吗");
        assertTrue(chats(1, 2).isEmpty());
        Message failed = Message.getAllMessageFromDb(app, 1, 2, 1).get(0);
        assertEquals("在吗", failed.getData());
        assertEquals(Message.STATUS_ERROR, (int) failed.getState());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.message_content_loading_mine).getVisibility());
    }

    /** Writing to oneself is refused; a guest is sent to log in instead of the message centre; a chat without a peer closes. */
    @Test
    public void selfGuestAndMissingPeer() throws Exception {
        MessageActivityNew guest = Robolectric.buildActivity(MessageActivityNew.class, new Intent(app, MessageActivityNew.class)).setup().get();
        next(LoginByPhoneCodeActivity.class);
        assertTrue(guest.isFinishing());

        login("雪茄客");
        MessageActivityNew centre = openCentre();
        ActivityNavigator.openChatWithUser(centre, 1, "雪茄客", null);
        assertEquals("不能给自己发送信息", tip());
        assertNull(shadowOf(app).getNextStartedActivity());

        MessagePageNewActivity lost = Robolectric.buildActivity(MessagePageNewActivity.class,
                new Intent(app, MessagePageNewActivity.class)).setup().get();
        assertEquals(app.getString(R.string.error_unknown), tip());
        run(3000);
        assertTrue(lost.isFinishing());
    }

    /** Deleting a system entry empties that whole box on the server and clears its count; the others stay. */
    @Test
    public void deletingASystemEntryEmptiesItsBox() throws Exception {
        login("雪茄客");
        MessageActivityNew centre = openCentre(); // the count from message.php countbadge
        assertEquals(String.valueOf(backend.store.count("notices", n -> n.get("touid").getAsInt() == 1
                && n.get("msgtype").getAsString().equals("comment") && n.get("isread").getAsInt() == 0)), badge(centre, "评论"));
        chatRow(centre, "评论").performLongClick();
        clickInDialog("确定");
        assertNull(find(centre, "评论"));
        assertEquals(0, Prefs.MsgNotifyPrefs.getCount(app, Prefs.MsgNotifyPrefs.commentMsg));
        assertTrue(backend.store.select("notices", n -> n.get("msgtype").getAsString().equals("comment")).isEmpty());
        assertEquals(1, backend.store.select("notices", n -> n.get("msgtype").getAsString().equals("at")).size());
    }

    /** A notice's own link opens what it names; a comment's card opens the post it is on. */
    @Test
    public void noticeAndCommentLinksOpenTheirPosts() throws Exception {
        login("雪茄客");
        MessageActivityNew centre = openCentre();
        chatRow(centre, "系统通知").performClick();
        NotifyMsgListActivity notices = next(NotifyMsgListActivity.class);
        run(1500);
        ((View) find(notices, "查看详情").getParent()).performClick();
        Intent post = shadowOf(app).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(104, post.getIntExtra("id", 0));

        chatRow(centre, "评论").performClick();
        NotifyMsgListActivity comments = next(NotifyMsgListActivity.class);
        run(1500);
        ((View) find(comments, "帕特加斯D4，老味道").getParent().getParent()).performClick();
        post = shadowOf(app).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(105, post.getIntExtra("id", 0));
    }
}
