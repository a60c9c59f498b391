/*
 * Shows the article list inside a fragment, the same way the activity version does. Incoming JSON
 * objects become Article items via the inherited gson and are appended to dataList unless an equal
 * id is already present. The fragment layout supplies the loadable container and list view, and
 * ListArticleNewAdapter renders dataList.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welvivik.cigar.adapter.ListArticleNewAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.BaseObject;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 资讯列表代码
 */
public class ArticleListFragment extends BaseListFragment {

    @Override
    public void addItem(Object obj) {
        boolean isExit = false;
        // The cast requires dataList to hold only Article objects; a second item with id 12 is
        // skipped.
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
    public void createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        // attachToRoot is false, so the view comes back unattached and the fragment framework adds
        // it to container.
        rootView = inflater.inflate(R.layout.fragment_list_default, container,
                false);
        loadableContainer = (LoadableContainer) rootView.findViewById(R.id.loadableContainer);
        listView = (XListView) rootView.findViewById(R.id.list);
    }

    public void createAdapter() {
        adapter = new ListArticleNewAdapter((List) dataList, activity);
    }

    public void initData() {
    }

    public void initViews(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
    }
}
