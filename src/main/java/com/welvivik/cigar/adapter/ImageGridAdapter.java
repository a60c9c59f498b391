/*
 * Fills a grid with square images that Glide loads from a list of image locations. Each cell is a
 * third of the screen width minus a dp margin. getView reuses rows through a holder kept in the
 * view tag and attaches the optional click listener, which receives the tapped image view and its
 * position.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.yzl.ciger.R;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

	private Context context;
	private List<String> images;
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams layoutParams;
	private int screenWidth;
	private OnItemClickListener listener;

	public ImageGridAdapter(Context context, List<String> images) {
		this.inflater = LayoutInflater.from(context);
		this.screenWidth = NetworkUtils.getScreenWidth(context);
		// Side of each square cell. With a 1080 px screen at 3x density, 101 dp is 303 px, so
		// (1080 - 303) / 3 = 259 px, rounded down by integer division.
		int imageHeight = (this.screenWidth - NetworkUtils.dp2px(context, 101)) / 3;
		this.layoutParams = new LinearLayout.LayoutParams(imageHeight, imageHeight);

		this.images = images;
		this.context = context;
	}
	public ImageGridAdapter(Context context, List<String> images,int padding) {
		this.inflater = LayoutInflater.from(context);
		this.screenWidth = NetworkUtils.getScreenWidth(context);
		// Same sizing, but the subtracted margin is the padding argument, in dp.
		int imageHeight = (this.screenWidth - NetworkUtils.dp2px(context, padding)) / 3;
		this.layoutParams = new LinearLayout.LayoutParams(imageHeight, imageHeight);

		this.images = images;
		this.context = context;
	}

	public int getCount() {
		return this.images != null ? this.images.size() : 0;
	}

	public Object getItem(int position) {
		// Returns the position itself, not the image string.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		GridViewHolder gridHolder = null;
		if (view == null) {
			gridHolder = new GridViewHolder();
			view = inflater.inflate(R.layout.item_gridview_image, null);
			gridHolder.image = (ImageView) view.findViewById(R.id.gridview_image);
			gridHolder.image.setLayoutParams(this.layoutParams);
			view.setTag(gridHolder);
		} else {
			gridHolder = (GridViewHolder) view.getTag();
		}
		com.bumptech.glide.Glide.with(context).load(images.get(position)).placeholder(R.drawable.ic_loading_default).error(R.drawable.ic_loading_default).crossFade().centerCrop().into(gridHolder.image);
		// The listener is read at bind time, so a listener set after rows are shown applies only
		// to rows bound later.
		if (listener != null) {
			gridHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(v, position);
				}
			});
		}
		return view;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		// Swaps the list without notifying, so the grid shows it only after notifyDataSetChanged.
		this.images = images;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	class GridViewHolder {
		ImageView image;
	}

}
