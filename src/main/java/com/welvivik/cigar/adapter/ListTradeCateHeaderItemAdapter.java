/*
 * Shows auction category entries in a RecyclerView followed by one footer row, in one of two
 * display modes. An entry with no price range shows its picture and name. An entry with a price
 * range hides the picture and shows its title. Taps on a row's wrap view go to an optional
 * OnItemClickListener, together with the bound position. The footer sits at position
 * cateLists.size() and receives the views registered through addFooterView each time it is bound.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.model.AuctionCate;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListTradeCateHeaderItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int VIEW_TYPE_ITEM = 0;

    private final static int VIEW_TYPE_FOOTER = 1;



    /**
     * The constructor replaces this with the caller's list reference, not a copy.
     */
    private List<AuctionCate.CateList> cateLists = new ArrayList<>();

    private int layoutRes = R.layout.item_trade_cate_header_item;

    private Context context;

    /**
     * This may be null. It is checked at tap time, so a listener set after binding still receives
     * taps.
     */
    private OnItemClickListener listener;

    private List<View> footerViews = new ArrayList<View>();


    public interface OnItemClickListener
    {

        void onItemClick(View view,int position);

    }

    public ListTradeCateHeaderItemAdapter(Context context, List<AuctionCate.CateList> cateLists){

        this.cateLists = cateLists;
        this.context = context;

    }

    /**
     * The layout must contain the ids wrap, pic and txt, matching the casts in onCreateViewHolder.
     */
    public ListTradeCateHeaderItemAdapter(Context context, List<AuctionCate.CateList> cateLists,int layout){

        this.cateLists = cateLists;
        this.context = context;
        this.layoutRes = layout;

    }


    public static class ItemViewHolder  extends RecyclerView.ViewHolder {

        public ViewGroup container;

        public ImageView picture;

        public TextView title;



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

        // Example: with 4 entries the count is 5, and position 4 is the footer.
        if(position+1 == getItemCount()){

            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_ITEM;
    }


    public int getLayoutRes() {
        return layoutRes;
    }


    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    public int getItemCount() {
        // The +1 slot is the footer, so an empty list still produces one row.
        return cateLists.size()+1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof  ItemViewHolder) {

            // Only positions below cateLists.size() reach this branch, so the index is in range.
            final AuctionCate.CateList data =  cateLists.get(position);
            // The mode is chosen per entry. When StringUtils.isEmpty reports the price range
            // empty, the picture is shown with the name. Otherwise the picture is hidden and the
            // title is shown.
            if(StringUtils.isEmpty(data.getPriceRange())){

                ((ItemViewHolder) holder).picture.setVisibility(View.VISIBLE);
                // There is no placeholder or error image here, so the view shows its current
                // content until the load finishes.
                com.bumptech.glide.Glide.with(context).load(data.getLitpic()).crossFade().into(((ItemViewHolder) holder).picture);

                ((ItemViewHolder) holder).title.setText(data.getName());

                ((ItemViewHolder) holder).title.setTextColor(context.getResources().getColor(R.color.txt_main));
            }else {

                ((ItemViewHolder) holder).picture.setVisibility(View.GONE);
                ((ItemViewHolder) holder).title.setText(data.getTitle());

                ((ItemViewHolder) holder).title.setTextColor(context.getResources().getColor(R.color.txt_main));

            }


            // The listener is replaced on every bind, which keeps recycled rows tied to the
            // position they currently show.
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){

                        // Taps go to the wrap view, but the callback receives the row root and the
                        // position captured at bind time.
                        listener.onItemClick(viewHolder.itemView,position);
                    }
                }
            });
        }else  if(holder instanceof  FooterViewHolder){


            // A View can have only one parent, so each footer view is removed from its old parent
            // before being added here.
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
            // wrap and the other children are looked up by id. A layout missing one of them leaves
            // that field null.
            holder.container = (ViewGroup) v.findViewById(R.id.wrap);
            holder.picture= (ImageView)v.findViewById(R.id.pic);
                holder.title = (TextView) v.findViewById(R.id.txt);



            return holder;

        }else if(viewType==VIEW_TYPE_FOOTER){

            // The footer is an empty container built in code and is filled when it is bound.
            RelativeLayout footerView = new RelativeLayout(this.context);

             return new FooterViewHolder(footerView);
        }


        // Reached only for view types that getItemViewType never returns.
        return null;
    }

    public void setOnItemClickListener (
            ListTradeCateHeaderItemAdapter.OnItemClickListener listener){

        this.listener =listener;

    }

    public void addFooterView(View footerView) {

        // This only adds the view to the list. It appears in the footer the next time that row is
        // bound.
        footerViews.add(footerView);
    }


    public void removeFooterView(View footerView) {

        // This only removes the view from footerViews. Its current parent is not touched here.
        footerViews.remove(footerView);
    }

}
