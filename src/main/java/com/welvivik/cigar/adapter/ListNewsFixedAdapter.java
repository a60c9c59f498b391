/*
 * Lists news articles as tappable rows with a date, title and thumbnail, followed by a single
 * footer row at the end. getItemCount adds one position past the articles, getItemViewType marks
 * that last position as the footer, and the create and bind methods branch on that type. Tapping a
 * row opens the article's detail by its id. Footer views registered with addFooterView are moved
 * into the footer row whenever it is bound.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListNewsFixedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int viewTypeItem = 0;
    private static final int viewTypeFooter = 1;
    private int layoutRes;
    /**
     * The constructor replaces this with the caller's own list, so the caller's later changes show
     * once the adapter is notified.
     */
    private List<Article> articles = new ArrayList<>();
    private List<View> footerViews = new ArrayList<>();
    private Context context;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        View wrap;
        TextView dateText;
        TextView commentText;
        TextView titleText;
        ImageView pic;
        ImageView icon;
        ViewGroup root;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout footerContainer; 

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerContainer = (RelativeLayout) itemView;
        }
    }

    public ListNewsFixedAdapter(Context context2, List<Article> articles2) {
        this.layoutRes = R.layout.item_list_news;
        this.articles = articles2;
        this.context = context2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 articles the count is 6 and position 5 is the footer. With no articles, position
        // 0 is the footer.
        return position + 1 == getItemCount() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return this.articles.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // layoutRes is read here, so setLayoutRes changes only rows created afterwards. The
            // casts below need the views behind these ids to be ViewGroup, TextView and ImageView.
            View rootView = View.inflate(parent.getContext(), this.layoutRes, null);
            ItemViewHolder holder = new ItemViewHolder(rootView);
            holder.root = (ViewGroup) rootView;
            holder.wrap = rootView.findViewById(R.id.wrap);
            holder.dateText = (TextView) rootView.findViewById(R.id.date);
            holder.titleText = (TextView) rootView.findViewById(R.id.title);
            holder.commentText = (TextView) rootView.findViewById(R.id.comment);
            holder.pic = (ImageView) rootView.findViewById(R.id.pic);
            holder.icon = (ImageView) rootView.findViewById(R.id.icon);
            return holder;
        } else if (viewType == 1) {
            RelativeLayout footerView = new RelativeLayout(this.context);
            return new FooterViewHolder(footerView);
        } else {
            // Not reached, because getItemViewType returns only 0 or 1.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            final Article article = this.articles.get(i);
            // The listener is replaced on each bind, so a recycled row opens the article it
            // currently shows.
            holder.wrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openNewsDetailById(ListNewsFixedAdapter.this.context, article.getId());
                }
            });
            holder.dateText.setText(DateTimeUtils.formatTimestamp(this.context, article.getPosttime()));
            holder.commentText.setText(String.valueOf(article.getReptimes()));
            // The reply count text is filled in, then the view is set to GONE on every bind.
            holder.commentText.setVisibility(View.GONE);
            holder.titleText.setText(article.getTitle());
            if (StringUtils.isEmpty(article.getLitpic())) {
                // Clearing cancels any Glide request still pending for this reused ImageView, so
                // an earlier article's image cannot replace the placeholder set next.
                com.bumptech.glide.Glide.clear(holder.pic);
                holder.pic.setImageResource(R.drawable.ic_loading_default);
            } else {
                holder.pic.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(this.context).load(article.getLitpic()).centerCrop().placeholder(R.drawable.ic_loading_default).error(R.drawable.ic_loading_default).crossFade().into(holder.pic);
            }
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
            for (View footerView : this.footerViews) {
                // Each footer view is detached from its previous parent before it is added,
                // because a View can have only one parent and addView throws otherwise.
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

    /**
     * Takes effect at the next footer bind; this call does not refresh the footer row.
     */
    public void addFooterView(View footerView) {
        this.footerViews.add(footerView);
    }

    public void removeFooterView(View footerView) {
        this.footerViews.remove(footerView);
    }
}
