/*
 * Lists device videos shorter than 30 seconds in a grid, optionally led by a record tile, and
 * reports the tapped video to the host activity. Once the activity exists, the loader callbacks
 * query MediaStore, look up each video's thumbnail, filter by duration and hand the list to
 * VideoAdapter, then reapply the paths passed in the arguments. A tap on the record tile starts a
 * capture intent whose result returns through onActivityResult; a tap on a video goes through
 * selectSingleVideo to the host's SelectionCallback. The host needs to implement SelectionCallback
 * to get results and be a MultiImageSelectorActivity for the submit button.
 */
package com.welvivik.cigar.widget.multiimageselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivik.cigar.ui.MultiImageSelectorActivity;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.yzl.ciger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 多选视频页面
 */
public class MultiVideoSelectorFragment extends Fragment {

    /**
     * SHOW_CAMERA is read in onViewCreated and defaults to true when absent.
     */
    public static final String SHOW_CAMERA = "show_camera";
    public static final String DEFAULT_RESULT = "default_result";
    private static final String TAG = "MultiImageSelector";
    /**
     * Ids handled by onCreateLoader: LOADER_ALL loads every video and LOADER_CATEGORY filters by a
     * path. LOADER_ID_DEFAULT equals LOADER_ALL, so the initial load covers all videos.
     */
    private static final int LOADER_ALL = 0;
    private static final int LOADER_CATEGORY = 1;
    public static final int LOADER_ID_DEFAULT = 0;
    /**
     * Matched in onActivityResult for the capture intent.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_PREVIEW = 101;
    public VideoAdapter adapter;
    private File cameraFile;
    /**
     * Paths to preselect, taken from the "selectedPics" argument; it becomes null when that
     * argument is missing, so each use checks for null.
     */
    private ArrayList<String> selectedPics = new ArrayList<>();
    private boolean showCamera = false;
    private GridView gridView;
    private LinearLayout submitButton;
    private View footer;
    private TextView submitNumText;
    /**
     * The host activity when it implements SelectionCallback; otherwise null, and results are
     * dropped.
     */
    private SelectionCallback callback;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the activity's loader manager, so the loader and its cursor belong to the activity;
        // initLoader reuses an existing loader with id 0 instead of querying again.
        getActivity().getSupportLoaderManager().initLoader(LOADER_ID_DEFAULT, null,
                loaderCallbacks);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                if (cameraFile != null && callback != null) {
                    getActivity().sendBroadcast(
                            new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://"
                                            + cameraFile.getAbsolutePath())));
                    callback.onCameraShot(cameraFile);
                }
            } else {
                // A cancelled or failed capture leaves the file unused, so it is removed if it
                // exists.
                if (cameraFile != null && cameraFile.exists()) {
                    cameraFile.delete();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement SelectionCallback makes the cast throw; the exception is
        // swallowed and callback stays null.
        try {
            // 这段代码是使用该fragment的activity必须实现SelectionCallback这个interface。
            callback = (SelectionCallback) context;
        } catch (Exception e) {
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs; the view is not rebuilt here.
        Log.d(TAG, "on change");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_image,
                container, false);
    }

    @Override
    public void onViewCreated(View view,
                              @Nullable Bundle savedInstanceState) {
        // The arguments bundle is read without a null check, so it must be set before the fragment
        // is shown.
        super.onViewCreated(view, savedInstanceState);
        // get arguments we need to setup fragment like showCamera and
        // selectedPics
        selectedPics = getArguments().getStringArrayList("selectedPics");
        showCamera = getArguments().getBoolean(SHOW_CAMERA, true);
        adapter = new VideoAdapter(getActivity(), showCamera);
        // Checkmarks are hidden, so a tap picks one video at once instead of toggling a selection.
        adapter.setShowSelect(false);
        footer = view.findViewById(R.id.footer);
        submitButton = (LinearLayout) view
                .findViewById(R.id.submit_btn);
        submitNumText = (TextView) view
                .findViewById(R.id.submit_num);
        // Shows the number of preselected paths, or 0 when none were passed.
        if (selectedPics != null) {
            submitNumText.setText(String.valueOf(selectedPics.size()));
        } else {
            submitNumText.setText(String.valueOf(0));
        }
        // The tap handler casts the host to MultiImageSelectorActivity; any other host makes the
        // cast fail on tap.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MultiImageSelectorActivity) getActivity())
                        .finishSelect();
            }
        });
        // The footer, and with it the submit button, is hidden on this screen.
        footer.setVisibility(View.GONE);
        gridView = (GridView) view.findViewById(R.id.grid);
        gridView.setAdapter(adapter);
        // The grid's own item click handles only the record tile at position 0; video cells are
        // handled by the adapter's listeners on their inner views.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (adapter.isShowCamera()) {
                    if (position == 0) {
                        recordVideo();
                    }
                }
            }

        });
        // The check area and the picture both lead to the same single selection. getItem maps the
        // position past the record tile, so with the tile shown position 1 is the first video.
        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                NetworkUtils.log("onItemClick" + position);
                Video picture = adapter.getItem(position);
                selectSingleVideo(picture, 0);
            }
        });
        adapter.setOnPicClickListener(new VideoAdapter.OnPicClickListener() {
            @Override
            public void onPicClick(View mView, final int position) {
                NetworkUtils.log("setOnPicClickLitener" + position);
                Video picture = adapter.getItem(position);
                selectSingleVideo(picture, 0);
            }
        });
    }

    /**
     * Starts the recorder only when some app handles ACTION_VIDEO_CAPTURE; otherwise shows a
     * no-camera message.
     */
    private void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Toast.makeText(getActivity(), R.string.msg_no_camera,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void selectSingleVideo(Video picture, int position) {
        // Null comes from the record tile position; without a callback nothing is reported.
        if (picture != null) {
            if (callback != null) {
                callback.onSingleImageSelected(picture);
            }
        }

    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // The code reads these by index: 0 file path, 1 display name, 2 date added, 3 row id, 4
        // duration in milliseconds, so the order must not change.
        private final String[] columns = {MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DURATION,};

        @Override
        public Loader<Cursor> onCreateLoader(int id,
                                             Bundle args) {
            // LOADER_ALL lists every external video, newest first.
            if (id == LOADER_ALL) {
                CursorLoader cursorLoader = new CursorLoader(getActivity(),
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                        null, null, columns[2] + " DESC");
                return cursorLoader;
            } else if (id == LOADER_CATEGORY) {
                // Needs args holding a "path" string and keeps rows whose file path contains it,
                // e.g. "DCIM" matches "/storage/DCIM/a.mp4".
                CursorLoader cursorLoader = new CursorLoader(getActivity(),
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                        columns[0] + " like ?",
                        new String[]{"%" + args.getString("path") + "%"},
                        columns[2] + ",date_added DESC");
                return cursorLoader;
            }

            // Unknown ids yield no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> arg0,
                                   Cursor data) {
            // An empty cursor leaves the adapter's list untouched, so earlier results stay
            // visible.
            if (data != null) {
                List<Video> videoList = new ArrayList<Video>();
                if (data.getCount() > 0) {
                    data.moveToFirst();
                    do {
                        String path = data.getString(data
                                .getColumnIndexOrThrow(columns[0]));
                        String name = data.getString(data
                                .getColumnIndexOrThrow(columns[1]));
                        long duration = data.getLong(data
                                .getColumnIndexOrThrow(columns[4]));
                        long id = data.getLong(data
                                .getColumnIndexOrThrow(columns[3]));
                        // For each video, a separate query on the thumbnails table, keyed by the
                        // video's row id, finds its thumbnail file; this runs once per row inside
                        // the callback.
                        String[] thumbColumns = {MediaStore.Video.Media.DATA,
                                MediaStore.Video.Thumbnails.VIDEO_ID};
                        String selection = MediaStore.Video.Thumbnails.VIDEO_ID
                                + "=" + id;
                        Cursor thumbCursor = null;
                        // Stays empty when there is no thumbnail row; with several rows the first
                        // wins.
                        String localPic = "";
                        thumbCursor = getActivity()
                                .getContentResolver()
                                .query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                        thumbColumns, selection, null, null);
                        if (thumbCursor.moveToFirst()) {
                            String thumbPath = thumbCursor.getString(thumbCursor
                                    .getColumnIndex(MediaStore.Video.Media.DATA));
                            localPic = thumbPath;
                        }
                        thumbCursor.close();

                        // Keeps only clips under 30,000 ms: a 29,999 ms clip is listed, a 30,000
                        // ms one is dropped. The duration goes into Video.time.
                        if (duration < 30 * 1000) {
                            Video video = new Video(path, name, duration);
                            video.localPic = localPic;
                            videoList.add(video);
                        }

                    } while (data.moveToNext());
                    // setVideos clears any selection, so the preselected paths are reapplied right
                    // after and matched by path ignoring case.
                    adapter.setVideos(videoList);
                    // 设定默认选择
                    if (selectedPics != null && selectedPics.size() > 0) {
                        adapter.restoreSelection(selectedPics);
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> arg0) {

        }
    };

    /**
     * Implemented by the host activity and picked up in onAttach; within this fragment only
     * onSingleImageSelected and onCameraShot are called.
     */
    public interface SelectionCallback {
        /**
         * 单选时，回调
         *
         * @param picture 单选时所选的图片
         */
        void onSingleImageSelected(Video picture);

        /**
         * 选中时，回调
         *
         * @param picture 选中的图片
         */
        void onImageSelected(Video picture);

        /**
         * 取消选中时，回调
         *
         * @param picture 取消选中的图片
         */
        void onImageUnselected(Video picture);

        /**
         * 拍摄完成后，回调
         *
         * @param imageFile 相机拍摄后的文件
         */
        void onCameraShot(File imageFile);
    }

    /**
     * Empties the preselected paths in place, resets the count to 0 and clears the adapter's
     * selection. It writes the count text, so onViewCreated must have run; with no paths passed it
     * does nothing.
     */
    public void clearSelection() {
        if (selectedPics != null) {
            selectedPics.clear();
            submitNumText
                    .setText(String.valueOf(selectedPics.size()));

            if (adapter != null) {
                adapter.clearSelection();
            }
        }
    }

    /**
     * Assigns callback the same way as onAttach(Context), so whichever overload runs leaves the
     * same result.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // 这段代码是使用该fragment的activity必须实现SelectionCallback这个interface。
            callback = (SelectionCallback) activity;
        } catch (Exception e) {
        }
    }
}
