/*
 * Backs a draggable grid of pictures chosen for a post, with an add tile after the last picture.
 * getCount reports one more cell than there are pictures, and getItemViewType marks that last cell
 * as the add tile. getView binds every cell through one shared layout, whose holder switches
 * between the picture panel and the add panel. The add tile opens MultiImageSelectorActivity for
 * the remaining number of slots, and each picture's remove button deletes it from the list and
 * redraws.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.ui.MultiImageSelectorActivity;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class PublishPicAdapter extends org.askerov.dynamicgrid.BaseDynamicGridAdapter {

    private Context context;
    private List<TagPic> pics = new ArrayList<>();
    /**
     * Upper bound of pictures for the post; 9 unless the four-argument constructor sets another
     * value.
     */
    private int maxCount = 9;

    public boolean isHideAdd() {
        return hideAdd;
    }

    public void setHideAdd(boolean hideAdd) {
    }

    private boolean hideAdd = false;

    public PublishPicAdapter(Context context, List<TagPic> items, int columnCount) {
        super(context, items, columnCount);
        this.context = context;
        this.pics = items;
    }

    public PublishPicAdapter(Context context, List<TagPic> items, int columnCount, int maxCount) {
        super(context, items, columnCount);
        this.maxCount = maxCount;
        this.context = context;
        this.pics = items;
    }

    /**
     * With the add tile shown, 3 pictures give 4 cells.
     */
    @Override
    public int getCount() {
        if (hideAdd) return this.pics.size();

        return this.pics.size() + 1;
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ADD = 1;

    @Override
    public int getItemViewType(int position) {
        // Only the last cell is the add tile: with 4 cells, position 3 is TYPE_ADD and positions 0
        // to 2 are pictures.
        if ((position + 1) == getCount()) {
            return TYPE_ADD;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        PicViewHolder holder;

        // Both cell types use the same layout, so any recycled view can serve either;
        // showAddButton and bindPic each set both panels' visibility.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_publish_item_addpic, null);
            holder = new PicViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PicViewHolder) convertView.getTag();
        }

        if (type == TYPE_ADD) {
            holder.showAddButton();
        } else {
            holder.bindPic((TagPic) getItem(position));
        }

        return convertView;
    }

    private class PicViewHolder {

        private ViewGroup imageWrap;
        private ViewGroup addWrap;
        private ImageView picView;
        private View removeBtn;

        /**
         * Views are found by their tags in the layout; the image view must be the first child of
         * the imgwrap group.
         */
        private PicViewHolder(View view) {
            imageWrap = (ViewGroup) view.findViewWithTag("imgwrap");
            picView = (ImageView) imageWrap.getChildAt(0);
            removeBtn = view.findViewWithTag("remove");
            addWrap = (ViewGroup) view.findViewWithTag("addwrap");
        }

        /**显示添加按钮
         *
         */
        void showAddButton() {
            imageWrap.setVisibility(View.GONE);
            addWrap.setVisibility(View.VISIBLE);

            addWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MultiImageSelectorActivity.class);
                    ArrayList<String> list = new ArrayList<>();
                    //默认选择数据
                    intent.putExtra("selectedPics", list);
                    intent.putExtra("select_count_mode", 1);
                    //最大可选数量控制
                    int max = maxCount;
                    if (pics != null) {
                        max = maxCount - pics.size();
                    }
                    // The remaining slots become the selector's limit; the result returns to the
                    // hosting activity under request code 9, and context must be an Activity for
                    // this cast.
                    intent.putExtra("max_select_count", max);
                    ((Activity) context).startActivityForResult(intent, 9);
                }
            });
        }

        void bindPic(final TagPic tagPic) {
            imageWrap.setVisibility(View.VISIBLE);
            addWrap.setVisibility(View.GONE);
            // A remote url takes precedence; otherwise the minDir path is loaded, and with
            // neither, no load is started for this cell.
            if (tagPic.getUrl() != null) {
                com.bumptech.glide.Glide.with(context).load(tagPic.getUrl()).error(R.drawable.ic_loading_default).placeholder(R.drawable.ic_loading_default).crossFade().centerCrop().into(picView);
            } else if (tagPic.getMinDir() != null) {
                com.bumptech.glide.Glide.with(context).load(tagPic.getMinDir()).error(R.drawable.ic_loading_default).placeholder(R.drawable.ic_loading_default).crossFade().centerCrop().into(picView);
            }

            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // List.remove matches by TagPic's equals; the redraw then recounts the cells,
                    // so the add tile moves up one place.
                    pics.remove(tagPic);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
