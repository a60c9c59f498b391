/*
 * Handles the cancel button of the delete-conversation dialog by only closing the dialog, so the
 * chat and its messages stay as they are.
 */
package com.welvivik.cigar.adapter;

import android.view.View;

import com.welvivik.cigar.widget.dialog.AlertDialog;

class CancelDeleteClickListener implements View.OnClickListener {
  final ChatLongClickListener longClickListener;
  final AlertDialog dialog;

  CancelDeleteClickListener(ChatLongClickListener longClickListener, AlertDialog dialog) {
    this.longClickListener = longClickListener;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}
