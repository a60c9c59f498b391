/*
 * Handles the cancel button of the mobile-data confirmation dialog by only dismissing it, so the
 * video stays stopped and its play button stays visible.
 */
package com.welvivik.cigar.adapter;

import android.view.View;

import com.welvivik.cigar.widget.dialog.AlertDialog;

class CancelPlayListener implements View.OnClickListener {

    final VideoClickListener videoClickListener;

    final AlertDialog dialog;

    CancelPlayListener(VideoClickListener video,
                       AlertDialog dialog) {
        this.videoClickListener = video;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
