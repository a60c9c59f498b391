/*
 * Builds the pages of a banner pager from a list of Square.Banner entries. Each page shows either
 * a still picture loaded with Glide or a muted, looping video with the picture as its cover.
 * instantiateItem inflates one page and picks the branch by whether the banner has a video URL. On
 * a mobile network it hands the video views to VideoClickListener instead of starting playback,
 * and that listener and ContinuePlayListener later call back into playVideo. The Context must be
 * an Activity, because the pixel and screen-width helpers cast it, and page taps go to the
 * optional OnBannerClickListener with the page position.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.welvivik.cigar.model.Square;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class BannerPageAdapter extends PagerAdapter {

    public interface OnBannerClickListener {
        public void onBannerClick(View v, int position);
    }

    /**
     * Holds the caller's list by reference, so getCount and instantiateItem see whatever the list
     * contains when the pager asks.
     */
    ArrayList<Square.Banner> banners = new ArrayList<Square.Banner>();
    private OnBannerClickListener onBannerClickListener;
    /**
     * Package-visible so VideoClickListener and ContinuePlayListener can read it for preferences,
     * strings and dialogs.
     */
    Context context;
    // 是否圆角处理
    boolean roundCorners = false;

    /**
     * Read only when roundCorners is true; it puts a CenterCrop before the rounded-corner
     * transform.
     */
    boolean centerCrop = false;

    public BannerPageAdapter(ArrayList<Square.Banner> banners, Context context) {
        this.banners = banners;
        this.context = context;
    }

    public BannerPageAdapter(ArrayList<Square.Banner> banners, Context context,
                             boolean roundCorners, boolean centerCrop) {
        this.banners = banners;
        this.context = context;
        this.roundCorners = roundCorners;
        this.centerCrop = centerCrop;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.onBannerClickListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned as the page key; the cast relies on that
        // view being the inflated ViewGroup.
        container.removeView((ViewGroup)object);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return v == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent; it is attached to the container only after its children are
        // set up.
        final ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_list_banner, null);
        final Square.Banner banner = banners.get(position);
        ViewGroup videoWrap = (ViewGroup) itemView.findViewById(R.id.videoWrap);
        final VideoView video = (VideoView) itemView.findViewById(R.id.video);
        final View videoInner = itemView.findViewById(R.id.videoInner);
        final ProgressBar loading = (ProgressBar) itemView.findViewById(R.id.loading);
        final ImageView imgCover = (ImageView) itemView.findViewById(R.id.imgCover);
        final ViewGroup videoBtn = (ViewGroup) itemView.findViewById(R.id.video_btn);
        final View videoFull = itemView.findViewById(R.id.video_full);
        ViewGroup imgWrap = (ViewGroup) itemView.findViewById(R.id.imgWrap);
        ImageView img = (ImageView) itemView.findViewById(R.id.img);
        // A null or empty video URL selects the picture-only branch; any other value hides the
        // picture frame and uses the video frame.
        if (StringUtils.isEmpty(banner.getVideourl())) {
            // 无视频
            videoWrap.setVisibility(View.GONE);
            imgWrap.setVisibility(View.VISIBLE);
            if (roundCorners) {
                // The corner radius is 4 dp converted to pixels through the Activity; the trailing
                // 0 is the transform's margin.
                RoundedCornersTransformation transformation = new RoundedCornersTransformation(
                        context, DisplayUtils.dpToPx((Activity) context, 4), 0);
                if (centerCrop) {
                    // This path sets no placeholder, unlike the other two picture paths.
                    Glide.with(context).load(banner.getPicurl()).bitmapTransform(new CenterCrop(context), transformation)
                            .crossFade()
                            .into(img);
                } else {
                    Glide.with(context).load(banner.getPicurl()).bitmapTransform(transformation)
                            .placeholder(R.drawable.ic_loading_default_big).crossFade().into(img);
                }
            } else {
                Glide.with(context).load(banner.getPicurl()).placeholder(R.drawable.ic_loading_default_big)
                        .crossFade().into(img);
            }
        } else {
            // 有视频
            videoWrap.setVisibility(View.VISIBLE);
            imgWrap.setVisibility(View.GONE);
            // The spinner and the cover picture stay visible until the player reports it is
            // prepared, and playVideo hides them then.
            loading.setVisibility(View.VISIBLE);
            imgCover.setVisibility(View.VISIBLE);
            Glide.with(context).load(banner.getPicurl()).centerCrop().crossFade().into(imgCover);

            // On mobile data the video does not start by itself: the spinner gives way to a play
            // button whose VideoClickListener either plays or asks for confirmation.
            if (NetworkUtils.isMobileNetwork(context)) {
                loading.setVisibility(View.GONE);
                videoBtn.setVisibility(View.VISIBLE);
                videoBtn.setOnClickListener(new VideoClickListener(this, banner, videoInner, video,
                        loading, imgCover, videoBtn, videoFull));
            } else {
                // On any other connection the video starts as soon as the page is created.
                playVideo(banner.getVideourl(), videoInner, video,
                        loading, imgCover, videoBtn, videoFull);
            }
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBannerClickListener != null) {
                    // position is the value captured when this page was instantiated.
                    onBannerClickListener.onBannerClick(itemView, position);
                }
            }
        });

        container.addView(itemView);
        return itemView;
    }

    /**
     * Starts the video in one page's views. Until preparation completes, the spinner is shown and
     * the play and full-screen buttons are hidden. Called from instantiateItem and, after a tap,
     * from VideoClickListener and ContinuePlayListener.
     */
    final void playVideo(String videoUrl, final View videoInner, final VideoView video,
                   final ProgressBar loading, final ImageView imgCover,
                   final ViewGroup videoBtn, final View videoFull) {
        video.setVideoPath(videoUrl);
        loading.setVisibility(View.VISIBLE);
        videoBtn.setVisibility(View.GONE);
        videoFull.setVisibility(View.GONE);
        video.start();
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int screen = DisplayUtils.getScreenWidth((Activity) context);
                FrameLayout.LayoutParams lp;
                int w = (int) screen ;
                int h = screen;
                int left = 0;
                int top = 0;

                // Scales the video to cover a screen-wide square, keeping its aspect ratio and
                // centring it with negative margins. On a 1080 px screen a 1920x1080 video gives
                // ratio 1.78, w = 1920, h = 1080 and left = -(1920-1080)/2 = -420. A 1080x1920
                // video gives ratio 0.5625, h = 1920 and top = -420. A ratio of exactly 1 takes
                // the else branch, with h = w and top = 0.
                float squareVideo = (float) mp.getVideoWidth() / mp.getVideoHeight();
                if (squareVideo > 1) {
                    // 取高
                    w = (int) (h * squareVideo);
                    left = -(w - h) / 2;
                } else {
                    // 取宽
                    h = (int) (w / squareVideo);
                    top = -(h - w) / 2;
                }
                lp = new FrameLayout.LayoutParams(w, h);
                lp.setMargins(left, top, 0, 0);
                video.setLayoutParams(lp);
                // Both channels are set to zero, so playback is muted.
                mp.setVolume(0, 0);
                mp.start();
                video.start();
                loading.setVisibility(View.GONE);
                imgCover.setVisibility(View.GONE);
                videoBtn.setVisibility(View.GONE);
                videoFull.setVisibility(View.GONE);
            }
        });
        // Restarting on completion makes the video loop.
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                video.start();
            }
        });
    }

}
