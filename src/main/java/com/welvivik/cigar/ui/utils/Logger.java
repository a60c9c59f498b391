package com.welvivik.cigar.ui.utils;

import android.content.Context;

/**
 * Logging and toasts, under the name some screens use; the work is done by NetworkUtils.
 */
public class Logger {
    public static void log(Object message) {
        NetworkUtils.log(message);
    }

    public static void showToast(Context context, String message) {
        NetworkUtils.showToast(context, message);
    }

    public static void showToast(Context context, int resId) {
        NetworkUtils.showToastRes(context, resId);
    }
}
