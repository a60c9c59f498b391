/*
 * Fills the list of points exchange records through the hooks of BaseListActivity. iniView binds
 * the layout's views to the inherited fields and wires the back button. iniAdapter wraps the
 * inherited dataList in a PointsDetailAdapter. addToList turns each JSON entry into a GiftDetail.
 */
package com.welvivik.cigar.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.PointsDetailAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.GiftDetail;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

/**
 * My exchange records: the gift orders paid with points (integral.php?action=giftorderlist,
 * passed in as extraUrl).
 */
public class GiftOrderlListActivity extends BaseListActivity {

	@Override
	public void addToList(Object object) {
		GiftDetail detail = GiftDetail.getGiftDetailFromJSONObject(gson, (JSONObject) object);
		// A record whose id is already in dataList is skipped, so an order returned on two pages
		// (say id 7) shows once. Each new record costs a scan of the whole list.
		boolean has = false;
		for (Object item : dataList) {
			if (detail.getId() == ((GiftDetail) item).getId()) {
				has = true;
				break;
			}
		}
		if (!has) {
			dataList.add(detail);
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
		adapter = new PointsDetailAdapter(activity, (List) dataList);
	}

	@Override
	public void iniView() {
		setContentView(R.layout.activity_list_gift_order);
		loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
		titleView = (TextView) findViewById(R.id.title_title);
		listView = (XListView) findViewById(R.id.list);

		LinearLayout back = (LinearLayout) findViewById(R.id.title_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
