/*
 * Lists CigarBrand.Set entries, each row being a checkbox titled with the set's name that expands
 * a nested list of the set's cigars, plus one trailing footer row of outside views. On each bind
 * the row is reset to collapsed, and a fresh ListCigarFixAdapter is built over set.getCigars() in
 * the inner RecyclerView. A new checkbox listener then toggles the inner list's visibility. Count
 * and view types use the data-plus-footer scheme: the last position is the footer.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.welvivik.cigar.model.CigarBrand;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListCigarSetWithListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CigarBrand.Set> sets = new ArrayList<>();
    private List<View> footerViews = new ArrayList<View>();
    private Context context;
    /**
     * The layout must supply a CheckBox with id set_title and a RecyclerView with id list.
     */
    private int layoutId = R.layout.item_set_with_list;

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
        // With 4 sets the count is 5, so position 4 is the footer.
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
            View item = View.inflate(parent.getContext(), layoutId, null);
            ItemViewHolder viewHolder = new ItemViewHolder(item);

            // The checkbox also carries the set's title text.
            viewHolder.checkBox = (CheckBox) item.findViewById(R.id.set_title);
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
            final CigarBrand.Set set = sets.get(position);
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;

            holder.checkBox.setText(set.getTitle());
            // Unchecking happens before the new listener is installed, so a recycled holder's old
            // listener fires and hides its list; the next line also hides it directly.
            holder.checkBox.setChecked(false);
            holder.list.setVisibility(View.GONE);

            // Any exception while preparing the inner list is caught and ignored.
            try {
                if (set.getCigars() != null && set.getCigars().size() > 0) {
                    holder.list.setVisibility(View.GONE);
                    holder.list.setHasFixedSize(true);
                    // Nested scrolling is off so the inner list does not scroll separately inside
                    // the outer one.
                    holder.list.setNestedScrollingEnabled(false);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    holder.list.setLayoutManager(layoutManager);

                    // A new inner adapter is built each bind, with the default layout and an empty
                    // keyword.
                    ListCigarFixAdapter adapter = new ListCigarFixAdapter(context, set.getCigars());
                    holder.list.setAdapter(adapter);
                } else {
                    // Drops a recycled holder's old adapter; the list stays hidden from the reset
                    // above.
                    holder.list.setAdapter(null);
                }
            }catch (Exception e) {}

            // Installed on every bind so it acts on this holder's list.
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
            // Detach first because a View can have only one parent.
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
        // An empty list still yields the footer row.
        return sets.size() + 1;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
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

	public ListCigarSetWithListAdapter(Context context, List<CigarBrand.Set> data) {
        super();
        sets = data;
        this.context = context;
    }

    public void addFooterView(View view){
        // Only records the view; it is attached the next time the footer is bound.
        footerViews.add(view);
    }
    public void removeFooterView(View view){
        // Only removes the view from the list; one already attached stays in the footer container.
        footerViews.remove(view);
    }
	
    public ListCigarSetWithListAdapter(Context context, List<CigarBrand.Set> data, int layoutId) {
        super();
        sets = data;
        this.context = context;
        this.layoutId = layoutId;
    }

}
