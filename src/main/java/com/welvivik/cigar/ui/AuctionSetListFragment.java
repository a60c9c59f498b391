/*
 * Shows a list of auction sets in a fragment. create builds the fragment with a fixed phase-list
 * endpoint and the default empty view. addItem parses each JSON object into an AuctionSet and
 * appends it to dataList, which AuctionSetAdapter renders. initData and initViews do nothing, so
 * the base class loading is all this list relies on.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welvivik.cigar.adapter.AuctionSetAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.AuctionSet;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

public class AuctionSetListFragment extends BaseListFragment {
    public static BaseListFragment create(Class fragmentClass) {
        BaseListFragment fragment = createFragment(
                "http://data.auctionapp.example/app/auction.php?action=getPhaseList",
                R.drawable.ic_none_default,
                R.string.empty_default,
                true,
                R.layout.view_empty,
                false,
                fragmentClass
        );
        return fragment;
    }

    @Override
    public void createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_default, container, false);
        loadableContainer = (LoadableContainer) rootView.findViewById(R.id.loadableContainer);
        listView = (XListView) rootView.findViewById(R.id.list);
    }

    @Override
    public void createAdapter() {
        // The arguments here are the list and then the activity, the reverse of the order the
        // other adapters in this package take.
        adapter = new AuctionSetAdapter((List) dataList, activity);
    }

    @Override
    public void addItem(Object object) {
        // Each object is parsed with the fragment's context and appended in the order it arrives,
        // with no duplicate check.
        AuctionSet set = AuctionSet.geAuctionSetFromJSONObject(context, (JSONObject) object);
        dataList.add(set);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }
}
