/*
 * Shows a list of users loaded from a URL. newInstance stores a showDate flag in the fragment
 * arguments, and createContentView reads it back. createAdapter then hands it to ListUserAdapter,
 * so the flag only takes effect when createContentView runs before createAdapter. addItem turns
 * each JSON object into a Relation, skips users whose uid is already listed, and puts the linkman
 * in brackets in front of each signature.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welvivik.cigar.adapter.ListUserAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

public class UserListFragment extends BaseListFragment{
	
	public static final String EXTRA_DATE = "DATE";
	boolean showDate = false;
	
	public static BaseListFragment newInstance(String url, boolean isRefresh,
			boolean isShowHeader, boolean showDate) {
		BaseListFragment fragment = createFragment(
				url,
				R.drawable.ic_none_default, 
				R.string.empty_default,
				isShowHeader, 
				R.layout.view_empty, 
				isRefresh, 
				UserListFragment.class);
		// createFragment must already have set a Bundle on the fragment for this put to succeed.
		fragment.getArguments().putBoolean(EXTRA_DATE, showDate);
		return fragment;
	}
	
	@Override
	public void createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_list_default, container,
				false);
		loadableContainer = (LoadableContainer) rootView.findViewById(R.id.loadableContainer);
		listView = (XListView) rootView.findViewById(R.id.list);
		showDate = getArguments().getBoolean(EXTRA_DATE);
	}
	
	@Override
	public void initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	}
	
	@Override
	public void initData() {
	}
	
	@Override
	public void createAdapter() {
		// The list is passed as a raw List so the adapter shares the same dataList that addItem
		// fills.
		adapter = new ListUserAdapter(activity, (List) dataList,
				true, false, "", showDate);
	}

	@Override
	public void addItem(Object item) {
		Relation friend2 = Relation.getUserFromJSONObject(context, (JSONObject) item);
		// A linear scan makes each add O(n), so loading n users costs O(n²) comparisons.
		boolean fIshaved = false;
		for (Object f : dataList) {
			if(friend2.getUid() == ((Relation)f).getUid()){
				fIshaved = true;
				break;
			}
		}
		if(!fIshaved){
			dataList.add(friend2);
		}
		// This pass runs over the whole list on every call, not just the new item. The "]" check
		// keeps a signature from being prefixed twice: linkman "Li" and signature "hi" become
		// "[Li]hi", and a later call sees "]" and leaves it alone. A signature that already
		// contains "]" is never prefixed.
		for(Relation friend: (List<Relation>)(List) dataList){
			if (friend.getLinkman() != null
					&& !friend.getLinkman().equals("")
					&& !friend.getSignature().contains("]")) {
				friend.setSignature(
						"[" + friend.getLinkman() + "]"
								+ friend.getSignature());
			}
		}
	}
}
