/*
 * Shows CigarBrand.Mark entries as rows with a title, a picture and a checkbox that expands a
 * nested list of that mark's cigars, followed by one footer row of outside views. Each bind builds
 * a fresh ListCigarFixAdapter over mark.getCigars() in the row's inner RecyclerView and leaves it
 * hidden. The checkbox listener installed on the same bind then toggles the inner list's
 * visibility. Row count and view types follow the same data-plus-footer scheme as
 * ListCigarFixAdapter, whose own footer slot also appears in each inner list.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.model.CigarBrand;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListCigarMarkWithListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CigarBrand.Mark> marks = new ArrayList<>();
    private List<View> footerViews = new ArrayList<View>();
    private Context context;
    /**
     * The layout must supply the btn, title, pic and list ids used in onCreateViewHolder.
     */
    private int layoutId = R.layout.item_mark_with_list;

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
        // With 2 marks the count is 3, so position 2 is the footer.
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
            // A null root means the item root's layout params are not resolved against the
            // RecyclerView.
            View item = View.inflate(parent.getContext(), layoutId, null);
            ItemViewHolder viewHolder = new ItemViewHolder(item);

            viewHolder.checkBox = (CheckBox) item.findViewById(R.id.btn);
            viewHolder.title = (TextView) item.findViewById(R.id.title);
            viewHolder.pic = (ImageView) item.findViewById(R.id.pic);
            viewHolder.list = (RecyclerView) item.findViewById(R.id.list);

            return viewHolder;
        }else if (viewType == TYPE_FOOTER) {
            RelativeLayout rl = new RelativeLayout(context);
            FooterViewHolder footerViewHolder = new FooterViewHolder(rl);
            return footerViewHolder;
        }
        // Not reached for types produced by getItemViewType.
        return null;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemViewHolder){
            // Direct indexing works because the footer sits after every data index.
            final CigarBrand.Mark mark = marks.get(position);
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;

            holder.title.setText(mark.getTitle());
            com.bumptech.glide.Glide.with(context)
                    .load(mark.getLitpic())
                    .centerCrop()
                    .into(holder.pic);
            // Unchecking runs before the new listener is installed, so a recycled holder's
            // previous listener fires and hides the list; every bound row starts collapsed.
            holder.checkBox.setChecked(false);

            // Any exception while setting up the inner list is caught and ignored, leaving the row
            // in whatever state it had reached.
            try {
                if (mark.getCigars() != null && mark.getCigars().size() > 0) {
                    holder.list.setVisibility(View.GONE);
                    holder.list.setHasFixedSize(true);
                    // Nested scrolling is turned off so the inner list does not scroll on its own
                    // inside the outer one.
                    holder.list.setNestedScrollingEnabled(false);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    holder.list.setLayoutManager(layoutManager);

                    // A new inner adapter is built on every bind, with the default item layout and
                    // an empty keyword.
                    ListCigarFixAdapter adapter = new ListCigarFixAdapter(context, mark.getCigars());
                    holder.list.setAdapter(adapter);
                } else {
                    holder.list.setVisibility(View.GONE);
                    // Removing the adapter keeps a recycled holder from showing the previous
                    // mark's cigars; checking the box then reveals an empty list.
                    holder.list.setAdapter(null);
                }
            }catch (Exception e) {}

            // Replaced on each bind so the listener toggles this holder's list.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        holder.list.setVisibility(View.VISIBLE);
                    }else {
                        holder.list.setVisibility(View.GONE);
                    }
                }
            });

        }else if (viewHolder instanceof FooterViewHolder) {
            // Detach first because a View can have only one parent; the views then move into the
            // newly bound footer.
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
        // One extra slot for the footer, so an empty list still yields one row.
        return marks.size() + 1;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public CheckBox checkBox;
        public ImageView pic;
        public RecyclerView list;

        public ItemViewHolder(View view) {
            super(view);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;

        public FooterViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view;
        }
    }

	public ListCigarMarkWithListAdapter(Context context, List<CigarBrand.Mark> data) {
        super();
        marks = data;
        this.context = context;
    }

    public void addFooterView(View view){
        // Only records the view; it is attached the next time the footer is bound.
        footerViews.add(view);
    }
    public void removeFooterView(View view){
        // Only drops the view from the list; a view already inside the footer container stays
        // there.
        footerViews.remove(view);
    }
	
    public ListCigarMarkWithListAdapter(Context context, List<CigarBrand.Mark> data, int layoutId) {
        super();
        marks = data;
        this.context = context;
        this.layoutId = layoutId;
    }
}
