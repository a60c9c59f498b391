/*
 * Robolectric tests that drive the chat page, the message centre, the notification lists and push
 * handling against a backend whose store the tests seed and read directly, so each check compares
 * what a screen shows with the rows the app wrote. Each test logs in first and opens screens
 * through the MessagesBase helpers. It then calls run to advance the clock so background work and
 * delayed posts finish before asserting. chats(a, b) lists the stored lines from user a to user b.
 * Message.getAllMessageFromDb reads the local copy the app keeps of a conversation.
 */
package com.welvivik.cigar.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvivik.cigar.model.Goods;
import com.welvivik.cigar.model.Message;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.MessageActivityNew;
import com.welvivik.cigar.ui.MessageActivityTop;
import com.welvivik.cigar.ui.MessagePageNewActivity;
import com.welvivik.cigar.ui.MultiImageSelectorActivity;
import com.welvivik.cigar.ui.NotifyMsgListActivity;
import com.welvivik.cigar.ui.StartActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Chat, the message centre, the notification lists, push badges and a tapped push. */
public class MessagesTest extends MessagesBase {

    /** The peer's unread lines show, a text with an emoticon and a goods card go to him, and both are kept. */
    @Test
    public void chatShowsUnreadAndSendsTextAndGoodsCard() throws Exception {
        // The logged-in user is id 1, the sender in every chats(1, …) and getAllMessageFromDb(app,
        // 1, …) call below.
        login("雪茄客");
        // Seeds a goods row with id 13101 owned by user 3, the peer of this chat, matching the
        // Goods handed to openChat.
        JsonObject item = new JsonObject();
        item.addProperty("id", 13101);
        item.addProperty("contype", 2);
        item.addProperty("uid", 3);
        item.addProperty("title", "帕特加斯D4 一盒");
        item.addProperty("price", 880);
        backend.store.insert("content", item);
        Goods goods = new Goods();
        goods.setGoods_id(13101);
        goods.setGoods_name("帕特加斯D4 一盒");
        goods.setGoods_price(880);
        // Finishing this page at once leaves only the chat with user 3 for the finds below.
        openChat(2, "茄友小王", null).finish(); // the first chat page stores the emoticons in the background
        MessagePageNewActivity chat = openChat(3, "古巴老李", goods);

        assertEquals("古巴老李", ((TextView) chat.findViewById(R.id.title_title)).getText().toString());
        assertNotNull(find(chat, "你好，那盒D4还出吗？"));
        assertNotNull(find(chat, "价格好商量"));
        // Opening the chat marks user 3's first line to user 1 as read on the server.
        assertEquals(1, chats(3, 1).get(0).get("isread").getAsInt());

        chat.findViewById(R.id.message_footbar_btn_face).performClick();
        run(300);
        // The face toolbar's first child is the emoticon grid, and clicking position 0 inserts the
        // first emoticon's text code into the input.
        GridView emoji = (GridView) ((ViewGroup) chat.findViewById(R.id.message_footbar_toolbar_face)).getChildAt(0);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.message_footbar_toolbar_face).getVisibility());
        emoji.performItemClick(emoji.getChildAt(0), 0, 0);
        EditText input = (EditText) chat.findViewById(R.id.message_footbar_input);
        String face = input.getText().toString();
        // The input holds the code as text with an image span over it, so the plain code is what
        // gets sent and stored.
        assertEquals("(微笑)", face);
        assertEquals(1, input.getText().getSpans(0, face.length(), ImageSpan.class).length); // shown as its picture
        // The emoticon span must survive into the sent bubble, while the server receives only the
        // plain code.
        send(chat, face + "还有两盒，880一盒");
        TextView sent = find(chat, face + "还有两盒，880一盒");
        assertEquals(1, ((Spanned) sent.getText()).getSpans(0, face.length(), ImageSpan.class).length);
        assertEquals(face + "还有两盒，880一盒", chats(1, 3).get(0).get("content").getAsString());
        // A successful send empties the input.
        assertEquals("", ((EditText) chat.findViewById(R.id.message_footbar_input)).getText().toString());

        // The goods bar shows because openChat got a Goods, and sending the card hides it.
        chat.findViewById(R.id.message_send_goods_btn).performClick();
        run(1500);
        assertEquals(View.GONE, chat.findViewById(R.id.message_send_goods_wrap).getVisibility());
        // Index 1 because the text line sent above is index 0, so chats keeps send order.
        JsonObject card = chats(1, 3).get(1);
        assertEquals("goods", card.get("messagetype").getAsString());
        assertTrue(card.get("content").getAsString().contains("帕特加斯D4 一盒"));
        assertNotNull(find(chat, "帕特加斯D4 一盒"));

        List<Message> kept = Message.getAllMessageFromDb(app, 1, 3, 1);
        // Every line in both directions is kept locally, each with STATUS_SUCCESS because none was
        // refused.
        assertEquals(chats(3, 1).size() + chats(1, 3).size(), kept.size());
        for (Message m : kept) assertEquals(Message.STATUS_SUCCESS, (int) m.getState());
    }

    /** A picture from the album is uploaded and sent as a picture line. */
    @Test
    public void chatSendsAPictureFromTheAlbum() throws Exception {
        login("雪茄客");
        MessagePageNewActivity chat = openChat(2, "茄友小王", null);
        // The image button opens the picture toolbar, whose album button starts
        // MultiImageSelectorActivity for a result.
        chat.findViewById(R.id.message_footbar_btn_img).performClick();
        run(300);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.message_footbar_toolbar_img).getVisibility());
        chat.findViewById(R.id.message_footbar_toolbar_album).performClick();
        Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), album.getComponent().getClassName());

        // Writes a real 200 x 100 PNG so the upload has bytes to read, and TagPic.setMinDir
        // carries its path.
        File photo = new File(app.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        TagPic pic = new TagPic();
        pic.setMinDir(photo.getAbsolutePath());
        ArrayList<TagPic> picked = new ArrayList<TagPic>();
        picked.add(pic);
        // Delivers the pick the way the selector returns it: a list of TagPic under the
        // select_result_tagpic extra.
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("select_result_tagpic", picked));
        // run(2000) lets both the upload and the send of the picture line finish.
        run(2000);

        JsonObject line = chats(1, 2).get(0);
        assertEquals("img", line.get("messagetype").getAsString());
        // The stored content is the uploaded file's path, and the local copy keeps that same
        // string as its data.
        assertTrue(line.get("content").getAsString().contains("/uploads/chatimg_"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.message_content_img_mine).getVisibility());
        // Once the send succeeds, the loading indicator on the mine side is no longer visible.
        assertNotEquals(View.VISIBLE, chat.findViewById(R.id.message_content_loading_mine).getVisibility());
        Message kept = Message.getAllMessageFromDb(app, 1, 2, 1).get(0);
        assertEquals(line.get("content").getAsString(), kept.getData());
        assertEquals(Message.STATUS_SUCCESS, (int) kept.getState());
    }

    /** The centre lists the five entries and the conversations with unread counts; one is deleted. */
    @Test
    public void centreListsEntriesAndConversationsAndDeletesOne() throws Exception {
        login("雪茄客");
        // The peer's badge is expected to equal the count of all of user 3's lines to user 1.
        int unread = chats(3, 1).size();
        MessageActivityNew centre = openCentre();
        for (String entry : new String[]{"@我的", "评论", "赞我的", "关注", "系统通知"}) assertNotNull(entry, find(centre, entry));
        assertEquals(String.valueOf(unread), badge(centre, "古巴老李"));
        // The row previews the newest line, found here by the largest posttime.
        JsonObject last = chats(3, 1).get(0);
        for (JsonObject c : chats(3, 1)) if (c.get("posttime").getAsLong() > last.get("posttime").getAsLong()) last = c;
        assertNotNull(find(centre, last.get("content").getAsString()));
        assertEquals("1", badge(centre, "官方账号"));

        // After deleting the conversation, any remaining lines from user 3 are marked read, and
        // the other conversation stays listed.
        chatRow(centre, "古巴老李").performLongClick();
        clickInDialog("确定");
        assertNull(find(centre, "古巴老李"));
        for (JsonObject c : chats(3, 1)) assertEquals(1, c.get("isread").getAsInt());
        assertNotNull(find(centre, "官方账号"));

        // Tapping a conversation row starts the chat page, whose history shows after run.
        chatRow(centre, "官方账号").performClick();
        MessagePageNewActivity chat = next(MessagePageNewActivity.class);
        run(1500);
        assertNotNull(find(chat, "欢迎来到雪茄社区，有问题随时联系客服"));
    }

    /** The comment entry opens the comments to me; one is deleted from its action sheet. */
    @Test
    public void commentListShowsNotificationsAndDeletesOne() throws Exception {
        login("雪茄客");
        MessageActivityNew centre = openCentre();
        // The comment entry opens NotifyMsgListActivity with the entry's name as its title.
        chatRow(centre, "评论").performClick();
        NotifyMsgListActivity list = next(NotifyMsgListActivity.class);
        run(1500);
        assertEquals("评论", ((TextView) list.findViewById(R.id.title_title)).getText().toString());
        assertNotNull(find(list, "D4确实稳定，我也常备"));
        assertNotNull(find(list, "蒙特2号不错，可以先试试"));
        assertNotNull(find(list, "帕特加斯D4，老味道"));

        ((View) find(list, "D4确实稳定，我也常备").getParent()).performLongClick();
        // The long press on the row holding the text opens an action sheet, and 删除 removes notice
        // 13012 on the server while 13013 stays.
        clickInDialog("删除");
        assertNull(find(list, "D4确实稳定，我也常备"));
        assertNull(notice(13012));
        assertNotNull(notice(13013));
    }

    /** Pushes raise the entry's badge and bring a new conversation into the open centre. */
    @Test
    public void pushRaisesBadgesInTheOpenCentre() throws Exception {
        login("雪茄客");
        MessageActivityNew centre = openCentre();
        assertEquals("1", badge(centre, "赞我的")); // the seeded unread like, from message.php countbadge
        // A praise push raises the like badge without a reload: 1 + 1 = 2.
        push("{\"msgtype\":\"praise\"}");
        assertEquals("2", badge(centre, "赞我的"));

        // The chat line is stored before the push that announces it, with posttime in seconds.
        JsonObject line = new JsonObject();
        line.addProperty("uid", 2);
        line.addProperty("touid", 1);
        line.addProperty("messagetype", "text");
        line.addProperty("content", "周末茄吧见？");
        line.addProperty("isread", 0);
        line.addProperty("posttime", System.currentTimeMillis() / 1000);
        backend.store.insert("chats", line);
        push("{\"msgtype\":\"chat\",\"uid\":1,\"senduid\":2,\"nickname\":\"茄友小王\",\"body\":\"周末茄吧见？\"}");
        // The chat push brings 茄友小王 into the open centre with one unread line and that line as the
        // preview.
        assertEquals("1", badge(centre, "茄友小王"));
        assertNotNull(find(centre, "周末茄吧见？"));
    }

    /** A tapped notification starts the app, which opens its target and clears its badge on the server. */
    @Test
    public void tappedPushOpensItsTargetAndClearsItsBadge() throws Exception {
        login("雪茄客");
        // Builds the launcher intent as a tapped push delivers it: title, content, and
        // custom-content JSON with exectype chat and msgId 13011.
        Intent tapped = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "雪茄客").putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "有人@了你")
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"exectype\":\"chat\",\"execcmd\":\"\",\"msgId\":\"13011\"}");
        Robolectric.buildActivity(StartActivity.class, tapped).setup().get();
        // run(5500) lets StartActivity move on to MainActivity, and the later run(1500) lets that
        // open MessageActivityTop.
        run(5500);
        next(MainActivity.class);
        run(1500);
        next(MessageActivityTop.class);
        // Only the notice named by msgId is marked read, and 13012 stays unread.
        assertEquals(1, notice(13011).get("isread").getAsInt());
        assertEquals(0, notice(13012).get("isread").getAsInt());
    }
}
