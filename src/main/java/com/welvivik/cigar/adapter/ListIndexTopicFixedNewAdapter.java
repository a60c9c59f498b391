/*
 * Shows a vertical list of full-width related-topic images followed by one footer row, and opens
 * each image's linked action when it is tapped. Each image row is sized to its image's aspect
 * ratio. getItemCount reserves one extra position at the end, getItemViewType maps that last
 * position to the footer type, and onCreateViewHolder and onBindViewHolder branch on that type.
 * Footer views collected through addFooterView are moved into the footer row's container each time
 * the footer is bound. The context must be an Activity because the screen width is read through
 * it.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListIndexTopicFixedNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int viewTypeItem = 0;
    private static final int viewTypeFooter = 1;
    private int layoutRes;
    /**
     * Both constructors replace this empty list with the caller's own list, so later changes to
     * that list show once the adapter is notified.
     */
    private List<NotifyMsg.Relate> relates = new ArrayList<>();
    private List<View> footerViews = new ArrayList<>();
    private Context context;
    private boolean showFooter;

    public ListIndexTopicFixedNewAdapter(Context context2, List<NotifyMsg.Relate> relates2) {
        this.layoutRes = R.layout.item_list_index_topic_new;
        this.showFooter = false;
        this.relates = relates2;
        this.context = context2;
    }

    public ListIndexTopicFixedNewAdapter(Context context2, List<NotifyMsg.Relate> relates2, boolean showFooter2) {
        this.layoutRes = R.layout.item_list_index_topic_new;
        this.showFooter = false;
        this.relates = relates2;
        this.context = context2;
        this.showFooter = showFooter2;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer. With 3 relates the count is 4 and only position 3
        // returns 1. An empty list still yields one position, which is the footer.
        return position + 1 == getItemCount() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return this.relates.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // layoutRes is read when the holder is created, so setLayoutRes affects only holders
            // created after the call.
            View rootView = View.inflate(parent.getContext(), this.layoutRes, null);
            ItemViewHolder holder = new ItemViewHolder(rootView);
            holder.imageLayout = (ViewGroup) rootView.findViewById(R.id.layout1);
            holder.image = (ImageView) rootView.findViewById(R.id.img1);
            holder.wrap = (ViewGroup) rootView;
            rootView.setTag(holder);
            return holder;
        } else if (viewType != 1) {
            // getItemViewType returns only 0 or 1, so this branch is not reached.
            return null;
        } else {
            // The footer row starts as an empty RelativeLayout and gets its content during
            // binding.
            return new FooterViewHolder(new RelativeLayout(this.context));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ItemViewHolder) {
            final NotifyMsg.Relate relate = this.relates.get(i);
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            // Visibility is reset on every bind because holders are reused.
            holder.wrap.setVisibility(View.VISIBLE);
            // Scales the image height to the full screen width while keeping the image's aspect
            // ratio. A 1080-pixel-wide screen and a 720 x 480 image give 1080 / 720 * 480 = 720
            // pixels.
            float r = (((float) DisplayUtils.getScreenWidth((Activity) this.context)) / relate.getImgwidth()) * relate.getImgheight();
            holder.imageLayout.getLayoutParams().height = (int) r;
            com.bumptech.glide.Glide.with(this.context).load(relate.getImg()).centerCrop().placeholder(R.drawable.ic_loading_default).into(holder.image);
            holder.wrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captures the relate from this bind, so a reused holder's listener opens the
                    // item it currently shows.
                    ActivityNavigator.routeShareAction(ListIndexTopicFixedNewAdapter.this.context, relate.getExectype(), relate.getExeccmd(), relate.getContype(), relate.getTitle(), relate.getHtmlShareData());
                }
            });
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
            for (View footerView : this.footerViews) {
                // A View can have only one parent, so each footer view is detached first, since
                // addView would throw otherwise. When the same holder is bound again, this removes
                // the view from this container and appends it again, which keeps the list order.
                ViewGroup parent = (ViewGroup) footerView.getParent();
                if (parent != null) {
                    parent.removeView(footerView);
                }
                footerViewHolder.footerContainer.addView(footerView);
            }
        }
    }

    public int getLayoutRes() {
        return this.layoutRes;
    }

    public void setLayoutRes(int layoutRes2) {
        this.layoutRes = layoutRes2;
    }

    public void addFooterView(View footerView) {
        this.footerViews.add(footerView);
    }

    public void removeFooterView(View footerView) {
        this.footerViews.remove(footerView);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ViewGroup imageLayout;
        public ViewGroup root;
        ViewGroup wrap;
        ImageView image;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout footerContainer;

        public FooterViewHolder(View itemView) {
            super(itemView);
            this.footerContainer = (RelativeLayout) itemView;
        }
    }
}
