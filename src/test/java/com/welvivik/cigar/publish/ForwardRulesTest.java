/*
 * Checks the forward screen's guards. Logged out, the mention list ends in its failed state and
 * sending leads to phone-code login. Logged in, sending an empty comment shows a toast, keeps the
 * screen open and adds no content row. The forward helper rebuilds a post from the backend, opens
 * the forward screen from a bare host activity and returns the screen that was started. It is
 * called a second time because the second screen has to be created after login.
 */
package com.welvivik.cigar.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.ui.AtContactActivity;
import com.welvivik.cigar.ui.ForwardActivity;
import com.welvivik.cigar.ui.LoginByPhoneCodeActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** F8's rules: forwarding needs a login and a comment; the @ list needs a login too. */
public class ForwardRulesTest extends PublishTestBase {

    /**
     * Builds the article the way a post detail would hold it: the store's rendered view of the
     * content row with this id, with no viewer, is parsed through the app's Gson.
     */
    ForwardActivity forward(int cid) throws Exception {
        Article post = Article.getArticleFromJsonObject(app.gson,
                new JSONObject(backend.store.contentView(backend.store.find("content", cid), null).toString()));
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openForward(detail, post);
        return next(ForwardActivity.class);
    }

    @Test
    public void forwardingNeedsALoginAndAComment() throws Exception {
        // The content row count is taken up front so that the last assertion can show the empty
        // send wrote nothing.
        int posts = backend.store.table("content").size();
        ForwardActivity out = forward(103);
        click(out, R.id.btn_at);
        AtContactActivity at = startedForResult(out, AtContactActivity.class);
        // Lets the mention list's load finish; logged out, it ends in the failed view instead of a
        // list.
        run(1500);
        assertEquals("logged out, no one to mention", View.VISIBLE, at.findViewById(R.id.loadableFailed).getVisibility());
        click(out, R.id.right);
        assertEquals(LoginByPhoneCodeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        login("茄友小王");
        // The first forward screen was built while logged out, so a fresh one is opened after
        // logging in.
        ForwardActivity empty = forward(103);
        click(empty, R.id.right);
        run(500);
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        assertEquals(posts, backend.store.table("content").size());
    }
}
