/*
 * Shows a list of Rate items on top of BaseListActivity. addToList turns each JSON object into a
 * Rate and appends it only when no item with the same id is already in dataList. iniAdapter binds
 * that list to a RateAdapter, and iniView inflates the default list layout and makes the title's
 * left area close the screen.
 */
package com.welvivik.cigar.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.RateAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.Rate;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

public class RateListActivity extends BaseListActivity {

	@Override
	public void addToList(Object json) {
		Rate topic = Rate.getRateFromJSONObject(gson, (JSONObject) json);
		// A linear scan over every loaded item, so adding k items costs up to k times the list
		// length; a duplicate id is dropped and the copy already in the list is kept.
		boolean isHave = false;
		for (Object item : dataList) {
			if (topic.getId() == ((Rate) item).getId()) {
				isHave = true;
				break;
			}
		}
		if (!isHave) {
			dataList.add(topic);
		}
	}

	@Override
	public void afterIniPage() {
	}

	@Override
	public void afterIniView() {
	}

	@Override
	public void iniAdapter() {
		adapter = new RateAdapter(activity, (List) dataList);
	}

	@Override
	public void iniView() {
		setContentView(R.layout.activity_list_default);
		loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
		titleView = (TextView) findViewById(R.id.title_title);
		listView = (XListView) findViewById(R.id.list);

		LinearLayout finish = (LinearLayout) findViewById(R.id.title_left);
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
