/*
 * Shows groups of cigar brands, each row holding an optional group title and a nested vertical
 * RecyclerView of that group's brands. A tap in the nested list is mapped back to the group's
 * brand at that position and passed to the one OnBrandClickListener set on this adapter. Static
 * inflate and bind helpers build and fill a row through a holder stored in the view's tag.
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
import com.welvivik.cigar.model.CigarBrand;
import com.welvivik.cigar.model.CigarBrandSet;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class CigarBrandSetAdapter extends ArrayAdapter<CigarBrandSet> {

  private List<CigarBrandSet> sets = new ArrayList<>();
  private BaseActivity activity;
  private LayoutInflater inflater;
  private OnBrandClickListener listener;
  /**
   * Read only when a row is first inflated, to show or hide its title.
   */
  boolean showTitle = true;
  /**
   * Passed to each nested brand adapter; stays empty unless the four-argument constructor is used.
   */
  private String keyword = "";

  public CigarBrandSetAdapter(Activity activity, List<CigarBrandSet> sets) {
    super(activity, 0, sets);
    this.sets = sets;
    this.activity = (BaseActivity) activity;
    this.inflater = LayoutInflater.from(activity);
  }

  public CigarBrandSetAdapter(Activity activity, List<CigarBrandSet> sets, boolean showTitle) {
    super(activity, 0, sets);
    this.sets = sets;
    this.activity = (BaseActivity) activity;
    this.inflater = LayoutInflater.from(activity);
    this.showTitle = showTitle;
  }

  public CigarBrandSetAdapter(Activity activity, List<CigarBrandSet> sets, boolean showTitle, String keyword) {
    super(activity, 0, sets);
    this.sets = sets;
    this.activity = (BaseActivity) activity;
    this.inflater = LayoutInflater.from(activity);
    this.showTitle = showTitle;
    this.keyword = keyword;
  }

  public static final View inflateBrandSetItem(LayoutInflater inflater, BrandSetViewHolder holder, boolean showTitle) {
    final View v = inflater.inflate(R.layout.item_cigar_brand_set, null);
    holder.title = (TextView)v.findViewById(R.id.title);
    // Visibility is fixed at inflation, so a recycled row keeps the setting it was built with.
    if (showTitle) {
      holder.title.setVisibility(View.VISIBLE);
    } else {
      holder.title.setVisibility(View.GONE);
    }
    holder.list = (RecyclerView)v.findViewById(R.id.list);
    v.setTag(holder);
    return v;
  }

  /**
   * getCount and getView both read the sets field, so after setBrandSets they follow the new list,
   * while the list held by ArrayAdapter itself stays the one given to the constructor.
   */
  @Override
  public int getCount() {
    return sets.size();
  }

  public View getView(int position, View reusableView, ViewGroup parent) {

    final CigarBrandSet set = sets.get(position);

    if (reusableView == null) {
      reusableView = inflateBrandSetItem(inflater, new BrandSetViewHolder(), showTitle);
    }

    BrandSetViewHolder holder = (BrandSetViewHolder) reusableView.getTag();

    bindBrandSetItem(activity, holder, set, keyword, listener);

    return reusableView;
  }

  /**
   * Rows capture the listener when they are bound, so rows bound before this call keep the earlier
   * value.
   */
  public void setOnBrandClickListener(OnBrandClickListener listener) {
    this.listener = listener;
  }

  /**
   * Builds a new layout manager and nested adapter on every bind, so a recycled row shows the
   * current set's brands; exceptions thrown while setting up the nested list are caught and
   * ignored.
   */
  public static final void bindBrandSetItem(final Context context, final BrandSetViewHolder holder, final CigarBrandSet set, String keyword, final OnBrandClickListener listener) {
    holder.title.setText(set.getTitle());
    try {
      // Fixed size and disabled nested scrolling keep the inner list from taking part in the outer
      // list's scrolling.
      holder.list.setHasFixedSize(true);
      holder.list.setNestedScrollingEnabled(false);
      //设置布局管理器
      LinearLayoutManager layoutManager = new LinearLayoutManager(context);
      holder.list.setLayoutManager(layoutManager);
      //设置Adapter
      ListCigarBrandFixedAdapter adapter = new ListCigarBrandFixedAdapter(context, set.getList(), keyword);
      adapter.setOnBrandClickListener(new ListCigarBrandFixedAdapter.OnBrandClickListener() {
        @Override
        public void onBrandClick(View view, int position) {
          // With no listener set, taps in the nested list do nothing.
          if (listener != null) {
            listener.onBrandClick((CigarBrand) set.getList().get(position));
          }
        }
      });
      holder.list.setAdapter(adapter);
    } catch (Exception e) {
    }
  }

  public List<CigarBrandSet> getBrandSets() {
    return sets;
  }

  public void setBrandSets(List<CigarBrandSet> brandSets) {
    this.sets = brandSets;
  }

  public static class BrandSetViewHolder {

    public TextView title;
    public RecyclerView list;
  }

  public interface OnBrandClickListener {

    void onBrandClick(CigarBrand brand);
  }
}
