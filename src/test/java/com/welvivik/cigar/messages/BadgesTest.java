/*
 * Opens the main screen's auction tab and the message centre as a signed-in user and compares
 * their unread counts with counts taken from the store. It then taps one box and checks that the
 * server marked only that box's notices read. Finally, the tab count is expected to drop after a
 * resume.
 */
package com.welvivik.cigar.messages;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.MessageActivityNew;
import com.welvivik.cigar.ui.NotifyMsgListActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.Store;

/** The unread counts from message.php countbadge on the auction tab and in the centre; a tapped box is read on the server. */
public class BadgesTest extends MessagesBase {

    /**
     * Counts unread notices for uid 1; with null it counts every type except trade, which the
     * total leaves out, and otherwise only the given type.
     */
    private int unread(String msgtype) {
        return backend.store.count("notices", n -> Store.num(n, "touid") == 1 && Store.num(n, "isread") == 0
                && (msgtype == null ? !Store.str(n, "msgtype").equals("trade") : msgtype.equals(Store.str(n, "msgtype"))));
    }

    @Test
    public void auctionTabAndCentreShowTheServerCountsAndATappedBoxIsReadThere() throws Exception {
        login("雪茄客");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.index_tab_auction).performClick();
        run(2500);
        TextView count = (TextView) main.get().findViewById(R.id.titlebar_notice_count);
        int chats = backend.store.count("chats", c -> Store.num(c, "touid") == 1 && Store.num(c, "isread") == 0);
        // The tab's number is those notices plus the unread chats, and a hidden counter reads as
        // "".
        assertEquals(String.valueOf(unread(null) + chats), count.isShown() ? count.getText().toString() : "");

        main.get().findViewById(R.id.titlebar_auction).performClick();
        MessageActivityNew centre = next(MessageActivityNew.class);
        run(1500);
        assertEquals("1", badge(centre, "赞我的"));
        assertEquals(String.valueOf(unread("comment")), badge(centre, "评论"));

        chatRow(centre, "赞我的").performClick();
        next(NotifyMsgListActivity.class);
        run(1500);
        assertEquals(0, unread("praise"));
        // Opening the box marked notice 13014 read while 13012 stays unread.
        assertEquals(1, notice(13014).get("isread").getAsInt());
        assertEquals(0, notice(13012).get("isread").getAsInt());
        // Pausing and resuming the main screen must refresh its count to the new total.
        main.pause().resume();
        run(1500);
        assertEquals(String.valueOf(unread(null) + chats), count.getText().toString());
    }
}
