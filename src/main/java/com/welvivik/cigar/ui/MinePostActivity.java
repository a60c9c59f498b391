/*
 * Fills the list hooks of BaseListActivity for the user's own posts. iniView binds the layout and
 * assigns the inherited container, title and list fields. iniAdapter wraps dataList in a
 * ListArticleNewAdapter, and addToList turns each JSON item into an Article before it joins that
 * list.
 */
package com.welvivik.cigar.ui;

import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.adapter.ListArticleNewAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的发布: the signed-in user's posts. Title, empty state and the URL
 * (conlist.php?action=conlist&contype=1&uid=...) come from ActivityNavigator.openMyPosts.
 */
public class MinePostActivity extends BaseListActivity {

    @Override
    public void addToList(Object obj) {
        // Pages that overlap after a refresh add no duplicates.
        Article article = Article.getArticleFromJsonObject(gson, (JSONObject) obj);
        // A linear scan over every item already held, so each add costs time in proportion to the
        // list size; the first stored Article with an equal id causes the new one to be dropped.
        for (Object o : dataList) {
            if (((Article) o).getId() == article.getId()) {
                return;
            }
        }
        dataList.add(article);
    }

    @Override
    public void iniAdapter() {
        // The raw List cast lets the Object-typed dataList be handed to the Article adapter.
        adapter = new ListArticleNewAdapter((List) dataList, activity);
    }

    @Override
    public void iniView() {
        setContentView(R.layout.activity_mine_post);
        ViewUtils.inject(this);
        // These lookups must follow setContentView, or findViewById finds nothing.
        loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
        titleView = (TextView) findViewById(R.id.title_title);
        listView = (XListView) findViewById(R.id.list);
    }

    @OnClick(R.id.title_left)
    public void onFinish(View view) {
        finish();
    }

    /**
     * No extra work is needed here after page setup or after view setup.
     */
    @Override
    public void afterIniPage() {
    }

    @Override
    public void afterIniView() {
    }
}
