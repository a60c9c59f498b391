/*
 * Positive-button action of the mobile-data dialog. It dismisses the dialog and stores the current
 * time, so PlayClickListener skips the prompt while DateTimeUtils.isToday accepts that time. It
 * then starts playback with the arguments saved in the clicked listener.
 */
package com.welvivik.cigar.ui.utils;

import android.view.View;

import com.welvivik.cigar.widget.dialog.AlertDialog;

import java.util.Date;

class ResumePlayListener implements View.OnClickListener {

    ResumePlayListener(PlayClickListener clickListener, AlertDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    final PlayClickListener clickListener;
    final AlertDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Prefs.SettingPrefs.saveWifiVideoSize(clickListener.context, new Date()
                .getTime());
        VideoItemHelper.playVideo(clickListener.context, clickListener.videoWrap, clickListener.video, clickListener.looping, clickListener.autoPlay,
                clickListener.soundOn, clickListener.heightRatio, clickListener.fillAspect, clickListener.fullScreenListener);
    }
}
