/*
 * Shows auction categories, one row per category: a title above a three-column grid of its
 * entries. getView reuses or inflates the row view and delegates to the static bindItem, which
 * also takes any CateHolder from inflateItemView. Tapping a grid cell opens the auction category
 * named by that entry.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.AuctionCate;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍卖分类列表 Adapter
 *
 */
public class AuctionCateAdapter extends ArrayAdapter<AuctionCate> {

    /**
     * Starts as the list passed to the constructor; setCates replaces the list getView reads from.
     */
    private List<AuctionCate> cates = new ArrayList<>();
    private LayoutInflater inflater;
    private BaseActivity activity;

    public AuctionCateAdapter(Activity activity, List<AuctionCate> objects) {
        super(activity, 0, objects);
        this.cates = objects;
        this.activity = (BaseActivity) activity;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final AuctionCate cate = cates.get(position);
        View v;

        v = convertView == null ? inflateItemView(inflater, new CateHolder()) : convertView;

        final CateHolder holder = (CateHolder) v.getTag();

        bindItem(activity, holder, cate);

        return v;
    }

    public static class CateHolder {

        public TextView title;
        public RecyclerView list;
    }

    /**
     * The holder is stored as the view's tag so that getView can recover it when the view is
     * recycled.
     */
    public static final View inflateItemView(LayoutInflater inflater, CateHolder holder) {

        View v = inflater.inflate(R.layout.item_auction_cate, null);
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.list = (RecyclerView) v.findViewById(R.id.list);

        v.setTag(holder);

        return v;

    }

    public List<AuctionCate> getCates() {
        return cates;
    }

    public void setCates(List<AuctionCate> cates) {
        this.cates = cates;
    }

    /**
     * Each call gives the grid a new GridLayoutManager and a new ListAuctionCateItemAdapter built
     * from cate.getList(). Any exception while doing so is swallowed, leaving the title set and
     * the grid as it was.
     */
    public static final void bindItem(final Context context, CateHolder holder, final AuctionCate cate) {
        holder.title.setText(cate.getTitle());

        try {
            final GridLayoutManager layoutManager;
            ListAuctionCateItemAdapter listAuctionCateItemAdapter;

            holder.list.setHasFixedSize(true);
            // With nested scrolling off, the inner grid does not scroll by itself inside the outer
            // list.
            holder.list.setNestedScrollingEnabled(false);

            layoutManager = new GridLayoutManager(context, 3);

            holder.list.setLayoutManager(layoutManager);

            listAuctionCateItemAdapter = new ListAuctionCateItemAdapter(context, cate.getList());
            listAuctionCateItemAdapter.setOnItemClickListener(new ListAuctionCateItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // The position is an index into cate.getList(), whose item is cast to
                    // AuctionCate.CateList so its name can select the category.
                    ActivityNavigator.openAuctionCategory(context, ((AuctionCate.CateList) cate.getList().get(position)).getName());
                }
            });
            holder.list.setAdapter(listAuctionCateItemAdapter);
        } catch (Exception e) {
            // ignore
        }
    }

}
