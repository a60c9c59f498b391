/*
 * Shows cigar brands as rows with a highlighted title; tapping a row opens that brand's detail
 * screen. Inflating and binding are public static helpers that other code can call with its own
 * holder, and getView only inflates when no row is recycled and then delegates to them.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.CigarBrand;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.widget.FixTouchConsumeTextView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class CigarBrandAdapter extends ArrayAdapter<CigarBrand> {

  private List<CigarBrand> brands = new ArrayList<>();
  private BaseActivity activity;
  private LayoutInflater inflater;
  private String highlight = "";

  public CigarBrandAdapter(Activity activity, List<CigarBrand> brands) {
    super(activity, 0, brands);
    this.brands = brands;
    // The activity passed in must be a BaseActivity, or this cast throws ClassCastException.
    this.activity = (BaseActivity) activity;
    this.inflater = LayoutInflater.from(activity);
  }

  public CigarBrandAdapter(Activity activity, List<CigarBrand> brands, String highlight) {
    super(activity, 0, brands);
    this.brands = brands;
    this.activity = (BaseActivity) activity;
    this.inflater = LayoutInflater.from(activity);
    this.highlight = highlight;
  }

  /**
   * Inflates a brand row, fills the given holder and stores it as the view's tag, which getView
   * later reads back by casting.
   */
  public static final View inflateBrandItem(LayoutInflater inflater, CigarBrandViewHolder holder) {
    final View v = inflater.inflate(R.layout.item_cigar_brand, null);
    holder.wrap = (ViewGroup)v.findViewById(R.id.wrap);
    holder.pic = (ImageView)v.findViewById(R.id.pic);
    holder.txt = (FixTouchConsumeTextView)v.findViewById(R.id.txt);
    v.setTag(holder);
    return v;
  }

  public View getView(int position, View reusableView, ViewGroup parent) {

    final CigarBrand brand = brands.get(position);

    if (reusableView == null) {
      reusableView = inflateBrandItem(inflater, new CigarBrandViewHolder());
    }

    CigarBrandViewHolder holder = (CigarBrandViewHolder) reusableView.getTag();

    bindBrandItem(activity, holder, brands, brand, highlight);

    return reusableView;
  }

  /**
   * Sets the title with highlight spans and a movement method so spans in the text react to
   * touches, then points the row's click at this brand.
   */
  public static final void bindBrandItem(final Context context, final CigarBrandViewHolder holder, List<CigarBrand> brands, final CigarBrand brand, String highlight) {
    holder.txt.setText(SpanUtils.buildSingleMentionText(context, brand.getTitle(), highlight, holder.txt.getTextSize()));
    holder.txt.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());

    // The listener captures this brand, so it is replaced on every bind of a recycled row.
    holder.wrap.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityNavigator.openBrandDetail(context, brand);
      }
    });
  }

  public static class CigarBrandViewHolder {

    public ViewGroup wrap;
    public ImageView pic;
    public FixTouchConsumeTextView txt;
  }
}
