/*
 * Handles a tap on a picture grid's add tile: it either opens an action sheet offering images or a
 * video, or goes straight to the image picker. It holds the context, limit and picture list so the
 * sheet's item listener can read them later.
 */
package com.welvivik.cigar.ui.utils;

import android.content.Context;
import android.view.View;

import com.welvivik.cigar.widget.dialog.ActionSheetDialog;

import java.util.ArrayList;

final class PickClickListener implements View.OnClickListener {

    final boolean showSheet;
    final Context context;
    final int maxCount;
    final ArrayList pics;

    PickClickListener(boolean showSheet, Context context, int maxCount, ArrayList pics) {
        this.showSheet = showSheet;
        this.context = context;
        this.maxCount = maxCount;
        this.pics = pics;
    }

    @Override
    public void onClick(View v) {
        // With the sheet on, the first item defers to PickSheetListener, which calls pickImages
        // with these same fields, and the second starts the video picker, which takes no count or
        // list.
        if (showSheet) {
            ActionSheetDialog sheetDialog = new ActionSheetDialog(context);
            sheetDialog.addItem("图片", ActionSheetDialog.SheetItemColor.Grey,
                    new PickSheetListener(PickClickListener.this));
            sheetDialog.addItem("视频", ActionSheetDialog.SheetItemColor.Grey,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(int which) {
                            PublishUtils.pickVideo(context);
                        }
                    });
            sheetDialog.build();
            sheetDialog.show();

        } else {
            PublishUtils.pickImages(context, maxCount, pics);
        }
    }


}
