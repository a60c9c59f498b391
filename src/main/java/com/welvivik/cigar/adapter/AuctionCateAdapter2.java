/*
 * Lists auction categories; each row holds the category title and a nested vertical list of its
 * entries. Tapping an entry builds a filtered-list URL from the entry's name and opens it with
 * ActivityNavigator. getView pairs the static createItemView, which inflates the row and tags the
 * holder, with bindItemView, which fills the holder.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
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

public class AuctionCateAdapter2 extends ArrayAdapter<AuctionCate> {
    private List<AuctionCate> cates = new ArrayList<AuctionCate>();
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * This is read only when a row is inflated, so it applies to newly created rows.
     */
    boolean showTitle = true;

    public AuctionCateAdapter2(Activity activity, List<AuctionCate> cateList) {
        super(activity, 0, cateList);
        this.cates = cateList;
        this.activity = (BaseActivity) activity;
        this.inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AuctionCate cate = cates.get(position);
        if (convertView == null) {
            AuctionCateViewHolder holder = new AuctionCateViewHolder();
            convertView = createItemView(inflater, holder, showTitle);
        }
        AuctionCateViewHolder holder = (AuctionCateViewHolder) convertView.getTag();
        bindItemView(activity, holder, cate);
        return convertView;
    }

    public List<AuctionCate> getCates() {
        return cates;
    }

    public void setCates(List<AuctionCate> cates) {
        this.cates = cates;
    }

    /**
     * Works like the two-argument constructor but also sets whether rows show the category title.
     */
    public AuctionCateAdapter2(Activity activity, List<AuctionCate> cateList, boolean showTitle) {
        super(activity, 0, cateList);
        this.cates = cateList;
        this.activity = (BaseActivity) activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.showTitle = showTitle;

    }

    /**
     * Each bind builds a new layout manager and inner adapter for the row's entries. Nested
     * scrolling is turned off so the inner list does not scroll on its own inside the outer list.
     * Any exception here leaves the row with only its title set.
     */
    public static final void bindItemView(final Context context, AuctionCateViewHolder holder, final AuctionCate cate) {
        holder.title.setText(cate.getTitle());
        try {
            holder.list.setHasFixedSize(true);
            holder.list.setNestedScrollingEnabled(false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            holder.list.setLayoutManager(linearLayoutManager);
            ListTradeCateItemAdapter tradeCateItemAdapter = new ListTradeCateItemAdapter(context, cate.getList());
            tradeCateItemAdapter.setOnItemClickListener(new ListTradeCateItemAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // position indexes cate.getList(), the same list given to the inner adapter;
                    // the entry is cast to CateList to read its name.
                    String stat = ((AuctionCate.CateList) cate.getList().get(position)).getName();
                    // The category name goes into the cate parameter encoded, with each % doubled
                    // because the list later fills the URL with String.format; it is also passed
                    // on as is alongside the URL.
                    String url = "http://data.market.example/app/conlist.php?action=conlist&cate=" + Uri.encode(stat).replace("%", "%%") + "&contype=2&";
                    ActivityNavigator.openFilteredTrades(context, url, stat);
                }
            });
            holder.list.setAdapter(tradeCateItemAdapter);
        } catch (Exception ex) {
        }
    }


    /**
     * Inflates without a parent, hides the title when showTitle is false, and stores the holder as
     * the tag that getView reads back.
     */
    public static final View createItemView(LayoutInflater inflater, AuctionCateViewHolder holder, boolean showTitle) {
        View view = inflater.inflate(R.layout.item_trade_cate, null);
        holder.title = (TextView) view.findViewById(R.id.title);
        if (showTitle) {
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }
        holder.list = (RecyclerView) view.findViewById(R.id.list);
        view.setTag(holder);
        return view;
    }


    public static class AuctionCateViewHolder {
        public TextView title;
        public RecyclerView list;
    }
}
