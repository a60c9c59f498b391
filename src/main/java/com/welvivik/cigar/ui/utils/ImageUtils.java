package com.welvivik.cigar.ui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shrinks pictures before they are sent or uploaded.
 */
public class ImageUtils {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * Writes the picture at srcPath to dstFile as a JPEG, scaled down by powers of two until its
     * longer side is at most 1280 px. Returns false when it can't be decoded or written.
     */
    public static boolean compressImage(String srcPath, File dstFile) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if (bitmap == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(dstFile);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.close();
            return ok;
        } catch (Exception e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }
}
