package com.welvivik.cigar.ui;

import com.welvivik.cigar.adapter.ListArticleNewAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.BaseObject;
import com.welvivik.cigar.model.Topic;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

public class TopicDetailAllFrgment extends TopicDetailBaseFrgment {

    public static BaseListFragment newInstance(String topicExtra, int tabCur) {
        return TopicDetailAllFrgment.newInstance(null, topicExtra, tabCur);
    }

    @Override
    public void createAdapter() {
        adapter = new ListArticleNewAdapter((List) dataList, activity);
    }

    @Override
    public void initHeaderLayout() {
        // token and page are filled in later through String.format
        url = "http://api.example/app/conlist.php?action=topiclist&topic=" + topicId + "&token=%s&page=%s";
    }

    public static BaseListFragment newInstance(Topic topic, String topicExtra, int tabCur) {
        BaseListFragment fragment = BaseListFragment.createFragment("", R.drawable.ic_none_default, R.string.empty_default,
                false, R.layout.view_empty, false, TopicDetailAllFrgment.class);

        fragment.getArguments().putString(TopicDetailActivity.EXTAR_TOPIC, topicExtra);
        fragment.getArguments().putSerializable("extraTopicObject", topic);
        fragment.getArguments().putInt("extraTabCur", tabCur);

        return fragment;
    }

    @Override
    public void addItem(Object item) {
        BaseObject article = Article.getArticleFromJsonObject(gson, (JSONObject) item);

        boolean exist = false;
        for (Object obj : dataList) {

            if (article.getId() == ((Article) obj).getId()) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            dataList.add(article);
        }
    }
}
