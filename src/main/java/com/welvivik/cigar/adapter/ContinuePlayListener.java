/*
 * Handles the confirm button of the mobile-data dialog. It dismisses the dialog and saves the
 * current time as the setting that VideoClickListener checks with DateTimeUtils.isToday. It then
 * starts playback through the adapter, using the page views held by the VideoClickListener.
 */
package com.welvivik.cigar.adapter;

import android.view.View;

import com.welvivik.cigar.ui.utils.Prefs;
import com.welvivik.cigar.widget.dialog.AlertDialog;

import java.util.Date;

class ContinuePlayListener implements View.OnClickListener {

    final VideoClickListener videoClickListener;

    final AlertDialog dialog;

    ContinuePlayListener(VideoClickListener video,
                         AlertDialog dialog) {
        videoClickListener = video;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The saved value is milliseconds since the epoch.
        Prefs.SettingPrefs.saveWifiVideoSize(videoClickListener.adapter.context,
                new Date().getTime());
        videoClickListener.adapter.playVideo(videoClickListener.banner.getVideourl(),
                videoClickListener.videoInner, videoClickListener.video, videoClickListener.loading,
                videoClickListener.imgCover, videoClickListener.videoBtn, videoClickListener.videoFull);
    }
}
