package com.welvivik.cigar.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.MoneyDetailAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.MoneyDetail;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Balance history of the wallet (account.php?action=accountloglist, passed in as extraUrl). A row
 * that belongs to an order opens that order.
 */
public class MoneyDetailListActivity extends BaseListActivity {

	@Override
	public void addToList(Object object) {
		// Log rows carry no id, so every row of a page is added as it comes.
		MoneyDetail detail = MoneyDetail.getMoneyDetailFromJSONObject(gson, (JSONObject) object);
		dataList.add(detail);
	}

	@Override
	public void afterIniPage() {
	}

	@Override
	public void afterIniView() {
	}

	@Override
	public void iniAdapter() {
		adapter = new MoneyDetailAdapter(activity, (List) dataList);
	}

	@Override
	public void iniView() {
		setContentView(R.layout.activity_list_money_detail);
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
