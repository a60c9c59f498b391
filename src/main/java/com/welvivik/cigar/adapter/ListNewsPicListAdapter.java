/*
 * Shows a set of square picture cells for a list of image URLs, followed by one footer row.
 * bindPic sizes each cell from the screen width and the total picture count: a single picture gets
 * a half-width cell, and any other count gets third-width cells. It then loads the image
 * center-cropped. Taps on a cell are forwarded, with the cell's position, to the listener set
 * through setItemClickListener. The context must be an Activity because every size is computed
 * through it.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListNewsPicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int viewTypeItem = 0;
    private static final int viewTypeFooter = 1;
    /**
     * Optional; taps are ignored while it is null.
     */
    private ItemClickListener itemClickListener;
    private int layoutRes = R.layout.item_news_piclist;
    private List<String> pics = new ArrayList();
    private List<View> footerViews = new ArrayList<>();
    private Context context;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup wrap;
        public ImageView pic;
        public ViewGroup root;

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

    public interface ItemClickListener {
        void onItemClick(View view, int i);
    }

    public ListNewsPicListAdapter(Context context2, List<String> pics2) {
        this.pics = pics2;
        this.context = context2;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the final position. 4 pictures give a count of 5, with the footer at
        // position 4.
        return position + 1 == getItemCount() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return this.pics.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // layoutRes is read at creation, so setLayoutRes affects only rows created after the
            // call.
            View rootView = View.inflate(parent.getContext(), this.layoutRes, null);
            ItemViewHolder holder = new ItemViewHolder(rootView);
            holder.root = (ViewGroup) rootView;
            // bindPic casts this view to LinearLayout, so the layout's wrap view must be a
            // LinearLayout.
            holder.wrap = (ViewGroup) rootView.findViewById(R.id.wrap);
            holder.pic = (ImageView) rootView.findViewById(R.id.pic);
            return holder;
        } else if (viewType != 1) {
            return null;
        } else {
            return new FooterViewHolder(new RelativeLayout(this.context));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        if (viewHolder instanceof ItemViewHolder) {
            String pic = this.pics.get(i);
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            bindPic(pic, holder.wrap, holder.pic, i);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ListNewsPicListAdapter.this.itemClickListener != null) {
                        // Passes the row's itemView and the position i that this bind received.
                        ListNewsPicListAdapter.this.itemClickListener.onItemClick(((ItemViewHolder) viewHolder).itemView, i);
                    }
                }
            });
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
            for (View footerView : this.footerViews) {
                // Detaching first is needed because a View that has a parent cannot be added to
                // another; addView throws.
                ViewGroup parent = (ViewGroup) footerView.getParent();
                if (parent != null) {
                    parent.removeView(footerView);
                }
                footerViewHolder.footerContainer.addView(footerView);
            }
        }
    }

    public void addFooterView(View footerView) {
        this.footerViews.add(footerView);
    }

    public void removeFooterView(View footerView) {
        this.footerViews.remove(footerView);
    }

    public void setItemClickListener(ItemClickListener itemClickListener2) {
        this.itemClickListener = itemClickListener2;
    }

    public List<String> getPics() {
        return this.pics;
    }

    /**
     * Only swaps the reference and does not notify the adapter. bindPic's sizing reads the new
     * list on the next bind.
     */
    public void setPics(List<String> pics2) {
        this.pics = pics2;
    }

    public int getLayoutRes() {
        return this.layoutRes;
    }

    public void setLayoutRes(int layoutRes2) {
        this.layoutRes = layoutRes2;
    }

    public ListNewsPicListAdapter(Context context2, List<String> pics2, int layoutRes2) {
        this.pics = pics2;
        this.context = context2;
        this.layoutRes = layoutRes2;
    }

    public void bindPic(final String pic, ViewGroup wrap, ImageView imageView, final int i) {
        // The available width is the screen width minus 30 dp, and dw is a 5 dp gap. If dpToPx
        // returns 90 and 15 pixels on a 1080-pixel screen, parentW is 990.
        int parentW = DisplayUtils.getScreenWidth((Activity) this.context) - DisplayUtils.dpToPx((Activity) this.context, 30);
        int dw = DisplayUtils.dpToPx((Activity) this.context, 5);
        int imgW = parentW;
        int wrapW = parentW;
        // A single picture gets a half-width cell. With the numbers above, wrapW is 495 and imgW
        // is (990 - 15) / 2 = 487.
        if (this.pics.size() == 1) {
            wrapW = parentW / 2;
            imgW = (parentW - dw) / 2;
            // For any index that is not negative, one of these tests is true, so the wrap is
            // centered whatever the position.
            if (this.pics.indexOf(pic) % 2 == 0) {
                ((LinearLayout) wrap).setGravity(Gravity.CENTER);
            } else if ((this.pics.indexOf(pic) - 1) % 2 == 0) {
                ((LinearLayout) wrap).setGravity(Gravity.CENTER);
            }
        } else if (this.pics.size() == 2 || this.pics.size() == 4) {
            // Two or four pictures use third-width cells. With the numbers above, wrapW is 330 and
            // imgW is (990 - 30) / 3 = 320.
            wrapW = parentW / 3;
            imgW = (parentW - (dw * 2)) / 3;
            if (this.pics.indexOf(pic) % 2 == 0) {
                ((LinearLayout) wrap).setGravity(Gravity.CENTER);
            } else if ((this.pics.indexOf(pic) - 1) % 2 == 0) {
                ((LinearLayout) wrap).setGravity(Gravity.CENTER);
            }
        } else if (this.pics.size() > 1) {
            // Three pictures, and five or more, use the same third-width sizes. A size of 0 never
            // reaches bindPic, because there is then no item row to bind.
            wrapW = parentW / 3;
            imgW = (parentW - (dw * 2)) / 3;
            if (this.pics.indexOf(pic) % 3 == 0) {
                ((LinearLayout) wrap).setGravity(Gravity.CENTER);
            } else if ((this.pics.indexOf(pic) - 1) % 3 == 0) {
                ((LinearLayout) wrap).setGravity(Gravity.CENTER);
            } else if ((this.pics.indexOf(pic) - 2) % 3 == 0) {
                ((LinearLayout) wrap).setGravity(Gravity.CENTER);
            }
        }
        // The image and the wrap each get equal width and height, giving square cells. The wrap's
        // extra width is left as space around the centered image.
        imageView.getLayoutParams().width = imgW;
        imageView.getLayoutParams().height = imgW;
        wrap.getLayoutParams().width = wrapW;
        wrap.getLayoutParams().height = wrapW;
        // The same drawable serves as placeholder and error image, so a failed load looks like a
        // pending one.
        com.bumptech.glide.Glide.with(this.context).load(pic).placeholder(R.drawable.ic_loading_default).error(R.drawable.ic_loading_default).crossFade().centerCrop().into(imageView);
    }
}
