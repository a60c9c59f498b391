package com.welvivik.cigar.ui.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapUtilsHolder {
    private static BitmapUtils bitmapUtils;

    private BitmapUtilsHolder() {

    }

    /**
     * Creates one BitmapUtils on first call, cached under the external cache directory. Later
     * calls return it and ignore their context.
     */
    public static BitmapUtils getBitmapUtils(Context context) {
        if (bitmapUtils == null) {
            String cacheDir = context.getExternalCacheDir().toString();
            bitmapUtils = new BitmapUtils(context, cacheDir);
        }
        return bitmapUtils;
    }

}
