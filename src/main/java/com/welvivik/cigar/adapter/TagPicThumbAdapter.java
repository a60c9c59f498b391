/*
 * Shows picture thumbnails in a RecyclerView, each with a check box that mirrors whether that
 * picture is the current one, followed by a single footer cell that hosts extra views. Positions
 * before the last map to pics, and the last holds a RelativeLayout created in code. Thumbnails
 * load through Glide with center crop and cross-fade. Binding the footer moves every registered
 * footer view into its container. A thumbnail tap reports the row view and its position to the
 * optional listener.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvivik.cigar.model.TagPic;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class TagPicThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;

	private OnItemClickListener listener;
	private List<TagPic> pics = new ArrayList<TagPic>();
	private Context context;
	private List<View> footerViews = new ArrayList<View>();
	private int layoutId = R.layout.item_addtag_thumb;

	public TagPicThumbAdapter(Context context, List<TagPic> pics) {
		this.pics = pics;
		this.context = context;
	}

	public TagPicThumbAdapter(Context context, List<TagPic> pics, int layoutId) {
		this.pics = pics;
		this.context = context;
		this.layoutId = layoutId;
	}

	// The last position is reserved for the footer container
	@Override
	public int getItemViewType(int position) {
		// The item count is pics plus one, so with 2 pictures, positions 0 and 1 are thumbnails
		// and 2 is the footer.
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
			// The item layout root must be a LinearLayout, and the layout must contain both the
			// thumbnail id and the check box id.
			holder.container = (LinearLayout) view;
			holder.image = (ImageView) view.findViewById(R.id.addtag_thumb_pic);
			holder.checkBox = (CheckBox) view.findViewById(R.id.addtag_thumb_tag);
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
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		if (viewHolder instanceof ItemViewHolder) {
			TagPic node = pics.get(position);
			ItemViewHolder holder = (ItemViewHolder) viewHolder;
			// Set on every bind because holders are reused, so the check box shows the bound
			// picture's state rather than a previous picture's.
			holder.checkBox.setChecked(node.getCurrent());
			// Loads the image at the location returned by getMinDir, cropped to fill the view.
			com.bumptech.glide.Glide.with(context).load(node.getMinDir()).centerCrop().crossFade().into(holder.image);
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(((ItemViewHolder) viewHolder).itemView, position);
					}
				}
			});
		} else if (viewHolder instanceof FooterViewHolder) {
			for (View footerView : footerViews) {
				// A view can have only one parent, so each footer view is detached from any
				// earlier container before it is added here.
				ViewGroup parent = (ViewGroup) footerView.getParent();
				if (parent != null) {
					parent.removeView(footerView);
				}
				((FooterViewHolder) viewHolder).container.addView(footerView);
			}
		}
	}

	@Override
	public int getItemCount() {
		return pics.size() + 1;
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

	public List<TagPic> getPics() {
		return pics;
	}

	public void setPics(List<TagPic> pics) {
		// Replaces the list without notifying the RecyclerView, which must be told of the change
		// separately.
		this.pics = pics;
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {

		public ImageView image;
		public CheckBox checkBox;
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
