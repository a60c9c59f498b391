/*
 * Renders each cigar in a list row with a keyword-highlighted title, the post time, an area tag
 * and a thumbnail. Two optional modes change the row. Rank mode replaces the date with a position
 * badge, and date mode adds a day header above the first row of each day. Both modes work out the
 * row's place from the adapter's own backing list. A tap on a row goes through a replaceable
 * listener, which by default opens the cigar's detail page.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.cigar.model.Cigar;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.FixTouchConsumeTextView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class CigarAdapter2 extends ArrayAdapter<Cigar> {
    /**
     * Kept for inflation, resources and navigation; the anonymous default listener also reads it
     * when a row is tapped.
     */
    private Context context;
    /**
     * The same list handed to the superclass, so indexOf here matches the positions the adapter
     * shows.
     */
    private List<Cigar> cigars = new ArrayList<>();
    /**
     * Passed to the span builder so matching text in titles is marked; only the keyword
     * constructors change the empty default.
     */
    private String keyword = "";
    private boolean showDate = false;
    private boolean showRank = false;
    /**
     * Default tap action opens the detail page by id; setClickListener replaces it, and setting
     * null makes rows ignore taps.
     */
    private CigarAdapter2.OnCigarClickListener clickListener = new CigarAdapter2.OnCigarClickListener() {
        @Override
        public void onCigarClick(Cigar cigar) {
            ActivityNavigator.openCigarDetailById(context, cigar.getId());
        }
    };

    public CigarAdapter2(Context context, List<Cigar> cigars) {
        super(context, 0, cigars);
        this.cigars = cigars;
        this.context = context;
    }


    /**
     * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class CigarViewHolder {
        View wrap;
        FixTouchConsumeTextView title;
        TextView itemSetTitle;
        TextView date;
        TextView tag;
        TextView flag;
        ImageView pic;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Cigar cigar = getItem(position);
        // Only a freshly inflated row builds a holder; a recycled convertView already carries one
        // in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_cigar_v2, null);
            CigarViewHolder viewHolder = new CigarViewHolder();
            viewHolder.wrap = convertView.findViewById(R.id.wrap);
            viewHolder.title = (FixTouchConsumeTextView)convertView.findViewById(R.id.title);
            viewHolder.tag = (TextView)convertView.findViewById(R.id.tag);
            viewHolder.date = (TextView)convertView.findViewById(R.id.date);
            viewHolder.flag =(TextView)convertView.findViewById(R.id.flag);
            viewHolder.itemSetTitle = (TextView)convertView.findViewById(R.id.item_set_title);
            viewHolder.pic = (ImageView)convertView.findViewById(R.id.pic);
            convertView.setTag(viewHolder);
        }

        CigarViewHolder holder = (CigarViewHolder) convertView.getTag();
        // The listener is reset on every bind, so a recycled row fires for the cigar it now shows,
        // not the one it showed before.
        holder.wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)  clickListener.onCigarClick(cigar);
            }
        });

        // An empty title is set to "" explicitly, or a recycled row would keep the previous
        // cigar's title.
        if (!StringUtils.isEmpty(cigar.getTitle())) {
            holder.title.setText(SpanUtils.buildSingleMentionText(context, cigar.getTitle(), keyword, holder.title.getTextSize()));
            holder.title.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
        } else {
            holder.title.setText("");
        }

        holder.date.setText(DateTimeUtils.formatDateMinute(cigar.getPosttime()));
        holder.tag.setText(cigar.getArea());
        // The tag is hidden when the area is empty, so no blank tag takes up space.
        holder.tag.setVisibility(StringUtils.isEmpty(cigar.getArea()) ? View.GONE :View.VISIBLE);

        // Visibility is forced back on each bind, and Glide shows the loading drawable both while
        // loading and on failure.
        holder.pic.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(context)
                .load(cigar.getLitpic())
                .centerCrop()
                .placeholder(R.drawable.ic_loading_default)
                .error(R.drawable.ic_loading_default)
                .crossFade()
                .into(holder.pic);

        //显示排名
        if (showRank) {
            // The date is hidden in rank mode because the flag badge takes its place.
            holder.date.setVisibility(View.GONE);
            holder.flag.setVisibility(View.VISIBLE);
            holder.flag.setText(cigars.indexOf(cigar)+1+ "");
            // List index 0..2 gets a medal drawable and no text; for example, index 0 shows rank_1
            // with empty text.
            if (cigars.indexOf(cigar) <= 2) {
                holder.flag.setText("");
                switch (cigars.indexOf(cigar)) {
                    case 0:
                        holder.flag.setBackground(context.getResources().getDrawable(R.drawable.rank_1));
                        break;
                    case 1:
                        holder.flag.setBackground(context.getResources().getDrawable(R.drawable.rank_2));
                        break;
                    case 2:
                        holder.flag.setBackground(context.getResources().getDrawable(R.drawable.rank_3));
                        break;
                    default:
                        break;
                }
            } else {
                // The background is cleared because a recycled row may still hold a medal; for
                // example, index 5 shows plain text "6".
                holder.flag.setBackground(null);
                holder.flag.setText(cigars.indexOf(cigar)+1+ "");
            }
        } else {
            // Both views are reset outside rank mode, so a row recycled from rank mode loses its
            // badge.
            holder.date.setVisibility(View.VISIBLE);
            holder.flag.setVisibility(View.GONE);
        }


        // 显示日期分隔条
        if (showDate) {
            int position_in_list = cigars.indexOf(cigar);
            // A header shows on the first item or when the day label differs from the previous
            // item's. For days A, A, B, headers appear on the first and third rows.
            if (position_in_list == 0 || !DateTimeUtils.formatDayLabel(cigar.getDate()).equals(DateTimeUtils.formatDayLabel(cigars.get(position_in_list - 1).getDate()))) {
                holder.itemSetTitle.setVisibility(View.VISIBLE);
                holder.itemSetTitle.setText(DateTimeUtils.formatDayLabel(cigar.getDate()));
            } else {
                holder.itemSetTitle.setVisibility(View.GONE);
            }
        } else {
            // Explicitly hidden so that recycled rows never keep a header when date mode is off.
            holder.itemSetTitle.setVisibility(View.GONE);
        }
        return convertView;
    }

    public boolean isShowRank() {
        return showRank;
    }

    /**
     * Only read on the next getView, so callers must refresh the list for the change to show.
     */
    public void setShowRank(boolean showRank) {
        this.showRank = showRank;
    }

    public void setClickListener(CigarAdapter2.OnCigarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnCigarClickListener {
        void onCigarClick(Cigar cigar);
    }

    /**
     * Same as the two-argument constructor, but titles get the keyword marked.
     */
    public CigarAdapter2(Context context, List<Cigar> cigars, String keyword) {
        super(context, 0, cigars);
        this.cigars = cigars;
        this.context = context;
        this.keyword = keyword;
    }

    /**
     * Also turns on the per-day headers.
     */
    public CigarAdapter2(Context context, List<Cigar> cigars, String keyword, boolean showDate) {
        super(context, 0, cigars);
        this.cigars = cigars;
        this.context = context;
        this.keyword = keyword;
        this.showDate = showDate;
    }

    /**
     * Sets every option at once; rank and date modes can both be on together.
     */
    public CigarAdapter2(Context context, List<Cigar> cigars, String keyword, boolean showDate, boolean showRank) {
        super(context, 0, cigars);
        this.cigars = cigars;
        this.context = context;
        this.keyword = keyword;
        this.showDate = showDate;
        this.showRank = showRank;
    }

}
