/*
 * Shows money change records, one per row, with a signed amount, time, status, and a tap that
 * opens the related order. Row inflation and binding are public static methods that take a
 * ViewHolder, so other code can reuse them. getView creates the view and holder once, then binds
 * through the holder stored in the view tag.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.MoneyDetail;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class MoneyDetailAdapter extends ArrayAdapter<MoneyDetail> {

	private List<MoneyDetail> details = new ArrayList<MoneyDetail>();
	private BaseActivity activity;
	private LayoutInflater inflater;

	public MoneyDetailAdapter(Activity activity, List<MoneyDetail> detail) {
		super(activity, 0, detail);
		this.details = detail;
		// The activity passed in must be a BaseActivity, or this cast throws ClassCastException.
		this.activity = (BaseActivity) activity;
		this.inflater = LayoutInflater.from(this.activity);
	}

	public static class ViewHolder {
		TextView date;
		TextView title;
		TextView state;
		ViewGroup wrap;
	}

	public static final View createItemView(LayoutInflater inflater, ViewHolder holder) {
		View view = inflater.inflate(R.layout.item_list_money_detail, null);// 根据布局文件实例化view
		holder.wrap = (ViewGroup) view.findViewById(R.id.wrap);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.date = (TextView) view.findViewById(R.id.date);
		holder.state = (TextView) view.findViewById(R.id.state);
		// Storing the holder in the tag is what lets getView recover it for recycled views.
		view.setTag(holder);
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MoneyDetail detail = details.get(position);

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createItemView(inflater, holder);
		}

		holder = (ViewHolder) convertView.getTag();
		bindItemView(activity, holder, detail);
		return convertView;
	}

	public static final void bindItemView(final Context context, ViewHolder holder, final MoneyDetail detail) {
		// A positive add_money shows as a gain; otherwise the reduce amount shows as a loss. An
		// add of 50 gives the type text then +50, and an add of 0 with a reduce of 20 gives -20.
		if (detail.getAdd_money() > 0) {
			holder.title.setText(MoneyDetail.getDescByType(detail.getChange_type()) + " +" + detail.getAdd_money());
		} else {
			holder.title.setText(MoneyDetail.getDescByType(detail.getChange_type()) + " -" + detail.getReduce_money());
		}
		holder.date.setText(DateTimeUtils.formatTimeString(context, String.valueOf(detail.getChange_time())));
		holder.state.setText(MoneyDetail.getStatusByInt(detail.getLog_status()));

		// Statuses -1, 0 and 1 each get a colour. Any other value leaves the text colour as it
		// was.
		switch (detail.getLog_status()) {
			case -1:
				holder.state.setTextColor(context.getResources().getColor(R.color.color_999999));
				break;
			case 0:
				holder.state.setTextColor(context.getResources().getColor(R.color.color_333333));
				break;
			case 1:
				holder.state.setTextColor(context.getResources().getColor(R.color.color_00B333));
				break;
			default:
				break;
		}
		holder.wrap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap does nothing for records whose order id is not above zero.
				if (detail.getOrder_id() > 0) {
					ActivityNavigator.openOrderDetail(context, detail.getOrder_id());
				}
			}
		});
	}

}
