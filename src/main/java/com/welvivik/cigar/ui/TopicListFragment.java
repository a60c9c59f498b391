/*
 * Keeps a list of topics built from JSON objects and adds each one only if no topic with the same
 * id is already in the shared dataList. It inflates the default list layout and puts a
 * ListTopicAdapter over that same list.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welvivik.cigar.adapter.ListTopicAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Topic;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

public class TopicListFragment extends BaseListFragment {

    @Override
    public void addItem(Object item) {
        Topic newdate = Topic.getTopicFromJSONObject(context, (JSONObject) item);
        // skip topics that are already in the list
        boolean has = false;
		// Every existing entry is compared by id. With ids 4 and 9 present, an incoming topic with
		// id 9 is dropped, while one with id 12 is appended at the end.
		for(Object i: dataList){
			if (newdate.getId() == ((Topic)i).getId()) {
				has = true;
			}
		}
        if (!has)  dataList.add(newdate);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
    }

    @Override
    public void createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_default, container, false);
        this.loadableContainer = (LoadableContainer)rootView.findViewById(R.id.loadableContainer);
        // The list view goes into the inherited field, where the base list class can reach it.
        super.listView = (XListView)rootView.findViewById(R.id.list);
    }

    @Override
    public void createAdapter() {
        // The adapter receives the same dataList that addItem appends to.
        adapter = new ListTopicAdapter(activity, (List) dataList);
    }
}
