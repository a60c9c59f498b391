/*
 * Shows articles in a RecyclerView as rows with a picture, title text, author nickname and
 * formatted post time, followed by one footer row. Item rows hide their divider on the last
 * article and pass taps to an optional OnItemClickListener, together with the bound position. The
 * footer position is always articles.size(), so the data list and the footer stay in step through
 * getItemCount and getItemViewType. On each footer bind the footer container is cleared and
 * refilled from footerViews, so views removed from the list disappear at that bind. setArticles
 * swaps the backing list, and getArticles returns it as-is.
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
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListSimplePicTxtAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int VIEW_TYPE_ITEM = 0;

    private final static int VIEW_TYPE_FOOTER = 1;



    /**
     * The constructor or setArticles replaces this with the caller's list reference, not a copy.
     */
    private List<Article> articles = new ArrayList<>();

    private int layoutRes = R.layout.item_list_simple_pictxt;

    private Context context;

    /**
     * This may be null. onClick reads the field at tap time, so a listener set after the rows are
     * bound still receives later taps.
     */
    private ListSimplePicTxtAdapter.OnItemClickListener listener;

    private List<View> footerViews = new ArrayList<View>();


    public interface OnItemClickListener
    {

        /**
         * view is the row's root view, and position is the adapter position at the time the row
         * was bound.
         */
        void onItemClick(View view,int position);

    }

    public ListSimplePicTxtAdapter( Context context, List<Article> articles){

        this.articles = articles;
        this.context = context;

    }

    /**
     * A custom layout must still contain the ids pic, wrap, title, date, author and divider, with
     * the view types cast in onCreateViewHolder, and its root must be a RelativeLayout.
     */
    public ListSimplePicTxtAdapter( Context context, List<Article> articles,int layoutRes){

        this.articles = articles;
        this.context = context;
        this.layoutRes = layoutRes;

    }


    public static class ItemViewHolder  extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        public RelativeLayout wrapper;
        public ImageView picture;
        public TextView title;
        public TextView date;
        public TextView author;
        public View divider;


        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder  extends RecyclerView.ViewHolder {
        public RelativeLayout container;

        public FooterViewHolder(View itemView) {
            super(itemView);
            this.container = (RelativeLayout)itemView;
        }
    }


    @Override
    public int getItemViewType(int position) {

        // Example: with 5 articles the count is 6, and position 5 is the footer.
        if(position+1 == getItemCount()){

            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_ITEM;
    }


    public int getLayoutRes() {
        return layoutRes;
    }

    public List<Article> getArticles() {
        return articles;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer row, so an empty list still shows the footer.
        return articles.size()+1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof  ItemViewHolder) {

            // Only positions below articles.size() are item rows, so this index is in range.
            final Article article =  articles.get(position);
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // Any exception thrown while filling the row is caught and ignored, so a row can be
            // left partly filled instead of crashing the list.
            try {



                ((ItemViewHolder) holder).title.setText(article.getContent_body());
                ((ItemViewHolder) holder).author.setText(article.getNickname());
                ((ItemViewHolder) holder).date.setText(DateTimeUtils.formatTimestamp(this.context,article.getPosttime()));

                // There is no placeholder here, so the picture area shows whatever the image view
                // currently holds until the new image loads.
                com.bumptech.glide.Glide.with(this.context).load(article.getLitpic()).centerCrop().into( ((ItemViewHolder) holder).picture);
                // The last article sits at size minus 1, just above the footer. With 5 articles,
                // position 4 hides its divider. The else branch is needed because recycled rows
                // may still carry the GONE state.
                if(position==this.articles.size()-1) {

                    ((ItemViewHolder) holder).divider.setVisibility(View.GONE);
                }else{

                    ((ItemViewHolder) holder).divider.setVisibility(View.VISIBLE);
                }

                // The listener is set on the row root each bind, which replaces the one left from
                // a previous binding of this recycled holder.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){

                            // The position passed is the one captured at bind time, not a position
                            // looked up when the tap happens.
                            listener.onItemClick(viewHolder.itemView,position);
                        }
                    }
                });

            } catch (Exception e) {

            }

        }else if(holder instanceof  FooterViewHolder){
            ((FooterViewHolder) holder).container.removeAllViews();
            // The container was cleared just above, so only views still in footerViews end up in
            // it. Each view is detached from any other parent first, because a View can have only
            // one parent.
            for(View v:footerViews){
                if(v.getParent() instanceof ViewGroup){
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                ((FooterViewHolder) holder).container.addView(v);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        if(viewType==VIEW_TYPE_ITEM){

            View v = View.inflate(parent.getContext(),layoutRes,null);


            ItemViewHolder holder = new ItemViewHolder(v);
            // The inflated root itself is cast to RelativeLayout, so any layout passed in must
            // have a RelativeLayout root or this throws ClassCastException.
            holder.container = (RelativeLayout)v;
            holder.picture = (ImageView)v.findViewById(R.id.pic);
            holder.wrapper = (RelativeLayout)v.findViewById(R.id.wrap);
            holder.title = (TextView)v.findViewById(R.id.title);
            holder.date = (TextView)v.findViewById(R.id.date);
            holder.author = (TextView)v.findViewById(R.id.author);
            // findViewById returns null when the layout lacks an id. Binding that row then throws,
            // and the exception is absorbed by the try block in onBindViewHolder.
            holder.divider = (View) v.findViewById(R.id.divider);


            return holder;

        }else if(viewType==VIEW_TYPE_FOOTER){

            // The footer is an empty container built in code and is filled during binding.
            RelativeLayout footerView = new RelativeLayout(this.context);

            return new FooterViewHolder(footerView);
        }


        // Reached only for view types that getItemViewType never returns.
        return null;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setOnItemClickListener (
            ListSimplePicTxtAdapter.OnItemClickListener listener){

        this.listener =listener;

    }

    public void addFooterView(View footerView) {

        footerViews.add(footerView);
    }

    /**
     * Only the reference changes. The footer moves to the new list's size once RecyclerView is
     * notified and re-queries the adapter.
     */
    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    public void removeFooterView(View footerView) {

        footerViews.remove(footerView);
    }
}
