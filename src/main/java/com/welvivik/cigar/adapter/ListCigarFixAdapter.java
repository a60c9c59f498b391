/*
 * Binds a list of Cigar records to RecyclerView rows, each showing a title, a rating block and a
 * thumbnail, and adds one trailing footer row that hosts views supplied from outside. getItemCount
 * reports the data size plus one, and getItemViewType marks the final position as the footer.
 * onCreateViewHolder and onBindViewHolder both branch on that type. The data list is kept by
 * reference from the constructor, so the caller's list and the adapter's rows are the same object.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.model.Cigar;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.FixTouchConsumeTextView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListCigarFixAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every constructor replaces this with the caller's list, so adapter position i reads index i
     * here.
     */
    private List<Cigar> cigars = new ArrayList<>();
    /**
     * Views placed inside the single footer row, in insertion order.
     */
    private List<View> footerViews = new ArrayList<View>();
    private Context context;
    /**
     * Passed to SpanUtils when building titles; stays empty unless the keyword constructor is
     * used.
     */
    private String keyword = "";
    /**
     * Read only in onCreateViewHolder, so a change via setLayoutId reaches only holders created
     * afterwards. The layout must contain the wrap, title, ratingBar, score, pic and ratingWrap
     * ids that binding dereferences.
     */
    private int layoutId = R.layout.item_list_cigar_new;

    private static final int TYPE_ITEM = 0;

    private static final int TYPE_FOOTER = 1;
	
	public OnFooterListener listener;
    
    public interface OnFooterListener {
		public void onFooterClick(View view);
	}
    
    public void setOnFooterListener(OnFooterListener listener) {
    	this.listener = listener;
    }

    // The last position is reserved for the footer.
    @Override
    public int getItemViewType(int position) {
        // With 3 cigars the count is 4, so position 3 is the footer and 0 to 2 are items; with no
        // cigars, position 0 is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            // Inflating with a null root means the item root's layout params are not resolved
            // against the RecyclerView.
            View item = View.inflate(parent.getContext(), layoutId, null);
            ItemViewHolder viewHolder = new ItemViewHolder(item);
            viewHolder.wrap = (RelativeLayout) item.findViewById(R.id.wrap);
            viewHolder.title = (FixTouchConsumeTextView) item.findViewById(R.id.title);
            viewHolder.ratingBar = (RatingBar) item.findViewById(R.id.ratingBar);
            viewHolder.score = (TextView) item.findViewById(R.id.score);
            viewHolder.pic = (ImageView) item.findViewById(R.id.pic);
            viewHolder.ratingWrap = (ViewGroup)item.findViewById(R.id.ratingWrap);

            return viewHolder;
        }else if (viewType == TYPE_FOOTER) {
            // A bare container; footer views are attached to it only when it is bound.
            RelativeLayout rl = new RelativeLayout(context);
            FooterViewHolder footerViewHolder = new FooterViewHolder(rl);

            return footerViewHolder;
        }
        // Not reached for types from getItemViewType, which yields only TYPE_ITEM or TYPE_FOOTER.
        return null;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemViewHolder) {
            // Safe to index directly because the footer is always the last position, after every
            // data index.
            final Cigar cigar = cigars.get(position);
            ItemViewHolder holder = (ItemViewHolder) viewHolder;

            // Re-set on each bind so the click uses this row's cigar, not the one a recycled
            // holder last showed.
            holder.wrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openCigarDetailById(context, cigar.getId());
                }
            });

			if (!StringUtils.isEmpty(cigar.getTitle())) {
                holder.title.setText(SpanUtils.buildSingleMentionText(context, cigar.getTitle(), keyword, holder.title.getTextSize()));
                holder.title.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
			} else {
                // Clears text left over from a recycled row.
                holder.title.setText("");
			}

            // Progress is in tenths with a maximum of 50, so a score of 4.5 becomes 45; the int
            // cast truncates, so 4.37 becomes 43.
            holder.ratingBar.setMax(50);
            holder.ratingBar.setProgress((int) (cigar.getScoreTotal() * 10));
            // A score of zero or below hides the whole rating block; otherwise 4.5 is shown as the
            // text "4.5分 ".
            if (cigar.getScoreTotal() <= 0) {
                holder.ratingWrap.setVisibility(View.GONE);
            } else {
                holder.ratingWrap.setVisibility(View.VISIBLE);
                holder.score.setText(cigar.getScoreTotal() + "分 ");
            }

            if (!StringUtils.isEmpty(cigar.getLitpic())) {
                holder.pic.setVisibility(View.VISIBLE);

                com.bumptech.glide.Glide.with(context)
                        .load(cigar.getLitpic())
                        .centerCrop()
                        .placeholder(R.drawable.ic_loading_default)
                        .error(R.drawable.ic_loading_default)
                        .crossFade()
                        .into(holder.pic);
            }else {
                // Clearing cancels any load still pending for this recycled ImageView, so an
                // earlier row's picture cannot arrive here after the default image is set.
                com.bumptech.glide.Glide.clear(holder.pic);
                holder.pic.setImageResource(R.drawable.ic_loading_default);
            }
        }else if (viewHolder instanceof FooterViewHolder) {
            // A View can have only one parent, so each footer view is detached from its old
            // container before joining this one, for example when the footer is bound into a new
            // holder.
            for (View v : footerViews) {
                ViewGroup parent = (ViewGroup) v.getParent();
                if (parent != null) {
                    parent.removeView(v);
                }
                ((FooterViewHolder)viewHolder).container.addView(v);
            }
        }
    }

    @Override public int getItemCount() {
        // The extra slot is the footer, so even an empty list yields one row.
        return cigars.size() + 1;
    }

    /**
     * Its fields are filled in onCreateViewHolder, not in the constructor.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout wrap;
		public TextView title;
		public RatingBar ratingBar;
		public TextView score;
		public ImageView pic;
        public ViewGroup ratingWrap;

        public ItemViewHolder(View view) {
            super(view);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;

        public FooterViewHolder(View view) {
            super(view);
            // Requires the holder's view to be a RelativeLayout, which onCreateViewHolder
            // guarantees.
            container = (RelativeLayout) view;
        }
    }

	public ListCigarFixAdapter(Context context, List<Cigar> data) {
        super();
        cigars = data;
        this.context = context;
    }

    public void addFooterView(View view){
        // Only records the view; it appears the next time the footer row is bound.
        footerViews.add(view);
    }

    public void removeFooterView(View view){
        // Detaches the view at once only if it was listed and currently has a parent; an unlisted
        // view is left alone.
        if (footerViews.remove(view) && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
	
	/**
	 * Same as the two-argument form, but titles are built with the given keyword.
	 */
	public ListCigarFixAdapter(Context context, List<Cigar> data, String keyword) {
        super();
        cigars = data;
        this.context = context;
        this.keyword = keyword;
    }

    public ListCigarFixAdapter(Context context, List<Cigar> data, int layoutId) {
        super();
        cigars = data;
        this.context = context;
        this.layoutId = layoutId;
    }
}
