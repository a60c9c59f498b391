/*
 * Binds a list of cigars to list rows that show a highlighted title, a rating bar with a numeric
 * score, and a thumbnail; tapping a row opens that cigar's detail screen. Row views are recycled
 * through a holder kept in the view's tag, so each bind rewrites every field and listener that the
 * row shows.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvivik.cigar.model.Cigar;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.FixTouchConsumeTextView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class CigarAdapter extends ArrayAdapter<Cigar> {

  private List<Cigar> cigars = new ArrayList<Cigar>();
  private Context context;
  /**
   * Text handed to the mention builder for titles; it stays empty when the two-argument
   * constructor is used.
   */
  private String highlight = "";

  public CigarAdapter(Context context, List<Cigar> cigars) {
    super(context, 0, cigars);
    this.cigars = cigars;
    this.context = context;
  }

  public CigarAdapter(Context context, List<Cigar> cigars, String highlight) {
    super(context, 0, cigars);
    this.cigars = cigars;
    this.context = context;
    this.highlight = highlight;
  }

  public View getView(int position, View reusableView, ViewGroup parent) {

    final Cigar cigar = getItem(position);

    // Only a freshly inflated row gets a new holder; a recycled row already carries one in its
    // tag, which the cast below relies on.
    if (reusableView == null) {
      reusableView = LayoutInflater.from(context).inflate(R.layout.item_list_cigar_new, null);

      CigarViewHolder holder = new CigarViewHolder();
      holder.wrap = reusableView.findViewById(R.id.wrap);
      holder.title = (FixTouchConsumeTextView) reusableView.findViewById(R.id.title);
      holder.ratingBar = (RatingBar) reusableView.findViewById(R.id.ratingBar);
      holder.score = (TextView) reusableView.findViewById(R.id.score);
      holder.pic = (ImageView) reusableView.findViewById(R.id.pic);
      holder.ratingWrap = (ViewGroup) reusableView.findViewById(R.id.ratingWrap);
      reusableView.setTag(holder);
    }

    CigarViewHolder viewHolder = (CigarViewHolder) reusableView.getTag();

    // The listener is replaced on every bind so a recycled row opens the cigar it shows now, not
    // the one it was first built for.
    viewHolder.wrap.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ActivityNavigator.openCigarDetailById(context, cigar.getId());
      }
    });
    if (!StringUtils.isEmpty(cigar.getTitle())) {
      viewHolder.title.setText(SpanUtils.buildSingleMentionText(context, cigar.getTitle(), highlight, viewHolder.title.getTextSize()));
      viewHolder.title.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
    } else {
      // Clearing the title stops a recycled row from keeping the previous cigar's text.
      viewHolder.title.setText("");
    }
    // Progress is the score times ten, truncated, out of 50; a score of 3.75 gives 37.5, cast to
    // progress 37 of 50.
    viewHolder.ratingBar.setMax(50);
    viewHolder.ratingBar.setProgress((int) (cigar.getScoreTotal() * 10));
    // A zero or negative score hides the whole rating block rather than showing an empty bar.
    if (cigar.getScoreTotal() <= 0) {
      viewHolder.ratingWrap.setVisibility(View.GONE);
    } else {
      viewHolder.ratingWrap.setVisibility(View.VISIBLE);
      viewHolder.score.setText(cigar.getScoreTotal() + "分 ");

    }
    viewHolder.pic.setVisibility(View.VISIBLE);
    // The loading drawable is shown while the image loads and also if loading fails.
    com.bumptech.glide.Glide.with(context).load(cigar.getLitpic())
      .centerCrop()
      .placeholder(R.drawable.ic_loading_default)
      .error(R.drawable.ic_loading_default)
      .crossFade()
      .into(viewHolder.pic);
    return reusableView;
  }

  /**
   * Caches the row's child views so the lookups run once per inflated row.
   */
  class CigarViewHolder {

    View wrap;
    FixTouchConsumeTextView title;
    RatingBar ratingBar;
    ViewGroup ratingWrap;
    TextView score;
    ImageView pic;
  }
}
