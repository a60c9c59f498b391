/*
 * Loads the courier list into a four-column grid and returns the tapped courier to the caller.
 * init() shows the loading state, registers itself as the retry action and fetches the list. The
 * fetch callback swaps the fetched list into the adapter and then chooses the content, empty or
 * failed state. The item click reads from the adapter's current list, so it sees the fetched
 * couriers rather than the initial empty field list.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.adapter.ExpressListAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Express;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.widget.LoadableContainer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;

/**
 * Courier picker for shipping an order (shipping.php?action=getlist), four per row. Opened for
 * result (request code 209): the chosen courier goes back as the "express" extra with RESULT_OK.
 */
public class ExpressListActivity extends BaseActivity {
	@ViewInject(R.id.title_title)
	private TextView titleView;
	@ViewInject(R.id.loadableContainer)
	private LoadableContainer loadableContainer;
	@ViewInject(R.id.list)
	private RecyclerView listView;

	private Context context;
	private ArrayList<Express> expresses = new ArrayList<Express>();
	private ExpressListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express_list);
		ViewUtils.inject(this);
		context = this;
		titleView.setText(getString(R.string.express_list_title));
		listView.setLayoutManager(new GridLayoutManager(context, 4));
		adapter = new ExpressListAdapter(context, expresses, R.layout.item_express);
		adapter.setOnItemClickListener(new ExpressListAdapter.OnExpressClickListener() {
			@Override
			public void onExpressClick(View v, int position) {
				Intent data = new Intent();
				// position indexes the adapter's list, which is the same list the grid draws, so
				// the tapped cell and the returned courier match.
				data.putExtra(Express.EXPRESS, adapter.getExpresses().get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		listView.setAdapter(adapter);
		init();
	}

	public void init() {
		loadableContainer.showLoadingView();
		loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
			@Override
			public void onClick() {
				// Retry re-runs the whole load, including showing the loading view and registering
				// this listener again.
				init();
			}
		});
		CigarApi3.ExpressApi.fetchExpressList((Activity) context, new CigarApi3.ExpressListCallback() {
			@Override
			public void onResult(ArrayList<Express> expressList) {
				adapter.setExpresses(expressList);
				adapter.notifyDataSetChanged();
				// An empty list is still a successful reply, but it gets the empty view instead of
				// a blank grid.
				if (expressList.size() > 0) {
					loadableContainer.showLoadingOverlay();
				} else {
					loadableContainer.showEmptyView();
				}
			}

			@Override
			public void error(String msg) {
				loadableContainer.showFailed(msg);
			}
		});
	}

	@OnClick(R.id.title_return)
	public void onFinish(View v) {
		finish();
	}
}
