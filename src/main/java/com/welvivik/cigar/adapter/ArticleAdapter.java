/*
 * Binds a list of trade articles to rows that show a title, prices, a VIP tag, a sale status and a
 * picture, and opens the article's detail screen on tap. The server time given to setServerTime is
 * copied into each article. Each row then compares its start time against that copy to choose
 * between a start label and a blank. Articles added after the call do not receive the time until
 * it is called again.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends ArrayAdapter<Article> {
    /**
     * This is the same list instance that backs the ArrayAdapter, so setServerTime reaches exactly
     * the items that getView shows.
     */
    private List<Article> articles = new ArrayList<Article>();
    private Context context;
    private long serverTime;


    public ArticleAdapter(Context context, List<Article> list) {
        super(context, 0, list);
        this.articles = list;
        this.context = context;

    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
        for(Article article : articles) {
            article.setServerTime(serverTime);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Article article = getItem(position);
        // A new row is inflated only when no recycled view is offered. Its children are looked up
        // once and kept in a holder on the view's tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_list_trade, null);
            ArticleViewHolder holder = new ArticleViewHolder();
            holder.wrap = convertView.findViewById(R.id.wrap);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.vipTag = convertView.findViewById(R.id.cws);
            holder.pic = (ImageView) convertView.findViewById(R.id.pic);
            holder.picWrap = convertView.findViewById(R.id.pic_wrap);
            holder.picCover = convertView.findViewById(R.id.pic_cover);
            holder.priceAverage = (TextView) convertView.findViewById(R.id.price_average);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(holder);
        }
        ArticleViewHolder holder = (ArticleViewHolder) convertView.getTag();
        holder.vipTag.setVisibility(article.getVip_price() > 0 ? View.VISIBLE : View.GONE);
        // The click listener is replaced on every bind because a recycled row may have belonged to
        // a different article.
        holder.wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openTradeDetailById(context, article.getId());
            }
        });
        holder.title.setText(article.getTitle());
        holder.price.setText("￥" + SpanUtils.formatFloat(article.getPrice()));
        holder.priceAverage.setText("零售价￥" + SpanUtils.formatFloat(article.getPriceAverage()));
        // setFlags replaces the paint's flags with strike-through plus anti-aliasing, so the
        // retail price is drawn crossed out.
        holder.priceAverage.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // A stock count of zero or less counts as sold out: the label is red, the price grey, and
        // the cover is shown over the picture.
        if (article.getGoods_num() <= 0) {
            holder.time.setText("已售空");
            holder.time.setTextColor(this.context.getResources().getColor(R.color.list_red));
            holder.price.setTextColor(this.context.getResources().getColor(R.color.color_999999));
            holder.picCover.setVisibility(View.VISIBLE);


        } else {
            holder.time.setTextColor(this.context.getResources().getColor(R.color.color_999999));
            // A start time earlier than the server time means the sale has begun, so the label is
            // cleared. Otherwise it shows the start as month, day and hour followed by 开始.
            if (article.getStarttime() < article.getServerTime()) {
                holder.time.setText("");
            } else {
                holder.time.setText(DateTimeUtils.formatWithPattern(article.getStarttime(), "MM月dd日HH时") + "开始");
            }
            holder.price.setTextColor(this.context.getResources().getColor(R.color.list_red));
            holder.picCover.setVisibility(View.GONE);
        }

        // The context must be an Activity for the screen-width lookup. The picture box spans the
        // full width and is half as high: e.g. 1080 wide gives 540 high.
        int width = DisplayUtils.getScreenWidth((Activity) context);
        holder.picWrap.getLayoutParams().width = width;
        holder.picWrap.getLayoutParams().height = (int) (width * 0.5);
        com.bumptech.glide.Glide.with(this.context).load(article.getLitpic()).centerCrop().placeholder(R.drawable.ic_loading_default).error(R.drawable.ic_loading_default).crossFade().into(holder.pic);
        return convertView;
    }

    class ArticleViewHolder {
        View wrap;
        TextView time;
        TextView title;
        TextView priceAverage;
        TextView price;
        View vipTag;
        ImageView pic;
        View picWrap;
        View picCover;
    }
}
