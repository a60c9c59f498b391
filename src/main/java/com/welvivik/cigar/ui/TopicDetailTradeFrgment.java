/*
 * Trade tab of the topic detail screen: it shows the base header above an article list requested
 * with content type 3 for this topic, and articles whose id is already loaded are skipped.
 */
package com.welvivik.cigar.ui;

import com.welvivik.cigar.adapter.ListArticleNewAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.BaseObject;
import com.welvivik.cigar.model.Topic;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

public class TopicDetailTradeFrgment extends TopicDetailBaseFrgment {
    /**
     * Creates the tab without a topic object, so its header waits for the detail response.
     */
    public static BaseListFragment newInstance(String topicId, int tabCur) {
        return newInstance(null, topicId, tabCur);
    }

    @Override
    public void createAdapter() {
        adapter = new ListArticleNewAdapter((List) dataList, activity);
    }

    @Override
    public void initHeaderLayout() {
        // The list request filters this topic's content by contype=3; the token and page values
        // are left as %s format slots.
        url = "http://api.appserver.example/app/conlist.php?action=topiclist&contype=3&topic=" + topicId + "&token=%s&page=%s";
    }

    public static BaseListFragment newInstance(Topic topic, String topicId, int tabCur) {
        // The arguments carry the id, the topic (possibly null) and the tab to highlight, under
        // the base class keys.
        BaseListFragment fragment = BaseListFragment.createFragment("", R.drawable.ic_none_default, R.string.empty_default, false, R.layout.view_empty, false, TopicDetailTradeFrgment.class);
        fragment.getArguments().putString(EXTRA_TOPIC, topicId);
        fragment.getArguments().putSerializable(EXTRA_TOPIC_OBJECT, topic);
        fragment.getArguments().putInt(EXTRA_TAB_CUR, tabCur);
        return fragment;
    }

    @Override
    public void addItem(Object itemJSON) {
        BaseObject article = Article.getArticleFromJsonObject(gson, (JSONObject) itemJSON);

        // Linear scan by article id; a duplicate from a later page is not added again.
        boolean isItemExist = false;
        for (Object eachItem : dataList) {
            if (article.getId() == ((Article) eachItem).getId()) {
                isItemExist = true;
                break;
            }
        }

        if (!isItemExist) {
            dataList.add(article);
        }
    }

}
