/*
 * Feeds a RecyclerView with picture URLs laid out as square cells, four per screen width, plus one
 * trailing footer row. Each item row is inflated from layoutId and handed to loadAlbumPic. That
 * method sizes the wrapper and picture from the screen width and loads the URL through Glide,
 * using a loading drawable both while loading and on error. The last row is a RelativeLayout that
 * receives the views registered through addFooter. Taps on picture rows go to the listener with
 * the bound position.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerViewAdapter
 */
public class ListAlbumPicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<String> items = new ArrayList<>();
    private List<View> footers = new ArrayList<>();// 底部显示的布局列表
    /**
     * Default row layout. It must contain a LinearLayout with id wrap and an ImageView with id
     * pic.
     */
    private int layoutId = R.layout.item_news_piclist;

    private AlbumPicItemClickListener listener;


    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * 获取列表类型
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // The final position is the footer: 8 URLs make positions 0 to 7 pictures and position 8
        // the footer.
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

    /**
     * Keeps the caller's list reference, which must not be null because getItemCount reads its
     * size.
     */
    public ListAlbumPicListAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
    }

    public ListAlbumPicListAdapter(Context context, List<String> items, int layoutId) {
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;//这里+1，是因为增加的底部布局也算作一个item
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_ITEM) {
            // Inflated without a parent; loadAlbumPic later overwrites the width and height in the
            // existing layout params of wrap and pic.
            View v = View.inflate(parent.getContext(), layoutId, null);
            ItemViewHolder vh = new ItemViewHolder(v);
            vh.root = (ViewGroup) v;

            vh.wrap = (ViewGroup) v.findViewById(R.id.wrap);
            vh.pic = (ImageView) v.findViewById(R.id.pic);
            return vh;
        }
        if(viewType == TYPE_FOOTER) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            return new FooterViewHolder(relativeLayout);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        //判断holder类型，位底部布局动态加载做准备
        if (holder instanceof ItemViewHolder) {
            // No exception is caught here, so loadAlbumPic's casts must hold: the context must be
            // an Activity and wrap must be a LinearLayout.
            final String picUrl = items.get(position);
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            loadAlbumPic(picUrl, itemViewHolder.wrap, itemViewHolder.pic, position);
            // The click goes on root, which is the holder's itemView; position is the index at
            // bind time.
            itemViewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onItemClick(((ItemViewHolder)holder).itemView, position);
                    }
                }
            });
        } else if(holder instanceof FooterViewHolder) {
            // Each footer is detached from any earlier parent first, since a view can have only
            // one parent.
            for (View footer:footers) {
                ViewGroup parent = (ViewGroup) footer.getParent();
                if(parent != null) {
                    parent.removeView(footer);
                }
                ((FooterViewHolder)holder).container.addView(footer);
            }
        }
    }

    /**
     * Sizes one cell from the screen width by changing the two views' layout params in place, then
     * starts the image load.
     */
    public void loadAlbumPic(String picUrl, ViewGroup viewGroup, ImageView imageView, int i) {

        // The usable width is the screen width less 26dp. For example, a 1080px screen, with
        // dpToPx returning 78 for 26dp, gives a total of 1002.
        int total = DisplayUtils.getScreenWidth((Activity) context) - DisplayUtils.dpToPx((Activity) context, 8 + 18);
        int padding = DisplayUtils.dpToPx((Activity) context, 4);

        // Each cell is a quarter of the usable width. The picture is a quarter of what is left
        // after 4dp per cell, so it is 4dp smaller than its cell and centered by the gravity set
        // below. For example, 1002/4 = 250 and (1002 - 48)/4 = 238, with integer division dropping
        // the remainders.
        int itemTotal = total / 4;
        int sonTotal = (total - padding * 4) / 4;

        ((LinearLayout) viewGroup).setGravity(Gravity.CENTER);
        imageView.getLayoutParams().width = sonTotal;
        imageView.getLayoutParams().height = sonTotal;

        viewGroup.getLayoutParams().width = itemTotal;
        viewGroup.getLayoutParams().height = itemTotal;

        // The same drawable shows while loading and if the load fails; centerCrop fills the square
        // without distortion.
        com.bumptech.glide.Glide.with(context)
                .load(picUrl)
                .placeholder(R.drawable.ic_loading_default)
                .error(R.drawable.ic_loading_default)
                .crossFade()
                .centerCrop()
                .into(imageView);
    }


    public interface AlbumPicItemClickListener {
        public void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(AlbumPicItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect when the footer row is next bound.
     */
    public void addFooter(View footer) {
        this.footers.add(footer);
    }

    public void removeFooter(View footer) {
        this.footers.remove(footer);
    }

    /**
     * Get the data of list
     * @return
     */
    public List<String> getItems() {
        return items;
    }

    /**
     * Set the data of list
     * @param items
     */
    public void setItems(List<String> items) {
        // Replaces the reference only; the RecyclerView shows the new URLs once the adapter is
        // notified of the change.
        this.items = items;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup wrap;
        public ImageView pic;
        public ViewGroup root;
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
