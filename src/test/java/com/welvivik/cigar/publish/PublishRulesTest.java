/*
 * Covers the rules around the editor. The gate test opens the verify screen for type 1 and checks
 * what it shows, first logged out and then for an account without a bound phone. The video test
 * puts two clips in the fake media store and expects only the shorter one to be offered. The
 * preview test picks a picture in the full-size preview and returns it through two screens. The
 * edit test changes the user's own post in place and is refused on someone else's. gate and
 * article are small builders that these tests share.
 */
package com.welvivik.cigar.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.ui.MultiImageSelectorActivity;
import com.welvivik.cigar.ui.MultiVideoSelectorActivity;
import com.welvivik.cigar.ui.PublishPostActivity;
import com.welvivik.cigar.ui.PublishVerifyActivity;
import com.welvivik.cigar.ui.SelectPreviewActivity;
import com.welvivik.cigar.ui.SettingBindActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import server.Store;

/** F7's rules: who may publish, a video instead of pictures, picking in the preview, editing one's own post only. */
public class PublishRulesTest extends PublishTestBase {

    /**
     * Builds the verify screen directly, with the extra that selects the post type. Each call
     * gives a fresh screen that reflects the current login.
     */
    PublishVerifyActivity gate() {
        Intent i = new Intent(app, PublishVerifyActivity.class).putExtra(PublishVerifyActivity.EXTRA_TYPE, 1);
        return Robolectric.buildActivity(PublishVerifyActivity.class, i).setup().get();
    }

    @Test
    public void theGateShowsWhatIsMissingInsteadOfTheEditor() throws Exception {
        PublishVerifyActivity out = gate();
        run(1000);
        assertEquals("logged out: the stand-in's answer", "请先登录", ((TextView) out.findViewById(R.id.loadableFailedText)).getText().toString());

        login("小雨");
        PublishVerifyActivity gate = gate();
        run(1000);
        // Without a bound phone the gate must not move on to the editor, so no activity has been
        // started.
        assertNull("no editor without a bound phone", shadowOf(app).getNextStartedActivity());
        assertEquals("去绑定", ((TextView) gate.findViewById(R.id.phone_txt)).getText().toString());
        assertEquals("通过", ((TextView) gate.findViewById(R.id.status_txt)).getText().toString());
        assertEquals("剩余10贴", ((TextView) gate.findViewById(R.id.count_txt)).getText().toString());
        click(gate, R.id.phone_txt);
        // The bind action leads to the phone-binding settings screen.
        assertEquals(SettingBindActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShortVideoIsPickedAloneAndGoesWithItsPoster() throws Exception {
        login("雪茄客");
        FakeMediaStore.install();
        // Both videos point at the same 4 KB file and differ only in duration and poster, so
        // duration alone decides which one is listed.
        File clip = new File(app.getExternalFilesDir("DCIM"), "pour.mp4");
        clip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[4096]);
        }
        FakeMediaStore.addVideo(clip, 12000, picture("pour_thumb.png", 480, 360));
        // At 45 s this clip is over the limit given in the grid assertion below, so it is expected
        // to be left out of the picker.
        FakeMediaStore.addVideo(clip, 45000, picture("long_thumb.png", 480, 360));
        PublishPostActivity post = Robolectric.buildActivity(PublishPostActivity.class).setup().get();

        ViewGroup pics = post.findViewById(R.id.pic_wrap);
        // With no pictures yet, the add tile is the strip's only child.
        pics.getChildAt(0).performClick();
        clickInDialog("视频");
        MultiVideoSelectorActivity picker = startedForResult(post, MultiVideoSelectorActivity.class);
        run(1500);
        GridView grid = picker.findViewById(R.id.grid);
        assertEquals("the camera tile and the clip under 30 s", 2, grid.getAdapter().getCount());
        // A single tap picks the video; unlike pictures, there is no submit step before the result
        // is delivered.
        grid.getChildAt(1).findViewById(R.id.image).performClick();
        deliver(post, picker);
        run(1000);
        // The picked clip is marked in the first tile by a child view tagged video.
        assertEquals(View.VISIBLE, pics.getChildAt(0).findViewWithTag("video").getVisibility());

        ((EditText) post.findViewById(R.id.title)).setText("醒茄");
        click(post, R.id.title_edit);
        run(3000);
        List<JsonObject> content = backend.store.table("content");
        JsonObject video = content.get(content.size() - 1).getAsJsonObject("video");
        assertTrue(video.toString(), Store.str(video, "filepath").contains("/uploads/video_"));
        // The poster is uploaded as well and stored as the video's litpic.
        assertTrue(video.toString(), Store.str(video, "litpic").contains("/uploads/image_"));
    }

    @Test
    public void aPictureTappedInThePickerIsPreviewedAndPickedThere() throws Exception {
        login("雪茄客");
        FakeMediaStore.install();
        FakeMediaStore.addImage(picture("band.png", 800, 600));
        FakeMediaStore.addImage(picture("foot.png", 800, 600));
        PublishPostActivity post = Robolectric.buildActivity(PublishPostActivity.class).setup().get();
        ViewGroup pics = post.findViewById(R.id.pic_wrap);
        pics.getChildAt(0).performClick();
        clickInDialog("图片");
        MultiImageSelectorActivity picker = startedForResult(post, MultiImageSelectorActivity.class);
        run(1500);
        ((GridView) picker.findViewById(R.id.grid)).getChildAt(2).findViewById(R.id.image).performClick();

        // Tapping the image itself rather than its check box opens the preview for a result from
        // the picker. Results then travel from the preview to the picker to the editor.
        SelectPreviewActivity preview = startedForResult(picker, SelectPreviewActivity.class);
        TextView check = preview.findViewById(R.id.check_btn);
        // The check button shows the pick's order number and is blank until the picture is picked.
        assertEquals("not picked yet", "", check.getText().toString());
        check.performClick();
        assertEquals("1", ((TextView) preview.findViewById(R.id.check_btn)).getText().toString());
        assertEquals("(1)", ((TextView) preview.findViewById(R.id.submit_num)).getText().toString());
        click(preview, R.id.submit_btn);
        // The preview's result has to reach the picker first; only once the picker submits can its
        // result go on to the editor.
        deliver(picker, preview);
        run(2000);
        deliver(post, picker);
        assertEquals("the picture and the add tile", 2, pics.getChildCount());
    }

    /**
     * Rebuilds a post the way a detail screen holds it, so that the editor can be opened on a post
     * this user did not write.
     */
    Article article(int cid) throws Exception {
        return Article.getArticleFromJsonObject(app.gson, new JSONObject(backend.store.contentView(backend.store.find("content", cid), null).toString()));
    }

    @Test
    public void onlyOnesOwnPostCanBeEditedAndItKeepsItsPictures() throws Exception {
        login("雪茄客");
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        int posts = backend.store.table("content").size();
        // Keeps the first picture's path so the test can show that the edit leaves it in place.
        String picture = Store.str(backend.store.find("content", 102).getAsJsonArray("imgdatalist").get(0).getAsJsonObject(), "filepath");

        // The real detail screen is used here so that the edit entry comes from the author's more
        // sheet.
        Activity own = Robolectric.buildActivity(com.welvivik.cigar.ui.PostDetailActivity.class,
                new Intent(app, com.welvivik.cigar.ui.PostDetailActivity.class).putExtra("id", 102)).setup().get();
        run(2500);
        click(own, R.id.btn_share); // the author's more sheet offers edit
        clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "编辑");
        PublishPostActivity edit = next(PublishPostActivity.class);
        assertEquals("编辑帖子", ((TextView) edit.findViewById(R.id.title_title)).getText().toString());
        EditText title = edit.findViewById(R.id.title);
        assertEquals("新手第一支茄抽什么好？", title.getText().toString());
        // An existing post already has content, so publishing is enabled at once.
        assertTrue(edit.findViewById(R.id.title_edit).isEnabled());
        title.setText("新手第一支茄：蒙特2号");
        click(edit, R.id.title_edit);
        run(1500);
        // The row count is unchanged because the edit updates row 102 instead of adding a post.
        assertEquals(posts, backend.store.table("content").size());
        JsonObject saved = backend.store.find("content", 102);
        assertEquals("新手第一支茄：蒙特2号", Store.str(saved, "title"));
        assertEquals(picture, Store.str(saved.getAsJsonArray("imgdatalist").get(0).getAsJsonObject(), "filepath"));

        // Opens the editor directly on another user's post, without going through the sheet. This
        // checks that saving is still refused and the stored title stays as it was.
        ActivityNavigator.openEditPost(detail, article(101));
        PublishPostActivity other = next(PublishPostActivity.class);
        ((EditText) other.findViewById(R.id.title)).setText("改别人的帖子");
        click(other, R.id.title_edit);
        run(1500);
        assertEquals("只能编辑自己的帖子", tip());
        assertEquals("高希霸贝伊可52品鉴笔记", Store.str(backend.store.find("content", 101), "title"));
    }
}
