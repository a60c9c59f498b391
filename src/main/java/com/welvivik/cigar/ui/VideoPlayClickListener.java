/*
 * Handles a tap on a video play button by playing at once when the stored confirmation timestamp
 * falls on today, and otherwise asking whether to keep watching on mobile data. Confirming stores
 * the current time and then plays through the activity's playVideo, using the auction's video path
 * and the views given at construction. Cancel only hides the dialog.
 */
package com.welvivik.cigar.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.Prefs;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.yzl.ciger.R;

import java.util.Date;

/**
 * Keeps the activity and the views that playVideo needs so they can be passed on when tapped, and
 * reads the activity's package-visible context and auction fields.
 */
class VideoPlayClickListener implements View.OnClickListener {
    final AuctionDetailActivity activity;
    final View view;
    final VideoView video;
    final ProgressBar progress;
    final ImageView cover;
    final ViewGroup controls;
    final View fullscreen;

    VideoPlayClickListener(AuctionDetailActivity activity, View view, VideoView video,
                           ProgressBar progress, ImageView cover, ViewGroup controls, View fullscreen) {
        this.activity = activity;
        this.view = view;
        this.video = video;
        this.progress = progress;
        this.cover = cover;
        this.controls = controls;
        this.fullscreen = fullscreen;
    }

    @Override
    public void onClick(View v) {
        // ask about mobile data at most once per day
        if (DateTimeUtils.isToday(Prefs.SettingPrefs.getWifiVideoSize(activity.context))) {
            activity.playVideo(activity.auction.getVideo().getFilepath(), this.view, this.video, this.progress, this.cover, this.controls, this.fullscreen);
        } else {
            final AlertDialog dialog = new AlertDialog(activity.context);
            dialog.reset();
            dialog.setMessage("你正在使用手机流量，是否继续观看");
            dialog.setCancelButton(activity.context.getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.hide();
                }
            });
            dialog.setConfirmButton(activity.context.getString(R.string.go_on_play), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					dialog.hide();
					// Stores the current time in milliseconds, so isToday on this value lets later
					// taps on the same day play without the prompt.
					Prefs.SettingPrefs.saveWifiVideoSize(activity.context, new Date().getTime());
					activity.playVideo(activity.auction.getVideo().getFilepath(), view, video, progress, cover, controls, fullscreen);
                }
            });
            dialog.show();
        }
    }
}
