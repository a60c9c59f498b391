package com.welvivik.cigar.messages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvivik.cigar.AppTestBase;
import com.welvivik.cigar.model.Goods;
import com.welvivik.cigar.ui.MessageActivityNew;
import com.welvivik.cigar.ui.MessagePageNewActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.yzl.ciger.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** What the messages tests share: opening the screens as the app does, finding shown texts, delivering a push. */
abstract class MessagesBase extends AppTestBase {

    /** The message centre as ActivityNavigator.openMessages opens it. */
    MessageActivityNew openCentre() {
        MessageActivityNew a = Robolectric.buildActivity(MessageActivityNew.class, new Intent(app, MessageActivityNew.class)).setup().get();
        run(1500);
        return a;
    }

    /** The chat page as ActivityNavigator.openChatWithUser opens it. */
    MessagePageNewActivity openChat(int uid, String nickname, Goods goods) {
        Intent i = new Intent(app, MessagePageNewActivity.class).putExtra("toUserId", uid).putExtra("nickname", nickname);
        if (goods != null) i.putExtra("goods", goods);
        MessagePageNewActivity a = Robolectric.buildActivity(MessagePageNewActivity.class, i).setup().get();
        run(1500);
        return a;
    }

    /** The shown TextView (under root) whose text is this, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /** The message-centre row (chat_wrap) titled so. */
    static View chatRow(Activity centre, String title) {
        View v = find(centre, title);
        while (v.getId() != R.id.chat_wrap) v = (View) v.getParent();
        return v;
    }

    /** The unread badge of the message-centre row titled so ("" when hidden). */
    static String badge(Activity centre, String title) {
        TextView badge = (TextView) chatRow(centre, title).findViewById(R.id.chat_noRead);
        return badge.isShown() ? badge.getText().toString() : "";
    }

    /** Clicks the button with this text in the dialog showing now. */
    static void clickInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        find(d.getWindow().getDecorView(), text).performClick();
        run(1500);
    }

    void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.message_footbar_input)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
        run(1500);
    }

    List<JsonObject> chats(int from, int to) {
        return backend.store.select("chats", c -> c.get("uid").getAsInt() == from && c.get("touid").getAsInt() == to);
    }

    JsonObject notice(int id) {
        return backend.store.find("notices", id);
    }

    void push(String customContent) {
        Intent push = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "雪茄客").putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "新消息")
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        app.sendBroadcast(push);
        run(1500);
    }

}
