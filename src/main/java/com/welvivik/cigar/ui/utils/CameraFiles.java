package com.welvivik.cigar.ui.utils;

import android.content.Context;

import java.io.File;

/**
 * Files for the camera app to write a new picture into.
 */
public class CameraFiles {
    /**
     * A new, not yet existing file IMG_<millis>.jpg in the app's picture directory, or in its cache
     * directory when no external storage is mounted.
     */
    public static File createImageFile(Context context) {
        File dir = StorageUtils.getImageDir(context);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
