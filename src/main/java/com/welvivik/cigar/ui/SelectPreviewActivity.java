/*
 * Full-screen preview where the user pages through photos and toggles which are selected, up to
 * maxCount. The pager shows photos, while selectedPhotos backs a horizontal thumbnail strip;
 * tapping a thumbnail jumps the pager to the matching photo by URL. Removing a photo either drops
 * it from selectedPhotos or only flags it deleted, depending on deleteThumb, and every count and
 * result skips flagged photos. Each page change or toggle runs refreshAll and updateControls to
 * sync the current thumbnail, check button and submit count. Back and the title button return the
 * kept photos with RESULT_CANCELED, submit with RESULT_OK.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivik.cigar.adapter.PublishPreviewThumbAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Photo;
import com.welvivik.cigar.widget.PhotoViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;

public class SelectPreviewActivity extends BaseActivity implements
        PhotoFragment.PhotoClickListener {

    /**
     * Intent keys; PHOTOLIST is used both for the incoming photos and for the returned selection.
     */
    public static final String PHOTOLIST = "photoList";
    public static final String SELECTPHOTOLIST = "selectphotoList";
    public static final String DELETETHUMB = "deleteThumb";
    public static final String CURRENT = "current";
    public static final String MAXCOUNT = "maxCount";

    public interface PhotoSelectListener {
        public void onConfirm(ArrayList<Photo> photos);
        public void onCancel(ArrayList<Photo> photos);
    }

    @ViewInject(R.id.gallery_preview)
    private PhotoViewPager galleryPager;

    @ViewInject(R.id.check_btn)
    private TextView checkButton;

    @ViewInject(R.id.thumb_list)
    private RecyclerView thumbList;

    @ViewInject(R.id.thumb_list_wrap)
    private View thumbWrap;

    @ViewInject(R.id.submit_btn)
    private View submitButton;

    @ViewInject(R.id.footer_cover)
    private View footerCover;

    @ViewInject(R.id.submit_num)
    private TextView submitCount;

    private PublishPreviewThumbAdapter thumbAdapter;
    private LinearLayoutManager thumbLayoutManager;

    /**
     * Replaced by the Intent list in onCreate and expected to be non-empty, since currentIndex
     * defaults to its last index and photos.get(currentIndex) is read on every refresh.
     */
    private ArrayList<Photo> photos = new ArrayList<Photo>();
    private int currentIndex;
    /**
     * Selected photos in selection order; when deleteThumb is false an entry can stay with
     * isDelete true and keep its thumbnail.
     */
    private ArrayList<Photo> selectedPhotos = new ArrayList<Photo>();

    /**
     * true: removal drops the entry; false: removal only flags it, and the footer cover shows once
     * nothing unflagged is left.
     */
    private boolean deleteThumb = true;
    private int maxCount = 9;

    // 绑定上下文
    private Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate, so the flag is already false while BaseActivity's
        // onCreate runs.
        iniBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_preview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewUtils.inject(this);

        photos = (ArrayList<Photo>) getIntent().getSerializableExtra(PHOTOLIST);
        selectedPhotos = (ArrayList<Photo>) getIntent().getSerializableExtra(SELECTPHOTOLIST);
        // A missing selection list becomes empty, so later loops need no null checks.
        selectedPhotos = selectedPhotos == null ? new ArrayList<Photo>() : selectedPhotos;
        // Without CURRENT the preview opens on the last photo; e.g. 5 photos start at index 4.
        currentIndex = getIntent().getIntExtra(CURRENT, photos.size() - 1);
        deleteThumb = getIntent().getBooleanExtra(DELETETHUMB, true);
        maxCount = getIntent().getIntExtra(MAXCOUNT, 9);

        // Keeps up to three pages on each side of the current one alive.
        galleryPager.setOffscreenPageLimit(3);
        galleryPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public android.support.v4.app.Fragment getItem(int index) {
                // A fresh PhotoFragment per position; the state adapter can destroy and recreate
                // them as the user pages.
                return PhotoFragment.newInstance(photos.get(index));
            }

            @Override
            public int getCount() {
                return photos.size();
            }
        });

        galleryPager.addOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                // Swipes only update currentIndex and resync; selectPage is not used because the
                // pager has already moved.
                currentIndex = index;
                updateSelection();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        initThumbList();

        // Moves the pager to the start index and syncs the thumbnails and controls.
        selectPage(currentIndex);

        submitButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSelection();
            }
        });
    }

    @Override
    public void onBackPressed() {
        cancelSelection();
    }

    @OnClick(R.id.btn_titlebar_left)
    public void onFinish(View view) {
        cancelSelection();
    }

    private void updateControls() {
        // The strip hides only when selectedPhotos is empty, so flagged entries kept with
        // deleteThumb false still keep it visible.
        thumbWrap.setVisibility(selectedPhotos.size() > 0 ? View.VISIBLE
                : View.GONE);
        // Position of the current photo in selectedPhotos by URL, or -1; it is captured final for
        // the click listener, which is rebuilt on every call so it acts on the index found here.
        final int index = Photo.getIndexByUrl(selectedPhotos, photos.get(currentIndex));
        ArrayList<Photo> uploadingList = new ArrayList<Photo>();
        for (Photo photo : selectedPhotos) {
            if (!photo.isDelete()) {
                uploadingList.add(photo);
            }
        }
        // Counts unflagged photos only; e.g. 3 selected with one flagged shows (2), and none shows
        // empty text.
        submitCount.setText(uploadingList.size() > 0 ? "(" + uploadingList.size() + ")" : "");

        if (uploadingList.size() == 0) {
            footerCover.setVisibility(deleteThumb ? View.GONE : View.VISIBLE);
        } else {
            footerCover.setVisibility(View.GONE);
        }


        // A checked photo shows its 1-based position among unflagged selections; e.g. the second
        // kept photo shows 2.
        if (index > -1 && !selectedPhotos.get(index).isDelete()) {
            checkButton.setBackgroundResource(R.drawable.img_select_check_cur);
            checkButton.setText("" + (uploadingList.indexOf(selectedPhotos.get(index)) + 1));
        } else {
            checkButton.setText("");
            checkButton.setBackgroundResource(R.drawable.img_select_check);
        }
        checkButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping a checked photo removes it; otherwise the current photo is added,
                // subject to maxCount.
                if (index > -1 && !selectedPhotos.get(index).isDelete()) {
                    removePhoto(selectedPhotos.get(index));
                } else {
                    addPhoto(photos.get(currentIndex));
                }
            }
        });
    }

    private void initThumbList() {
        thumbLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false);
        thumbList.setLayoutManager(thumbLayoutManager);

        thumbAdapter = new PublishPreviewThumbAdapter(context, selectedPhotos);
        thumbAdapter.setOnThumbClickListener(new PublishPreviewThumbAdapter.OnThumbClickListener() {
            @Override
            public void onThumbClick(View view, int p) {
                // Thumbnail position p is mapped back to a pager page by URL; a negative result is
                // ignored by selectPage.
                selectPage(Photo.getIndexByUrl(photos, selectedPhotos.get(p)));
            }
        });
        thumbList.setAdapter(thumbAdapter);
    }

    /**
     * Marks only the current photo's thumbnail as current, scrolls the strip to it through post so
     * it runs after pending layout, then redraws the strip.
     */
    private void refreshAll() {
        final int index = Photo.getIndexByUrl(selectedPhotos, photos.get(currentIndex));
        for (Photo photo : selectedPhotos) {
            photo.setCurrent(false);
        }
        if (index > -1) {
            selectedPhotos.get(index).setCurrent(true);
            thumbList.post(new Runnable() {
                @Override
                public void run() {
                    thumbList.smoothScrollToPosition(index);
                }
            });

        }
        thumbAdapter.notifyDataSetChanged();
    }

    private void updateSelection() {
        refreshAll();
        updateControls();
    }

    /**
     * 根据url列表中的序号，选中对应页码
     *
     * @param page
     */
    private void selectPage(int page) {

        // Negative pages are ignored, leaving the pager where it is.
        if (page < 0) {
            return;
        }

        galleryPager.setCurrentItem(page);
        currentIndex = page;

        refreshAll();
        updateControls();
    }

    /**
     * deleteThumb decides between removing the entry and flagging it, so a flagged entry can later
     * be restored by addPhoto.
     */
    private void removePhoto(Photo photo) {
        if (deleteThumb) {
            selectedPhotos.remove(photo);
        } else {
            photo.setDelete(true);
        }
        updateControls();
        refreshAll();
    }

    private void addPhoto(Photo photo) {
        ArrayList<Photo> uploadingList = new ArrayList<Photo>();
        for (Photo uploadingPhoto : selectedPhotos) {
            if (!uploadingPhoto.isDelete()) {
                uploadingList.add(uploadingPhoto);
            }
        }

        // The limit counts only unflagged photos; at the limit a toast naming maxCount is shown
        // and nothing changes.
        if (uploadingList.size() >= maxCount) {
            Toast.makeText(context, "您最多可以选择" + maxCount + "张照片", Toast.LENGTH_SHORT).show();
            return;
        }

        // An existing entry with the same URL is unflagged instead of added again, so re-adding a
        // photo does not duplicate it.
        int index = Photo.getIndexByUrl(selectedPhotos, photo);
        if (index > -1) {
            selectedPhotos.get(index).setDelete(false);
        } else {
            selectedPhotos.add(photo);
        }
        updateControls();
        refreshAll();
    }

    @Override
    public void onPhotoClick(Photo photo) {

    }

    /**
     * Cancelling still returns the unflagged photos under PHOTOLIST, only with RESULT_CANCELED.
     */
    void cancelSelection() {
        Intent data = new Intent();
        ArrayList<Photo> uploadingList = new ArrayList<Photo>();
        for (Photo photo : selectedPhotos) {
            if (!photo.isDelete()) {
                uploadingList.add(photo);
            }
        }
        data.putExtra(PHOTOLIST, uploadingList);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    void confirmSelection() {
        Intent data = new Intent();
        ArrayList<Photo> uploadingList = new ArrayList<Photo>();
        for (Photo photo : selectedPhotos) {
            if (!photo.isDelete()) {
                uploadingList.add(photo);
            }
        }
        // With nothing selected and deleteThumb true, submitting returns the photo on screen; e.g.
        // viewing photo 2 with no checks returns just that one.
        if (uploadingList.size() == 0 && deleteThumb) {
            uploadingList.add(photos.get(currentIndex));
        }
        data.putExtra(PHOTOLIST, uploadingList);
        setResult(RESULT_OK, data);
        finish();
    }
}
