/*
 * Members tab of the topic detail screen: it shows the base header above a list of Relation
 * entries that are unique by uid, and each entry's signature gets its linkman prefixed in
 * brackets.
 */
package com.welvivik.cigar.ui;

import com.welvivik.cigar.adapter.ListUserAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.model.Topic;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

public class TopicDetailUserFrgment extends TopicDetailBaseFrgment {
    /**
     * Creates the tab with only an id, so its header waits for the detail response.
     */
    public static BaseListFragment newInstance(String topicId, int tabCur) {
        return newInstance(null, topicId, tabCur);
    }

    @Override
    public void createAdapter() {
        adapter = new ListUserAdapter(activity, (List) dataList);
    }

    @Override
    public void initHeaderLayout() {
        // Requests this topic's users; the token and page values are left as %s format slots.
        url = "http://api.appserver.example/app/topic.php?action=getusers&&topic=" + topicId + "&token=%s&page=%s";
    }

    public static BaseListFragment newInstance(Topic topic, String topicId, int tabCur) {
        // The arguments carry the id, the topic (possibly null) and the tab to highlight, under
        // the base class keys.
        BaseListFragment fragment = BaseListFragment.createFragment("", R.drawable.ic_none_default, R.string.empty_default, false, R.layout.view_empty, false, TopicDetailUserFrgment.class);
        fragment.getArguments().putString(EXTRA_TOPIC, topicId);
        fragment.getArguments().putSerializable(EXTRA_TOPIC_OBJECT, topic);
        fragment.getArguments().putInt(EXTRA_TAB_CUR, tabCur);
        return fragment;
    }

    @Override
    public void addItem(Object itemJSON) {
        Relation relation = Relation.getUserFromJSONObject(gson, (JSONObject) itemJSON);

        // A relation whose uid is already in the list is not added again.
        boolean isItemExist = false;
        for (Object eachItem : dataList) {
            if (relation.getUid() == ((Relation) eachItem).getUid()) {
                isItemExist = true;
                break;
            }
        }

        if (!isItemExist) {
            dataList.add(relation);
        }
        // Prefix the signature with the linkman in brackets, once
        for (Relation r : (List<Relation>) (List) dataList) {
            // The whole list is rescanned on each added item, and the ']' check is what prevents a
            // second prefix, so any signature already containing ']' is never prefixed; a null or
            // empty linkman leaves it as is. For example, linkman abc and signature hi give
            // [abc]hi.
            if (r.getLinkman() != null && !r.getLinkman().equals("") && !r.getSignature().contains("]")) {
                StringBuilder sb = new StringBuilder();
                r.setSignature(sb.append("[")
                        .append(r.getLinkman())
                        .append("]")
                        .append(r.getSignature()).toString());
            }
        }
    }

}
