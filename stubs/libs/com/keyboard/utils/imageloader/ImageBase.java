// Stand-in for the emoticons keyboard library (com.keyboard.*, not served by any registry):
// its image loader's uri schemes ("drawable://name") and the lookup of such a uri.
package com.keyboard.utils.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ImageBase {

    public enum Scheme {
        DRAWABLE("drawable");

        private final String prefix;

        Scheme(String scheme) {
            prefix = scheme + "://";
        }

        public String toUri(String path) {
            return prefix + path;
        }
    }

    /** The drawable that a "drawable://name" uri names, or null when there is none. */
    public static Drawable getDrawable(Context context, String uri) {
        if (uri == null || !uri.startsWith(Scheme.DRAWABLE.prefix)) {
            return null;
        }
        int resId = context.getResources().getIdentifier(
                uri.substring(Scheme.DRAWABLE.prefix.length()), "drawable", context.getPackageName());
        return resId == 0 ? null : context.getResources().getDrawable(resId);
    }
}
