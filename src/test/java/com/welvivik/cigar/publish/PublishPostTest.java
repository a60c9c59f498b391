/*
 * Walks the whole picture-post flow from the main screen. The first press of the centre button
 * shows a notice dialog, then a sheet whose post item leads through the verify screen to the
 * editor. Two generated PNGs are put in the fake media store and picked in the image grid. They
 * are then tagged with a topic, and a cigar found by search is added to the post. Each picker is
 * built with startedForResult and its result is returned with deliver. The closing assertions read
 * the last content row and check its title, author, linked cigar, topic, first picture's tag and
 * both uploaded sizes.
 */
package com.welvivik.cigar.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import android.support.v7.widget.RecyclerView;

import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.MultiImageSelectorActivity;
import com.welvivik.cigar.ui.PublishAddTagActivity;
import com.welvivik.cigar.ui.PublishPostActivity;
import com.welvivik.cigar.ui.PublishVerifyActivity;
import com.welvivik.cigar.ui.SearchSelectCigarActivity;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.Store;

/** Publish a post with pictures from the device and a linked cigar, from the main screen's centre button to the stand-in. */
public class PublishPostTest extends PublishTestBase {

    @Test
    public void publishesAPostWithTwoPicturesAndALinkedCigar() throws Exception {
        login("雪茄客");
        // The fake store has to be installed before images are added and before the picker queries
        // it.
        FakeMediaStore.install();
        FakeMediaStore.addImage(picture("humidor.png", 800, 600));
        FakeMediaStore.addImage(picture("ash.png", 640, 480));
        int posts = backend.store.table("content").size();

        // the centre button: the disclaimer the first time, then the publish sheet
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main screen's start-up loading settle before its button is pressed.
        run(1000);
        click(main, R.id.center_publisher_tv);
        clickInDialog("我知道了");
        ShadowDialog.getLatestDialog().findViewById(R.id.publish_post).performClick();
        next(PublishVerifyActivity.class);
        // No click happens here: the verify screen moves on to the editor by itself once its check
        // passes during this wait.
        run(1500);
        PublishPostActivity post = next(PublishPostActivity.class);
        assertTrue("no title, no picture: nothing to publish", !post.findViewById(R.id.title_edit).isEnabled());

        // pictures: the add tile opens the picker over the media store
        ViewGroup pics = post.findViewById(R.id.pic_wrap);
        // The add tile sits last in the picture strip, after any picked pictures.
        pics.getChildAt(pics.getChildCount() - 1).performClick();
        clickInDialog("图片");
        MultiImageSelectorActivity picker = startedForResult(post, MultiImageSelectorActivity.class);
        run(1500);
        GridView grid = picker.findViewById(R.id.grid);
        assertEquals("camera tile and two pictures", 3, grid.getAdapter().getCount());
        // Grid position 0 is the camera tile, so positions 1 and 2 are the two images.
        grid.getChildAt(1).findViewById(R.id.btncheck).performClick();
        grid.getChildAt(2).findViewById(R.id.btncheck).performClick();
        assertEquals("(2)", ((TextView) picker.findViewById(R.id.submit_num)).getText().toString());
        click(picker, R.id.submit_btn);
        run(2000);
        deliver(post, picker);
        assertEquals("two pictures and the add tile", 3, pics.getChildCount());

        // the picked pictures go on to be tagged: the first one with the topic 品鉴
        PublishAddTagActivity tagging = startedForResult(post, PublishAddTagActivity.class);
        // The tagging screen was started by the editor itself once the pictures arrived, not by a
        // click in the test.
        run(1500);
        RecyclerView topics = tagging.findViewById(R.id.add_tag_listview);
        TextView first = topics.getChildAt(0).findViewById(R.id.addtag_tag_btn_txt);
        assertEquals("品鉴", first.getText().toString());
        topics.getChildAt(0).performClick();
        click(tagging, R.id.ciger_add_tag_next);
        // After this delivery the chosen topic shows up both on the post and as the first
        // picture's tag, as the final assertions check.
        deliver(post, tagging);

        // the cigar: searched and picked
        click(post, R.id.select_cigar);
        SearchSelectCigarActivity search = startedForResult(post, SearchSelectCigarActivity.class);
        ((EditText) search.findViewById(R.id.search_txt)).setText("贝伊可");
        run(3000);
        ViewGroup list = search.findViewById(R.id.list);
        View row = null;
        // Takes the first list child that contains a wrap view and skips children without one; the
        // loop ends as soon as a row is found.
        for (int i = 0; i < list.getChildCount() && row == null; i++) row = list.getChildAt(i).findViewById(R.id.wrap);
        row.performClick();
        deliver(post, search);
        assertEquals("高希霸 贝伊可52", ((TextView) post.findViewById(R.id.select_cigar)).getText().toString());

        ((EditText) post.findViewById(R.id.title)).setText("周末的两支茄");
        ((EditText) post.findViewById(R.id.content)).setText("保湿盒里拿出来的，状态很好");
        click(post, R.id.title_edit);
        // The long wait covers both picture uploads and the post save before the success panel is
        // checked.
        run(4000);

        assertEquals(View.VISIBLE, post.findViewById(R.id.publish_success_with_cigar_wrap).getVisibility());
        List<JsonObject> content = backend.store.table("content");
        assertEquals(posts + 1, content.size());
        JsonObject saved = content.get(content.size() - 1);
        assertEquals("周末的两支茄", Store.str(saved, "title"));
        assertEquals(1, Store.num(saved, "uid"));
        // 301 is the id of the cigar that the search above matched.
        assertEquals(301, Store.num(saved, "baike_id"));
        assertEquals(2, saved.getAsJsonArray("imgdatalist").size());
        assertEquals("品鉴", Store.str(saved, "topic"));
        assertEquals("品鉴", saved.getAsJsonArray("imgdatalist").get(0).getAsJsonObject().getAsJsonArray("imgtags")
                .get(0).getAsJsonObject().get("name").getAsString());
        String url = saved.getAsJsonArray("imgdatalist").get(0).getAsJsonObject().get("filepath").getAsString();
        assertTrue(url, url.contains("/uploads/contentimg_"));
        // Sizes are compared as a set of width x height strings, for example 800x600, so the check
        // holds whatever order the pictures were uploaded in.
        java.util.Set<String> sizes = new java.util.HashSet<>(); // each picture's own size, as uploaded
        for (com.google.gson.JsonElement i : saved.getAsJsonArray("imgdatalist")) {
            sizes.add(Store.num(i.getAsJsonObject(), "imgwidth") + "x" + Store.num(i.getAsJsonObject(), "imgheight"));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("800x600", "640x480")), sizes);
    }
}
