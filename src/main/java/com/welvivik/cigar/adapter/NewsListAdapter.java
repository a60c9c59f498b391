/*
 * Renders each Article as a news row with its date, title, comment count, view count and an
 * optional picture. Tapping the row opens the article's detail screen by its id. The picture is
 * sized to half the usable screen width and loaded through Glide with a center crop and rounded
 * corners.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class NewsListAdapter extends ArrayAdapter<Article> {
    public NewsListAdapter(Context context, List<Article> objects) {
        super(context, 0, objects);
        this.articles = objects;
        this.context = context;
    }

    /**
     * Field initializers run before the constructor body, so this empty list is always replaced by
     * the list passed in.
     */
    private List<Article> articles = new ArrayList<>();
    private Context context;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem reads the list given to the superclass, which is the same one stored in
        // articles.
        final Article article = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_news, null);
            NewsViewHolder viewHolder = new NewsViewHolder();
            viewHolder.wrapView = convertView.findViewById(R.id.wrap);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.commentCount = (TextView) convertView.findViewById(R.id.comment);
            viewHolder.viewCount = (TextView) convertView.findViewById(R.id.view);
            viewHolder.picView = (ImageView) convertView.findViewById(R.id.pic);
            convertView.setTag(viewHolder);
        }
        NewsViewHolder holder = (NewsViewHolder) convertView.getTag();
        // The listener is reattached on every bind, so a recycled row opens its current article.
        holder.wrapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openNewsDetailById(context, article.getId());
            }
        });
        holder.dateView.setText(DateTimeUtils.formatTimestamp(context, article.getPosttime()));
        // A count of zero or less shows a fixed label instead of the number; the view count below
        // follows the same rule.
        if (article.getReptimes() > 0) {
            holder.commentCount.setText(String.valueOf(article.getReptimes()));
        } else {
            holder.commentCount.setText("评论");
        }
        if (article.getHits() > 0) {
            holder.viewCount.setText(String.valueOf(article.getHits()));
        } else {
            holder.viewCount.setText("阅读");
        }
        holder.titleView.setText(article.getTitle());

        // Rows without a picture hide the image view. Because rows are recycled, the other branch
        // must make it visible again.
        if (StringUtils.isEmpty(article.getLitpic())) {
            holder.picView.setVisibility(View.GONE);
        } else {
            holder.picView.setVisibility(View.VISIBLE);

            // Height is half of the screen width minus 24dp. For example, on a 1080px screen at
            // density 3, (1080 - 72) / 10 * 5 gives 504. The context must be an Activity for these
            // casts.
            int height = (int) ((DisplayUtils.getScreenWidth((Activity) context) - DisplayUtils.dpToPx((Activity) context, 24)) / 10.f * 5);

            // The view's existing params object is changed in place rather than replaced.
            ViewGroup.LayoutParams layoutParams = holder.picView.getLayoutParams();
            layoutParams.height = height;

            // The image is center-cropped before its corners are rounded with a 4dp radius and no
            // margin. The same drawable serves as both placeholder and error image.
            com.bumptech.glide.Glide.with(context)
                    .load(article.getLitpic())
                    .bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, DisplayUtils.dpToPx((Activity) context, 4), 0))
                    .placeholder(R.drawable.pic_load_round_default)
                    .error(R.drawable.pic_load_round_default)
                    .crossFade()
                    .into(holder.picView);
        }

        return convertView;
    }

    class NewsViewHolder {
        View wrapView;
        TextView dateView;
        TextView titleView;
        TextView commentCount;
        TextView viewCount;
        ImageView picView;
    }
}
