/*
 * Completes a box sign-in. On success it records the sign time, closes the loading dialog, stores
 * any returned SignData on the activity, shows the box open with its tip hidden, and displays the
 * success tip. On failure the same dialog is reused to show the message.
 */
package com.welvivik.cigar.ui;

import android.view.View;

import com.welvivik.cigar.model.SignData;
import com.welvivik.cigar.ui.utils.CigarApi;
import com.welvivik.cigar.ui.utils.Prefs;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.Date;

class BoxSignCallback implements CigarApi.SignCallback {

    final BoxClickListener listener;
    final TipDialog dialog;

    BoxSignCallback(BoxClickListener listener, TipDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onSignData(SignData data) {
        Prefs.SignInPrefs.saveLastSignTime(listener.activity.context, new Date().getTime());
        dialog.dismiss();
        // A null result keeps the previous signData, so the success tip then shows the older
        // integral.
        if (data != null) listener.activity.signData = data;
        listener.box.setBackground(listener.activity.context.getResources().getDrawable(R.drawable.ic_sign_box_open));
        listener.tip.setVisibility(View.GONE);
        listener.activity.showSuccessTip();
    }

    @Override
    public void error(String message) {
        dialog.showMessage(R.drawable.ic_alert_white, message, true);
    }

}
