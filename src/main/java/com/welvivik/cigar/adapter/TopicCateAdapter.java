/*
 * Shows topic categories as list rows, each with a title and a nested four-column grid of that
 * category's topics. getView reuses rows but delegates to the static inflateCate and bindCate,
 * which take an explicit inflater, holder and context instead of adapter state. getView reads back
 * the holder that inflateCate stores as the view's tag, so every view it receives must have come
 * from inflateCate.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Topic;
import com.welvivik.cigar.model.TopicCate;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题分类适配器
 */
public class TopicCateAdapter extends ArrayAdapter<TopicCate> {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private List<TopicCate> topicCates = new ArrayList<TopicCate>();

    public TopicCateAdapter(Activity context, List<TopicCate> objects) {
        super(context, 0, objects);
        topicCates = objects;
        activity = (BaseActivity) context;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TopicCate topicCate = topicCates.get(position);

        if(convertView == null) {
            convertView = inflateCate(inflater, new TopicCateViewHolder());
        }
        TopicCateViewHolder holder = (TopicCateViewHolder) convertView.getTag();
        bindCate(activity, holder, topicCate);
        return convertView;
    }

    public static final View inflateCate(LayoutInflater inflater, TopicCateViewHolder holder) {
        View convertView = inflater.inflate(R.layout.item_topic_cate, null);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.list = (RecyclerView) convertView.findViewById(R.id.list);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * A new layout manager and grid adapter are created on every bind, so a recycled row never
     * keeps the previous category's topics or click handler.
     */
    public static final void bindCate(final Context context, TopicCateViewHolder holder, final TopicCate topicCate) {
        holder.title.setText(topicCate.getName());

        // Any exception during grid setup is caught and dropped, which leaves the row with its
        // title and whatever steps finished before the failure.
        try {
            holder.list.setHasFixedSize(true);
            holder.list.setNestedScrollingEnabled(false);
            GridLayoutManager gm = new GridLayoutManager(context, 4);
            holder.list.setLayoutManager(gm);

            ListTopicCateItemAdapter adapter = new ListTopicCateItemAdapter(context,topicCate.getTopics());
            adapter.setOnItemClickListener(new ListTopicCateItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The grid position indexes the same topics list given to
                    // ListTopicCateItemAdapter, so the tapped cell opens that topic's detail by
                    // its id and name.
                    ActivityNavigator.openTopicDetail(context, ((Topic) topicCate.getTopics().get(position)).getId(), ((Topic) topicCate.getTopics().get(position)).getTopicname());
                }
            });
            holder.list.setAdapter(adapter);

            // With nested scrolling off, the grid's height is set to rows × 90dp, where rows =
            // ceil(count / 4): 9 topics give 3 rows and 270dp, and 8 give 2 rows and 180dp. The
            // context must be an Activity for this cast.
            holder.list.getLayoutParams().height = DisplayUtils.dpToPx((Activity) context, (int) Math.ceil((float) topicCate.getTopics().size() / 4) * 90);
        } catch (Exception e) {
        }
    }

    public static class TopicCateViewHolder {
        public TextView title;
        public RecyclerView list;
    }
}
