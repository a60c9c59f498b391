/*
 * Shows tag names in a RecyclerView, followed by one footer cell that can host any number of extra
 * views. Tag positions use the item layout: the add-tag layout by default, or one given to the
 * constructor or setLayoutId. The position after the last tag holds a RelativeLayout built in
 * code. Footer views are kept in a list and moved into that container each time it is bound. A tap
 * on a tag reports the row view and its position to the optional listener.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.model.AddTag;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class TagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;

	private OnItemClickListener listener;
	private List<AddTag> tags = new ArrayList<AddTag>();
	private Context context;
	private List<View> footerViews = new ArrayList<View>();
	private int layoutId = R.layout.item_addtag_tag;

	public TagListAdapter(Context context, List<AddTag> tags) {
		this.tags = tags;
		this.context = context;
	}

	public TagListAdapter(Context context, List<AddTag> tags, int layoutId) {
		this.tags = tags;
		this.context = context;
		this.layoutId = layoutId;
	}

	// The last position is reserved for the footer container
	@Override
	public int getItemViewType(int position) {
		// With 3 tags the count is 4, so position 3 is the footer. With no tags, position 0 is the
		// footer.
		if (position + 1 == getItemCount()) {
			return TYPE_FOOTER;
		} else {
			return TYPE_ITEM;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_ITEM) {
			View view = View.inflate(parent.getContext(), layoutId, null);
			ItemViewHolder holder = new ItemViewHolder(view);
			// The root of the item layout must be a LinearLayout, or this cast fails.
			holder.container = (LinearLayout) view;
			holder.text = (TextView) view.findViewById(R.id.addtag_tag_btn_txt);
			return holder;
		} else if (viewType == TYPE_FOOTER) {
			RelativeLayout container = new RelativeLayout(context);
			FooterViewHolder holder = new FooterViewHolder(container);
			return holder;
		}
		return null;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(int layoutId) {
		// Affects only view holders created after the change.
		this.layoutId = layoutId;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof ItemViewHolder) {
			AddTag node = tags.get(position);
			((ItemViewHolder) holder).text.setText(node.getName());
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(((ItemViewHolder) holder).itemView, position);
					}
				}
			});
		} else if (holder instanceof FooterViewHolder) {
			for (View footerView : footerViews) {
				// A view can have only one parent, so each footer view is detached from any
				// earlier container before it is added here.
				ViewGroup parent = (ViewGroup) footerView.getParent();
				if (parent != null) {
					parent.removeView(footerView);
				}
				((FooterViewHolder) holder).container.addView(footerView);
			}
		}
	}

	@Override
	public int getItemCount() {
		// The extra slot is the footer, which is present even when the tag list is empty.
		return tags.size() + 1;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	public void addFooterView(View footerView) {
		// Added views show up the next time the footer cell is bound.
		this.footerViews.add(footerView);
	}

	public void removeFooterView(View footerView) {
		this.footerViews.remove(footerView);
	}

	public List<AddTag> getTags() {
		return tags;
	}

	public void setTags(List<AddTag> tags) {
		// Replaces the list without notifying, so the RecyclerView must be told of the change
		// separately.
		this.tags = tags;
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {

		public TextView text;
		public LinearLayout container;

		public ItemViewHolder(View v) {
			super(v);
		}
	}

	public static class FooterViewHolder extends RecyclerView.ViewHolder {

		public RelativeLayout container;

		public FooterViewHolder(View v) {
			super(v);
			container = (RelativeLayout) v;
		}
	}
}
