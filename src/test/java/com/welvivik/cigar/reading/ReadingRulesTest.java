/*
 * Checks the guards around reading actions. The reply box needs a login and non-blank text, a like
 * toggles and is left unchanged when refused, and a report needs a reason and keeps the written
 * one. An unknown post id shows the failure view. Refusals are provoked by deleting post 7001 from
 * the store after the screen has loaded, and are then checked by reading the last tip dialog's
 * text.
 */
package com.welvivik.cigar.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.cigar.ui.PostDetailActivity;
import com.welvivik.cigar.ui.ReportActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The rules the reading jobs rest on: login before acting, empty input, toggles, the server's refusals, a missing post. */
public class ReadingRulesTest extends ReadingTestBase {

    @Test
    public void commentingNeedsALoginAndTextAndShowsTheServersRefusal() throws Exception {
        Activity post = open(PostDetailActivity.class, "id", 7001);
        run(2500);
        post.findViewById(R.id.btn_comment).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        // getLatestDialog may return null, so either no dialog or a dialog without the reply input
        // counts as refused.
        assertTrue("no reply box while logged out", shown == null || shown.getWindow().getDecorView().findViewWithTag("reply_txt") == null);

        login("茄友小王");
        post.findViewById(R.id.btn_comment).performClick();
        View box = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText input = (EditText) box.findViewWithTag("reply_txt");
        View send = box.findViewWithTag("reply_submit");
        input.setText("   ");
        // Text made only of spaces must leave the send button disabled.
        assertFalse("blank text can't be sent", send.isEnabled());

        input.setText("还在吗");
        assertTrue(send.isEnabled());
        synchronized (backend.store) {
            backend.store.table("content").removeIf(c -> num(c, "id") == 7001); // deleted meanwhile by its author
        }
        send.performClick();
        run(1500);
        assertEquals("内容不存在或已删除", tip());
        // After the refusal no comment with that body may be stored.
        assertTrue(rows("comments", m -> m.get("comment_body").getAsString().equals("还在吗")).isEmpty());
    }

    @Test
    public void aLikeTogglesAndARefusedLikeChangesNothing() throws Exception {
        login("古巴老李"); // his own post, not yet liked by him
        Activity post = open(PostDetailActivity.class, "id", 7001);
        run(2500);
        TextView label = (TextView) post.findViewById(R.id.txt_zan);
        post.findViewById(R.id.btn_zan).performClick();
        run(1500);
        assertEquals("已赞", label.getText().toString());
        post.findViewById(R.id.btn_zan).performClick();
        run(1500);
        assertEquals("点赞", label.getText().toString());
        // uid 3 is the logged-in "古巴老李"; after a like and an unlike, no praise row of his may
        // remain for the post.
        assertTrue(rows("praises", p -> num(p, "uid") == 3 && num(p, "cid") == 7001).isEmpty());

        synchronized (backend.store) {
            backend.store.table("content").removeIf(c -> num(c, "id") == 7001);
        }
        // With the post gone the like is refused: the tip shows the server's message and the label
        // stays "点赞".
        post.findViewById(R.id.btn_zan).performClick();
        run(1500);
        assertEquals("内容不存在或已删除", tip());
        assertEquals("点赞", label.getText().toString());
    }

    @Test
    public void aReportNeedsAReasonAndAWrittenOneWins() throws Exception {
        login("雪茄客");
        Intent intent = new Intent(app, ReportActivity.class).putExtra("id", 101);
        Activity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        View root = report.getWindow().getDecorView();
        click(root, "提交");
        run(500);
        // Submitting before any reason is picked shows this tip.
        assertEquals("请选择举报类型", tip());

        click(root, "广告或垃圾信息");
        ((EditText) report.findViewById(R.id.content)).setText("冒充官方账号");
        click(root, "提交");
        run(1500);
        // Both a listed reason and written text are given; the stored cause must be the written
        // text.
        assertEquals(1, rows("informs", i -> num(i, "cid") == 101 && i.get("cause").getAsString().equals("冒充官方账号")).size());
    }

    @Test
    public void aMissingPostShowsTheFailureState() throws Exception {
        Activity post = open(PostDetailActivity.class, "id", 99999);
        run(2500);
        // Post 99999 has no row, so the loadableFailed view must be visible and no label reading
        // exactly "评论 " may be shown.
        assertTrue(post.findViewById(R.id.loadableFailed).isShown());
        assertNull(withText(post.getWindow().getDecorView(), "评论 "));
    }

    /** The text of the tip (TipDialog) shown last. */
    protected static String tip() {
        // Reads the dialog that Robolectric saw last, so it must be called right after the action
        // whose tip is wanted; another dialog shown in between would be read instead.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tipdialog_txt)).getText().toString();
    }
}
