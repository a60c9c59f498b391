package com.welvivik.cigar.ui.utils;

import android.content.Context;

import java.io.File;

import com.lidroid.xutils.BitmapUtils;

public class BitmapUtilsHolder {
    private static BitmapUtils bitmapUtils;

    private BitmapUtilsHolder() {

    }

    /**
     * Creates one BitmapUtils on first call, cached under the external cache directory, or the
     * internal cache directory when external storage is unavailable. Later
     * calls return it and ignore their context.
     */
    public static BitmapUtils getBitmapUtils(Context context) {
        if (bitmapUtils == null) {
            File dir = context.getExternalCacheDir();
            if (dir == null) {
                dir = context.getCacheDir();
            }
            String cacheDir = dir.toString();
            bitmapUtils = new BitmapUtils(context, cacheDir);
        }
        return bitmapUtils;
    }

}
