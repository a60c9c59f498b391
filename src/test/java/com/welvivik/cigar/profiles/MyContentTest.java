package com.welvivik.cigar.profiles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.welvivik.cigar.ui.AlbumListActivity;
import com.welvivik.cigar.ui.ArticleListActivity;
import com.welvivik.cigar.ui.MineCollectActivityNew;
import com.welvivik.cigar.ui.MineHistoryActivity;
import com.welvivik.cigar.ui.MinePostActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;

/** P9, P10: my own posts, only-me posts, album and history; my collections. */
public class MyContentTest extends ProfilesTestBase {

    @Test
    public void showsMyPostsOnlyMePostsAlbumAndHistory() throws Exception {
        login("雪茄客");
        ActivityNavigator.openMyPosts(host());
        MinePostActivity posts = next(MinePostActivity.class);
        assertTrue(showsSoon(posts, "帕特加斯D4，老味道"));
        assertTrue(shows(posts.getWindow().getDecorView(), "我的雪茄柜整理记录")); // his own only-me post too

        ActivityNavigator.openOnlyMeArticles(host());
        ArticleListActivity onlyMe = next(ArticleListActivity.class);
        assertTrue(showsSoon(onlyMe, "我的雪茄柜整理记录"));
        assertFalse(shows(onlyMe.getWindow().getDecorView(), "帕特加斯D4"));

        ActivityNavigator.openAlbum(host(), 1);
        AlbumListActivity album = next(AlbumListActivity.class);
        ListView albumList = (ListView) album.findViewById(R.id.list);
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
    public void onlyMePostsStayHiddenFromOthers() throws Exception {
        login("茄友小王");
        ActivityNavigator.openMemberPosts(host(), 1, "雪茄客");
        com.welvivik.cigar.ui.MemberHomeNewActivity home = next(com.welvivik.cigar.ui.MemberHomeNewActivity.class);
        assertTrue(showsSoon(home, "帕特加斯D4，老味道"));
        assertFalse(shows(home.getWindow().getDecorView(), "我的雪茄柜整理记录"));
    }
}
