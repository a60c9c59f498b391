/*
 * Shows a full-screen pager over the Photo list passed under PHOTOLIST, starting at the index
 * passed under CURRENT. Each page is a PhotoFragment from a state adapter. The page listener keeps
 * currentIndex, the hidden "n/total" title and the right button in step with the visible photo.
 * The right button is visible only for photos without a video URL and opens a download dialog for
 * the current photo's URL. Tapping a photo or the back control closes the screen.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Photo;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.PhotoViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity implements PhotoFragment.PhotoClickListener {

    /**
     * Extra keys that callers use to pass the photo list and the starting index.
     */
    public static final String PHOTOLIST = "photoList";
    public static final String CURRENT = "current";

    @ViewInject(R.id.gallery) private PhotoViewPager galleryPager;
    @ViewInject(R.id.gallery_back) private RelativeLayout galleryBack;

    @ViewInject(R.id.title_title) private TextView titleView;
    @ViewInject(R.id.right) private ImageButton rightButton;

    private int currentIndex;
    private ArrayList<Photo> photos = new ArrayList<Photo>();
    private Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while BaseActivity's
        // onCreate runs.
        iniBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        final int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, flag);

        ViewUtils.inject(this);

        photos = (ArrayList<Photo>) getIntent().getSerializableExtra(PHOTOLIST);
        // Without CURRENT the last photo is used: with 5 photos the index is 4 and the title reads
        // "5/5". The list must be present and non-empty, or size() and get() below throw.
        currentIndex = getIntent().getIntExtra(CURRENT, photos.size() - 1);

        titleView.setText((currentIndex + 1) + "/" + photos.size());
        // The counter is kept current on every page change but stays invisible.
        titleView.setVisibility(View.INVISIBLE);

        // Keeps up to three pages on each side of the current one attached while swiping.
        galleryPager.setOffscreenPageLimit(3);
        galleryPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return PhotoFragment.newInstance(photos.get(position));
            }

            @Override
            public int getCount() {
                return photos.size();
            }
        });

        // Initial button state for the start page is set here because it does not rely on the page
        // listener added below.
        Photo p = photos.get(currentIndex);
        rightButton.setVisibility(StringUtils.isEmpty(p.getVideoUrl())?View.VISIBLE: View.GONE);

        for (Photo photo : photos) {
            if (!StringUtils.isEmpty(photo.getVideoUrl())) {
                break;
            }
        }

        galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                Photo p = photos.get(i);
                rightButton.setVisibility(StringUtils.isEmpty(p.getVideoUrl())?View.VISIBLE:
                        View.GONE);
                titleView.setText((i + 1) + "/" + photos.size());
                // currentIndex is what showMoreDialog reads, so it must track the selected page.
                currentIndex = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        galleryPager.setCurrentItem(currentIndex);
    }

    @OnClick(2131232068)
    public void onFinish(View v) {
        try {
            // Skips the call when the activity is already finishing. Any exception here is
            // swallowed without logging, unlike onPhotoClick.
            if (((BaseActivity) context).isFinishing()) {
                return;
            }
            finish();
        } catch (Exception e) {
            ;
        }
    }

    @Override
    public void onPhotoClick(Photo photo) {
        try {
            if (((BaseActivity) context).isFinishing()) {
                return;
            }
            finish();
        } catch (Exception e) {
            NetworkUtils.logError(e.getMessage());
        }
    }

    @OnClick(R.id.right)
    public void onRightClick(View v) {
        showMoreDialog();
    }

    /**
     * Uses the URL at currentIndex. Any exception, such as a stale index, is logged and no dialog
     * appears.
     */
    public void showMoreDialog() {
        try {
            String url = photos.get(currentIndex).getUrl();
            ShareDialog.showDownloadDialog((Activity) context, url, ShareDialog.buildShareImage(context, url));
        } catch (Exception e) {
            NetworkUtils.logError(e.getMessage());
        }
    }
}
