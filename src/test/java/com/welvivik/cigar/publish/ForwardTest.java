/*
 * Runs a full forward with a mention. The post is rebuilt from the backend and the forward screen
 * shows its title. The mention picker lists the users the current user follows, and the name
 * picked there is appended to the comment. Sending adds a content row that points back at the
 * original post. Results pass between screens through the base class's startedForResult and
 * deliver, which have to surround the picker's click in that order.
 */
package com.welvivik.cigar.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.ui.AtContactActivity;
import com.welvivik.cigar.ui.ForwardActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import server.Store;

/** Forward a post with a comment that @mentions a followed user. */
public class ForwardTest extends PublishTestBase {

    /** The post as the post detail holds it (content.php conview's record). */
    Article post(int cid) throws Exception {
        // Reads the raw row from the in-memory store and renders it through contentView with no
        // viewer. The detail screen's record has the same shape, so the forward screen sees a
        // realistic Article.
        JsonObject c = backend.store.find("content", cid);
        return Article.getArticleFromJsonObject(app.gson, new JSONObject(backend.store.contentView(c, null).toString()));
    }

    @Test
    public void forwardsAPostWithACommentMentioningAFollowedUser() throws Exception {
        login("雪茄客");
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openForward(detail, post(101));
        ForwardActivity forward = next(ForwardActivity.class);
        assertEquals("高希霸贝伊可52品鉴笔记", ((TextView) forward.findViewById(R.id.name)).getText().toString());

        ((EditText) forward.findViewById(R.id.et_content)).setText("写得好，推荐给");
        click(forward, R.id.btn_at);
        AtContactActivity at = startedForResult(forward, AtContactActivity.class);
        run(1500);
        ListView list = at.findViewById(R.id.list_view);
        assertEquals("the one user 雪茄客 follows", 1, list.getAdapter().getCount());
        list.getChildAt(0).performClick();
        // Until the picker's result is handed back, the comment field is unchanged; the picked
        // name arrives with a trailing space.
        deliver(forward, at);
        assertEquals("写得好，推荐给@古巴老李 ", ((EditText) forward.findViewById(R.id.et_content)).getText().toString());

        int before = backend.store.table("content").size();
        click(forward, R.id.right);
        run(1500);
        assertEquals("转发成功", tip());
        List<JsonObject> content = backend.store.table("content");
        assertEquals(before + 1, content.size());
        JsonObject saved = content.get(content.size() - 1);
        assertEquals(101, Store.num(saved, "retid"));
        // The saved body lacks the field's trailing space, so the text leaves the screen trimmed.
        assertEquals("写得好，推荐给@古巴老李", Store.str(saved, "content_body"));
        assertEquals(1, Store.num(saved, "uid"));
        assertEquals("the forwarded post counts it", 1, Store.num(backend.store.find("content", 101), "sharetimes"));
        // Waits past the success tip before checking that the screen closed itself.
        run(2500);
        assertTrue(forward.isFinishing());
    }
}
