/*
 * Fills a two-column flow list of points gifts through the hooks of BaseFlowListActivity. iniView
 * binds the layout's views to the inherited fields and wires the back button. iniAdapter wraps the
 * inherited items list in a PointsProductAdapter. addToList turns each JSON entry into a Gift.
 */
package com.welvivik.cigar.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.PointsProductAdapter;
import com.welvivik.cigar.list.BaseFlowListActivity;
import com.welvivik.cigar.model.Gift;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XFlowListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

/**
 * All gifts that can be redeemed with points (integral.php?action=giftlist, passed in as
 * extraUrl), two per row. A gift opens its detail screen from the adapter.
 */
public class GiftListActivity extends BaseFlowListActivity {

	@Override
	public void addToList(Object obj) {
		Gift gift = Gift.getGiftFromJSONObject(gson, (JSONObject) obj);
		// A gift whose id is already in items is dropped, so an entry repeated across pages (say
		// id 42 on pages 1 and 2) appears once. The check scans the whole list for each new gift.
		boolean has = false;
		for (Object item : items) {
			if (gift.getId() == ((Gift) item).getId()) {
				has = true;
				break;
			}
		}
		if (!has) {
			items.add(gift);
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
		adapter = new PointsProductAdapter(activity, (List) items);
	}

	@Override
	public void iniView() {
		setContentView(R.layout.activity_list_gift);
		loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
		titleView = (TextView) findViewById(R.id.title_title);
		listView = (XFlowListView) findViewById(R.id.list);

		LinearLayout back = (LinearLayout) findViewById(R.id.title_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
