/*
 * Handles a tap on a banner's video play button while on a mobile network. It keeps the page's
 * video views and the adapter, so that either it or ContinuePlayListener can call
 * BannerPageAdapter.playVideo. If the stored setting passes DateTimeUtils.isToday, the video
 * starts at once. Otherwise an AlertDialog asks whether to keep watching on mobile data, with
 * CancelPlayListener and ContinuePlayListener as its buttons.
 */
package com.welvivik.cigar.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.welvivik.cigar.model.Square;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.Prefs;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.yzl.ciger.R;

final class VideoClickListener implements View.OnClickListener {

    /**
     * Package-visible so ContinuePlayListener can start playback with the same banner and views.
     */
    final Square.Banner banner;

    final View videoInner;

    final VideoView video;

    final ProgressBar loading;

    final ImageView imgCover;

    final ViewGroup videoBtn;

    final View videoFull;

    final BannerPageAdapter adapter;

    VideoClickListener(BannerPageAdapter adapter,
                       Square.Banner banner,
                       final View videoInner,
                       final VideoView video,
                       final ProgressBar loading,
                       final ImageView imgCover,
                       final ViewGroup videoBtn,
                       final View videoFull) {
        this.adapter = adapter;
        this.banner = banner;
        this.videoInner = videoInner;
        this.video = video;
        this.loading = loading;
        this.imgCover = imgCover;
        this.videoBtn = videoBtn;
        this.videoFull = videoFull;
    }

    @Override
    public void onClick(View v) {
        if (DateTimeUtils.isToday(Prefs.SettingPrefs.getWifiVideoSize(adapter.context))) {
            adapter.playVideo(banner.getVideourl(), videoInner, video,
                    loading, imgCover, videoBtn, videoFull);
        } else {
            AlertDialog dialog = new AlertDialog(adapter.context);
            dialog.build();
            // The message asks whether to keep watching while using mobile data.
            dialog.setMessage("你正在使用手机流量，是否继续观看");
            dialog.setNegativeButton(adapter.context.getString(R.string.cancel), new CancelPlayListener(this, dialog));
            dialog.setPositiveButton(adapter.context.getString(R.string.go_on_play), new ContinuePlayListener(this, dialog));
            dialog.show();
        }
    }

}
