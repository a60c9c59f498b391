/*
 * Shows topics in a RecyclerView as rows with a round picture, the topic name and a checkbox
 * ticked when the topic is followed, followed by one footer row. The footer sits at position
 * topics.size(), which getItemCount and getItemViewType keep in step. Taps on a row's wrap view go
 * to the optional OnItemClickListener, together with the bound position. Footer views from
 * addFooterView are moved into the footer container each time it is bound. getTopics and setTopics
 * expose and replace the backing list reference.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.model.Topic;
import com.welvivik.cigar.widget.CircleImageView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListTopicCateItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int VIEW_TYPE_ITEM = 0;

    private final static int VIEW_TYPE_FOOTER = 1;



    /**
     * The constructor or setTopics replaces this with the caller's list reference. RecyclerView
     * only re-reads the data when it is notified.
     */
    private List<Topic> topics = new ArrayList<>();

    private int layoutRes = R.layout.item_topic_cate_item;

    private Context context;

    /**
     * This may be null. It is read at tap time, so setting it after binding still takes effect.
     */
    private OnItemClickListener listener;

    private List<View> footerViews = new ArrayList<View>();


    public interface OnItemClickListener
    {

        void onItemClick(View view,int position);

    }

    public ListTopicCateItemAdapter(Context context, List<Topic> topics){

        this.topics = topics;
        this.context = context;

    }

    /**
     * The given layout must contain the ids wrap, pic, txt and checkbox, with the types cast in
     * onCreateViewHolder.
     */
    public ListTopicCateItemAdapter(Context context, List<Topic> topics,int layoutRes){

        this.topics = topics;
        this.context = context;
        this.layoutRes = layoutRes;

    }


    public static class ItemViewHolder  extends RecyclerView.ViewHolder {

        public ViewGroup container;

        public CircleImageView avatar;

        public TextView title;

        public CheckBox checkBox;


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

        // Example: with 8 topics the count is 9, and position 8 is the footer.
        if(position+1 == getItemCount()){

            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_ITEM;
    }


    public int getLayoutRes() {
        return layoutRes;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so the count is at least 1.
        return topics.size()+1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof  ItemViewHolder) {

            // Only positions below topics.size() get an ItemViewHolder, so this index is in range.
            final Topic topic =  topics.get(position);
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
                // The default topic drawable is shown while the image loads and also when the load
                // fails.
                com.bumptech.glide.Glide.with(this.context).load(topic.getTopicimg()).crossFade().centerCrop().placeholder(R.drawable.ic_topic_default).error(R.drawable.ic_topic_default).into( ((ItemViewHolder) holder).avatar);
                ((ItemViewHolder) holder).title.setText(topic.getTopicname());

            ((ItemViewHolder) holder).checkBox.setChecked(topic.getIsFollows()==1);
                // The listener goes on the wrap view found by id, not the row root, so only taps
                // inside wrap trigger it. The callback still receives itemView and the position
                // captured at bind time.
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){

                            listener.onItemClick(viewHolder.itemView,position);
                        }
                    }
                });


        }else if(holder instanceof  FooterViewHolder){
            // Each footer view is detached from its current parent before being added, because a
            // View can have only one parent.
            for(View v:footerViews){

                ViewGroup parent = (ViewGroup) v.getParent();

                if(parent != null){

                    parent.removeView(v);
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
            // wrap is looked up inside the inflated layout and may be a child rather than the
            // root. Any ViewGroup type is accepted.
            holder.container = (ViewGroup) v.findViewById(R.id.wrap);

            holder.avatar = (CircleImageView) v.findViewById(R.id.pic);

            holder.title = (TextView)v.findViewById(R.id.txt);

            // The checkbox is set from isFollows on every bind. A recycled row therefore always
            // shows the state of the topic it currently holds.
            holder.checkBox = (CheckBox) v.findViewById(R.id.checkbox);

            return holder;

        }else if(viewType==VIEW_TYPE_FOOTER){

            // The footer is an empty container built in code. Its content comes only from
            // footerViews.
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
            ListTopicCateItemAdapter.OnItemClickListener listener){

        this.listener =listener;

    }

    public void addFooterView(View footerView) {

        // This only adds the view to the list. It shows up at the footer's next bind.
        footerViews.add(footerView);
    }

    public void setTopics(List<Topic> topics) {
        // This swaps the reference. The footer position becomes the new list's size.
        this.topics = topics;
    }

    public void removeFooterView(View footerView) {

        // This only drops the view from footerViews. The view stays in the container it was last
        // added to.
        footerViews.remove(footerView);
    }
}
