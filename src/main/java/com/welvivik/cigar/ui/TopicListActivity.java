/*
 * Screen that lists topics: each JSON item is parsed into a Topic and skipped if its id is already
 * shown, and this class supplies the layout, the adapter, the back button and a title-bar link to
 * the hot topics screen.
 */
package com.welvivik.cigar.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.ListTopicAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.Topic;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

public class TopicListActivity extends BaseListActivity {
    @Override
    public void addToList(Object itemJSON) {
        Topic topic = Topic.getTopicFromJSONObject(gson, (JSONObject) itemJSON);
        // Linear scan by topic id; a duplicate arriving on a later page is dropped.
        boolean isItemExist = false;
        for (Object eachItem : dataList) {
            if (topic.getId() == ((Topic) eachItem).getId()) {
                isItemExist = true;
                break;
            }
        }

        if (!isItemExist) {
            dataList.add(topic);
        }
    }

    @Override
    public void iniAdapter() {
        // The adapter is built over the same dataList that addToList fills.
        adapter = new ListTopicAdapter(activity, (List) dataList);
    }

    @Override
    public void afterIniView() {
        // the followed topics lead on to the hot ones, where more can be followed
        TextView hot = (TextView) findViewById(R.id.title_right);
        // The right-hand title slot is reused as the hot topics link and made visible here.
        hot.setText(R.string.topic_hot);
        hot.setVisibility(View.VISIBLE);
        hot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openHotTopics(activity);
            }
        });
    }

    @Override
    public void iniView() {
        // The layout must be set first so that the lookups below find their views.
        setContentView(R.layout.activity_list_default);
        loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
        titleView = (TextView) findViewById(R.id.title_title);
        listView = (XListView) findViewById(R.id.list);
        ((LinearLayout) findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow closes this screen.
                finish();
            }
        });

    }

    @Override
    public void afterIniPage() {

    }

}
