/*
 * Checks the signed-in user's own content screens. Each test logs in and opens a screen through
 * the navigator or through the Mine tab of a freshly built main screen. It then looks for texts
 * from the backend's data among the visible views. 我的雪茄柜整理记录 is the only-me post, so it must
 * appear in the owner's own lists and the only-me list but not on his page as another user sees
 * it. The last login switches to 官方账号, whose Mine tab leads to his sold items.
 */
package com.welvivik.cigar.profiles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.welvivik.cigar.ui.AlbumListActivity;
import com.welvivik.cigar.ui.ArticleListActivity;
import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.MineCollectActivityNew;
import com.welvivik.cigar.ui.MineHistoryActivity;
import com.welvivik.cigar.ui.MinePostActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.Prefs;
import com.yzl.ciger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My own posts, only-me posts, album, history, comments and a seller's items; my collections, wants and likes. */
public class MyContentTest extends ProfilesTestBase {

    @Test
    public void showsMyPostsOnlyMePostsAlbumAndHistory() throws Exception {
        login("雪茄客");
        ActivityNavigator.openMyPosts(host());
        MinePostActivity posts = next(MinePostActivity.class);
        assertTrue(showsSoon(posts, "帕特加斯D4，老味道"));
        // Read at once from the decor view, since showsSoon above has already let the list load.
        assertTrue(shows(posts.getWindow().getDecorView(), "我的雪茄柜整理记录")); // his own only-me post too

        ActivityNavigator.openOnlyMeArticles(host());
        ArticleListActivity onlyMe = next(ArticleListActivity.class);
        assertTrue(showsSoon(onlyMe, "我的雪茄柜整理记录"));
        // The only-me list holds just the only-me post, so the public post's title must not show.
        assertFalse(shows(onlyMe.getWindow().getDecorView(), "帕特加斯D4"));

        ActivityNavigator.openAlbum(host(), 1);
        AlbumListActivity album = next(AlbumListActivity.class);
        ListView albumList = (ListView) album.findViewById(R.id.list);
        // The adapter may still be null when the screen starts, so the wait checks for it before
        // counting rows.
        runUntil(() -> albumList.getAdapter() != null && albumList.getAdapter().getCount() > 3);
        assertTrue(albumList.getAdapter().getCount() > 3); // 3 posts with pictures, plus the list's header and footer

        ActivityNavigator.openHistory(host());
        MineHistoryActivity history = next(MineHistoryActivity.class);
        assertTrue(showsSoon(history, "保湿盒湿度调到多少合适"));
    }

    @Test
    public void showsMyCollections() throws Exception {
        login("雪茄客");
        ActivityNavigator.openMyCollections(host());
        MineCollectActivityNew collect = next(MineCollectActivityNew.class);
        assertTrue(showsSoon(collect, "高希霸贝伊可52品鉴笔记"));
    }

    @Test
    public void showsMyCommentsSoldItemsWantedCigarsAndLikes() throws Exception {
        login("雪茄客");
        ActivityNavigator.openComments(host(), 1, "雪茄客");
        com.welvivik.cigar.ui.CommentListActivity comments = next(com.welvivik.cigar.ui.CommentListActivity.class);
        assertTrue(showsSoon(comments, "写得真细，收藏了"));
        assertTrue(shows(comments.getWindow().getDecorView(), "高希霸贝伊可52品鉴笔记"));

        ActivityNavigator.openMyCollections(host());
        MineCollectActivityNew collect = next(MineCollectActivityNew.class);
        ((android.view.ViewGroup) collect.findViewById(R.id.tab_wrap)).getChildAt(1).performClick(); // the cigar tab
        assertTrue(showsSoon(collect, "高希霸 贝伊可52"));

        // mine() builds a new main screen each call, already switched to its Mine tab, so the
        // wants button on it can be clicked.
        mine().findViewById(R.id.mine_wants).performClick();
        ArticleListActivity wants = next(ArticleListActivity.class);
        assertTrue(showsSoon(wants, "高希霸 贝伊可52"));
        // The wants list shows cigars and not posts, so a post title must be absent.
        assertFalse(shows(wants.getWindow().getDecorView(), "品鉴笔记"));

        ActivityNavigator.openMyLikes(host());
        assertTrue(showsSoon(next(com.welvivik.cigar.ui.UserListActivity.class), "古巴老李"));

        login("官方账号"); // the cigars he sold
        mine().findViewById(R.id.mine_solds).performClick();
        assertTrue(showsSoon(next(ArticleListActivity.class), "帕特加斯 D4"));
    }

    /** The main screen on its Mine tab, as the signed-in user opens it. */
    private MainActivity mine() {
        Prefs.SignInPrefs.saveLastCardTime(app, System.currentTimeMillis()); // no sign-in card over the tab
        // setup runs the activity through create, start and resume so its views exist before the
        // tab is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.index_tab_mine).performClick();
        // Runs 2000 ms before returning so the tab's content can load before a caller clicks its
        // buttons.
        run(2000);
        return main;
    }

    @Test
    public void onlyMePostsStayHiddenFromOthers() throws Exception {
        // Viewed as 茄友小王, so 雪茄客's page is another user's page here.
        login("茄友小王");
        ActivityNavigator.openMemberPosts(host(), 1, "雪茄客");
        com.welvivik.cigar.ui.MemberHomeNewActivity home = next(com.welvivik.cigar.ui.MemberHomeNewActivity.class);
        assertTrue(showsSoon(home, "帕特加斯D4，老味道"));
        // The only-me post that showed in his own lists must not show to this visitor.
        assertFalse(shows(home.getWindow().getDecorView(), "我的雪茄柜整理记录"));
    }
}
