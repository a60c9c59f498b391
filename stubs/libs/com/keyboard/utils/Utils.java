// Stand-in for the emoticons keyboard library (com.keyboard.*, not served by any registry):
// com.keyboard.utils.Utils is its Utils: soft keyboard open/close and the "emoticon
// database filled" flag.
package com.keyboard.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Utils {

    private static final String PREFS = "emoticons_keyboard";
    private static final String KEY_INIT_DB = "is_init_db";

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Focuses et and shows the soft keyboard for it. */
    public static void openSoftKeyboard(EditText et) {
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        imm(et.getContext()).showSoftInput(et, 0);
    }

    /** For the activity's window. */
    public static void closeSoftKeyboard(Context context) {
        imm(context).hideSoftInputFromWindow(
                ((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
    }

    /** For the window that holds et (e.g. a dialog's). */
    public static void closeSoftKeyboard(Context context, EditText et) {
        imm(context).hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    public static void setIsInitDb(Context context, boolean isInitDb) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_INIT_DB, isInitDb).commit();
    }

    public static boolean isInitDb(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_INIT_DB, false);
    }
}
