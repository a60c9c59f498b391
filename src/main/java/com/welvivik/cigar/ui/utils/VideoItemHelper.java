/*
 * Builds the view for one video item and starts PLVideoView playback inside it. createVideoItem
 * sizes the frame, loads the cover with Glide, and picks how playback starts: on mobile data
 * through PlayClickListener's confirmation, otherwise at once when autoPlay is set, or else on the
 * play button's click. Each start path calls playVideo, which wires up the player views found in
 * the same inflated layout.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Video;
import com.welvivik.cigar.widget.MediaControllerEx;
import com.pili.pldroid.player.widget.PLVideoView;
import com.yzl.ciger.R;

/**
 * 视频条目辅助类
 */
public class VideoItemHelper {

    /**
     * The context must be an Activity when heightRatio is nonzero, and a BaseActivity whenever
     * playback starts, because of the casts here and in playVideo.
     */
    public static final ViewGroup createVideoItem(final Context context, final Video video, final boolean looping,
                                                  final boolean autoPlay, final boolean soundOn, final float heightRatio, final boolean fillAspect,
                                                  final MediaControllerEx.FullScreenListener fullScreenListener) {

        final ViewGroup videoWrap = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_detail_video, null);
        final ViewGroup videoWrap2 = (ViewGroup) videoWrap.findViewById(R.id.videoWrap);
        ImageView imgCover = (ImageView) videoWrap.findViewById(R.id.imgCover);
        final View btnVideo = videoWrap.findViewById(R.id.video_btn);
        if (heightRatio != 0) {
            int width = DisplayUtils.getScreenWidth((Activity) context);
            // Height follows screen width: 1080 px wide with ratio 0.5625 gives 607.5, cut to 607.
            // A ratio of 0 keeps the layout's own height.
            videoWrap2.getLayoutParams().height = (int) (width * heightRatio);
        }
        videoWrap2.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(context).load(video.getLitpic()).centerCrop().into(imgCover);
        if (NetworkUtils.isMobileNetwork(context)) {
            // 移动网络下点击播放前先确认流量提示
            btnVideo.setVisibility(View.VISIBLE);
            btnVideo.setOnClickListener(new PlayClickListener(context, videoWrap, video, looping, autoPlay, soundOn,
                    heightRatio, fillAspect, fullScreenListener));
        } else {
            if (autoPlay) {
                playVideo(context, videoWrap, video, looping, autoPlay, soundOn, heightRatio, fillAspect,
                        fullScreenListener);
            } else {
                btnVideo.setVisibility(View.VISIBLE);
                btnVideo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playVideo(context, videoWrap, video, looping, autoPlay, soundOn, heightRatio, fillAspect,
                                fullScreenListener);
                    }
                });
            }

        }
        return videoWrap;
    }

    public static final void playVideo(final Context context, final ViewGroup videoWrap, final Video video,
                                       final boolean looping, boolean autoPlay, boolean soundOn, float heightRatio, boolean fillAspect,
                                       MediaControllerEx.FullScreenListener fullScreenListener) {
        // All views are looked up inside videoWrap, so it must be the layout that createVideoItem
        // inflated.
        final PLVideoView videoView = (PLVideoView) videoWrap.findViewById(R.id.video);
        ProgressBar progress = (ProgressBar) videoWrap.findViewById(R.id.loading);
        View btnVideo = videoWrap.findViewById(R.id.video_btn);
        MediaControllerEx mCtrl = (MediaControllerEx) videoWrap.findViewById(R.id.mediaController);
        // Hides the play button once playback begins, so it no longer shows over the player.
        btnVideo.setVisibility(View.GONE);
        videoView.setVideoPath(video.getFilepath());
        videoView.setBufferingIndicator(progress);
        videoView.setMediaController(mCtrl);
        ((BaseActivity) context).addOnFinishLitener(new BaseActivity.OnFinishListener() {

            @Override
            public void onFinish() {
                // Runs when the BaseActivity reports finishing. Any exception from stopPlayback is
                // swallowed, and each playVideo call registers another such listener.
                try {
                    videoView.stopPlayback();
                } catch (final Exception e) {
                }

            }
        });
        if (!soundOn) {
            videoView.setVolume(0, 0);
        }
        // Applied only when fillAspect is set; otherwise the player keeps its default aspect
        // setting.
        if (fillAspect) {
            videoView.setDisplayAspectRatio(2);
        }
        videoView.setLooping(looping);
        videoView.start();
        mCtrl.setOnFullScreenClickLitener(fullScreenListener);

    }

}
