/*
 * Exercises the post detail screen while logged in as "雪茄客", whose rows the store keys under uid
 * 1. It covers reading text and pictures, the history row, likes on the post and on a comment, the
 * likers list, a comment with an emoji and a picked picture, a reply inside a comment thread, and
 * the full comment list of an auction lot. Each action is followed by run before store rows or
 * views are checked. startedIntent takes the next started intent from the application's shadow and
 * asserts its target class.
 */
package com.welvivik.cigar.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.ui.CigarDetailActivity;
import com.welvivik.cigar.ui.CommentDetailListActivity;
import com.welvivik.cigar.ui.GalleryLongPicActivity;
import com.welvivik.cigar.ui.MultiImageSelectorActivity;
import com.welvivik.cigar.ui.PostDetailActivity;
import com.welvivik.cigar.ui.UserListActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Read a post, like it and a comment and see the likers, comment with emoji and a picture, read a thread. */
public class PostReadingTest extends ReadingTestBase {

    @Test
    public void readAPostWithPicturesAndItsLinkedCigar() throws Exception {
        login("雪茄客");
        Activity post = open(PostDetailActivity.class, "id", 7001);
        run(2500);
        String text = listed(post);
        for (String s : new String[]{"贴子详情", "古巴老李", "三支古巴茄横评", "同一晚抽了三支", "高希霸 贝伊可52", "评论 3",
                "横评太有用了！", "谢谢支持", "D4确实浓"}) {
            // Some texts sit in the title bar or header outside the list adapter, so each one may
            // come either from the rows or from the visible window.
            assertTrue(s + " in\n" + text, text.contains(s) || shown(post.getWindow().getDecorView()).contains(s));
        }
        // the three pictures and the grid's footer
        assertEquals(4, ((android.support.v7.widget.RecyclerView) post.findViewById(R.id.img_list)).getAdapter().getItemCount());
        // Opening the post should leave exactly one history row linking uid 1 to post 7001.
        assertEquals(1, rows("history", h -> num(h, "uid") == 1 && num(h, "cid") == 7001).size());

        post.findViewById(R.id.cigar_wrap).performClick();
        assertEquals(301, startedIntent(CigarDetailActivity.class).getIntExtra("id", 0));

        Activity longPic = open(PostDetailActivity.class, "id", 7002);
        run(2500);
        // Post 7002 has an img_view whose click must start GalleryLongPicActivity.
        longPic.findViewById(R.id.img_view).performClick();
        startedIntent(GalleryLongPicActivity.class);
    }

    @Test
    public void likeThePostAndACommentThenSeeWhoLiked() throws Exception {
        login("雪茄客");
        Activity post = open(PostDetailActivity.class, "id", 7001);
        run(2500);
        post.findViewById(R.id.btn_zan).performClick();
        run(1500);
        assertEquals("已赞", ((android.widget.TextView) post.findViewById(R.id.txt_zan)).getText().toString());
        // A like on the post is stored with commentid 0; the comment like below is found by
        // commentid 7005.
        assertEquals(1, rows("praises", p -> num(p, "uid") == 1 && num(p, "cid") == 7001 && num(p, "commentid") == 0).size());

        ListView list = (ListView) post.findViewById(R.id.list);
        // Position header count plus one is the second comment row; getView with no convert view
        // builds a fresh row, and that row's own like button and count are used next.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list); // "D4确实浓"
        row.findViewById(R.id.like_btn).performClick();
        run(1500);
        assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.like_txt)).getText().toString());
        assertEquals(1, rows("praises", p -> num(p, "uid") == 1 && num(p, "commentid") == 7005).size());

        post.findViewById(R.id.like_share_btn).performClick();
        // Robolectric does not launch started activities, so the likers screen is built from the
        // captured intent.
        Activity likers = Robolectric.buildActivity(UserListActivity.class, startedIntent(UserListActivity.class)).setup().get();
        run(2000);
        String text = shown(likers.getWindow().getDecorView()) + listed(likers);
        assertTrue(text, text.contains("点赞的人") && text.contains("雪茄客") && text.contains("茄友小王") && text.contains("小雨"));
    }

    @Test
    public void commentWithEmojiAndAPictureThenReplyInTheThread() throws Exception {
        login("雪茄客");
        Activity post = open(PostDetailActivity.class, "id", 7001);
        run(2500);
        post.findViewById(R.id.btn_comment).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        View root = box.getWindow().getDecorView();
        EditText input = (EditText) root.findViewWithTag("reply_txt");
        input.setText("好文");
        // The cursor goes after the two typed characters so the emoji lands at the end, which the
        // startsWith check below relies on.
        input.setSelection(2);
        root.findViewWithTag("message_footbar_btn_face").performClick();
        run(300);
        GridView faces = (GridView) ((android.view.ViewGroup) root.findViewWithTag("message_footbar_toolbar_face")).getChildAt(0);
        assertTrue(faces.getAdapter().getCount() > 0);
        // Clicks the first face in the grid; the input must then hold more than the two typed
        // characters.
        faces.performItemClick(null, 0, 0);
        String typed = input.getText().toString();
        assertTrue(typed, typed.startsWith("好文") && typed.length() > 2);

        // a picture comes back from the picture picker as the app asks for it
        File jpg = new File(app.getCacheDir(), "reading-pick.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        // The picked picture is a small file in the cache directory, and both path fields of the
        // TagPic point at it.
        TagPic pic = new TagPic();
        pic.setLocalDir(jpg.getPath());
        pic.setMinDir(jpg.getPath());
        ArrayList<TagPic> picked = new ArrayList<>();
        picked.add(pic);
        root.findViewWithTag("message_footbar_btn_img").performClick();
        run(300);
        ((android.view.ViewGroup) root.findViewWithTag("pic_wrap")).getChildAt(0).performClick();
        // The picker result is handed back by hand: the intent the post screen started for
        // MultiImageSelectorActivity, RESULT_OK, and the picked list under "select_result_tagpic".
        shadowOf(post).receiveResult(startedIntent(MultiImageSelectorActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("select_result_tagpic", picked));
        root.findViewWithTag("reply_submit").performClick();
        run(4000);

        // repid 0 selects a top-level comment whose body equals the typed text with its emoji; its
        // uploaded picture must be stored under a commentimg upload path.
        List<JsonObject> mine = rows("comments", m -> num(m, "uid") == 1 && num(m, "cid") == 7001 && num(m, "repid") == 0 && m.get("comment_body").getAsString().equals(typed));
        assertEquals(1, mine.size());
        assertTrue(mine.get(0).toString(), mine.get(0).getAsJsonArray("imglist").get(0).getAsJsonObject().get("filepath").getAsString().contains("/uploads/commentimg_"));
        assertTrue(listed(post).contains(typed));

        // the thread of the first comment: read it and reply
        Intent intent = new Intent(post, CommentDetailListActivity.class);
        // The thread id joins the post id and the comment id; the format string below has two %s
        // slots, token first and page second.
        intent.putExtra("id", "7001-7003");
        intent.putExtra("extraTitle", "评论详情");
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/content.php?action=commentView&commentid=7001-7003&token=%s&page=%s");
        Activity thread = Robolectric.buildActivity(CommentDetailListActivity.class, intent).setup().get();
        run(2500);
        String text = listed(thread);
        assertTrue(text, text.contains("横评太有用了！") && text.contains("谢谢支持"));
        thread.findViewById(R.id.btn_comment).performClick();
        View box2 = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) box2.findViewWithTag("reply_txt")).append("同感");
        box2.findViewWithTag("reply_submit").performClick();
        run(3500);
        // A reply in the thread is stored with repid set to the answered comment, 7003.
        assertEquals(1, rows("comments", m -> num(m, "repid") == 7003 && m.get("comment_body").getAsString().endsWith("同感")).size());
        assertTrue(listed(thread).contains("同感"));
    }

    @Test
    public void readAllCommentsOfAnAuction() {
        Activity lot = open(com.welvivik.cigar.ui.AuctionDetailActivity.class, "id", 10101);
        run(2500);
        lot.findViewById(R.id.comment_view_all).performClick(); // 查看全部
        Activity comments = Robolectric.buildActivity(com.welvivik.cigar.ui.CommentMoreListActivity.class,
                startedIntent(com.welvivik.cigar.ui.CommentMoreListActivity.class)).setup().get();
        run(2500);
        String text = shown(comments.getWindow().getDecorView()) + listed(comments);
        assertTrue(text, text.contains("拍品评论") && text.contains("这批保存得很好") && text.contains("盒子也是原装的") && text.contains("起拍价很公道"));
    }

    private Intent startedIntent(Class<?> cls) {
        Intent i = shadowOf(app).getNextStartedActivity();
        // A null intent or component compares null with the class name, so a screen that was never
        // started fails as an assertion instead of a NullPointerException.
        assertEquals(cls.getName(), i == null || i.getComponent() == null ? null : i.getComponent().getClassName());
        return i;
    }
}
