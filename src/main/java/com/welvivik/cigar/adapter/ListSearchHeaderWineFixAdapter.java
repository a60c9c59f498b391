/*
 * Binds a list of Cigar records to a RecyclerView as picture rows, and always adds one footer row
 * after the last cigar. getItemCount reports the list size plus one, and getItemViewType marks the
 * final position as the footer. onCreateViewHolder then builds either an inflated item row or an
 * empty RelativeLayout, and onBindViewHolder fills it. Item rows load the cigar's picture with
 * Glide and open the cigar detail screen when tapped. Views registered through addFooterView are
 * kept in a shared list and are moved into the footer container each time the footer is bound.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvivik.cigar.model.Cigar;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListSearchHeaderWineFixAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int VIEW_TYPE_ITEM = 0;

    private final static int VIEW_TYPE_FOOTER = 1;

    /**
     * The constructor replaces this with the caller's list reference, so later edits to that list
     * change what the adapter reports. RecyclerView only re-reads the data when it is notified.
     */
    private List<Cigar> cigars = new ArrayList<>();

    private Context context;




    /**
     * Views added here are placed in the footer container in the order they were added, on every
     * footer bind.
     */
    private List<View> footerViews = new ArrayList<View>();


    /**
     * This is read only in onCreateViewHolder, so setLayoutRes affects rows created after the
     * call, not rows that already exist.
     */
    private int layoutRes = R.layout.item_search_header_wine;


    public ListSearchHeaderWineFixAdapter(Context context,List<Cigar> cigars){

        this.cigars = cigars;
        this.context = context;

    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout wrapper;
        public ImageView picture;


        public ItemViewHolder(View itemView) {
            super(itemView);

           }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;

        public FooterViewHolder(View itemView) {
            super(itemView);
            this.container = (RelativeLayout)itemView;
        }
    }


    @Override
    public int getItemViewType(int position) {

        // The footer is always the last position. With 3 cigars the count is 4, so positions 0 to
        // 2 are items and position 3 is the footer. With an empty list the count is 1 and position
        // 0 is the footer.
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
        // The extra slot is the footer, so the count is never below 1.
        return cigars.size()+1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof  ItemViewHolder){

            // Only positions before the last one get an ItemViewHolder, so position is always a
            // valid index into cigars here.
            final Cigar cigar = cigars.get(position);
            final ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
            // The default loading drawable is shown while the image loads and also when the load
            // fails.
            com.bumptech.glide.Glide.with(context).load(cigar.getLitpic()).centerCrop().crossFade().placeholder(R.drawable.ic_loading_default).error(R.drawable.ic_loading_default).into(itemViewHolder.picture);
            ((ItemViewHolder) holder).wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The cigar is captured when the row is bound. Each rebind sets a new
                    // listener, so a recycled row opens the cigar it currently shows.
                    ActivityNavigator.openCigarDetailById(context,cigar.getId());
                }
            });
        }else  if(holder instanceof FooterViewHolder){


            for(View v:footerViews){

                // A View can have only one parent, and addView throws IllegalStateException for a
                // child that is still attached. Each footer view is therefore detached from its
                // previous container first.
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

            // No root is passed, so the inflated row is not attached to the RecyclerView here.
            // RecyclerView attaches it itself later.
            View v = View.inflate(parent.getContext(),layoutRes,null);

            ItemViewHolder holder = new ItemViewHolder(v);
            holder.wrapper = (RelativeLayout)v.findViewById(R.id.wrap);
            holder.picture= (ImageView)v.findViewById(R.id.pic);


            return holder;

        }else if(viewType==VIEW_TYPE_FOOTER){

            // The footer is an empty container built in code. All of its content comes from
            // footerViews during binding.
            RelativeLayout footerView = new RelativeLayout(context);

             return new FooterViewHolder(footerView);
        }


        // getItemViewType only returns the two handled types, so this line is reached only for any
        // other value.
        return null;
    }




    public void addFooterView(View footerView) {

        // This only updates the list. The view appears in the footer the next time the footer row
        // is bound.
        footerViews.add(footerView);
    }


    public void removeFooterView(View footerView) {

        // This only drops the view from footerViews. It does not detach the view from the
        // container it is currently in.
        footerViews.remove(footerView);
    }

}
