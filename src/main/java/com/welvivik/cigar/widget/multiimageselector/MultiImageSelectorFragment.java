/*
 * Shows device images from MediaStore in a grid, with an optional camera tile first, and supports
 * single or multiple selection. onViewCreated reads the arguments (limit, mode, camera flag,
 * initially selected paths) and builds the adapter, and onActivityCreated, which runs after it,
 * starts loader 0; onLoadFinished then fills the adapter with images larger than 320 px on both
 * sides and restores the selection. Selection lives both in selectedPaths and in the adapter, and
 * selectImage keeps the two in step while telling the host activity through Callback. Taps and the
 * preview button open a photo selector whose confirm or cancel rebuilds the selection from the
 * returned URLs, and camera and preview results come back through onActivityResult.
 */
package com.welvivik.cigar.widget.multiimageselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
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

import com.welvivik.cigar.model.Photo;
import com.welvivik.cigar.ui.MultiImageSelectorActivity;
import com.welvivik.cigar.ui.SelectPreviewActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CameraFiles;
import com.yzl.ciger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择 Fragment
 */
public class MultiImageSelectorFragment extends Fragment {

    /**
     * Result code for the preview screen; an OK result finishes the whole selection.
     */
    public static final int REQUEST_PREVIEW = 101;

    /**
     * Argument key for the selection limit read in onViewCreated.
     */
    public static final String EXTRA_MAX_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_COUNT_MODE = "select_count_mode";
    /** 是否显示拍摄图片  */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_DEFAULT_RESULT = "default_result";
    /** 单选  */
    public static final int MODE_SINGLE = 0;
    /** 多选  */
    public static final int MODE_MULTI = 1;

    private static final String TAG = "MultiImageSelector";
    private static final int DEFAULT_MODE_SINGLE = 0;
    private static final int DEFAULT_MODE_MULTI = 1;

    /**
     * Request code for the capture intent from openCamera, matched in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_SINGLE_IMAGE = 102;

    /**
     * onViewCreated replaces this with the "selectedPics" argument, or an empty list when absent.
     * updateSubmitButton and clearSelection check for null.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * Folder groups filled only during the first completed load; duplicates are found with
     * contains and indexOf, so they follow Folder's equals.
     */
    private ArrayList<Folder> folders = new ArrayList<>();
    public ImageAdapter adapter;

    /**
     * Set after the first non-empty load so later loads do not add the same images to folders
     * again.
     */
    private boolean loaded = false;

    private Callback callback;

    private GridView imageGrid;

    /**
     * Target file created by openCamera and read back when the camera result arrives.
     */
    private File cameraFile;

    /**
     * Read with getInt, so a missing argument gives 0 and selectImage then refuses every addition
     * in multi mode.
     */
    private int     maxSelectCount;
    /** 是否显示拍照 按钮*/
    private boolean showCamera = false;

    private LinearLayout submitButton;
    private TextView submitCount;
    private View footerCover;
    private View footer;
    private View previewButton;

    public interface Callback {
        void onSingleImageSelected(String path);
        void onImageSelected(String path);
        void onImageUnselected(String path);
        void onCameraShot(File imageFile);
    }
    
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // Column order matters: the code reads path, name and date as projection[0], [1] and [2].
        private final String[] projection = new String[]{ MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED,  MediaStore.Images.Media._ID};

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Loader 0 lists every external image, newest first by date added.
            if (id == 0) {//Image all
                CursorLoader cursorLoader = new CursorLoader(getActivity(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, projection[2] + " DESC");
                return cursorLoader;
            } else if (id == 1) {//Images under the given path
                CursorLoader cursorLoader = new CursorLoader(getActivity(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        projection[0] + " like ?", new String[]{"%" + args.getString("path") + "%"}, projection[2] + "," + MediaStore.Images.Media.DATE_ADDED + " DESC");
                return cursorLoader;
            }
            // Any other loader id gets no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data != null) {
                List<Image> images = new ArrayList<>();
                int count = data.getCount();
                // One Options object is reused; with inJustDecodeBounds set, decodeFile only fills
                // outWidth and outHeight without allocating pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (count > 0) {
                    data.moveToFirst();
                    do {
                        String path = data.getString(data.getColumnIndexOrThrow(projection[0]));
                        String name = data.getString(data.getColumnIndexOrThrow(projection[1]));
                        long dateTime = data.getLong(data.getColumnIndexOrThrow(projection[2]));
                        Image image = new Image(path, name, dateTime);
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        options.inJustDecodeBounds = false;
                        // Both sides must exceed 320 px: a 400×300 image is skipped, while a
                        // 400×400 one is listed.
                        if (options.outHeight > 320 && options.outWidth > 320) { //Don't load too small photo
                            images.add(image);
                            // The path's parent directory decides the folder: the first image met
                            // in a directory becomes its cover and starts its list.
                            if (!loaded) {
                                File folderFile = new File(path).getParentFile();
                                Folder folder = new Folder();
                                folder.dirPath = folderFile.getName();
                                folder.name = folderFile.getAbsolutePath();
                                folder.cover = image;
                                if (!folders.contains(folder)) {
                                    List<Image> imageList = new ArrayList<>();
                                    imageList.add(image);
                                    folder.images = imageList;
                                    folders.add(folder);
                                } else {
                                    Folder f = folders.get(folders.indexOf(folder));
                                    f.images.add(image);
                                }
                            }
                        }
                    } while (data.moveToNext());
                    // Reached only when the cursor has rows, so an empty result leaves the adapter
                    // untouched and loaded false.
                    adapter.setImages(images);
                    // Restores the checked state of the argument and camera paths onto the freshly
                    // loaded images.
                    if (!(selectedPaths == null || selectedPaths.size() <= 0)) {
                        adapter.restoreSelection(selectedPaths);
                    }
                    loaded = true;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the host activity's LoaderManager; onViewCreated has already built the adapter that
        // onLoadFinished fills.
        getActivity().getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Removes the newest MediaStore image row unless queryLatestImageId returned
                    // 0; any failure is ignored.
                    deleteImage(queryLatestImageId());
                }catch (Exception e){}
                if (cameraFile != null && callback != null) {
                    // Asks the media scanner to index the new file, then adds its path only if
                    // absent, so a repeated result does not duplicate it.
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + cameraFile.getAbsolutePath())));
                    if (!selectedPaths.contains(cameraFile.getAbsolutePath())){
                        selectedPaths.add(cameraFile.getAbsolutePath());
                    }
                    callback.onCameraShot(cameraFile);
                    updateSubmitButton();
                }
            } else {
                // A cancelled or failed capture deletes the file openCamera created for it.
                if (cameraFile != null && cameraFile.exists()) {
                    cameraFile.delete();
                }
            }
        }
        if (requestCode == REQUEST_PREVIEW && resultCode == Activity.RESULT_OK) {
            ((MultiImageSelectorActivity) getActivity()).finishSelect();
        }

        if (requestCode == REQUEST_SINGLE_IMAGE && resultCode == Activity.RESULT_OK) {
            if (callback != null && data != null) {
                // Takes the first entry of the "pics" list, so the result must carry at least one
                // path.
                ArrayList<String> pic = data.getStringArrayListExtra("pics");
                callback.onSingleImageSelected(pic.get(0));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // A host that does not implement Callback throws ClassCastException, which is ignored
            // and leaves callback null; every callback call checks for null.
            callback = (Callback) context;
        }catch (Exception e){

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG,"on change");
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_image, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /**
         * 最大图片选择数量
         */
        maxSelectCount = getArguments().getInt(EXTRA_MAX_SELECT_COUNT);
        final int selectMode = getArguments().getInt(EXTRA_SELECT_COUNT_MODE);
        // The initial selection comes from a "selectedPics" key; when absent an empty list is used
        // so later code can add to it.
        selectedPaths = getArguments().getStringArrayList("selectedPics");
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }

        // The camera tile is shown unless the argument is explicitly false.
        showCamera = getArguments().getBoolean(EXTRA_SHOW_CAMERA, true);
        adapter = new ImageAdapter(getActivity(), showCamera);
        // Check boxes appear only in multi mode.
        adapter.setShowSelect((selectMode == MODE_MULTI));
        footer = view.findViewById(R.id.footer);
        previewButton = view.findViewById(R.id.preview);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selectedPhoto = new ArrayList<String>();
                for (Image image : adapter.selectedImages) {
                    selectedPhoto.add("file://" + image.path);
                }
                ActivityNavigator.openPhotoSelector(getActivity(), selectedPhoto, selectedPhoto, false, 0, maxSelectCount, new SelectPreviewActivity.PhotoSelectListener() {
                    @Override
                    public void onConfirm(ArrayList<Photo> selected) {
                        try {
                            // Rebuilds the selection from what the preview returned: clear
                            // everything, then select each returned photo that matches a loaded
                            // image; selectImage still enforces the limit.
                            clearSelection();
                            for (Photo photo : selected) {
                                String path = photo.getUrl().replace("file://", "");
                                for (Image image : adapter.images) {
                                    if (image.path.equals(path)) {
                                        selectImage(image, selectMode);
                                    }
                                }
                            }
                            // Redraws the grid once after all the toggles.
                            adapter.notifyDataSetChanged();
                            ((MultiImageSelectorActivity) getActivity()).finishSelect();
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onCancel(ArrayList<Photo> selected) {
                        try {
                            // Same rebuild as on confirm, but the screen stays open.
                            clearSelection();
                            for (Photo photo : selected) {
                                String path = photo.getUrl().replace("file://", "");
                                for (Image image : adapter.images) {
                                    if (image.path.equals(path)) {
                                        selectImage(image, selectMode);
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
        submitButton = (LinearLayout) view.findViewById(R.id.submit_btn);
        submitCount = (TextView) view.findViewById(R.id.submit_num);
        footerCover = view.findViewById(R.id.footer_cover);
        // Runs after the footer views are found because it writes to them; it shows the count
        // carried in by the arguments.
        updateSubmitButton();
        if (selectMode == MODE_SINGLE) {
            // Single mode has no submit footer; a tap returns its image directly.
            footer.setVisibility(View.GONE);
        }
        imageGrid = (GridView) view.findViewById(R.id.grid);
        imageGrid.setAdapter(adapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Only the camera tile is handled here; image taps and check taps arrive through
                // the adapter's own listeners.
                if (adapter.isShowCamera() && i == 0){
                    openCamera();
                }
            }
        });
        adapter.setOnCheckClickListener(new ImageAdapter.OnCheckClickListener() {
            @Override
            public void onCheckClick(View v, int position) {
                Image image = adapter.getItem(position);
                selectImage(image, selectMode);
            }
        });
        adapter.setOnPicClickListener(new ImageAdapter.OnPicClickListener() {
            @Override
            public void onPicClick(View v, int position) {
                // In single mode a tap is the choice itself and goes straight to
                // onSingleImageSelected.
                if (selectMode == MODE_SINGLE) {
                    Image image = adapter.getItem(position);
                    selectImage(image, selectMode);
                } else {
                    // In multi mode a tap opens the preview on all loaded images, starting at the
                    // tapped one.
                    List<String> photo = new ArrayList<>();
                    List<Image> images = adapter.images;
                    if (images != null) {
                        for (Image image : images) {
                            photo.add("file://" + image.path);
                        }
                    }
                    List<String> selectedPhoto = new ArrayList<String>();
                    for (Image image : adapter.selectedImages) {
                        selectedPhoto.add("file://" + image.path);
                    }
                    // With the camera tile shown the start index is position - 1, so grid cell 5
                    // opens the preview at image 4.
                    ActivityNavigator.openPhotoSelector(getActivity(), photo, selectedPhoto, true, adapter.isShowCamera() ? position - 1 : position, maxSelectCount, new SelectPreviewActivity.PhotoSelectListener() {
                        @Override
                        public void onConfirm(ArrayList<Photo> selected) {
                            try {
                                // Same rebuild as the preview button's confirm, followed by
                                // finishing the selection.
                                clearSelection();
                                for (Photo photo : selected) {
                                    String path = photo.getUrl().replace("file://", "");
                                    for (Image image : adapter.images) {
                                        if (image.path.equals(path)) {
                                            selectImage(image, selectMode);
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                ((MultiImageSelectorActivity) getActivity()).finishSelect();
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onCancel(ArrayList<Photo> selected) {
                            try {
                                // Same rebuild as on confirm, but the screen stays open.
                                clearSelection();
                                for (Photo photo : selected) {
                                    String path = photo.getUrl().replace("file://", "");
                                    for (Image image : adapter.images) {
                                        if (image.path.equals(path)) {
                                            selectImage(image, selectMode);
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the _ID of the newest MediaStore image, or 0 when there are no rows or its path
     * contains "multi_image_wen"; deleteImage treats 0 as nothing to delete.
     */
    private int queryLatestImageId(){
        String latestImage[] = {MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                latestImage, null, null, MediaStore.Images.Media._ID + " DESC");
        int iid= 0;
        if(cursor.moveToFirst()){
            iid = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            String sname = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            if (Build.VERSION.SDK_INT < 14) {
                cursor.close();
            }
            if (sname.contains("multi_image_wen") == true) {
                iid = 0;
            }
        }
        return iid;
    }

    private void deleteImage(int id){
        // An id of 0 means no row was chosen, so nothing is deleted.
        if (id != 0) {
            getActivity().getContentResolver().delete(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?",
                    new String[]{Long.toString(id)});
        }
    }

    /**
     * Open camera to take a picture.
     */
    private void openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity is null when no app handles image capture; the user then sees a toast
        // instead.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            cameraFile = CameraFiles.createImageFile(getActivity());
            // EXTRA_OUTPUT makes the camera app write the photo to cameraFile instead of returning
            // a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Toast.makeText(getActivity(), R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    public void updateSubmitButton() {
        // An empty selection clears the count and shows footerCover; three selected paths give the
        // text "(3)" and hide the cover.
        if (selectedPaths == null || selectedPaths.size() == 0 ) {

            submitCount.setText("");
            footerCover.setVisibility(View.VISIBLE);
        } else {
            submitCount.setText(String.valueOf("(" + selectedPaths.size() + ")"));
            footerCover.setVisibility(View.GONE);
        }
        // The click listener is set again on every call; it always finishes the selection through
        // the host activity.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MultiImageSelectorActivity) getActivity()).finishSelect();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            callback = (Callback) activity;
        }catch (Exception e){

        }
    }

    /**
     * Multi mode toggles the path: it removes a selected path, or adds a new one unless the limit
     * is reached (with a limit of 9 and 9 selected, a tenth shows a toast and changes nothing).
     * selectedPaths changes first, then the callback, the submit button and the adapter's checked
     * state. Single mode keeps no state and only reports the path.
     */
    private void selectImage(Image image, int selectMode){
        if (image == null) {
            return;
        }
        if (selectMode == MODE_MULTI) {
            if (selectedPaths.contains(image.path)) {
                selectedPaths.remove(image.path);
                if (callback != null) {
                    callback.onImageUnselected(image.path);
                }
            } else {
                // 判断选择数量问题
                if (selectedPaths.size() >= maxSelectCount) {
                	Toast.makeText(getActivity(), R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
                    return;
                }

                selectedPaths.add(image.path);
                if (callback != null) {
                    callback.onImageSelected(image.path);
                }
            }
            updateSubmitButton();
            adapter.toggleSelection(image);
        } else if (selectMode == MODE_SINGLE) {
            if (callback != null) {
                callback.onSingleImageSelected(image.path);
            }
        }
    }
    
    /**
     * Clears both selection copies and resets the button; when selectedPaths is null nothing
     * happens, the adapter included.
     */
    public void clearSelection(){
        if (selectedPaths != null) {
            selectedPaths.clear();
            updateSubmitButton();
            if (adapter != null) {
                adapter.clearSelection();
            }
        }
    }

}
