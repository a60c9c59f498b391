/*
 * Lists topic categories on top of the paging BaseListActivity. iniView binds the views the base
 * class works with, and iniAdapter builds a TopicCateAdapter over dataList. ParseJsonData turns
 * each page of server JSON into TopicCate entries through addToList. It reports the outcome to the
 * base class's handler as message codes: 3 after items are added, 1 for an empty array, 2 when
 * parsing throws, and 23 on the last page.
 */
package com.welvivik.cigar.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.TopicCateAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.TopicCate;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicCateListActivity extends BaseListActivity {
    @Override
    public void iniView() {
        // These three views are assigned to fields declared in the base class, so this layout must
        // contain all three ids.
        setContentView(R.layout.activity_list_default);

        loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
        titleView = (TextView) findViewById(R.id.title_title);
        listView = (XListView) findViewById(R.id.list);

        ((LinearLayout) findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void iniAdapter() {
        // The adapter is given the dataList that addToList appends to.
        adapter = new TopicCateAdapter(activity, (List) dataList);
    }

    @Override
    public void ParseJsonData(String jsonData) {

        // A null or empty response sends no handler message at all.
        if (!TextUtils.isEmpty(jsonData)) {

            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                JSONArray jsonArray = jsonObject.optJSONArray("data");

                // With "maxpage" missing, optInt gives 0, so any page of 0 or more ends paging.
                // For example, page 3 with maxpage 3 sets hasMore false and sends 23, and that
                // page's items are still added below.
                if (page >= jsonObject.optInt("maxpage")) {
                    hasMore = false;
                    handler.sendEmptyMessage(23);
                }

                // If "data" is absent, optJSONArray returns null, and calling length throws into
                // the catch, which sends 2. If a later item throws, the items added before it stay
                // in the list.
                if (jsonArray.length() > 0) {// 有数据
                    for (int i = 0; i < jsonArray.length(); i++) {

                        addToList(jsonArray.getJSONObject(i));

                    }
                    handler.sendEmptyMessage(3);

                } else {
                    handler.sendEmptyMessage(1);
                }

            } catch (Exception e) {
                handler.sendEmptyMessage(2);
            }

        }

    }

    @Override
    public void afterIniView() {
    }

    @Override
    public void afterIniPage() {
    }

    @Override
    public void addToList(Object object) {
        // Removes duplicates by name with a linear scan of dataList. A category whose name is
        // already listed, for example from an overlapping page, is dropped, so the first
        // occurrence is kept.
        final TopicCate topicCate = TopicCate.getTopicCateFromJsonObject(gson, (JSONObject) object);

        boolean exist = false;
        for (Object obj : dataList) {

            if (topicCate.getName().equals(((TopicCate) obj).getName())) {
                exist = true;
                break;
            }
        }
        if (!exist) {

            dataList.add(topicCate);

        }
    }
}
