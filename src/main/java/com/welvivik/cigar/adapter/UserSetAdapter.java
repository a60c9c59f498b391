/*
 * Shows a list of user groups, each row a title above a nested RecyclerView of that group's users.
 * getView inflates a row through createItemView only when no recycled view is given, then fills it
 * through bindItem. Both helpers are public and static, so they can be called without an adapter
 * instance. The selectable, editable and label settings are passed on to each row's
 * ListUserFixedAdapter.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.UserSet;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

/**用户集合
 */
public class UserSetAdapter extends ArrayAdapter<UserSet> {

	private List<UserSet> userSets = new ArrayList<UserSet>();
	private BaseActivity activity;
	private LayoutInflater inflater;
	/**
	 * Applied only when a row is inflated; rows created earlier keep the title visibility they
	 * were built with.
	 */
	boolean titleVisible = true;
	private boolean editable = true;
	private boolean selectable = false;
	private String label = "";

	/**
	 * context must be a BaseActivity, as it is cast to one here.
	 */
	public UserSetAdapter(Activity context, List<UserSet> sets) {
		super(context, 0, sets);
		this.userSets = sets;
		this.activity = (BaseActivity) context;
		this.inflater = LayoutInflater.from(this.activity);
	}

	public UserSetAdapter(Activity context, List<UserSet> sets, boolean titleVisible, boolean editable,
			boolean sel, String label) {
		super(context, 0, sets);
		this.userSets = sets;
		this.activity = (BaseActivity) context;
		this.inflater = LayoutInflater.from(this.activity);
		this.titleVisible = titleVisible;
		this.selectable = sel;
		this.editable = editable;
		this.label = label;
	}

	public List<UserSet> getUserSets() {
		return userSets;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	/**
	 * Returns the stored BaseActivity, which setActivity can replace; the narrower return type
	 * spares callers a cast.
	 */
	@Override
	public BaseActivity getContext() {
		return activity;
	}

	public void setSelectable(boolean flag){
		selectable = flag;
	}
	
	public boolean isSelectable(){
		return selectable;
	}
	
	
	public boolean isTitleVisible() {
		return titleVisible;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setTitleVisible(boolean titleVisible) {
		this.titleVisible = titleVisible;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserSet set = userSets.get(position);

		if (convertView == null) {
			UserSetViewHolder holder = new UserSetViewHolder();
			// createItemView stores the holder as the view's tag, so the holder read back below is
			// the one created here.
			convertView = createItemView(inflater, holder, titleVisible);
		}
		UserSetViewHolder holder = (UserSetViewHolder) convertView.getTag();
        bindItem(activity, holder, set, selectable, editable, label);
		return convertView;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public static class UserSetViewHolder {
		public TextView titleView;
		public RecyclerView listView;
	}

	public static final View createItemView(LayoutInflater inflater,
			UserSetViewHolder holder, boolean titleVisible) {
		// Title visibility is fixed at inflation from titleVisible and is not changed when the row
		// is bound.
		View convertView = inflater.inflate(R.layout.item_user_set, null);
		holder.titleView = (TextView) convertView.findViewById(R.id.title);
		if (titleVisible) {
			holder.titleView.setVisibility(View.VISIBLE);
		} else {
			holder.titleView.setVisibility(View.GONE);
		}
		holder.listView = (RecyclerView) convertView.findViewById(R.id.list);
		convertView.setTag(holder);
		return convertView;
	}

	/**设置集合标题和内容
	 * @param ctx
	 * @param holder
	 * @param users
	 */
	public static final void bindItem(Context ctx,
			UserSetViewHolder holder, UserSet users, boolean selectable,
			boolean editable, String label) {

		holder.titleView.setText(users.getTitle());
		
		// The title is set before this block, so it shows even if the nested list setup throws;
		// such an exception is caught here.
		try {
			holder.listView.setHasFixedSize(true);
			holder.listView.setNestedScrollingEnabled(false);

			// A new layout manager and adapter are made on every bind, so a recycled row never
			// keeps the previous group's users.
			RecyclerView.LayoutManager layout = new LinearLayoutManager(ctx);
			holder.listView.setLayoutManager(layout);
			ListUserFixedAdapter adapter = new ListUserFixedAdapter(ctx,
					users.getList(), selectable, editable, label);
			holder.listView.setAdapter(adapter);
		} catch (Exception e) {

		}
	}

	/**
	 * Replaces the list that getView reads rows from by position.
	 */
	public void setUserSets(List<UserSet> userSets) {
		this.userSets = userSets;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public void setActivity(BaseActivity activity) {
		this.activity = activity;
	}
}
