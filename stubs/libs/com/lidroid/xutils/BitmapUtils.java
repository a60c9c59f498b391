// Stand-in for xUtils 2 (not served by any registry): the app only creates it (BitmapUtilsHolder) and loads its
// images with Glide, so no loading methods are needed here.
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
    public BitmapUtils(Context context, String diskCachePath) {
    }
}
