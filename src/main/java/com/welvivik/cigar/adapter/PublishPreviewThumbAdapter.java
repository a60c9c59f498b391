/*
 * Shows Photo thumbnails as rows, followed by one footer row for caller views. Each bind sets the
 * checkbox from isCurrent, loads the URL centre-cropped and shows the delete marker when isDelete
 * is true. A tap on a row is reported to the OnThumbClickListener with its bind-time position. The
 * footer row is emptied and refilled from footerViews every time it is bound.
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

import com.bumptech.glide.Glide;
import com.welvivik.cigar.model.Photo;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class PublishPreviewThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private Context context;
    private List<Photo> photos = new ArrayList<Photo>();
    private OnThumbClickListener thumbClickListener;
    private List<View> footerViews = new ArrayList<View>();
    /**
     * The root of this layout must be a LinearLayout and must contain thumb_pic, thumb_delete and
     * thumb_tag.
     */
    private int layoutId = R.layout.item_publish_preview_thumb;

    public PublishPreviewThumbAdapter(Context context, List<Photo> photos) {
        this.photos = photos;
        this.context = context;
    }

    public PublishPreviewThumbAdapter(Context context, List<Photo> photos, int layoutId) {
        this.photos = photos;
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 3 photos give 4 rows, and position 3 is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer row, so an empty list still shows it.
        return photos.size() + 1;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        if (viewType == TYPE_ITEM) {
            View view = android.view.View.inflate(parent.getContext(), layoutId, null);
            final ItemViewHolder holder = new ItemViewHolder(view);
            // The cast throws ClassCastException if the layout root is not a LinearLayout.
            holder.container = (LinearLayout) view;
            holder.thumbPic = (ImageView) view.findViewById(R.id.thumb_pic);
            holder.deleteButton = view.findViewById(R.id.thumb_delete);
            holder.checkBox = (CheckBox) view.findViewById(R.id.thumb_tag);
            return holder;
        } else if (viewType == TYPE_FOOTER) {
            RelativeLayout layout = new RelativeLayout(context);
            return new FooterViewHolder(layout);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ItemViewHolder) {

            final Photo photo = photos.get(position);

            final ItemViewHolder holder = (ItemViewHolder) viewHolder;
            // No change listener is attached, so the checkbox only mirrors isCurrent.
            holder.checkBox.setChecked(photo.isCurrent());

            Glide.with(context).load(photo.getUrl()).centerCrop().crossFade().into(holder.thumbPic);
            // The delete marker takes no space when hidden.
            holder.deleteButton.setVisibility(photo.isDelete() ? View.VISIBLE : View.GONE);
            // The whole row is the tap target; position is the index captured at bind time.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (thumbClickListener != null) {
                        thumbClickListener.onThumbClick(((ItemViewHolder) viewHolder).itemView, position);
                    }
                }
            });

        } else if (viewHolder instanceof FooterViewHolder) {
            ((FooterViewHolder) viewHolder).container.removeAllViews();
            // The container was emptied just before this loop, so views removed from footerViews
            // disappear on this rebind. Each remaining view is detached from any other parent
            // before it is added.
            for (View view : footerViews) {

                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }

                ((FooterViewHolder) viewHolder).container.addView(view);
            }
        }    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void setOnThumbClickListener(OnThumbClickListener l) {
        thumbClickListener = l;
    }

    public void addFooterView(View v) {
        footerViews.add(v);
    }

    /**
     * Takes effect the next time the footer row is bound, when the container is cleared and
     * refilled.
     */
    public void removeFooterView(View v) {
        footerViews.remove(v);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ImageView thumbPic;
        public View deleteButton;
        public CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;

        public FooterViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView;
        }
    }

    /**
     * Receives the row view and the bind-time index into photos.
     */
    public interface OnThumbClickListener {
        public void onThumbClick(View v, int position);
    }
}
