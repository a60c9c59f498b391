/*
 * Feeds a grid of local images, optionally preceded by a camera tile at position 0, and tracks
 * which images are selected. setImages replaces the list, toggleSelection or restoreSelection
 * builds the selection, and each change calls notifyDataSetChanged so getView redraws. getView
 * builds or recycles a cell, binds it through ViewHolder and sizes it to a square quarter of the
 * screen width. ViewHolder forwards taps on the check area and on the picture to the two
 * listeners, with the adapter position.
 */
package com.welvivik.cigar.widget.multiimageselector;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.yzl.ciger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片Adapter
 */
public class ImageAdapter extends BaseAdapter {


    /**
     * View type ids; getViewTypeCount reports two so the grid recycles camera and image cells
     * separately.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_IMAGE = 1;
    public List<Image> images = new ArrayList<>();
    public List<Image> selectedImages = new ArrayList<>();
    private LayoutInflater inflater;
    private OnCheckClickListener onCheckClickListener;
    private OnPicClickListener onPicClickListener;
    private boolean showCamera = true;
    private boolean showSelect = true;
    private Context context;
    private AbsListView.LayoutParams layoutParams;

    public ImageAdapter(Context context,
                        boolean showCamera) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
        layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);

    }

    @Override
    public int getCount() {
        // The camera tile adds one slot, so 10 images with the camera shown make 11 cells.
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (showCamera) {
            return position == 0 ? TYPE_CAMERA : TYPE_IMAGE;
        }
        return TYPE_IMAGE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @Override
    public Image getItem(int i) {
        // With the camera shown, positions are shifted by one: position 0 is the camera and yields
        // null, and position 3 maps to images index 2.
        if (showCamera) {
            if (i == 0) {
                return null;
            }
            return images.get(i - 1);
        } else {
            return images.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {


        int type = getItemViewType(i);
        if (type == TYPE_CAMERA) {
            view = inflater.inflate(R.layout.item_list_camera, viewGroup,
                    false);
            // Camera cells are inflated anew each time and carry a null tag, so a camera view
            // handed back for an image slot is caught by the null-tag check below and reinflated.
            view.setTag(null);
        } else if (type == TYPE_IMAGE) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_list_image,
                        viewGroup, false);
                holder = new ViewHolder(view);
            } else {
                holder = (ViewHolder) view.getTag();
                if (holder == null) {
                    view = inflater.inflate(R.layout.item_list_image,
                            viewGroup, false);
                    holder = new ViewHolder(view);
                }
            }
            if (holder != null) {
                holder.bind(getItem(i), i);
            }
        }
        // Every cell, the camera included, becomes a square for four columns with five 5 dp gaps.
        // Example: 1080 px wide with 5 dp = 15 px gives (1080 - 75) / 4 = 251 px per side. The
        // cast needs the context to be an Activity.
        int screenwidth =
                NetworkUtils.getScreenWidth(context);
        int imageWidth = (screenwidth - DisplayUtils.dpToPx((Activity) context, 5) * 5)
                / 4;
        view.setLayoutParams(layoutParams = new AbsListView.LayoutParams(
                imageWidth, imageWidth));

        return view;
    }

    public void setOnCheckClickListener(OnCheckClickListener listener) {
        this.onCheckClickListener = listener;
    }

    public void setShowSelect(boolean flag) {
        this.showSelect = flag;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean b) {
        // Setting the current value does nothing; a real change shifts every position by one, so
        // the grid must redraw.
        if (showCamera == b) {
            return;
        }

        showCamera = b;
        notifyDataSetChanged();
    }

    public interface OnPicClickListener {
        void onPicClick(View v, int position);
    }

    public void setOnPicClickListener(
            ImageAdapter.OnPicClickListener listener) {
        this.onPicClickListener = listener;
    }

    public List<Image> getSelectedImages() {
        return selectedImages;
    }

    public void setSelectedImages(List<Image> selectedImages) {
        this.selectedImages = selectedImages;
    }

    /**
     * Membership uses Image.equals, so a different Image object with the same path counts as
     * selected.
     */
    public void toggleSelection(Image image) {
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedImages.clear();
        notifyDataSetChanged();
    }

    /**
     * Maps each saved path to an Image in the current list, ignoring case, and skips paths with no
     * match, so it must run after setImages. Matches are appended in the given order, which
     * becomes the checkmark numbering.
     */
    public void restoreSelection(ArrayList<String> images) {
        for (String path : images) {
            Image image = findImage(path);
            if (image != null) {
                selectedImages.add(image);
            }
        }

        // Redraws only when the selection ends up non-empty.
        if (selectedImages.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * 通过图片路径找到已选的图片
     *
     * @param path
     * @return
     */
    private Image findImage(String path) {
        if (this.images != null && this.images.size() > 0) {
            for (Image image : this.images) {
                if (image.path.equalsIgnoreCase(path)) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * The selection is cleared first because it refers to the old list. A non-empty list is kept
     * by reference, so later changes to it show in the grid; null or empty empties the current
     * list in place.
     */
    public void setImages(List<Image> images) {
        selectedImages.clear();
        if (images != null && images.size() > 0) {
            this.images = images;
        } else {
            this.images.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 主要作用:引用布局中的图片控件和单选框控件
     */
    class ViewHolder {

        private ImageView image;
        private ViewGroup checkButton;
        private TextView checkmark;

        /**
         * Looks the child views up once and stores the holder as the view's tag so getView can
         * reuse it.
         */
        ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            checkmark = (TextView) view.findViewById(R.id.checkmark);
            checkButton = (ViewGroup) view
                    .findViewById(R.id.btncheck);
            view.setTag(this);

        }

        void bind(final Image data, final int position) {
            // Null arrives for the camera position, which has no image.
            if (data == null) {
                return;
            }
            if (showSelect) {
                checkmark.setVisibility(View.VISIBLE);
                // The number is the image's 1-based place in selectedImages, so the third image
                // picked shows "3"; removing an earlier one renumbers the rest on the next redraw.
                if (selectedImages.contains(data)) {
                    checkmark.setBackgroundResource(R.drawable.img_select_check_cur);
                    checkmark.setText(""
                            + (selectedImages.indexOf(data) + 1));
                } else {
                    checkmark.setText("");
                    checkmark.setBackgroundResource(R.drawable.img_select_check);
                }
            } else {
                checkmark.setVisibility(View.GONE);
            }

            // Listeners are set on each bind so they capture the current position; it is the
            // adapter position, camera slot included, so receivers map it back with getItem.
            checkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onCheckClickListener != null) {
                        onCheckClickListener.onCheckClick(checkmark,
                                position);
                    }
                }
            });


            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mView) {
                    if (onPicClickListener != null) {
                        onPicClickListener.onPicClick(image, position);
                    }
                }
            });

            File imageFile = new File(data.path);
            // Loads the file at data.path cropped to fill the square, with a placeholder while
            // loading and no fade-in.
            Glide
                    .with(context)
                    .load(imageFile.toString())
                    .centerCrop()
                    .placeholder(R.drawable.ic_loading_default)
                    .dontAnimate()
                    .into(image);



        }

    }

    public interface OnCheckClickListener {
        void onCheckClick(View v, int position);
    }


}
