/*
 * Handles a tap on one sign-in box. It shows a submitting TipDialog, then calls
 * CigarApi.SignApi.signIn with the box's 1-based position, handing itself and the dialog to a
 * BoxSignCallback that updates these same views.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.welvivik.cigar.ui.utils.CigarApi;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

class BoxClickListener implements View.OnClickListener {

    final SignActivity activity;
    final ImageView box;
    final ImageView tip;
    /**
     * 1-based index of the box in SignActivity's row (1 to 3), passed to signIn as the chosen box.
     */
    final int position;

    BoxClickListener(SignActivity activity, int position, ImageView box, ImageView tip) {
        this.activity = activity;
        this.position = position;
        this.box = box;
        this.tip = tip;
    }

    @Override
    public void onClick(View v) {
        final TipDialog dialog = new TipDialog((Activity) activity.context).showMessage(R.drawable.rotate_loading_white, "正在提交", false);
        CigarApi.SignApi.signIn((Activity) activity.context, position, new BoxSignCallback(this, dialog));
    }

}
