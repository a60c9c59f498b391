// Stand-in for HappyBubble (com.xujiaji.happybubble, not served by any registry):
// com.xujiaji.happybubble.c is its (obfuscated) Util.
package com.xujiaji.happybubble;

import android.content.Context;

public class c {

    /** dpToPx */
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
