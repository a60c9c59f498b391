/*
 * Shows cigars as a ranked list: each row has a title, a thumbnail and a position number, with the
 * first three numbers in a separate colour, and tapping a row opens the cigar's detail screen. As
 * in the brand adapters, static inflate and bind helpers build and fill a row through a holder
 * kept in the view's tag.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Cigar;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class CigarRankAdapter extends ArrayAdapter<Cigar> {

  private List<Cigar> cigars = new ArrayList<>();
  private BaseActivity activity;
  private LayoutInflater inflater;
  /**
   * Read when a row is inflated to show or hide its number view.
   */
  boolean showRank = true;

  public CigarRankAdapter(Activity activity, List<Cigar> cigars) {
    super(activity, 0, cigars);
    this.cigars = cigars;
    this.activity = (BaseActivity) activity;
    this.inflater = LayoutInflater.from(activity);
  }

  public CigarRankAdapter(Activity activity, List<Cigar> cigars, boolean showRank) {
    super(activity, 0, cigars);
    this.cigars = cigars;
    this.activity = (BaseActivity) activity;
    this.inflater = LayoutInflater.from(activity);
    this.showRank = showRank;
  }

  /**
   * Inflates a rank row, fills the holder, fixes the number's visibility from showRank and stores
   * the holder as the view's tag.
   */
  public static final View inflateRankItem(LayoutInflater inflater, CigarRankViewHolder holder, boolean showRank) {
    final View v = inflater.inflate(R.layout.item_cigar_rank, null);
    holder.wrap = (ViewGroup)v.findViewById(R.id.wrap);
    holder.pic = (ImageView)v.findViewById(R.id.pic);
    holder.txt = (TextView)v.findViewById(R.id.txt);
    holder.number = (TextView)v.findViewById(R.id.number);
    holder.number.setVisibility(showRank ? View.VISIBLE : View.GONE);
    v.setTag(holder);
    return v;
  }

  public View getView(int position, View reusableView, ViewGroup parent) {

    final Cigar cigar = cigars.get(position);

    if (reusableView == null) {
      reusableView = inflateRankItem(inflater, new CigarRankViewHolder(), showRank);
    }

    CigarRankViewHolder holder = (CigarRankViewHolder) reusableView.getTag();

    bindRankItem(activity, holder, cigars, cigar);

    return reusableView;
  }

  public static final void bindRankItem(final Context context, CigarRankViewHolder holder, List<Cigar> cigars, final Cigar cigar) {
    holder.txt.setText(cigar.getTitle());
    com.bumptech.glide.Glide.with(context).load(cigar.getLitpic()).crossFade().into(holder.pic);
    // The rank is the cigar's index in the list plus one, so index 0 shows 1; indexOf finds the
    // first equal element, so a repeated cigar shows the rank of its first occurrence.
    holder.number.setText("" + (cigars.indexOf(cigar) + 1));
    // Indexes 0 to 2, ranks 1 to 3, get the rank colour and all others the light text colour; the
    // colour is set on every bind because rows are recycled. A cigar missing from the list gives
    // index -1, which shows 0 in the rank colour.
    if (cigars.indexOf(cigar) <= 2) {
      holder.number.setTextColor(context.getResources().getColor(R.color.rank));
    } else {
      holder.number.setTextColor(context.getResources().getColor(R.color.txt_light));
    }
    // The listener captures this cigar, so it is replaced on each bind.
    holder.wrap.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityNavigator.openCigarDetailById(context, cigar.getId());
      }
    });
  }

  public static class CigarRankViewHolder {

    public ViewGroup wrap;
    public ImageView pic;
    public TextView txt;
    public TextView number;
  }
}
