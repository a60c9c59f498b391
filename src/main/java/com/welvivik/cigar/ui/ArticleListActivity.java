/*
 * Lists articles in an activity by filling in the hooks of BaseListActivity. Each incoming JSON
 * object becomes an Article through the inherited gson and is added to the inherited dataList
 * unless its id is already there. ListArticleNewAdapter renders that list, and tapping the title
 * bar's left area closes the screen.
 */
package com.welvivik.cigar.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.ListArticleNewAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.BaseObject;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

public class ArticleListActivity extends BaseListActivity {

    @Override
    public void addToList(Object obj) {
        boolean isExit = false;
        // Every dataList element is cast to Article, so the list must hold only Article objects;
        // if id 7 arrives twice, only the first copy is kept.
        BaseObject article = Article.getArticleFromJsonObject(gson, (JSONObject) obj);
        for (Object obj2 : dataList) {
            if (article.getId() == ((Article) obj2).getId()) {
                isExit = true;
            }
        }
        if (!isExit)
            dataList.add(article);
    }

    @Override
    public void iniAdapter() {
        adapter = new ListArticleNewAdapter((List) dataList, activity);
    }

    @Override
    public void iniView() {
        setContentView(R.layout.activity_list_default);
        // activity_list_default must contain all four ids looked up here; without title_left the
        // listener line below throws.
        loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
        titleView = (TextView) findViewById(R.id.title_title);
        listView = (XListView) findViewById(R.id.list);
        ((LinearLayout) findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                finish();
            }
        });
    }

    public void afterIniPage() {
    }

    public void afterIniView() {
    }
}
