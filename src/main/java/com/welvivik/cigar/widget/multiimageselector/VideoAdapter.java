/*
 * Feeds the video picker's grid: an optional record tile at position 0, then one square cell per
 * video showing its duration. setVideos replaces the list and clears the selection,
 * restoreSelection rebuilds the selection from paths, and each change calls notifyDataSetChanged.
 * getView inflates or reuses a cell and has ViewHolder bind it; taps on a cell's check area and
 * picture go to two separate listeners with the adapter position.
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
 * 视频的Adapter
 */
public class VideoAdapter extends BaseAdapter {

    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_VIDEO = 1;
    public List<Video> videos = new ArrayList<>();
    public List<Video> selectedVideos = new ArrayList<>();
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    private OnPicClickListener onPicClickListener;
    private boolean showCamera = true;
    private boolean showSelect = true;
    private Context context;
    private AbsListView.LayoutParams layoutParams;

    public VideoAdapter(Context context, boolean showCamera) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
        layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getCount() {
        // One extra slot for the record tile: 5 videos with the tile shown make 6 cells.
        return showCamera ? videos.size() + 1 : videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (showCamera) {
            return position == 0 ? TYPE_CAMERA : TYPE_VIDEO;
        }
        return TYPE_VIDEO;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Video getItem(int i) {
        // With the tile shown, positions are one ahead of list indexes, and position 0 returns
        // null.
        if (showCamera) {
            if (i == 0) {
                return null;
            }
            return videos.get(i - 1);
        } else {
            return videos.get(i);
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
            // Record cells are never reused; their null tag sends a reused one into the reinflate
            // branch below.
            view.setTag(null);
        } else if (type == TYPE_VIDEO) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_list_image,
                        viewGroup, false);
                holder = new ViewHolder(view);
            } else {
                holder = (ViewHolder) view.getTag();
                // A convert view without a holder is replaced instead of cast.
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
        // The square side subtracts 2 dp, divides by 4, then subtracts 2 dp again. Example: 1080
        // px wide with 2 dp = 6 px gives (1080 - 6) / 4 = 268 after integer division, minus 6 =
        // 262 px. The context must be an Activity for the conversion.
        int screenwidth = NetworkUtils
                .getScreenWidth(context);
        int imageWidth = (screenwidth - DisplayUtils.dpToPx((Activity) context, 2)) /
                4;
        imageWidth = imageWidth - DisplayUtils.dpToPx((Activity) context, 2);
        view.setLayoutParams(layoutParams = new AbsListView.LayoutParams(
                imageWidth, imageWidth));
        return view;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setShowSelect(boolean flag) {
        this.showSelect = flag;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean b) {
        // The same value is ignored; a change shifts positions, so the grid redraws.
        if (showCamera == b) {
            return;
        }

        showCamera = b;
        notifyDataSetChanged();
    }

    public interface OnPicClickListener {
        void onPicClick(View v, int position);
    }

    public void setOnPicClickListener(VideoAdapter.OnPicClickListener listener) {
        this.onPicClickListener = listener;
    }

    /**
     * Matching uses Video.equals, that is, path ignoring case.
     */
    public void toggleSelection(Video image) {
        if (selectedVideos.contains(image)) {
            selectedVideos.remove(image);
        } else {
            selectedVideos.add(image);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedVideos.clear();
        notifyDataSetChanged();
    }

    /**
     * Paths with no matching video in the current list are skipped, so call this after setVideos.
     * Here the redraw depends on the video list being non-empty, not on the selection.
     */
    public void restoreSelection(ArrayList<String> videos) {
        for (String path : videos) {
            Video image = findVideo(path);
            if (image != null) {
                selectedVideos.add(image);
            }
        }

        if (this.videos.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * 通过图片路径找到已选的图片
     *
     * @param path
     * @return
     */
    private Video findVideo(String path) {
        // Returns the first video whose path matches ignoring case, or null.
        if (this.videos != null && this.videos.size() > 0) {
            for (Video image : this.videos) {
                if (image.path.equalsIgnoreCase(path)) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * The selection is cleared first since it points at old entries. A non-empty list is kept by
     * reference; null or empty clears the current list in place.
     */
    public void setVideos(List<Video> videos) {
        selectedVideos.clear();
        if (videos != null && videos.size() > 0) {
            this.videos = videos;
        } else {
            this.videos.clear();
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        private ImageView image;
        private ViewGroup checkButton;
        private TextView checkmark;
        private TextView date;

        /**
         * Also finds the date label, used here for the duration, and stores the holder as the
         * view's tag.
         */
        ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            checkmark = (TextView) view.findViewById(R.id.checkmark);
            checkButton = (ViewGroup) view
                    .findViewById(R.id.btncheck);
            date = (TextView) view.findViewById(R.id.date);
            view.setTag(this);
        }

        void bind(final Video data, final int position) {
            // Null is the record tile.
            if (data == null) {
                return;
            }
            if (showSelect) {
                checkmark.setVisibility(View.VISIBLE);
                // A selected video shows its 1-based order in selectedVideos, e.g. the second one
                // picked shows "2".
                if (selectedVideos.contains(data)) {
                    checkmark.setBackgroundResource(R.drawable.img_select_check_cur);
                    checkmark.setText("" + (selectedVideos.indexOf(data) + 1));
                } else {
                    checkmark.setText("");
                    checkmark.setBackgroundResource(R.drawable.img_select_check);
                }
            } else {
                checkmark.setVisibility(View.GONE);
            }

            // The check area reports to onItemClickListener; both listeners get the tapped view
            // and the adapter position.
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(checkmark, position);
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
            date.setVisibility(View.VISIBLE);
            // time is in milliseconds and is shown as seconds with one decimal, e.g. 12,340 ms
            // becomes "12.3" plus the seconds suffix; the number format follows the default
            // locale.
            float f_time = (float) (data.time / 1000.0f);
            date.setText(String.format("%.1f", f_time) + "秒");

            // Glide is given the video file's own path, not localPic.
            Glide.with(context).load(imageFile.toString())
                    .centerCrop().placeholder(R.drawable.ic_loading_default)
                    .dontAnimate().into(image);

        }
    }

    /**
     * Fired by taps on a cell's check area; the fragment maps the position back with getItem.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
