/*
 * Shows one photo, chosen from the passed list by CURRENT, in a SubsamplingScaleImageView. The
 * view is sized to the screen width and the photo's aspect ratio so tall images can be zoomed and
 * panned. Glide downloads the image to a file and the view loads it from there. A tap on the image
 * or on the back control finishes the activity, and the right button offers the same download
 * dialog as the pager gallery.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Photo;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.io.File;
import java.util.ArrayList;

public class GalleryLongPicActivity extends BaseActivity {

    public static final String PHOTOLIST = "photoList";
    public static final String CURRENT = "current";

    @ViewInject(R.id.gallery) private SubsamplingScaleImageView longPicView;
    @ViewInject(R.id.gallery_back) private RelativeLayout galleryBack;

    @ViewInject(R.id.title_title) private TextView titleView;
    @ViewInject(R.id.right) private ImageButton rightButton;

    private int currentIndex;
    private ArrayList<Photo> photos = new ArrayList<Photo>();
    private Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        iniBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_long_pic);

        final int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, flag);

        ViewUtils.inject(this);

        photos = (ArrayList<Photo>) getIntent().getSerializableExtra(PHOTOLIST);
        // Defaults to the last photo when CURRENT is absent; the list must be present and
        // non-empty. Because there is no pager, currentIndex never changes after this.
        currentIndex = getIntent().getIntExtra(CURRENT, photos.size() - 1);

        titleView.setText((currentIndex + 1) + "/" + photos.size());
        titleView.setVisibility(View.INVISIBLE);

        final Photo p = photos.get(currentIndex);

        // Example: a 1080x3240 photo gives a ratio of 0.333, so on a 720px-wide screen the view is
        // 720 wide and 2160 tall. A width of 0 keeps the ratio at 1, a square. A width above 0
        // with a height of 0 makes the ratio infinite and the height 0.
        float initRatio = 1.f;
        if (p.getWidth() > 0) {
            initRatio = (float) p.getWidth() / (float) p.getHeight();
        }

        longPicView.getLayoutParams().width = DisplayUtils.getScreenWidth((Activity) context);
        longPicView.getLayoutParams().height =
          (int) (DisplayUtils.getScreenWidth((Activity) context) / initRatio);

        String url = p.getUrl();
        // Rewrites the URL in place, for example ".../s_abc.jpg" becomes ".../abc.jpg". Because
        // the Photo in the list is changed, showMoreDialog later uses the rewritten URL too.
        p.setUrl(url.replace("/s_", "/"));

        // downloadOnly yields a local File rather than a decoded bitmap, and the subsampling view
        // then reads the image itself from that file's Uri.
        Glide.with(context)
            .load(p.getUrl())
            .downloadOnly(new ViewTarget<SubsamplingScaleImageView, File>(longPicView) {
                @Override
                public void onResourceReady(
                    File f, com.bumptech.glide.request.animation.GlideAnimation<? super File> cc) {
                    longPicView.setImage(ImageSource.uri(Uri.fromFile(f)));
                }
            });

        longPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // As in the pager gallery, the download button is shown only when the photo has no video
        // URL.
        rightButton.setVisibility(StringUtils.isEmpty(p.getVideoUrl())?View.VISIBLE: View.GONE);
    }

    @OnClick(2131232068)
    public void onFinish(View v) {
        finish();
    }

    @OnClick(R.id.right)
    public void onRightClick(View v) {
        showMoreDialog();
    }

    public void showMoreDialog() {
        try {
            String url = photos.get(currentIndex).getUrl();
            ShareDialog.showDownloadDialog((Activity) context, url, ShareDialog.buildShareImage(context, url));
        } catch (Exception e) {
            NetworkUtils.logError(e.getMessage());
        }
    }
}
