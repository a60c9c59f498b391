/*
 * Click handler for a video's play button that asks before playing on mobile data, unless
 * DateTimeUtils.isToday accepts the time stored by the last confirmation. It keeps every playVideo
 * argument so playback can start either right away or later from ResumePlayListener, which reads
 * these fields after the user agrees.
 */
package com.welvivik.cigar.ui.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welvivik.cigar.model.Video;
import com.welvivik.cigar.widget.MediaControllerEx;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.yzl.ciger.R;

final class PlayClickListener implements View.OnClickListener {

    PlayClickListener(Context context, ViewGroup videoWrap, Video video, boolean looping, boolean autoPlay, boolean soundOn, float heightRatio, boolean fillAspect, MediaControllerEx.FullScreenListener fullScreenListener) {
        this.context = context;
        this.videoWrap = videoWrap;
        this.video = video;
        this.looping = looping;
        this.autoPlay = autoPlay;
        this.soundOn = soundOn;
        this.heightRatio = heightRatio;
        this.fillAspect = fillAspect;
        this.fullScreenListener = fullScreenListener;
    }

    /**
     * Package-private so that ResumePlayListener can read these fields and call playVideo with the
     * same arguments.
     */
    final Context context;
    final ViewGroup videoWrap;
    final Video video;
    final boolean looping;
    final boolean autoPlay;
    final boolean soundOn;
    final float heightRatio;
    final boolean fillAspect;
    final MediaControllerEx.FullScreenListener fullScreenListener;

    @Override
    public void onClick(final View v) {
        // The stored value is the millisecond time that ResumePlayListener writes when the user
        // last chose to continue.
        if (DateTimeUtils.isToday(Prefs.SettingPrefs.getWifiVideoSize(context))) {
            VideoItemHelper.playVideo(context, videoWrap, video, looping, autoPlay, soundOn, heightRatio, fillAspect, fullScreenListener);
        } else {
            final AlertDialog dialog = new AlertDialog(context);
            dialog.create();
            dialog.setMessage("你正在使用手机流量，是否继续观看");
            dialog.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            // Passes this listener along so that confirming replays the same video with the same
            // settings.
            dialog.setPositiveButton(context.getString(R.string.go_on_play), new ResumePlayListener(
                    this, dialog));
            dialog.show();
        }
    }
}
