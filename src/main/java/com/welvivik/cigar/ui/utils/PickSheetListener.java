/*
 * Sheet item listener that starts the image picker with the context, limit and current list held
 * by the given PickClickListener; the tapped index is ignored.
 */
package com.welvivik.cigar.ui.utils;

import com.welvivik.cigar.widget.dialog.ActionSheetDialog;

class PickSheetListener implements ActionSheetDialog.OnSheetItemClickListener {
    final PickClickListener clickListener;
    PickSheetListener(PickClickListener pickClickListener) {
        clickListener = pickClickListener;
    }

    @Override
    public void onItemClick(int which) {
        PublishUtils.pickImages(clickListener.context, clickListener.maxCount, clickListener.pics);
    }
}
