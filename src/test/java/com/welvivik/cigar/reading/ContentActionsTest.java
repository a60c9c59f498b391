/*
 * Exercises the content actions on detail screens through the app's action and share sheets, using
 * ReadingTestBase's open, click by text, withText and rows helpers. It checks that collecting,
 * reporting and deleting add or remove rows in the backend store. It also checks that copying a
 * share link fills the clipboard and that a share counts once. The about screen shares the site
 * root, and a picture in an article opens the gallery and can be saved to external storage.
 * listedView reaches into the list's header views, where the article body is drawn.
 */
package com.welvivik.cigar.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.welvivik.cigar.model.Photo;
import com.welvivik.cigar.ui.GalleryActivity;
import com.welvivik.cigar.ui.NewsDetailActivity;
import com.welvivik.cigar.ui.PostDetailActivity;
import com.welvivik.cigar.ui.ReportActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The action sheet (collect, report, delete own), sharing, pictures full screen and saving one. */
public class ContentActionsTest extends ReadingTestBase {

    @Test
    public void collectReportAndDeleteOwnPost() throws Exception {
        login("雪茄客");
        Activity post = open(PostDetailActivity.class, "id", 7001);
        run(2500);
        post.findViewById(R.id.btn_share).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNull("only the author may delete", withText(sheet, "删除"));
        click(sheet, "收藏");
        run(1500);
        // The collect tap is checked in the store as exactly one favs row for this user and post.
        assertEquals(1, rows("favs", f -> num(f, "uid") == 1 && num(f, "cid") == 7001).size());

        post.findViewById(R.id.btn_share).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报");
        // The report screen is started as a plain activity, so its intent is read from the
        // application and the screen is built from that intent.
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(7001, report.getIntExtra("id", 0));
        Activity reportScreen = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        click(reportScreen.getWindow().getDecorView(), "人身攻击");
        click(reportScreen.getWindow().getDecorView(), "提交");
        run(1500);
        assertEquals(1, rows("informs", i -> num(i, "uid") == 1 && num(i, "cid") == 7001
                && i.get("cause").getAsString().equals("人身攻击")).size());
        // Waits past the success tip, after which the report screen closes itself.
        run(2500);
        assertTrue(reportScreen.isFinishing());

        login("茄友小王"); // the author of 7003
        Activity own = open(PostDetailActivity.class, "id", 7003);
        run(2500);
        own.findViewById(R.id.btn_share).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        run(1500);
        // Deleting removes the row and also closes the detail screen.
        assertTrue(rows("content", c -> num(c, "id") == 7003).isEmpty());
        assertTrue(own.isFinishing());
    }

    @Test
    public void shareAnArticleCountsTheShareAndCopiesItsLink() throws Exception {
        login("雪茄客");
        Activity news = open(NewsDetailActivity.class, "id", 202);
        run(2500);
        click(news.getWindow().getDecorView(), "分享");
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(sheet, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.appsite.example/share/202", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(sheet, "微信");
        run(1500);
        // Holding the store's monitor keeps this read from overlapping any writer that
        // synchronizes on the store.
        synchronized (backend.store) {
            assertEquals(1, num(backend.store.find("content", 202), "sharetimes"));
        }
    }

    /** The app itself is shared from the settings' about screen (no content, so no share count). */
    @Test
    public void shareTheAppFromAbout() throws Exception {
        login("雪茄客");
        Activity about = Robolectric.buildActivity(com.welvivik.cigar.ui.SettingAboutActivity.class).setup().get();
        click(about.getWindow().getDecorView(), "分享给好友");
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(sheet, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.appsite.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void viewAPictureFullScreenAndSaveIt() throws Exception {
        // Marks external storage as mounted before the gallery is asked to save a picture.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity news = open(NewsDetailActivity.class, "id", 201);
        run(2500);
        // The article body is drawn in the list's header, so the view is fetched through
        // listedView.
        ViewGroup content = (ViewGroup) listedView(news, R.id.detail_content);
        content.getChildAt(1).performClick(); // the picture between the two paragraphs
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<Photo> photos = (List<Photo>) intent.getSerializableExtra("photoList");
        // current is the index of the tapped picture within photoList.
        assertTrue(photos.get(intent.getIntExtra("current", -1)).getUrl().endsWith("/images/news201a_750x500.png"));

        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        run(1500);
        // The title shows the position over the count; this article has one picture.
        assertEquals("1/1", ((android.widget.TextView) gallery.findViewById(R.id.title_title)).getText().toString());
        gallery.findViewById(R.id.right).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存图片");
        run(2000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));
        // The toast ends with the save folder's path, which is cut out and listed. Exactly one
        // file larger than 100 bytes shows that an image was written.
        File[] saved = new File(ShadowToast.getTextOfLatestToast().substring("图片已保存到".length())).listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 100);
    }

    /** A view inside the list's header (the article), by id. */
    private static View listedView(Activity a, int id) {
        // Builds each header position afresh, with no recycled view, and searches it. In a
        // ListView adapter the header positions come first, so indices below getHeaderViewsCount
        // are headers.
        android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.list);
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View v = list.getAdapter().getView(i, null, list).findViewById(id);
            if (v != null) return v;
        }
        throw new AssertionError("no view " + id + " in the list's header");
    }
}
