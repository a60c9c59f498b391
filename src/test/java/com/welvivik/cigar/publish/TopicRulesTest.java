/*
 * Checks topic rules against the backend store. A topic opened by name alone, with id 0, still
 * loads its title and posts. A logged-out tap on follow only shows a login prompt and adds no
 * follow row. The second test unfollows from the followed-topics list and counts that user's
 * follow rows before and after the tap.
 */
package com.welvivik.cigar.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.welvivik.cigar.ui.TopicDetailActivity;
import com.welvivik.cigar.ui.TopicListActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** F9's rules: a topic opened by its name, following needs a login, unfollowing from the followed list. */
public class TopicRulesTest extends PublishTestBase {

    /**
     * Counts one user id's follow rows straight from the store, apart from whatever the list
     * shows.
     */
    int follows(int uid) {
        return backend.store.count("topicFollows", f -> Store.num(f, "uid") == uid);
    }

    @Test
    public void aTopicByNameAsksLoggedOutUsersToLogInBeforeFollowing() throws Exception {
        Activity post = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing id 0 together with a name asks the detail screen to find the topic by its name.
        ActivityNavigator.openTopicDetail(post, 0, "新手");
        TopicDetailActivity topic = next(TopicDetailActivity.class);
        run(2500);
        assertEquals("新手", ((TextView) topic.findViewById(R.id.title)).getText().toString());
        assertTrue(TopicTest.titles(topic.findViewById(R.id.list)).contains("新手第一支茄抽什么好？"));

        int before = backend.store.table("topicFollows").size();
        click(topic, R.id.follow_btn);
        run(500);
        // The prompt is found by the text of the app's own string resource.
        assertNotNull("the login prompt", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.login_confirm_txt)));
        assertEquals(before, backend.store.table("topicFollows").size());
    }

    @Test
    public void unfollowingFromTheFollowedList() throws Exception {
        login("古巴老李");
        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openFollowedTopics(mine);
        TopicListActivity followed = next(TopicListActivity.class);
        run(1500);
        // Two follow rows for uid 3 before the tap and one after show that the tap removes exactly
        // one.
        assertEquals(2, follows(3));
        clickText(followed, "已关注");
        run(1000);
        assertEquals(1, follows(3));
        // The row's button changes back to the follow label in place, without leaving the list.
        assertEquals("关注", text(followed.findViewById(R.id.list), "关注").getText().toString());
    }
}
